package com.melsanor.mrkaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntitySpec;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.markupbean.event.MarkupEventListener;
import com.melsanor.mrkaction.MrkActionModifyArrowStyle;
import com.melsanor.mrkaction.MrkActionModifyFillColor;
import com.melsanor.mrkaction.MrkActionModifyFillType;
import com.melsanor.mrkaction.MrkActionModifyLineColor;
import com.melsanor.mrkaction.MrkActionModifyLineStyle;
import com.melsanor.mrkaction.MrkActionModifyLineThickness;
import com.melsanor.util.Util;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.text.ParseException;

/**
 * This dialog lets the user modify the properties of the selected markup entity, or the
 * defaults when nothing is selected.
 * <br>
 * This dialog takes an associated frame, which it uses to obtain a markup bean event
 * broadcaster.
 */
public class MarkupEntityPropertiesDialog extends VueBasicDialog implements MarkupEventListener
{
	//------------------------------------------------------------------------------------------
	//--- Text fields...
	private CComboBox lineColorCombo = GUIFactory.createComboBox();
	private CComboBox lineStyleCombo = GUIFactory.createComboBox();
	private CComboBox thicknessCombo = GUIFactory.createComboBox();
	private CTextField widthField = GUIFactory.createTextField();

	private CComboBox arrowStyleCombo = GUIFactory.createComboBox();

	private CComboBox fillTypeCombo = GUIFactory.createComboBox();
	private CComboBox fillColorCombo = GUIFactory.createComboBox();

	private CComboBox layerCombo = GUIFactory.createComboBox();
		
	//-- Declare action instances...

	private MrkActionModifyLineThickness thicknessAction = null;

	private MrkActionModifyLineStyle lineStyleAction = null;

	private MrkActionModifyLineColor lineColorAction = null;

	private MrkActionModifyFillType fillTypeAction = null;

	private MrkActionModifyFillColor fillColorAction = null;

	private MrkActionModifyArrowStyle arrowStyleAction = null;

	public MarkupEntityPropertiesDialog(VueFrame frame)
	{
		super(frame, "MARKUP_ENTITY_PROPERTIES");
	}

	/**
	 * This method creates and initializes the various action instances that this dialog
	 * will use as a controler.
	 */
	private final void initActions()
	{
		//-- Set up the Line Thickness action...
		VueFrame frame = this.getFrame();
		this.thicknessAction = new MrkActionModifyLineThickness();
		// Every action is set not to apply immediately, so combo changes take effect only through
		// applyChanges when OK is pressed; cancel discards them.
		this.thicknessAction.setApplyImmediately(false);
		this.thicknessAction.setItemViewPriority();
		this.thicknessAction.setFrame(frame);
		//-- Set up the Line Style action...
		this.lineStyleAction = new MrkActionModifyLineStyle();
		this.lineStyleAction.setApplyImmediately(false);
		this.lineStyleAction.setFrame(frame);
		//-- Set up the Line Color action...
		this.lineColorAction = new PropertiesLineColorAction(this);
		this.lineColorAction.setApplyImmediately(false);
		this.lineColorAction.setFrame(frame);
		//-- Set up the Fill Type action...
		this.fillTypeAction = new MrkActionModifyFillType();
		MarkupEntitySpec spec = this.getCurrentSpec(); // pick up from current selection

		// The fill type is seeded from the current spec before the combo is attached, so the combo
		// opens on the selection's value.
		if( spec != null ) this.fillTypeAction.setFillType(spec.getFillType());
		
		this.fillTypeAction.setApplyImmediately(false);
		this.fillTypeAction.setFrame(frame);
		//-- Set up the Fill Color action...
		this.fillColorAction = new PropertiesFillColorAction(this);
		this.fillColorAction.setApplyImmediately(false);
		this.fillColorAction.setFrame(frame);
		//-- Set up the Arrow Style action...
		this.arrowStyleAction = new MrkActionModifyArrowStyle();
		this.arrowStyleAction.setApplyImmediately(false);
		this.arrowStyleAction.setFrame(frame);
		//-- Make the custom width field read-only
		this.widthField.setEditable(false);
		//-- Populate layer combo
		this.populateLayers();
	}

