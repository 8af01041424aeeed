package com.melsanor.jvue3d.strategy;

import com.melsanor.util.Util;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
* Scan the nodes in the tree using a stack of child cursors.
*/
class ViewTreeTraversal implements NodeTraversal {

  /**
   * Holds cursors over sibling lists. The top cursor gives depth-first order, while with sorting
   * the bottom cursor is used, giving breadth-first order.
   */
  private final Vector stack;

  private final EntityFilter2 filter;

  private int baseDepth;

  /**
   * A node already accepted by hasNext but not yet returned; it keeps repeated hasNext calls from
   * skipping nodes.
   */
  private ViewNode pending;

  private boolean sortSiblings;

  private final ViewTree tree;

  /**
  * Get an iterator for all the nodes below the start node.
  *
  * @param tree The ViewTree being scanned.
  */
  ViewTreeTraversal(ViewTree tree, EntityFilter2 filter, ViewNode start) {
    this(tree, filter, start, false);
  }

  /**
  * Get an iterator for all the nodes below the start node.
  *
  * @param tree The ViewTree being scanned.
  */
  ViewTreeTraversal(ViewTree tree, EntityFilter2 filter, ViewNode start, boolean sortSiblings) {
    this.tree = tree;
    stack = new Vector(0);
    baseDepth = 0;
    pending = null;
    // Overwritten two lines below, so the parameter decides.
    this.sortSiblings = false;
    this.filter = filter;
    this.sortSiblings = sortSiblings;
    // The start node itself is never returned; only its descendants are visited.
    pushCursor(cursorFor(start));
  }

  //---------------------------------------------------------------------------
  // Working cursor set.
  //---------------------------------------------------------------------------

  private final void pushCursor(NodeCursor cursor) {
    // Empty cursors are never pushed, so every cursor on the stack has had at least one element.
    if (cursor != null && cursor.hasNext()) {
      stack.addElement(cursor);
    }
  }

  /**
  *
  * Return whether there's another node to visit.  Generally done
  * before querying the next node.
  *
  * @return <code>true</code> if there is another node.
  */
  public boolean hasNext() {
    if (pending != null) {
      return true;
    }
    while (stack.size() > 0) {
      // With sorting the oldest cursor is drained first, so nodes come level by level, each
      // sibling group ordered by distance.
      int stackIndex = sortSiblings ? 0 : stack.size() - 1;
      NodeCursor cursor = (NodeCursor)stack.elementAt(stackIndex);
      while (cursor.hasNext()) {
        ViewNode next = cursor.next();
        if (filter == null || filter.accept(next)) {
          pending = next;
          return true;
        }
      }
      // An exhausted cursor is dropped, whether or not any of its nodes passed the filter.
      stack.removeElementAt(stackIndex);
    }
    return false;
  }

  /** Return the next <code>ViewNode</code> in the traversal. */
  public ViewNode next() {
    if (!hasNext()) {
      throw new NoSuchElementException("ViewTree Iterator");
    }
    ViewNode next = pending;
    pending = null;
    // Records the depth before the children's cursor is pushed, so pruneStack can drop them.
    baseDepth = stack.size();
    pushCursor(cursorFor(next));
    return next;
  }

  /**
  * Skip the children of the last returned node by removing the cursors
  * pushed since, unless a node is pending.
  */
  public void pruneStack() {
    // A pending node means hasNext has already advanced the stacks, so pruning then would drop the
    // wrong cursors.
    if (pending == null) {
      while (baseDepth < stack.size()) {
        stack.removeElementAt(stack.size() - 1);
      }
    }
  }

  /**
  * Return a cursor over the children of the given node, sorted
  * when siblings are to be sorted.
  */
  private NodeCursor cursorFor(ViewNode value) {
    NodeCursor cursor = value.childIterator();
    // A single child needs no sorting. A snapshot is taken, so later child changes are not seen.
    if (sortSiblings && value.getChildCount() > 1) {
      Vector orderedVector = new Vector();
      while (cursor.hasNext()) {
        OrderedNode node = new OrderedNode(cursor.next());
        orderedVector.addElement(node);
      }
      int size = orderedVector.size();
      if (size > 0) {
        OrderedNode[] orderedNodes = new OrderedNode[size];
        orderedVector.copyInto(orderedNodes);
        Util.sort(orderedNodes, "MergeSort");
        cursor = new SortedNodeCursor(orderedNodes);
      }
    }
    return cursor;
  }

}
