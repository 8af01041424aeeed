/*
 * Compares two entities as one background step. It asks the 3D controller to ensure both entities'
 * attributes, builds an attribute table for each, fills the comparison from the two tables and
 * then refreshes the dialog's comparison view.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.jvue3d.VueEntity;

import java.util.Hashtable;

class SMVueCompareEntityTask implements Runnable {
    private final VueEntity firstEntity;
    private final VueEntity secondEntity;
    private final SMVueCompareResultsDialog compareResultsDialog;
    
    SMVueCompareEntityTask(SMVueCompareResultsDialog vuecompareresultsdialog, VueEntity vueentity, VueEntity vueentity1){
        compareResultsDialog = vuecompareresultsdialog;
        firstEntity = vueentity;
        secondEntity = vueentity1;
    }
    
    public void run(){
        VueEntity avueentity[] = {
            firstEntity, secondEntity
        };
        // Both entities go through a single call, and it completes before either attribute table
        // is built; the later steps run in sequence after it.
        SMVueCompareResultsDialog.getVueBean(compareResultsDialog).getController().get3DController().ensureEntityAttributes(avueentity);
        Hashtable hashtable = SMVueCompareResultsDialog.buildEntityAttributes(compareResultsDialog, firstEntity);
        Hashtable hashtable1 = SMVueCompareResultsDialog.buildEntityAttributes(compareResultsDialog, secondEntity);
        SMVueCompareResultsDialog.populateComparison(compareResultsDialog, hashtable, hashtable1);
        SMVueCompareResultsDialog.refreshCompare(compareResultsDialog);
    }
}
