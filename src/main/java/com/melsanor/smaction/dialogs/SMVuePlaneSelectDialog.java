/*
 * Dialog for entering a plane as a point and a normal vector in six text fields, starting from a
 * plane whose normal is (0, 0, 1). Pressing Enter in any field, or pressing the first dialog
 * button, runs applyInput. applyInput parses all six numbers and refuses a zero normal. It marks
 * the dialog accepted only when some field's text was edited and the resulting plane differs from
 * the held one. An accepted plane replaces the held plane, and getPlane returns it after the
 * dialog closes.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlPlane;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Util;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;

public final class SMVuePlaneSelectDialog extends VueBasicDialog {
	
    /**
     * Width in character columns of each of the six fields.
     */
    private static final int columnWidth = 15;

    private CTextField pointX, pointY, pointZ;
    private CTextField normalX, normalY, normalZ;

    /**
     * The plane the fields were last filled from; fieldsEdited compares the field text against it.
     */
    PAN_CtlPlane plane = null;

/**
 * Plane Select Dialog Constructor
 * 
 * @param mainFrame
 *            the main frame for the application
 */
public SMVuePlaneSelectDialog( VueFrame mainFrame )
    {
	super( mainFrame, "PLANESEL", true );
	
    // The default plane is built from a no-argument point and the normal (0, 0, 1).
    plane = new PAN_CtlPlane(new PAN_CtlPoint(), new PAN_CtlPoint(0.0, 0.0, 1.0));
    	    
	pointX = GUIFactory.createTextField();
	pointY = GUIFactory.createTextField();
	pointZ = GUIFactory.createTextField();
	normalX = GUIFactory.createTextField();
	normalY = GUIFactory.createTextField();
	normalZ = GUIFactory.createTextField();
	pointX.setColumns(columnWidth);
	pointY.setColumns(columnWidth);
	pointZ.setColumns(columnWidth);
	normalX.setColumns(columnWidth);
	normalY.setColumns(columnWidth);
	normalZ.setColumns(columnWidth);
    }


    protected void initDialog()
    {
	// must go FIRST..
	super.initDialog();

	addButton( true, "HELP" );

	initFields();

	// Children are laid out three per row in add order: a header row with an empty corner cell,
	// then one row each for X, Y and Z, each holding the point field and the normal field.
	int columns = 3;
	int vgap = 3;
	CPanel contentPanel = GUIFactory.createPanel( new StackLayout( columns, 5, 2 * vgap, vgap, false));

	contentPanel.add((Component)GUIFactory.createLabel(""));
	contentPanel.add((Component)createLabel("POINT_"));
  	contentPanel.add((Component)createLabel("NORMAL_"));

  	contentPanel.add((Component)createLabel("X"));    
  	contentPanel.add((Component)pointX);    
  	contentPanel.add((Component)normalX);    
  
	contentPanel.add((Component)createLabel("Y"));    
  	contentPanel.add((Component)pointY);    
  	contentPanel.add((Component)normalY);    

	contentPanel.add((Component)createLabel("Z"));    
  	contentPanel.add((Component)pointZ);    
  	contentPanel.add((Component)normalZ);    	

	setContent( contentPanel );

    }

    /** Shows the plane in the fields, which apply the input on Enter. */
    private void initFields()
    {
	// Listeners are added before the fields are filled; Enter in a field then reaches dialogAction
	// and applyInput.
	CTextField[] fields = { pointX, pointY, pointZ, normalX, normalY, normalZ };
	for (int i = 0; i < fields.length; i++)
	    fields[i].addActionListener(this);
	setPlane(plane);
    }

    public PAN_CtlPlane getPlane(){
		return plane;
	}

	/**
	 * There is no null check, so plane and its point and normal must be non-null. The texts
	 * written by formatNumber(…, 3) are the baseline that fieldsEdited compares against. The caret
	 * is moved to 0 so the start of each number stays visible in the 15-column field.
	 */
	public void setPlane(PAN_CtlPlane plane){
		this.plane = plane;
		pointX.setText(formatNumber(plane.getPoint().x, 3));
		pointY.setText(formatNumber(plane.getPoint().y, 3));
		pointZ.setText(formatNumber(plane.getPoint().z, 3));
		pointX.setCaretPosition(0);
		pointY.setCaretPosition(0);
		pointZ.setCaretPosition(0);
		
		normalX.setText(formatNumber(plane.getNormal().x, 3));
		normalY.setText(formatNumber(plane.getNormal().y, 3));
		normalZ.setText(formatNumber(plane.getNormal().z, 3));
		normalX.setCaretPosition(0);
		normalY.setCaretPosition(0);
		normalZ.setCaretPosition(0);
	}

	// Button events handler
    protected void  buttonPressed (int index){
    	
    	// Index 0 closes the dialog only if parsing succeeds and the normal is non-zero; indices
    	// not handled here go to the base class.
    	switch (index) {
    	case 0:
    		applyInput();
    		break;
    	case 2: //Help
            getFrame().showHelp();
    		break;
    		
    	default:
    		super.buttonPressed(index);
    	}
    	
    }

    /**
     * This method is invoked whenever an action event occurs.  This method processes the
     * following events: text fields of the fields
     */
  protected void dialogAction( ActionEvent e )
  {
    Object src = e.getSource();
 
    // Test source of the event
    if ( src == pointX || src == pointY || 
        src == pointZ || src == normalX || 
        src == normalY || src == normalZ)
    {
      // Enter in any of the six fields applies all six at once, the same as button 0.
      applyInput();
    }
  }
    
  private void applyInput(){
  	try{
  		// Any exception while parsing or building the plane falls into the catch, which shows
  		// ENTERNUM and leaves the dialog open with the fields as typed.
  		PAN_CtlPoint point = new PAN_CtlPoint(Util.parseDouble(pointX.getText()),
					  Util.parseDouble(pointY.getText()),
					  Util.parseDouble(pointZ.getText()));
		PAN_CtlPoint normal = new PAN_CtlPoint(Util.parseDouble(normalX.getText()),
					  Util.parseDouble(normalY.getText()),
					  Util.parseDouble(normalZ.getText()));
		  					  
		// A normal equal to the no-argument point is rejected with INVALIDNORMAL, and the dialog
		// stays open.
		if (normal.equals(new PAN_CtlPoint())){
			String title = getResourceString("JVUE_SHORTNAME", "VueFrame");
			String msg = getResourceString("INVALIDNORMAL");
			GUIFactory.createOptionPane().showMessageDialog(this, msg, title, 2);
			return;
		}
		PAN_CtlPlane newPlane = new PAN_CtlPlane(point,normal);
		// Both tests must pass. For example, retyping exactly the text that setPlane wrote makes
		// fieldsEdited false, so the dialog closes unaccepted and the plane stays unchanged, even
		// if the parsed values differ from the stored ones.
		setAccepted(fieldsEdited() && !plane.equals(newPlane));
		if(isAccepted())
			setPlane(newPlane);
		// The dialog closes whether or not the input was accepted.
		close();
  	}catch(Exception ex){
  		String title = getResourceString("JVUE_SHORTNAME", "VueFrame");
		String msg = getResourceString("ENTERNUM");
		GUIFactory.createOptionPane().showMessageDialog(this, msg, title, 2);
  	}
  }

  /** True if any field no longer shows the text that setPlane wrote for the current plane. */
  private boolean fieldsEdited(){
  	// The comparison uses fresh formatNumber output, so a value that differs only beyond what the
  	// formatting shows still counts as unedited.
  	return !pointX.getText().equals(formatNumber(plane.getPoint().x, 3))
  		|| !pointY.getText().equals(formatNumber(plane.getPoint().y, 3))
  		|| !pointZ.getText().equals(formatNumber(plane.getPoint().z, 3))
  		|| !normalX.getText().equals(formatNumber(plane.getNormal().x, 3))
  		|| !normalY.getText().equals(formatNumber(plane.getNormal().y, 3))
  		|| !normalZ.getText().equals(formatNumber(plane.getNormal().z, 3));
  }

}
