/*
 * Profiles large model handling on the 3D page. The page entity's view tree and strategy options
 * become totals, and every other entity is described by its ViewNode's level-of-detail figures.
 * Both can come out as label/value rows for a LargeModelReportDialog or as CSV text. The checkbox
 * menu choice opens or closes that dialog, and model events refresh it while it is showing. The
 * "ProfileLMH" option is read when the view is added and kept in profileEnabled, which later
 * guards view removal and model events. Static access methods expose the private builders to other
 * code in the package.
 */
package com.melsanor.smaction;

import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.common.AbstractVueModel;
import com.melsanor.jvue3d.strategy.EntityStrategy;
import com.melsanor.jvue3d.strategy.StrategyOptions;
import com.melsanor.jvue3d.strategy.ViewNode;
import com.melsanor.jvue3d.strategy.ViewTree;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueModelEvent;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * This action provides a profiler for lmh (Large Model Handling),
 * enabled by the "ProfileLMH" profile option.
 */
public class SMActionLargeModelHandling extends VueActionMultiMenu {

    // On-Off Profile switch
    private boolean profileEnabled = false;

    // Reference to the dialog.
    private LargeModelReportDialog profilerDialog = null;

    // Cache for a class looked up through loadClass.
    static Class cachedClass;

    /**
     * SMActionLargeModelHandling
     */
    public SMActionLargeModelHandling() {
        // There is a single menu key, so choice index 0 is the profiler toggle for every call to
        // getChoice and setChoice below.
        super(null, null, new String[] {"LMH_PROFILER"}, null);
        // For allowing checked status of menu.
        setCheckboxes(true);
        // Registering as a model listener is what routes selection and model changes into
        // onModelEvent, which keeps an open dialog current.
        setModelListener(true);
    }

    /**
     * Override to add the view without a label, or no view when disabled.
     */
    public void addViewToContext(Object viewBean, String labelId) {
        // Re-read on every add; an absent option counts as enabled. When disabled, null is handed
        // to the superclass instead of the view, and the label is always dropped.
        profileEnabled = getProfile().getBoolean("Options", "ProfileLMH", true);
        if (!profileEnabled) viewBean = null;
        super.addViewToContext(viewBean, null);
    }

    /**
     * Override to remove client view context when disabled.
     */
    public void removeViewFromContext(Object viewBean) {
        // Uses the flag stored by the last addViewToContext, so a view added as null while
        // disabled is also removed as null.
        if (!profileEnabled) viewBean = null;
        super.removeViewFromContext(viewBean);
    }

    /**
     * Action initiated on choice of menu item.
     * @param i choice index
     */
    public void choiceAction(int i) {
        // The checkbox state decides the action. When checked, the dialog is created once and then
        // reused. When unchecked, it is closed and dropped, so the next check builds a fresh one.
        if (getChoice(0)) {
            if (profilerDialog == null) {
                profilerDialog = new LargeModelReportDialog(this, getFrame());
         	    // The listener is added only when the dialog is created, so reuse never registers
         	    // it twice.
         	    addDialogListener(profilerDialog);
            }
            profilerDialog.setVisible(true);
            profilerDialog.setTitle(Resources.loadString("AV_LONGNAME", "VueFrame"));
            // Refreshing after making the dialog visible fills it from the current selection
            // rather than from stale rows.
            LargeModelReportDialog.refreshDialog(profilerDialog);
        } else if (profilerDialog != null) {
            profilerDialog.close();
            profilerDialog = null;
        }
    }

    /**
     * Clears the check mark when the dialog closes, so the menu state matches a dialog that is no
     * longer shown.
     */
    protected void onDialogClosing() {
        setChoice(0, false);
    }

    /**
    * Refresh the profiler dialog on model changes.
    */
    public void onModelEvent(VueModelEvent e) {
        // Events are ignored while profiling is disabled, off a 3D page, or while the dialog is
        // hidden; a hidden dialog is refreshed again when choiceAction shows it.
        if (profileEnabled && getPerformer().is3dPage()) {
            if (profilerDialog != null && profilerDialog.isShowing()) {
                LargeModelReportDialog.refreshDialog(profilerDialog);
            }
        }
    }

