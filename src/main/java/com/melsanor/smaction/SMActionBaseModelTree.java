package com.melsanor.smaction;

import com.melsanor.gui.CIcon;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTabbedPane;
import com.melsanor.gui.CTableTree;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.event.CListActionEvent;
import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.RMBTrigger;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Model tree view for 3D pages, with menu actions to expand or collapse all children of the selected rows.
 */
public class SMActionBaseModelTree extends VueActionMultiMenu implements RMBTrigger {
   /**
    * Default number of levels expanded when the tree is built. buildTree replaces it with the
    * profile option "ExpandTreeLevel" on every build.
    */
   private static final int DEFAULT_EXPAND_LEVEL = 3;

   /**
    * Choice indices handled by choiceAction. Any other value is ignored there.
    */
   private static final int ACTION_EXPAND_ALL = 0;
   private static final int ACTION_COLLAPSE_ALL = 1;

   private static final String[] menuItemLabels = {
      "ExpandAllChildren",
      "CollapseAllChildren"
   };

   private static final String[] menuItemKeys = {
      "EXPAND_ALL_CHILDREN",
      "COLLAPSE_ALL_CHILDREN"
   };

   protected static final int VIEW_TYPE_TREE = 0;
   protected static final int VIEW_TYPE_TABLE = 1;

   protected static final int ROW_HEIGHT = 30;
   protected static final int HEADER_HEIGHT = 25;
   protected static final int MIN_PANE_WIDTH = 140;
   /**
    * Preferred width and height of the scroll pane. The first column is set 5 pixels narrower, 221
    * - 5 = 216.
    */
   protected static final int PANE_SIZE = 221;

   private CTableTree modelTree = null;
   private CScrollPane treeScrollPane = null;
   private CMutableTreeNode rootNode = null;
   private CToolBar contextToolBar = null;
   private ComponentAdapter contextResizeListener = null;
   /**
    * Page the tree was last built for. -1 means no tree is built, so the next refreshTreeState
    * builds one.
    */
   private int currentPage = -1;
   private int expandLevel = DEFAULT_EXPAND_LEVEL;
   private Color selectionBackground = null;
   /**
    * Maps each VueEntity to its TreeRowEntry. Entities filtered out in populateNode have no entry,
    * so lookups for them return null.
    */
   private Hashtable entityNodes = new Hashtable();
   /**
    * Set while syncSelectionFromViewer changes the tree selection, so actionPerformed does not
    * push that change back to the viewer.
    */
   private boolean updatingSelection = false;

   /**
    * Creates the base model-tree action.
    */
   public SMActionBaseModelTree() {
      super((String)null, null, (String)null, menuItemKeys, menuItemLabels);
      setExclusion(false);
      setItemView((byte)0, 1);
      // Model events reach onModelEvent only with this listener enabled.
      setModelListener(true);
   }

   /**
    * Adds a view to the context.
    *
    * @param component
    *           the component to add
    * @param contextName
    *           the name of the context to which this component is to be added
    */
   public void addViewToContext(Object component, String contextName) {
      // Toolbars receive the tree pane. Any other component is left to the superclass.
      if (component instanceof CToolBar) {
         attachToToolBar((CToolBar)component);
      }
      else {
         super.addViewToContext(component, contextName);
      }
   }

   /**
    * Removes a component from the context.
    *
    * @param component
    *           the component to remove
    */
   public void removeViewFromContext(Object component) {
      super.removeViewFromContext(component);

      if (component instanceof CToolBar) {
         ((CToolBar)component).getName();
   
         // Only detaches when a pane exists. The tree and root are then dropped, so the next
         // attachToToolBar builds new ones.
         if (treeScrollPane != null) {
            ((CToolBar)component).remove(treeScrollPane);
            treeScrollPane = null;
            contextToolBar = null;
         }

         clearTree();
         modelTree = null;
         rootNode = null;
      }
   }

   /**
    * Checks whether the context tree pane is currently visible.
    *
    * @return boolean_TRUE if the pane is visible
    */
   public boolean isContextVisible() {
      return contextToolBar != null && contextToolBar.isVisible();
   }

   /**
    * Gets the root tree-node of the model.
    *
    * @return the root tree-node of this model
    */
   public CMutableTreeNode getRoot() {
      return rootNode;
   }

   /**
    * Gets the tree currently used by the viewer model-tree presenter.
    *
    * @return the model tree
    */
   public CTableTree getModelTree() {
      return modelTree;
   }

   /**
    * Handles menu selections for the tree presenter.
    *
    * @param choiceType
    *           the choice action type
    */
   public void choiceAction(int choiceType) {
      switch (choiceType) {
         case ACTION_EXPAND_ALL:
            // Expanding also opens each selected row itself. Collapsing leaves the selected rows
            // open and only collapses their descendants.
            setRowsExpanded(getSelectedRows(), true);
            break;
         case ACTION_COLLAPSE_ALL:
            setRowsExpanded(getSelectedRows(), false);
            break;
         default:
            break;
      }
   }

