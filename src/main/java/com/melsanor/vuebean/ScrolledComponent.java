package com.melsanor.vuebean;

import java.awt.Adjustable;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * @internal
 * This class implements Client Area beheaviour inside the VueBean.<br>
 * The Client Area is the canvas where graphics objects
 * are drawn and where the end user manipulates.<br>
 * -------------------------------------------------------------------<br>
 * Client Area is a developer defined <code>Component</code><br>
 * which can freely be chosen by the developer.<br>
 * Scrollbars are installed as <code>Component</code>s which implement <code>Adjustable</code>.
 */
public class ScrolledComponent extends Container
{
    //
    //	Constants
    //
    /**
     * Sets the scrollbar thickness in AWT environments
     */
    public final static byte AWT_ENV_HINT = 0;
    /**
     * Sets the scrollbar thickness in Swing environments
     */
    public final static byte SWING_ENV_HINT = 1;
    /**
     * Sets the scrollbar thickness in KFC environments
     */
    public final static byte KFC_ENV_HINT = 2;

    /**
     * When scrollbar policy is set to this value
     * scrollbars allways displayed inspite of there beeing
     * space or not.
     */
    public final static int SCROLLBARS_ALLWAYS = 1;
    /**
     * When scrollbar policy is set to this value
     * scrollbars are never displayed inspite of there beeing
     * space or not.
     */
    public final static int SCROLLBARS_NEVER = 2;
    /**
     * When scrollbar policy is set to this value
     * scrollbars are displayed when required, that is when there
     * is a need to scroll the assigned client area component and
     * not until then.
     */
    public final static int SCROLLBARS_AS_NEEDED = 0;
    /**
     * Default environment for scrollbar thickness
     */
    public static byte ENV_HINT = AWT_ENV_HINT;
    //
    // State
    //
    private int m_scrollBarPolicy = SCROLLBARS_AS_NEEDED;
    /**
     * Stored and returned only; nothing shown here reads it, and setting it never triggers a
     * layout.
     */
    private int m_defaultScrollBarPolicy = SCROLLBARS_AS_NEEDED;

    /**
     * Pixels used by doLayout() for the height of the horizontal bar and the width of the vertical
     * bar. setScrollbarThickness() never lets it drop to 4 or below.
     */
    private int m_sbThickness = 17;  // defualt scrollbar width
    private Component m_hScroll;  // Component needs to derive from Adjustable
    private Component m_vScroll;  // Component needs to derive from Adjustable
    /**
	 * Shareable component which is assigned as role of the client area.<br>
	 */
	protected Component m_client = null;
    /**
     * Starts as a hidden 2x2 Canvas added as a child. setShareableComponent() replaces only this
     * reference and never adds or removes a child.
     */
    private Component m_component;
	static final long serialVersionUID = 2768025169347660749L ;

	
	//
	//	Contructor - creates an empty shareable component
	//
	public ScrolledComponent()
	{
		// The placeholder is added through super.add so the container always holds at least one
		// child, even before a client or scrollbars are installed.
		m_component = new Canvas();
		m_component.setBounds(0,0,2,2);
		m_component.setVisible(false);
		super.add( m_component );
	}

	/**
	 * Returns the installed shareable component assigned to running role.
	 * @internal
	 * For updating the component<br>
	 * Never make the client area shareable!!!!!
	 */
	public Component getShareableComponent()
	{
		return m_component;
	}
	
	/**
	 * @internal
	 * Sets a shareable <code>Component</code><br>
	 * as installable role of the client area.
	 * @param component Description of Parameter
	 */
	void setShareableComponent( 
		final Component component )
	{
		// The new component is not added to the container, and the placeholder Canvas stays a
		// child.
		m_component = component;
	}
	
	/**
	 * @internal
	 * Ignores any layout manager; the layout is computed by <code>doLayout()</code>.
	 */
	public void setLayout( LayoutManager noop ){}

	/**
	 * @internal
	 * Ignored; components cannot be added this way.
	 * @param component Description of Parameter
	 */
	public void addComponent( Component component ) {}

	/**
	 * @internal
	 * Ignored; components cannot be added this way.
	 * @param component Description of Parameter
	 */
	public void addComponent( Component component, int constraints ) {}

	/**
	 * @internal
	 * Ignored; components cannot be added this way.
	 * @param component Description of Parameter
	 */
	public void addComponent( Component component, Object constraints ) {}

	/**
	 * @internal
	 * Ignored; components cannot be added this way.
	 * @param component Description of Parameter
	 */
	public void addComponent( Component component, Object constraints, int index ) {}

	/**
	 * @internal
	 * Ignored; components cannot be added this way.
	 * @param component Description of Parameter
	 */
	public void addComponent( String componentName, Component component){}

	public Component getClientArea()
	{
		return this.m_client;
	}

