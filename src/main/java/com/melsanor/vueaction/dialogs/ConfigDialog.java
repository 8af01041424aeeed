/*
 * Hosts a set of ConfigPanel objects as tabs, mapping each tab's component back to its panel in a
 * Hashtable so that tab selection and the OK button can reach the panel objects. Leaving a tab
 * requires the current panel to validate; otherwise the selection is pushed back. Pressing OK
 * validates only the current panel, then asks every registered panel to update its properties
 * before the base handling runs.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CChangeListener;
import com.melsanor.gui.CTabbedPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.Hashtable;

public class ConfigDialog extends VueBasicDialog implements ActionListener, CChangeListener
{
	/**
	 * Keys are the components returned by ConfigPanel.getPanel(), the same objects added to the
	 * tab pane.
	 */
	private Hashtable panelsByComponent;
	private CTabbedPane tabbedPane;
	private ConfigPanel currentPanel;
  private boolean ignoreChanges;

	public ConfigDialog(VueFrame frame)
	{
		super(frame, "CONFIG");

		panelsByComponent = new Hashtable();
		tabbedPane = GUIFactory.createTabbedPane();
		currentPanel = null;
    // Must start true, or stateChanged would ignore every tab change.
    ignoreChanges = true;
	}


	protected void buildContent()
	{
		super.buildContent();

    setContent(tabbedPane);

    // select the first tab by default when no panel is current yet
    if(currentPanel == null)
    {
      // Reads tab 0, so at least one panel must have been added before the content is built.
      selectComponent(tabbedPane.getComponentAt(0));
      tabbedPane.setSelectedIndex(0);
    }

    // Registered last, so the programmatic selection of the first tab above does not trigger
    // validation.
    tabbedPane.addChangeListener(this);
	}


	public void addPanel(ConfigPanel configPanel)
	{
    addPanel(configPanel, false);
	}

  public void addPanel(ConfigPanel configPanel, boolean select)
  {
    panelsByComponent.put(configPanel.getPanel(), configPanel);
    tabbedPane.add((Component) configPanel.getPanel());

    // After the add, the new tab is the last one, so its index is the tab count minus one.
    int selected = tabbedPane.getTabCount() - 1;
    if (selected >= 0) {
       tabbedPane.setTitleAt(selected, configPanel.getTitle());
       //select the newly added panel
       if (select)
       {
         tabbedPane.setSelectedIndex(selected);
         // Selecting here bypasses validation of the previously current panel.
         selectPanel(configPanel);
       }
     }
 }

	protected void buttonPressed(int buttonID)
	{
		switch(buttonID)
		{
			case 0:

				// Only the visible panel is validated; the others are updated without their own
				// check.
				if(getCurrentPanel() != null && getCurrentPanel().validateProperties())
				{
					int count = tabbedPane.getTabCount();

					for(int i = 0; i < count; i++)
					{
            Object control = panelsByComponent.get(tabbedPane.getComponentAt(i));
						if(control instanceof ConfigPanel)
						{
							((ConfigPanel) control).updateProperties();
						}
					}
				}
				else
				{
					// Returning skips super.buttonPressed, so an invalid entry leaves the dialog
					// open for correction.
					return;
				}
				break;

			default:
		}
		super.buttonPressed(buttonID);
	}

  private void selectPanel(ConfigPanel configPanel)
  {
    currentPanel = configPanel;
    currentPanel.selectNotify();
  }

	private void selectComponent(Object component)
	{
		currentPanel = (ConfigPanel) panelsByComponent.get(component);
		if(currentPanel != null) currentPanel.selectNotify();
	}


	private ConfigPanel getCurrentPanel()
	{
		return currentPanel;
	}


  //---- CChangeListener interface implementation ----

  public void stateChanged(EventObject ev)
  {
    // changes are handled only while ignoreChanges is true; it is cleared while
    // the previous panel is reselected after a failed validation
    super.resetState();
    if(ignoreChanges)
    {
      if(currentPanel.validateProperties())
      {
        selectComponent(tabbedPane.getSelectedComponent());
      }
      else
      {
        ignoreChanges = false;
        tabbedPane.setSelectedComponent((Component) currentPanel.getPanel());
        ignoreChanges = true;
      }
    }

  }
}
