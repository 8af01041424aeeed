/*
 * Offers hyperlink choices (edit, break, fire, list, history) for the markup bean's selected
 * entity and opens link targets. Firing queues a HyperlinkFireJob on the performer's root job
 * group. openHyperlink then opens an attachment on the desktop, loads the target DocID in this or
 * a new VueFrame, or passes its URL to the applet context. updateEnabledState sets menu enablement
 * from the selection and collaboration state on file and markup events.
 */
package com.melsanor.mrkaction;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.markupbean.Hyperlink;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.mrkaction.dialogs.FrameListDialog;
import com.melsanor.mrkaction.dialogs.HyperlinkListDialog;
import com.melsanor.util.LaunchService;
import com.melsanor.util.Messages;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.VueFrame;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class MrkActionHyperlink extends MrkActionMultiMenu {
	private static final String[] MENU_LABELS = {
		"Edit",
		"Break",
		"Fire",
		"List",
		"History"
	};

	private static final int ACTION_EDIT = 0;
	private static final int ACTION_BREAK = 1;
	private static final int ACTION_FIRE = 2;
	private static final int ACTION_LIST = 3;
	private static final int ACTION_HISTORY = 4;

	private static final String[] MENU_KEYS = {
		"HYPERLINK_EDIT",
		"HYPERLINK_BREAK",
		"HYPERLINK_FIRE",
		"HYPERLINK_LIST",
		"HYPERLINK_HISTORY",
	};
	private static final String RIGHT_CLICK_KEY = "HYPERLINK_RMB";
	private boolean fireOnCreate = false;
	public static final String MARKUP_HYPERLINK_CLASS = "com.melsanor.markupbean.MarkupHyperlink";

	/**
	 * Only this constructor sets fireOnCreate, which lets onMarkupEvent fire a non-embedded link
	 * carried by event 2.
	 */
	public MrkActionHyperlink() {
		this(null, RIGHT_CLICK_KEY);
		fireOnCreate = true;
	}
	public MrkActionHyperlink(String icons, String rmbKey) {
		this(icons, rmbKey, MENU_KEYS, MENU_LABELS);
	}

	/** 
	 * a constructor with a selectable menu key array 
	 */
	public MrkActionHyperlink(String icons, String rmbKey, String[] keyList, String[] labelList) {
		super(icons, rmbKey, keyList, labelList);
		setCheckboxes(false);
		setItemView((byte) 0, 1);
		setMarkupListener(true);
	}
	/**
	 * The link is not opened here; the queued job does that later.
	 */
	private void fireHyperlink(Hyperlink link) {
		getPerformer().getRootJobGroup().add(new HyperlinkFireJob(this, "Fire Hyperlink", link));
	}
	void openHyperlink(Hyperlink link, boolean inPlace) {
		if (!inPlace) {
			openAttachment(link);	
			return;
		}
		DocID docId = null;
		if (link.isEmbeded()) {
			docId = new DocID("upload://" + link.getAttachement());
		}else {
			docId = link.getDocID();
		}

		if (docId == null) {
			showWarningMessage(loadResourceString("HYPERLINK_NOT_ESTABLISHED"));
			return;
		}
		boolean applet = link.isOpenUrlInApplet();
		boolean newWindow = link.isOpenNewWindow();
		
		// In applet mode a new window gets its own VueFrame on the DocID; otherwise the frame's
		// history is pushed before the performer loads the file.
		if (applet) {
			if (newWindow) {
				try {
					VueFrame floater = new VueFrame(getFrame(), docId);
				}catch (Exception ex) {
					Messages.msg("Firing hyperlink in a new window failed.", ex);
				}
			}else {
				getFrame().pushHistory();
				getPerformer().setFile(docId);
			}
		}else {
			String s = docId.getOriginalUrl();
			if( s.startsWith("upload://") ){
				s = "file://" + s.substring(9);
			}
			URL url;
			try {
				url = new URL(s);
			}
			catch (MalformedURLException ex) {
				showWarningMessage(loadResourceString("MALFORMED_URL"));
				return;
			}

			if (newWindow) {
				getFrame().getApplet().getAppletContext().showDocument(url, "_blank");
			}
			else {
				getFrame().getApplet().getAppletContext().showDocument(url);
			}
		}
	}
	private Vector getHyperlinkEntities() {
		return getMarkupBean().selectAllMarkupsEntities(MARKUP_HYPERLINK_CLASS);
	}
	/**
	 * Does nothing when there are no hyperlink entities. A confirmed dialog with a selection fires
	 * that link, and the dialog's fire option is off while isInClbModeAndViewLocked holds.
	 */
	private void showHyperlinkList() {
		Vector links = getHyperlinkEntities();
		if( links.size() > 0 ){
			HyperlinkListDialog dialog = new HyperlinkListDialog(getFrame());
			dialog.setHyperlinks(links);
			dialog.setFireEnabled(!isInClbModeAndViewLocked());
			dialog.show();
			if (dialog.isConfirmed()) {
				Hyperlink link = dialog.getSelectedHyperlink();
				if( link != null ){
					fireHyperlink(link);
				}
			}
		}
	}

	private Vector getFrameNames() {
		Vector result = new Vector();
		VueFrame frame = getFrame();
		VueFrame parentFrame = frame;
		// Ancestor frames first, then this frame's history names: choiceAction climbs index + 1
		// parents and takes an index past the parents as a history name.
		while(parentFrame.getParentFrame() != null) {
			parentFrame = parentFrame.getParentFrame();
			PAN_CtlFileInfo info = parentFrame.getActiveVueBean().getFileInfo();
			if (info != null) {
				result.addElement(info.getFileName());
			}
		}
		String []names = frame.getHistoryNames();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				result.addElement(names[i]);
			}
		}
		return result;
	}
	
	/**
	 * Climbs from currentChild to the ancestor whose parent is parentTo and returns it; if
	 * currentChild's parent is already parentTo, currentChild is returned.
	 */
	private VueFrame findFrameBefore(VueFrame currentChild, VueFrame parentTo) {
		VueFrame result = null;
		VueFrame parent = currentChild.getParentFrame();
		if(parent != parentTo) {
			result = findFrameBefore(parent, parentTo);
		}
		else {
			result = currentChild;
		}
		return result;
	}
	/**
	 * Removes parent's direct child on frame's ancestry, then raises parent.
	 */
	private void bringFrameToFront(VueFrame frame, VueFrame parent) {
		VueFrame theChild =  findFrameBefore(frame, parent);
		parent.removeChildFrame(theChild);
		parent.toFront();
	}

	/**
	 * All five actions are below 5, so every choice returns when there is no markup bean.
	 */
	public void choiceAction(int index) {
		if (index < 5 && getMarkupBean() == null) {
			return;
		}

		MarkupBean mb = getMarkupBean();
		MarkupEntity me = (mb == null) ? null : mb.selectionGetEntity(); 
		switch(index) {
		case ACTION_EDIT:
			getMarkupBean().selectionEdit();
			break;
		case ACTION_BREAK:
			if ((me != null) && (me instanceof Hyperlink)) {
				getMarkupBean().removeMarkupEntity(me);
			}
			break;
		case ACTION_FIRE:
			if ((me != null) && (me instanceof Hyperlink)) {
				fireHyperlink((Hyperlink)me);
			}
			break;
		case ACTION_LIST:
			showHyperlinkList();
			break;
		case ACTION_HISTORY://pop to this file
			FrameListDialog dlg = new FrameListDialog(getFrame());
			dlg.setFrameNames(getFrameNames());
			dlg.show();
			if(dlg .isConfirmed() ){
				int frameIndex = dlg.getSelectedIndex();
				VueFrame frame = getFrame();
				VueFrame currentChild = frame;
				// Trace with two ancestors: index 0 climbs once and raises the parent; index 2
				// climbs past both, parentFrame becomes null, and history is popped to the first
				// history name.
				int counter = -1;
				VueFrame parentFrame = currentChild;
				while(counter < frameIndex && parentFrame != null) {
					counter++;
					parentFrame = currentChild.getParentFrame();
					currentChild = parentFrame;
				}
				if(parentFrame == null) {
					getFrame().pushHistory();
					getFrame().popHistoryTo((String)getFrameNames().elementAt(frameIndex));
				}
				else {
					bringFrameToFront(frame, currentChild );
				}
			}
			break;
		}
	}

	/**
	 * Without a bean only choices 0 to 3 are disabled. Edit, Break and Fire need a Hyperlink
	 * selected; in a collaboration session Fire also needs controller status or an unlocked view.
	 * List needs at least one hyperlink entity; History is set only by onFileEvent.
	 */
	private void updateEnabledState() {
		MarkupBean mb = getMarkupBean();
		if (mb == null) {
			for (int i = 0; i < 4; i++) {
				setEnabledChoice(i, false);
			}
			return;
		}
		MarkupEntity me = mb.selectionGetEntity();
		
		boolean active = ((me != null) && (me instanceof Hyperlink));
		
		for (int i = 0; i < 3; i++) {
			if(i == ACTION_FIRE) {
				CollaborationBean bean = getPerformer().getCollaborationBean();
				if(bean != null && bean.isInSession()) {
					setEnabledChoice(i, (active && (bean.isController() || !bean.isViewLocked())));
				}else {
					setEnabledChoice(i, active);
				}
			}else {
			    setEnabledChoice(i, active);
			}
		}
		Vector vActiveLinks = (mb == null) ? null : getHyperlinkEntities();
		setEnabledChoice(ACTION_LIST, (vActiveLinks != null) && (vActiveLinks.size() > 0));
	}
	
	

	/**
	 * Only event 1 is handled: it enables the action, refreshes the choices and enables History
	 * when any frame name exists.
	 */
	public void onFileEvent(VueEvent e) {
		switch(e.getEvent() ) {
		    case 1:
			    setEnabled(true);
			    updateEnabledState();
			    setEnabledChoice(ACTION_HISTORY,getFrameNames().size() > 0);
			    break;
		}
	}

	public void onMarkupEvent(MarkupEvent e) {
		switch (e.getEvent()) {
		case 3:
		case 4:
		case 5:
		case 10:
		case 22:
			updateEnabledState();
			break;
		case 2:
			if (!isInClbModeAndViewLocked() && fireOnCreate && (e.getParameter() instanceof Hyperlink)) {
				Hyperlink link = (Hyperlink)(e.getParameter());
				if (!link.isEmbeded()) {
					fireHyperlink(link);
				}
			}
			break;
		}
	}

	/**
	 * java.awt.Desktop is called through reflection, getDesktop() then open(File); if the class
	 * was not found or any step throws, LaunchService opens the file instead.
	 */
	private void openAttachment(Hyperlink link) {
		File file = new File(link.getAttachement());
		
		if(desktopClass != null) {
			try {
				Method m = desktopClass.getMethod("getDesktop", (Class[])null);
				Object desktop = m.invoke(null, (Object[])null);
				m = desktopClass.getMethod("open", new Class[]{file.getClass()});
				m.invoke(desktop, new Object[]{file});
				return;
			}catch (Exception e) {
				com.melsanor.util.Messages.debugMsg("java Desktop functionality not supported.");
			}
		}
		
		try {
			LaunchService.openFile(file);
		} catch (IOException e) {
			Messages.error("Failed to open file: "+file.getPath(), e);
		}
	}
	/**
	 * Looked up once at class load; stays null when java.awt.Desktop cannot be found.
	 */
	private static Class desktopClass = null;
	static {
		try {
			desktopClass = Class.forName("java.awt.Desktop");
		} catch(ClassNotFoundException e) {
			com.melsanor.util.Messages.debugMsg("java Desktop functionality not supported.");
		}
	}
}