   private boolean setRowsExpanded(int[] rows, boolean expanded) {
      if (rows == null || rows.length == 0) {
         return false;
      }

      boolean expansionChanged = false;
      // The viewer selection is read before the relayout and set back afterwards, so it outlasts
      // the shift in row positions.
      VueEntity[] selectedEntities = getVue3DController().getSelector().get();

      for (int i = 0; i < rows.length; i++) {
         CMutableTreeNode node = getNodeAt(rows[i]);

         if (expanded && !node.isExpanded()) {
            node.setExpanded(expanded);
            expansionChanged = true;
         }

         // The recursive call comes first so || never skips it once a change has been seen.
         expansionChanged = setSubtreeExpanded(node, expanded) || expansionChanged;
      }

      if (expansionChanged) {
         updateTree();
         getVue3DController().getSelector().set(selectedEntities);
      }

      return expansionChanged;
   }

   /**
    * Depth-first over all descendants; recursion depth equals tree depth. Returns true if any
    * child's flag changed, and false for a null node.
    */
   private boolean setSubtreeExpanded(CMutableTreeNode node, boolean expanded) {
      if (node == null) {
         return false;
      }

      boolean expansionChanged = false;
      int childCount = node.getChildCount();
      int childIndex = 0;

      while (childIndex < childCount) {
         CMutableTreeNode child = node.getChildNodeAt(childIndex);
         if (child.isExpanded() != expanded) {
            child.setExpanded(expanded);
            expansionChanged = true;
         }

         expansionChanged = setSubtreeExpanded(child, expanded) || expansionChanged;
         childIndex++;
      }

      return expansionChanged;
   }

   /**
    * Handles tree actions.
    *
    * @param event
    *           the action event to handle
    */
   public void actionPerformed(ActionEvent event) {
      try {
         // Applied first so every event sees the frame's current deselection and colour settings.
         applyTreeSettings();
   
         // Events not coming from the tree, such as menu choices, go to the superclass.
         if (!(event.getSource() instanceof CTableTree)) {
            super.actionPerformed(event);
            return;
         }
   
         if (contextToolBar == null || !contextToolBar.isVisible()) {
            return;
         }
   
         if (!(event instanceof CListActionEvent) || isLocked(this)) {
            return;
         }
   
         // Ignores the selection events caused by syncSelectionFromViewer itself, which would
         // otherwise feed back into the viewer.
         if (updatingSelection) {
            return;
         }
   
         if (((CListActionEvent)event).getColumn() > 0) {
            // An action outside the first column: bring the tree selection back in line with the viewer.
            selectEntitiesInTree();
         }
         else {
            // Push the tree selection to the viewer.
            setSelectedEntities(getSelectedEntities());
         }
      }
      catch (Exception ex) {
         // Exceptions are logged and swallowed so they never leave the event handler.
         Messages.debugMsg(100, "Exception while processing action event.", ex);
      }
   }

   /**
    * Refreshes the tree on file events.
    *
    * @param fileEvent
    *           the file event being received
    */
   public void onFileEvent(VueEvent fileEvent) {
      switch (fileEvent.getEvent()) {
         // Event 5 with a TRUE parameter does nothing. Otherwise events 5, 4 and 17 forget the
         // page and the entity map, then refresh like event 1.
         case 5:

            if (Boolean.TRUE.equals(fileEvent.getParameter())) {
               break;
            }

            // Falls through.

         case 4:
         case 17:
            currentPage = -1;
            entityNodes.clear();
            // Falls through.
         case 1:
            // Event 1 only refreshes, and refreshTreeState rebuilds only when the page has
            // changed.
            refreshTreeState();
            viewActivated();
            setEnabledByCurrentState();
            // Choice 0 mirrors the pane's visibility, and is false while no toolbar is attached.
            setChoice(0, contextToolBar != null ? contextToolBar.isVisible() : false);
            break;

         case 6:
            setEnabled(false);
            currentPage = -1;
            break;

         default:
            break;
      }
   }

   /**
    * Adjust the enabled state of the UI based on the current state.
    */
   protected void setEnabledByCurrentState() {
      // Does nothing until a tree has been created.
      if (isLocked(this)) {
         if (modelTree != null ) {
            modelTree.setEnabled(false);
         }
      }
      else {
         if (modelTree != null ) {
            modelTree.setEnabled(true);
         }
      }
   }

