package com.melsanor.vueaction.dialogs;

import com.melsanor.vueframe.VueFrame;

/** Properties of a document of no particular kind: its file information. */
public class GeneralPropertiesDialog extends PropertiesDialog {

    /**
     * This adds nothing to PropertiesDialog and shows only the rows the base class builds.
     */
    public GeneralPropertiesDialog(VueFrame frame) {
        super(frame);
    }
}