	public void initDialog()
	{
		super.initDialog(); // load constant strings for labels and title
		//-- Initialize actions before active UI setup
		this.initActions();
		CLabel lineStyleLabel = this.createLabel("LINESTYLE");
		CLabel lineColorLabel = this.createLabel("LINECOLOR");
		CLabel thicknessLabel = this.createLabel("LINETHICKNESS");
		CLabel widthLabel = this.createLabel("WIDTH_PIXELS");
		CLabel arrowStyleLabel = this.createLabel("ARROWSTYLE");
		CLabel fillTypeLabel = this.createLabel("FILLTYPE");
		CLabel fillColorLabel = this.createLabel("FILLCOLOR");
		CLabel layerLabel = this.createLabel("MARKUP_LAYERS");
		//-- Layout...
		CPanel body = GUIFactory.createPanel(new StackLayout(2,4,4,6));
		body.setBorder(GUIFactory.createEmptyBorder(new Insets(0,0,2,0)));
		body.add((Component) lineColorLabel);
		body.add((Component) this.lineColorCombo);
		body.add((Component) lineStyleLabel);
		body.add((Component) this.lineStyleCombo);
		body.add((Component) thicknessLabel);
		body.add((Component) this.thicknessCombo);
		body.add((Component) widthLabel);
		body.add((Component) this.widthField);
		body.add((Component) arrowStyleLabel);
		body.add((Component) this.arrowStyleCombo);
		body.add((Component) fillTypeLabel);
		body.add((Component) this.fillTypeCombo);
		body.add((Component) fillColorLabel);
		body.add((Component) this.fillColorCombo);
		body.add((Component) layerLabel);
		body.add((Component) this.layerCombo);
		//---
		this.attachActions();
		this.setComboHeights();
		this.setContent(body);
	} // end

	/**
	 * This method sets the preferred heights for the combo boxes and the width field to 22 pixels.
	 */
	private void setComboHeights()
	{
		CComponent[] combos = {this.lineStyleCombo,this.lineColorCombo,this.thicknessCombo,this.widthField,this.arrowStyleCombo,this.fillTypeCombo,this.fillColorCombo, this.layerCombo};
		for( int i = 0; i < combos.length; i++)
		{
			Dimension d = combos[i].getPreferredSize();
			d.height = 22;
			combos[i].setPreferredSize(d);
		}
	}

	/**
	 * This method populates the layers combo. It also selects the current layer.
	 */
	private void populateLayers()
	{
		MarkupBean markupBean = this.getVueBean().getMarkupBean();

		MarkupEntitySpec spec = this.getCurrentSpec(); // get the selected item
		// getCurrentSpec returns null when there is no markup bean, and this method would then
		// fail; initActions only guards the fill type step.
		MarkupLayer layer = spec.getMarkupLayer();
		Markup selectedMarkup = spec.getMarkup();
		Markup markups[] = markupBean.getMarkups();
		Markup activeMarkup = markupBean.getActiveMarkup();
		// The layers come from the markup that owns the selected spec when it is among the bean's
		// markups; otherwise the bean's active markup is used.
		for(int i = 0; i < markups.length; i++) if(selectedMarkup == markups[i]) { activeMarkup = markups[i]; break; }
		MarkupLayer layers[] = activeMarkup.getLayers();
		for(int i = 0;i < layers.length; i++)
		{
			MarkupLayerItem layerItem = new MarkupLayerItem(layers[i]);
			layerCombo.addItem(layerItem);
			if(layers[i] == layer) layerCombo.setSelectedItem(layerItem);
		}
	}

	/**
	 * The sub-classed version of the method sets the attributes based on the appropriate
	 * controller selection.
	 * @param command the number that corresponds to the proper button.
	 */
	public void buttonPressed(int command)
	{
		switch (command)
		{
			case 0: // ok [The order matches the resource identifier]
				if( this.validateWidth() ) // is the specified width valid or do we need to set first...
				{
					this.applyChanges();
					this.setAccepted(true);
					this.close();
				}
			break;
			case 1: // cancel
				this.setAccepted(false);
				this.close();
			break;
			case 2: // help
				getFrame().showHelp();
			break;
		} // end sub command switch
	}

