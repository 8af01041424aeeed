package com.melsanor.vueframe;

import com.melsanor.core.Property;
import com.melsanor.gui.GUIFactory;
import com.melsanor.markupbean.Markup;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.VueBean;

import java.awt.Component;
import java.text.MessageFormat;

/**
 * Readers of the markup property a bean gets from the server: flags are children named "CSI_"
 * plus the flag name with the value "true" or "false"; markup records are children "Markup".
 * Plus the small dialogs of the markup actions.
 */
public class MarkupUtil {

    /** The flag, false when absent. */
    public static boolean getFlag(Property markupProp, String flag) {
        return getFlag(markupProp, flag, false);
    }

    /** The flag, defaultValue when the property or the flag is absent. */
    public static boolean getFlag(Property markupProp, String flag, boolean defaultValue) {
        String value = markupProp == null ? null : markupProp.getSinglePropertyValue("CSI_" + flag);
        // Any value other than "true" (ignoring case and surrounding spaces) is false. For
        // example, "yes" gives false.
        return value == null ? defaultValue : "true".equalsIgnoreCase(value.trim());
    }

    /**
     * The same as getFlag(markupProp, flag).
     */
    public static boolean hasFlag(Property markupProp, String flag) {
        return getFlag(markupProp, flag, false);
    }

    /** True when markups may be added to the document: a property exists and is not read-only. */
    public static boolean isEditable(Property markupProp) {
        // A missing property means the document is not editable.
        return markupProp != null && !getFlag(markupProp, "DocReadOnly");
    }

    /** True when the document has markup records or a new markup may be made. */
    public static boolean isMarkupAvailable(Property markupProp) {
        // A read-only document with no records has no markup to offer.
        return markupProp != null && (markupProp.getChildrenWithName("Markup").length > 0 || isEditable(markupProp));
    }

    public static String getDocumentName(Property markup) {
        return markup.getSinglePropertyValue("CSI_DocName");
    }

    /** The author of a markup record; its document name when the record names none. */
    public static String getUserName(Property markup) {
        String user = markup.getSinglePropertyValue("CSI_UserName");
        // Falls back to the document name, which may itself be null.
        return user != null ? user : getDocumentName(markup);
    }

    /** The record of bean's current markup property with the name of markup, else markup itself. */
    public static Property findInPerformer(VueBean bean, Property markup) {
        Property root = bean.getMarkupProperty();
        // A null markup, or one without a CSI_DocName, is returned unchanged.
        String name = markup == null ? null : getDocumentName(markup);
        if (root != null && name != null) {
            Property[] records = root.getChildrenWithName("Markup");
            for (int i = 0; i < records.length; i++)
                if (name.equals(getDocumentName(records[i])))
                    return records[i];
        }
        return markup;
    }

    /** Asks yes or no with the dialog string key, {0} standing for name; true on yes. */
    public static boolean confirmAction(Component parent, String key, String name) {
        String msg = MessageFormat.format(Resources.loadDialogString(key), new Object[] { name });
        return GUIFactory.createOptionPane().showConfirmDialog(parent, msg, Resources.loadFrameString("JVUE_SHORTNAME"), 0) == 0;
    }

    public static void showMessage(VueBean bean, String message, String title, int messageType) {
        GUIFactory.createOptionPane().showMessageDialog(bean, message, title, messageType);
    }

    /** Shows the name and information lines of markup, titled by the dialog string key. */
    public static void showMarkupInfo(VueFrame frame, Markup markup, String key, Component parent) {
        // A null name starts an empty text. Null or empty information lines are skipped, so name
        // "A" and info {"", "B"} give "A\nB".
        StringBuffer text = new StringBuffer(markup.getName() == null ? "" : markup.getName());
        String[] info = markup.getMarkupInformation();
        for (int i = 0; info != null && i < info.length; i++)
            if (info[i] != null && info[i].length() > 0)
                text.append('\n').append(info[i]);
        // Without a parent, the dialog is placed on the frame's owner.
        GUIFactory.createOptionPane().showMessageDialog(parent != null ? parent : frame.getOwnerFrame(),
                text.toString(), Resources.loadDialogString(key), 1);
    }
}
