package com.melsanor.vueaction;

import com.melsanor.core.DocID;
import com.melsanor.vueaction.dialogs.OverlayModifyDialog;
import com.melsanor.vuebean.Overlay;
import com.melsanor.vuebean.VueMouseToolManager;
import com.melsanor.vuebean.event.VueEvent;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Overlays of a document (other documents drawn over it): Add opens a document as an overlay;
 * Modify edits an overlay's offset and scale, removes it, or lets the user move (or warp) its
 * box on the drawing, committed with a right click.
 */
public class VueActionFileOverlays extends VueActionMultiMenu {

    private static final String[] KEYS = { "FILE_OVERLAY_ADD", "FILE_OVERLAY_MODIFY" };
    private static final String[] NAMES = { "Add", "Modify" };

    /** The tool moving an overlay's box; null while none does. */
    OverlayRectTool warpTool;
    private Overlay m_overlay;

    public VueActionFileOverlays() {
        super(null, null, KEYS, NAMES);
        setItemView((byte) 0, 1);
        setCheckboxes(false);
        setExclusion(false);
        // Collaboration events re-evaluate enabling.
        setCollaborationEventListener(true);
    }

    public void choiceAction(int choice) {
        if (choice == 0) {
            DocID doc = VueActionFileOpen.showFileOpenDialog(getFrame());
            // A cancelled open dialog (null) adds nothing.
            if (doc != null)
                getPerformer().getRootJobGroup().add(new OverlayAddJob(this, "Add Overlay", getPerformer(), doc));
            return;
        }
        OverlayModifyDialog dialog = new OverlayModifyDialog(getFrame());
        dialog.show();
        int mode = dialog.getMode();
        // Starts the box tool only for an accepted move or warp of a chosen overlay, and not while
        // a tool is already active. Everything else just redraws.
        if (dialog.isAccepted() && dialog.getOverlay() != null && (mode == OverlayModifyDialog.MODE_WARP || mode == OverlayModifyDialog.MODE_MOVE) && warpTool == null) {
            m_overlay = dialog.getOverlay();
            Rectangle client = getPerformer().getClientRect();
            // The box starts centred at half the client size. Example: 800×600 gives (200, 150,
            // 400, 300).
            warpTool = new OverlayRectTool(this, new Rectangle(client.width / 4, client.height / 4, client.width / 2, client.height / 2));
            // Only warp allows resizing.
            warpTool.setResizable(mode == OverlayModifyDialog.MODE_WARP);
            VueMouseToolManager m = getMouseToolManager();
            // Right-button events go to the tool. The popup menu is off, so a right click commits
            // instead of opening it.
            m.setMouseListener(MouseEvent.BUTTON3, warpTool);
            m.setMouseMotionListener(MouseEvent.BUTTON3, warpTool);
            getFrame().setPopupMenuEnabled(false);
        } else {
            getPerformer().redraw();
        }
    }

    /** The overlay whose box is being moved. */
    static Overlay getOverlay(VueActionFileOverlays action) {
        return action.m_overlay;
    }

    /** Overlays go over drawings and images (types 1 and 2). */
    public void onFileEvent(VueEvent event) {
        // Event 1 re-evaluates, 6 and 16 disable, and all others are ignored.
        switch (event.getEvent()) {
        case 1:
            setEnabledByCurrentState();
            break;
        case 6:
        case 16:
            setEnabled(false);
            break;
        }
    }

    protected void enableAll() {
        // Reached through setEnabledByCurrentState only with a performer present.
        int type = getPerformer().getFileType();
        setEnabled(type == 1 || type == 2);
    }
}