    /**
    * Build the list of rows for the entity profile dialog.
    */
    private Object [][] buildRows(VueEntity [] entities) {
        // A null array means "describe the page". A separator row goes between entities, so
        // entities A, B, C give A's rows, separator, B's rows, separator, C's rows. An empty array
        // gives no rows at all.
        Vector rows = new Vector();
        if (entities == null) entities = new VueEntity[] {getPageEntity()};
        for (int i = 0; i < entities.length; ++i) {
            if (i != 0) {
                // Insert separator line
                rows.addElement(
                    new Object [] {"==================","========================="});
            }
            addEntityRows(entities[i], rows);
        }
        // Each row is a two-element label/value array. Row counts differ per entity because the
        // GID row is optional.
        Object [][] data = new Object [rows.size()][];
        rows.copyInto(data);
        return data;
    }

    /**
      * Adds the rows to the vector to represent the entity.
      */
    private void addEntityRows(VueEntity e, Vector rows) {
        // The view tree and options always come from the page entity's strategy, whichever entity
        // is being described.
        ViewTree vt = getEntityStrategy().getViewTree();
        StrategyOptions so = getEntityStrategy().getOptions();
        // An identity check sends the page to the totals and option rows; any other entity is
        // looked up as a node in the view tree.
        if (e == getPageEntity()) {
            // Add the page and profile options.
            rows.addElement(new Object [] {"Name", "Page"});
            rows.addElement(new Object [] {"ID", new Integer(getPageEntity().getID())});
            rows.addElement(new Object [] {"Type", getTypeName(e)});
            rows.addElement(new Object [] {"Preferred Resolution",
                new Integer(vt.getPrimaryTotal())});
            rows.addElement(new Object [] {"Current Resolution",
                new Integer(vt.getSecondaryTotal())});
            rows.addElement(new Object [] {"Loaded Resolution",
                new Integer(vt.getTertiaryTotal())});
            rows.addElement(new Object [] {"Max Polygons",
                new Integer(vt.getPolygonTotal())});
            rows.addElement(new Object [] {"Num Nodes",
                new Integer(vt.getNonMeshNodeCount() + vt.getMeshNodeCount())});
            rows.addElement(new Object [] {"Num Loaded Nodes",
                new Integer(vt.getPendingCount())});
            // The mesh count goes with "Mesh Nodes", the non-mesh (PMI) count with "PMI Nodes".
            rows.addElement(new Object [] {"Num Mesh Nodes",
                new Integer(vt.getMeshNodeCount())});
            rows.addElement(new Object [] {"Num PMI Nodes",
                new Integer(vt.getNonMeshNodeCount())});
            rows.addElement(new Object [] {"Frame Budget",
                new Integer(so.getFrameRateOverride())});
            rows.addElement(new Object [] {"Transfer Rate",
                new Integer(so.getResolutionOverride())});
            rows.addElement(new Object [] {"Tri-Strip",
                new Integer(so.getTriStripMinPolygons())});
            rows.addElement(new Object [] {"Min Polygons Request",
                new Integer(so.getMinPolygonRequest())});
            rows.addElement(new Object [] {"Max Polygons Request",
                new Integer(so.getMaxPolygonRequest())});
            rows.addElement(new Object [] {"Memory Max Size",
                new Integer(so.getMemoryMaxSize())});
            rows.addElement(new Object [] {"Max Download Time",
                new Integer(so.getMaxDownloadTime())});
            rows.addElement(new Object [] {"Preferred Frame Rate",
                new Integer(so.getFrameRateLimit())});
        } else {
            // The rows below call vn directly, so a non-page entity must have a node in the page's
            // view tree.
            ViewNode vn = vt.getNode(e);
            rows.addElement(new Object [] {"Name", e.toString()});
            rows.addElement(new Object [] {"ID", new Integer(e.getID())});
            // The GID row appears only for entities with geometry; the CSV form writes -1 in that
            // column instead.
            if (e.getGeometry() != null)
                rows.addElement(new Object [] {"GID", new Integer(e.getGeometry().getType())});
            rows.addElement(new Object [] {"Type", getTypeName(e)});
            rows.addElement(new Object [] {"Level", new Integer(vn.getLodIndex())});
            rows.addElement(new Object [] {"NumLevels", new Integer(vn.getLodLevel())});
            // The distance limit is truncated to an int for display.
            rows.addElement(new Object [] {"Priority",
                     new Integer((int) vn.getDistanceLimit())});
            rows.addElement(new Object [] {"Preferred Resolution",
                     new Integer(vn.getViewCount())});
            rows.addElement(new Object [] {"Target Resolution",
                     new Integer(vn.getActiveCount())});
            rows.addElement(new Object [] {"Current Resolution",
                     new Integer(vn.getGeometryPointCount())});
            rows.addElement(new Object [] {"Loaded Resolution",
                     new Integer(vn.getGeometryLevelCount())});
            rows.addElement(new Object [] {"Max Resolution",
                     new Integer(vn.getGeometryCount())});
            rows.addElement(new Object [] {"Min Resolution",
                     new Integer(vn.getTargetCount())});
            StringBuffer sb = new StringBuffer();
            // Levels 1 to 5 are joined with ", ", giving a single string such as "t1, t2, t3, t4,
            // t5".
            for (int i = 1; i <= 5; i++) {
                if (i > 1) sb.append(", ");
                sb.append(vn.getLodTarget(i));
            }
            rows.addElement(new Object [] {"Resolutions", sb.toString()});
            sb = new StringBuffer();
            for (int i = 1; i <= 5; i++) {
                if (i > 1) sb.append(", ");
                sb.append(vn.getLodCount(i));
            }
            rows.addElement(new Object [] {"Display Lists", sb.toString()});
        }
    }

