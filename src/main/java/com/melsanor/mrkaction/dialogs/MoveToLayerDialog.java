/*
 * Shows markup layers in a list for the user to pick one; each layer is wrapped in an item, and
 * the chosen item is unwrapped back to its layer.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.dialogs.ListDialog;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.vueframe.VueFrame;

public class MoveToLayerDialog extends ListDialog {
	
	/**
	 * Starts empty so selectLayer finds nothing before setLayers runs.
	 */
	MarkupLayerItem[] layerItems = new MarkupLayerItem[0];
	
	public MoveToLayerDialog(VueFrame frame) {
		super(
			frame,
			"MOVE_TO_LAYER",
			"LAYERS",
			new String[]{
				"OK",
				"CANCEL"
			},
			null,
			true
		);
	}
	
	public void setLayers(MarkupLayer[] layers) {
		// A null array keeps the current list.
		if(layers == null)
			return;
		layerItems = new MarkupLayerItem[layers.length];
		for(int i = 0; i < layers.length; i++)
			layerItems[i] = new MarkupLayerItem(layers[i]);
		list.setListData(layerItems);
	}
	
	public void selectLayer(MarkupLayer layer) {
		for(int i = 0; i < layerItems.length; i++)
			if(layerItems[i].getLayer() == layer) {
				list.setSelectedValue(layerItems[i], true);
				return;
			}
	}
	
	public MarkupLayer getSelectedLayer() {
		MarkupLayerItem item = (MarkupLayerItem)list.getSelectedValue();
		if(item == null)
			return null;
		return item.getLayer();
	}

	public void buttonPressed(int button) {
		switch(button) {
			case 0 : setAccepted(true); break;
			case 1 : setAccepted(false); break;
		}
		close();
	}

}
