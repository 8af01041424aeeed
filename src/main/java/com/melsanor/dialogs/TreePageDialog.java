package com.melsanor.dialogs;

import com.melsanor.gui.CIcon;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CSplitPane;
import com.melsanor.gui.CTitledPanel;
import com.melsanor.gui.CTree;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.tree.CDefaultTreeCellRenderer;
import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.gui.tree.CTreeCellRenderer;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Hashtable;

/**
 * A base class for dialogs that provide a tree of detail pages. Clicking in the tree will show the page for the
 * selected node.
 */
public class TreePageDialog extends VueBasicDialog {
    private String treeTitle; // title displayed above the tree
    private CTree tree; // tree displayed in the dialog
    private CMutableTreeNode rootNode;

    private CTitledPanel pagePanel; // page panel displayed in the dialog

    private DialogPage selectedPage; // current page
    private DialogPage[] pages;
    /**
     * Filled by buildTree and addChildNodes, with one node per page.
     */
    private Hashtable nodePages; // maps a node in the tree to a page

    /**
     * Set only around tree.update in expandToNode, so a programmatic expand does not switch pages.
     */
    private boolean ignoreSelection; // true == ignore any pending TreeSelectionEvents
    private CIcon closedIcon, openIcon, leafIcon; // icons to display in tree.


    /**
     * Creates a new TreePageDialog
     */
    public TreePageDialog(VueFrame frame, String title, String treeTitle) {
        super(frame, title);
        nodePages = new Hashtable();
        ignoreSelection = false;

        closedIcon = null;
        openIcon = null;
        leafIcon = null;
        setResizable(true);
        // The tree title is resolved as a resource key here, once, at construction.
        this.treeTitle = getResourceString(treeTitle);
    }

    /**
     * Set the pages shown when an item in the tree is selected
     *
     * @param p an array of dialog pages
     */
    public void setPages(DialogPage[] p) {
        // Must be set before createBody with at least one page. pages[0] is the default selection.
        pages = p;
    }

    /**
     * Set the page that is selected by default when the pages are displayed.
     *
     * @param p a dialog page.
     */
    public void setSelectedPage(DialogPage p) {
        // Only takes effect if set before createBody. The page must belong to the tree, otherwise
        // no node is selected.
        selectedPage = p;
    }

    /**
     * Get the page current selected
     *
     * @return the page currently selected.
     */
    public DialogPage getSelectedPage() {
        return selectedPage;
    }

    /**
     * Set icons used in the tree.
     *
     * @param cl the closed icon
     * @param op the open icon
     * @param leaf the leaf icon
     */
    public void setIcons(CIcon cl, CIcon op, CIcon leaf) {
        closedIcon = cl;
        openIcon = op;
        leafIcon = leaf;
    }

    //-------------------------------------------------------------------------------------------------------------
    // VueBasicDialog interface
    //-------------------------------------------------------------------------------------------------------------

    /**
     * Create dialog components. Creates a split pane holding the tree panel and the page panel.
     */
    protected void createBody() {
        super.createBody();

        // The tree panel is built first, as Java evaluates arguments left to right.
        // createPagePanel then defaults selectedPage to pages[0] if none was set.
        CSplitPane content = GUIFactory.createSplitPane(0, createTreePanel(),
                                                            createPagePanel());
        content.setBorder(null);
        setContent(content);
    }

    //-------------------------------------------------------------------------------------------------------------
    // VueDialog interface
    //-------------------------------------------------------------------------------------------------------------

    /**
     * Button pressed. For the OK button (0) the current page is validated and all pages are updated.
     */
    protected void buttonPressed(int opt) {
        // For OK, only the current page is validated. If it fails, the button is ignored entirely.
        if (opt == 0) {
            // Validate the current page
            if (!selectedPage.validateProperties()) {
                return;
            }

            // All pages, including unvisited ones, are updated before the base class handles OK.
            updatePagesProperties(pages);
        }
        super.buttonPressed(opt);
    }

    //-------------------------------------------------------------------------------------------------------------
    // methods
    //-------------------------------------------------------------------------------------------------------------

    /**
     * Update the property values of each page.
     *
     * @param pages the pages of properties to update.
     */
    private void updatePagesProperties(DialogPage[] pages) {
        // Depth-first, so each parent page is updated before its children.
        for (int j = 0; j < pages.length; j++) {
            // update the properties for this node
            pages[j].updateProperties();

            // get the properties for its children
            DialogPage[] childPages = pages[j].getChildren();
            if (childPages != null) {
				updatePagesProperties(childPages);
			}
        }
    }