   /**
    * Updates the tree for viewer model events.
    *
    * @param event
    *           the model event
    */
   public void onModelEvent(VueModelEvent event) {
      // Ignored unless a 3D page is shown with the pane visible. Otherwise refreshTreeState keeps
      // the tree empty.
      if (!getPerformer().is3dPage() || !isContextVisible()) {
         return;
      }

      switch (event.getType()) {
         case 5:
            handleVisibilityEvent(event);
            break;

         case 9:
            syncSelectionFromViewer(event);
            break;

         case 28:
            refreshForModelEvent(event);
            break;

         default:
            break;
      }
   }

   /**
    * Responds to viewer visibility changes.
    *
    * @param event
    *           the model event
    */
   protected void handleVisibilityEvent(VueModelEvent event) {
      Object argument = event.getArgument();

      if (!isVisibilityAttribute(argument)) {
         return;
      }

      Object target = event.getTarget();

      // The target is either a single entity or an array of them. Any other target is ignored.
      if (target instanceof VueEntity) {
         applyVisibility(event, (VueEntity)target, argument);
      }
      else if (target instanceof VueEntity[]) {
         VueEntity[] entities = (VueEntity[])target;

         for (int i = 0; i < entities.length; i++) {
            applyVisibility(event, entities[i], argument);
         }
      }
   }

   private final boolean isVisibilityAttribute(Object argument) {
      // Attributes are matched by identity against the constants, not by equals.
      return argument == VueEntityAttributes.ATTRIB_VISIBILITY ||
         argument == VueModelAttributes.ATTRIB_PMI_TREE_VISIBILITY ||
         argument == VueModelAttributes.ATTRIB_PMI_VIEW_VISIBILITY;
   }

   private final void applyVisibility(VueModelEvent event, VueEntity entity, Object argument) {
      // The PMI tree filter decides which entities have nodes, so the tree is cleared and rebuilt.
      // clearTree resets currentPage, which makes refreshTreeState build again. With an array
      // target this repeats once per entity.
      if (argument == VueModelAttributes.ATTRIB_PMI_TREE_VISIBILITY) {
         clearTree();
         refreshTreeState();
      }
      else if (argument == VueEntityAttributes.ATTRIB_VISIBILITY) {
         TreeRowEntry eNode = getNodeData(entity);

         if (eNode == null) {
            return;
         }

         // Uses the effective visibility, not the entity's own attribute value.
         Boolean effectiveVisibility = (Boolean)entity.getEntityAttributes().getEffectiveAttribute(VueEntityAttributes.ATTRIB_VISIBILITY);
         eNode.applyValue(effectiveVisibility, 0, false);
      }
   }

   /**
    * Handle any special refresh requirements as a result of the given model event.
    *
    * @param event
    *           the model event
    */
   protected void refreshForModelEvent(VueModelEvent event) {
      // Selected rows are saved before refresh(true) and set again afterwards. The refresh happens
      // only if at least one entry reports a changed state.
      int[] selectedRows = modelTree.getSelectedRows();
      VueEntity[] entitiesToRefresh = (VueEntity[])event.getTarget();
      boolean refreshStates = false;

      // Find out there is any node needs to be updated
      for (int i=0; (entitiesToRefresh != null) && (i<entitiesToRefresh.length); i++) {
         TreeRowEntry eNode = getNodeData(entitiesToRefresh[i]);

         if (eNode != null) {
            if (eNode.syncVisibility()) {
               refreshStates = true;
            }
         }
      }

      if (refreshStates) {
         modelTree.refresh(true);
         modelTree.setSelectedRows(selectedRows);
      }
   }

   /**
    * Handle any special refresh requirements for viewer selection changes.
    *
    * @param event
    *           the model event
    */
   protected void syncSelectionFromViewer(VueModelEvent event) {
      applyTreeSettings();
   
      VueEntity[] selectedEntities = getVue3DController().getSelector().get();
   
      // Abandon if nothing Is selected
      if (selectedEntities == null || selectedEntities.length == 0) {
         modelTree.clearSelection();
         return;
      }
   
      // Reset in the finally block, so an exception cannot leave actionPerformed muted.
      updatingSelection = true;
      CMutableTreeNode lastNodeExpanded = null;
      boolean layoutUpdateNeeded = false;
      int i = 0;

      try {
         // For each viewer selection, make sure its parents are expanded
         for (i = 0; i < selectedEntities.length; i++) {
            lastNodeExpanded = getNodeForEntity(selectedEntities[i]);
            // Ancestors must be expanded and the tree updated before row indices are read. Rows
            // computed before updateTree would point at the old layout.
            layoutUpdateNeeded = (expandAncestors(lastNodeExpanded) || layoutUpdateNeeded);
         }
   
         // Expanded node(s) found, update the tree to reflect on this change.
         if (layoutUpdateNeeded) {
            updateTree();
         }
   
         // Create selection rows array to set in the tree
         int[] selection = new int [selectedEntities.length];
   
         for (i = 0; i < selectedEntities.length; i++) {
            selection[i] = getRowIndex(getNodeForEntity(selectedEntities[i]));
         }
   
         // Sync the tree
         modelTree.setSelectedRows(selection);
      }
      finally {
         updatingSelection = false;
      }
   }

