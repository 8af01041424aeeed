package com.melsanor.vueaction;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlCompareFile;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.Property;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CMenu;
import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.CStatusBar;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.dialogs.DocumentPropertiesDialog;
import com.melsanor.vueaction.dialogs.GeneralPropertiesDialog;
import com.melsanor.vueaction.dialogs.PropertiesDialog;
import com.melsanor.vueaction.dialogs.ResourcePropertiesDialog;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.CompareInternalFrame;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class calculates and formats the properties of the active performer and 
 * pass them to the format dialogs. 
 */
public class VueActionFileProperties extends VueActionAbstractMenu implements MouseMotionListener {
	/** Date format "yyyy/MM/dd". */
	private static final SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd");

	/** Double (coordinates) format "0.00". */
	private static final DecimalFormat coordinateFormat = new DecimalFormat("0.00");

	private String menuText = null;
	private String bytesUnit = null;
	private String toolBarText = null;
	private String missingLabel = null;
	private String missingTooltip = null;
	private String toolBarTip = null;

	private CMenuItem menuItem = null;
	private CButton toolBarButton = null;
	private CButton statusBarButton = null;

	private CTextField fileNameField = null;
	private CTextField fileSizeField = null;
	private CTextField descriptionField = null;
	private CTextField dateField = null;
	private CTextField pageField = null;
	private CTextField docIndexField = null;
	private CTextField zoomField = null;
	private CTextField pointerField = null;

	private CStatusBar statusBar = null;

	private PAN_CtlFileInfo fileInfo = null;

	/**
	 * Set by event 3003 and cleared by the next 3012, so the zoom field is rewritten once per zoom
	 * change and not on every view event.
	 */
	private boolean zoomUpdatePending = false;

	/**
	 * Falls back to the fixed yyyy/MM/dd pattern; the constructor replaces it with a
	 * locale-specific medium date when Resources supplies a locale.
	 */
	private DateFormat dateFormat = slashDateFormat;

	/**
	 * Constructor.
	 */
	public VueActionFileProperties() {
		super();

		// Needed so onViewEvent receives the zoom events that drive the zoom field.
		this.setViewListener(true);
		// Must run before any addViewToContext call, which builds the buttons from these strings.
		loadStrings();

		// Install locale
		Locale locale = Resources.getLocale();
		if (locale != null) {
			this.dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		}
	}

	/**
	 * Unregisters this action from notifications.
	 */
	public void unregister() {
		super.unregister();

		VueBean vuebean = this.getPerformer();
		if (vuebean != null) {
			// The motion listener is added in onFileEvent. It has to be removed here or the
			// performer keeps calling mouseMoved after unregistering.
			vuebean.removeMouseMotionListener(this);
		}
	}

	/**
	 * @return the fileInfo
	 */
	private final PAN_CtlFileInfo getFileInfo2() {
		return this.fileInfo;
	}

	// *****************************
	// Methods for GUI management
	// *****************************