    /**
     * Create the tree panel.
     *
     * @return the tree panel.
     */
    private CPanel createTreePanel() {
        buildTree();

        CScrollPane cSP = GUIFactory.createScrollPane(tree);
        cSP.setBorder(null);
        cSP.setPreferredSize(new Dimension(160, 200));

        CTitledPanel tPanel = GUIFactory.createTitledPanel(treeTitle);
        tPanel.setContent((Component) cSP); // the tree

        return tPanel;
    }

    /**
     * Create the tree from the supplied list of pages and icons
     * */
    private void buildTree() {
        // The root is hidden, so the top-level pages appear as the first rows.
        rootNode = GUIFactory.createMutableTreeNode("");
        rootNode.setExpanded(true);

        for (int i = 0; i < pages.length; i++) {
            CMutableTreeNode cMTN = GUIFactory.createMutableTreeNode(pages[i].getName());
            cMTN.setExpanded(true);
            nodePages.put(cMTN, pages[i]);
            rootNode.add(cMTN);

            addChildNodes(cMTN, pages[i]);
        }

        tree = GUIFactory.createTree(rootNode);

        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);

        CTreeCellRenderer tCR = tree.getCTreeCellRenderer();
        // Icons are only applied to a CDefaultTreeCellRenderer. A null icon keeps the renderer's
        // default.
        if ((tCR != null) && (tCR instanceof CDefaultTreeCellRenderer)) {
            CDefaultTreeCellRenderer cDTCR = (CDefaultTreeCellRenderer) tCR;

            if (closedIcon != null) {
                cDTCR.setClosedIcon(closedIcon);
            }

            if (openIcon != null) {
                cDTCR.setOpenIcon(openIcon);
            }

            if (leafIcon != null) {
                cDTCR.setLeafIcon(leafIcon);
            }
        }

        // Select the selected page, or the first page
        if (selectedPage != null) {
            // This runs before the selection listener is added below, so the initial selection
            // does not run onTreeSelectionChanged.
            selectPage(selectedPage);
        } else {
            selectPage(pages[0]);
        }