   /**
    * Gets the shared controller 3D interface.
    *
    * @return the controller
    */
   protected Vue3DController getVue3DController() {
      return getPerformer().getController().get3DController();
   }

   /**
    * Refresh the given node.
    *
    * @param node
    *           the node to be refreshed
    */
   protected void refreshNode(CMutableTreeNode node) {
      if (node != null) {
         modelTree.nodeChanged(node);
         modelTree.repaint();
      }
   }

   /**
    * Loads the resource text, its accompanying icon and the remaining resource part.
    *
    * @param resourceId
    *           the ID of the resource to load
    * @return the resource text, icon and remaining part
    */
   protected final Object[] loadResourceEntry(String resourceId) {
      // Each nextPart call takes the next part from the buffer: text, then icon path, then the
      // rest. The three calls must stay in this order. Every getResourceText or getResourceIcon
      // call reloads the whole entry.
      Object[] resources = new Object[3];
      StringBuffer absRepRes = Resources.loadFrameStringBuffer(resourceId);
      resources[0] = Resources.nextPart(absRepRes);
      resources[1] = getIconFromPath(Resources.nextPart(absRepRes));
      resources[2] = Resources.nextPart(absRepRes);

      return resources;
   }

   /**
    * Gets the resource text for the local view.
    *
    * @param resourceId
    *           the ID of the resource to load
    * @return the resource text
    */
   protected final String getResourceText(String resourceId) {
      return (String)loadResourceEntry(resourceId)[0];
   }

   /**
    * Gets the resource icon for the local view, accompanying the text.
    *
    * @param resourceId
    *           the ID of the resource to load
    * @return the resource icon
    */
   protected final CIcon getResourceIcon(String resourceId) {
      return (CIcon)loadResourceEntry(resourceId)[1];
   }

   /**
    * Gets the column titles of the tree.
    *
    * @return the column titles
    */
   protected Object[] getColumnTitles() {
      return new Object[] {
         getResourceText("SMVIEW_MODEL_TREE_TITLE")
      };
   }

   /**
    * Creates a tree row for the tree.
    *
    * @param node
    *           the node for which this user-data is used
    * @param entity
    *           the entity represented by this node
    * @return the created tree row
    */
   protected TreeRowEntry createEntityNodeData(CMutableTreeNode node, VueEntity entity) {
      // A null entity, as for the hidden root, gets the generic component icon.
      return new TreeRowEntry(this, node, entity, getEntityIcon(entity));
   }

   /**
    * Attaches to the given toolbar.
    *
    * @param contextToolBar
    *           the context-tool-bar to attach to
    */
   protected void attachToToolBar(CToolBar contextToolBar) {
      // The tree and its pane are built once and reused when the view moves to another toolbar.
      if (modelTree == null || treeScrollPane == null) {
         registerContext(contextToolBar);

         rootNode = GUIFactory.createMutableTreeNode();
         rootNode.setUserObject(createEntityNodeData(rootNode, null));
         rootNode.setExpanded(true);
         modelTree = GUIFactory.createTableTree(rootNode);
         // The root stays hidden, so refreshTreeState's buildTree call adds the model root as its
         // visible child.
         modelTree.setRootVisible(false);
         modelTree.setAutoResizeMode(0);
         modelTree.setColumnTitles(getColumnTitles());
         modelTree.setPreferredColumnWidth(0, PANE_SIZE - 5);
         // Saved so applyTreeSettings can fall back to the tree's own colour when the frame has no
         // setting.
         selectionBackground = modelTree.getSelectionBackground();
         treeScrollPane = GUIFactory.createScrollPane(modelTree);
         treeScrollPane.setPreferredSize(new Dimension(PANE_SIZE, PANE_SIZE));
         modelTree.addMouseListener(new TreeMouseListener(this, null));
      }

      // Detaches the pane and the resize listener from the previous toolbar, so that toolbar no
      // longer drives the tree. Failures are logged and attaching continues.
      try {
         if (this.contextToolBar != null) {
            // Remove the tree from the old context.
            if (this.contextToolBar.getComponentCount() > 0) {
               this.contextToolBar.remove((Component)treeScrollPane);
            }

            // Disconnect the listener.
            if (contextResizeListener != null) {
               ((Component)this.contextToolBar).removeComponentListener(contextResizeListener);
            }
         }
      }
      catch (Exception ex) {
         Messages.debugMsg(100, "Exception while removing tree from old context!", ex);
      }

      // Create a new component listener.
      contextResizeListener = new TreeVisibilityListener(this);

      // Connect the listener.
      this.contextToolBar = contextToolBar;
      ((Component)this.contextToolBar).addComponentListener(contextResizeListener);

      // Set the view name for the tree.
      ((Component)treeScrollPane).setName(getResourceText("SMVIEW_MODEL_TREE_TITLE"));

      // Add the scroll pane to the context tool bar.
      boolean visible = getProfile().getBoolean("Options", "ShowTree", true);
      // The profile option "ShowTree" decides initial visibility and defaults to true.
      this.contextToolBar.add(treeScrollPane, visible);

      if (this.contextToolBar instanceof CTabbedPane) {
         ((CTabbedPane)this.contextToolBar).setSelectedComponent((Component)treeScrollPane);
      }

      // Set the background color of this view's context tool bar..
      Component contextToolBarComp = (Component)this.contextToolBar;
      if (contextToolBarComp.getParent() != null) {
         contextToolBarComp.setBackground(contextToolBarComp.getParent().getBackground());
      }

      // The tree's parent is painted white as well, so the area below the last row matches the
      // tree.
      modelTree.setBackground(Color.white);
      ((Component)modelTree).getParent().setBackground(Color.white);
   }

