/*
 * Reuses the package dialog to show only the markup table, in a 200-pixel-high scroll area instead
 * of the default 100, and produces options that carry just the checked markups.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PackageFileOptions;
import com.melsanor.vueframe.VueFrame;

/**
 * Package file dialog that only shows the markup selection.
 *
 */

public class MarkupPackageFileDialog extends PackageFileDialog {

    public MarkupPackageFileDialog(VueFrame frame) {
        super(frame);
    }

    protected void buildContent() {
        setContent(createMarkupPanel());
    }
    
    private final static int MARKUP_TABLE_HEIGHT = 200;
    protected int getMarkupTableHeight() {
        return MARKUP_TABLE_HEIGHT;
    }
    
    public PackageFileOptions createMarkupOptions() {
        PackageFileOptions result = new PackageFileOptions();

        result.setMarkups(getMarkups());
        return result;
    }
}
