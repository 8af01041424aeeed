package com.melsanor.vueaction;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_VIEW;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;

/**
 * This menu option appears in the View menu of any vueframe and is used to set
 * the view of the VueBean within the active vueInternalFrame from an xyz
 * viewpoint.
 * 
 */
public class VueActionViewViewPoint extends VueActionMultiMenu {

	private PAN_CtlPoint viewPoint = null;

	private static final String[] VIEW_POINT_IDS = { "VIEW_VIEWPOINT" };

	/**
	 * Constructor
	 */
	public VueActionViewViewPoint() {
		super(null, null, VIEW_POINT_IDS, null);
		setCheckboxes(false);
		setItemView((byte) 0, 1);
		setExclusion(false);

		setCollaborationEventListener(true);
	}

	/**
	 * This method is called when the menu option is selected. This method
	 * launches a dialog that is used to get the viewpoint information from the
	 * user. This viewpoint information is then used to change the view for the
	 * VueBean.
	 * 
	 * @param choiceNum
	 *            menu choice number selected
	 */
	public void choiceAction(int choiceNum) {
		// first launch the dialog
		com.melsanor.vueaction.dialogs.PointDialog viewPointDialog = new com.melsanor.vueaction.dialogs.PointDialog(
				getFrame());
		viewPointDialog.setPoint(viewPoint);
		viewPointDialog.show();
		// The stored viewpoint changes only on confirm; cancelling keeps the previous one for the
		// next dialog.
		if (viewPointDialog.isConfirmed()) {
			viewPoint = viewPointDialog.getPoint();
			// add a job to the root job group that sets the new viewpoint
			// view

			HMatrix vmatrix = new HMatrix();
			// Builds the view matrix from the xyz viewpoint; the view gets id -2, an empty name
			// and default corner points.
			vmatrix.create_vmatrix(viewPoint.x, viewPoint.y, viewPoint.z, 0);
			PAN_CtlPoint ptMin = new PAN_CtlPoint();
			PAN_CtlPoint ptMax = new PAN_CtlPoint();

			PAN_VIEW viewName = new PAN_VIEW(-2L,
					"", ptMin, ptMax);
			viewName.setViewMatrix(vmatrix);

			VueBean vb = getPerformer();
			// Applied through a job on the bean's root job group, not directly.
			getPerformer().getRootJobGroup().add(
					new ViewPointJob(this, "ViewPoint", vb, viewName));
		}
	}

	/**
	 * This method is called to enable the menu option for a valid vuebean. The
	 * valid vuebean is one whose file is of type 2 with the 3D vector hint set,
	 * and it must not be a compare vuebean.
	 * 
	 * @param ve
	 */
	public void onFileEvent(VueEvent ve) {
		switch (ve.getEvent()) {
		case 6:
		case 16:
			setEnabled(false);
			break;
		case 1:
		case 17:
			refreshViewPointState();
			break;
		}

	}

	private void refreshViewPointState() {
		boolean enable = false;
		if (getPerformer() != null && getPerformer().getFileInfo() != null) {
			PAN_CtlFileInfo tmp = getPerformer().getFileInfo();
			// Needs file type 2 with hint 0x200000; compare beans are always excluded.
			if ((tmp.getType() == 2)
					&& ((tmp.getHints() & 0x200000) != 0)) {
				// Each qualifying open resets the viewpoint to (0, 0, 1).
				viewPoint = new PAN_CtlPoint(0, 0, 1);
				enable = true;
				if (getPerformer() instanceof CompareVueBean)
					enable = false;
			}
		}
		// When the file qualifies, the base class decides the final state; otherwise the item is
		// disabled.
		if (enable)
			setEnabledByCurrentState();
		else
			setEnabled(enable);
	}
}
