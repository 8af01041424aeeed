/*
 * Builds the "Attributes" dialog page: a tree of the model's selected entities on the left, a
 * resizer, and a read-only text area on the right. update() rebuilds the tree from the current
 * selection, selects the first row and shows that row's entity. Tree actions and model events of
 * type 5 both go through showSelectedEntity. It maps the selected node back to its entity through
 * nodeEntities and queues an AttributesRefreshTask with invokeLater. displayEntity then writes the
 * entity's type name and each displayable attribute of its definition into the text area.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlCompareFile;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CResizer;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTextArea;
import com.melsanor.gui.CTextScrollPane;
import com.melsanor.gui.CTree;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.jvue3d.EntityFilter;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueEntityDefinition;
import com.melsanor.jvue3d.VueEntityDefinitionAttribute;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.util.Units;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueModelEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Class AttributesPage. Defines the "Attributes" page of a dialog.
 * The selected entities of the model are shown in tree format; the attributes
 * of the entity chosen in the tree are listed in a text area.
 *
 */

public class AttributesPage implements ActionListener
{
  

    
    public static final int MAX_DEPTH = 6;

    private VueBasicDialog dialog;
    private CScrollPane treeScrollPane = null;
    private CMutableTreeNode rootNode = null;
    private CTree tree = null;
    /**
     * Maps each tree node that buildNode labels to the VueEntity shown there; showSelectedEntity
     * depends on it to get from a selected node back to an entity. Nodes filled from a
     * compare-model entity's children get entries, but the compare-model entity itself never does.
     */
    private Hashtable nodeEntities = new Hashtable();
    /**
     * When null, getSelectedEntities lists every selected entity unfiltered.
     */
    private EntityFilter entityFilter = null;
    /**
     * Assigned only in createInfoPanel, so getPage must have run before displayEntity writes here.
     */
    private CTextArea infoArea;

    public AttributesPage(VueBasicDialog dlg)
    {
        super();
        dialog = dlg;
        // The tree is created here rather than in getPage, so update() and the static accessors
        // find a tree even before the page panel is built.
        initComponents();
    }

    private void initComponents()
    {
        rootNode = GUIFactory.createMutableTreeNode();
        rootNode.setExpanded(true);
        tree = GUIFactory.createTree(rootNode);
        // The root stays hidden but expanded, so each selected entity shows as a top-level row.
        tree.setRootVisible(false);
        // Routes the tree's action events to actionPerformed, which redisplays the selected
        // entity.
        tree.addActionListener(this);
        treeScrollPane = GUIFactory.createScrollPane(tree);
        treeScrollPane.setPreferredSize(new Dimension(150, 250));
        treeScrollPane.setBackground(Color.white);
    }

    public CPanel getPage()
    {
        CPanel borderPanel = GUIFactory.createPanel(new BorderLayout());
        borderPanel.setBorder(GUIFactory.createEmptyBorder(new Insets(5, 5, 5, 5)));
        CPanel treePanel = createTreePanel();
        CPanel infoPanel = createInfoPanel();
        // Sits on the east edge of the tree side; its mouse listener is given this page and the
        // outer panel.
        CResizer resizer = GUIFactory.createResizer(1);
        CPanel resizePanel = GUIFactory.createPanel(new BorderLayout());
        resizePanel.setBorder(null);
        resizer.addMouseListener(new AttributesPanelMouseListener(this, borderPanel));
        resizePanel.add(resizer, BorderLayout.EAST);
        resizePanel.add(treePanel, BorderLayout.CENTER);
        // In BorderLayout the WEST part keeps its preferred width (the tree's 150 plus borders),
        // and the info panel in CENTER takes the rest.
        borderPanel.add(resizePanel, BorderLayout.WEST);
        borderPanel.add(infoPanel, BorderLayout.CENTER);
        return borderPanel;
    }

    private CPanel createTreePanel()
    {
        CPanel borderPanel = GUIFactory.createPanel(new BorderLayout());
        borderPanel.setBorder(GUIFactory.createEmptyBorder(new Insets(5, 5, 5, 5)));
        borderPanel.add(treeScrollPane, BorderLayout.CENTER);
        return borderPanel;
    }

