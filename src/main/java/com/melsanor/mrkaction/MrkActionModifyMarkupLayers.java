/*
 * Edits markup layers through one of two dialogs. With no selected entity, or during a
 * collaboration session, a layers dialog (locked in a session) lists all markups. On OK, the
 * dialog's items are reconciled with the bean: items without a layer create one, modified items
 * rewrite name, visibility and colour, the active layer is switched, and earlier layers that no
 * item references are removed. The bean is notified and repainted only if any of these made a
 * change. With a selected entity outside a session, a move dialog reassigns the entity to a layer
 * of the active markup.
 */
package com.melsanor.mrkaction;

import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.Property;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntitySpec;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.mrkaction.dialogs.MarkupLayerItem;
import com.melsanor.mrkaction.dialogs.MarkupLayersDialog;
import com.melsanor.mrkaction.dialogs.MarkupMoveToLayerDialog;
import com.melsanor.util.Util;
import com.melsanor.vueframe.MarkupUtil;

import java.util.Vector;

public class MrkActionModifyMarkupLayers extends MrkActionMultiMenuWithCombo {
    public MrkActionModifyMarkupLayers() {
        super("MODIFY_MARKUP_LAYERS", "MODIFY_MARKUP_LAYERS_RMB", null);
        setMenuImagePriority((byte) -1);
        // The combo attached here supplies the layer list shown next to the menu.
        setCombo(new MrkActionMarkupLayersCombo());
        setForceComboView(false);
    }

    /**
     * Choosing from the menu behaves exactly like pressing the button.
     */
    public void choiceAction() {
        buttonPressed();
    }

