package com.melsanor.mrkaction.dialogs;

import com.melsanor.dialogs.TableDialog;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.COptionPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupColors;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.mrkaction.MultiMenuDefaults;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.util.Util;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.MessageFormat;

/**
 * This class is the dialog that lets the user manipulate the layers information for a drawing.
 * This includes adding and deleting layers, and setting layer properties.
 * <br>
 * This version handles multi-markup.
 * @see         com.melsanor.mrkaction.dialogs.LayerActionListener
 * @see         com.melsanor.mrkaction.dialogs.LayerTableModel
 * @see         com.melsanor.mrkaction.dialogs.MarkupLayerItem
 * @see         com.melsanor.mrkaction.dialogs.NewLayerDialog
 */
public class MarkupLayersDialog extends TableDialog implements KeyListener
{
	//------------------------------------------------------------------------------------------
	/**
	 * This instance holds the array of layers for this dialog. It is the same instance assigned
	 * to the layer table.
	 */
	protected LayerTableModel layerModel = null;
	
	/**
	 * This instance provides a handle to the markup for this dialog. 
	 */
	protected Markup markup = null;

	/**
	 * This instance holds the option labels for the confirmation prompt. ["OK","CANCEL"]
	 */
	private Object[] dialogOptions = null;

	/**
	 * This is a temporary buffer used to store the string resources
	 * for the sake of parsing.
	 */
	private StringBuffer messageBuffer = null;

	/**
	 * This instance provides a combo box so the user can change the active drawing layer.
	 */
	private CComboBox layerCombo = GUIFactory.createComboBox();

	/**
	 * This static instance holds the list of palette colors used to look up a color label.
	 */
	private static final Color paletteColors[] = MultiMenuDefaults.getDefaultColors();
	
	/**
	 * This static instance holds the list of colors names in the same order as the
	 * palette colors above.
	 */
	private static final String paletteKeys[] = MultiMenuDefaults.getDefaultLabels();

	/**
	 * This instance hold the color labels, in the same order as the palette colors.
	 */
	private String colorLabels[] = null;

	/**
	 * If this is true, this dialog will allow adding new layers.
	 * @see setAllowRename
	 */
	private boolean allowRename = true;

	/**
	 * If this is true, this dialog will allow layer editing.
	 * @see setAllowEdit
	 */
	private boolean allowEdit = true;

	/**
	 * This is set to a value of true if the dialog is locked, preventing
	 * both the external user interface and the internal "active layer" selector
	 * from being modified.
	 */
	private boolean locked = false;

	/**
	 * This array of keys is used for the dialog's command buttons.
	 */
	static private final String[] menuKeys = {"COLOR_LABEL", "ALLON", "ALLOFF", "TOGGLE", "NEW_LABEL", "SET_ACTIVE", "RENAME", "DELETE"};

	/**
	 * This is the title bar text used for the deactivation prompt.
	 * @see confirmDeactivate
	 */
	private String confirmTitle = "";

	/**
	 * This is the message format string used for the deactivation prompt.
	 * @see confirmDeactivate
	 */
	private MessageFormat confirmFormat;

	//+++++++ API
	/**
	 * This constructor re-uses the menu keys.
	 */
	public MarkupLayersDialog(VueFrame frame)
	{
		super(frame, "MARKUP_LAYERS", "MARKUP_LAYERS", menuKeys);
		addKeyListener(this);
	}

