/*
 * Keeps the local 3D or 2D view in step with remote model events. Events arrive through
 * onRemoteEvent, or are replayed from the checkpoint's current page when a session update reaches
 * a non-controller. Each one is dispatched only while the view is locked, but it is always
 * rebroadcast as a collaboration event. dispatchModelEvent picks a handler by event code, and each
 * handler casts the parameter to its expected type and pushes it into the controller reached
 * through the VueBean. A SelectionListener retries a 2D selection that names entities not yet
 * created; dispose detaches that listener and stops any rotation animator.
 */
package com.melsanor.collaboration;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.collaboration.event.CollaborationEventListener;
import com.melsanor.collaboration.event.RemoteEventListener;
import com.melsanor.core.CheckPoint;
import com.melsanor.core.ClbBeanID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.CoordinateSystem;
import com.melsanor.core.HMatrix;
import com.melsanor.core.NodeModifier;
import com.melsanor.core.PAN_CtlImportFile;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteModelEvent;
import com.melsanor.core.ViewState3D;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue3d.VueCamera;
import com.melsanor.jvue3d.VueCoordinateSystem;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueLighting;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.util.Messages;
import com.melsanor.vuebean.UnsupportedFormatException;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueModelListener;

import java.util.Vector;

// Applies remote model events to the local view while the view is locked,
// and forwards them to the collaboration listeners.
public class ModelUpdater
    implements RemoteEventListener,
               CollaborationEventListener
{

    /**
     * Set once by the constructor, and every controller and broadcaster lookup in this class goes
     * through it.
     */
    private CollaborationBean collaborationBean = null; // clbSession
    private RotationAnimator rotationAnimator = null;
    /**
     * The SelectionListener that is still waiting for 2D entities to appear, if there is one. It
     * is detached before a new request is registered and again on dispose.
     */
    private VueModelListener selectionListener = null;

    public ModelUpdater(CollaborationBean clbSession)
    {
        collaborationBean = clbSession;
        // Registering here means collaboration events reach onCollaborationEvent from construction
        // onward.
        collaborationBean.getClbEventBroadcaster().addCollaborationEventListener(this);
    }

    public void onCollaborationEvent(CollaborationEvent event)
    {
        // Codes 7 and 14 always stop a running rotation, while 13 stops it only when the view is
        // no longer locked. Other codes are ignored.
        switch(event.getEvent()) {
        case 7:
        case 14:
            if (rotationAnimator != null) {
                rotationAnimator.stop();
                rotationAnimator = null;
            }
            break;

        case 13:
            // View unlocked: stop the rotation animation
            if (!getCollaborationBean().isViewLocked() && (rotationAnimator != null)) {
                rotationAnimator.stop();
                rotationAnimator = null;
            }
            break;
        }
    }

    public void onRemoteEvent(RemoteEvent remoteEventObj)
    {
        // Only RemoteModelEvent instances are handled and other event types are dropped.
        // Exceptions are logged instead of thrown, so one bad event does not stop the replay loop
        // in onSessionUpdate.
        try {
            if (remoteEventObj instanceof RemoteModelEvent) {
                applyModelEvent((RemoteModelEvent)remoteEventObj);
            }
        } catch (java.lang.Exception ex) {
            Messages.error("ModelUpdater: Exception while proceeding remote event...", ex);
        }
    }

    public void processCheckPoint(CheckPoint checkPoint)
    {
    }

    public void onSessionUpdate(CollaborationSessionInfo coSessionInfo)
    {
        CollaborationBean clb = getCollaborationBean();

        if (clb.isController()) return;  // If controller, we don't need to do anything

        CheckPoint checkPoint = coSessionInfo.getCheckPoint();
        ClbBeanID cid = clb.getClbBeanID();
        // The checkpoint holds the model and view events recorded for this bean's current page,
        // and replaying them in order brings a non-controller's view up to the session state. A
        // null array means there is nothing to replay.
        RemoteEvent[] events = checkPoint.getRemoteModelViewEvents(cid, checkPoint.getCurrentPage(cid));

        if (events != null) {
            for(int i = 0; i < events.length; i++) {
                onRemoteEvent(events[i]);
            }
        }
    }

    /**
    * handleEvent function for model events and edoc events
    */
    private void applyModelEvent(RemoteModelEvent event)
    {
        // The view follows remote model changes only while it is locked. The event below is
        // broadcast either way, so listeners still learn of the change.
        if (getCollaborationBean().isViewLocked()) {
            dispatchModelEvent(event);
        }

        // Collaboration event code 9 carries the original remote event as its payload.
        CollaborationEvent selEvent = new CollaborationEvent(9, this, event);
        getCollaborationBean().getClbEventBroadcaster().notifyListeners(selEvent);
    }


    public void dispatchModelEvent(RemoteModelEvent event)
    {
        try {
            // The runtime type of the parameter depends on the event code, and each branch casts
            // it to match. A mismatched type raises ClassCastException, which the catch below
            // logs.
            Object obj = event.getParameter();

            switch (event.getEvent()) {
            case 1:
                applyViewStateEvent(event);
                break;
            case 3:
                {
                    VueBean vb = getVueBean();

                    // A code 3 selection depends on the page kind: an int[] of entity IDs on a 3D
                    // page, a String[][] of pairs on an ECAD page, and nothing on any other page.
                    if (vb.is3dPage()) {
                        selectEntities3D((int[])obj);
                    } else if (vb.isEcadPage()) {
                        applySelection2D((String[][])obj);
                    }
                }
                break;
            case 9:
                applyLighting(event);
                break;
            case 61:
                applyImportedModels(event);
                break;
            case 62:
                applyCoordinateSystems(event);
                break;
            case 64:
                applyPmiVisibility(event);
                break;
            case 102:
                if (obj != null && obj instanceof NodeModifier) {
                    applyNodeModifier((NodeModifier)obj);
                }
                break;
            case 101:
                applyNodeModifiers(event);
                break;
            }
        } catch (Exception ex) {
            Messages.error("Exception while updating the view..." + ex);
        }
    }

    private void applyCoordinateSystems(RemoteModelEvent event)
    {
        VueCoordinateSystem coordSystem = getController3D().getCoordinateSystem();
        // params[0] holds the CoordinateSystem array and params[1] an Integer, and both are passed
        // together to the coordinate-system object.
        Object[] params = (Object[])event.getParameter();

        coordSystem.set((CoordinateSystem[])params[0], (Integer)params[1]);
    }

    private void applyViewStateEvent(RemoteModelEvent event)
    {
        animateToViewState((ViewState3D)event.getParameter());
    }

    private void applyNodeModifier(NodeModifier modifier)
    {
        getController3D().setModifier(modifier);
    }

    /**
     * Updates the 3D model according to the state of the imported models.
     */
    private void applyImportedModels(RemoteModelEvent event)
    {
        Vue3DController controller = getController3D();
        // importedModels is read once, before any deletion, so the second loop compares against
        // the list as it stood when the event arrived. A null array on either side is treated as
        // empty.
        PAN_CtlImportFile[] importedModels = controller.getImportedModels();
        PAN_CtlImportFile[] importFiles = (PAN_CtlImportFile[])event.getParameter();

        // remove deleted
        for(int i = 0; importedModels != null && i < importedModels.length; i++) {
            boolean delete = true;
            for(int j = 0; importFiles != null && j < importFiles.length; j++) {
                if(importedModels[i].equals(importFiles[j])) {
                    delete = false;
                    break;
                }
            }
            if(delete) {
                controller.delete(controller.findEntity(importedModels[i].getID()));
            }
        }

        // add all
        for(int i = 0; importFiles != null && i < importFiles.length; i++) {
            collaborationBean.getSessionInfo().addFile(importFiles[i].getDocID());
            boolean loadFile = true;
            for(int j = 0; importedModels != null && j < importedModels.length; j++) {
                if(importFiles[i].equals(importedModels[j])) {
                    loadFile = false;
                    break;
                }
            }
            if(loadFile) {
                try {
                    controller.import3DFile(importFiles[i]);
                } catch (UnsupportedFormatException e) {
                    Messages.debugMsg("Failed to import 3D file");
                }
            }
        }
    }

    private void applyPmiVisibility(RemoteModelEvent event)
    {
        // params[0] is a boolean[] and params[1] an int[], and both are stored unchanged as user
        // attributes on the root 3D entity.
        Object[] params = (Object[])event.getParameter();
        boolean[] treeVisibility = (boolean[])params[0];
        int[] viewVisibility = (int[])params[1];

        VueEntityAttributes attrs = getController3D().getVueEntity().getEntityAttributes();
        attrs.setUserAttribute(VueModelAttributes.ATTRIB_PMI_TREE_VISIBILITY, treeVisibility);
        attrs.setUserAttribute(VueModelAttributes.ATTRIB_PMI_VIEW_VISIBILITY, viewVisibility);
    }

    // Will make the selected entities selected. If there is an entity which
    // does not exist at the moment, will wait for that entity to be created
    private void applySelection2D(String[][] listOfDocs)
    {
        // Only one pending selection request is tracked. The older listener is detached first so
        // that a stale selection cannot be reapplied later.
        if (selectionListener != null) {
            getVueBean().getVueEventBroadcaster().removeModelListener(selectionListener);    // Stop listening for past selection requests
        }

        // If any named entity is missing, the ones found are selected now and a listener retries
        // the whole list on later model events.
        if (!selectEntities2D(listOfDocs)) {
            selectionListener = new SelectionListener(this, listOfDocs);        // Wait until created and selected
            getVueBean().getVueEventBroadcaster().addModelListener(selectionListener);
        }
    }

    // Returns true if could make selected
    private boolean selectEntities2D(String[][] listOfDocs)
    {
        boolean ok = true;
        // Each row of listOfDocs passes its first two strings, row[0] and row[1], to getEntity, so
        // a row with fewer than two elements throws.
        Vue2DController controller = getCollaborationBean().getVueBean().getController().get2DController();
        Vector entitiesToSelect = new Vector();
        Vue2DEntity[] array = null;

        if (listOfDocs != null && listOfDocs.length > 0) {
            for(int i = 0; i < listOfDocs.length; i++) {
                Vue2DEntity entity = controller.getEntity(listOfDocs[i][0], listOfDocs[i][1]);

                if (entity != null) {
                    entitiesToSelect.addElement(entity);
                } else {
                    // A missing entity does not stop the loop, and the rest are still collected.
                    // Example: three rows with two found selects those two and returns false.
                    ok = false;
                }
            }

            array = new Vue2DEntity[entitiesToSelect.size()];
            entitiesToSelect.copyInto(array);
        }

        // For a null or empty list, array stays null, and that null goes to both the selector and
        // the highlight.
        controller.getSelector().set(array, null);
        controller.getHighlight().set(array);

        return ok;
    }

    private void selectEntities3D(int[] entityIDs)
    {
        // A null or empty ID list passes null to the 3D selector.
        if (entityIDs == null || entityIDs.length < 1) {
            getController3D().getSelector().set(null);
        } else {
            VueEntity[] entities = new VueEntity[entityIDs.length];

            for (int i = 0; i < entityIDs.length; i++) {
                // Each ID is searched from the root entity. An ID with no match leaves a null slot
                // in the array given to the selector.
                entities[i] = findEntity3D(getController3D().getVueEntity(), entityIDs[i]);
            }
            getController3D().getSelector().set(entities);
        }
    }

    /**
     * Searches depth-first, visiting the parent before its children, and returns the first entity
     * whose ID matches, or null when the subtree has none.
     */
    private VueEntity findEntity3D(VueEntity current, int id)
    {
        if (current.getID() == id) return current;
        VueEntity result = null;

        if (current.getChildCount() > 0) {

            VueEntity[] children = current.getChildren();

            // The loop bound comes from getChildCount(), and the children array is fetched once
            // per call.
            for (int i = 0; i < current.getChildCount(); i++) {
                result = findEntity3D(children[i], id);

                if (result != null) {
                    return result;
                }
            }
        }

        return result;
    }

    private void applyLighting(RemoteModelEvent event)
    {
        // A null parameter restores the default lighting. Otherwise it holds the ambient level,
        // the source count, the per-source colours and the positions, in that order.
        Object[] params = (Object[])event.getParameter();

        if (params != null) {
            double ambientLight = ((Double)params[0]).doubleValue();
            int sourceCount = ((Integer)params[1]).intValue();
            int[] color = (int[])params[2];
            PAN_CtlPoint[] location = (PAN_CtlPoint[])params[3];

            VueLighting lighting = getController3D().getLighting();
            int max = lighting.getMaxSources();

            // The loop visits every source slot up to the lighting's maximum: the first
            // sourceCount slots are enabled with their colour and position, and the rest are
            // disabled. Example: max 8 and count 3 enable 0 to 2 and disable 3 to 7. A count above
            // max uses only max entries, and the color and location arrays need at least that
            // many.
            for (int i = 0; i < max; i++) {
                if (i < sourceCount) {
                    lighting.enable(i, true);
                    lighting.setColor(i, color[i]);
                    lighting.setPosition(i, location[i]);
                } else {
                    lighting.enable(i, false);
                }
            }
            lighting.setAmbientLight(ambientLight);
        } else {
            getController3D().getLighting().restoreDefaults();
        }
    }

    private void applyNodeModifiers(RemoteModelEvent event)
    {
        NodeModifier[] modifiers = (NodeModifier[])event.getParameter();

        getController3D().setModifiers(modifiers, true);
    }

    public CollaborationBean getCollaborationBean()
    {
        return collaborationBean;
    }

    public VueBean getVueBean()
    {
        return getCollaborationBean().getVueBean();
    }

    private Vue3DController getController3D()
    {
        // The controller is looked up through the bean on each call, so no controller reference is
        // cached here.
        return getVueBean().getController().get3DController();
    }

    public void processPendingEvents()
    {
    }

    public void dispose()
    {
        // Stops the animation job and detaches the pending selection listener so that neither
        // keeps acting on the view.
        if (rotationAnimator != null) {
            rotationAnimator.stop();
            rotationAnimator = null;
        }
        if (selectionListener != null) {
            getVueBean().getVueEventBroadcaster().removeModelListener(selectionListener);    // Stop listening for past selection requests
        }
    }

    // -----------------------------------------------------------------
    //
    // Rotation Transition
    //
    // -----------------------------------------------------------------

    // Interpolates the camera, view extents and model transform from the
    // current state to the given state over a short animation.
    private void animateToViewState(ViewState3D state)
    {
        VueCamera cam = getController3D().getCamera();
        HMatrix cState = cam.getModelTransform(null);        // Current model orientation/location matrix
        HMatrix cStateInv = new HMatrix(cState);

        cStateInv.invert();
        // tState is the change that takes the current model transform to the target, found as
        // target times the inverse of current. Slerping it by a fraction and multiplying by cState
        // gives a partial turn, and at 1.0 the product is the target again.
        HMatrix tState = state.getModelTransform().mult(cStateInv);
        PAN_CtlRange cSize = getController3D().getViewExtents(null);
        PAN_CtlRange tSize = state.getViewExtents();
        PAN_CtlPoint cPos = cam.getCameraPosition(null);
        PAN_CtlPoint cFoc = cam.getCameraTargetPosition(null);
        PAN_CtlPoint cUp = cam.getCameraUpDirection(null);
        PAN_CtlPoint tPos = state.getCameraPosition();
        PAN_CtlPoint tFoc = state.getCameraTargetPosition();
        PAN_CtlPoint tUp = state.getCameraUpDirection();

        // Timing follows the wall clock rather than a frame count, so the animation keeps the same
        // length even when frames are slow.
        long start = System.currentTimeMillis();
        double interval = 0.0d;

        do {
            // The factor is 1/600, so interval reaches 1.0 after about 600 ms; for example, 300 ms
            // elapsed gives 0.5. A zero reading is raised to 0.04 so the first frame still moves.
            // Values past 1.0 are clamped so the last frame lands exactly on the target.
            interval = (System.currentTimeMillis() - start) * 0.0016666666666666668d;

            if (interval == 0.0d) {
                interval = 0.04d;
            } else if (interval > 1.0d) {
                interval = 1.0d;
            }

            PAN_CtlPoint newPos = lerpPoint(cPos, tPos, interval);
            PAN_CtlPoint newFoc = lerpPoint(cFoc, tFoc, interval);
            PAN_CtlPoint newUp = lerpPoint(cUp, tUp, interval);
            // The camera setters pass false, and only the model transform at the end of each frame
            // passes true.
            cam.setCameraPosition(newPos, false);
            cam.setCameraTargetPosition(newFoc, false);
            cam.setCameraUpDirection(newUp, false);

            PAN_CtlPoint pMin = lerpPoint(cSize.min, tSize.min, interval);
            PAN_CtlPoint pMax = lerpPoint(cSize.max, tSize.max, interval);
            getController3D().setViewExtents(new PAN_CtlRange(pMin, pMax));

            HMatrix rot = new HMatrix();
            tState.slerp(interval, rot);
            cam.setModelTransform(rot.mult(cState), true);
            try {
                // A 20 ms pause between frames gives about thirty frames. The calling thread is
                // blocked until the transition ends, and an interrupt only cuts one pause short.
                Thread.sleep(20);
            } catch(InterruptedException ex) {
            }
        } while (interval < 1.0d);
    }

    private PAN_CtlPoint lerpPoint(PAN_CtlPoint start, PAN_CtlPoint end, double alpha)
    {
        // Interpolates each coordinate linearly: alpha 0 gives start and 1 gives end. Example:
        // from (0,0,0) to (10,20,0) at 0.25 gives (2.5,5,0).
        PAN_CtlPoint result = new PAN_CtlPoint();

        result.x = start.x + (end.x - start.x) * alpha;
        result.y = start.y + (end.y - start.y) * alpha;
        result.z = start.z + (end.z - start.z) * alpha;

        return result;
    }

    // Accessors for the helper classes of this package
    static boolean trySelectEntities2D(ModelUpdater updater, String[][] listOfDocs)
    {
        return updater.selectEntities2D(listOfDocs);
    }

    static VueModelListener setSelectionListener(ModelUpdater updater, VueModelListener listener)
    {
        // Overwrites the pending-listener field without detaching the previous listener, and
        // returns its argument.
        updater.selectionListener = listener;
        return listener;
    }

    static Vue3DController accessController3D(ModelUpdater updater)
    {
        return updater.getController3D();
    }
}
