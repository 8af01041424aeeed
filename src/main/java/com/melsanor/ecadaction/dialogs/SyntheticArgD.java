/*
 * Fixed attribute definition named "Page" that is displayable but not public, searchable, BOM or
 * browse-tip, and has no suffix. Its type also serves as the third parameter of a PageGroupDialog
 * constructor that delegates to the two-argument one.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.jvue2d.Vue2DEntityDefinitionAttribute;

/**
    Attribute definition for the page number column.
*/
class SyntheticArgD implements Vue2DEntityDefinitionAttribute{

        private final ContainerDialog owner;

        SyntheticArgD(ContainerDialog owner)
        {
            this.owner = owner;
        }

        public String getName()
        { return "Page"; }
        public boolean isPublic()
        { return false; }
        public boolean isDisplayable()
        { return true; }
        public boolean isSearchable()
        { return false; }
        public boolean isBom()
        { return false; }
        public boolean isForBrowseTip()
        { return false; }
        public boolean hasSuffix()
        { return false; }
        public String getSuffix()
        { return null; }
    }
