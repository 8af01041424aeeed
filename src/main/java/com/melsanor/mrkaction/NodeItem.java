package com.melsanor.mrkaction;

/** A row of the markup tree (a markup or an entity). */
class NodeItem extends MarkupTreeRow {
    NodeItem(MrkActionMarkupTree tree, Object value) {
        // Built like any MarkupTreeRow, from its tree and the markup or entity it shows.
        super(tree, value);
    }
}
