package com.melsanor.ecadaction;

import com.melsanor.common.EcadConfiguration;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.ecadaction.dialogs.CrossProbeSelectDialog;
import com.melsanor.ecadaction.dialogs.SelectionDialog;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.util.Messages;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;
import com.melsanor.vueframe.VueFrame;

import java.util.Vector;

/**
 * Cross probe: the user chooses which open frames, and which more documents, probe each other;
 * the documents open in child frames. An entity selected in a cross-probe frame is selected (by
 * type and name) in the others, zoomed as the ECAD options say. A child frame of a cross-probe
 * frame shows the design info of its parent.
 */
public class EcadActionFileCrossProbe extends VueActionMultiMenu {

    /** The selection tag of selections made here, which are not passed on again. */
    private static final String TAG = "cross_probe";

    private SelectionDialog selectionDialog;

    public EcadActionFileCrossProbe() {
        super("ECAD_CROSSPROBE");
        // Needed for onModelEvent to be called.
        setModelListener(true);
    }

    public void choiceAction(int choice) {
        VueFrame[] frames = getOpenFrames(this, getFrame());
        CrossProbeSelectDialog dialog = new CrossProbeSelectDialog(getFrame());
        dialog.setFrames(frames);
        dialog.show();
        // Nothing is opened unless the user accepted.
        if (dialog.isAccepted())
            getPerformer().getRootJobGroup().add(new OpenDocumentsJob(this, "CrossProbe", dialog.getSelectedDocIds(),
                dialog.getCheckedRows(), dialog.getDmsDocMap()));
    }

    public void onFileEvent(VueEvent e) {
        VueBean bean = getPerformer();
        // Only a child frame on an ECAD page asks for design info.
        if (e.getEvent() == 1 && getFrame().getParentFrame() != null && bean.isEcadPage())
            bean.getRootJobGroup().add(new DesignInfoJob(this, "DesignInfo"));
        else if (e.getEvent() == 17 && selectionDialog != null)
            selectionDialog.refreshSelection();
    }

    /** Passes a selection of this cross-probe frame to the other cross-probe frames. */
    public void onModelEvent(VueModelEvent e) {
        // Selections tagged TAG were made by this method in another frame. Passing them on again
        // would make the frames echo each other's selections.
        if (e.getType() != 9 || TAG.equals(e.getArgument()) || !getFrame().isCrossProbe())
            return;
        Vue2DEntity[] selected = (Vue2DEntity[]) e.getTarget();
        // Starts from the top frame because getOpenFrames goes down only one level, so every
        // sibling of a child frame is reached.
        VueFrame top = (getFrame().getParentFrame() != null) ? getFrame().getParentFrame() : getFrame();
        VueFrame[] frames = getOpenFrames(this, top);
        EcadConfiguration config = new EcadConfiguration();
        config.setProfile(getProfile());
        for (int i = 0; i < frames.length; i++) {
            VueBean bean = frames[i].getActiveVueBean();
            if (frames[i] == getFrame() || !frames[i].isCrossProbe() || bean == null || !bean.isEcadPage())
                continue;
            Vue2DController con = bean.getController().get2DController();
            Vector found = new Vector();
            PAN_CtlRange range = null;
            for (int k = 0; selected != null && k < selected.length; k++) {
                Vue2DEntity same = con.getEntity(selected[k].getType(), selected[k].getName());
                // Entities are matched by type and name; those missing from the other document are
                // skipped.
                if (same == null)
                    continue;
                found.addElement(same);
                PAN_CtlRange ext = same.getExtents();
                // Extents with min.x above max.x are kept out of the zoom range.
                if (ext.min.x <= ext.max.x)
                    range = (range == null) ? new PAN_CtlRange(ext) : range.add(ext);
            }
            Vue2DEntity[] selection = new Vue2DEntity[found.size()];
            found.copyInto(selection);
            // Tagged so the other frame does not pass this selection on. An empty array clears the
            // selection there.
            con.getSelector().set(selection, TAG);
            con.getHighlight().set(selection);
            // ZOOM_SELECTED with no usable range leaves the view as it is, and does not fit the
            // page.
            if (config.getCrossProbeAction() == EcadConfiguration.ZOOM_SELECTED && range != null)
                bean.setViewExtents(range);
            else if (config.getCrossProbeAction() == EcadConfiguration.ZOOM_FIT)
                bean.setViewExtents(bean.getPageSize());
        }
    }

    static SelectionDialog getSelectionDialog(EcadActionFileCrossProbe a) {
        if (a.selectionDialog == null)
            a.selectionDialog = new SelectionDialog(a.getFrame());
        return a.selectionDialog;
    }

    /** The frame and its child frames. */
    static VueFrame[] getOpenFrames(EcadActionFileCrossProbe a, VueFrame frame) {
        VueFrame[] children = frame.getChildFrames();
        // A null child list gives just the frame itself.
        VueFrame[] frames = new VueFrame[1 + ((children == null) ? 0 : children.length)];
        // The frame always comes first, then its children in order.
        frames[0] = frame;
        for (int i = 1; i < frames.length; i++)
            frames[i] = children[i - 1];
        return frames;
    }

    static void applyFrameState(EcadActionFileCrossProbe a, VueFrame frame, boolean crossProbe) {
        frame.setCrossProbe(crossProbe);
    }

    /** Documents opened for a cross-probing frame are marked as cross-probe documents (flag 1). */
    static boolean shouldFlagDocIds(EcadActionFileCrossProbe a) {
        return a.getFrame().isCrossProbe();
    }

    /** The document in a new child frame; null when it cannot be opened. */
    static VueFrame openDocument(EcadActionFileCrossProbe a, VueFrame frame, DocID doc) {
        try {
            return new VueFrame(frame, doc);
        } catch (Exception e) {
            // The error is reported and null is returned; callers must skip a null frame.
            Messages.error("Cannot open " + doc, e);
            return null;
        }
    }

    /** Draws the pages of the cross-probe frames again. */
    static void regenerateFrames(EcadActionFileCrossProbe a) {
        VueFrame[] frames = getOpenFrames(a, a.getFrame());
        for (int i = 0; i < frames.length; i++) {
            VueBean bean = frames[i].getActiveVueBean();
            // Frames without an active viewer, or not cross-probing, are left as they are.
            if (frames[i].isCrossProbe() && bean != null)
                bean.regenerate(true);
        }
    }
}