    private CPanel createInfoPanel()
    {
        CPanel infoPanel = GUIFactory.createPanel(new BorderLayout());
        infoPanel.setBorder(GUIFactory.createEmptyBorder(new Insets(5, 5, 5, 5)));
        CTextScrollPane infoScrollPane = GUIFactory.createTextScrollPane();
        infoScrollPane.setPreferredSize(new Dimension(200, 250));
        infoArea = infoScrollPane.getTextArea();
        infoArea.setEditable(false);
        infoPanel.add(infoScrollPane);
        return infoPanel;
    }

    private void rebuildTree()
    {
        clearTree();
        VueEntity vueEntities[] = getSelectedEntities();
        if(vueEntities != null)
        {
            // Read once per rebuild and passed down the whole recursion; it is -1 when the model
            // carries no compare-model attribute.
            int compareId = getCompareModelId();
            for(int i = 0; i < vueEntities.length; i++)
            {
                // Each selected entity gets its own top-level node. The parent link is set before
                // buildNode runs, because buildNode may need it to add sibling nodes.
                CMutableTreeNode childTreeNode = GUIFactory.createMutableTreeNode();
                rootNode.add(childTreeNode);
                childTreeNode.setParentNode(rootNode);
                buildNode(childTreeNode, vueEntities[i], compareId);
            }

        }
        // Runs even when nothing was added, so a cleared tree is redrawn empty.
        refreshTree();
    }

    private void refreshTree()
    {
        tree.update();
        // update() removes the tree from the scroll pane before rebuilding, and this puts it back
        // as the viewport view.
        treeScrollPane.setViewportView(tree);
        treeScrollPane.invalidate();
        treeScrollPane.validate();
        treeScrollPane.repaint();
    }

    private void clearTree()
    {
        // Removing from the last index down keeps the remaining indices valid as the child list
        // shrinks.
        for(int i = rootNode.getChildCount() - 1; i >= 0; i--)
            rootNode.remove(i);

    }

    private int getCompareModelId()
    {
        int compareFileId = -1;
        Vue3DController vue3D = getVueBean().getController().get3DController();
        VueEntityAttributes modelAttributes = vue3D.getVueEntity().getEntityAttributes();
        // The compare file is stored as a user attribute on the model's root entity. If it is
        // absent, the method returns -1.
        PAN_CtlCompareFile compareFile = (PAN_CtlCompareFile)modelAttributes.getUserAttribute(VueModelAttributes.ATTRIB_COMPARE_MODEL);
        if(compareFile != null)
            compareFileId = compareFile.getID();
        return compareFileId;
    }

    /**
     * Recursively mirrors an entity subtree into tree nodes. For a normal entity A with children B
     * and C, A labels this node and B and C get new child nodes. If entity X has the compare-model
     * id, X gets no node of its own. Its first child P fills X's node, and a second child Q gets a
     * new node beside it, so X is replaced by its children one level up. A compare entity with no
     * children leaves this node unlabelled and unmapped.
     */
    private void buildNode(CMutableTreeNode node, VueEntity vueEntity, int compareId)
    {
        if(node == null || vueEntity == null)
            return;
        if(vueEntity.getID() == compareId)
        {
            // The first child takes this node; each further child gets a node of its own beside
            // it, under the same parent, so no child overwrites another.
            VueEntity children3D[] = vueEntity.getChildren();
            for(int i = 0; children3D != null && i < children3D.length; i++)
            {
                CMutableTreeNode childNode = i == 0 ? node : GUIFactory.createMutableTreeNode();
                if(i > 0)
                {
                    // The parent is never null here, since every caller sets the parent before
                    // calling buildNode.
                    node.getParentNode().add(childNode);
                    childNode.setParentNode(node.getParentNode());
                }
                buildNode(childNode, children3D[i], compareId);
            }

            return;
        } else
        {
            // The user object supplies the node's label; the map entry is what later selection
            // lookups use.
            node.setUserObject(vueEntity);
            nodeEntities.put(node, vueEntity);
            VueEntity children3D[] = vueEntity.getChildren();
            if(children3D != null)
            {
                // Subtrees start collapsed, so only the top-level rows are visible after a
                // rebuild.
                node.setExpanded(false);
                for(int i = 0; i < children3D.length; i++)
                {
                    CMutableTreeNode childTreeNode = GUIFactory.createMutableTreeNode();
                    node.add(childTreeNode);
                    childTreeNode.setParentNode(node);
                    buildNode(childTreeNode, children3D[i], compareId);
                }

            }
            return;
        }
    }

