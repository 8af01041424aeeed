package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.gui.CAbstractButton;
import com.melsanor.gui.CMenu;
import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.AbstractInternalFrame;
import com.melsanor.vueframe.CompareInternalFrame;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Subclasses VueActionMultiMenu to create the 'zoom' action for Vue.
 */
public class VueActionViewZoom extends VueActionMultiMenu {
	private static final String zoomKey = "VIEW_ZOOM";
	private static final String[] zoomItemKeys = { "VIEW_ZOOM_IN", "VIEW_ZOOM_OUT", "VIEW_ZOOM_FULL", "VIEW_ZOOM_FIT_BOTH", "VIEW_ZOOM_PREV", "VIEW_ZOOM_FIT_VER", "VIEW_ZOOM_FIT_HOR" };
	/**
	 * Entries line up by index with zoomItemKeys; a null entry gives that choice no right-button
	 * menu key.
	 */
	private static final String[] zoomRmbKeys = { null, null, null, "RMB_ZOOM_FIT",    "RMB_ZOOM_PREV", null, "RMB_ZOOM_PAGE_WIDTH" };
	/**
	 * Index 5 is labelled "FitHoriz" but choiceAction(5) fits vertically, and index 6 the reverse;
	 * the keys in zoomItemKeys match the behaviour.
	 */
	private static final String[] zoomItemLabels = {"In","Out","FullRes","FitBoth","Previous","FitHoriz", "FitVer"};
	private static final String zoomFitKey = "VIEW_ZOOM_FIT";
	/**
	 * Out and in are exact reciprocals, so one zoom in followed by one zoom out returns to the
	 * same extents (1.5 * 1/1.5 = 1).
	 */
	private static final double zoomOutFactor = 1.5;
	private static final double zoomInFactor = 1/1.5;
	
	/**
	 * Must stay the index of "VIEW_ZOOM_PREV" in zoomItemKeys.
	 */
	private static final int prevMenuIndex = 4;
	
	/**
	 * Indices of the three fit items in zoomItemKeys, grouped under the fit submenu; the loops
	 * below expect exactly three.
	 */
	private static final int[] fitItemIndices = { 3, 5, 6 };
	
	private String fitLabel = null;
	private CMenu fitMenu = null;
	
	/** Instantiates a VueActionViewZoom */
 	public VueActionViewZoom() {
 		super(zoomKey, null, null, zoomItemKeys, zoomItemKeys, zoomRmbKeys, zoomItemLabels);
 		this.setExclusion(false);
 		this.setCheckboxes(false);
 		this.setItemView((byte)0, 3);
 		this.setViewListener(true);
 		this.setCollaborationEventListener(true);
 	} /* end VueActionViewZoom() constructor */
	
	public void addViewToContext(Object menu, String cmd) {
		super.addViewToContext(menu, cmd);
		
		if (menu instanceof CMenu) {
			CMenu submenu = (CMenu) menu;
		
			if (fitLabel == null) {
				fitLabel = Resources.nextPart(this.loadResourceStringBuffer(zoomFitKey));
			}
			
			if (fitMenu == null) {
				fitMenu = GUIFactory.createMenu();
				this.setupAbstractButton(fitMenu, fitLabel, null, null);
			}
			
			CAbstractButton[] items = this.getMenuChild(menu);
			
			Object mainMenu = this.getMainItem(menu);
			
			if (mainMenu != null) {
				submenu = (CMenu) mainMenu;
			}
			
			// The first call moves the fit items into the shared fit submenu; later calls only
			// remove them from the context menu, since they are already in fitMenu.
			if (fitMenu.getItemCount() == 0) {
				// Add the three items
				for (int i=0; i<3; i++) {
					if (items[fitItemIndices[i]] != null) {
						fitMenu.add((Component) items[fitItemIndices[i]]);
					}
				}
			} else {
				for (int i=0; i<3; i++) {
					submenu.remove((CMenuItem) items[fitItemIndices[i]]);
				}
			}
			
			// The fit submenu and then "Previous" are appended last, so they appear after the
			// other zoom items.
			submenu.add(fitMenu);
			
			CMenuItem mi = (CMenuItem) items[prevMenuIndex];
			if (mi != null) {
				// The "Previous" item is shown without its icon in this menu.
				mi.setIcon(null);
				submenu.add(mi);
			} /* end if - item not null */
		} /* end if - menu is CMenu */
	} /* end addViewToContext() */
	
	public void removeViewFromContext(Object menu) {
		super.removeViewFromContext(menu);
		if (menu instanceof CMenu && fitMenu != null) {
			((CMenu) menu).remove(fitMenu);
			// Cleared so the next addViewToContext builds and fills a new fit submenu.
			fitMenu = null;
		}
	}
	
	/** 
	 * Enables the "Previous" zoom menuitem if the extents stack of the main
	 * performer contains more than one extent, otherwise disables it.
	 */
	protected void setZoomPrevEnabled() {
		boolean enabled = false;

		try {
			final VueBean bean = this.getMainPerformer();
			final Stack extentsStack = bean.getExtentsStack();
			// "Previous" needs at least two entries: the current extents and one before them.
			enabled =  extentsStack.size() > 1;
		} catch (Throwable t) {
			Messages.debugMsg("Disabling zoom previous", t);
		}

		setPrevEnabled(enabled);
	} /* end setZoomPrevEnabled() */
	
	private void setPrevEnabled(boolean enabled) {
		this.setEnabledChoice(prevMenuIndex, enabled);
	}

