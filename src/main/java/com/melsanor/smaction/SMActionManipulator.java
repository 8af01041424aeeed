package com.melsanor.smaction;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.common.SMColorsConfiguration;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.jvue3d.HighlightOptions;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.util.RayTraceQuery;
import com.melsanor.model.PointTransformer;
import com.melsanor.util.Messages;
import com.melsanor.view.ViewContainer;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.VueMouseToolManager;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;
import com.melsanor.vueframe.CompareInternalFrame;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * Action for handling manipulator actions.
 */
public class SMActionManipulator extends VueActionMultiMenu implements MouseListener, MouseMotionListener {

	/**
	 * Non-null only while the menu item is checked and something visible is selected; see
	 * refreshManipulator.
	 */
	private ManipulatorHandler manipulator = null;

	/**
	 * Constructor for the manipulator action.
	 */
	public SMActionManipulator() {
		super("SMVIEW_MANIPULATOR");
		setCheckboxes(true);
		setItemView((byte) 0, 1);
		setViewListener(true);
		setModelListener(true);
		setCollaborationEventListener(true);
	}

	/**
	 * This method handles the menu actions.
	 * 
	 * @param nChoice
	 *            an <code>int</code> value
	 */
	public void choiceAction(int nChoice) {
		// Other operations are told about the change only when the item is switched on, not when
		// it is switched off.
		if (getChoice(0)) {
			notifyOperationChanged(0);
		}
		refreshManipulator();
	}

	/**
	 * This method takes care of closing the action if another action is performed.
	 * 
	 * @param evt
	 *            a <code>VueEvent</code> value
	 */
	public void onFileEvent(VueEvent evt) {
		switch (evt.getEvent()) {
		case 6:
			setEnabled(false);
			break;
		case 1:
			setEnabledByCurrentState();
			// A checked manipulator is turned off when the selected frame is a comparison frame.
			if (getChoice(0) && getFrame().getActiveView() instanceof CompareInternalFrame) {
				setChoice(0, false);
			}
			break;
		}
	}

	/**
	 * Disabling also unchecks the item, so a disabled action never keeps the manipulator active.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		if (!b) {
			setChoice(0, false);
		}
	}

	/**
	 * This method handles vue events that are of interest to this action class.
	 * 
	 * @param evt
	 *            a <code>VueEvent</code> value
	 */
	public void onViewEvent(VueEvent evt) {
		if (!getPerformer().is3dPage()) {
			return;
		}
		switch (evt.getEvent()) {
		case 3012:
			if (manipulator != null && getPerformer().is3dPage()) {
				if (evt.getParameter() instanceof Graphics) {
					manipulator.draw((Graphics) evt.getParameter());
				}
			}
			break;
		case 3030:
			// Respond to the mouse mode changing to a different operation.
			if (getChoice(0)) {
				// The tool manager may have replaced this action's listeners. They are added
				// again, but only when another operation caused the change and something visible
				// is still selected.
				if (evt.getParameter() != this) { // Ignore the change caused by this operation itself.
					if (getSelectedEntities() != null) {
						// Register the mouse listeners again.
						addMouseListeners();
					}
				}
			}
			break;
		default:
			super.onViewEvent(evt);
		}
	}

	/**
	 * Returns the properties for the opearation.
	 * 
	 * @return int The opearation properties for Manipulator
	 */
	protected int getFeature() {
		return 6;
	}

	/**
	 * Deactivate the manipulator if the selected operation changes to a conflicting operation.
	 * 
	 * @param index
	 *            The id of the operation invoked
	 */
	protected void onConflictOpInvoked(int index) {
		setChoice(0, false);
		refreshManipulator();
	}

	/**
	 * Handles model events for the manipulator.
	 * 
	 * @param evt
	 *            a <code>VueModelEvent</code> value
	 */
	public void onModelEvent(VueModelEvent evt) {
		if (!getPerformer().is3dPage()) {
			return;
		}
		switch (evt.getType()) {
		case 4:
			onEntityEvent(evt);
			break;
		case 9:
			refreshManipulator();
			break;
		case 28:
			if (manipulator != null) {
				manipulator.validateEntities();
				manipulator.updateLayout();
			}
			break;
		}
	}