    private void showSelectedEntity()
    {
        VueBean vueBean = getVueBean();
        // Without a 3D controller, nothing is displayed.
        if(vueBean.getController().get3DController() == null)
            return;
        CMutableTreeNode selectedNode = tree.getLastSelectedNode();
        if(selectedNode == null)
            return;
        VueEntity vueEntity = (VueEntity)nodeEntities.get(selectedNode);
        if(vueEntity == null)
            return;
        // The display is deferred rather than done directly; the queued task receives this page
        // and the entity.
        GUIFactory.getUtilities().invokeLater(new AttributesRefreshTask(this, vueEntity));
    }

    private void displayEntity(VueEntity vueEntity)
    {
        Vue3DController modelController = getVueBean().getController().get3DController();
        // The area is editable only while text is appended, and each of the three exits below sets
        // it back to read-only.
        infoArea.setEditable(true);
        infoArea.setText("");
        // The type name serves both as the header line and as the key for looking up the entity
        // definition.
        String typeName = com.melsanor.smaction.search.EntityTypes.getTypeName(vueEntity.getType(), vueEntity.getSubType());
        StringBuffer stringBuffer = new StringBuffer();
        // The header is the type name in angle brackets, followed by a blank line.
        stringBuffer.append("<").append(typeName).append(">").append("\n\n");
        infoArea.append(stringBuffer.toString());
        // Without a definition, only the header is shown.
        VueEntityDefinition vueEntityDef = modelController.getEntityDefinition(typeName);
        if(vueEntityDef == null)
        {
            infoArea.setEditable(false);
            return;
        }
        Enumeration enu = vueEntityDef.getAttributes();
        if(enu == null)
        {
            infoArea.setEditable(false);
            return;
        }
        Object value = null;
        while(enu.hasMoreElements()) 
        {
            VueEntityDefinitionAttribute attr = (VueEntityDefinitionAttribute)enu.nextElement();
            if(!attr.isDisplayable())
                continue;
            // When the entity has no attribute set, the loop prints no attribute lines at all.
            VueEntityAttributes entityAttrib = vueEntity.getEntityAttributes();
            if(entityAttrib != null)
            {
                String str = null;
                Object effectiveValue = null;
                // A null effective value leaves str null, so that attribute is left out of the
                // list.
                effectiveValue = entityAttrib.getEffectiveAttribute(attr.getName());
                if(effectiveValue != null)
                {
                    str = "";
                    // getRenderModeText reads the attribute again by itself. It returns null for a
                    // mode it does not map, and that line is then skipped.
                    if(VueEntityAttributes.ATTRIB_RENDERMODE.equals(attr.getName()))
                        str = getRenderModeText(entityAttrib);
                    else
                    if(VueEntityAttributes.ATTRIB_COLOR.equals(attr.getName()) && (effectiveValue instanceof Color))
                    {
                        Color color = (Color)effectiveValue;
                        int r = color.getRed();
                        int g = color.getGreen();
                        int b = color.getBlue();
                        StringBuffer colorBuffer = new StringBuffer();
                        // For example, Color(255, 128, 0) is shown as "(255, 128, 0)"; alpha is
                        // not shown.
                        colorBuffer.append("(").append(r).append(", ").append(g).append(", ").append(b).append(")");
                        str = colorBuffer.toString();
                    } else
                    if(VueEntityAttributes.ATTRIB_LAYERINDEX.equals(attr.getName()))
                    {
                        // The layer index writes its own lines, so str stays null to skip the
                        // shared append below. For index 2 with at least three layers, it writes
                        // "<display name> = 2" and then "Layer = <name>". A negative or
                        // non-Integer value prints nothing.
                        str = null;
                        if(effectiveValue != null && (effectiveValue instanceof Integer))
                        {
                            int layerId = ((Integer)effectiveValue).intValue();
                            if(layerId >= 0)
                            {
                                StringBuffer buffer = new StringBuffer();
                                buffer.append(attr.getDisplayName()).append(" = ").append(effectiveValue.toString()).append("\n");
                                infoArea.append(buffer.toString());
                                PAN_LAYER layers[] = getVueBean().getLayersState();
                                // The bounds check keeps an index beyond the layer table from
                                // being used; the value line is still printed.
                                if(layers != null && layerId < layers.length)
                                {
                                    PAN_LAYER obj = layers[layerId];
                                    if(obj != null)
                                    {
                                        StringBuffer layerBuffer = new StringBuffer();
                                        layerBuffer.append("Layer = ").append(obj.getName()).append("\n");
                                        infoArea.append(layerBuffer.toString());
                                    }
                                }
                            }
                        }
                    } else
                    if(VueEntityAttributes.ATTRIB_MESHRESOLUTION.equals(attr.getName()))
                    {
                        if(effectiveValue instanceof Number)
                        {
                            // Values 0 to 3 map to Low through Very High. Any other number, say 7,
                            // falls through to its own text "7".
                            switch(((Number)effectiveValue).intValue())
                            {
                            case 0:
                                str = "Low";
                                break;

                            case 1:
                                str = "Medium";
                                break;

                            case 2:
                                str = "High";
                                break;

                            case 3:
                                str = "Very High";
                                break;
                            }
                        }
                        // This also covers values that are not a Number.
                        if(str == null)
                            str = effectiveValue.toString();
                    } else
                    {
                        str = effectiveValue.toString();
                    }
                }
                if(str != null)
                {
                    StringBuffer attributeBuffer = new StringBuffer();
                    attributeBuffer.append(attr.getDisplayName()).append(" = ").append(str).append("\n");
                    infoArea.append(attributeBuffer.toString());
                }
            }
        }
        infoArea.setEditable(false);
    }