	/**
	 * This is the super close
	 */
	public void close()
	{
		super.close();
		// Actions are detached on every close, including cancel and help-free paths, so the dialog
		// stops listening to the broadcaster.
		this.detachActions();
	}

	/**
	 * This method connects all of the action instances to their controls and updates them
	 * with the initial markup selection state.
	 */
	private void attachActions()
	{
		this.thicknessAction.addViewToContext(this.thicknessCombo);
		this.thicknessAction.updateData();
		this.thicknessAction.viewActivated();
		this.lineStyleAction.addViewToContext(this.lineStyleCombo);
		this.lineStyleAction.updateComboChoice();
		this.lineStyleAction.viewActivated();
		this.lineColorAction.addViewToContext(this.lineColorCombo);
		this.lineColorAction.updateData();
		this.lineColorAction.viewActivated();
		this.fillTypeAction.addViewToContext(this.fillTypeCombo);
		this.fillTypeAction.updateComboChoice();
		this.fillTypeAction.viewActivated();
		this.fillColorAction.addViewToContext(this.fillColorCombo);
		this.fillColorAction.updateData();
		this.fillColorAction.viewActivated();
		this.arrowStyleAction.addViewToContext(this.arrowStyleCombo);
		this.arrowStyleAction.updateData();
		this.arrowStyleAction.viewActivated();
		MarkupBean markupBean = this.getVueBean().getMarkupBean();
		// The dialog registers last, after every view is attached, so a spec event cannot reach it
		// before its controls are in place.
		markupBean.getMarkupBroadcaster().addMarkupEventListener(this); // show changes in selection or spec
	}
	
	/**
	 * This method removes all of the action instances from their controls and
	 * deregisters this dialog from the markup broadcaster.
	 */
	public void detachActions()
	{
		if (this.thicknessAction != null) this.thicknessAction.removeViewFromContext(this.thicknessCombo);
		if (this.lineStyleAction != null) this.lineStyleAction.removeViewFromContext(this.lineStyleCombo);
		if (this.lineColorAction != null) this.lineColorAction.removeViewFromContext(this.lineColorCombo);
		if (this.fillTypeAction != null) this.fillTypeAction.removeViewFromContext(this.fillTypeCombo);
		if (this.fillColorAction != null) this.fillColorAction.removeViewFromContext(this.fillColorCombo);
		if (this.arrowStyleAction != null) this.arrowStyleAction.removeViewFromContext(this.arrowStyleCombo);
		MarkupBean markupBean = this.getVueBean().getMarkupBean();
		markupBean.getMarkupBroadcaster().removeMarkupEventListener(this); // deregister
	}

	/**
	 * This method will validate the text of the width field. It will reset the text to a valid
	 * value and prompt the user if the value is invalid.
	 * @return boolean true if valid or if no custom width is in effect.
	 */
	private boolean validateWidth()
	{
		boolean valid = true;
		double width = 0;
		// The text field is checked only when a custom width is in effect; otherwise the thickness
		// comes from the combo choice.
		if (!this.thicknessAction.getCustomLineWidth()) return true;  // no custom width in effect
		String aString = this.widthField.getText().trim();
		try
		{
			width = Util.parseDouble(aString);
			// An out-of-range value resets the field to the nearer bound and blocks OK, so the
			// user sees the clamped value before confirming.
			if(width < LineThicknessDialog.minThickness)
			{
				this.showMessage("ENTERRANGEINT",new String[]{formatNumber((double)LineThicknessDialog.minThickness), formatNumber((double)LineThicknessDialog.maxThickness)});
				this.widthField.setText(formatNumber((double)LineThicknessDialog.minThickness));
				valid = false;
			}
			if(width > LineThicknessDialog.maxThickness)
			{
				this.showMessage("ENTERRANGEINT", new String[]{formatNumber((double)LineThicknessDialog.minThickness), formatNumber((double)LineThicknessDialog.maxThickness)});
				this.widthField.setText(formatNumber((double)LineThicknessDialog.maxThickness));
				valid = false;
			}
		}
		catch (ParseException parseException)
		{
			this.showErrorMessage("ASKDOUBLE");
			this.widthField.setText("");
			valid = false;
		}
		// The parsed width is given to the action only when valid, so applyChanges never reads a
		// width that was refused.
		if(valid) thicknessAction.setSelectedLineWidth(width);
		return valid;
	} // end validation check

