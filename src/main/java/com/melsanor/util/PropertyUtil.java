package com.melsanor.util;

import com.melsanor.core.Property;

import java.util.Hashtable;

/**
 * Reading of server property trees.
 */
public class PropertyUtil {

    /**
     * Version name -> version ID from a CSI_Versions property, whose children are the versions
     * (name = version name, value = version ID); null for a null property.
     */
    public static Hashtable parseCSI_VersionsProperty(Property versions) {
        if (versions == null) {
            return null;
        }
        // An empty table, not null, when the property has no children.
        Hashtable table = new Hashtable();
        Property[] children = versions.getChildren();
        for (int i = 0; children != null && i < children.length; i++) {
            // Children without a name or value are skipped. A repeated version name keeps the last
            // child's ID.
            if (children[i].getName() != null && children[i].getValue() != null) {
                table.put(children[i].getName(), children[i].getValue());
            }
        }
        return table;
    }
}