	/**
	 * Performs the zoom action of the chosen menu item.
	 *
	 * @param i the array index of the calling menu choice.
	 */
	public void choiceAction(int i) {
		try {
			switch(i) {
			case 0: // Zoom in
				zoomBy(zoomInFactor);
				break;
			case 1: // Zoom out
				zoomBy(zoomOutFactor);
				break;
			case 2: // Zoom to Actual
				zoomToActual();
				break;
			case 3: // Zoom to Fit Both Axes
				zoomFitAxes(true, true);
				break;
			case 4: // Zoom to previous zoom
				zoomPrevious();
				break;
			case 5: // Zoom Fit Vertically
				zoomFitAxes(false, true);
				break;
			case 6: // Zoom Fit Horizontally
				zoomFitAxes(true, false);
				break;
			} /* end switch */
		} catch (NullPointerException e) {
			Messages.debugMsg("Exception while processing zoom", e);
		}

	} /* end choiceAction() */
	
	private void zoomBy(double factor) {
		PAN_CtlRange pr = getPerformer().getViewExtents();
		// Scaling the extents by 1/1.5 shows a smaller world area, which zooms in; 1.5 zooms out.
		pr.scale(factor);
		getPerformer().setViewExtents(pr);
	}
	
	/** Resets the zoom factor to 1X (100%). */ 
	private void zoomToActual() {
		PAN_CtlFileInfo fileInfo = getPerformer().getFileInfo();
		// For type 2 files, 1X means showing the whole page size as the view extents.
		if (fileInfo.getType() == 2){
			getPerformer().setViewExtents(fileInfo.getPageSize());
		} else {
			Rectangle before = getPerformer().getClientRect();
			getPerformer().setZoom(100.0);
			Rectangle after = getPerformer().getClientRect();
			// Setting the zoom can change the client area, for example when scrollbars appear, so
			// it is applied once more against the new size.
			if ( !before.equals(after) ) {
			    // Apply the zoom again if the client area changed.
			    getPerformer().setZoom(100.0);
			}
		}
	} /* end zoomToActual() */

	/** Zooms to the last previous zoom extents. */
	private void zoomPrevious() {
		try {
			final VueBean bean = this.getMainPerformer();
			final Stack extentsStack = bean.getExtentsStack();
			
			// Pop the current extents off the stack.
			extentsStack.pop();
			 
			// Pop the previous extents off the stack.
			PAN_CtlRange range = (PAN_CtlRange)extentsStack.pop();
						
			// The popped extents are applied to the active view's bean, not the main performer.
			try {
				// Set the previous view extents.
                getFrame().getActiveView().getVueBean().setViewExtents(range);
			} catch (NullPointerException e) {
				Messages.debugMsg("Null Pointer handled in VueActionVieZoom lin 229" + e);
			}

		} catch (EmptyStackException e) {
			Messages.debugMsg("Exception in zom previous", e);
		}
	} /* end zoomPrevious() */

	/**
	 * @param horizontal Fits both horizontal axes if the boolean is true.
	 * @param vertical Fits both vertical axes if the boolean is true.
	 */
	private void zoomFitAxes(boolean horizontal, boolean vertical) {

		if (! (horizontal || vertical)) {
			return;
		}

		// 3D pages ignore the axis choice and always fit fully.
		if (getPerformer().is3dPage()) {
			getPerformer().getController().get3DController().zoomFit();
			return;
		}

		getPerformer().getController().zoomFit(horizontal, vertical);
	} /* end zoomFitAxes() */

	public void onViewEvent(VueEvent ev) {
		switch (ev.getEvent()) {
		case 3003 :
			Object src = ev.getSource();
			AbstractInternalFrame frame = this.getFrame().getActiveView();
			// In a compare frame, a change on the compare bean re-enables only when both compared
			// files have file info and share a type.
			if (frame instanceof CompareInternalFrame && src instanceof VueBean) {
				CompareInternalFrame cmp = (CompareInternalFrame) frame;
				if (src == cmp.getCompareBean()) {
					VueBean ilBean = cmp.getFirstBean();
					VueBean ntlBean = cmp.getSecondBean();
					PAN_CtlFileInfo ilInfo = ilBean.getFileInfo();
					PAN_CtlFileInfo ntlInfo = ntlBean.getFileInfo();
					
					if (ilInfo == null || ntlInfo == null || ilInfo.getType() != ntlInfo.getType()) {
						return;	
					}
				}
			}
			setEnabledByCurrentState();
		} /* end switch of event type */
	} /* end onViewEvent() */
	
	public void onFileEvent(VueEvent ev) {
		switch(ev.getEvent()) {
		case 1:
			Object src = ev.getSource();
			AbstractInternalFrame frame = this.getFrame().getActiveView();
			
			if (frame instanceof CompareInternalFrame && src instanceof VueBean) {
				CompareInternalFrame cmp = (CompareInternalFrame) frame;
				VueBean ilBean = cmp.getFirstBean();
				VueBean ntlBean = cmp.getSecondBean();
				// Compared files of different types keep zoom and "Previous" disabled.
				if (src == cmp.getCompareBean() && ntlBean.getFileInfo().getType() != ilBean.getFileInfo().getType()) {
					setEnabled(false);
					setPrevEnabled(false);
					break;
				}
			}
			setEnabledByCurrentState();
			break;
			
		case 6:
		case 16:
			this.setEnabled(false);
		} /* end switch */
	} /* end onFileEvent() */
	
	protected void enableAll() {
		PAN_CtlFileInfo fileInfo = getPerformer().getFileInfo();
		// Zoom is enabled whenever a file is loaded; "Previous" also depends on the extents stack.
		setEnabled(fileInfo != null);
		setZoomPrevEnabled();
	} /* end enableAll() */

} /* end class VueActionViewZoom */
