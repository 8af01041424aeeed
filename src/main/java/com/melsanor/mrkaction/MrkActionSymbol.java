package com.melsanor.mrkaction;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.core.Property;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.SymbolSpec;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.mrkaction.dialogs.SymbolLibraryDialog;
import com.melsanor.util.Messages;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

/**
 * This action creates a markup bean symbol entity and allows the user to choose
 * one from a library of symbols.
 *
 * <p>The action displays a symbol library dialog and allows a symbol to
 * be placed.
 *
 * @see com.melsanor.markupbean.MarkupSymbol
 * @see MarkupCreationAction
 */
public class MrkActionSymbol extends MarkupCreationAction {

    private SymbolLibraryDialog libraryDialog = null;
    private String symbolClassName = "com.melsanor.markupbean.MarkupSymbol";

    public MrkActionSymbol() {
        super("ENTITIES_SYMBOL");
        // Nesting is not suppressed for symbols.
        setSuppressNesting(false);
        setEntityClassName(symbolClassName);
    }

    public void actionPerformed(ActionEvent event) {
        if (getMarkupBean() == null)  // nothing interesting to do
            return;
        boolean pressed = true;
        if (event.getSource() == menuItem) {
            // The menu item's state has already toggled, but the tool button's has not, hence the
            // inversion for the tool button.
            pressed = menuItem.isSelected();
        } else if (event.getSource() == toolButton) {
            // Sources other than these two always count as a press.
            pressed = !toolButton.isSelected();
        }
        if (pressed) { // "activate" this entity type
            getMarkupBean().selectionClear();
            getMarkupBean().setMarkupEntityClass(getEntityClassName());
            // 'A' is the addition mode, and onMarkupEvent and onDialogClosing check for it
            // together with the symbol class.
            getMarkupBean().setActionMode('A');
            if (libraryDialog == null)
                this.createLibraryDialog();
            // The dialog is created lazily and recreated after viewActivated or the dialog closing
            // set it to null.
            libraryDialog.show();
        } else {
            getMarkupBean().entityCreationAborted();
            if (libraryDialog != null)
                libraryDialog.close();
        }
        setToggleSelection(pressed);
    }

	/**
	 * Given library name and symbol file name, create an instance of the corresponding property.
	 *
	 * @param library the name of the library
	 * @param filename the file name of the symbol
	 */
	private Property createSymbolProperty(String library, String filename){
		return new Property("SymbolLibrary", library,
						new Property[] {new Property("SymbolMetafile", filename)});
	}

    /**
     * Create a symbol entity from the metafile data at the given location,
     * or in the middle of the view if no location is given.
     */
    private void addSymbolEntity(Point location, byte[] metafile, boolean iso) {
        // Without metafile data nothing is added.
        if (metafile == null)   // bad symbol aquisition? - abort
            return;

        PAN_CtlPoint centre = new PAN_CtlPoint(0.0, 0.0);

        if(location ==null){
        	// place object in the middle of the panel if no location is
        	// specified
        	Rectangle view = getMarkupBean().getDeviceExtents();
        	if(view !=null){
                // Placement uses the centre of the device extents, and null extents leave the
                // symbol at the origin.
                centre.x = view.x + view.width/2;
                centre.y = view.y + view.height/2;
            }
        }
        else{ // put object where the mouse is

        	centre.x = location.x;
        	centre.y = location.y;
        }

		// The range is a 50 by 50 device-unit box with its top left at the centre point, before
		// conversion to world units.
		PAN_CtlRange newRng = new PAN_CtlRange(centre.x, centre.y, centre.x + 50.0, centre.y + 50.0);
		// now convert the range back to the world coordinates
		getMarkupBean().deviceToWorld(newRng);

        PAN_Rectangle rect = new PAN_Rectangle(newRng);

        SymbolSpec spec = new SymbolSpec(getMarkupBean().getMarkupEntitySpec(),rect, "", metafile);
        spec.setIsotropic(iso);

        char entityAction = getMarkupBean().getActionMode();
        String className = getMarkupBean().getMarkupEntityName();

        // The bean's entity class and action mode are set for the add and restored in finally,
        // even if adding throws.
        try {
            getMarkupBean().setMarkupEntityClass(getEntityClassName());
            getMarkupBean().setActionMode('A');

            getMarkupBean().addMarkupEntity(spec);
        } finally {
            getMarkupBean().setMarkupEntityClass(className);
            getMarkupBean().setActionMode(entityAction);
        }
    }


