/*
 * Lists the active markup's layers by name in a combo and makes the chosen one the markup bean's
 * active layer. updateLayers rebuilds the names and reselects the active layer on view activation
 * and on markup events 8, 10, 11 and 12. A choice that changes the layer, and each successful
 * reselection, saves the layer name under Markup Options/LastActiveLayer in the profile.
 */
package com.melsanor.mrkaction;

import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.markupbean.event.MarkupEvent;

public class MrkActionMarkupLayersCombo extends MrkActionCombo {

	public MrkActionMarkupLayersCombo() {
		super(null);
	}
	public void addViewToContext(Object context, String view) {
		super.addViewToContext(context, view);
		register();
	}
	private void refreshLayerNames() {
		MarkupLayer[] layers = getActiveLayers();

		
		if (layers != null) {
			String[] layerNames = new String[layers.length]; 
			for (int i = 0; i < layers.length; i++) {
				layerNames[i] = layers[i].getInformation().getName();
			}
			setValues(layerNames);
		}
		else {
			resetValues();
		}
	}
	/**
	 * Matches by identity. A null layer or no layers empties the combo, and a layer not in the
	 * list leaves the choice and the saved name unchanged.
	 */
	private void selectLayer(MarkupLayer layer) {
		MarkupLayer[] layers = getActiveLayers();
		if ((layers == null) || (layer == null)){
			resetValues();
			return;
		}
		for (int i = 0; i < layers.length; i++) {
			if (layer == layers[i]) {
				setChoice(i);
				saveLastActiveLayer(layer);
				break;
			}
		}
	}
	private void saveLastActiveLayer(MarkupLayer active) {
		getProfile().addString("Markup Options", "LastActiveLayer", active.getName());
	}
	public MarkupLayer getLayer(int index) {
		MarkupLayer[] layers = getActiveLayers();
		return (layers != null) ? layers[index] : null;
	}
	/**
	 * Out-of-range indices and a missing markup are ignored. The layer is switched, listeners
	 * notified and the name saved only when it differs; action mode 'A' is set again with false in
	 * either case.
	 */
	public void choiceAction(int index) {
		MarkupLayer[] layers = getActiveLayers();

		if ((layers == null) || (index < 0) || (index >= layers.length)) {
			return;
		}
		if (getMarkupBean().getActiveMarkupLayer() != layers[index]) {
			getMarkupBean().setActiveMarkupLayer(layers[index]);
			getMarkupBean().notifyMarkupChanged();
			saveLastActiveLayer(layers[index]);
		}
		if (getMarkupBean().getActionMode() == 'A') {
			getMarkupBean().setActionMode('A', false);
		}
	}

	public void updateLayers() {
		refreshLayerNames();
		MarkupBean mb = getMarkupBean();
		if (mb != null) {
			selectLayer(mb.getActiveMarkupLayer());
		}
	}
	
	public void viewActivated() {
		setEnabled(true);
		updateLayers();
	}

	public void onMarkupEvent(MarkupEvent e) {
		switch(e.getEvent()) {
		case 8:
		case 10:
		case 11:
		case 12:
			updateLayers();
			break;
		}
	}
	/**
	 * Null when the markup bean or its active markup is missing; callers treat that as no layers.
	 */
	private MarkupLayer[] getActiveLayers(){
		if (getMarkupBean() == null){
    		return null;
    	}
    	Markup markup = getMarkupBean().getActiveMarkup();
		if (markup == null){
    		return null;
    	}
		return markup.getLayers();
	}

	/**
	 * On only when requested and no collaboration session is running; does nothing before the
	 * combo exists.
	 */
	public void setEnabled(boolean enabled) {
		if( comboBox != null) {
			boolean clbMode = false;
			if( getPerformer().getCollaborationBean() != null) {
				if (getPerformer().getCollaborationBean().isInSession()) {
					clbMode = true;
				}
			}
			comboBox.setEnabled(enabled && (!(clbMode)) );
		}
	}  
}