    /**
	 * Sets the installable role of the client area always a shareable component.<br>
     * Never install replics of the current such that never two shareable components exist!<br>
     * @param client <code>Component</code> to be assigned.
     * @see #setHorizontalScrollbar
     * @see #setVerticalScrollbar
     */
	void setClientArea( final Component client )
	{
		// Setting the same client again is a no-op, so it is never removed and re-added.
		if( m_client == client ) return;
		
		// Only one client is a child at a time. The old one is removed before the reference
		// changes, or it would stay laid out but no longer tracked.
		if( m_client != null )
		{
			super.remove( m_client );
		}

		m_client = client;

		if( m_client != null )
		{
			super.add( m_client );
		}
	}


    private Component getScrollbar( final boolean vertical )
    {
        final Component scrollbar = vertical ? m_vScroll : m_hScroll;
		return scrollbar;
    }

    /**
	 * Returns the installed horizontal scrollbar.<br>
     * @returns null if no scrollbar is installed.
     * @see #setClientArea
     */
	public Component getHorizontalScrollbar()
	{
		return getScrollbar( false );
	}
	
	public Component getVerticalScrollbar()
	{
		return getScrollbar( true );
	}

	/**
	 * enable/disable scrollbars
	 * @param enable if false scrollbars will be disabled.
	 * @see #setClientArea
     * @see #getHorizontalScrollbar
     * @see #getVerticalScrollbar
	 */
	public void setScrollbarsEnabled( final boolean enable )
	{
		if( m_hScroll != null )	m_hScroll.setEnabled(enable);
		if( m_vScroll != null )	m_vScroll.setEnabled(enable);
	}

    /**
	 * Set the scrollpane's horizontal scrollbar.
	 * Components which do not implement <code>Adjustable</code> are ignored.
	 * @param scrollbar a component which implements the requested behaviour
     * @see #setClientArea
     * @see #getHorizontalScrollbar
     * @see #getVerticalScrollbar
     */
	void setHorizontalScrollbar( final Component scrollbar )
	{
		// A null or non-Adjustable argument fails this check, so a bar can be swapped but never
		// removed through this method.
		if ( scrollbar instanceof Adjustable ) {
			if( m_hScroll != null )
			{
				super.remove( m_hScroll );
			}
			m_hScroll = scrollbar;
			if( m_hScroll != null )
			{
				super.add( m_hScroll );
			}
		}
    }

    /**
	 * Sets the scrollpane's vertical scrollbar.
	 * Components which do not implement <code>Adjustable</code> are ignored.
	 * @param scrollbar a component which implements the requested behaviour
     * @see #setClientArea
     * @see #getHorizontalScrollbar
     * @see #getVerticalScrollbar
     */
	void setVerticalScrollbar( final Component scrollbar )
	{
		// The same rule as for the horizontal bar: null or non-Adjustable input leaves the current
		// bar in place.
		if ( scrollbar instanceof Adjustable ) {
			if( m_vScroll != null )
			{
				super.remove( m_vScroll );
			}
			
			m_vScroll = scrollbar;
			
			if( m_vScroll != null )
			{
				super.add( m_vScroll );
			}
		}
    }

	/**
	 * Returns the inner bounds of the comp.<br>
	 * That is the bounds without insets.
     * @returns Rectangle whose top left corner is at the insets, or (0,0) without insets.
	 */
	protected Rectangle getInnerBounds()
    {
        // getBounds() returns a new Rectangle, so changing it here does not move the component.
        Rectangle  rect = ScrolledComponent.this.getBounds();
        Insets insets = ScrolledComponent.this.getInsets();

        if(insets == null) {
            rect.y = rect.x = 0;
            return rect;
        }
        rect.x       = insets.left;
        rect.y       = insets.top;
        // The size can go negative if the insets are larger than the component. Nothing clamps it,
        // here or in doLayout().
        rect.width  -= (insets.left + insets.right);
        rect.height -= (insets.top + insets.bottom);
		return rect;
    }

    /**
	 * Re-computes the layout of the client area and its scrollbars
     * matching the current size of the ScrolledComponent.<br>
     * Its layout manager can simply delegates to this method whenever it ought
     * to recalculate the layout.
     *
     * @see #getInnerBounds
     * */
	public void doLayout()
	{
		// Only visible scrollbars take space. A hidden bar leaves its strip to the client and
		// keeps its old bounds. The policy fields are not read here.
		Rectangle bounds = getInnerBounds();
		Component hScrollbar = getHorizontalScrollbar();
		Component vScrollbar = getVerticalScrollbar();
		int sbThickness = this.getScrollbarThickness();

		// Example: inner area 400x300, thickness 17, both bars visible. The client gets 383x283,
		// the horizontal bar is placed at y=283 with size 383x17, and the vertical bar at x=383
		// with size 17x283. The corner square stays empty.
		if(hScrollbar!=null && hScrollbar.isVisible())
			bounds.height -= sbThickness;
		if(vScrollbar!=null && vScrollbar.isVisible())
			bounds.width -= sbThickness;

		// Assign the bounds to the client area
		if(m_client!=null)
			m_client.setBounds(bounds);
		
		// Assign bounds to the scrollbars - note that we do not enforce their inner alignment(=scrollable height)
		if(hScrollbar!=null && hScrollbar.isVisible())
			hScrollbar.setBounds(bounds.x,bounds.y+bounds.height
                ,bounds.width,sbThickness);
		if(vScrollbar!=null && vScrollbar.isVisible())
			vScrollbar.setBounds(bounds.x + bounds.width ,bounds.y
                ,sbThickness, bounds.height);
	}
	