    /**
     * Unless the bean is in addition mode on a hidden layer, if the location lies in the view
     * and library and symbol are both not null, attempt to obtain the metafile and add it.
     *
     * @param isoScale If this is true, then the symbol will be enforced isotropic.
     */
    public void createSymbol(Point location, String libraryKey, Property symbolProperty, boolean isoScale){
		// A getMarkupBean() of null passes this check but then skips the lookup and only logs a
		// message.
		if (getMarkupBean() != null && getMarkupBean().getActionMode() == 'A'
				&& !getMarkupBean().getActiveMarkupLayer().isVisible())
			return;
		if (location == null)
			return;

		// turn the screen coordinate into one relative to the graphic source
		Point origin = getPerformersGraphicSource().getLocationOnScreen();
		// This mutates the caller's Point, which afterwards holds graphic-source coordinates.
		location.translate(-origin.x, -origin.y);

		// check that the given point is contained in the view
		if (!getPerformersGraphicSource().contains(location))
			return;

		Property[] meta;
		if(getMarkupBean() != null && libraryKey != null && symbolProperty != null
				&& (meta = symbolProperty.getChildrenWithName("Name")) != null && meta.length > 0){
			// get the symbol data
			Object symbol = getPerformer().getPropertyObject(createSymbolProperty(libraryKey, meta[0].getValue()));
			// Only byte[] symbol data is placed, and any other result is dropped silently.
			if(symbol instanceof byte[]){
				addSymbolEntity(location, (byte[]) symbol, isoScale);
			}
		}else Messages.msg("Unrecognised symbol "+symbolProperty+" in library "+libraryKey);
	}

    private void createLibraryDialog() {
        libraryDialog = new SymbolLibraryDialog(getFrame(), this);
        addDialogListener(libraryDialog);
    }

    public void viewActivated() {
        super.viewActivated();
        // The dialog reference is dropped on view activation, so the next press builds a new one
        // for the new frame.
        libraryDialog = null;
    }

    /**
     * Set the selection state of the menu item and the tool button.
     */
    private final void setToggleSelection(boolean newValue) {
        setSelected(menuItem, newValue);
        setSelected(toolButton, newValue);
    }

    @Override
    public void onMarkupEvent(MarkupEvent changeEvent){
        int eventID = changeEvent.getEvent();
        // Event 6 carries the new action mode as a Character parameter.
        if (eventID == 6) { // changed action mode event
            // close any open symbol dialog unless symbols are being added

            char actionMode = ((Character) changeEvent.getParameter()).charValue();
            // The dialog stays open only while symbols of this class are being added.
            if ((actionMode != 'A') || (actionMode == 'A' && !getMarkupBean().getMarkupEntityName().equals(symbolClassName ))) {
                if (libraryDialog != null) {
                    libraryDialog.close();
                }
            }
        }
        super.onMarkupEvent(changeEvent);
    }

    /**
    * Clear the selection and leave symbol addition mode when the dialog closes.
    */
    protected void onDialogClosing() {
        setToggleSelection(false);
        MarkupBean mb = getMarkupBean();
        if (mb.getActionMode() == 'A' && mb.getMarkupEntityName().equals(symbolClassName)) {
            // Symbol addition mode is left for 'S' only when it is still active, so other modes
            // are not overridden.
            mb.setActionMode('S');
        }
        libraryDialog = null;
    }
}
