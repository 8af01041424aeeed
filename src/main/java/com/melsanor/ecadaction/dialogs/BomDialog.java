package com.melsanor.ecadaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.CTableModel;
import com.melsanor.gui.CTextArea;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.jvue2d.Vue2DEntityDefinitionAttribute;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.WindowConstants;

/**
 * Dialog box for setting up the parameters for BOM generation.
 */

public class BomDialog extends VueBasicDialog implements ActionListener
{
	private static final String[] BUTTON_KEYS = {"ECAD_GENERATE", "ECAD_CLOSE", "HELP"};
	private static final int CHECK_COLUMN_WIDTH = 50;
	private static final int ATTRIBUTE_COLUMN_WIDTH = 250;
	private static final int BUTTON_GENERATE = 0;
	private static final int BUTTON_CLOSE = 1;

	private CTable table = null;
	private CTableModel model = null;
	private CTextArea textArea = null;
	private Vue2DEntityDefinitionAttribute refDesAttribute = null;
	protected boolean waitMode = false;
	/**
	 * True while the background load runs; closing the dialog then also cancels the controller's
	 * current task.
	 */
	protected boolean taskRunning = false;

	/**
	 * BomDialog constructor
	 * @param frame 
	 * @param waitMode control the mode of operation - if waitMode is true, 
	 * the attributes are loaded by a background job; 
	 * otherwise, they are read directly from the 2D controller.
	 */
	public BomDialog(VueFrame frame, boolean waitMode)
	{
		// BUTTON_KEYS fills the action-key slot, so the ids are 0 generate, 1 close, 2 help, and
		// the same constants index getButtons().
		super(frame, "ECAD_GENERATING_BOM", BUTTON_KEYS, null, true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.waitMode = waitMode;
	}

	protected void buildContent()
	{
		super.buildContent();

		// configure our text message
		textArea = GUIFactory.createTextArea();
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setText(getResourceString("ECAD_SELECT_ATTRIBUTES"));
		textArea.setEditable(false);
		textArea.setPreferredSize(new Dimension(300, 30));
		// The text uses the same background as the panel and, below, the table's font, so it reads
		// as a label.
		textArea.setBackground(getMainPanel().getBackground());

		// configure our table
		table = GUIFactory.createTable();
		table.addActionListener(this);
		table.setSelectionMode(0);
		Font font = table.getFont();
		if (font != null)
			textArea.setFont(font);
		CScrollPane scrollPane = GUIFactory.createScrollPane();
    	scrollPane.setPreferredSize(new Dimension(300, 250));
		scrollPane.setViewportView((Component) table);

		// put the two together
		CPanel panel = GUIFactory.createPanel(new StackLayout(1, 5, 10, 10));
		panel.add((Component) textArea);
		panel.add((Component) scrollPane);
		setContent(panel);

		initAttributeTable();
		// This must follow initAttributeTable, which creates the model. In wait mode the model is
		// still null here, so Generate stays disabled.
		updateGenerateButton();
	}

	private void runBomJob()
	{
		getVueBean().getRootJobGroup().add(new LoadBomAttributesJob(this, "BOMAttributes"));
	}	

	/**
	 * Each result is {name, Integer flag}, and flag 1 marks a BOM attribute as a checked row, so
	 * {"Value", 1} becomes [TRUE, "Value"]. Null results leave the table as it is, but the Close
	 * label and the prompt are restored either way.
	 */
	void loadAttributes(Object[] results) 
	{
	    if (results != null) {
			Vector attributes = new Vector();
	
	        for (int i=0; i<results.length; i++) {
	            Object[] attribInfo = (Object[])results[i];
	            boolean isBom = ((Integer)attribInfo[1]).intValue() == 1;
	            String attribName = (String) attribInfo[0];
	            attributes.addElement(new Object[] {new Boolean(isBom), attribName});
	        }

			String handlesTitle[] = {"", getResourceString("ECAD_ATTRIBUTE")};
	        model = new ObjectRowTableModel(this, attributes, handlesTitle);
			table.setModel(model);
			table.setPreferredColumnWidth(0, CHECK_COLUMN_WIDTH);
			table.setPreferredColumnWidth(1, ATTRIBUTE_COLUMN_WIDTH);
			table.updateLayout();
			getButtons()[BUTTON_GENERATE].setEnabled(true);
	    }
	    taskRunning = false;
	    setButtonLabel(getButtons()[BUTTON_CLOSE], "ECAD_CLOSE");
	    textArea.setText(getResourceString("ECAD_SELECT_ATTRIBUTES"));
	}

	private void initAttributeTable()
	{
		if (waitMode) {
			// Until the job ends, Generate is off and Close reads Cancel.
			getButtons()[BUTTON_GENERATE].setEnabled(false);
			setButtonLabel(getButtons()[BUTTON_CLOSE], "CANCEL");
			textArea.setText(getResourceString("ECAD_BOM_CFG_WAIT_MSG"));
			taskRunning = true;
			runBomJob();
		} else {
			// setup the list of possible attributes
			Vector attributes = new Vector();
			int refDesIndex = -1;
	
	        // request all available attributes
	        AttributeCollector progressMonitor = new AttributeCollector(this, "Component Instance");
	        getVueBean().getController().get2DController().enumEntityDefinitions(progressMonitor);
	        Vector allValues = progressMonitor.getAttributes();
	        
	        // iterate through them, determining which one should be there
	        for (int i=0;i<allValues.size();i++) {
	        	Vue2DEntityDefinitionAttribute attribute = (Vue2DEntityDefinitionAttribute)allValues.elementAt(i);
	            // RefDes never appears in the table; it is kept apart as the fallback returned by
	            // getRefDesAttributeName. Other attributes are shown only if displayable, and are
	            // checked when marked BOM.
	            if (attribute.getName().equals("RefDes")) {
	                refDesIndex = i; // this will be removed later on
	                refDesAttribute = attribute;
	            } else if (attribute.isDisplayable()) {
	                attributes.addElement(new Object[] {new Boolean(attribute.isBom()), attribute.getName()});
	            }
	        }
	
	        // remove the reference designator
	        if (refDesIndex != -1)
	            allValues.removeElementAt(refDesIndex);
	
	        //Create a model of the data.
	        String handlesTitle[] = {"", getResourceString("ECAD_ATTRIBUTE")};
	        model = new ObjectRowTableModel(this, attributes, handlesTitle);
	
			table.setModel(model);
			table.setPreferredColumnWidth(0, CHECK_COLUMN_WIDTH);
			table.setPreferredColumnWidth(1, ATTRIBUTE_COLUMN_WIDTH);
		}			
	}

	/**
	 * Specify the behaviour of the action buttons on the dialog.
	 * @param id The id of the button pressed
	 */
	protected void buttonPressed(int id)
	{
		switch(id) 
		{
			case BUTTON_GENERATE:
				setAccepted(true);
				close();
				break;
			case 2:
				//just show the help menu
				getFrame().showHelp();
				break;
			// Close and any unknown id cancel the dialog, and a running load is cancelled first.
			default:
				if (taskRunning)
					getVueBean().getController().cancelCurrentTask();
				// cancel
				setAccepted(false);
				close();
		}
	}

	/**
	 * Enable of disable the GENERATE button depending on the number
	 * of selected attributes, i.e. if at least one attribute is
	 * selected, enable the button.
	 */
	protected void updateGenerateButton()
	{
		if(model==null)
			return;

		boolean disabled = true;
		for(int i=0; i<model.getRowCount(); i++) 
		{
			if(((Boolean)model.getValueAt(i, 0)).booleanValue()) {
				// found at least one attribute selected. enable the "GENERATE" button
				disabled = false;
				break;
			}
		}
		getButtons()[BUTTON_GENERATE].setEnabled(!disabled);
	}

	/**
	 * Action handler for this dialog
	 */
	public void dialogAction(ActionEvent e)
	{
		if(e.getSource() == table)
		{
			// need to enable/disable the "GENERATE" button depending on where
			// there are selected attributes or not.
			updateGenerateButton();
		}
	}

	/**
	 * Utility method to iterate through the full list of attributes and
	 * determining which ones are currently selected by the user.
	 * @return An array containing the names of the attributes selected by the user.
	 */
	public String[] getSelectedAttributeNames()
	{
		// determine how many selected attributes we have
		int count = 0;
		// The first pass only counts, to size the array. The result is empty, not null, when
		// nothing is checked, and a model must exist.
		for (int i=0;i<model.getRowCount();i++) {
			if (((Boolean)model.getValueAt(i,0)).booleanValue())
				count++;
		}
		
		// add each of them to the array
		String selected[] = new String[count];
		count = 0;
		for (int i=0;i<model.getRowCount();i++) {
			if (((Boolean)model.getValueAt(i,0)).booleanValue())
				selected[count++] = model.getValueAt(i,1).toString();
		}

		return selected;
	}

    /**
     * Utility method for retrieving the reference designator name to be used
     * by should the vector of selected attributes be empty.
     * @return the name of the current reference designator attribute.
     */
    public String[] getRefDesAttributeName()
    {
        // This is null when no RefDes attribute was found, which is always the case in wait mode,
        // where refDesAttribute is never set.
        return (refDesAttribute == null) ? null :
                new String[] {refDesAttribute.getName()};
    }
}
