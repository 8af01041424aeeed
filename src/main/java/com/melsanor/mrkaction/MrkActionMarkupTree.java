/*
 * Shows every loaded markup and its entities as a sortable, multi-column tree inside a tool bar,
 * and keeps the tree's row selection and the markup bean's entity selection in step.
 * addViewToContext builds the tree the first time it is needed and fills it through rebuildTree,
 * which detaches the old nodes, adds one node per markup with nested entity nodes, and re-sorts.
 * Tree clicks reach actionPerformed and push selections into the bean. Bean and view events reach
 * the two onMarkupEvent methods and rebuild the tree or reselect rows, and the suppressEvents flag
 * stops the two directions from triggering each other. getContextName picks the popup menu and
 * records currentMarkup, which the show/hide and set-active choices in choiceAction then act on.
 */
package com.melsanor.mrkaction;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.ViewState;
import com.melsanor.core.ViewState3D;
import com.melsanor.gui.CAbstractButton;
import com.melsanor.gui.CAbstractMenu;
import com.melsanor.gui.CColumnSortController;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTabbedPane;
import com.melsanor.gui.CTableTree;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.jvue3d.VueCamera;
import com.melsanor.markupbean.Hyperlink;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntityImpl;
import com.melsanor.markupbean.MarkupEntitySpec;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.markupbean.PointerSpec;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.util.Messages;
import com.melsanor.util.Orderable;
import com.melsanor.util.Resources;
import com.melsanor.util.Util;
import com.melsanor.vueframe.markup.MarkupViewState;
import com.melsanor.vuebean.RMBTrigger;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingConstants;

/**
 * This class implements the markup tree viewer.
 * 
 */
