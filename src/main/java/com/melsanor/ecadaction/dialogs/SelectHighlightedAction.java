/*
 * Selects and highlights, in the selection viewer's 2D view, the entities whose RefDes attribute
 * appears in the label of any selected table row. Each entity from the owner is tested against
 * every selected row and kept only once. The result replaces the viewer's selector and highlight
 * only when it differs from the current selection, and an empty result clears an existing
 * selection. Afterwards a message is shown if the matched entities have no usable extents but some
 * have a non-abstract definition.
 */
package com.melsanor.ecadaction.dialogs;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.gui.CTable;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DSelector;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.Vue2DController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Selects and highlights the entities whose reference designators appear in the selected table rows.
 */
class SelectHighlightedAction implements ActionListener {
    private CTable table;
    private final BomGenerator owner;

    SelectHighlightedAction(BomGenerator owner, CTable table) {
        this.owner = owner;
        this.table = table;
    }

    /**
     * Copies str without any occurrence of c; for example, "R1, R2" with a space becomes "R1,R2".
     */
    public String removeChar(String str, char c) {
        String r = "";
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != c)
                r += str.charAt(i);
        }
        return r;
    }

    /**
     * @param e the action event
     */
    public void actionPerformed(ActionEvent e) {
        // With a null selection array nothing is changed.
        int[] rows = this.table.getSelectedRows();
        if (rows != null) {
            Vector highlightEntities = new Vector();
            Enumeration entities = this.owner.getEntities();
            if (entities != null) {
                while (entities.hasMoreElements()) {
                    Vue2DEntity ent = (Vue2DEntity) entities.nextElement();
                    for (int i = 0; i < rows.length; i++) {
                        String refDes = this.owner.tableModel.getRowLabel(rows[i]);
                        if (refDes != null && !refDes.trim().equals("")) {
                            // Wrapping in commas makes only whole designators match. The label
                            // "R1, R2" becomes " ,R1,R2,", and entity R2 gives ",R2,", found at
                            // index 4, while R10 gives ",R10," and no match. The leading space
                            // puts even the first designator at index 1, so the > 0 test accepts
                            // it.
                            refDes = " ," + removeChar(refDes, ' ') + ",";
                            String currEntRefDes = ("," + ent.getAttribute("RefDes") + ",");
                            if (refDes.indexOf(currEntRefDes) > 0) {
                                if (!highlightEntities.contains(ent)) {
                                    highlightEntities.addElement(ent);
                                }
                            }
                        }
                    }
                }
            }
            Vue2DController mVue2DController = BomGenerator.getSelectionViewer(this.owner).getController().get2DController();
            Vue2DSelector setSel = mVue2DController.getSelector();
            Vue2DEntity[] highlightedItems = setSel.get();
            Vue2DEntity[] entArr;
            if (highlightEntities.size() > 0) {
                entArr = new Vue2DEntity[highlightEntities.size()];
                highlightEntities.copyInto(entArr);
                boolean bChanged = false;
                // The same length and the same entities in the same order count as unchanged. A
                // different order or count rewrites both the selector and the highlight.
                if ((highlightedItems != null) && (highlightedItems.length == entArr.length)) {
                    for (int j = 0; j < highlightedItems.length; j++) {
                        if (highlightedItems[j] != entArr[j]) {
                            bChanged = true;
                            break;
                        }
                    }
                } else {
                    bChanged = true;
                }
                if (bChanged == true) {
                    setSel.set(entArr, null);
                    mVue2DController.getHighlight().set(entArr);
                }
            } else if ((highlightedItems != null) && (highlightedItems.length > 0)) {
                setSel.set(null, null);
                mVue2DController.getHighlight().set(null);
            }

            if ((highlightEntities.size() > 0) && hasInvisibleEntities(highlightEntities)) {
                String message = Resources.loadFrameString("ERROR_ENTITYINVISIBLE");
                BomGenerator.showMessage(this.owner, message);
            }
        }
    }

    /**
     * Returns false as soon as any entity has an extent with min.x not greater than max.x.
     * Otherwise it counts the entities whose type is not abstract in the definition viewer's 2D
     * controller, and returns true if there is at least one.
     */
    private boolean hasInvisibleEntities(Vector entArr) {
        for (int i = 0; i < entArr.size(); i++) {
            Vue2DEntity ent = (Vue2DEntity) entArr.elementAt(i);
            PAN_CtlRange range = ent.getExtents();
            if ((range != null) && (range.min.x <= range.max.x)) {
                return false;
            }
        }
        int num = 0;
        for (int i = 0; i < entArr.size(); i++) {
            Vue2DEntity ent = (Vue2DEntity) entArr.elementAt(i);
            if (!BomGenerator.getDefinitionViewer(this.owner).getController().get2DController().getEntityDefinition(ent.getType()).isAbstract()) {
                num++;
            }
        }
        if (num > 0) {
            return true;
        }
        return false;
    }

}