   /**
    * Refresh the tree view, if necessary. The tree will only be built if the view is currently visible, the view page
    * is a 3D page and the page has changed.
    */
   protected void refreshTreeState() {
      // A pane that is hidden, missing or not on a 3D page always leaves the tree cleared. The
      // tree is rebuilt only when the page differs from currentPage.
      if (getPerformer() == null) {
         return;
      }
   
      if (!getPerformer().is3dPage() || getVue3DController().getVueEntity() == null || contextToolBar == null
            || !contextToolBar.isVisible()) {
         clearTree();
         return;
      }
   
      int page = getPerformer().getPage();
   
      if (currentPage != page) {
         clearTree();
         buildTree(modelTree.isRootVisible());
         currentPage = page;
         updateTree();
         selectEntitiesInTree();
         // clearTree removes this listener, so each build registers it once.
         modelTree.addActionListener(this);
      }
   }

   /**
    * Clear the tree.
    */
   protected void clearTree() {
      // Resetting the page forces the next refreshTreeState to rebuild.
      currentPage = -1;
      getEntityNodeMap().clear();

      if (rootNode != null) {
         // Children are removed from last to first so removals do not shift the indices still to
         // visit.
         for (int i = rootNode.getChildCount() - 1; i >= 0 ; i--) {
            rootNode.remove(i);
         }
      }

      if (modelTree != null) {
         modelTree.removeActionListener(this);
      }
   }

   /**
    * Builds the tree for the current model-tab.
    *
    * @param createRoot
    *           create a root node in this case
    */
   protected void buildTree(boolean createRoot) {
      // Re-read on every build so profile changes apply to the next rebuild.
      expandLevel = getProfile().getInteger("Options", "ExpandTreeLevel", DEFAULT_EXPAND_LEVEL);
      VueEntity root = getVue3DController().getVueEntity();

      // true fills the root node itself; false hangs a new node for the model root under it.
      if (createRoot) {
         populateNode(rootNode, root, 0);
      }
      else {
         CMutableTreeNode newRoot = GUIFactory.createMutableTreeNode();
         rootNode.add(newRoot);
         newRoot.setParentNode(rootNode);
         populateNode(newRoot, root, 0);
      }
   }

   /**
    * Adds tree-node(s) for each sub-entity of a given entity, recursing to add the keep adding all its sub-entities.
    * PMI entities are filtered by the tree visibility settings.
    *
    * @param parentNode
    *           the node to attach the nodes for each sub-entity of the given entity to
    * @param entity
    *           the entity to add to the tree
    * @param level
    *           the level of the parent node
    */
   protected void populateNode(CMutableTreeNode parentNode, VueEntity entity, int level) {
      if ((parentNode == null) || (entity == null)) {
         return;
      }

      // The node passed in becomes the row for this entity, and its children become the rows for
      // the sub-entities.
      TreeRowEntry node = createEntityNodeData(parentNode, entity);
      parentNode.setUserObject(node);
      entityNodes.put(entity, node);
      VueEntity[] subEntities = entity.getChildren();

      if (subEntities != null) {
         if (entity.getType() != 3) {
            // The level counts up only for entities that are not type 3. With expandLevel 3, nodes
            // at levels 0, 1 and 2 expand and level 3 stays collapsed. Type 3 nodes keep their
            // expansion, and their children get the same level.
            parentNode.setExpanded(level++ < expandLevel);
         }

         CMutableTreeNode childNode;

         for (int i = 0; i < subEntities.length; i++) {
            // Exclude pmi entities based on the global tree settings.
            if (subEntities[i].getType() == 5) {
               int subType = subEntities[i].getSubType();

               if ((subType == 6 && !hasVisibleDescendant(subEntities[i]))
                  || !isTreeSubTypeVisible(subType)) {
                  continue;
               }
            }

            // Entities of type 6 are only added when sub-type 13 is visible in the tree.
            if (subEntities[i].getType() != 6
               || isTreeSubTypeVisible(13)) {
               childNode = GUIFactory.createMutableTreeNode();
               parentNode.add(childNode);
               childNode.setParentNode(parentNode);
               populateNode(childNode, subEntities[i], level);
            }
         }
      }
   }