        // listen for changes to the selected node
        tree.addTreeSelectionListener(new TreeSelectionHandler(this));
    }

    /**
     * Selects the tree node for the given page
     * */
    private void selectPage(DialogPage page) {
        // A page that is not in the tree leaves the selection unchanged.
        CMutableTreeNode cMTN = findNode(rootNode, page);
        if (cMTN != null) {
            expandToNode(rootNode, cMTN);
            int row = rowOf(rootNode, cMTN);
            tree.setSelectionRow(row - 1); // row is !zero-based, API is zero-based
        }
    }

    /**
     * Returns the node for the given page
     * */
    private CMutableTreeNode findNode(CMutableTreeNode parent, DialogPage page) {
        CMutableTreeNode found = null;
        int cnt = parent.getChildCount();

        for (int i = 0; i < cnt; i++) {
            CMutableTreeNode cMTN = parent.getChildNodeAt(i);
            // Pages are matched by identity. The search is depth-first and returns the first
            // match.
            if (nodePages.get(cMTN) == page) {
                found = cMTN;
                break;
            }

            if (cMTN.getChildCount() > 0) {
                found = findNode(cMTN, page);
                if (found != null) {
					return found;
				}
            }
        }

        return found;
    }

    /**
     * Expands all the nodes in the path to node. All except node are expanded to show the path.
     * */
    private void expandToNode(CMutableTreeNode parent, CMutableTreeNode node) {
        CMutableTreeNode cMTN = node.getParentNode();

        // parent must be an ancestor of node. The walk stops only when it reaches parent.
        while (cMTN != parent) {
            if (!(cMTN.isExpanded())) {
				cMTN.setExpanded(true);
			}

            cMTN = cMTN.getParentNode();
        }

        // Ignore selection events raised while the tree is updated.
        ignoreSelection = true;
        tree.update();
        ignoreSelection = false;
    }

    /**
     * Returns the number of visible nodes before node that are children of parent.
     * */
    private int visibleRowsBefore(CMutableTreeNode parent, CMutableTreeNode node) {
        int count = 0;

        int cnt = parent.getChildCount();
        node.getParentNode();

        for (int i = 0; i < cnt; i++) {
            CMutableTreeNode cMTN = parent.getChildNodeAt(i);
            if (cMTN == node) {
				break;
			}

            count++;
            if (cMTN.getChildCount() > 0) {
                if (cMTN.isExpanded()) {
					count += visibleRowsBefore(cMTN, node);
				}
            }
        }

        return count;
    }

    /**
     * Returns the row of target, counting the visible nodes from root.
     * */
    private int rowOf(CMutableTreeNode root, CMutableTreeNode target) {
        // The root counts as row 0. Since it is hidden, selectPage subtracts one.
        if (target == root) {
			return 0;
		}

        CMutableTreeNode parent = target.getParentNode();

        // find the row of the parent node
        int count = rowOf(root, parent);

        // find target's offset from the parent row
        int cnt = parent.getChildCount();
        // Example: the first top-level page has two expanded children. It is row 1, and the second
        // top-level page is 1 + 2 + 1 = 4, which is tree row 3.
        for (int i = 0; i < cnt; i++) {
            count++;
            CMutableTreeNode cMTN = parent.getChildNodeAt(i);

            if (cMTN == target) {
				break;
			}

            if (cMTN.getChildCount() > 0) {
                if (cMTN.isExpanded()) {
					count += countExpandedChildren(cMTN);
				}
            }
        }

        return count;
    }

    /**
     * Counts the number of nodes displayed below node if it is expanded
     * */
    private int countExpandedChildren(CMutableTreeNode node) {
        int count = 0;
        int cnt = node.getChildCount();

        // Only visible descendants are counted. For example, two children, one expanded with three
        // of its own, gives 5.
        if ((cnt > 0) && node.isExpanded()) {
            count += cnt;
            for (int i = 0; i < cnt; i++) {
                count += countExpandedChildren(node.getChildNodeAt(i));
            }
        }

        return count;
    }

    /**
     * Adds nodes to the tree for the child pages of the page represented by parent.
     *
     * @param parent the tree node to which to add the children.
     * @param page the page whose children are added.
     */
    private void addChildNodes(CMutableTreeNode parent, DialogPage page) {
        DialogPage[] pages = page.getChildren();

        if (pages != null) {
            for (int i = 0; i < pages.length; i++) {
                CMutableTreeNode cMTN = GUIFactory.createMutableTreeNode(pages[i].getName());
                cMTN.setExpanded(true);
                nodePages.put(cMTN, pages[i]);

                parent.add(cMTN);

                addChildNodes(cMTN, pages[i]);
            }
        }
    }

    /**
     * Compute the largest size of all the detail pages. This sets the detail preferred size so all pages look
     * the same.
     */
    private void measurePages(DialogPage[] theseP, Dimension size) {
        if (theseP == null) {
            return;
        }

        for (int i = 0; i < theseP.length; i++) {
            Component C = theseP[i].getPage();
            Dimension D = C.getPreferredSize();
            // Width and height are maximised separately. Pages of 300x100 and 200x250 give
            // 300x250.
            if (D.height > size.height) {
				size.height = D.height;
			}

            if (D.width > size.width) {
				size.width = D.width;
			}

            measurePages(theseP[i].getChildren(), size);
        }
    }

    /**
     * Create the page panel.
     *
     * @return the page panel
     */
    private CPanel createPagePanel() {
        selectedPage = (selectedPage != null) ? selectedPage : pages[0];
        pagePanel = GUIFactory.createTitledPanel(selectedPage.getTitle());

        Dimension D = new Dimension(0, 0);
        // Every page's component is created here, including pages never shown.
        measurePages(pages, D);
        pagePanel.setContentPreferredSize(D);

        Component C = selectedPage.getPage();
        pagePanel.setContent(C);
        return pagePanel;
    }

    /**
     * Get the page for the currently selected node in the tree.
     *
     * @return the page for the selected node.
     */
    private DialogPage getTreeSelectedPage() {
        DialogPage page = null;
        CMutableTreeNode cMTN = tree.getLastSelectedNode();

        if (cMTN != null) {
			page = (DialogPage) nodePages.get(cMTN);
		}

        return page;
    }

    /**
     * A tree node was selected. Show the page for that node.
     */
    private void onTreeSelectionChanged() {
        // Ignores events raised while expandToNode updates the tree.
        if (ignoreSelection) {
			return;
		}

        DialogPage page = getTreeSelectedPage();
        // Selecting the page already shown does nothing.
        if (page == selectedPage) {
			return;
		}

        // Validate the current page
        if (!selectedPage.validateProperties()) {
            // reselect the current page
            selectPage(selectedPage);
            // The reselect raises another event for the current page, which the same-page check
            // returns from. The panel keeps the current page.
            return;
        }

        // A null page, such as a cleared selection, leaves the current page showing.
        if (page != null) {
            pagePanel.setTitle(page.getTitle());
            pagePanel.setContent(page.getPage());
            selectedPage = page;
        }
    }

    /**
     * Gives the selection handler added in buildTree access to the private handler.
     */
    static void notifySelectionChanged(TreePageDialog dialog) {
        dialog.onTreeSelectionChanged();
    }
}
