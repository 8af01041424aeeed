package com.melsanor.smaction;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.geom3d.MeshSurface;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueCamera;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

/**
 * Turns the camera towards the single selected part.
 * 
 */
public final class SMActionPMIGoTo extends VueActionMultiMenu {
	/**
	 * Index for the Go To action on the action menu.
	 */
	private static final int GOTO_INDEX = 0;

	/**
	 * Index for the Align To action on the action menu.
	 */
	private static final int ALIGN_INDEX = 1;

	/**
	 * String array containing the resource keys for the choices.
	 */
	private static final String[] ACTION_KEYS = { "GOTO", "ALIGNTO" };

	/**
	 * String array containing the labels for the choices.
	 */
	private static final String[] ACTION_LABELS = { "GoTo", "AlignTo" };

	/**
	 * Constructor.
	 */
	public SMActionPMIGoTo() {
		// There is no name or prefix. Keys and labels must keep the order of GOTO_INDEX and
		// ALIGN_INDEX.
		super(null, null, ACTION_KEYS, ACTION_LABELS);
		setItemView((byte) 0, 1);
		setModelListener(true);
		setCollaborationEventListener(true);
	}

	/**
	 * Performs the requested choiceAction.
	 * 
	 * @param menuIndex
	 *            the index of the item selected.
	 */
	public void choiceAction(int menuIndex) {
		// Both choices act only on exactly one selected entity of type 5 that has no children.
		if (!hasSingleSelectedPart()) {
			return;
		}
		switch (menuIndex) {
		case GOTO_INDEX:
			// Go To aligns first and frames afterwards, so the framing uses the new camera
			// orientation.
			alignCameraToPart();
			frameSelectionBounds();
			break;
		case ALIGN_INDEX:
			alignCameraToPart();
			break;
		}
	}

	/**
	 * Aligns the camera with the geometry of the selected part.
	 */
	private void alignCameraToPart() {
		MeshSurface geom = (MeshSurface) getSelectedEntity().getGeometry();
		if (geom == null) {
			return;
		}
		VueCamera camera = get3DController().getCamera();
		PAN_CtlPoint min = geom.getMinPoint();
		PAN_CtlPoint max = geom.getMaxPoint();
		PAN_CtlPoint cg = geom.getCentroid();
		// If the extent or centroid is missing, the camera is left untouched.
		if (min == null || max == null || cg == null) {
			return;
		}
		HMatrix trans = getSelectedEntity().getEntityTransform()
				.getCompleteTransform(null);
		trans.transform(min, null);
		// max and cg go through transformRelative, while the bounding box goes through the full
		// transform to get the world-space target.
		max = trans.transformRelative(max, null);
		cg = trans.transformRelative(cg, null);
		PAN_CtlRange boundingBox = getSelectedEntity().getEntityInfo()
				.getBoundingBox(null);
		PAN_CtlRange worldBB = Vue3DUtil.transform(trans, boundingBox, null,
				boundingBox);
		PAN_CtlPoint target = worldBB.center();
		HMatrix world2View = camera.getModelTransform(null);
		target = world2View.transform(target, null);
		max = world2View.transformRelative(max, null);
		cg = world2View.transformRelative(cg, null);
		// Up is the normalized cross product of max and cg. The camera is placed along it at its
		// current distance from the target; at 10 units before, it stays 10 units away.
		PAN_CtlPoint up = max.cross(cg);
		up.normalize();
		PAN_CtlPoint position = camera.getCameraPosition(null).subtract(target);
		position = up.scale(position.norm());
		position.translate(target);
		camera.setCameraTargetPosition(target, false);
		camera.setCameraUpDirection(cg.normalize(), false);
		// Only the last call passes true, after the target and up direction have been set.
		camera.setCameraPosition(position, true);
	}

	/**
	 * Frames the selection bounds in the view.
	 */
	private void frameSelectionBounds() {
		PAN_CtlRange bounds = Vue3DUtil
				.getBoundingBox(new VueEntity[] { getSelectedEntity() });
		if (bounds == null) {
			return;
		}
		VueCamera camera = get3DController().getCamera();
		HMatrix model2view = camera.getModelTransform(null);
		PAN_CtlPoint vworld = bounds.center();
		PAN_CtlPoint tworld = model2view.transform(vworld, null);
		// The camera is shifted so the box center lands at the view origin. The extents are then
		// the box's maximal extents moved to the center's new view position.
		camera.translate(tworld.scale(-1.), false);
		HMatrix world2view = camera.getModelViewTransform(model2view);
		PAN_CtlPoint vview = world2view.transform(vworld, tworld);
		bounds = bounds.getMaxExtents(bounds).moveTo(vview);
		get3DController().setViewExtents(bounds);
	}

	private boolean hasSingleSelectedPart() {
		VueEntity[] selectedEntities = get3DController().getSelector().get();
		// Exactly one selected entity of type 5 with no children. A null or empty selection fails.
		if (selectedEntities == null || selectedEntities.length != 1
				|| selectedEntities[0].getType() != 5
				|| selectedEntities[0].getChildCount() != 0) {
			return false;
		}
		return true;
	}

	private VueEntity getSelectedEntity() {
		VueEntity[] selectedEntities = get3DController().getSelector().get();
		// Returns null for a null or empty selection. The choices call it only after
		// hasSingleSelectedPart.
		if (selectedEntities == null || selectedEntities.length == 0) {
			return null;
		} else {
			return selectedEntities[0];
		}
	}

	/**
	 * Called when <code>VueFileEvent</code> has occurred.
	 * 
	 * @param fileEvent
	 *            The <code>VueFileEvent</code>.
	 */
	public void onFileEvent(VueEvent fileEvent) {
		switch (fileEvent.getEvent()) {
		case 1:
			setEnabledByCurrentState();
			break;
		case 6:
			setEnabled(false);
			break;
		}
	}

	/**
	 * Called when <code>VueModelEvent</code> has occurred.
	 * 
	 * @param modelEvent
	 *            The <code>VueModelEvent</code>.
	 */
	public void onModelEvent(VueModelEvent modelEvent) {
		if (!getPerformer().is3dPage()) {
			return;
		}
		switch (modelEvent.getType()) {
		// Model event 9 re-evaluates the state against the current selection.
		case 9:
			if (!hasSingleSelectedPart()) {
				setEnabled(false);
			} else {
				setEnabledByCurrentState();
			}
			break;
		}
	}

	/**
	 * Convenience method for getting the 3DController reference.
	 * 
	 * @return The local variable <code>Vue3DController</code>.
	 */
	private final Vue3DController get3DController() {
		return getPerformer().getController().get3DController();
	}
}