	/**
	 * Adds this action to individual view.
	 * @param view the view
	 * @param viewId the view id
	 */
	public void addViewToContext(Object view, String viewId) {

		if (view instanceof CMenu) {

			// Add into menu
			if (this.menuItem == null) {
				// Each component is created and registered only once; later views of the same kind
				// get the same instance added again.
				this.registerContext(view);

				this.menuItem = GUIFactory.createMenuItem();
				this.menuItem.addActionListener(this);
				this.setupAbstractButton(this.menuItem, this.menuText, null, null);
			}

			((CMenu) view).add(this.menuItem);
		} else if (view instanceof CToolBar) {

			// Add into tool bar
			if (this.toolBarButton == null) {
				this.registerContext(view);

				this.toolBarButton = GUIFactory.createButton();
				this.toolBarButton.addActionListener(this);
				this.setupAbstractButton(this.toolBarButton, this.menuText, this.toolBarText, this.toolBarTip);
			}

			((CToolBar) view).add(this.toolBarButton);
		} else if (view instanceof CStatusBar) {

			// Add into status bar
			if (this.statusBarButton == null) {
				this.registerContext(view);

				// Add "missing" button
				this.statusBarButton = GUIFactory.createButton();
				this.statusBarButton.addActionListener(this);
				// Null menu text: the status bar button carries only the missing-resources label
				// and tooltip.
				this.setupAbstractButton(this.statusBarButton, null, this.missingLabel, this.missingTooltip);
				// Stays hidden until updateStatusBarButton finds missing resources.
				this.statusBarButton.setVisible(false);

				// Add fields
				this.fileNameField = createTextField("");
				this.fileSizeField = createTextField("");
				this.descriptionField = createTextField("");
				this.dateField = createTextField("");
				this.pageField = createTextField("");
				this.docIndexField = createTextField("");
				this.zoomField = createTextField("");
				this.pointerField = createTextField("");

				// Format fields (weight)
				this.setupPane(this.fileNameField, 12);
				this.setupPane(this.descriptionField, 12);
				this.setupPane(this.zoomField, 4);
				this.setupPane(this.pageField, 5);
				this.setupPane(this.docIndexField, 7);
				this.setupPane(this.fileSizeField, 9);
				this.setupPane(this.dateField, 9);
				this.setupPane(this.pointerField, 10);

			}

			// Add components
			((CStatusBar) view).add(this.statusBarButton);
			((CStatusBar) view).add(this.fileNameField);
			((CStatusBar) view).add(this.descriptionField);
			((CStatusBar) view).add(this.zoomField);
			((CStatusBar) view).add(this.docIndexField);
			((CStatusBar) view).add(this.pageField);
			((CStatusBar) view).add(this.fileSizeField);
			((CStatusBar) view).add(this.dateField);
			((CStatusBar) view).add(this.pointerField);

			// Update status bar reference
			this.statusBar = ((CStatusBar) view);
		}
		// Every add starts disabled; onFileEvent enables the action once a document of nonzero
		// type is loaded.
		this.setEnabled(false);
	}

	/**
	 * Removes this action from individual view.
	 * @param context The VueFrame context
	 */
	public void removeViewFromContext(Object context) {
		if (context instanceof CMenu) {
			removeComponentFromContext(context, this.menuItem);
			this.menuItem = null;
		} else if (context instanceof CToolBar) {
			removeComponentFromContext(context, this.toolBarButton);
			this.toolBarButton = null;
		} else if (context instanceof CStatusBar) {
			// Nulling the field references makes updateFields skip them while no status bar is
			// attached.
			removeComponentFromContext(context, this.statusBarButton);
			removeComponentFromContext(context, this.fileNameField);
			removeComponentFromContext(context, this.descriptionField);
			removeComponentFromContext(context, this.zoomField);
			removeComponentFromContext(context, this.docIndexField);
			removeComponentFromContext(context, this.pageField);
			removeComponentFromContext(context, this.fileSizeField);
			removeComponentFromContext(context, this.dateField);
			removeComponentFromContext(context, this.pointerField);
			this.statusBarButton = null;

			this.fileNameField = null;
			this.descriptionField = null;
			this.pageField = null;
			this.docIndexField = null;
			this.zoomField = null;
			this.fileSizeField = null;
			this.dateField = null;
			this.pointerField = null;
			this.statusBar = null;

		}
	}

	/**
	 * Forwards update for current context.
	 * @param enable The enabled flag
	 */
	protected void setEnabled(boolean enable) {
		// Only the menu item and toolbar button follow the enabled flag; the status bar button's
		// visibility is driven by updateStatusBarButton.
		this.setEnabled(this.menuItem, enable);
		this.setEnabled(this.toolBarButton, enable);
	}

	/**
	 * Updates the availability of the status bar button for the missing resources.
	 */
	private void updateStatusBarButton() {
		int type = this.getPerformer().getFileType();
		// Type 0 leaves the button unchanged. Types 2 and 5 show it only while resources are
		// missing, and any other type hides it.
		if ((this.statusBarButton != null) && (type != 0)) {
			if ((type == 2) || (type == 5)) {
				if (this.hasMissingResources()) {
					if (!this.statusBarButton.isVisible()) {
						this.statusBarButton.setVisible(true);
					}
				} else {
					if (this.statusBarButton.isVisible()) {
						this.statusBarButton.setVisible(false);
					}
				}
			} else {
				if (this.statusBarButton.isVisible()) {
					this.statusBarButton.setVisible(false);
				}
			}
		}
	}