	/**
	 * This method takes the current action values and applies them to the current markup
	 * selection.
	 */
	private void applyChanges()
	{
		MarkupBean bean = this.getVueBean().getMarkupBean();
		MarkupEntitySpec currentSpec = getCurrentSpec(); // get the selected object or the default

		//-- change the active layer based on the current selection (do this first)
		MarkupLayerItem layer = (MarkupLayerItem)layerCombo.getCSelectedItem();
		// The layer is set before the other properties are copied in, so they land on the spec
		// that already carries the chosen layer.
		if(layer != null) currentSpec.setMarkupLayer(layer.getLayer());

		double thickness = this.thicknessAction.getSelectedLineWidth();
		currentSpec.setLineWidth(thickness);
		currentSpec.setLineWidthAbsolute(true);
		//-- Now make it the default as well
		bean.getMarkupEntitySpec().setLineWidth(thickness);
		bean.getMarkupEntitySpec().setLineWidthAbsolute(true);
		int style = this.lineStyleAction.getSelectedLineStyle();
		currentSpec.setLineType(style);
		this.lineStyleAction.setLineStyle(style);
		bean.getMarkupEntitySpec().setLineType(style);
		Color color = this.lineColorAction.getSelectedLineColor();
		currentSpec.setColor(color);
		bean.getMarkupEntitySpec().setColor(color);
		int fillType = this.fillTypeAction.getSelectedFillType();
		currentSpec.setFillType(fillType);
		getFrame().getProfile2().addInteger("Markup Options","DEF_FILLTYPE",fillType);
		this.fillTypeAction.setFillType(fillType);
		bean.getMarkupEntitySpec().setFillType(fillType);
		color = this.fillColorAction.getSelectedFillColor();
		currentSpec.setFillColor(color);
		bean.getMarkupEntitySpec().setFillColor(color);
		int arrowStyleChoice = this.arrowStyleAction.getSelectedArrowStyle();
		this.arrowStyleAction.setArrowStyleChoice(arrowStyleChoice, currentSpec);
		this.arrowStyleAction.setArrowStyleChoice(arrowStyleChoice, bean.getMarkupEntitySpec());

		MarkupEntity entity = bean.selectionGetEntity(); // get selection
		if( entity == null)
			bean.setMarkupEntitySpec(currentSpec); // update default
		else
			bean.setMarkupEntitySpec(entity, currentSpec);
		//-- Record header class if creation mode...
		if( bean.getActionMode() == 'A')
		{
			String className = bean.getMarkupEntityName();
			bean.setMarkupEntityClass(className);
			bean.setActionMode('A',false);
		}
		//-- SEND change notification.
		MarkupEvent e = new MarkupEvent(bean,16,bean.getActiveMarkup());
		bean.getMarkupBroadcaster().notifyListeners(e);
	} // end apply changes

	/**
	 * This method implements the MarkupEventListener for this dialog.
	 * @param e this instance provides the current event information for the dialog.
	 */
	public void onMarkupEvent(MarkupEvent e)
	{
		switch(e.getEvent())
		{
			case 16: // update the custom width field from the thickness action
				if( this.thicknessAction == null ) break;
				// The line width is rounded to the nearest whole pixel for display; 2.5 shows as 2
				// and 3.5 as 4, since rint rounds halves to even.
				int pixels = (int)Math.rint(this.thicknessAction.getSelectedLineWidth());
				String text = Integer.toString(pixels);
				this.widthField.setText(text);
				this.widthField.setEditable(this.thicknessAction.getCustomLineWidth());
			break;
		}
	}

	/**
	 * This method returns the spec of the selected markup entity, or the default markup spec.
	 */
	private MarkupEntitySpec getCurrentSpec()
	{
		MarkupBean markupBean = this.getVueBean().getMarkupBean();
		if (markupBean == null) return null;
		MarkupEntity entity = markupBean.selectionGetEntity();
		MarkupEntitySpec spec = null; // either the selected item or the default
		if (entity == null)
			spec  = markupBean.getMarkupEntitySpec();
		else
			spec = markupBean.getMarkupEntitySpec(entity);
		return spec;
	}
} // end main class