    /**
      * Writes the entity, and optionally its descendants, as CSV lines.
      */
    private void writeEntityCsv(VueEntity e, PrintWriter pw, boolean deep, int n) {
        ViewTree vt = getEntityStrategy().getViewTree();
        StrategyOptions so = getEntityStrategy().getOptions();
        // The page writes its own 19-column header and one 19-value line, then a blank line. It
        // decrements n so that its first child, after ++n, gets back the page's n. With the page
        // called at n = 0, the first child is written at 0 and gets the entity header.
        if (e == getPageEntity()) {
            // Add the page and profile options.
			n--;
            pw.println("Name, ID, Type, PrefRes, CurRes, LoadedRes, MaxRes, Num Nodes, Loaded Nodes, Mesh Nodes, PMI Nodes, Frame Budget, Transfer Rate, Tri-Strip, Min Polys, Max Polys, MemMaxSize, MaxDownload, FrameRate");
            pw.print("Page");
            pw.print("," + getPageEntity().getID());
            pw.print("," + getTypeName(e));
            pw.print("," + vt.getPrimaryTotal());
            pw.print("," + vt.getSecondaryTotal());
            pw.print("," + vt.getTertiaryTotal());
            pw.print("," + vt.getPolygonTotal());
            pw.print("," + (vt.getNonMeshNodeCount() + vt.getMeshNodeCount()));
            pw.print("," + vt.getPendingCount());
            // Mesh Nodes, then PMI Nodes, as in the header.
            pw.print("," + vt.getMeshNodeCount());
            pw.print("," + vt.getNonMeshNodeCount());
            pw.print("," + so.getFrameRateOverride());
            pw.print("," + so.getResolutionOverride());
            pw.print("," + so.getTriStripMinPolygons());
            pw.print("," + so.getMinPolygonRequest());
            pw.print("," + so.getMaxPolygonRequest());
            pw.print("," + so.getMemoryMaxSize());
            pw.print("," + so.getMaxDownloadTime());
            pw.print("," + so.getFrameRateLimit());
            pw.println();
            pw.println();
        } else {
            // The entity column header is written before the first entity and then whenever n is a
            // multiple of 30, each time after a blank line.
            if (n % 30 == 0) {
                pw.println();
                pw.println(
						"Name, ID, GID, Type, Level, Priority, PrefRes, TargtRes, "+
						"CurRes, LoadRes, MaxRes, MinRes, Res1, Res2, Res3, Res4, Res5");
            }
            ViewNode vn = vt.getNode(e);
            pw.print(e.toString());
            pw.print("," + e.getID());
            pw.print("," + (e.getGeometry() != null ? e.getGeometry().getType() : -1));
            pw.print("," + getTypeName(e));
            // Level index and level count share one "x of y" column. The five Res fields come from
            // sb, each formatted as "(count)   target", which gives 12 + 5 = 17 columns to match
            // the header.
            pw.print("," + vn.getLodIndex() + " of " + vn.getLodLevel());
            pw.print("," + ((int) vn.getDistanceLimit()));
            pw.print("," + vn.getViewCount());
            pw.print("," + vn.getActiveCount());
            pw.print("," + vn.getGeometryPointCount());
            pw.print("," + vn.getGeometryLevelCount());
            pw.print("," + vn.getGeometryCount());
            pw.print("," + vn.getTargetCount());
            StringBuffer sb = new StringBuffer();
            for (int i = 1; i <= 5; i++) {
                if (i > 1) sb.append(", ");
                sb.append("(" + vn.getLodCount(i) + ")   ");
                sb.append(vn.getLodTarget(i));
            }
            pw.print("," + sb.toString());
            pw.println();
        }
        if (deep) {
            if (e.getChildCount() > 0) {
                VueEntity [] children = e.getChildren();
                for (int i = 0; i < children.length; i++) {
                    // n is passed by value, so it counts position along the current path rather
                    // than all lines written. The children of a node at n are written at n+1, n+2
                    // and so on, and grandchildren continue from their own parent's value.
                    writeEntityCsv(children[i], pw, deep, ++n);
                }
            }
        }
    }