   /**
    * Null or no children gives false. Sub-type 6 descendants do not count themselves, but their
    * own descendants are searched. The search stops at the first visible one.
    */
   private boolean hasVisibleDescendant(VueEntity entity) {
      VueEntity[] descendants = entity.getChildren();

      if (descendants == null || descendants.length == 0) {
         return false;
      }

      boolean isVisible = false;

      for (int i = 0; !isVisible && i < descendants.length; i++) {
         int subType = descendants[i].getSubType();

         if (subType != 6) {
            isVisible = isTreeSubTypeVisible(subType);
         }

         if (!isVisible) {
            isVisible = hasVisibleDescendant(descendants[i]);
         }
      }

      return isVisible;
   }

   /**
    * Determines if a given sub-type of entity is visible in the tree.
    *
    * @param subType
    *           the sub-type to be checked for
    * @return boolean_TRUE of this type is visible in the tree
    */
   protected boolean isTreeSubTypeVisible(int subType) {
      // Visible unless the attribute exists and the mapped profile type is a valid index into it.
      boolean isVisible = true; // Default to visible.
      boolean[] visibleSubTypes = (boolean[])getVue3DController().getVueEntity().getEntityAttributes().getEffectiveAttribute(VueModelAttributes.ATTRIB_PMI_TREE_VISIBILITY);
      int profileType = Vue3DUtil.entSubTypeToProfileType(subType);
   
      if (visibleSubTypes != null && profileType >= 0 && profileType < visibleSubTypes.length) {
         isVisible = visibleSubTypes[profileType];
      }
   
      return isVisible;
   }
   
   /**
    * Determines if a given sub type of entity is visible in the viewer.
    *
    * @param subType
    *           the sub-type to be checked for
    * @return boolean_TRUE if this type is visible in the viewer
    */
   protected boolean isViewSubTypeVisible(int subType) {
      // Here the attribute is an int array, and any non-zero entry means visible. The fallback to
      // visible is the same as in isTreeSubTypeVisible.
      int[] visibleSubTypes = (int[])getVue3DController().getVueEntity().getEntityAttributes().getEffectiveAttribute(VueModelAttributes.ATTRIB_PMI_VIEW_VISIBILITY);
      int profileType = Vue3DUtil.entSubTypeToProfileType(subType);
      boolean isVisible = true; // Default to visible.
   
      if (visibleSubTypes != null && profileType >= 0 && profileType < visibleSubTypes.length) {
         isVisible = visibleSubTypes[profileType] != 0;
      }
   
      return isVisible;
   }

   /**
    * Updates the tree.
    */
   protected void updateTree() {
      modelTree.update();
   }

   /**
    * Expands all collapsed ancestors of the given node.
    *
    * @param node
    *           the node to expand ancestors for
    * @return boolean_TRUE if the expansion of the tree has changed
    */
   protected boolean expandAncestors(CMutableTreeNode node) {
      // Walks up to the root and expands every collapsed ancestor, not only the nearest. The node
      // itself is left as it is.
      if (node == null) { return false; }

      CMutableTreeNode ancestorNode = node.getParentNode();
      boolean expanded = false;

      while (ancestorNode != null) {
         // Check if node is already visible
         if (!ancestorNode.isExpanded()) {
            ancestorNode.setExpanded(true);
            expanded = true;
         }

         ancestorNode = ancestorNode.getParentNode();
      }

      return expanded;
   }

   /**
    * Gets the index of the tree row for the given node.
    *
    * @param node
    *           the node to get the index of
    * @return the number of the row in the tree presenter that is associated with the node
    */
   protected int getRowIndex(CMutableTreeNode node) {
      return modelTree.getRowForNode(node);
   }

   /**
    * Gets the tree-node for the given entity.
    *
    * @param entity
    *           the entity to get the node for
    * @return the tree-node associated with the given entity,or null if the node does not exist
    */
   protected CMutableTreeNode getNodeForEntity(VueEntity entity) {
      // Null for entities without a row, either filtered out or not yet built.
      TreeRowEntry node = getNodeData(entity);
      return node != null ? node.getNode() : null;
   }

