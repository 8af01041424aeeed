/*
 * Color options page that shows one color button for each entry of the configuration's color
 * profile and writes chosen colors back to it. setConfiguration must come before getPage, because
 * createButtons reads the starting colors through getColor2. getPage builds the buttons and a
 * JGoodies FormLayout grid once, then caches the panel. updateProperties copies each button's
 * color back to the same profile index it was read from.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.common.Configuration;
import com.melsanor.common.SMColorsConfiguration;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.vueaction.dialogs.AbstractColorPropertyPage;

import java.awt.Color;
import java.awt.Component;

/**
 * The Class Color3DOptionsPage.  Provides color selection UI for various items in 3D. 
 * The chosen colors are stored in the color profile of the configuration.
 *
 */
public class Color3DOptionsPage extends AbstractColorPropertyPage 
{

	private CButton backgroundButton = null;
	private CButton selectionButton = null;
	private CButton measureButton = null;
	private CButton minDistSet1Button = null;
	private CButton minDistSet2Button = null;
	private CButton entityDefButton = null;
	private CButton edgesButton = null;
	private CButton highlightButton = null;
	private CButton fillButton = null;
	private CButton vertexButton = null;
	private CButton edgeButton = null;
	private CButton faceButton = null;
	/**
	 * Applied by createButtons when the buttons are made, and by setReadOnly once they exist, so
	 * it may be set before getPage.
	 */
	boolean readOnly = false;
	private Configuration configuration = null;
	
	/**
	 * Holds the built panel, so getPage builds it only once.
	 */
	private Component page = null;
	

	
	public Color3DOptionsPage( VueBasicDialog dialog )
	{
		super( dialog );
	}


	protected void createButtons()
	{
		// Each button reads one profile index; updateProperties writes back to the same index,
		// e.g. background uses 0 and the minimum-distance sets use 10 and 11.
		backgroundButton = createColorButton( getColor2(0) );
		selectionButton = createColorButton( getColor2(2) );
		measureButton = createColorButton( getColor2(6) );
		minDistSet1Button = createColorButton( getColor2(10) );
		minDistSet2Button = createColorButton( getColor2(11) );
		entityDefButton = createColorButton( getColor2(1) );
		edgesButton = createColorButton( getColor2(3) );
		highlightButton = createColorButton( getColor2(4) );
		fillButton = createColorButton( getColor2(5) );
		vertexButton = createColorButton( getColor2(7) );
		edgeButton = createColorButton( getColor2(8) );
		faceButton = createColorButton( getColor2(9) );
		boolean readOnly = this.readOnly;
		backgroundButton.setEnabled(!readOnly);
		selectionButton.setEnabled(!readOnly);
		measureButton.setEnabled(!readOnly);
		minDistSet1Button.setEnabled(!readOnly);
		minDistSet2Button.setEnabled(!readOnly);
		entityDefButton.setEnabled(!readOnly);
		edgesButton.setEnabled(!readOnly);
		highlightButton.setEnabled(!readOnly);
		fillButton.setEnabled(!readOnly);
		vertexButton.setEnabled(!readOnly);
		faceButton.setEnabled(!readOnly);
		edgeButton.setEnabled(!readOnly);
	}
	private Color getColor2(int id)
	{
	    // The profile holds colors as packed RGB ints; new Color(int) treats them as fully opaque.
	    return new Color(configuration.getSMConfiguration().getColorProfile().getColor(id));
	}

	
	public Component getPage()
	{
		// Later calls return the cached panel without reading the configuration again.
		if (page != null)
			return page;
		
		createButtons();
		
		String dluPar = "10dlu";
		
		// There are 9 columns: a 6dlu margin, then label/button pairs in columns 2/4 and 6/8 with
		// 10dlu gaps between, and column 9 takes spare width.
		String cs = "6dlu, pref, " + dluPar + ", pref, " + dluPar +
				", pref, " + dluPar + ", pref" + ", default:grow";
		
		// Content rows are the odd rows 3, 5, 7, 11, 15 and 17, with 5dlu or 10dlu spacer rows
		// between them.
		String rs = "pref, 5dlu, pref, 5dlu, pref," +
				" 5dlu, pref," + " 10dlu, pref, 5dlu, pref," +
				" 10dlu," + " pref, 5dlu, pref, 5dlu, pref," +
				" 5dlu, pref, 5dlu";
		
		com.jgoodies.forms.layout.FormLayout layout = new com.jgoodies.forms.layout.FormLayout(cs, rs);

		com.jgoodies.forms.builder.PanelBuilder builder = new com.jgoodies.forms.builder.PanelBuilder(layout);
		builder.setDefaultDialogBorder(); 
		builder.addSeparator(translate("COMMON"));
		
		com.jgoodies.forms.layout.CellConstraints cc = new com.jgoodies.forms.layout.CellConstraints();
		builder.addLabel(translate("BACKGROUND_NOACCKEY"), cc.xy(2, 3));
		builder.add((Component) backgroundButton, cc.xy(4, 3));
		
		builder.addLabel(translate("SELECTION"), cc.xy(2, 5));
		builder.add((Component) selectionButton, cc.xy(4, 5));
		
		builder.addLabel(translate("ENTITY_DEF"), cc.xy(2, 7));
		builder.add((Component) entityDefButton, cc.xy(4, 7));
		
		builder.addLabel(translate("MEASURE"), cc.xy(6, 3));
		builder.add((Component) measureButton, cc.xy(8, 3));
		
		builder.addLabel(translate("MINDIST_SET1"), cc.xy(6, 5));
		builder.add((Component) minDistSet1Button, cc.xy(8, 5));
		
		builder.addLabel(translate("MINDIST_SET2"), cc.xy(6, 7));
		builder.add((Component) minDistSet2Button, cc.xy(8, 7));
		
		// The section separators in rows 9 and 13 span all 9 columns.
		builder.addSeparator(translate("SECTION_HIGHLIGHT"), cc.xyw(1, 9, 9));
		
		builder.addLabel(translate("EDGES"), cc.xy(2, 11));
		builder.add((Component) edgesButton, cc.xy(4, 11));

		builder.addLabel(translate("FILL"), cc.xy(6, 11));
		builder.add((Component) fillButton, cc.xy(8, 11));
		
		builder.addSeparator(translate("GEOMETRY_HIGHLIGHT"), cc.xyw(1, 13, 9));
		
		builder.addLabel(translate("VERTEX"), cc.xy(2, 15));
		builder.add((Component) vertexButton, cc.xy(4, 15));
		
		builder.addLabel(translate("EDGE"), cc.xy(6, 15));
		builder.add((Component) edgeButton, cc.xy(8, 15));
		
		builder.addLabel(translate("FACE"), cc.xy(2, 17));
		builder.add((Component) faceButton, cc.xy(4, 17));
		
		page = builder.getPanel();
		return page;
	}
	
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
		
