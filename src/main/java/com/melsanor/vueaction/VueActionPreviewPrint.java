package com.melsanor.vueaction;

import com.melsanor.common.PrintProperties;
import com.melsanor.vueaction.dialogs.PrintAreaCallback;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.AbstractInternalFrame;
import com.melsanor.vueframe.PreviewInternalFrame;

/**
 * Printing with a preview. Print opens the print dialog, or, while the print preview shows,
 * prints what it shows. Preview shows the print preview of the active document with the
 * current print properties, or leaves it.
 */
public class VueActionPreviewPrint extends VueActionMultiMenu {

    /**
     * Choice 0 prints and choice 1 previews, matching NAMES.
     */
    private static final String[] KEYS = { "FILE_PRINT", "FILE_PRINT_PREVIEW" };
    private static final String[] NAMES = { "Print", "Preview" };

    /** The print properties, kept from one print to the next. */
    private final PrintProperties m_props = new PrintProperties();

    public VueActionPreviewPrint() {
        super(null, null, KEYS, NAMES);
        setItemView((byte) 0, 1);
        setCheckboxes(false);
        setExclusion(false);
    }

    public void choiceAction(int choice) {
        AbstractInternalFrame view = getFrame().getActiveView();
        boolean previewing = view instanceof PreviewInternalFrame;
        // While the preview is active, Print queues a job instead of opening the dialog.
        if (choice == 0 && previewing)
            getPerformer().getRootJobGroup().add(new PrintPropertiesJob(this, "Print", new PrintProperties(m_props)));
        else if (choice == 0)
            new PrintAreaCallback(getFrame(), m_props).show();
        else if (previewing)
            getFrame().removeView(view);
        else
            getFrame().addView(new PreviewInternalFrame(getFrame(), getPerformer(), new PrintProperties(m_props)));
    }

    /** Printing needs a 2D page. */
    public void onFileEvent(VueEvent event) {
        switch (event.getEvent()) {
        case 1:
            setEnabledByCurrentState();
            break;
        // These events disable both choices until the state is recomputed.
        case 6:
        case 16:
            setEnabled(false);
            break;
        }
    }

    protected void enableAll() {
        // Enabled only with a file open that is not a 3D page.
        setEnabled(getPerformer().getFileInfo() != null && !getPerformer().is3dPage());
    }
}
