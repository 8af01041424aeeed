package com.melsanor.mrkaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntitySpec;
import com.melsanor.mrkaction.MrkActionModifyFillColor;
import com.melsanor.mrkaction.MrkActionModifyFillType;
import com.melsanor.mrkaction.MrkActionModifyLineColor;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

/**
 * This class will show a dialog for setting the colors on an <code>MarkupEntity</code>
 * object, or on the default entity spec when nothing is selected.
 */
public class EntityColorDialog extends VueBasicDialog
{
	//-----------------------------------------------------------------------------------------------
	/**
	 * Combo boxes for the line color, fill color and fill type.
	 */
	private CComboBox lineColorCombo = GUIFactory.createComboBox();
	private CComboBox fillColorCombo = GUIFactory.createComboBox();
	private CComboBox fillTypeCombo = GUIFactory.createComboBox();
	
	//------------------------------------------------------------------------------
	
	/**
	 * Actions to modify the fill color, fill type and line color.
	 */
	private MrkActionModifyFillColor fillColorAction;
	private MrkActionModifyFillType fillTypeAction;
	private MrkActionModifyLineColor lineColorAction;
	
	/**
	 * An integer that holds information about the state of the undo stack when the
	 * dialog is created.
	 */
	private int undoDepth;

	/**
	 * The original line color, fill color and fill type, restored on cancel.
	 */
	private Color originalLineColor;
	private Color originalFillColor;
	private int originalFillType;

	/**
	 * Creates the dialog with the "ENTCOLOR" resources.
	 * @param theFrame the link to the vue frame.
	 */
	public EntityColorDialog(VueFrame theFrame)
	{
		super(theFrame, "ENTCOLOR");
	}

	/**
	 * Initalize the state of the dialog when the dialog is created.
	 * The undo depth, current color, etc., are stored.
	 */
	private final void initState()
		{
		VueFrame theFrame = getFrame();
		fillColorAction = new EntityFillColorAction(this);
		fillColorAction.setFrame(theFrame);
		
		fillTypeAction = new MrkActionModifyFillType();
		fillTypeAction.setFrame(theFrame);
		
		lineColorAction = new EntityLineColorAction(this);
		lineColorAction.setFrame(theFrame);

		MarkupBean theBean = getVueBean().getMarkupBean();
		// The undo depth is recorded before any change, so revertChanges can undo exactly the
		// steps made while the dialog was open.
		undoDepth = theBean.getUndoDepth();

		MarkupEntity currentEntity = theBean.selectionGetEntity();
		// With nothing selected, the dialog edits the default spec for new entities instead of an
		// entity's spec.
		MarkupEntitySpec currentSpec  = (currentEntity == null) ? theBean.getMarkupEntitySpec() : theBean.getMarkupEntitySpec(currentEntity);
		originalLineColor = currentSpec.getColor();
		originalFillColor = currentSpec.getFillColor();
		originalFillType = currentSpec.getFillType();
		}

	/**
	 * This method initalizes the components of the dialog.
	 */
	public void initDialog()
	{
	super.initDialog();
	
	initState();
	
	CPanel body = GUIFactory.createPanel();
	
	lineColorCombo.setMaximumRowCount(5);
	fillColorCombo.setMaximumRowCount(5);
	fillTypeCombo.setMaximumRowCount(2);
	
	body.add((Component) createLabeledField("LINECOLOR",lineColorCombo));
	body.add((Component) createLabeledField("FILLCOLOR",fillColorCombo));
	body.add((Component) createLabeledField("FILLTYPE",fillTypeCombo));
	
	// The grid is two by two, so the three labeled fields fill three cells and leave one empty.
	body.setLayout(new GridLayout(2,2,20,20));
	
	attachViews();
	
	setContent(body);
	}
	
	/**
	 * It responds to an OK or CANCEL button. If it is the
	 * OK button, the changes are kept, else the initial state from when the dialog was created
	 * is restored and all the changes are undone.
	 * @param command the number that corresponds to the proper button.
	 */
	public void buttonPressed(int command)
	{
	switch (command)
		{
		case 0: // ok
			setAccepted(true); // chg made, we keep it
			break; 
		case 1: // cancel
			revertChanges();
			setAccepted(false); 
			break;
		} // end sub command switch
	
	// Views are detached on both OK and cancel, so the combos stop getting updates from the
	// actions once the dialog closes.
	detachViews();
	
	close();
	}
	
	/**
	 * Attaches all the views so they will be updated whenever an event comes in.
	 */
	private void attachViews()
		{
		fillColorAction.addViewToContext(fillColorCombo);
		fillColorAction.updateData();
		fillColorAction.viewActivated();
		
		fillTypeAction.addViewToContext(fillTypeCombo);
		fillTypeAction.updateData();
		fillTypeAction.viewActivated();
		
		lineColorAction.addViewToContext(lineColorCombo);
		lineColorAction.updateData();
		lineColorAction.viewActivated();
		} // end of method

	/**
	 * Remove or detach all the views from event listening.
	 */
	public void detachViews()
		{
		if (fillColorAction != null)
			{
			fillColorAction.removeViewFromContext(fillColorCombo);
			}
		if (fillTypeAction != null)
			{
			fillTypeAction.removeViewFromContext(fillTypeCombo);
			}
		if (lineColorAction != null)
			{
			lineColorAction.removeViewFromContext(lineColorCombo);
			}
		}
		
	/**
	 * Undo any changes that were make from when the dialog was created.  Uses the <code>undoDepth</code> instance
	 * variable.
	 */
	private void revertChanges()
		{
		MarkupBean theBean = getVueBean().getMarkupBean();
			
		MarkupEntity currentEntity = theBean.selectionGetEntity(); // get current selection
		MarkupEntitySpec currentSpec  = (currentEntity == null) ? theBean.getMarkupEntitySpec() : theBean.getMarkupEntitySpec(currentEntity);

		currentSpec.setColor(originalLineColor);
		currentSpec.setFillColor(originalFillColor);
		currentSpec.setFillType(originalFillType);
		
		if (currentEntity == null)
			theBean.setMarkupEntitySpec(currentSpec);
		else
			theBean.setMarkupEntitySpec(currentEntity, currentSpec);
		
		// The original colors and fill type are written back first, then every undo step added
		// since the dialog opened is rolled back; a depth difference of 0 undoes nothing.
		theBean.undo(theBean.getUndoDepth() - undoDepth);
		}
} // end main class