	/**
	 * Checks if the given document has missing resources, so that the "missing resources" action
	 * can be activated.
	 * @return true if the document has missing resources
	 */
	private boolean hasMissingResources() {
		// True if any missing entry has type 0 to 4; missing entries of other types are ignored. A
		// null state array counts as nothing missing.
		boolean result = false;
		PAN_RESOURCEINFO[] state = this.getPerformer().getResourceInfoState();
		if (state != null) {
			for (int i = 0; i < state.length; i++) {
				if (state[i].isMissing()) {
					switch (state[i].getType()) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
							result = true;
							break;
						default:
							break;
					}

				}
			}
		}
		return result;
	}

	/**
	 * Loads the tooltips and the menu option for this action.
	 */
	private void loadStrings() {
		// The resource string is split in order into menu text, toolbar text and toolbar tip, so
		// its parts must keep that order.
		StringBuffer text = loadResourceStringBuffer("FILE_PROPERTIES");
		this.menuText = Resources.nextPart(text);
		this.toolBarText = Resources.nextPart(text);
		this.toolBarTip = Resources.nextPart(text);

		text = loadResourceStringBuffer("MISSING_RESOURCES");
		this.missingLabel = Resources.nextPart(text);
		this.missingTooltip = Resources.nextPart(text);

		// Load units
		this.bytesUnit = Resources.nextPart(loadResourceStringBuffer("UNIT_BYTES"));
	}

	/**
	 * Updates text field contents.
	 */
	private void updateFields() {
		// Default values
		String docName = "";
		String fileSize = "";
		String description = "";
		String dateString = "";
		String pageString = "";
		String zoomString = "";
		String docIndexString = null; // null unless the document has several contents

		try {
			PAN_CtlFileInfo fileInfo = this.getFileInfo2();

			if (fileInfo != null) {
				// --- File Info fields

				docName = fileInfo.getDocName();
				// A null or empty document name falls back to the file name.
				if ((docName == null) || (docName.length() == 0)) {
					docName = fileInfo.getFileName();
				}

				// Plain byte count; the unit is appended when the field is written.
				fileSize = new StringBuffer().append("").append(fileInfo.getFileSize()).toString();
				description = fileInfo.getDescription();
				// getDate is in seconds and Date expects milliseconds. The cast to long before
				// multiplying avoids int overflow, since 1,700,000,000 * 1000 is far beyond the
				// int range.
				Date docDate = new Date(((long) fileInfo.getDate()) * 1000L);

				dateString = this.dateFormat.format(docDate);

				// --- Page number and multi-content index

				int pageCount = fileInfo.getPagesNumber();
				int page = this.getPerformer().getPage();

				// Use the compare page number in a compare view
				if (this.getFrame().getActiveView() instanceof CompareInternalFrame) {
					page = ((CompareInternalFrame) this.getFrame().getActiveView()).getComparePage();
				}

				// Clamps to the page count, e.g. page 12 of 10 shows "Pg 10/10". With a page count
				// of 0 there is no clamp and no total, giving e.g. "Pg 3".
				if ((pageCount > 0) && (page > pageCount)) {
					page = pageCount;
				}
				// A page below 1 falls back to the insertion page.
				if (page < 1) {
					page = fileInfo.getInsertion().page;
				}

				StringBuffer docPageBuf = new StringBuffer();
				docPageBuf.append("Pg ");
				docPageBuf.append(page);
				if (pageCount > 0) {

					docPageBuf.append("/").append(Math.max(1, pageCount));
				}
				pageString = docPageBuf.toString();

				int contentCount = this.getPerformer().getMultiContentSize();
				// The document index is shown only for more than one content, e.g. "Doc 2/3";
				// otherwise it stays null and the field is hidden.
				if (contentCount > 1) {
					StringBuffer docIndexBuf = new StringBuffer();
					docIndexBuf.append("Doc ").append(this.getPerformer().getMultiContentIndex()).append("/").append(contentCount);
					docIndexString = docIndexBuf.toString();
				}
				// --- Zoom percent

				zoomString = new StringBuffer().append("").append(Math.round(this.getPerformer().getZoom())).append("%").toString();
			}
		} catch (Exception e) {
			// Let default values
			docName = "";
			fileSize = "";
			description = "";
			dateString = "";
			pageString = "";
			zoomString = "";
		}

		// Format strings (strip path or add units)

		if (docName.indexOf('\\') != -1) {
			// Keeps only the text after the last backslash, so "C:\docs\a.pdf" becomes "a.pdf".
			// Forward slashes are left as they are.
			docName = docName.substring(docName.lastIndexOf('\\') + 1);
		}

		// The unit is added only when a size was filled in, so the field stays blank without a
		// document.
		String fileSizeUnits = ((fileSize.trim().length() > 0) ? this.bytesUnit : "");

		// Update GUI fields
		if (this.fileNameField != null) {
			this.fileNameField.setText(docName);
			// Caret at 0 keeps the start of text that is longer than the field in view.
			this.fileNameField.setCaretPosition(0);
		}

		if (this.fileSizeField != null) {
			this.fileSizeField.setText(new StringBuffer().append(fileSize).append(" ").append(fileSizeUnits).toString());
			this.fileSizeField.setCaretPosition(0);
		}

		if (this.descriptionField != null) {
			this.descriptionField.setText(description);
			this.descriptionField.setCaretPosition(0);
		}

		if (this.dateField != null) {
			this.dateField.setText(dateString);
			this.dateField.setCaretPosition(0);
		}

		if (this.pageField != null) {
			this.pageField.setText(pageString);
			this.pageField.setCaretPosition(0);
		}

		if (this.docIndexField != null) {
			if (docIndexString != null) {
				this.docIndexField.setText(docIndexString);
				this.docIndexField.setCaretPosition(0);
			}
			// Make visible only if non null
			this.docIndexField.setVisible(docIndexString != null);
		}

		if (this.zoomField != null) {
			this.zoomField.setText(zoomString);
			this.zoomField.setCaretPosition(0);
		}

		if (this.pointerField != null) {
			// Pointer text is cleared on every refresh; mouseMoved fills it again.
			this.pointerField.setText("");
			this.pointerField.setCaretPosition(0);
		}

	}

	/**
	 * Updates only the zoom field.
	 */
	private void updateZoomField() {
		PAN_CtlFileInfo fileInfo = this.getFileInfo2();
		// Requires both file info and a zoom field. Only the zoom text is rewritten; the other
		// fields are left as they are.
		if ((fileInfo != null) && (this.zoomField != null)) {
			// --- Zoom percent

			String zoomString = new StringBuffer().append("").append(Math.round(this.getPerformer().getZoom())).append("%").toString();

			// Update GUI field
			this.zoomField.setText(zoomString);
			this.zoomField.setCaretPosition(0);
		}
	}

	// **************************
	// Methods for property info
	// **************************

	/**
	 * @return the array of the properties to calculate or null if none
	 */
	public Property[] getAllProperties() {
		Property allProps = this.getPerformer().getProperty("CSI_ListAllProperties");
		// Proceeds only when the returned property carries the requested name.
		if ((allProps != null) && allProps.getName().equals("CSI_ListAllProperties")) {
			Property[] children = allProps.getChildren();
			if (children == null) {
				return null;
			}

			// Collect all properties defined under the group level
			String[] childNames = new String[children.length];
			for (int i = 0; i < children.length; i++) {
				childNames[i] = children[i].getName();
			}
			// Fetches all children by name in one call. The result is null when the list property
			// or its children are absent.
			return this.getPerformer().getProperties(childNames);
		}
		return null;
	}

	/**
	 * Displays the properties dialog for the active document.
	 * @param actionEvent The event
	 */
	public void actionPerformed(ActionEvent actionEvent) {

		PAN_CtlFileInfo fileInfo = this.getFileInfo2();
		PAN_RESOURCEINFO[] resourceInfo = null;

		DocID docID = this.getPerformer().getDocID();
		// DMS properties are requested only when the DocID is DMS; the queued job is given the
		// dialog.
		boolean enableFileInfo = ((docID != null) && docID.isDMS());
		PropertiesDialog dialog = null;
		// Types 2, 4 and 5 also pass the resource state; every other type passes null resource
		// info.
		if (fileInfo.getType() == 2) {
			// format dialog
			dialog = new DocumentPropertiesDialog(this.getFrame());
			resourceInfo = this.getPerformer().getResourceInfoState();
		} else if ((fileInfo.getType() == 5) || (fileInfo.getType() == 4)) {
			// graphic dialog
			dialog = new ResourcePropertiesDialog(this.getFrame());
			resourceInfo = this.getPerformer().getResourceInfoState();
		} else {
			// File properties dialog
			dialog = new GeneralPropertiesDialog(this.getFrame());
		}

		dialog.setFileInfo(fileInfo);
		dialog.setDMS(enableFileInfo);
		dialog.setResourceInfo(resourceInfo);

		if (enableFileInfo) {
			// Request object properties
			this.getPerformer().getRootJobGroup().add(new FilePropertiesJob(this, "Get DMS properties", dialog));
		}

		// Opened from the missing resources button of the status bar
		if ((actionEvent.getSource() instanceof CButton) && ((CButton) actionEvent.getSource()) == this.statusBarButton) {
			// Only the document dialog can open on the missing resources list; other dialogs open
			// normally.
			if (dialog instanceof DocumentPropertiesDialog) {
				((DocumentPropertiesDialog) dialog).showMissingResources();
			}
		}
		dialog.show();

	}

	// *****************************
	// Methods for event management
	// *****************************

	/**
	 * View listener.
	 * @param vueEvent The VueEvent
	 */
	public void onViewEvent(VueEvent vueEvent) {
		switch (vueEvent.getEvent()) {
			case 3003:
				// Zoom changed: update the field on the next redraw
				this.zoomUpdatePending = true;

				break;
			// Applies a pending zoom at most once, then falls through to default, which does
			// nothing.
			case 3012:
				if (this.zoomUpdatePending) {
					this.zoomUpdatePending = false;
					this.updateZoomField();
				}
			default:
				break;
		}
	}

	/**
	 * File listener.
	 * @param vueEvent The VueEvent
	 */
	public void onFileEvent(VueEvent vueEvent) {
		switch (vueEvent.getEvent()) {

			// Events 1 and 17 recompute the enabled state, the mouse listener, the status bar
			// button and all fields.
			case 1:
			case 17:

				// Enable the menu item and the tool bar button
				int type = this.getPerformer().getFileType();
				boolean enabled = (type != 0);

				// Disable for comparison
				if ((type == 2) || (type == 1)) {
					// Failures while inspecting the compare view are ignored and keep the value
					// computed so far.
					try {
						if (this.getFrame().getActiveView() instanceof CompareInternalFrame) {
							CompareInternalFrame comp = (CompareInternalFrame) this.getFrame().getActiveView();
							// Disabled for the second bean of a compare view, and for the first
							// bean once the comparison has saved sets.
							if (this.getPerformer() == comp.getSecondBean()) {
								enabled = false;
							} else {
								PAN_CtlCompareFile compFile = comp.getCompareFile();
								if ((compFile != null) && ((compFile.getFirstSet() != null) || (compFile.getSecondSet() != null))) {
									// Active comparison : there are saved sets.
									enabled = false;
								}

							}
						}
					} catch (Exception e) {}
				}
				this.setEnabled(enabled);

				if (this.getPerformer() != null) {
					// The bean carried by the event loses this motion listener, and the pointer
					// text is cleared.
					if (vueEvent.getParameter() instanceof VueBean) {
						((VueBean) vueEvent.getParameter()).removeMouseMotionListener(this);
						if (this.pointerField != null) {
							this.pointerField.setText("");
							this.pointerField.setCaretPosition(0);
						}
					}

					// Add mouse listener for cursor coords,
					// except in a compare view and on 3D pages
					if (!(this.getFrame().getActiveView() instanceof CompareInternalFrame)
							&& ((type != 0) && (!this.getPerformer().is3dPage()))) {
						// Removing before adding keeps a single registration when this event
						// repeats for the same performer.
						this.getPerformer().removeMouseMotionListener(this);
						this.getPerformer().addMouseMotionListener(this);
					}

					// No cursor coords for 3D
					if (this.statusBar != null)
						this.pointerField.setVisible(!this.getPerformer().is3dPage());
				}

				this.updateStatusBarButton();

				// Update fields
				this.refreshFileInfo();
				// Runs after refreshFileInfo because it reads the stored file info.
				this.updateFields();

				break;
			case 4:
			case 5:
			case 8:

				this.updateStatusBarButton();

				// Update fields
				this.refreshFileInfo();
				this.updateFields();

				break;
			case 16:

				// Disable
				this.fileInfo = null;
				this.updateFields();
			// Case 16 falls through here after clearing the fields, so both events end disabled
			// with the missing-resources button hidden.
			case 6:

				this.setEnabled(false);

				if ((this.statusBarButton != null) && this.statusBarButton.isVisible()) {
					this.statusBarButton.setVisible(false);
				}

				break;
			case 12:

				// Store the file info from the event
				PAN_CtlFileInfo panInfo = (PAN_CtlFileInfo) vueEvent.getParameter();
				// Stores the event's info directly, without the compare-view checks of
				// refreshFileInfo.
				this.fileInfo = panInfo;

				this.updateFields();
				break;
			case 3020:
				// Only refreshes the stored info; the fields are redrawn by a later event.
				this.refreshFileInfo();
				break;

			default:
				break;
		}
	}

	/**
	 * Refresh the FileInfo according to the active view type.
	 */
	private final void refreshFileInfo() {
		// In a compare view the info is null for the second bean or when saved sets exist, which
		// blanks the fields and stops mouseMoved.
		if (this.getFrame().getActiveView() instanceof CompareInternalFrame) {
			CompareInternalFrame comp = (CompareInternalFrame) this.getFrame().getActiveView();
			if (comp.getActiveBean() == comp.getSecondBean()) {
				this.fileInfo = null;
			} else {
				PAN_CtlCompareFile compFile = comp.getCompareFile();
				if ((compFile != null) && ((compFile.getFirstSet() != null) || (compFile.getSecondSet() != null))) {
					// Active comparison : there are saved sets.
					this.fileInfo = null;
				} else {
					this.fileInfo = comp.getCompareFileInfo();
				}
			}
		} else {
			this.fileInfo = this.getPerformer().getFileInfo();
		}
	}

	// --- MouseMotionListener methods

	/**
	 * Drag listener.
	 * @param se The MouseEvent
	 */
	public void mouseDragged(MouseEvent se) {
	}

	/**
	 * Move listener.
	 * @param se The MouseEvent
	 */
	public void mouseMoved(MouseEvent se) {
		PAN_CtlFileInfo fileInfo = this.getFileInfo2();
		// A null performer is treated like a 3D page, so no coordinates are computed.
		boolean onVue3D = ((this.getPerformer() == null) || this.getPerformer().is3dPage());
		if ((fileInfo != null) && !onVue3D && (this.pointerField != null)) {
			PAN_CtlPoint pos = new PAN_CtlPoint(se.getX(), se.getY());
			// Type 1 shows world coordinates. Type 2 also applies the page conversion below. Other
			// types show raw client pixels.
			switch (fileInfo.getType()) {
				case 1:
					this.getPerformer().clientToWorld(pos);

					break;
				case 2:
					this.getPerformer().clientToWorld(pos);

					// Page offset
					if ((fileInfo.getInsertion().scale.x != 0) && (fileInfo.getInsertion().scale.y != 0)) {
						// Undoes the insertion offset and scale: with offset 100 and scale 2,
						// world x 300 becomes 100. A zero scale skips this step.
						pos.x = (pos.x - fileInfo.getInsertion().offset.x) / fileInfo.getInsertion().scale.x;
						pos.y = (pos.y - fileInfo.getInsertion().offset.y) / fileInfo.getInsertion().scale.y;
					}

					PAN_CtlPoint dpi = fileInfo.getInsertion().dpi;
					// Only for units 0 with a positive dpi: x 300 at 150 dpi becomes 2.00.
					if ((fileInfo.getInsertion().units == 0) && (dpi != null) && (dpi.x > 0) && (dpi.y > 0)) {
						pos.scale(1.0 / dpi.x, 1.0 / dpi.y);
					}
				// Type 2 falls through to default, which does nothing.
				default:
					break;
			}

			// Update text and caret position
			this.pointerField.setText(new StringBuffer().append("[").append(VueActionFileProperties.coordinateFormat.format(pos.x)).append(", ").append(
					VueActionFileProperties.coordinateFormat.format(pos.y)).append("]").toString());
			this.pointerField.setCaretPosition(0);
		}
	}
}