 	/**
	 * Initialize the components and dialog. This method is invoked
	 * when the dialog is about to be first displayed.
	 */
	protected void initDialog()
	{
		super.initDialog();
		dialogOptions = getDialogStrings(new String[]{"OK","CANCEL"});
		// The ACTIVE_LAYER_OFF resource is read as two parts in order: first the prompt title,
		// then the message format that takes the layer name as {0}.
		messageBuffer = Resources.loadStringBuffer("ACTIVE_LAYER_OFF",getResourceContext());
		confirmTitle = Resources.nextPart(messageBuffer);
		confirmFormat = new MessageFormat(Resources.nextPart(messageBuffer));
		String[] columnNames = getDialogStrings(new String[]{"MARKUP_NAME", "LAYER_NAME", "COLOR"});
 		addToContent((CComponent) createLabeledComponent("ACTIVE_LAYER", layerCombo, true), (Object) "South");
		layerModel = new LayerTableModel(columnNames);
		this.tableScrollPane.setPreferredSize(new Dimension(400,250));		
		this.table.setModel(layerModel);
		this.table.addActionListener(new LayerActionListener(this));
		// Four widths, one more than the three column names; the first is narrow, so the model
		// presumably adds a leading column of its own.
		int[] widths = {25,110,125,110};
		for( int i = 0; i < widths.length; i++ ) this.table.setPreferredColumnWidth(i,widths[i]);
		this.colorLabels = getDialogStrings(paletteKeys); // create our own color labels
 	}

	/**
	 * This method controls whether or not this dialog will allow adding new layers.
	 * @param allowRename
	 */
	public void setAllowRename(boolean allowRename)
	{
		this.allowRename = allowRename;
	}

	/**
	 * This method controls whether or not this dialog will allow editing.
	 * @param allowEdit
	 */
	public void setAllowEdit(boolean allowEdit)
	{
		this.allowEdit = allowEdit;
	}

	/**
	 * This method returns the color label based on the paletteColors order.
	 * @param color This instance provides the matching key.
	 * @return String
	 */
	private String labelForColor(Color color)
	{
		// colorLabels is filled in initDialog, so before the dialog has been shown every layer
		// gets a null label.
		if (color == null || this.colorLabels == null) return null;
		// Colors match by equals against the palette, and colorLabels shares the palette order, so
		// index i of one belongs with index i of the other.
		for( int i = 0; i < this.paletteColors.length; i++) if(color.equals(paletteColors[i])) return this.colorLabels[i];
		return null;
	}

	/**
	 * This method sets the color for the layer item, and will modify the color index appropriately.
	 * @param layerItem
	 * @param color
	 */
	public void applyColorToLayer(MarkupLayerItem layerItem, Color color)
	{
		layerItem.setColor(color,this.labelForColor(color));
	}

	/**
	 * This method re-applies the assigned color to all layers, forcing the layer's color index
	 * to be correct.
	 */
	public void refreshColors()
	{
		MarkupLayerItem[] layerItems = this.getLayers();
		if (layerItems == null) return;
		for (int i = 0; i < layerItems.length; i++) this.applyColorToLayer(layerItems[i],layerItems[i].getColor());
	}

	/**
	 * This method is used to set the markup data for this dialog. The data is set into
	 * the table, and the dialog will re-open.
	 * @param markups
	 * @param markup
	 */
	public void setMarkupData(Markup[] markups, Markup markup)
	{
		this.resetState();
		this.markup = markup; // used for determining commands enablement
		// The model is filled before refreshColors and populateLayerCombo, because both read the
		// layers back from it.
		this.layerModel.setMarkups(markups,true);
		this.refreshColors();
		this.populateLayerCombo();
		this.refresh();
		this.updateButtons();
	}