public class MrkActionMarkupTree extends MrkActionMultiMenu
        implements RMBTrigger, CColumnSortController
{
    /**
     * Entity type of a whole markup file.
     */
    private static final String fileMarkupType = "FILE_MARKUP";

    /**
     * String resources for choices.
     */
    private static final String[] actionKeys = { "VIEW_MARKUP_TREE",
            "MARKUPTREE_EDIT", "MARKUPTREE_GOTO", "MARKUPTREE_HIDE",
            "MARKUPTREE_SET_ACTIVE_MARKUP" };

    /**
     * String labels for choices.
     */
    private static final String[] actionLabels = { "View", "Edit", "Goto",
            "ShowHide", "SetActive" };

    /**
     * View choice.
     */
    private static final int VIEW_CHOICE = 0;

    /**
     * Edit choice.
     */
    private static final int EDIT_CHOICE = 1;

    /**
     * Go to choice.
     */
    private static final int GOTO_CHOICE = 2;

    /**
     * Markup Show/Hide command choice.
     */
    private static final int SHOW_HIDE_CHOICE = 3;

    /**
     * Set Active markup choice.
     */
    private static final int SET_ACTIVE_CHOICE = 4;

    /**
     * Localized strings for show/hide menu item.
     */
    private static final String[] visibilityKeys = { "MARKUP_HIDE",
            "MARKUP_SHOW" };

    /**
     * Key for entities whose class resolves to no cached resource; the constructor gives it the
     * same icon as a whole markup file.
     */
    private static final String unknownType = "UNKNOWN";

    /**
     * Entity resource used to retrieve icon and label for type.
     */
    private static final String[] entityTypeKeys = { fileMarkupType,
            "ENTITIES_ARC", "MARKUP_MEASURE_AREA",
            "ENTITIES_BOX", "ENTITIES_CIRCLE",
            "ENTITIES_CLOUD",
            "MARKUP_MEASURE_CUMULATIVE_DISTANCE",
            "MARKUP_MEASURE_DISTANCE",
            "MARKUP_3D_MEASURE_ANGLE",
            "MARKUP_3D_MEASURE_ARC",
            "MARKUP_3D_MEASURE_DISTANCE",
            "MARKUP_3D_MEASURE_VERTEX",
            "ENTITIES_GROUP", "ENTITIES_FILLEDBOX",
            "ENTITIES_FREESTYLE", "ENTITIES_HIGHLIGHT",
            "ENTITIES_INTELLISTAMP",
            "ENTITIES_LEADER", "ENTITIES_LINE",
            "ENTITIES_NOTE", "ENTITIES_POLYGON",
            "ENTITIES_POLYLINE", "ENTITIES_SELECT",
            "ENTITIES_SYMBOL", "ENTITIES_SIGNOFF",
            "ENTITIES_TEXT", "ENTITIES_HYPERLINK",
            "ENTITIES_ATTACHMENT", "ENTITIES_UDE" };

    /*
     * Resource keys of the column titles, in column order.
     */
    private static final String[] columnKeys = { "MARKUP_ENTITY",
            "MARKUP_AUTHOR", "MARKUP_MODIFICATION_TIME", "MARKUP_PAGE",
            "MARKUPTREE_LAYER" };

    /**
     * The entity column id.
     */
    private static final int COLUMN_ENTITY = 0;

    /**
     * The author column id.
     */
    private static final int COLUMN_AUTHOR = 1;

    /**
     * The time column id.
     */
    private static final int COLUMN_MODIFICATION_TIME = 2;

    /**
     * The page column id.
     */
    private static final int COLUMN_PAGE = 3;

    /**
     * The layer column id.
     */
    private static final int COLUMN_LAYER = 4;

    private static final String treeName = "MarkupTree";

    /**
     * The empty string.
     */
    private static final String emptyString = "";

    private static final int defaultIndent = 30;

    /**
     * Narrow width.
     */
    private static final int narrowWidth = 75; // pixels

    /**
     * Wide width.
     */
    private static final int wideWidth = 300; // pixels

    /**
     * Medium width.
     */
    private static final int mediumWidth = 150; // pixels

    /**
     * Secondary column width.
     */
    private static final int secondaryWidth = 150; // pixels

    /**
     * Compact name width.
     */
    private static final int compactNameWidth = 125; // pixels

    /**
     * Compact narrow width.
     */
    private static final int compactNarrowWidth = 75; // pixels

    /**
     * Compact medium width.
     */
    private static final int compactMediumWidth = 90; // pixels

    /**
     * Compact wide width.
     */
    private static final int compactWideWidth = 150; // pixels

    /**
     * Formats modification times as month/day/year with a 12-hour clock and an AM/PM marker;
     * helper classes reach this shared instance through getDateFormat.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "MM/dd/yyyy hh:mm:ss aaa");

    /**
     * Maps the exact runtime class name of a markup or entity to its resource key; a class not
     * listed in the constructor, including a subclass of a listed one, yields null here.
     */
    private final Hashtable entityTypeByClass = new Hashtable(47);

    /**
     * Icon per resource key, filled by cacheResource; a key is present only when its resource
     * yielded an icon, plus the unknownType entry added in the constructor.
     */
    private final Hashtable iconsByType = new Hashtable(47);

    /**
     * Description text per resource key from cacheResource; helper classes read this live table
     * through getLabelsByTypeOf.
     */
    private final Hashtable labelsByType = new Hashtable(47);

    /**
     * Created on the first addViewToContext with a tool bar and set back to null by
     * removeViewFromContext, so any method that touches the tree depends on a tool bar being
     * attached.
     */
    private CTableTree tree = null;

    private CScrollPane scrollPane = null;

    /**
     * Invisible root whose NodeItem holds the empty string; its children are one node per markup,
     * and each of those holds that markup's entity nodes.
     */
    private CMutableTreeNode rootNode = null;

    private String[] columnTitles = null;

    private String[] visibilityTexts = null;

    private CToolBar toolBar = null;

    /**
     * sortColumn indexes columnKeys, so 2 is the modification time column; sortOrder toggles
     * between 1 and 2 on repeated clicks of the same header, and rebuildTree skips sorting only
     * when it is 0.
     */
    private int sortColumn = 2, sortOrder = 1;

    /**
     * Set while this class changes the tree itself, so that actionPerformed and onMarkupEvent
     * ignore the events those changes raise instead of echoing them back.
     */
    private boolean suppressEvents = false;

    /**
     * Last row reported by the tree, or -1; getContextName reads it to choose the popup menu.
     */
    private int selectedRow = -1; // No row selected

    /**
     * True from onConflictOpPerforming to onConflictOpPerformed for operation id 3; while set,
     * editSelection returns at once and Goto stays disabled.
     */
    private boolean conflictLocked = false;

    /**
     * One-element array so it can be passed straight to selectionSetEntity and editSelection;
     * holds the bean selection saved when a single click emptied the tree selection, for use by a
     * later double click.
     */
    private MarkupEntity[] lastSelection = new MarkupEntity[1];

    /**
     * Markup of the last markup row whose context getContextName resolved; the show/hide and
     * set-active choices act on it, so the popup must have been built for that row first.
     */
    Markup currentMarkup = null;

    public MrkActionMarkupTree()
    {
        // Registers the choices in actionKeys and actionLabels order, so each *_CHOICE constant
        // must stay equal to its position in those arrays.
        super(null, null, actionKeys, actionLabels);

        setMarkupListener(true);

        // The View choice is shown as a check box.
        setCheckbox(VIEW_CHOICE, true);
        setExclusion(false);
        setItemView((byte) 0, 1);

        // Prepare for view
        cacheResources(entityTypeKeys);
        // Entities whose type cannot be resolved reuse the icon cached for a whole markup file.
        Object icon = iconsByType.get(fileMarkupType);
        iconsByType.put(unknownType, icon);
        // Keys are this prefix plus a suffix, e.g. prefix plus "Impl" gives
        // com.melsanor.markupbean.MarkupImpl for a whole file and prefix plus "Arc" gives
        // com.melsanor.markupbean.MarkupArc; every key must match a runtime class name exactly,
        // because lookups use getClass().getName().
        String qualifiedName = "com.melsanor.markupbean.Markup";
        entityTypeByClass.put(qualifiedName + "Impl", fileMarkupType);
        entityTypeByClass.put(qualifiedName + "EntityImpl",
                "ENTITIES_UDE");
        entityTypeByClass.put(qualifiedName + "Arc", "ENTITIES_ARC");
        entityTypeByClass.put(qualifiedName + "Area",
                "MARKUP_MEASURE_AREA");
        entityTypeByClass.put(qualifiedName + "Rectangle",
                "ENTITIES_BOX");
        entityTypeByClass.put(qualifiedName + "Circle",
                "ENTITIES_CIRCLE");
        entityTypeByClass.put(qualifiedName + "Cloud",
                "ENTITIES_CLOUD");
        entityTypeByClass.put(qualifiedName + "Distance",
                "MARKUP_MEASURE_DISTANCE");
        entityTypeByClass.put(qualifiedName + "CDistance",
                "MARKUP_MEASURE_CUMULATIVE_DISTANCE");
        entityTypeByClass.put(qualifiedName + "Group",
                "ENTITIES_GROUP");
        entityTypeByClass.put(qualifiedName + "FreeStyle",
                "ENTITIES_FREESTYLE");
        entityTypeByClass.put(qualifiedName + "Hyperlink",
                "ENTITIES_HYPERLINK");
        entityTypeByClass.put(qualifiedName + "IntelliStamp", // not "Leader", which the next line maps
                "ENTITIES_INTELLISTAMP");
        entityTypeByClass.put(qualifiedName + "Leader",
                "ENTITIES_LEADER");
        entityTypeByClass.put(qualifiedName + "Line", "ENTITIES_LINE");
        entityTypeByClass.put(qualifiedName + "Note", "ENTITIES_NOTE");
        entityTypeByClass.put(qualifiedName + "Polygon",
                "ENTITIES_POLYGON");
        entityTypeByClass.put(qualifiedName + "Polyline",
                "ENTITIES_POLYLINE");
        entityTypeByClass.put(qualifiedName + "Select",
                "ENTITIES_SELECT");
        entityTypeByClass.put(qualifiedName + "Symbol",
                "ENTITIES_SYMBOL");
        entityTypeByClass.put(qualifiedName + "SignOff",
                "ENTITIES_SIGNOFF");
        entityTypeByClass.put(qualifiedName + "Text", "ENTITIES_TEXT");
        // The 3D text and note classes share the 2D resource keys, so they show the same icon and
        // label as their 2D counterparts.
        entityTypeByClass.put(qualifiedName + "3DText", "ENTITIES_TEXT");
        entityTypeByClass.put(qualifiedName + "3DNote", "ENTITIES_NOTE");
        entityTypeByClass.put(qualifiedName + "3DDistance",
                "MARKUP_3D_MEASURE_DISTANCE");
        entityTypeByClass.put(qualifiedName + "3DAngle",
                "MARKUP_3D_MEASURE_ANGLE");
        entityTypeByClass.put(qualifiedName + "3DArc",
                "MARKUP_3D_MEASURE_ARC");
        entityTypeByClass.put(qualifiedName + "3DVertex",
                "MARKUP_3D_MEASURE_VERTEX");
        // Localized once here; visibilityTexts[0] is the hide text and visibilityTexts[1] the show
        // text, the order getContextName relies on.
        columnTitles = localizeKeys(columnKeys);
        visibilityTexts = localizeKeys(visibilityKeys);
        setCollaborationEventListener(true);
        setViewListener(true);
    }

    /**
     * Caches the icon and description of a resource.
     * 
     * @param name
     *            the resource name to cache.
     */
    private final void cacheResource(String name)
    {
        StringBuffer front = null;
        StringBuffer back = null;
        StringBuffer resource = null;
        StringBuffer plural = null;
        StringBuffer shortcut = null;

        // The frame resource for a key holds parts read in order: label, icon path, description.
        // Only the icon and the description are stored, and a part that yields null simply leaves
        // no table entry.
        resource = Resources.loadFrameStringBuffer(name);
        String label = Resources.nextPart(resource);
        String iconPath = Resources.nextPart(resource);
        String description = Resources.nextPart(resource);

        CIcon icon = getIconFromPath(iconPath);
        if (icon != null)
        {
            iconsByType.put(name, icon);
        }
        if (description != null)
        {
            labelsByType.put(name, description);
        }
    }

    /**
     * Cache entity resources.
     * 
     * @param names
     *            The key array to cache
     */
    private final void cacheResources(String[] names)
    {
        // A null array or null key is skipped, so missing keys never reach cacheResource.
        for (int i = 0; names != null && i < names.length; i++)
        {
            if (names[i] != null)
            {
                cacheResource(names[i]);
            }
        }
    }

    public void addViewToContext(Object view, String context)
    {
        // Only a tool bar hosts the tree; any other view goes to the superclass unchanged.
        if (view instanceof CToolBar)
        {
            registerContext(view);
            // Orientation selects wide column widths for a horizontal bar and compact ones
            // otherwise.
            boolean isHorizontal = ((CToolBar) view).getPermanentOrientation() == SwingConstants.HORIZONTAL;

            // Tree, root and scroll pane are built once per attachment; after
            // removeViewFromContext clears tree they are built again here.
            if (tree == null)
            {
                rootNode = GUIFactory.createMutableTreeNode(new NodeItem(this,
                        emptyString));
                tree = GUIFactory.createTableTree(rootNode);
                tree.setRootVisible(false);
                rootNode.setExpanded(true);
                tree.setAutoResizeMode(0);
                tree.setColumnTitles(columnTitles);

                Dimension preferredSize;
                if (isHorizontal)
                {
                    tree.setPreferredColumnWidth(COLUMN_ENTITY, wideWidth);
                    tree.setPreferredColumnWidth(COLUMN_PAGE, narrowWidth);
                    tree.setPreferredColumnWidth(COLUMN_LAYER, narrowWidth);
                    tree.setPreferredColumnWidth(COLUMN_AUTHOR, secondaryWidth);
                    tree.setPreferredColumnWidth(COLUMN_MODIFICATION_TIME,
                            secondaryWidth);
                    // Horizontal widths: entity 300, page and layer 75, author and time 150 each;
                    // the pane prefers 600 by 150 pixels, so the columns scroll horizontally.
                    preferredSize = new Dimension(wideWidth * 2, mediumWidth);
                } else
                {
                    // Compact widths for a vertical tool bar
                    tree.setPreferredColumnWidth(COLUMN_ENTITY,
                            compactNameWidth);
                    tree.setPreferredColumnWidth(COLUMN_PAGE,
                            compactNarrowWidth);
                    tree.setPreferredColumnWidth(COLUMN_LAYER,
                            compactNarrowWidth);
                    tree.setPreferredColumnWidth(COLUMN_AUTHOR,
                            compactNarrowWidth);
                    tree.setPreferredColumnWidth(COLUMN_MODIFICATION_TIME,
                            compactMediumWidth);
                    // Preferred size is used on the tree scroll pane
                    preferredSize = new Dimension(compactNameWidth,
                            compactNameWidth);
                }
                scrollPane = GUIFactory.createScrollPane(tree);
                scrollPane.setPreferredSize(preferredSize);
                // The tree reports row selections, double clicks and column header clicks to
                // actionPerformed.
                tree.addActionListener(this);

                String treeTitle = getLocalizedString("IDS_MRKMODE_TREE");
                ((Component) scrollPane).setName(treeTitle);

                // The superclass is called with null arguments only here, on first creation of the
                // tree.
                super.addViewToContext(null, null);
                tree.addMouseListener(new TreeMouseHandler());

                // The tree asks this object for the sort column and order through
                // CColumnSortController.
                tree.setColumnSortController(this);
            }
            if (scrollPane != null)
            {
                try
                {
                    // Before the pane moves to the new tool bar it is taken off the previous one;
                    // any failure is ignored because that bar may no longer hold it.
                    if (toolBar != null && toolBar.getComponentCount() > 0)
                    {
                        toolBar.remove((Component) scrollPane);
                    }
                } catch (Exception e)
                {
                    // Ignored: the old tool bar may no longer hold the pane.
                }
                toolBar = (CToolBar) view;
                // Profile entry Options/ShowTree, true by default, decides whether the pane starts
                // shown in the tool bar.
                boolean showMarkupTree = getProfile().getBoolean(
                        "Options", "ShowTree", true);
                toolBar.add(scrollPane, showMarkupTree);

                if (toolBar instanceof CTabbedPane)
                {
                    ((CTabbedPane) toolBar).setSelectedComponent((Component) scrollPane);
                }
                // The tool bar takes its container's background, while the tree and its direct
                // parent are set to white.
                Component parent = (Component)toolBar;
                if (parent.getParent() != null)
                {
                    parent.setBackground(parent.getParent().getBackground());
                }
                tree.setBackground(new Color(0xFFFFFF));
                Component castComp = (Component) tree;
                castComp.getParent().setBackground(new Color(0xFFFFFF));
            }
            // Every attachment resets sorting to the modification time column in order 1 before
            // filling the tree.
            sortOrder = 1;
            sortColumn = 2;
            rebuildTree(false);
            refreshTable();
        } else
        {
            super.addViewToContext(view, context);
        }
    }

    public void removeViewFromContext(Object view)
    {
        // Detaches the listener and the pane; tree is set to null, so the next attachment builds a
        // new tree and root.
        if (view instanceof CToolBar && tree != null)
        {
            tree.removeActionListener(this);
            ((CToolBar) view).remove(scrollPane);
            tree = null;
            scrollPane = null;
        } else
        {
            super.removeViewFromContext(view);
        }
    }

    public String getContextName(Component component)
    {
        // With no recorded row there is no popup context.
        if (selectedRow == -1)
        {
            return null;
        }
        try
        {
            NodeItem n = (NodeItem) tree
                    .getNodeAt(selectedRow).getUserObject();
            Object obj = n.getValue();
            // Any failure in this block, such as no node at the row or an unmapped class making
            // type null, ends in the catch and yields null.
            String type = (String) entityTypeByClass.get(obj.getClass()
                    .getName());
            // A markup row disables set-active for the markup that is already active, and relabels
            // the show/hide item in every registered context to hide a visible markup or show a
            // hidden one.
            if (type.equals(fileMarkupType))
            {
                if (obj instanceof Markup)
                {
                    // Stored for choiceAction, which acts on this markup for show/hide and
                    // set-active.
                    currentMarkup = (Markup) obj;

                    boolean enabled = true;
                    if (currentMarkup == getMarkupBean()
                            .getActiveMarkup())
                    {
                        enabled = false;
                    }
                    setEnabledChoice(SET_ACTIVE_CHOICE, enabled);
                    String showHideText;
                    if (currentMarkup.isVisible())
                    {
                        showHideText = visibilityTexts[0];
                    } else
                    {
                        showHideText = visibilityTexts[1];
                    }
                    Enumeration contexts = getContexts();
                    while (contexts.hasMoreElements())
                    {
                        CAbstractButton context = getChildItem(
                                contexts.nextElement(), SHOW_HIDE_CHOICE);
                        if (context != null)
                        {
                            context.setText(showHideText);
                        }
                    }
                }
                return "MARKUPNODESELECT";
            } else
            {
                // An entity row yields SELECT when its value is not a MarkupEntityImpl, or when it
                // is writable and its row enabled; a read-only or disabled row yields null and so
                // gets no menu.
                if (!(obj instanceof MarkupEntityImpl)
                        || (!((MarkupEntityImpl) obj).isReadOnly()
                        && n.isRowEnabled()))
                {
                    return "SELECT";
                } else
                    return null;

            }
        } catch (Exception ignoredException)
        {
            return null;
        }
    }

    /**
     * The same tree component serves as the popup owner for the one context.
     */
    public Component getPopupComponent(int context)
    {
        return (Component) tree;
    }

    public int getNumContexts()
    {
        return 1;
    }

    /**
     * Keeps key order, so localized[i] always belongs to keys[i].
     */
    protected static String[] localizeKeys(String[] keys)
    {
        String[] localized = new String[keys.length];
        for (int i = 0; i < keys.length; i++)
        {
            localized[i] = getLocalizedString(keys[i]);
        }
        return localized;
    }

    /**
     * Needs both tree and scrollPane, which exist only while a tool bar is attached.
     */
    private void refreshTable()
    {
        tree.update();
        scrollPane.repaint();
    }

    /**
     * Stores the column, then sorts below each markup node; the markup nodes themselves keep the
     * order in which rebuildTree added them. The ordering comes from the Orderable user objects,
     * which can read sortColumn and sortOrder through the static accessors.
     */
    public void sortByColumn(int column)
    {
        sortColumn = column;
        for (int index = 0; index < rootNode.getChildCount(); index++)
        {
            sortChildren(rootNode.getChildNodeAt(index));
        }
    }

    /**
     * Sorts depth-first: every child's own subtree is sorted before this node's child list.
     */
    private void sortChildren(CMutableTreeNode n)
    {
        int children = n.getChildCount();
        for (int i = 0; i < children; i++)
        {
            sortChildren(n.getChildNodeAt(i));
        }
        if (children <= 1)
        {
            return;
        }
        // Build list to sort
        Orderable[] list = new Orderable[children];
        for (int i = 0; i < children; i++)
        {
            list[i] = (Orderable) n.getChildNodeAt(i)
                    .getUserObject();
        }
        // Sort
        Util.sort(list, "QuickSort");
        // Apply sort
        for (int i = 0; i < children; i++)
        {
            // Moves the item that belongs at i into place by swapping. E.g. children C, A, B
            // sorted to A, B, C: at i=0, A is found at 1 and swapped, giving A, C, B; at i=1, B is
            // found at 2 and swapped, giving A, B, C; at i=2 nothing moves.
            int child = indexOfChild(n, list[i]);
            if (child != i)
            {
                swapChildren(n.getChildNodeAt(child),
                        n.getChildNodeAt(i));
            }
        }
    }

    /**
     * Exchanges the contents of two nodes while both keep their positions. n1's children are
     * saved, n2's children move under n1, the saved ones go under n2, and finally the user objects
     * are swapped.
     */
    private void swapChildren(CMutableTreeNode n1, CMutableTreeNode n2)
    {
        CMutableTreeNode[] savedChildren = null;
        if (n1.getChildCount() > 0)
        {
            savedChildren = new CMutableTreeNode[n1.getChildCount()];
            for (int i = 0; i < n1.getChildCount(); i++)
            {
                savedChildren[i] = n1.getChildNodeAt(i);
            }
        }
        for (int i = n2.getChildCount(); i > 0; i--)
        {
            n1.add(n2.getChildNodeAt(0));
        }
        if (savedChildren != null)
        {
            for (int i = 0; i < savedChildren.length; i++)
            {
                n2.add(savedChildren[i]);
            }
        }
        Object userData = n1.getUserObject();
        n1.setUserObject(n2.getUserObject());
        n2.setUserObject(userData);
    }

    public void choiceAction(int choice)
    {
        Markup selectedMarkup = null;
        // Read before the switch; Goto and Edit wrap it in a one-element array, and gotoSelection
        // returns at once when that entry is null.
        MarkupEntity selectedEntity = getMarkupBean().selectionGetEntity();

        switch (choice)
        {
        case VIEW_CHOICE:
            // The View choice only revalidates the frame layout, and only while a tool bar is
            // attached.
            if (toolBar != null)
            {
                getFrame().validate();
                getFrame().getContentPane().validate();
            }
            break;

        case GOTO_CHOICE:
            gotoSelection(new MarkupEntity[]
            { selectedEntity });
            break;

        case EDIT_CHOICE:
            editSelection(new MarkupEntity[]
            { selectedEntity });
            break;

        case SHOW_HIDE_CHOICE:
            // Needs currentMarkup set by getContextName; without it the choice does nothing.
            if (currentMarkup != null)
            {
                MarkupEntity selectEntity = getMarkupBean()
                        .selectionGetEntity();
                // If the bean's selected entity lies in the markup being toggled, the selection is
                // cleared so that no entity of a hidden markup stays selected.
                if (selectEntity != null)
                {
                    selectedMarkup = getMarkupBean().selectionGetEntity()
                            .getMarkupLayer().getMarkup();
                    if (currentMarkup == selectedMarkup)
                    {
                        getMarkupBean().selectionClear();
                    }
                }
                // A full rebuild drops or restores the entities of the toggled markup, then the
                // bean repaints and notifies its markup listeners.
                currentMarkup.setVisible(!currentMarkup.isVisible());
                rebuildTree(false);
                getMarkupBean().repaint();
                getMarkupBean().notifyMarkupChanged();
            }
            break;

        case SET_ACTIVE_CHOICE:
            if (currentMarkup != null)
            {
                MarkupBean markupBean = getMarkupBean();
                markupBean.setActiveMarkup(currentMarkup);
                // also make sure an active markup layer is set
                MarkupLayer[] activeLayers = currentMarkup.getLayers();
                // The first layer becomes the active layer; a markup without layers leaves the
                // active layer as it was.
                if (activeLayers.length > 0)
                {
                    MarkupLayer activeLayer = activeLayers[0];
                    getMarkupBean().setActiveMarkupLayer(activeLayer);
                }
            }
            break;
        }
    }

    protected void setEnabled(boolean enabled)
    {
        // Applies the enabled state to both the tree and its scroll pane.
        setEnabled(tree, enabled);
        setEnabled(scrollPane, enabled);
    }

    protected int getFeature()
    {
        return 17;
    }

    protected void onConflictOpPerforming(int opId)
    {
        // Only operation id 3 sets the lock, but Goto and Edit are disabled while any conflict
        // operation runs.
        if (opId == 3)
        {
            conflictLocked = true;
        }
        setEnabledChoice(GOTO_CHOICE, false);
        setEnabledChoice(EDIT_CHOICE, false);
    }

    protected void onConflictOpPerformed(int opId)
    {
        if (opId == 3)
        {
            conflictLocked = false;
        }
        // On completion Goto follows the current collaboration and lock state, while Edit is
        // re-enabled whatever the state.
        setEnabledByCurrentState();
        setEnabledChoice(EDIT_CHOICE, true);
    }

    protected void setEnabledByCurrentState()
    {
        // Goto is enabled only when not in collaboration mode with a locked view and not conflict
        // locked.
        setEnabledChoice(GOTO_CHOICE, !isInClbModeAndViewLocked()
                && !conflictLocked);
    }

    /**
     * @param check
     *            If false, only group parents are followed; if true, any
     *            parent that is not a markup is followed as well
     * @return the entity to use for the node
     */
    private Object getEntityOfNode(CMutableTreeNode selectedNode, boolean check)
    {
        // Walks upward while the parent is a group, or, with check set, any mapped type other than
        // a file markup. It stops below a markup node or at the root, whose empty-string value
        // maps to no type. E.g. a line in a group in markup M returns the group's entity.
        Object currentNodeEntity = ((NodeItem) selectedNode.getUserObject())
                .getValue();
        CMutableTreeNode parent = selectedNode
                .getParentNode();
        Object parentEntity = ((NodeItem) parent.getUserObject()).getValue();
        String parentType = (String) entityTypeByClass.get(parentEntity
                .getClass().getName());

        if (parentType == null)
            parentType = emptyString;
        if (parentType.equals("ENTITIES_GROUP")
                || (check && !parentType.equals(emptyString) && !parentType
                        .equals(fileMarkupType)))
        {
            return getEntityOfNode(parent, check);
        } else
        {
            return currentNodeEntity;
        }
    }

    private MarkupEntity getRootEntity(MarkupEntity entity)
    {
        // Follows getParent until an entity has no parent, returning that top-level entity.
        MarkupEntity parent = entity.getParent();
        if (parent == null)
        {
            return entity;
        } else
        {
            return getRootEntity(parent);
        }
    }

    private MarkupEntity[] getSelectedEntities(int[] selections)
    {
        MarkupEntity[] entities = null;
        Vector v = new Vector();
        for (int i = 0; i < selections.length; i++)
        {
            int row = selections[i];
            // Row index 0 is skipped and contributes no entity.
            if (row > 0)
            {
                CMutableTreeNode selectedNode = tree.getNodeAt(row);
                // With more than one row selected, check is true, so every nested child resolves
                // to its top-level entity.
                Object entity = getEntityOfNode(selectedNode, selections.length > 1);
                if (entity instanceof MarkupEntity)
                {
                    // Remove-then-add keeps each entity once, at its last position; rows resolving
                    // to G, L, G give the list L, G.
                    v.removeElement(entity);
                    v.addElement(entity);
                }
            }
        }
        if (v.size() > 0)
        {
            entities = new MarkupEntity[v.size()];
            for (int i = 0; i < v.size(); i++)
            {
                entities[i] = (MarkupEntity) v.elementAt(i);
            }
        }
        // Null when no row produced a MarkupEntity.
        return entities;
    }

    public void actionPerformed(ActionEvent ev)
    {
        // Tree events raised while suppressed are dropped; events from other sources go to the
        // superclass.
        if (ev.getSource() == tree && !isSuppressed())
        {
            MarkupEntity[] entities = null;
            int[] selectedRows = tree.getSelectedRows();
            boolean fire = ev.getActionCommand().equalsIgnoreCase("DoubleClick");
            // An emptied selection from a single click saves the bean selection in lastSelection
            // and clears it; a double click leaves it so the saved selection can be edited below.
            if (selectedRows.length <= 0) // deselection
            {
                // handle last selection for double click
                if (!fire)
                {
                    lastSelection[0] = getMarkupBean().selectionGetEntity();
                    getMarkupBean().selectionClear();
                }
            } else
            {
                entities = getSelectedEntities(selectedRows);
                // If any chosen entity lies in a hidden layer or hidden markup, the whole event is
                // ignored.
                if (entities != null && !isAllVisible(entities))
                {
                    return;
                }
            }
            selectedRow = tree.getSelectedRow();
            CMutableTreeNode selectedNode = tree
                    .getNodeAt(selectedRow);
            if (selectedNode != null)
            {
                Object rootSelectedEntity = ((NodeItem) selectedNode
                        .getUserObject()).getValue();
                // A markup row clears the bean selection and keeps only that row selected, ending
                // the handling here.
                if (rootSelectedEntity != null
                        && rootSelectedEntity instanceof Markup)
                // Markup Node
                {
                    getMarkupBean().selectionClear();
                    tree.setSelectedRow(selectedRow);
                    return;
                }
            }
            String action = ev.getActionCommand();
            // Header commands end in the column digit, e.g. "Column3" sorts by page; only the last
            // character is read. The same column again flips sortOrder between 1 and 2, a new
            // column starts at 1, and the tree is rebuilt.
            if (action.startsWith("Column"))
            {
                int savedColumn = sortColumn;
                char column = action.charAt(action.length() - 1);
                String sColumn = new String(new char[]
                { column });
                try
                {
                    sortColumn = Integer.parseInt(sColumn);
                } catch (NumberFormatException error)
                {
                    Messages.error("Wrong number format in markup tree column");
                    return;
                }
                if (savedColumn != sortColumn)
                {
                    sortOrder = 1;
                } else
                {
                    if (sortOrder == 1)
                    {
                        sortOrder = 2;
                    } else if (sortOrder == 2)
                    {
                        sortOrder = 1;
                    }
                }
                rebuildTree(false);
            }
            if (entities != null)
            {
                // Pushes the entities into the bean and reselects their rows, which moves nested
                // entities to their top-level rows; a double click then edits them and clears the
                // tree selection.
                getMarkupBean().selectionSetEntity(entities);
                selectEntityRows(entities);
                // edit selection on double click
                if (fire)
                {

                    editSelection(entities);
                    tree.clearSelection();
                }
            } else if (fire && isFireableSelection())
            {
                // edit last selection on double click
                getMarkupBean().selectionSetEntity(lastSelection);
                // A double click with nothing selected edits the saved lastSelection, and only
                // when that entity is fireable.
                editSelection(lastSelection);
            }
        } else
        {
            super.actionPerformed(ev);
        }
    }

    private static boolean isAllVisible(MarkupEntity[] entities)
    {
        // A null array gives false: the loop condition tests the flag first, so entities.length is
        // never read.
        boolean isAllVisible = true;
        if (entities == null)
        {
            isAllVisible = false;
        }
        for (int i = 0; isAllVisible && i < entities.length; i++)
        {
            MarkupLayer layer = entities[i].getMarkupLayer();
            // An entity without a layer counts as visible; otherwise it is hidden when its layer
            // or that layer's markup is hidden.
            if (layer != null && (!layer.isVisible() || !layer.getMarkup().isVisible()))
            {
                isAllVisible = false;
            }
        }
        return isAllVisible;
    }

    private boolean isFireableSelection()
    {
        boolean fire = false;
        // Only a MarkupEntityImpl can be fireable; anything else, including null, gives false.
        if (lastSelection[0] instanceof MarkupEntityImpl)
        {
            fire = ((MarkupEntityImpl) lastSelection[0]).isFireable();
        }
        return fire;
    }

    public void gotoSelection(MarkupEntity[] entities)
    {
        // Honor the collaboration view lock
        if (isViewLockedForUser() || entities == null
                || entities[0] == null)
        {
            return;
        }

        int page = -1;
        // The page comes from the last entity in the array, while the view below is taken from the
        // first.
        for (int i = 0; i < entities.length; i++)
        {
            if (entities[i] instanceof MarkupEntity)
            {
                page = getMarkupBean().getMarkupEntitySpec(
                        entities[i]).getPage();
            }
        }
        // The page is switched only when it differs from the bean's current page.
        if (page != -1 && getMarkupBean().getPage() != page)
        {
            getFrame().getActiveVueBean().setPage(page);
        }

        ViewState vs = null;
        // When the first entity carries a ViewState id, the state is looked up in the
        // MarkupViewState stored on its markup; this path casts the entity to MarkupEntityImpl.
        if (entities[0].getUserData("ViewState") != null)
        {
            int id = entities[0]
                    .getUserDataInteger("ViewState");
            Messages.debugMsg("Goto ViewState ID "+id);
            MarkupViewState mvs = (MarkupViewState) ((MarkupEntityImpl) entities[0])
                    .getMarkup().getUserData("ViewState");
            if (mvs != null)
            {
                vs = mvs.getState(id);
            }
        }
        if (vs != null)
        {
            // On a 3D page the saved modifiers are applied and the camera animates to the state;
            // on a 2D page the state is set directly.
            if (getPerformer().is3dPage())
            {
                ViewState3D vs3d = (ViewState3D) vs;
                getVue3DController().setModifiers(vs3d.getModifiers(), true);
                animateToView(vs3d);
            } else
            {
                getPerformer().getController().setViewState(vs);
            }
        } else
        {
            if (getPerformer().is3dPage())
            {
                // Without a saved state, a 3D page shows the entity's bounds scaled by 2 so that
                // space is left around it, and a 2D page uses zoomToEntity.
                PAN_CtlRange entityBounds = entities[0].getBoundingRect();
                entityBounds.scale(2.0); // leave room around the entity
                getPerformer().getController().get3DController()
                        .setViewExtents(entityBounds);
            } else
            {
                // zoom the entity instead
                zoomToEntity(entities[0]);
            }
        }
    }

    private Vue3DController getVue3DController()
    {
        return getPerformer().getController().get3DController();
    }

    /**
     * Computes the start and end camera position, target, up direction and view extents, plus the
     * transform that aligns the saved model to the current one. It hands them all to a job on the
     * performer's root job group, so this method returns before the animation runs.
     */
    private void animateToView(ViewState3D vs3d)
    {
        VueCamera camera = getVue3DController().getCamera();

        // find the transformation between the models
        HMatrix currentXform = camera.getModelTransform(null);
        HMatrix xformE2C = new HMatrix(currentXform);
        // Inverting a copy leaves currentXform unchanged for the job; alignTransform is the saved
        // transform times the inverse of the current one.
        xformE2C.invert();
        HMatrix vs3dXform = vs3d.getModelTransform();
        HMatrix alignTransform = vs3dXform.mult(xformE2C);

        // current and target view extents
        PAN_CtlRange vueExtents0 = getVue3DController().getViewExtents(null);
        PAN_CtlRange updatedVueExtents = vs3d.getViewExtents();

        PAN_CtlPoint cameraPos0 = camera.getCameraPosition(null);
        PAN_CtlPoint cameraTarget0 = camera.getCameraTargetPosition(null);
        PAN_CtlPoint upDirection0 = camera.getCameraUpDirection(null);

        PAN_CtlPoint cameraPos1 = vs3d.getCameraPosition();
        PAN_CtlPoint cameraTarget1 = vs3d.getCameraTargetPosition();
        PAN_CtlPoint upDirection1 = vs3d.getCameraUpDirection();

        // The job receives the time it was created as its start time.
        long startTime = System.currentTimeMillis();
        ViewStateAnimationJob job = new ViewStateAnimationJob(this,
                "View State Animation", startTime, cameraPos0, cameraPos1,
                cameraTarget0, cameraTarget1, upDirection0, upDirection1,
                camera, vueExtents0, updatedVueExtents,
                alignTransform, currentXform);

        getPerformer().getRootJobGroup().add(job);

    }

    /**
     * Linear interpolation per axis; pos0.x 0, pos1.x 10 and percentOfDelta 0.25 give x 2.5, and 0
     * or 1 return the end points' values.
     */
    private PAN_CtlPoint interpolatePoint(PAN_CtlPoint pos0, PAN_CtlPoint pos1,
            double percentOfDelta)
    {
        PAN_CtlPoint interp = new PAN_CtlPoint();
        interp.x = pos0.x + percentOfDelta * (pos1.x - pos0.x);
        interp.y = pos0.y + percentOfDelta * (pos1.y - pos0.y);
        interp.z = pos0.z + percentOfDelta * (pos1.z - pos0.z);
        return interp;
    }

    private boolean isViewLockedForUser()
    {
        // The view is locked for a participant who is not the controller
        if (getPerformer().getCollaborationBean() != null
                && getPerformer().getCollaborationBean().isInSession())
        {
            // Only a session participant who is not the controller sees a locked view as locked;
            // outside a session nothing is locked.
            boolean isManager = getPerformer().getCollaborationBean()
                    .isController();
            boolean isViewLocked = getPerformer().getCollaborationBean()
                    .isViewLocked();

            if (!isManager && isViewLocked)
            {
                return true;
            }
        }

        return false;
    }

    private void zoomToEntity(MarkupEntity entity)
    {
        MarkupEntity rootEntity;
        PAN_CtlRange rt;
        rt = entity.getBoundingRect();

        PAN_CtlRange curViewExtents = getPerformer().getViewExtents();

        rootEntity = entity;
        // The type checked is that of the entity itself, not its top-level parent.
        String rootType = getEntityType(rootEntity);

        // Notes, hyperlinks and attachments only pan: the current extents keep their size and are
        // centered on the entity.
        if (rootType.equals("ENTITIES_NOTE")
                || rootType.equals("ENTITIES_HYPERLINK")
                || rootType.equals("ENTITIES_ATTACHMENT"))
        {
            // just pan the new center
            curViewExtents.moveTo(rt.center());
            getPerformer().setViewExtents(curViewExtents);
        } else
        {
            if (rt != null)
            {
                PAN_CtlPoint rt_center = new PAN_CtlPoint(
                        (rt.getMinX() + rt.getMaxX()) / 2,
                        (rt.getMinY() + rt.getMaxY()) / 2);

                double rt_center_width = rt.getWidth();
                double rt_center_height = rt.getHeight();

                double currentWidth = curViewExtents.getWidth();
                double currentHeight = curViewExtents.getHeight();

                // Example: a view 100 wide and an entity 40 wide give factorW 2.5, so the current
                // size is kept and recentred; an entity 10 wide (factor 10) whose height factor is
                // also outside 1 to 4 gets extents four times its size, 40 wide.
                double factorW = currentWidth / rt_center_width;
                double factorH = currentHeight / rt_center_height;
                // keep the current size if the entity fits it well enough,
                // else zoom to four times the entity size
                if ((factorW >= 1 && factorW <= 4)
                        || (factorH >= 1 && factorH <= 4))
                {
                    curViewExtents.setRange(new PAN_CtlRange(rt_center.getX()
                            - currentWidth / 2, rt_center.getY()
                            + currentHeight / 2, rt_center.getX()
                            + currentWidth / 2, rt_center.getY()
                            - currentHeight / 2));
                } else
                {
                    curViewExtents.setRange(new PAN_CtlRange(rt_center.getX()
                            - rt_center_width / 2 * 4,
                            rt_center.getY() + rt_center_height / 2 * 4,
                            rt_center.getX() + rt_center_width / 2 * 4,
                            rt_center.getY() - rt_center_height / 2 * 4));
                }
                // If the view's width or height has a sign opposite to the page's (the product is
                // negative), that axis is swapped so that the view keeps the page orientation.
                PAN_CtlRange pageSize = getPerformer().getPageSize();
                double pageW = pageSize.width();
                double viewExtent = curViewExtents.width();
                // Flip the view where its orientation differs from the page
                if (pageW * viewExtent < 0)
                {
                    curViewExtents.swapX();
                }

                double pageH = pageSize.height();
                viewExtent = curViewExtents.height();
                if (pageH * viewExtent < 0)
                {
                    curViewExtents.swapY();
                }
                getPerformer().setViewExtents(curViewExtents);
            }
        }
    }

    public void editSelection(MarkupEntity[] entities)
    {
        if (entities == null || conflictLocked)
        {
            return;
        }
        // Goto runs first so the entity is on screen before editing starts, and the bean then
        // edits its selection.
        gotoSelection(entities);
        getMarkupBean().selectionEdit();
        // A read-only first entity also raises nonSelectionEdit on the bean.
        if (entities[0] instanceof MarkupEntityImpl)
        { // fire edit event for read-only entities
            MarkupEntityImpl markupEntityImplSelect = ((MarkupEntityImpl) entities[0]);
            if (markupEntityImplSelect.isReadOnly())
            {
                getMarkupBean()
                        .nonSelectionEdit(markupEntityImplSelect);
            }
        }
    }

    /**
     * With onlyChildren false every markup node is removed from the root; with true the markup
     * nodes stay and only their children are removed. The collected nodes let addEntityNode
     * restore expanded state.
     */
    private Vector detachNodes(boolean onlyChildren)
    {
        Vector v = new Vector();
        // Counts down so that removing child i leaves the lower indexes valid.
        for (int i = rootNode.getChildCount() - 1; i >= 0; i--)
        {
            if (!onlyChildren)
            {
                collectNodes(rootNode, v);
                rootNode.remove(i);
            } else
            {
                CMutableTreeNode root = rootNode
                        .getChildNodeAt(i);
                collectNodes(root, v);
                for (int j = root.getChildCount() - 1; j >= 0; j--)
                {
                    root.remove(j);
                }
            }
        }
        return v;
    }

    /**
     * Adds the node, then its descendants in preorder.
     */
    private void collectNodes(CMutableTreeNode node, Vector v)
    {
        v.addElement(node);
        for (int i = 0; i < node.getChildCount(); i++)
        {
            collectNodes(node.getChildNodeAt(i), v);
        }
    }

    /**
     * Full mode (false) rebuilds every markup node, expands all nodes, and leaves out hidden
     * entities. Update mode (true) refills the existing markup nodes with all entities, restores
     * each node's expansion from the detached nodes, and adds no node for a markup missing from
     * the tree.
     */
    private void rebuildTree(boolean updateItems)
    {
        // save expanded state of nodes
        Vector existingNodes = detachNodes(updateItems);
        Markup[] markups = getMarkupBean().getMarkups();
        // With no markups the method ends after detaching, without sorting or refreshing the
        // table.
        if (markups == null)
        {
            return;
        }
        for (int i = 0; i < markups.length; i++)
        {
            Markup markup = markups[i];
            if (!updateItems)
            {
                addMarkupNode(markup, rootNode, updateItems);
            } else
            {
                boolean markupExists = false;
                for (int ii = 0; ii < rootNode.getChildCount()
                        && !markupExists; ii++)
                {
                    CMutableTreeNode child = rootNode
                            .getChildNodeAt(ii);
                    if (markup == ((NodeItem) child.getUserObject())
                            .getValue())
                    {
                        markupExists = true;
                        MarkupBean mb = getMarkupBean();
                        MarkupLayer[] layers = markup.getLayers();
                        for (int k = 0; k < layers.length; k++)
                        {
                            MarkupEntity[] entities = mb
                                    .getMarkupEntities(layers[k]);
                            for (int j = 0; j < entities.length; j++)
                            {
                                // The markup node was just emptied, so this check only stops the
                                // same entity from being added twice.
                                if (!containsEntity(entities[j], child))
                                {
                                    addEntityNode(mb, entities[j], child,
                                            existingNodes, updateItems);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Sorting follows every rebuild unless sortOrder is 0; the refresh runs suppressed so that
        // its events are not taken as user selections.
        if (sortOrder != 0)
        {
            sortByColumn(sortColumn);
        }
        beginSuppress();
        refreshTable();
        endSuppress();
    }

    private boolean containsEntity(MarkupEntity e, CMutableTreeNode n)
    {
        for (int i = 0; i < n.getChildCount(); i++)
        {
            CMutableTreeNode cn = n.getChildNodeAt(i);
            // Matches by identity, not equals.
            if (e == ((NodeItem) cn.getUserObject()).getValue())
            {
                return true;
            }
        }
        return false;
    }

    private int indexOfChild(CMutableTreeNode parent, Object child)
    {
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            // Compares the child's user object by identity, returning -1 when none matches.
            if (child == parent.getChildNodeAt(i)
                    .getUserObject())
            {
                return i;
            }
        }
        return -1;
    }

    private void addMarkupNode(Markup markup, CMutableTreeNode parent,
            boolean showAll)
    {
        // Each markup node starts expanded; no detached nodes are passed down, so a full rebuild
        // does not restore previous expansion.
        CMutableTreeNode markupNode = GUIFactory
                .createMutableTreeNode(new NodeItem(this, markup));
        markupNode.setExpanded(true);
        parent.add(markupNode);
        MarkupBean mb = getMarkupBean();
        MarkupLayer[] layers = markup.getLayers();
        for (int j = 0; j < layers.length; j++)
        {
            MarkupEntity[] entities = mb.getMarkupEntities(layers[j]);
            for (int i = 0; i < entities.length; i++)
            {
                addEntityNode(mb, entities[i], markupNode, null, showAll);
            }
        }
    }

    private void addEntityNode(MarkupBean mb, MarkupEntity e,
            CMutableTreeNode parent, Vector existingNodes, boolean showAll)
    {
        // Null arguments add nothing.
        if (mb == null || e == null || parent == null)
        {
            return;
        }
        // Entities whose full spec is a PointerSpec never get a row.
        if (e instanceof MarkupEntityImpl
                && ((MarkupEntityImpl) e).getFullEntitySpec() instanceof PointerSpec)
        {
            return;
        }
        if (!showAll)
        {
            // Unless showAll is set, a hidden entity is left out, except when the top entity of
            // its group is selected.
            if (!e.isVisible() && !getRootEntity(e).isSelected())
            {
                return;
            }
        }
        CMutableTreeNode node = GUIFactory
                .createMutableTreeNode(new NodeItem(this, e));
        node.setExpanded(true);
        if (existingNodes != null)
        {
            for (int i = 0; i < existingNodes.size(); i++)
            {
                CMutableTreeNode nodeToRestore = (CMutableTreeNode) existingNodes
                        .elementAt(i);
                // Copies the expanded state from the detached node that held the same entity.
                if (e == ((NodeItem) nodeToRestore.getUserObject())
                        .getValue())
                {
                    node.setExpanded(nodeToRestore.isExpanded());
                }
            }
        }
        MarkupEntitySpec spec = mb.getMarkupEntitySpec(e);
        parent.add(node);
        // Children come from the entity spec and are added recursively under the same rules.
        final MarkupEntity[] children = spec.getChildren();
        for (int i = 0; children != null && i < children.length; i++)
        {
            addEntityNode(mb, children[i], node, existingNodes, showAll);
        }
    }

    private void selectEntity(MarkupEntity e)
    {
        // A null entity clears the tree selection.
        if (e == null)
        {
            tree.clearSelection();
            return;
        }
        // Nothing is selected while the root is collapsed or the entity is hidden.
        if (!rootNode.isExpanded())
        {
            return;
        }
        MarkupEntity[] entities = new MarkupEntity[] { e };
        if (!isAllVisible(entities))
            return;
        // Suppress event handling, to avoid recursive loops
        beginSuppress();
        // Scans rows until getNodeAt returns null, i.e. past the last row.
        for (int i = 0;; i++)
        {
            CMutableTreeNode selectedNode = tree.getNodeAt(i);
            if (selectedNode == null)
            {
                break;
            }
            Object rootNode = ((NodeItem) selectedNode.getUserObject())
                    .getValue();
            if (rootNode == e)
            {
                // If the entity sits inside a group, its top entity differs from the node's value
                // and the method recurses on that entity, so a grouped child highlights its group
                // row.
                Object selectedEntity = getEntityOfNode(selectedNode, false);
                if (selectedEntity == ((NodeItem) selectedNode
                        .getUserObject()).getValue())
                {
                    // Suppression does not nest: this inner endSuppress clears the flag before the
                    // outer one is reached.
                    beginSuppress();
                    tree.setSelectedRow(i);
                    endSuppress();
                } else
                {
                    selectEntity((MarkupEntity) selectedEntity);
                }
                break;
            }
        }
        endSuppress();
    }

    private void selectEntityRows(final MarkupEntity[] entities)
    {
        if (entities == null)
        {
            tree.clearSelection();
            return;
        }
        if (!rootNode.isExpanded())
        {
            return;
        }
        if (!isAllVisible(entities))
            return;
        int[] rows = new int[entities.length];
        int j = 0;
        for (int i = 0; i < entities.length; i++)
        {
            // Read-only entities are skipped in a multiple selection
            if (entities.length > 1 && ((MarkupEntityImpl) entities[i]).isReadOnly())
            {
                continue;
            }
            for (int k = 0;; k++)
            {
                CMutableTreeNode selectedNode = tree.getNodeAt(k);
                if (selectedNode == null)
                {
                    break;
                }
                Object rootEntity = ((NodeItem) selectedNode.getUserObject())
                       .getValue();
                if (rootEntity == entities[i])
                {
                    Object root = ((NodeItem) selectedNode
                            .getParentNode().getUserObject()).getValue();
                    String rootType = (String) entityTypeByClass.get(root
                            .getClass().getName());
                    if (rootType == null)
                    {
                        rootType = emptyString;
                    }
                    // A row is recorded only when the entity's node sits directly under a markup
                    // node.
                    if (rootType.equals(fileMarkupType))
                    {
                        rows[j] = k;
                        j = j + 1;
                        break;
                    }
                    // Select the parent entity instead of the child
                    entities[i] = (MarkupEntity) root;
                    selectEntityRows(entities);
                    return;
                }
            }
        }
        // Sets the rows suppressed so that the tree's selection event does not flow back into the
        // bean.
        beginSuppress();
        tree.setSelectedRows(rows);
        endSuppress();
    }

    private String getEntityType(Object obj)
    { // MarkupEntity obj
        // return type (which could be file)
        // translate into entity type (Ude,symbol, etc.)
        String type = (String) entityTypeByClass.get(obj.getClass().getName());
        // An unmapped class gives the empty string, which matches no case below.
        if (type == null)
        {
            type = emptyString;
        }
        // A box is refined by fill type: 0 stays ENTITIES_BOX, 1 gives ENTITIES_FILLEDBOX, 2 gives
        // ENTITIES_HIGHLIGHT, and any other value keeps ENTITIES_BOX.
        if (type == "ENTITIES_BOX"
                && obj instanceof MarkupEntity)
        {
            MarkupEntity me = (MarkupEntity) obj;
            switch (getMarkupBean().getMarkupEntitySpec(me)
                    .getFillType())
            {
            case 0:
                type = "ENTITIES_BOX";
                break;
            case 1:
                type = "ENTITIES_FILLEDBOX";
                break;
            case 2:
                type = "ENTITIES_HIGHLIGHT";
                break;
            }
        } else if (type == "ENTITIES_HYPERLINK"
                && ((Hyperlink) obj).isEmbeded())
        {
            // An embedded hyperlink is reported as an attachment.
            type = "ENTITIES_ATTACHMENT";
        }
        return type;
    }

    private boolean isSuppressed()
    {
        return suppressEvents;
    }

    private void beginSuppress()
    {
        // Sets a plain flag: any number of beginSuppress calls are cleared by a single
        // endSuppress.
        suppressEvents = true;
    }

    private void endSuppress()
    {
        suppressEvents = false;
    }

    /**
    * Handle View events: one event rebuilds the markup tree, another
    * detaches all its nodes.
    * 
    * @param event
    *            the event to handle.
    */
    public void onMarkupEvent(VueEvent event)
    {
        // Event 12000 rebuilds the tree in full mode; event 12001 only detaches all markup nodes,
        // without refreshing the table.
        switch (event.getEvent())
        {
        case 12000:
            rebuildTree(false);
            break;
        case 12001:
            detachNodes(false);
            break;
        }
    }
    
    /**
     * Handle MarkupBean events
     * 
     * @param event
     *            the event to handle.
     */
    public void onMarkupEvent(MarkupEvent event)
    {
        // Bean events raised while suppressed are ignored, which breaks loops started by this
        // class's own selection changes.
        if (!isSuppressed())
        {
            Object obj = event.getParameter();
            MarkupEntity me;
            switch (event.getEvent())
            {
            // Events 3 and 5 with an entity, and 22 with an entity array, rebuild in update mode,
            // keeping the expanded state of nodes.
            case 3:
                if (obj instanceof MarkupEntity)
                {
                    rebuildTree(true);
                }
                break;
            case 4:
                // Edit is enabled only for the listed types and only while not conflict locked;
                // then the entity's row, or its top-level group row, is selected.
                setEnabledChoice(EDIT_CHOICE, false); // default
                if (obj instanceof MarkupEntity)
                {
                    me = (MarkupEntity) obj;
                    String type = getEntityType(me);
                    if (type.equals("ENTITIES_NOTE")
                            || type.equals("ENTITIES_TEXT")
                            || type.equals("ENTITIES_LEADER")
                            || type.equals("ENTITIES_HYPERLINK")
                            || type.equals("ENTITIES_ATTACHMENT")
                            || type.equals("MARKUP_MEASURE_DISTANCE")
                            || type.equals("MARKUP_MEASURE_AREA")
                            || type.equals("MARKUP_3D_MEASURE_DISTANCE")
                            || type.equals("MARKUP_3D_MEASURE_ANGLE")
                            || type.equals("MARKUP_3D_MEASURE_ARC")
                            || type.equals("MARKUP_3D_MEASURE_VERTEX"))
                    {
                        setEnabledChoice(EDIT_CHOICE, !conflictLocked);
                    }
                    selectEntity(me);
                } else if (obj instanceof MarkupEntity[])
                {
                    // An entity array selects the matching top-level rows together.
                    selectEntityRows((MarkupEntity[]) obj); // select
                }
                // matching rows in the tree
                else
                {
                    // Any other parameter clears the tree selection unless a markup row is
                    // selected.
                    selectedRow = tree.getSelectedRow();
                    CMutableTreeNode selectedNode = tree
                            .getNodeAt(selectedRow);
                    if (selectedNode != null)
                    {
                        Object rootSelectedEntity = ((NodeItem) selectedNode
                                .getUserObject()).getValue();
                        if (rootSelectedEntity != null
                                && !(rootSelectedEntity instanceof Markup))// keep a selected markup node
                        {
                            tree.clearSelection();
                        }
                    } else
                    {
                        tree.clearSelection();
                    }
                }
                break;
            case 5:
                if (obj instanceof MarkupEntity)
                {
                    rebuildTree(true);
                }
                break;
            case 22:
                if (obj instanceof MarkupEntity[])
                {
                    rebuildTree(true);
                }
                break;
            // Event 10 only refreshes the table; event 12 with a Markup and event 8 rebuild in
            // full mode.
            case 10:
                refreshTable();
                break;
            case 12:
                if (obj instanceof Markup)
                {
                    rebuildTree(false);
                }
                break;
            case 8:
                rebuildTree(false);
                break;
            case 26:
                // Event 26 carries a Boolean; true collapses the rows of hidden markups.
                boolean collapseNodes = ((Boolean) obj).booleanValue();
                if (collapseNodes)
                {
                    collapseHiddenMarkups();
                }
                break;
            }
        }
    }

    // Collapse the nodes of hidden markups
    private void collapseHiddenMarkups()
    {
        // Checks every markup node under the root and collapses the row of each hidden markup.
        for (int i = rootNode.getChildCount() - 1; i >= 0; i--)
        {
            CMutableTreeNode child = rootNode
                    .getChildNodeAt(i);
            if (!((Markup) ((NodeItem) child.getUserObject())
                    .getValue()).isVisible())
            {
                int row = tree.getRowForNode(child);
                tree.collapseRow(row);
            }
        }
    }

    /**
     * Read by the tree through CColumnSortController.
     */
    public int getSortColumn()
    {
        return sortColumn;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }
   
    // Accessors for the helper classes of this package.
    static PAN_CtlPoint interpolatePointOf(MrkActionMarkupTree mrkActionMarkupTree,
            PAN_CtlPoint pos0, PAN_CtlPoint pos1, double percentOfDelta)
    {
        // Gives package helpers access to the private interpolation used for animated 3D views.
        return mrkActionMarkupTree.interpolatePoint(pos0, pos1, percentOfDelta);
    }

    static Vue3DController getVue3DControllerOf(
            MrkActionMarkupTree mrkActionMarkupTree)
    {
        return mrkActionMarkupTree.getVue3DController();
    }

    static String getEntityTypeOf(MrkActionMarkupTree mrkActionMarkupTree,
            Object obj)
    {
        return mrkActionMarkupTree.getEntityType(obj);
    }

    /**
     * Returns the live table, so changes made by a caller show up here.
     */
    static Hashtable getLabelsByTypeOf(MrkActionMarkupTree mrkActionMarkupTree)
    {
        return mrkActionMarkupTree.labelsByType;
    }

    static Hashtable getIconsByTypeOf(MrkActionMarkupTree mrkActionMarkupTree)
    {
        return mrkActionMarkupTree.iconsByType;
    }

    static SimpleDateFormat getDateFormat()
    {
        return dateFormat;
    }

    static int getSortColumnOf(MrkActionMarkupTree mrkActionMarkupTree)
    {
        return mrkActionMarkupTree.sortColumn;
    }

    static int getSortOrderOf(MrkActionMarkupTree mrkActionMarkupTree)
    {
        return mrkActionMarkupTree.sortOrder;
    }
    
    /**
     * Returns its argument, so a caller can assign the row and use it in one expression.
     */
    static int setSelectedRowOf(MrkActionMarkupTree mrkActionMarkupTree, int selectedRow) 
    { 
        mrkActionMarkupTree.selectedRow = selectedRow;
        return selectedRow;
    }
    
    static CTableTree getTreeOf(MrkActionMarkupTree mrkActionMarkupTree) 
    { 
        return mrkActionMarkupTree.tree; 
    }
    
    static int getSelectedRowOf(MrkActionMarkupTree mrkActionMarkupTree) 
    { 
        return mrkActionMarkupTree.selectedRow;
    }
    
    /**
     * Gives package helpers the same visibility rule used for selections, including false for a
     * null array.
     */
    static boolean isAllVisibleOf(MarkupEntity[] entities) 
    { 
        return isAllVisible(entities);
    }

    /**
     * Tracks the selected row and shows the context menu of the tree.
     */
    private class TreeMouseHandler extends MouseAdapter
    {
        public void mousePressed(MouseEvent ev)
        {
            // Press and click record the selected row before a popup is shown; release reuses the
            // last recorded row.
            selectedRow = tree.getSelectedRow();
            rmbShow(ev);
        }

        public void mouseClicked(MouseEvent ev)
        {
            selectedRow = tree.getSelectedRow();
            rmbShow(ev);
        }

        public void mouseReleased(MouseEvent ev)
        {
            rmbShow(ev);
        }

        private void rmbShow(MouseEvent ev)
        {
            if (tree == null)
            {
                return;
            }
            // The popup trigger is checked on press, release and click, because Swing platforms
            // differ in which mouse event carries it.
            if (getNumContexts() > 0 && ev.isPopupTrigger())
            {
                Point p = ev.getPoint();
                // getContextName picks the menu name, SELECT, MARKUPNODESELECT or null, from the
                // recorded row.
                CAbstractMenu pop = (CAbstractMenu) getFrame().getPopupMenu(getContextName(null));
                if (pop != null)
                {
                    pop.show(tree, p.x, p.y);
                }
            }
        }
    }
}
