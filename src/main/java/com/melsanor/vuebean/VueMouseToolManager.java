package com.melsanor.vuebean;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Stack;

/**
 * A VueMouseToolManager manages an assortment of different mouse listeners and mouse
 * motion listeners, kept in stacks per layering level.
 * The topmost listener of each layer can be queried, and the VueBean is notified
 * whenever the topmost listener of a layer changes.
 */
public class VueMouseToolManager
{
    /**
     * The layer constants run from 0 to 6. Each one indexes the stack arrays, so any new layer has
     * to stay below this count.
     */
    public static final int NUM_LAYERS = 7;
    public static final int TOP_LAYER       = 0;
    public static final int MARKUP_LAYER    = 1;
    public static final int SNAPPING_LAYER  = 2;
    public static final int DEFAULT_LAYER   = 3;
    public static final int SELECTION_LAYER = 4;
    public static final int PAN_LAYER         = 5;
    public static final int BOTTOM_LAYER    = 6;

    private MouseDispatcher dispatcher;
    /**
     * Note: For internal use outside VueMouseToolManager only!
     * @return The MouseListener that dispatches mouse events to the managed mouse listeners
     * @see #getDispatchingMouseMotionListener
     */
    MouseListener getDispatchingMouseListener() { return dispatcher; }

    /** Note: For internal use outside VueMouseToolManager only!
     * @return The MouseMotionListener that dispatches mouse motion events to the managed mouse motion listeners
     * @see #getDispatchingMouseListener
     */
    MouseMotionListener getDispatchingMouseMotionListener() { return dispatcher; }

    private VueBean vueBean;

    /* So we get to use the stack min access and container operations */
    private Stack[] mouseListenerStacks;
    /**
     * One stack per layer for each listener kind. The top of each stack is the active listener for
     * that layer, and elements are kept unique by removing a listener before pushing it.
     */
    private Stack[] mouseMotionListenerStacks;

    /**
     * Create a new Tool Manager to manage the mouse listeners on the
     * given Vue Bean instance.
     *
     * @param bean The Vue Bean instance whose mouse listeners we're managing. This
     *             argument cannot be null.
     */
    public VueMouseToolManager( VueBean bean)
    {
        vueBean = bean;
        // The dispatcher is both the MouseListener and the MouseMotionListener handed out by the
        // two accessors above.
        dispatcher = new MouseDispatcher( this, null);

        /* Note that our internal stacks are both zero-origin. */

        mouseListenerStacks       = new Stack[ NUM_LAYERS];
        mouseMotionListenerStacks = new Stack[ NUM_LAYERS];

        for( int i = 0; i < NUM_LAYERS; i++)
        {
            mouseListenerStacks[i]       = new Stack();
            mouseMotionListenerStacks[i] = new Stack();
        }
    }

    /**
     * Put a new topmost MouseListener at the given layering level, thereby ensuring that
     * this will be the first listener to get a chance to see MouseEvents defined for
     * that layering level.
     *
     * If the listener is already on the given level's stack, it is simply moved up
     * to the top of the stack.
     *
     * @param layer Layering level of the given listener. Must be a constant value defined
     *              by the Tool Manager class.
     * @param mouseListener The new listener to assign to the given layering level.
     */
    public void setMouseListener( int layer, MouseListener mouseListener)
    {
        // If the listener is already on top, nothing happens and no notification is sent. Invalid
        // layers and null are ignored without any error.
        if( isValidLayer( layer) && mouseListener != null && mouseListener != topMouseListener( layer))
        {
            // Removing the listener first keeps a duplicate off the stack, so re-adding it moves
            // it up instead of stacking it twice.
            mouseListenerStacks[ layer].removeElement( mouseListener);
            mouseListenerStacks[ layer].push( mouseListener);
            notifyListenersChanged();
        }
    };

    /**
     * Put a new topmost MouseMotionListener at the given layering level, thereby ensuring that
     * this will be the first listener to get a chance to see MouseEvents defined for
     * that layering level.
     *
     * If the listener is already on the given level's stack, it is simply moved up
     * to the top of the stack.
     *
     * @param layer Layering level of the given listener. Must be a constant value defined
     *              by the Tool Manager class.
     * @param mouseMotionListener The new listener to assign to the given layering level.
     */
    public void setMouseMotionListener( int layer, MouseMotionListener mouseMotionListener)
    {
        if( isValidLayer( layer) && mouseMotionListener != null && mouseMotionListener != topMouseMotionListener( layer))
        {
            mouseMotionListenerStacks[ layer].removeElement( mouseMotionListener);
            mouseMotionListenerStacks[ layer].push( mouseMotionListener);
            notifyListenersChanged();
        }
    }

    /**
     * Return the topmost MouseListener on the given layering level.
     * @param layer A constant value defined by the Tool Manager class.
     * @return Topmost MouseListener at the given layering level
     */
    public MouseListener getMouseListener( int layer)
    {
        return topMouseListener( layer);
    }

    /**
     * Return the topmost MouseMotionListener on the given layering level.
     * @param layer A constant value defined by the Tool Manager class.
     * @return Topmost MouseMotionListener at the given layering level
     */
    public MouseMotionListener getMouseMotionListener( int layer)
    {
        return topMouseMotionListener( layer);
    }

