/*
 * Builds a tabbed dialog of filter panels and keeps them in step with one shared
 * MrkFilterProperties object. The constructor only stores its arguments. buildContent creates the
 * five ConfigPanel tabs, maps each tab component back to its panel, and loads the properties into
 * every panel. stateChanged lets the user leave a tab only when that tab's values validate. OK
 * validates the current tab again, then has every panel write its values back through
 * updateProperties before the dialog closes.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.common.MrkFilterProperties;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CChangeListener;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.CTabbedPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.IconCache;
import com.melsanor.markupbean.Markup;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.dialogs.ConfigPanel;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Set;

/**
 * Purpose: Dialog for setting markup filter criteria<br>
 * 
 **/

public class FilterEntitiesDialog
	extends VueBasicDialog
	implements ActionListener, CChangeListener {
	/**
	 * Maps each tab's component to the ConfigPanel that owns it, because the tab pane reports
	 * components and the dialog needs the panels.
	 */
	private Hashtable panelsByComponent;
	private CTabbedPane tabbedPane = GUIFactory.createTabbedPane();
	/**
	 * Passed to the panel constructors by index 0 to 4, so the array needs at least five entries.
	 */
	private String labels[] = null;
	private Set entities;
	private Set entityTypes;
	private int rangeMin;
	private int rangeMax;
	private Markup[] markups;

	private 
	MrkFilterProperties filterProperties =
		null;
	private ConfigPanel currentTab= null;
	/**
	 * Cleared only while the pane is forced back to an invalid tab, so that the change event this
	 * causes is ignored by stateChanged.
	 */
	private boolean updating= true;
	
	public 
	FilterEntitiesDialog(VueFrame frame, String labels[],
						Set entities,
						Set entityTypes, 
						int rangeMin, 
						int rangeMax,
						Markup[] markups,
						MrkFilterProperties filterProperties
						)
		{
		super(frame, "FILTER_ENTITIES");
		this.labels= labels;
		this.entities= entities;
		this.entityTypes= entityTypes;
		this.rangeMin = rangeMin;
		this.rangeMax = rangeMax;
		this.markups = markups;
		this.filterProperties= filterProperties;
	}
	
	protected void 
	buildContent()
	{
		super.buildContent();
		panelsByComponent = new Hashtable( );

		addToContent((CComponent) tabbedPane, "Center");
		addTab( new AuthorFilterPage(this,labels[0],entities) );
		addTab( new ClassFilterPanel(this,labels[1],entityTypes) );
		addTab( new DateFilterPanel(this,labels[2]) );
		addTab( new PageRangeFilterDialog(this,labels[3],rangeMin,rangeMax) );
		addTab( new AuthorSearchPage(this,labels[4],markups) );

		// Sets currentTab directly for the first tab, because the change listener is registered
		// only afterwards and would not see this initial selection.
		Component first= tabbedPane.getComponentAt(0);
		selectTab( first );
		
		tabbedPane.addChangeListener(this);
		tabbedPane.setSelectedIndex( 0 );
		
		center();
		// Runs after all tabs exist, since setProperties2 walks the tab pane to reach each panel.
		setProperties2(filterProperties);
	}
	
	public void 
	showTab(int i) {
		// Makes the height four thirds of the width before showing, using integer math; a width of
		// 300 gives a height of (4*300)/3 = 400.
		Dimension s= this.getSize();
			s.height= (4*s.width)/3;
		this.setSize(s);
		selectTab(tabbedPane.getComponentAt(i));
		tabbedPane.setSelectedIndex(i);
		show();
	}
	
	public CIcon 
	loadIcon(String key) {
		StringBuffer sb= Resources.loadDialogStringBuffer(key);
		Resources.nextPart(sb); // ignore
		String iconFile= Resources.nextPart(sb);
		return IconCache.loadIcon(iconFile);
	}
	
	private void 
	addTab(ConfigPanel panel)		{
		// Keyed by the same component object that getComponentAt and getSelectedComponent later
		// return, so lookups match by identity.
		panelsByComponent.put( panel.getPanel(), panel );
		tabbedPane.add( (Component) panel.getPanel() );
		int idx = tabbedPane.getTabCount() - 1;
		if ( idx >= 0 ) {
			tabbedPane.setTitleAt( idx, panel.getTitle() );
			}
		}
	
	public void 
	setProperties2(MrkFilterProperties filterProperties) {
		int nTabs= tabbedPane.getTabCount();
		for(int ix= 0 ; ix < nTabs ; ix++) {
			Component cp= tabbedPane.getComponentAt(ix);
			Object obj= panelsByComponent.get(cp);
			if(obj instanceof ConfigPanel) {
				ConfigPanel panel= (ConfigPanel)obj;
				panel.setProperties(filterProperties);
			}
		}
	}
		
	protected void 
	buttonPressed(int code) {
		switch (code) {
			case 0: // OK
				// Stays open when no tab is current or the current tab fails validation; tabs the
				// user already left were checked when leaving them.
				if( getCurrentTab() !=null && 
					getCurrentTab().validateProperties() ) 
				{
					updateAllTabs();
					setAccepted(true);
					close();
				}
				break;
			default:
				super.buttonPressed(code);
		}
	}
		
	private void 
	selectTab(Object obj) {
		currentTab= (ConfigPanel)panelsByComponent.get(obj);
		if(currentTab!=null)
			currentTab.selectNotify();
		}
		
	private ConfigPanel 
	getCurrentTab() {
		return currentTab;
	}
	
	public void 
	stateChanged(EventObject e)
		{
		super.ensureInitialized();
		if(updating) {
			// The tab being left must validate before the newly selected component becomes the
			// current tab.
			if( currentTab.validateProperties() )
				selectTab( tabbedPane.getSelectedComponent() );
			else {
				// stay on the current tab while its values are invalid
				updating= false;
				tabbedPane.setSelectedComponent((Component) currentTab.getPanel());
				updating= true;
			}
		}
	}

	private void 
	updateAllTabs() {
		// Validates the current tab a second time; if that fails, no panel writes its values back.
		if( getCurrentTab() != null
			&&  getCurrentTab().validateProperties() )
		{ 
		int nTabs= tabbedPane.getTabCount();
		for(int ix=0; ix< nTabs; ix++) {
			Component cp= tabbedPane.getComponentAt(ix);
			Object obj= panelsByComponent.get(cp);
			if(obj instanceof ConfigPanel) {
				ConfigPanel panel= (ConfigPanel)obj;
				panel.updateProperties();
			}
		}
	}
	}
	

}