   /**
    * Changes tree selection based on selected entity(ies).
    */
   protected void selectEntitiesInTree() {
      // Same order as syncSelectionFromViewer: expand ancestors, update the tree, then compute the
      // rows.
      VueEntity[] selectedEntities = getVue3DController().getSelector().get();

      if (selectedEntities != null && selectedEntities.length > 0) {
         CMutableTreeNode lastNodeExpanded = null;
         boolean layoutUpdateNeeded = false;
         int i = 0;

         // For each viewer selection, make it visible
         for (i = 0; i < selectedEntities.length; i++) {
            lastNodeExpanded = getNodeForEntity(selectedEntities[i]);
            layoutUpdateNeeded = (expandAncestors(lastNodeExpanded) || layoutUpdateNeeded);
         }

         // Expanded node(s) found, update the tree to reflect on this change.
         if (layoutUpdateNeeded) {
            updateTree();
         }

         // Create selection rows array to set in the tree
         int[] selection = new int [selectedEntities.length];

         for (i = 0; i < selectedEntities.length; i++) {
            selection[i] = getRowIndex(getNodeForEntity(selectedEntities[i]));
         }

         // Sync the tree
         modelTree.setSelectedRows(selection);
      }
      else {
         modelTree.clearSelection();
      }
   }

   /**
    * Gets the array of selected components.
    *
    * @return the array of selected components
    */
   protected VueEntity[] getSelectedEntities() {
      return getEntitiesForRows(modelTree.getSelectedRows());
   }

   /**
    * Gets the array of components represented by the given tree rows.
    *
    * @param rows
    *           the rows to get the components for
    * @return the array of selected components
    */
   protected VueEntity[] getEntitiesForRows(int[] rows) {
      // Null or empty rows give null, not an empty array. Negative rows and rows without a node
      // are skipped, so the result can be shorter than rows.
      VueEntity[] array = null;

      if ((rows != null) && (rows.length > 0)) {
         Vector v1 = new Vector();
         CMutableTreeNode node = null;

         // Put the selected nodes into a vector
         for (int i = 0; i < rows.length; i++) {
            if (rows[i] >= 0) {
               node = modelTree.getNodeAt(rows[i]);

               if (node != null ) {
                  v1.addElement(((TreeRowEntry)node.getUserObject()).getEntity());
               }
            }
         }

         array = new VueEntity[v1.size()];
         v1.copyInto(array);
      }

      return array;
   }

   /**
    * Finds the components represented by the given selected rows and selects them in the viewer. This method will not
    * change the selection model of the tree.
    *
    * @param rows
    *           the selected bow indices
    */
   protected void selectEntitiesForRows(int[] rows) {
      setSelectedEntities(getEntitiesForRows(rows));
   }

   /**
    * Selects the given entity(ies) in the viewer. This method will not change the selection model of the tree.
    *
    * @param selection
    *           the entities to select
    */
   protected void setSelectedEntities(VueEntity[] selection) {
      // Set only when the two selections differ. Entries are compared by identity, ignoring order,
      // so {A, B} matches {B, A}. Equal lengths with duplicates also match, e.g. {A, A} against
      // {A, B}.
      boolean changeSelection = false;
      VueEntity[] currentSelection = getVue3DController().getSelector().get();

      // Determine if the selection array needs to be set.
      if (selection == null && currentSelection == null) {
         changeSelection = false;
      }
      else if (selection == null || currentSelection == null) {
         changeSelection = true;
      }
      else if (selection.length != currentSelection.length) {
         changeSelection = true;
      }
      else {
         for (int i = 0; i < selection.length; i++) {
            boolean found = false;

            for (int j = 0; j < currentSelection.length; j++) {
               if (selection[i] == currentSelection[j]) {
                  found = true;
                  break;
               }
            }

            if (!found) {
               changeSelection = true;
               break;
            }
         }
      }

      if (changeSelection) {
         getVue3DController().getSelector().set(selection);
      }
   }

   /**
    * Gets the maximum level to exand the tree.
    *
    * @return the maximum expand level
    */
   public int getExpandLevel() {
      return expandLevel;
   }

   /**
    * Gets the popup menu item text for the local view.
    *
    * @param component
    *           the component to get the name for
    * @return the popup menu item text for this view
    */
   public String getContextName(Component component) {
      // No popup menu while the view is locked in collaboration.
      if (isLocked(this)) {
         return null; // No popup menu in a locked view
      }

      // The PMI menu is used only when every selected entity is type 5.
      if (isPmiSelection()) {
         return "PMIMODELTREE";
      }

      return "MODELTREE";
   }