		// The buttons are null until getPage runs; in that case only the flag is stored.
		if ( backgroundButton != null )
		{
			backgroundButton.setEnabled( !readOnly );
			selectionButton.setEnabled( !readOnly );
			measureButton.setEnabled( !readOnly );
			minDistSet1Button.setEnabled( !readOnly );
			minDistSet2Button.setEnabled( !readOnly );
			entityDefButton.setEnabled( !readOnly );
			edgesButton.setEnabled( !readOnly );
			highlightButton.setEnabled( !readOnly );
			fillButton.setEnabled( !readOnly );
			vertexButton.setEnabled( !readOnly );
			edgesButton.setEnabled( !readOnly );
			faceButton.setEnabled( !readOnly );
			edgeButton.setEnabled( !readOnly );
		}
	}
	
	public void setConfiguration(Configuration configuration)
	{
	    this.configuration = configuration;
	}
	
	public void updateProperties()
	{
	    // When getButtonColor returns null, that profile entry is left unchanged.
	    SMColorsConfiguration colors = configuration.getSMConfiguration().getColorProfile();
	    Color color = getButtonColor(backgroundButton);
	    if (color != null)
	    {
	        // getRGB includes the alpha byte in the stored int.
	        colors.setColor(0, color.getRGB());
	    }

        color = getButtonColor(selectionButton);
        if (color != null)
        {
            colors.setColor(2, color.getRGB());
        }

        color = getButtonColor(measureButton);
        if (color != null)
        {
            colors.setColor(6, color.getRGB());
        }
        
        color = getButtonColor(minDistSet1Button);
        if (color != null)
        {
            colors.setColor(10, color.getRGB());
        }

        color = getButtonColor(minDistSet2Button);
        if (color != null)
        {
            colors.setColor(11, color.getRGB());
        }
        
        color = getButtonColor(entityDefButton);
        if (color != null)
        {
            colors.setColor(1, color.getRGB());
        }

        color = getButtonColor(edgesButton);
        if (color != null)
        {
            colors.setColor(3, color.getRGB());
        }
        
        color = getButtonColor(highlightButton);
        if (color != null)
        {
            colors.setColor(4, color.getRGB());
        }

        color = getButtonColor(fillButton);
        if (color != null)
        {
            colors.setColor(5, color.getRGB());
        }
        
        color = getButtonColor(vertexButton);
        if (color != null)
        {
            colors.setColor(7, color.getRGB());
        }

        color = getButtonColor(edgeButton);
        if (color != null)
        {
            colors.setColor(8, color.getRGB());
        }

        color = getButtonColor(faceButton);
        if (color != null)
        {
            colors.setColor(9, color.getRGB());
        }
    }
	
	
	public String getName()
	{
		// Both the tab name and the title go through translate, so they come from resource keys.
		return translate("COLORS");
	}

	public String getTitle()
	{
		return translate("3D-COLORS");
	}

}
