package com.melsanor.vuebean;

import com.melsanor.util.JavaVendor;
import com.melsanor.util.Repainter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * @internal
 * This scrolable "Canvas" comprises all drawable entities of the VueBean.
 */
class ClientArea extends Component implements MouseListener
{

	/**
	 * Every paint and every state change on an image update goes to this bean.
	 */
	private final VueBean vueBean;
	/**
	 * Fixed, so serialized forms stay compatible while the class changes.
	 */
	static final long serialVersionUID = -8088092432327180414L ;

	//
	//	Constructor
	//
	public ClientArea(final VueBean bean)
	{
		super();
		vueBean = bean;
	// We must install the mouse listener
		// in order to get the focus whenever the user clicks into the plot area ...
	    addMouseListener(this);
	}
    
    /**
     * To save some time we don't clean out the background
     * to panel background color
     * @param g
     */
    public void update(Graphics g) {
        // paint() is called without clearing the background first, so the painter has to cover the
        // whole area itself.
        paint(g);
    }

	/**
	 * Repaints the entire component.
	 *
	 * @param ms max. milliseconds to repaint
	 */
	public void repaint( final long ms )
	{
		Dimension size = getSize();
		// A component with no area is never repainted, so an empty repaint region is never queued.
		if ( size.width > 0 && size.height > 0 )
			repaint( ms, 0, 0, size.width, size.height );
	}

	/**
	 * Repaints a particular area.
	 *
	 * @param ms max. milliseconds to repaint
	 * @param x x-coord.
	 * @param y y=coord.
	 * @param width width
	 * @param height height
	 */
	public void repaint( final long ms, final int x, final int y, final int width, final int height )
	{
        // This is a plain string comparison with the vendor version, not a numeric one. Versions
        // that sort at or above "118" use the AWT repaint, and all others go through Repainter.
        if( "118".compareTo( JavaVendor.getVersion()) <= 0)
            super.repaint(ms, x, y, width, height);
        else
            Repainter.repaint(this, ms, x, y, width, height);
	}
    /**
     * Sets the bean idle once the image is complete or no flags are given.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y,
						       int width, int height)
    {
        // The result of super tells the image producer whether it wants more updates. It is passed
        // on unchanged.
        boolean b = super.imageUpdate(img, infoflags, x, y, width, height);
        // The bean goes idle on a complete image or on a call with no flags. Partial updates only
        // pass through the result of super.
        if((infoflags & (ALLBITS)) != 0 || infoflags == 0 )
            vueBean.setState( "CLIENT_IDLE", "STATE_REFRESHING" );
        return b;
    }
	
	/**
	 * Vue Bean repaints itself.
	 *
	 * @param gc GraphicsContext
	 */
	public void paint( final Graphics gc )
	{
		// All drawing is done by the bean. This component only supplies the area and the graphics.
		VueBean.paintClientArea(vueBean, gc);
	}

	/**
	 * Requests the focus, because this really needs to get the mouse click.
	 *
	 * @param evt MouseEvent
	 */
	public void mouseClicked( final MouseEvent evt )
	{
		// A click is the only thing that makes this component ask for the focus.
		requestFocus();
	}

	/**
	 * Empty: only clicks matter here, for the focus.
	 */
	public void mouseEntered( final MouseEvent ev ) {}
	public void mouseExited( final MouseEvent ev ) {}
	public void mousePressed( final MouseEvent ev ) {}
	public void mouseReleased( final MouseEvent ev ) {}
}