    private Vue3DController getViewController() {
        return getPerformer().getController().get3DController();
    }

    private VueEntity getPageEntity() {
        return getViewController().getVueEntity();
    }

    /**
     * The cast requires the page entity to be an AbstractVueModel, since the strategy is only
     * reachable through that type.
     */
    private EntityStrategy getEntityStrategy() {
        return ((AbstractVueModel) getPageEntity()).getStrategies();
    }

    /**
     * Falls back to the page when the selection is null or empty.
     */
    private VueEntity getPrimarySelection() {
        VueEntity [] selected = getViewController().getSelector().get();
        return (selected != null && selected.length > 0 ? selected[0] : getPageEntity());
    }

    /**
     * Only a null selection falls back to the page; an empty array is returned as is, which gives
     * buildRows nothing to show.
     */
    private VueEntity [] getSelectedEntities() {
        VueEntity [] entities = getViewController().getSelector().get();
        if (entities == null)
            entities = new VueEntity [] {getPageEntity()};
        return entities;
    }

    /**
     * Maps entity type codes 1 to 9 to display labels, with 5 as PMI; any other code gets the
     * fallback label.
     */
    private String getTypeName(VueEntity e) {
        switch (e.getType()) {
            case 1: return "Sheet";
            case 2: return "Assembly";
            case 3: return "Part";
            case 4: return "Body";
            case 5: return "PMI";
            case 6: return "Wire";
            case 7: return "Face";
            case 8: return "Edge";
            case 9: return "Vertex";
            default: return "unkown";
        }
    }

    static VueEntity [] accessSelectedEntities(SMActionLargeModelHandling handling) {
        return handling.getSelectedEntities();
    }

    static Object [][] accessBuildRows(SMActionLargeModelHandling handling, VueEntity [] entities) {
        return handling.buildRows(entities);
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so callers need no try block. The class is returned directly and cachedClass
     * is not touched here.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

    static VueEntity accessPageEntity(SMActionLargeModelHandling handling) {
        return handling.getPageEntity();
    }

    static void accessWriteEntityCsv(SMActionLargeModelHandling handling, VueEntity e,
            PrintWriter pw, boolean deep, int n) {
        handling.writeEntityCsv(e, pw, deep, n);
    }

}