    /**
	 * Invalidates, validates and repaints this component.<br>
	 * Instead of <code>doLayout()</code> this method recalculates the whole layout.
	 * That is all enclosed <code>Components</code>, the client ares and its scroll bars.
	 */
	public final void redoLayout(  )
	{
		// The component is invalidated first, so validate() runs doLayout() again even if it was
		// already valid. Plain doLayout() would not reach enclosed containers or repaint.
		invalidate();
		validate();
		repaint();
	}

    /**
     * Gets the scrollbar thickness when scrollbars are active.
     * Default thickness is 17
     */
	public final int getScrollbarThickness() { return m_sbThickness; }

    /**
     * Sets the scrollbar thickness when scrollbars are active.<br>
     * Values of 4 or less are ignored.
     */
	public final void setScrollbarThickness( final int thickness )
	{
		// A value of 4 or less, or the current value, is ignored and causes no relayout.
		if( thickness > 4 && m_sbThickness != thickness )
		{
			m_sbThickness = thickness;
			redoLayout();
		}
	}

    /**
     * Gets the scrollbar activation policy.
     * @return <code>SCROLLBARS_ALLWAYS</code>, <code>SCROLLBARS_NEVER</code>,
     *  or <code>SCROLLBARS_AS_NEEDED</code>.
     * Note default policy is <code>SCROLLBARS_AS_NEEDED</code>.
     */
	public final int getScrollbarPolicy() { return m_scrollBarPolicy; }

    /**
     * Sets the scrollbar activation policy.
     */
	public final void setScrollbarPolicy( final int policy )
	{
		// Any int is accepted; only a change causes a relayout.
		if( m_scrollBarPolicy != policy )
		{
			m_scrollBarPolicy = policy;
			redoLayout();
		}
	}

    /**
     * Sets the scrollbar default activation policy<br>
     * to be applied in case of inconsistent installed scrollbars.
	 */
	public final void setDefaultScrollbarPolicy( final int policy )
	{
		// Unlike setScrollbarPolicy(), this never triggers a relayout.
		m_defaultScrollBarPolicy = policy;
	}

    /**
     * Gets the scrollbar default activation policy
     * to be applied in case of inconsistent installed scrollbars.
	 */
	public final int getDefaultScrollbarPolicy(  )
	{
		return m_defaultScrollBarPolicy;
	}

    /**
     * Gets the scrollbar activation policy if scrollbars are used.<br>
     * @return true if scrollbars are used and always displayed
     * @see #setScrollbarPolicy
     * @see #SCROLLBARS_ALLWAYS
     */
	public final boolean isScrollbarsAlwaysOn() {
		return m_scrollBarPolicy == SCROLLBARS_ALLWAYS;
	}

		/**
		 * Listeners are forwarded to the client area, not to this container. Calling this with no
		 * client installed throws NullPointerException, and the same holds for the three methods
		 * below.
		 */
		public void addMouseListener(MouseListener l) {
		this.m_client.addMouseListener(l);
	}

	/**
	 * Removes the specified mouse listener from the client area so that it no longer
	 * receives mouse events from it.
	 *
	 * @param      l   the mouse listener.
	 * @see        java.awt.event.MouseEvent
	 * @see        java.awt.event.MouseListener
	 */
	public void removeMouseListener(MouseListener l) {
		this.m_client.removeMouseListener(l);
	}

	/**
	 * Adds the specified mouse motion listener to the client area to receive
	 * mouse motion events from it.
	 *
	 * @param      l   the mouse motion listener.
	 * @see        java.awt.event.MouseEvent
	 * @see        java.awt.event.MouseMotionListener
	 */
	public void addMouseMotionListener(MouseMotionListener l) {
		this.m_client.addMouseMotionListener(l);
	}

	/**
	 * Removes the specified mouse motion listener from the client area so that it
	 * no longer receives mouse motion events from it.
	 *
	 * @param      l   the mouse motion listener.
	 * @see        java.awt.event.MouseEvent
	 * @see        java.awt.event.MouseMotionListener
	 */
	public void removeMouseMotionListener(MouseMotionListener l) {
		this.m_client.removeMouseMotionListener(l);
	}
	
	

}