   /**
    * Determines if the current view selection(s) are PMI entities.
    *
    * @return boolean_TRUE if the current selection(s) are exclusively PMI entities
    */
   protected boolean isPmiSelection() {
      boolean isPmi = false;
      VueEntity[] selection = getVue3DController().getSelector().get();

      // A null or empty selection is not a PMI selection.
      if (selection != null && selection.length > 0) {
         isPmi = true;

         for (int i = 0; i < selection.length; i++) {
            if (selection[i].getType() != 5) {
               isPmi = false;
               break;
            }
         }
      }

      return isPmi;
   }

   /**
    * Gets the component to attach the popup menu to.
    *
    * @param index
    *           the index of the popup menu (if more than one)
    * @return the component to attach the menu to
    */
   public Component getPopupComponent(int index) {
      // One popup, always on the tree; the index is ignored.
      return (Component)modelTree;
   }

   /**
    * Gets the number of popup menus this view supports.
    *
    * @return the number of popup menus this view supports
    */
   public int getNumContexts() {
      return 1;
   }

   private void applyTreeSettings() {
      Boolean deselectionFlag = (Boolean)getFrame().getStaticProperty("MODEL_TREE_DESLECTION");
      // Deselection stays enabled when the frame has no setting.
      modelTree.setDeselectionEnabled(deselectionFlag != null ? deselectionFlag.booleanValue() : true);

      Color selectionColor = (Color)getFrame().getStaticProperty("MODEL_TREE_SLECTION_COLOR");

      // Without a frame colour, the colour saved in attachToToolBar is restored, so removing the
      // setting undoes an earlier override.
      if (selectionColor != null) {
         modelTree.setSelectionBackground(selectionColor);
      }
      else {
         modelTree.setSelectionBackground(selectionBackground);
      }
   }

   private int[] getSelectedRows() {
      return modelTree.getSelectedRows();
   }

   private CMutableTreeNode getNodeAt(int row) {
      // A negative row gives null.
      return row >= 0 ? modelTree.getNodeAt(row) : null;
   }

   protected Hashtable getEntityNodeMap() {
      return entityNodes;
   }

   protected TreeRowEntry getNodeData(VueEntity node) {
      return (TreeRowEntry)entityNodes.get(node);
   }

   protected CIcon getEntityIcon(VueEntity vueEntity) {
      // A null entity maps to -1 and gets the generic component icon.
      switch (vueEntity != null ? vueEntity.getType() : -1) {
         case 1:
            return getResourceIcon("SMVIEW_TREE_PAGE");
   
         case 2:
            return getResourceIcon("SMVIEW_TREE_ASSEMBLY");
   
         case 3:
            return getResourceIcon("SMVIEW_TREE_PART");
   
         case 5:
            return getPmiIcon(vueEntity.getSubType());
   
         default:
            return getResourceIcon("SMVIEW_TREE_COMPONENT");
      }
   }

   /**
    * Sub-types outside 1 to 13 get the PMI_UNKNOWN icon.
    */
   protected CIcon getPmiIcon(int pmiSubType) {
      CIcon pmiIcon;
   
      switch (pmiSubType) {
         case 1:
            pmiIcon = getResourceIcon("PMI_COORDINATE_SYSTEM");
            break;
   
         case 2:
            pmiIcon = getResourceIcon("PMI_DATUM_FEATURE_SYMBOL");
            break;
   
         case 3:
            pmiIcon = getResourceIcon("PMI_DATUM_TARGET");
            break;
   
         case 4:
            pmiIcon = getResourceIcon("PMI_DIMENSION");
            break;
   
         case 5:
            pmiIcon = getResourceIcon("PMI_FEATURE_CONTROL_FRAME");
            break;
   
         case 6:
            pmiIcon = getResourceIcon("PMI_GROUP");
            break;
   
         case 7:
            pmiIcon = getResourceIcon("PMI_LINE_WELD");
            break;
   
         case 8:
            pmiIcon = getResourceIcon("PMI_LOCATOR");
            break;
   
         case 9:
            pmiIcon = getResourceIcon("PMI_NOTE");
            break;
   
         case 10:
            pmiIcon = getResourceIcon("PMI_REFERENCE_GEOMETRY");
            break;
   
         case 11:
            pmiIcon = getResourceIcon("PMI_SPOT_WELD");
            break;
   
         case 12:
            pmiIcon = getResourceIcon("PMI_SURFACE_FINISH");
            break;
   
         case 13:
            pmiIcon = getResourceIcon("PMI_WIRE");
            break;
   
         default:
            pmiIcon = getResourceIcon("PMI_UNKNOWN");
            break;
      }
   
      return pmiIcon;
   }

   // Accessors used by the tree listener classes of this package.
   static boolean isLocked(SMActionBaseModelTree contextTree) {
      return contextTree.isInClbModeAndViewLocked();
   }

   static CTableTree getTreeOf(SMActionBaseModelTree contextTree) {
      return contextTree.modelTree;
   }
}