	/**
	 * This method sets the enablement for the buttons based
	 * on the markup and currently selected row.
	 */
	private void updateButtons()
	{
		Markup currentMarkup = this.getMarkup();
		//----
		int rowIndex = this.table.getSelectedRow();
		boolean selected = true;
		boolean active = true;
		boolean multiple = false;
		if (rowIndex >= 0)
		{
			// Layers from several markups share one table, so "active" means the selected row
			// belongs to the markup given to setMarkupData.
			Markup markup = this.layerModel.getItemAt(rowIndex).getMarkup();
			active = (markup == currentMarkup); // true if for the active markup
			//----
			//-- Check if multiple layers with the same markup...
			MarkupLayerItem layerItems[] = this.getLayers();
			int counter = 0;
			for (int i = 0; i < layerItems.length; i++)
			{
				if(layerItems[i].getMarkup() == markup) counter ++;
			}
			multiple = counter > 1;
		}
		else selected = false;
		// update buttons
		boolean editable = currentMarkup == null || !currentMarkup.isReadOnly();
		// Button indices run two ahead of menuKeys because 0 and 1 are the OK and CANCEL buttons,
		// as executeCommand shows; index 2 is COLOR_LABEL and 9 is DELETE, so reordering menuKeys
		// shifts every index here.
		this.getButtons()[2].setEnabled(!this.locked && selected && active && editable && this.allowEdit);
		this.getButtons()[5].setEnabled(selected);
		// NEW_LABEL stays enabled with no row selected, because a new layer always goes to the
		// dialog's own markup rather than to a selected row.
		this.getButtons()[6].setEnabled(!this.locked && (!selected || active) && editable && this.allowEdit && this.allowRename);
		this.getButtons()[7].setEnabled(!this.locked && selected && active);
		this.getButtons()[8].setEnabled(!this.locked && selected && active && editable && this.allowEdit);
		// DELETE needs the row's markup to keep at least one other layer, matching the count check
		// in executeCommand, so a markup is never left with no layers.
		this.getButtons()[9].setEnabled(!this.locked && selected && active && multiple);
		// update active layer enablement
		boolean enabled;
		if (this.locked) enabled = false;
		else
		{
			enabled = true;
			// With a row selected, the active layer combo is usable only when that row belongs to
			// the dialog's markup, because the combo lists only that markup's layers.
			if (selected) enabled = active;
		}
		this.layerCombo.setEnabled(enabled);
	} // end

	/**
	 * This method returns the markup for the dialog.
	 * @return Markup
	 */
	private Markup getMarkup() { return this.markup;}

	/**
	 * This method returns the list of layers. This list is updated when the user changes selection.
	 * @return MarkupLayerItem[] array of layer items.
	 */
	public MarkupLayerItem[] getLayers() { return this.layerModel.getItems();}

	/**
	 * This method returns the markup layer assigned to the active combo item.
	 * @return MarkupLayerItem
	 */
	public MarkupLayerItem getSelectedLayer() { return (MarkupLayerItem)layerCombo.getCSelectedItem();}

	/**
	 * This method populates the active layer combo.
	 */
	private void populateLayerCombo()
	{
		Markup currentMarkup = getMarkup();
		MarkupLayerItem[] layerItems = layerModel.getItems();
		//----
		layerCombo.removeAllItems();
		MarkupLayer activeLayer = currentMarkup.getActiveLayer();
		MarkupLayerItem itemToSelect = null; // null = none selected
		// Returning here leaves the combo empty, so getSelectedLayer gives null and
		// confirmDeactivate shows no prompt.
		if(activeLayer == null) return;
		for( int i = 0; layerItems != null && i < layerItems.length; i++ )
		{
			if( layerItems[i].getMarkup() == currentMarkup )
			{
				layerCombo.addItem(layerItems[i]);
				if( layerItems[i].getLayer() == activeLayer ) itemToSelect = layerItems[i];
			}
		}
		//--- Select the active item (our fallback is the first item)
		if( itemToSelect != null)
		{
			layerCombo.setSelectedItem(itemToSelect);
		}
		else
		{
			Messages.msg("unable to find active layer setting default");
			// This falls back to the first of the markup's layers; it still assumes at least one
			// layer was added.
			layerCombo.setSelectedIndex(0);
		}
	} // end

	/**
	 * This method is used to lock the dialog, preventing both active layer change
	 * and most button commands. This method does not allow you to unlock the dialog. You must
	 * close the dialog and re-open it to get a fresh state.
	 * @param lock A boolean value.
	 */
	public void setLocked(boolean lock)
	{
		// Passing false does nothing; once locked, the dialog stays locked until it is closed and
		// reopened.
		if(lock)
		{
			this.locked = true;
			this.getButtons()[2].setEnabled(false);
			this.getButtons()[6].setEnabled(false);
			this.getButtons()[7].setEnabled(false);
			this.getButtons()[8].setEnabled(false);
			this.getButtons()[9].setEnabled(false);
			this.layerCombo.setEnabled(false);
		}
	}