    private int getDialogWidth()
    {
        return dialog.getContentWidth();
    }

    private int getDialogHeight()
    {
        return dialog.getContentHeight();
    }

    /**
     * Returns the selector's entities. If the selector returns null, it returns the model's root
     * entity alone, and the filter is not applied to that fallback. A new array is built only when
     * the filter drops something; otherwise the selector's own array is returned. If the filter
     * rejects everything, the result is empty and the tree stays empty.
     */
    private VueEntity[] getSelectedEntities()
    {
        Vue3DController modelController = getVueBean().getController().get3DController();
        VueEntity selectedEntities[] = modelController.getSelector().get();
        if(selectedEntities == null)
        {
            selectedEntities = (new VueEntity[] {
                getVueBean().getController().get3DController().getVueEntity()
            });
        } else
        {
            EntityFilter filter = entityFilter;
            if(filter != null)
            {
                Vector filteredVector = new Vector(selectedEntities.length);
                for(int i = 0; i < selectedEntities.length; i++)
                    if(filter.ok(selectedEntities[i]))
                        filteredVector.addElement(selectedEntities[i]);

                if(filteredVector.size() != selectedEntities.length)
                {
                    selectedEntities = new VueEntity[filteredVector.size()];
                    filteredVector.copyInto(selectedEntities);
                }
            }
        }
        return selectedEntities;
    }

    private String getEffectiveString(VueEntityAttributes attrs, Object id)
    {
        String retvalue = null;
        Object retVal = getEffectiveValue(attrs, id);
        if(retVal != null)
            retvalue = retVal.toString();
        return retvalue;
    }

    private Object getEffectiveValue(VueEntityAttributes attrs, Object id)
    {
        Object retvalue = null;
        retvalue = attrs.getEffectiveAttribute(id);
        return retvalue;
    }