	/**
	 * Handles collaboration events. I use this handler to remove the mouse listener and the manipulator.
	 * 
	 * @param evt
	 *            a <code>CollaborationEvent</code> value
	 */
	public void onCollaborationEvent(CollaborationEvent evt) {
		// The base class handles the event first, and then the manipulator is rebuilt or removed
		// to match the new state.
		super.onCollaborationEvent(evt);
		switch (evt.getEvent()) {
		case 13:
		case 6:
		case 11:
			refreshManipulator();
			break;

		}
	}

	// ***************** Manipulator ************************************

	/**
	 * Registers this action as mouse listener on layer 2 of the mouse tool manager.
	 */
	private void addMouseListeners() {
		int layer = 2;
		VueMouseToolManager mouseManager = getMouseToolManager();
		mouseManager.setMouseListener(layer, this);
		mouseManager.setMouseMotionListener(layer, this);
	}

	/**
	 * Removes the mouse listeners being used by the manipulator tool.
	 */
	private void removeMouseListeners() {
		int layer = 2;
		VueMouseToolManager mouseManager = getMouseToolManager();
		mouseManager.removeMouseListener(layer, this);
		mouseManager.removeMouseMotionListener(layer, this);
	}

	/**
	 * Returns true is the HighlightOptions filter has added an entity of same type as state.
	 */
	private boolean matchesFilter(HighlightOptions filter, VueEntity state) {
		int[] allowedTypes = filter.getTopologicalFilter();
		// A null filter accepts every type. An empty array accepts none.
		if (allowedTypes == null) { // This means there are no restrictions.
			return true;
		}

		int stateType = state.getType();
		for (int i = 0; i < allowedTypes.length; ++i) {
			if (allowedTypes[i] == stateType) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets or clears the bounding box highlight color of the given entities when the selection highlight option is 0.
	 */
	private void updateSelectionHighlights(VueEntity[] selected, boolean on) {
		try {
			int style = getProfile().getInteger("Options", "SelectionHighLight", 0);
			// Only highlight style 0 uses the bounding box colour. A null colour clears it.
			if (style == 0) {
				Color color = on ? SMColorsConfiguration.getColor(getProfile(), 2) : null;
				int count = selected == null ? 0 : selected.length;
				for (int i = 0; i < count; ++i) {
					VueEntityAttributes attributes = selected[i].getEntityAttributes();
					attributes.setUserAttribute(VueEntityAttributes.ATTRIB_BBOX_COLOR, color);
				}
			}
		} catch (Exception e) {
			Messages.debugMsg(100, "Exception while updating selection highlights.", e);
		}
	}

	/**
	 * Refreshes the display of the manipulator based on the current state of model selection.
	 */
	private void refreshManipulator() {
		VueEntity[] selected = getSelectedEntities();
		if (getChoice(0) && selected != null) {
			// Listeners are added each time the manipulator is refreshed, not only when it is
			// created.
			addMouseListeners();
			if (manipulator == null) { // Need to add the Manipulator.
				manipulator = new ManipulatorHandler(getPerformer(), selected);
				getViewBean().addOverlay(manipulator);
			} else {
				// Existing manipulator needs to be updated.
				manipulator.setEntities(selected);
			}
			// The selection highlight is cleared while the manipulator is shown and restored when
			// it is removed.
			updateSelectionHighlights(selected, false);
			refreshView();
		} else if (manipulator != null) {
			// Either manipulator no longer should be active, or the selection state changed.
			// On the other hand, if no manipulator exists and nothing is selected, then no work is needed.
			removeMouseListeners();
			getViewBean().removeOverlay(manipulator);
			manipulator = null;
			updateSelectionHighlights(selected, true);
			refreshView();
		}
	}

	private void onEntityEvent(VueModelEvent evt) {
		if (manipulator == null) {
			return;
		}

		VueEntity[] entities = null;
		Object target = evt.getTarget();
		if (target instanceof VueEntity) {
			// A single entity and an array are both turned into an array. Any other target is
			// ignored.
			entities = new VueEntity[] { (VueEntity) target };
		} else if (target instanceof VueEntity[]) {
			entities = (VueEntity[]) target;
		}
		if (entities != null) {
			manipulator.onEntitiesChanged(entities);
		}
	}

	public void mousePressed(MouseEvent evt) {
		if (evt.isConsumed()) {
			return;
		}
		// Check if mouse event hits one of the manipulator handles; if so, act upon the handle.
		PAN_CtlPoint originBuffer = null;
		if (manipulator != null) {
			int result = manipulator.hitTest(evt, true);
			// If event hit a handle...
			if (result != -1) {
				// See if the event position projects onto a part closer to screen: its projected Z is smaller then the projected Z of the manipulator origin.

				RayTraceQuery query = new RayTraceQuery(new PAN_CtlPoint(evt.getX(), evt.getY()), 2.0, new int[] { 4 });
				PAN_CtlPoint projectPoint = null;
				getController3D().getRayTrace().rayTrace(query);
				VueEntity[] entities = query.getHitEntities();
				if (entities != null && entities.length > 0) {
					projectPoint = query.getHitPoint1(entities[0], projectPoint);
				}

				if (projectPoint != null) {
					PAN_CtlPoint clientCoord = getController3D().worldToClient(projectPoint, projectPoint);
					PAN_CtlPoint triadOrigin = manipulator.getOrigin(originBuffer);
					triadOrigin = getController3D().worldToClient(triadOrigin, triadOrigin);
					// There is a 1% depth margin. Example: a part depth of 0.5 gives 0.505; a
					// triad origin depth of 0.6 is larger, so the press passes to the part. A
					// triad depth of 0.503 keeps it on the handle.
					if ((clientCoord.z + clientCoord.z * .01) < triadOrigin.z) {
						// The projected event is significantly closer than the triad so ignore the event.
						result = -1;
					}
				}

				// The mouse event happened within handle, so use it for internal manipulator processing.
				if (result != -1) {
					manipulator.mousePressed(evt);
					// Consumed so that listeners on other layers, which check isConsumed, skip
					// this press.
					evt.consume(); // Makes sure no other mouse tools listener gets the event.
					refreshView();
				}
			}

		}

	}

	public void mouseReleased(MouseEvent evt) {
		if (evt.isConsumed()) {
			return;
		}
		// Releases and drags belong to the manipulator only while a handle is active after a
		// press.
		if (manipulator != null && manipulator.getActiveHandle() != -1) {
			manipulator.mouseReleased(evt);
			evt.consume();
			refreshView();
		}
	}

	public void mouseDragged(MouseEvent evt) {
		if (evt.isConsumed()) {
			return;
		}
		if (manipulator != null && manipulator.getActiveHandle() != -1) {
			manipulator.mouseDragged(evt);
			evt.consume();
			// The manipulator can suppress repaints during a drag; the view is then refreshed on
			// release.
			if (!manipulator.isRefreshSuppressed()) {
				refreshView();
			}
		}
	}

	public void mouseMoved(MouseEvent evt) {
		if (evt.isConsumed()) {
			return;
		}
		if (manipulator != null) {
			if (manipulator.getActiveHandle() != -1) {
				// While a handle is active, moves are consumed so that other tools do not react.
				// Otherwise the manipulator gets the move, for example for hover feedback.
				evt.consume();
			} else {
				manipulator.mouseMoved(evt);
			}
		}
	}

	// Unused mouse event method....
	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Returns the 3D view controller.
	 */
	private Vue3DController getController3D() {
		return getPerformer().getController().get3DController();
	}

	/**
	 * Convenience method to get the ViewBean.
	 */
	private ViewContainer getViewBean() {
		return ((PointTransformer) getController3D().getVueEntity()).getOwner().getViewContainer();
	}

	/**
	 * Force the current view to refresh. A convenience method provided for coordinating view refresh after entities are manipulated.
	 */
	private void refreshView() {
		getViewBean().invalidateView();
		getPerformer().getViewer().redraw();
	}

	/**
	 * Returns the visible selected entities, or null if there are none.
	 */
	private VueEntity[] getSelectedEntities() {
		// Returns null, never an empty array, when the selection is empty or nothing selected is
		// visible. Callers test for null only.
		VueEntity[] selection = getController3D().getSelector().get();
		if (selection == null || selection.length == 0) {
			return null;
		}

		Vector visibleSelection = new Vector();
		for (int i = 0; i < selection.length; ++i) {
			VueEntity entity = selection[i];
			if (Vue3DUtil.isVisible(entity)) {
				visibleSelection.addElement(entity);
			}
		}
		if (visibleSelection.size() == 0) {
			return null;
		}

		VueEntity[] array = new VueEntity[visibleSelection.size()];
		visibleSelection.copyInto(array);
		return array;
	}

	/**
	 * Returns true if the entity type is 5 or 6.
	 */
	private boolean isManipulable(VueEntity searchEntity) {
		int searchType = searchEntity.getType();
		return (searchType == 5 || searchType == 6);
	}

}