	/**
	 * This method is a dispatcher for the dialog's command execution.
	 * After a layer command the dialog is refreshed.
	 * @param command The execute index.
	 */
	public void buttonPressed(int command)
	{
		// get the selected layer for the row
		int rowIndex = this.table.getSelectedRow();
		MarkupLayerItem selectedLayer = null;
		if (rowIndex >= 0) selectedLayer = this.layerModel.getItemAt(rowIndex);
		//----
		switch (command)
		{
		case 0: // ok
			if(this.confirmDeactivate())
			{
				this.setAccepted(true);
				this.close();
			}
			return;
		case 1: // cancel
			this.setAccepted(false);
			this.close();
			return;
		case 2: // COLOR_LABEL - the selected layer's color
			if (selectedLayer != null)
			{
				LayerColorDialog colorDialog = new LayerColorDialog(this.m_frame);
				colorDialog.setColor(selectedLayer.getColor());
				colorDialog.show();
				// Editability is checked after the color dialog closes, so a read-only layer can
				// still open the chooser, but its color does not change.
				if(colorDialog.isAccepted() && this.isLayerEditable(selectedLayer))
				{
					this.applyColorToLayer(selectedLayer, colorDialog.getColor());
					//-- Record color value into 'DEF_LAYERCOLOR':
					VueFrame frame = getFrame();
					// The new color is stored in Windows RGB form as the default for later new
					// layers; case 6 reads it back with fromWinRGB and falls back to red.
					int winColor = MarkupColors.toWinRGB(colorDialog.getColor());
					frame.getProfile2().addInteger("Markup Options","DEF_LAYERCOLOR", winColor);
					selectedLayer.refresh();
				}
			}
			break;
		case 3: // ALL ON
			this.layerModel.setAllVisible(true,true);
			break;
		case 4: // ALL OFF
			this.layerModel.setAllVisible(false,true);
			break;
		case 5: // TOGGLE - the selected layer's visibility
			if (selectedLayer != null)
			{
				selectedLayer.setVisible(!selectedLayer.isVisible());
				selectedLayer.refresh();
			}
			break;
		case 6: // NEW
		{
			String layerName = promptLayerName();
			// A blank or whitespace-only name is ignored; promptLayerName already trims, so the
			// trim here only repeats that.
			if( (layerName != null) && !layerName.trim().equals(""))
			{
				MarkupLayerItem newItem = new MarkupLayerItem(this.getMarkup(), layerName,
				MarkupColors.fromWinRGB(getFrame().getProfile2().getInteger("Markup Options","DEF_LAYERCOLOR",Util.jToWinRGB(Color.red.getRGB()))), true);
				this.layerModel.addItem(newItem);
				//-- Add to layer combo.
				layerCombo.addItem(newItem);
				// Running the new item through applyColorToLayer sets its palette label; a color
				// not in the palette gets a null label.
				this.applyColorToLayer(newItem, newItem.getColor());
				newItem.refresh();
			}
		} break;
		case 7: // SET_ACTIVE
			if (selectedLayer != null) this.layerCombo.setSelectedItem(selectedLayer);
			break;
		case 8: // RENAME
			if (selectedLayer != null)
			{
				String layerName = promptLayerName();
				if ((layerName != null) && !layerName.equals("") && this.isLayerEditable(selectedLayer))
				{
					selectedLayer.setName(layerName);
					selectedLayer.refresh();
					this.layerCombo.invalidate(); // so the selected name is updated
				}
			}
			break;
		case 9: // DELETE
			if (selectedLayer != null && this.isLayerEditable(selectedLayer))
			{
				//-- Only delete if the markup keeps at least one other layer
				Markup currentMarkup = selectedLayer.getMarkup();
				MarkupLayerItem layerItems[] = this.layerModel.getItems();
				int counter = 0;
				for (int i = 0; i < layerItems.length; i++)
				{
					if (layerItems[i].getMarkup() == currentMarkup)
					{
						counter ++;
						if (counter > 1) break;
					}
				}
				// Returning skips the refresh at the end, so the table stays as it was when the
				// last layer of a markup is refused.
				if(counter <=1) return;
				//---
				this.layerModel.removeItem(selectedLayer);
				// The item leaves both the model and the combo so the combo cannot offer a deleted
				// layer as the active one.
				layerCombo.removeItem(selectedLayer);
				layerCombo.invalidate(); // force resize of combo
 				layerCombo.validate();
			}
		} // end sub command switch
		this.refresh();
	} // end