    public void buttonPressed() {
        MarkupEntity entity = getMarkupBean().selectionGetEntity();
        boolean inMultiSession = false;
        // An active collaboration session forces the full layers dialog even when an entity is
        // selected, and opens it locked.
        if (getPerformer().getCollaborationBean() != null && getPerformer().getCollaborationBean().isInSession()) {
            inMultiSession = true;
        }
        if (entity == null || inMultiSession) {
            MarkupLayersDialog dlg = new MarkupLayersDialog(getFrame());
            Property mrkProp = getPerformer().getMarkupProperty();
            // The two permission flags are read from the markup property, with true passed as the
            // default for each.
            dlg.setAllowRename(MarkupUtil.getFlag(mrkProp, "AllowNewLayers", true));
            dlg.setAllowEdit(MarkupUtil.getFlag(mrkProp, "AllowModifyLayers", true));
            dlg.setMarkupData(getMarkupBean().getMarkups(), getMarkupBean().getActiveMarkup());
            dlg.setLocked(inMultiSession);
            dlg.show();
            if (dlg.isOkPressed()) {
                int i;
                // All layers across all markups are captured before any edit, so the removal pass
                // below can find layers the dialog dropped.
                MarkupLayer[] prevLayers = getAllMarkupLayers(getMarkupBean());
                MarkupLayerItem[] newLayerItems = dlg.getLayers();
                MarkupLayerItem activeItem = dlg.getSelectedLayer();
                boolean reallyChanged = false;
                for (int i2 = 0; i2 < newLayerItems.length; i2++) {
                    if (newLayerItems[i2].isModified()) {
                        reallyChanged = true;
                        MarkupLayer tempLayer = newLayerItems[i2].getLayer();
                        // An item without a layer is new: a layer is built with state 1 if visible
                        // or 0 if hidden, and its colour is converted by jToWinRGB.
                        if (tempLayer == null) {
                            PAN_LAYER layerInfo = new PAN_LAYER();
                            layerInfo.setName(newLayerItems[i2].getName());
                            layerInfo.setState(newLayerItems[i2].isVisible() ? 1 : 0);
                            layerInfo.setColor(Util.jToWinRGB(newLayerItems[i2].getColor()));
                            MarkupLayer newLayer = getMarkupBean().createMarkupLayer(layerInfo);
                            // Binding the created layer back to the item lets the active-layer
                            // step below select a newly added layer.
                            newLayerItems[i2].setLayer(newLayer, true);
                        } else {
                            MarkupLayer layerObj = newLayerItems[i2].getLayer();
                            PAN_LAYER layerInfo2 = layerObj.getInformation();
                            if (layerInfo2 == null) {
                                layerInfo2 = new PAN_LAYER();
                            }
                            // The existing information is copied and edited, then set back on the
                            // layer; a layer with no information starts from a fresh PAN_LAYER.
                            PAN_LAYER newLayerInfo = new PAN_LAYER(layerInfo2);
                            newLayerInfo.setName(newLayerItems[i2].getName());
                            newLayerInfo.setState(newLayerItems[i2].isVisible() ? 1 : 0);
                            newLayerInfo.setColor(Util.jToWinRGB(newLayerItems[i2].getColor()));
                            layerObj.setInformation(newLayerInfo);
                        }
                    }
                }
                MarkupLayer newActiveLayerRef = null;
                if (activeItem != null) {
                    newActiveLayerRef = activeItem.getLayer();
                }
                MarkupLayer activeLayer = getMarkupBean().getActiveMarkupLayer();
                // The active layer changes only when the chosen item has a layer and that layer
                // differs from the current active one.
                if (!(newActiveLayerRef == null || activeLayer == newActiveLayerRef)) {
                    getMarkupBean().setActiveMarkupLayer(newActiveLayerRef);
                    reallyChanged = true;
                }
                // Matching is by reference: a previous layer that no item points to is removed.
                // For example, if the layers were A, B and C and the items hold A and C, then B is
                // removed.
                for (i = 0; i < prevLayers.length; i++) {
                    boolean stillValid = false;
                    for (int j = 0; j < newLayerItems.length; j++) {
                        if (newLayerItems[j].getLayer() == prevLayers[i]) {
                            stillValid = true;
                            break;
                        }
                    }
                    if (!stillValid) {
                        boolean removeResult = getMarkupBean().removeMarkupLayer(prevLayers[i]);
                        // A removal counts as a change only if removeMarkupLayer reports success.
                        if (!reallyChanged && removeResult) {
                            reallyChanged = true;
                        }
                    }
                }
                if (reallyChanged) {
                    getMarkupBean().notifyMarkupChanged();
                    getMarkupBean().repaint();
                    return;
                }
                return;
            }
            return;
        }
        // The move dialog offers only the layers of the active markup, with the entity's current
        // layer preselected.
        MarkupMoveToLayerDialog dlg2 = new MarkupMoveToLayerDialog(getFrame());
        dlg2.setLayers(getMarkupBean().getActiveMarkup().getLayers());
        dlg2.selectLayer(entity.getMarkupLayer());
        dlg2.show();
        if (dlg2.isOkPressed()) {
            MarkupLayer toLayer = dlg2.getSelectedLayer();
            // The entity's spec is read, given the new layer, and written back through the bean,
            // so the move goes through the usual spec update.
            MarkupEntitySpec spec = getMarkupBean().getMarkupEntitySpec(entity);
            spec.setMarkupLayer(toLayer);
            getMarkupBean().setMarkupEntitySpec(entity, spec);
        }
    }

    /**
     * Flattens the layers of every markup, in markup order, into one array; a null markup list
     * yields an empty array.
     */
    static MarkupLayer[] getAllMarkupLayers(MarkupBean mrkBean) {
        Markup[] markups = mrkBean.getMarkups();
        Vector layers = new Vector();
        if (markups != null) {
            for (int i = 0; i < markups.length; i++) {
                for (MarkupLayer lyr : markups[i].getLayers()) {
                    layers.addElement(lyr);
                }
            }
        }
        MarkupLayer[] layerArray = new MarkupLayer[layers.size()];
        layers.copyInto(layerArray);
        return layerArray;
    }
}