    /**
     * Remove the given MouseListener from the given layering level.
     * @param layer A constant value defined by the Tool Manager class.
     * @param mouseListener Mouse listener to remove
     */
    public void removeMouseListener( int layer, MouseListener mouseListener)
    {
        if( isValidLayer( layer) && mouseListener != null)
        {
            // The top is checked before removing. Only removing the top listener changes what the
            // layer exposes, so removing a lower listener sends no notification.
            boolean layerChanged = (mouseListener == topMouseListener( layer));
            mouseListenerStacks[layer].removeElement( mouseListener);
            if( layerChanged) notifyListenersChanged();
        }
    }

    /**
     * Remove the given MouseMotionListener from the given layering level.
     * @param layer A constant value defined by the Tool Manager class.
     * @param mouseMotionListener Mouse Motion listener to remove
     */
    public void removeMouseMotionListener( int layer, MouseMotionListener mouseMotionListener)
    {
        if( isValidLayer( layer) && mouseMotionListener != null)
        {
            // Only removing the current top sends a notification; removing a buried listener does
            // not.
            boolean layerChanged = (mouseMotionListener == topMouseMotionListener( layer));
            mouseMotionListenerStacks[layer].removeElement( mouseMotionListener);
            if( layerChanged) notifyListenersChanged();
        }
    }

    /**
     * @internal
     * Return the topmost mouse listener on the given layering level.
     *
     * Note that this may be null if there are no listeners on the given layering level.
     *
     * @param layer Layering level to query
     * @return The topmost listener at that level, or null.
     */
    private MouseListener topMouseListener( int layer)
    {
        // An invalid layer or an empty stack gives null instead of throwing.
        if( isValidLayer( layer) && ! mouseListenerStacks[layer].empty())    // may result in null
            return (MouseListener) mouseListenerStacks[ layer].peek();
        else
            return null;
    }

    /**
     * @internal
     * Return the topmost mouse motion listener on the given layering level.
     *
     * Note that this may be null if there are no listeners on the given layering level.
     *
     * @param layer Layering level to query
     * @return The topmost listener at that level, or null.
     */
    private MouseMotionListener topMouseMotionListener( int layer)
    {
        if( isValidLayer( layer) && ! mouseMotionListenerStacks[layer].empty())    // may result in null
            return (MouseMotionListener) mouseMotionListenerStacks[ layer].peek();
        else
            return null;
    }

    /**
     * @internal
     * @return String listing the mouse listener stacks of all layers.
     */
    private String describeStacks()
    {
        StringBuffer buf = new StringBuffer( "<<VueMouseToolManager>>");

        for( int layer = 0; layer < NUM_LAYERS; layer++)
        {
            buf.append( "\n  " + layerName( layer));
            Stack stack = mouseListenerStacks[ layer];

            // Lists from top to bottom, numbered from 1. For example, a stack of [A, B] prints B
            // as 1 and A as 2. Only mouse listeners are listed.
            for( int index = stack.size() -1; index >= 0; index--)
            {
                buf.append( "\n     " + (stack.size() - index) + " - ");
                buf.append( classNameOf( stack.elementAt( index)));
            }
        }

        buf.append( "\n");
        return buf.toString();
    }

    /**
     * @internal
     * Returns the class name of the given object, or null.
     */
    private String classNameOf( Object o)
    {
        return ( o == null) ? null : o.getClass().getName();
    }

    /**
     * @internal
     * Reset Manager
     */
    public void reset()
    {
        // Clears every stack but sends no notification, unlike the single removals.
        for( int layer = 0; layer < NUM_LAYERS; layer++)
        {
            mouseListenerStacks[ layer].removeAllElements();
            mouseMotionListenerStacks[ layer].removeAllElements();
        }
    }

    /**
     * @internal
     * Is the given number a valid layer index?
     * @param layer the index to test.
     * @return True if this is non-negative and less than the value of NUM_LAYERS.
     * @see #NUM_LAYERS
     */
    private boolean isValidLayer( int layer) {
        return (layer >= 0) && (layer < NUM_LAYERS);
    }

    /**
     * @internal
     * Called whenever the topmost listener of a layer changes; notifies the VueBean.
     */
    private void notifyListenersChanged()
    {

        // The same event is sent for either listener kind on any layer; receivers can't tell which
        // layer changed.
        vueBean.notifyVueEvent( 2, 3030, this);
    }

    /**
     * @internal
     * @param  layer toolManager layer
     * @return the name of the layer for debugging purposes.
     */
    private String layerName( int layer)
    {
        switch( layer)
        {
            case TOP_LAYER:       return "<TOP>";
            case MARKUP_LAYER:    return "<MARKUP>";
            case SNAPPING_LAYER:  return "<SNAPPING>";
            case DEFAULT_LAYER:   return "<DEFAULT>";
            case SELECTION_LAYER: return "<SELECTION>";
            case PAN_LAYER:         return "<PAN>";
            case BOTTOM_LAYER:    return "<BOTTOM>";
            default:              return "<UNKNOWN>";
        }
    }

    /**
     * @internal
     * Gives the dispatcher access to the topmost mouse listener of a layer.
     */
    static MouseListener topMouseListenerOf( VueMouseToolManager manager, int layer)
    {
        return manager.topMouseListener( layer);
    }

    /**
     * @internal
     * Gives the dispatcher access to the topmost mouse motion listener of a layer.
     */
    static MouseMotionListener topMouseMotionListenerOf( VueMouseToolManager manager, int layer)
    {
        return manager.topMouseMotionListener( layer);
    }
}