	/**
	 * This method returns true if the layer instance is editable.
	 * @param layerItem This instance provides the layer item to use for the check.
	 * @return boolean true if the layer is editable.
	 */
	private boolean isLayerEditable(MarkupLayerItem layerItem)
	{
		// A layer item with no backing layer counts as editable, so new, unsaved items can be
		// changed.
		if (layerItem == null || layerItem.getLayer() == null) return true; // for the defaults sake
		return !layerItem.getLayer().isReadOnly();
	}

	/**
	 * This is the super refresh override.
	 */
	protected void refresh()
	{
		this.table.setModel(this.layerModel);
		super.refresh();
	}

	/**
	 * This method is used to allow the user to type in a layer name.
	 * @return String representing the layer name.
	 */
	private String promptLayerName()
	{
		NewLayerDialog layerDialog = new NewLayerDialog(this.m_frame);
		layerDialog.setLayersDialog(this);
		layerDialog.show();
		return layerDialog.isAccepted() ? layerDialog.getLayerName().trim() : null; // the typed name, not the component name
	}

	/**
	 * This method is used to prompt the user to deactivate
	 * the active layer. This method will return true if OK was
	 * selected in the dialog (or if no prompt was shown).
	 * @return boolean true if OK to change.
	 */
	private boolean confirmDeactivate()
	{
		MarkupLayerItem activeItem = this.getSelectedLayer();
		if (activeItem != null && !activeItem.isVisible())
		{
			//-- The chosen active layer is hidden; ask before continuing.
			COptionPane optionPane = GUIFactory.createOptionPane();
			Object[] args = {activeItem.getName()};
			// Option index 0 is "OK", so only that answer lets the dialog close; closing the
			// prompt or picking CANCEL keeps it open.
			int selectedIndex = optionPane.showOptionDialog(getDialogComponent(), this.confirmFormat.format(args), this.confirmTitle,
			0, 3, null, this.dialogOptions, this.dialogOptions[0]);
			switch(selectedIndex)
			{
			case 0: return true;
			default: return false;
			}
		}
		return true;
	} // end confirm

	//+++++++++ Event Listener routines **********
	/**
	 * Method to receive VK_ENTER events.
	 * @param event
	 */
	public void keyPressed(KeyEvent event)
	{
		// Enter is handled only while the table has focus, so it toggles the selected row's
		// visibility instead of pressing a default button.
		if(event.getKeyCode() == KeyEvent.VK_ENTER && this.table.hasFocus())
		{
			this.buttonPressed(5); // toggle visibility for the selection
			event.consume();
		}
	}
	/**
	 * This listener routine method is required.
	 * @param event
	 */
	public void keyReleased(KeyEvent event){}
	/**
	 * This listener routine method is required.
	 * @param event
	 */
	public void keyTyped(KeyEvent event){}

	/**
	 * This method, used for internal notification purposes, tells
	 * the buttons to refresh.
	 * @param dialog
	 */
	static void refreshButtons(MarkupLayersDialog dialog)
	{
		dialog.updateButtons();
	}
}