    /**
     * A non-negative index inside the layer table gives that layer's name. A negative index gives
     * its number as text, so -1 becomes "-1". An out-of-range or non-Integer value gives null.
     */
    private String getLayerName(VueEntityAttributes attrs)
    {
        String layer = null;
        Object value = getEffectiveValue(attrs, VueEntityAttributes.ATTRIB_LAYERINDEX);
        if(value != null && (value instanceof Integer))
        {
            int layerId = ((Integer)value).intValue();
            if(layerId >= 0)
            {
                PAN_LAYER layers[] = getVueBean().getLayersState();
                if(layers != null && layerId < layers.length)
                {
                    layer = layers[layerId].getName();
                }
            } else
            {
                layer = (new StringBuffer()).append("").append(layerId).toString();
            }
        }
        return layer;
    }

    /**
     * Uses the first two elements of a short[] value, and falls back to the pair 65535, 65535
     * otherwise. The pair is passed with a fixed 5 to Units.getUnitString.
     */
    private String getDensityUnits(VueEntityAttributes attrs)
    {
        int units[] = null;
        Object value = getEffectiveValue(attrs, VueEntityAttributes.ATTRIB_DENSITY_UNITS);
        if(value != null && (value instanceof short[]))
        {
            units = (new int[] {
                ((short[])value)[0], ((short[])value)[1]
            });
        } else
        {
            units = (new int[] {
                65535, 65535
            });
        }
        return Units.getUnitString(5, units);
    }

    private String getRenderModeText(VueEntityAttributes attrs)
    {
        String text = null;
        // Starting at 32 means a missing or non-Integer attribute shows the SMVIEW_SHADEDWIRE
        // text; any value not listed below yields null.
        int renderMode = 32;
        Object value = attrs.getEffectiveAttribute(VueEntityAttributes.ATTRIB_RENDERMODE);
        if(value != null && (value instanceof Integer))
            renderMode = ((Integer)value).intValue();
        switch(renderMode)
        {
        case 1:
            text = dialog.getResourceString("SMVIEW_SHADED");
            break;

        case 2:
            text = dialog.getResourceString("SMVIEW_WIREPOLYGONS");
            break;

        case 4:
            text = dialog.getResourceString("SMVIEW_WIREFRAME");
            break;

        case 8:
            text = dialog.getResourceString("SMVIEW_HIDDENLINE");
            break;

        case 16:
            text = dialog.getResourceString("SMVIEW_SILHOUETTE");
            break;

        case 32:
            text = dialog.getResourceString("SMVIEW_SHADEDWIRE");
            break;
        }
        return text;
    }

    private VueBean getVueBean()
    {
        // Fetched from the frame on each call, so the page always works on whichever VueBean is
        // active at that moment.
        return dialog.getFrame().getActiveVueBean();
    }

    public void update()
    {
        if(tree != null)
            treeScrollPane.remove(tree);
        rebuildTree();
        // Selecting row 0 first makes showSelectedEntity display the first listed entity.
        if(rootNode.getChildCount() > 0)
            tree.setSelectionRow(0);
        showSelectedEntity();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Only events from the tree trigger a redisplay.
        if(e.getSource() == tree)
            showSelectedEntity();
    }

    public void onModelEvent(VueModelEvent vme)
    {
        int action = vme.getType();
        // Only type 5 triggers a redisplay; every other event type is ignored.
        switch(action)
        {
        case 5:
            showSelectedEntity();
            break;

        default:
            break;
        }
    }

    public void setEntityFilter(EntityFilter ef)
    {
        // Takes effect at the next update(), when getSelectedEntities runs again.
        entityFilter = ef;
    }

    // Accessors used by the page's helper classes.
    static CTree getTree(AttributesPage page)
    {
        return page.tree;
    }

    static CTextArea getInfoArea(AttributesPage page)
    {
        return page.infoArea;
    }

    static VueBean getPageVueBean(AttributesPage page)
    {
        return page.getVueBean();
    }

    static void showEntityAttributes(AttributesPage page, VueEntity vueEntity)
    {
        // displayEntity has no other caller in this class; it is reached only through this
        // accessor.
        page.displayEntity(vueEntity);
    }

}
