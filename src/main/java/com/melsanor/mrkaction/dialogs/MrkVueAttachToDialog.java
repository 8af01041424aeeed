/*
 * A dialog of radio buttons lets the user choose what a new markup attaches to: nothing, a vertex,
 * edge, face, mid-edge or arc centre. initButtons builds the grouped buttons with labels from the
 * VueDialog bundle, and buildLayout stacks them and registers the dialog as their listener.
 * dialogAction turns a click into a type code, applies it as the snap entity, stores it in
 * currentEntityType, and then applyEntityClass swaps the markup class between its plain and 3D
 * text or note variant to match. open installs a MarkupPointFilter on the markup bean and
 * reapplies the stored class and type; close detaches the filter and drops it, so the next open
 * builds a new one.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.mrkaction.MarkupCreationAction;
import com.melsanor.smaction.dialogs.SMVueMeasureDialog;
import com.melsanor.smaction.mouseTools.SnapTool;
import com.melsanor.util.Resources;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

public class MrkVueAttachToDialog extends SMVueMeasureDialog implements EntityTypeListener
{
	private CRadioButton noneButton;
	private CRadioButton vertexButton;
	private CRadioButton edgeButton;
	private CRadioButton faceButton;
	private CRadioButton midEdgeButton;
	private CRadioButton arcCenterButton;
	
    private CButtonGroup typeGroup;
	/**
	 * The type code shared by open, dialogAction and applyEntityClass: -1 means no attachment,
	 * otherwise 0 vertex, 1 edge, 2 mid-edge, 3 arc centre, 4 face. Starting at -1 makes the first
	 * open select None and the plain classes.
	 */
	private short currentEntityType = -1;
	/**
	 * Supplies the entity class name that open applies.
	 */
	private MarkupCreationAction entitySource = null;
	/**
	 * Created the first time open runs and discarded in close.
	 */
	private MarkupPointFilter pointFilter = null;
    
	public MrkVueAttachToDialog(VueFrame frame, String title, MarkupCreationAction creationAction)
	{
		super(frame, title, null, null);
		
		initButtons();
		entitySource = creationAction;
		
		// need to be notified when we're closing so we can release tools etc. properly
		this.addWindowListener(new DialogWindowCloseListener(this));
	}
	
	protected void initButtons()
	{
		// The bundle name is saved here and restored at the end, so that switching to VueDialog
		// for these labels does not change later Resources lookups.
		String bundle = Resources.getBundleName();
		
		// add in markup text for the types
		Resources.setBundleName("VueDialog");
		
		typeGroup = GUIFactory.createButtonGroup();
		
		// create buttons
		noneButton = GUIFactory.createRadioButton();
		noneButton.setText(Resources.getText(getResourceString("NONE")));
        // Each button's action command is the same localized text as its label; dialogAction tells
        // buttons apart by source object, not by command.
        noneButton.setActionCommand(Resources.getText(getResourceString("NONE")));
		typeGroup.add(noneButton);
		
		vertexButton = GUIFactory.createRadioButton();
		vertexButton.setText(Resources.getText(getResourceString("VERTEX")));
		vertexButton.setActionCommand(Resources.getText(getResourceString("VERTEX")));
		typeGroup.add(vertexButton);
		
		edgeButton = GUIFactory.createRadioButton();
		edgeButton.setText(Resources.getText(getResourceString("EDGE")));
		edgeButton.setActionCommand(Resources.getText(getResourceString("EDGE")));
		typeGroup.add(edgeButton);
		
		faceButton = GUIFactory.createRadioButton();
		faceButton.setText(Resources.getText(getResourceString("FACE")));
		faceButton.setActionCommand(Resources.getText(getResourceString("FACE")));
		typeGroup.add(faceButton);
		
		midEdgeButton = GUIFactory.createRadioButton();
		midEdgeButton.setText(Resources.getText(getResourceString("MIDEDGE")));
		midEdgeButton.setActionCommand(Resources.getText(getResourceString("MIDEDGE")));
		typeGroup.add(midEdgeButton);
		
		arcCenterButton = GUIFactory.createRadioButton();
		arcCenterButton.setText(Resources.getText(getResourceString("ARC_CENTER")));
		arcCenterButton.setActionCommand(Resources.getText(getResourceString("ARC_CENTER")));
		typeGroup.add(arcCenterButton);
		
		Resources.setBundleName(bundle);
	}
	
	protected void buildLayout()
	{
		super.buildLayout();
		
		// buttons
		CPanel buttonHolder = GUIFactory.createPanel(new StackLayout(1));
		buttonHolder.setBorder(null);

        CPanel buttonPanel = GUIFactory.createPanel(new StackLayout(1));
		
		buttonPanel.add((Component) noneButton);
		
		buttonPanel.add((Component) vertexButton);
		buttonPanel.add((Component) edgeButton);
		buttonPanel.add((Component) faceButton);
		
		buttonPanel.add((Component) midEdgeButton);
		buttonPanel.add((Component) arcCenterButton);
            
        noneButton.addActionListener(this);
        vertexButton.addActionListener(this);
        edgeButton.addActionListener(this);
        faceButton.addActionListener(this);
        midEdgeButton.addActionListener(this);
        arcCenterButton.addActionListener(this);

        buttonHolder.add((Component) buttonPanel);
		setContent(buttonHolder);
 	}
	
	
	//******************************************************
	//******************** Measure Interface ***************
	//******************************************************
	
	public void open()
	{
		// Measuring stays off because this dialog only picks a snap target.
		super.open(false);
		setMeasureEnabled(false);
				
		// On the first open a filter is created, wired to the snap tool and to this dialog as its
		// EntityTypeListener. On later opens it is put back only if the markup bean now holds a
		// different filter.
		if(pointFilter == null)
		{
			pointFilter = new MarkupPointFilter(getVueBean().getMarkupBean());
			pointFilter.setSnapTool(getSnapTool());
			pointFilter.setEntityTypeListener(this);
			getVueBean().getMarkupBean().setMousePointFilter(pointFilter);
		}
		else if(getVueBean().getMarkupBean().getMousePointFilter() != pointFilter)
		{
			getVueBean().getMarkupBean().setMousePointFilter(pointFilter);
		}
		// applyEntityClass reads the stored currentEntityType. For example, after Face (4) was
		// chosen, reopening turns MarkupText into Markup3DText.
		applyEntityClass(entitySource.getEntityClassName());
		applyEntityType(currentEntityType);
		
		// show the types
		selectButtonForType(currentEntityType);
	}
	
	public void reset()
	{
		close();
	}
	
	public void close()
	{
		close(false);
	}
	
	/**
	 * windowClosing and command 1 pass isAddDimensions(), which is always true, so they can abort
	 * a pending creation in mode 'A'. close(), reset and setAddDimensions(false) pass false and
	 * leave the creation alone.
	 */
	public void close(boolean addDimensions)
	{
        super.close();
		// Clearing the snap tool and listener stops the old filter from calling back into this
		// dialog. Setting the field to null makes the next open create a fresh filter.
		if(pointFilter != null)
		{
			// cleanup listeners
			pointFilter.setSnapTool((SnapTool)null);
			pointFilter.setEntityTypeListener((EntityTypeListener)null);
			
			pointFilter = null;
		}
		setMeasureEnabled(false);
		
		// 'A' is the markup creation action mode
		if(addDimensions && getVueBean().getMarkupBean().getActionMode() == 'A')
			getVueBean().getMarkupBean().entityCreationAborted();
	}
	
	/**
	 * Any code outside -1..4 leaves the current selection unchanged.
	 */
	protected void selectButtonForType(short entityType)
	{
		switch(entityType)
		{
		case 0:
			vertexButton.setSelected(true);
			break;
		case 1:
			edgeButton.setSelected(true);
			break;
		case 4:
			faceButton.setSelected(true);
			break;
		case 2:
			midEdgeButton.setSelected(true);
			break;
		case 3:
			arcCenterButton.setSelected(true);
			break;
		case -1:
			noneButton.setSelected(true);
			break;
		default:
			break;
		}
	}
	
	protected boolean isAttachable()
	{
		return true;
	}
	
	public boolean isAddDimensions()
	{
		return true;
	}
	
	public void setAddDimensions(boolean addDimensions)
	{
		// Only false has an effect; true is ignored because isAddDimensions is fixed at true.
		if(addDimensions == false)
			close();
	}
	
	public void draw(Graphics g)
	{
	}
	
	protected void updateTolerance(double tolerance)
	{
	}
	
	public void setMeasureEnabled(boolean isActive)
	{		
		super.setMeasureEnabled(isActive);
	}
	
	protected boolean applyEntityType(short entity)
	{
		// The second argument is true for every type except face (4).
		return(super.selectSnapEntity(entity,(entity != 4)? true:false,(byte)0));
	}
	
	public void windowClosing(WindowEvent ev)
	{
		close(this.isAddDimensions());
	}
	
	
	protected void dialogAction(java.awt.event.ActionEvent ev)
	{
		
		Object source = ev.getSource();
		
		// Each button branch applies the snap entity before recording the type. Any other source
		// goes to the superclass, and the type resets to -1.
		if(source == noneButton)
		{
			applyEntityType((short) -1);
			currentEntityType = -1;
		}
		else if(source == vertexButton)
		{
			applyEntityType((short) 0);
			currentEntityType = 0;
		}
		else if(source == edgeButton)
		{
			applyEntityType((short) 1);
			currentEntityType = 1;
		}
		else if(source == faceButton)
		{
			applyEntityType((short) 4);
			currentEntityType = 4;
		}
		else if(source == midEdgeButton)
		{
			applyEntityType((short) 2);
			currentEntityType = 2;
		}
		else if(source == arcCenterButton)
		{
			applyEntityType((short) 3);
			currentEntityType = 3;
		}
		else
		{
			super.dialogAction(ev);
			currentEntityType = -1;
		}
		// After every action the class is re-derived from the bean's current markup entity name,
		// so the plain or 3D variant follows the new type. For example, choosing Vertex while
		// MarkupNote is set gives Markup3DNote.
		applyEntityClass(getVueBean().getMarkupBean().getMarkupEntityName());
	}
	
	protected void handleCommand(int command)
	{
		switch(command)
		{
		// Command 1 closes the same way the window close does, 0 only selects the None button, and
		// 2 shows help; other commands go to the superclass.
		case 1:
			close(this.isAddDimensions());
			break;
		case 0:
			noneButton.setSelected(true);
			break;
		case 2:
			getFrame().showHelp();
			break;	
		default:
			super.handleCommand(command);
		}
	}
	
	public short getCurrentEntityType()
	{
		return currentEntityType;
	}
	
	private void applyEntityClass(String clazz)
    {
		// With no attachment (-1), 3D text and note map to their plain forms. With any other type,
		// plain text and note map to their 3D forms. Every other class name passes through
		// unchanged.
		if(currentEntityType == -1)
		{
			if(clazz.equals("com.melsanor.markupbean.Markup3DText"))
			{
				clazz = "com.melsanor.markupbean.MarkupText";
			}
			else if(clazz.equals("com.melsanor.markupbean.Markup3DNote"))
			{
				clazz = "com.melsanor.markupbean.MarkupNote";
			}
		}
		else
		{
			if(clazz.equals("com.melsanor.markupbean.MarkupText"))
			{
				clazz = "com.melsanor.markupbean.Markup3DText";
			}
			else if(clazz.equals("com.melsanor.markupbean.MarkupNote"))
			{
				clazz = "com.melsanor.markupbean.Markup3DNote";
			}
		}
		getVueBean().getMarkupBean().setMarkupEntityClass(clazz);
		// Mode 'A' is set on every call, which is the mode that close(true) checks before aborting
		// creation.
		getVueBean().getMarkupBean().setActionMode('A');
	}

}
