package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_XREF;
import com.melsanor.vueaction.dialogs.XrefSelectDialog;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;

/**
 * VueAction for the 'View -> XRefs...' menu item.
 */
public class VueActionViewXRefs extends VueActionMultiMenu {

	private static final String menuKeys[] = {
		"VIEW_XREFS"
	};

	public VueActionViewXRefs() {
		super(null, null, menuKeys, null);
		this.setItemView((byte)0, 3);
		this.setCheckboxes(false);
		this.setExclusion(false);
		this.setCollaborationEventListener(true);
	}

	/* (non-Javadoc)
	 * @see com.melsanor.vueaction.VueActionMultiMenu#choiceAction(int)
	 */
	public void choiceAction(int index) {
		// The dialog starts from the performer's current XRefs state, so an unchanged confirm
		// writes back the same states.
		PAN_XREF[] orig = this.getPerformer().getXRefsState();
		XrefSelectDialog pd = new XrefSelectDialog(this.getFrame());
		pd.setXrefs(orig);
		// show() is used as a blocking call here; the confirmed state and the edited XRefs are
		// read only after it returns.
		pd.show();

		if (pd.isConfirmed()) {
			PAN_XREF[] xrefs = pd.getXrefs();
			VueBean bean = this.getPerformer();

			// The new state is applied through a job on the root job group, not set directly on
			// the bean.
			XRefsJob job = new XRefsJob(this, "Set XRefs State", bean, xrefs);
			this.getPerformer().getRootJobGroup().add(job);
		}
	} /* end choiceAction() */

	/**
	 * Re-evaluates the enable state when a file is opened and disables
	 * the menu item when a file is closed.
	 */
	public void onFileEvent(VueEvent ev) {
		switch(ev.getEvent()) {
		case 1:
			// If the XRefs are available, enable the View menu item.
			setEnabledByCurrentState();
			break;
		// Event codes 6 and 16 both disable the item outright without checking the XRefs.
		case 6:
		case 16:
			this.setEnabled(false);
		} // end switch
	} /* end onFileEvent() */

	/**
	 * If this is a drawing bean with XRefs, enable this menu item.
	 */
	protected void enableAll() {

		boolean res = false;

		// If this is a drawing, enable the View menu item
		PAN_CtlFileInfo info = this.getPerformer().getFileInfo();

		// Only file type 2 can have XRefs here; any other type, or no file info, leaves the item
		// disabled.
		if (info != null && info.getType() == 2) {
			PAN_XREF[] xrefs = this.getPerformer().getXRefsState();
			if (xrefs != null && xrefs.length > 0) {
				res = true;
				// Not available for compare beans.
				if (this.getPerformer() instanceof CompareVueBean) {
					res = false;
				}
			}
		} /* end if of drawing */

		this.setEnabled(res);
	} /* end enableAll() */

} /* end class VueActionViewXRefs */
