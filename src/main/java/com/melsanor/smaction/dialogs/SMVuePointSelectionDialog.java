package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

/**
 * Point-picking dialog. The user chooses the entity type to snap to, and each pick recenters the
 * 3D view on the picked point.
 */
public class SMVuePointSelectionDialog extends SMVueMeasureDialog {
	
	private CRadioButton vertexButton;
	private CRadioButton edgeButton;
	private CRadioButton faceButton;
	private CRadioButton midEdgeButton;
	private CRadioButton arcCenterButton;
		
	private CButtonGroup buttonGroup;
	private short currentEntityType = 0;
	
	public SMVuePointSelectionDialog(VueFrame frame, String name) {
		super(frame, name, null, null);
		this.setResizable(true);
		// The radio buttons are made in the constructor so they exist when initDialog lays them
		// out.
		initRadioButtons();
	}
	
	/**
     * Open dialog
     */
    public void open() {
        super.open(false);
        
        // Restores the last type saved by close, defaulting to 0 (vertex). If -1 was saved, no
        // radio button is selected and the selection mode is 0.
        currentEntityType = (short) getVueBean().getProfile().getInteger("SMView", "PointSelection", 0);
        selectRadioButton(currentEntityType);        
        selectEntity(currentEntityType);        
    }

    /**
     * Close dialog
     */
    public void close() {        
        // Save the active measure mode for the next session
        getVueBean().getProfile().addInteger("SMView", "PointSelection", currentEntityType);

        super.close();
    }

    /**
     * Reset dialog
     */
    public void reset() {
        // Reset only closes, so the current type is saved as well.
        close();
    }
    
    // 0 = vertex, 1 = edge, 2 = mid-edge, 3 = arc center, 4 = face
    protected void selectRadioButton(short entType){
    	switch(entType){
    	case 0 : vertexButton.setSelected(true); break;
    	case 1 : edgeButton.setSelected(true); break;
    	case 2 : midEdgeButton.setSelected(true); break;
    	case 3 : arcCenterButton.setSelected(true); break;
    	case 4 : faceButton.setSelected(true); break;
    	}
    }
    
    /**
     * Specifies whether snap behavior is allowed
     * @return true if snap behavior is allowed
     */
    protected boolean allowsSnap() {
        return true;
    }

    /**
     * Returns whether or not to add dimension(s) to the model view.
     * 
     * @return    always true
     */
    public boolean isAddDimensions() {
        // Dimensions are always reported as added. Only setAddDimensions(false) has an effect,
        // which is to close the dialog.
        return true;
    }
    
    /**
     * Sets whether or not we add the dimensions to the model view.
     * The dialog is closed when dimensions are not added.
     * @param add What the dimensions add flag should be
     */
    public void setAddDimensions(boolean add) {
        // If we are NOT adding dimensions
        // then cancel everything
        if (!add) {
            close();  
        }
    }

    /**
     * Draw the component
     * @param g graphics context
     */
    public void draw(Graphics g) {
    }

    /**
     * Callback when scale value changes
     * @param scale scale value
     */
    protected void onScale(double scale) {
    }
    
    /**
     * Set entity type and selection mode
     * @param nEnt selection entity type
     * @return true if context selection mode has changed
     */
    protected boolean selectEntity( short nEnt ) {
    	
    	// Edge uses mode 2 and face mode 1. Vertex, mid-edge and arc center keep mode 0.
    	byte nMode = 0;
        
        switch(nEnt){
        case 1 : // edge
        	nMode = 2;
        	break;
        case 4 : // face
        	nMode = 1;
        	break;
        }
        // Complete selection is forced only for edges (type 1).
        int forceCompleteSelection = nEnt == 1 ? 1 : 0;
        
        return super.setEntitySelection( nEnt, true, nMode, forceCompleteSelection );
    }
    

    /**
     * This method is invoked whenever an action event occurs.  This method processes the
     * following events:
     *      Entity selection buttons
     * 
     * @param e ActionEvent containing event information (path, exists, status)
     */
    protected void dialogAction( ActionEvent e ) {
        
        Object source = e.getSource();
        
        // Test source of the event for the entity selection buttons
        if( source == vertexButton ) {
            // The return value of selectEntity is ignored. The stored type changes whatever it
            // reports.
            selectEntity( (short) 0);
            currentEntityType = 0;
        }
        else if( source == edgeButton ) {
            selectEntity( (short) 1);
            currentEntityType = 1;
        }
        else if( source == faceButton ) {
            selectEntity( (short) 4);
            currentEntityType = 4;
        }
        else if( source == midEdgeButton ) {
            selectEntity( (short) 2);
            currentEntityType = 2;
        }
        else if( source == arcCenterButton ) {
            selectEntity( (short) 3);
            currentEntityType = 3;
        }
        else {
            super.dialogAction( e );
            // Any other action marks the type -1, and close then saves -1 to the profile.
            currentEntityType = -1;
        }
    }

    /**
     * Returns current user entity type selection
     * @return current user entity type selection
     */
    public short getCurrentEntityType() {
        return currentEntityType;
    }

    /**
     * Called when a dim, point, or profile entity are picked
     * @param entityInfo selected entity info
     * @param bSelected true if selection, false if signaling de-selection
     */
    protected int onEntityPicked(EntityInfo entityInfo, boolean bSelected) {
        // Edge mode (type 1) recenters on the raw hit point. All other modes use the snap point.
        // The point is read before the base class handles the pick.
        PAN_CtlPoint pt = (getCurrentEntityType() == 1) ? 
                entityInfo.getHitPoint() :
                    entityInfo.getSnapPoint();
                
        int ret = super.onEntityPicked(entityInfo, bSelected);
        
        if (pt != null) {
            Vue3DController controller = getVueBean().getController().get3DController();
            // Recentering also happens on de-selection, whenever a point is present.
            controller.recenter(pt, true);
        }
        
        return ret;
    }

	
	protected void initRadioButtons() {
		// Change the bundle name:
		String currentBundle = Resources.getBundleName();
		// The labels are looked up in the "VueDialog" bundle. The global bundle name is put back
		// afterwards because other code reads it.
		Resources.setBundleName("VueDialog");
		
		buttonGroup = GUIFactory.createButtonGroup();
		vertexButton = createRadioButton("VERTEX", buttonGroup, this);
		edgeButton = createRadioButton("EDGE", buttonGroup, this);
		faceButton = createRadioButton("FACE", buttonGroup, this);
		midEdgeButton = createRadioButton("MIDEDGE", buttonGroup, this);
		arcCenterButton = createRadioButton("ARC_CENTER", buttonGroup, this);		
		
		// Restore the bundle to what it was:
		Resources.setBundleName(currentBundle);
	}
	
	@Override
    protected void initDialog() {
		super.initDialog();
		
		CPanel contentPanel = GUIFactory.createPanel(new StackLayout(1));
		contentPanel.setBorder(null);
		// Display order is vertex, edge, face, mid-edge, arc center. This is not the numeric code
		// order 0, 1, 4, 2, 3.
		contentPanel.add((Component)vertexButton);
		contentPanel.add((Component)edgeButton);
		contentPanel.add((Component)faceButton);
		contentPanel.add((Component)midEdgeButton);
		contentPanel.add((Component)arcCenterButton);
        
        setContent( contentPanel);
    }
}
