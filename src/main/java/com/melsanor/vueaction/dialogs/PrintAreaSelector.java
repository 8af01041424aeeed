/*
 * Lets the user drag a rectangle over the client area and reports it in world coordinates through
 * a callback. Construction activates the selector at once: the frame's second glass pane is shown
 * and listened to, the crosshair cursor is set and the bean's state is switched. Each press, drag
 * and release moves through shared start and end points and the dragging flag. A release after a
 * drag, or a press with a non-left button, calls deactivate before invoking the callback, so
 * listeners, cursor and state are restored first.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.util.Util;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class PrintAreaSelector implements MouseListener, MouseMotionListener   
{
    /**
     * Both width and height must exceed this many pixels. A 10-pixel drag is rejected, and an
     * 11-pixel drag is accepted.
     */
    private static final int MIN_DRAG_SIZE = 10;
    
    private static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
    private static final Cursor CROSSHAIR_CURSOR = new Cursor(Cursor.CROSSHAIR_CURSOR);

    private VueFrame frame = null;
    private Point startPoint = new Point();
    private Point endPoint = new Point();
    private boolean dragging = false;
    private PrintAreaCallback callback = null;

    public PrintAreaSelector(VueFrame frame, PrintAreaCallback callback)
    {
        this.frame = frame;
        this.callback = callback;
        activate();
    }

    private void activate()
    {
        getFrame().getGlassPane2().setVisible(true);
        getFrame().getGlassPane2().addMouseListener(this);
        getFrame().getGlassPane2().addMouseMotionListener(this);
        getBean().setClientCursor(CROSSHAIR_CURSOR);
        getBean().setState("STATE_PRINT_AREA_SELECTION", "CLIENT_IDLE");
    }

    public void deactivate()
    {
        getFrame().getGlassPane2().setVisible(false);
        getFrame().getGlassPane2().removeMouseListener(this);
        getFrame().getGlassPane2().removeMouseMotionListener(this);
        getBean().setClientCursor(DEFAULT_CURSOR);
        // The state arguments are the reverse of those in activate, which undoes the switch.
        getBean().setState("CLIENT_IDLE", "STATE_PRINT_AREA_SELECTION");
    }

    private VueFrame getFrame()
    {
        return this.frame;
    }
    
    private VueBean getBean()
    {
        return this.frame.getActiveVueBean();
    }
    
    private PrintAreaCallback getCallback()
    {
        return this.callback;
    }

    /*-----------Mouse Events----------------------------*/
    public void mousePressed(MouseEvent event)
    {
        if ( event.isConsumed() )
        {
            return;
        }
        if ( Util.isLeftButtonPressed(event) )
        {
            startPoint.setLocation(toClientPoint(event));
            endPoint.setLocation(toClientPoint(event));
            dragging = true;
        }
        else
        {
            // Any non-left press cancels the selection and reports a null range.
            deactivate();
            getCallback().onAreaSelected((PAN_CtlRange)null);
        }
    }

    public void mouseDragged(MouseEvent event) 
    {
        if ( event.isConsumed() )
        {
            return;
        }
        if ( Util.isLeftButtonPressed(event) )
        {
            Point point = toClientPoint(event);
            // With XOR drawing, redrawing the previous rectangle erases it and the new one is then
            // drawn. endPoint must be updated only after this call.
            drawSelection(startPoint, endPoint, point);
            endPoint.setLocation(point);
            dragging = true;
        }
        else
        {
            dragging = false;
        }
    }
    
    public void mouseMoved(MouseEvent event)
    {
    }
    
    public void mouseClicked(MouseEvent event)
    {
    }
    
    public void mouseEntered(MouseEvent event)
    {
    }
    public void mouseExited(MouseEvent event)
    {
    }
    
    public void mouseReleased(MouseEvent event)
    {
        if ( event.isConsumed() )
        {
            return;
        }
        if ( dragging )
        {    
            PAN_CtlRange range = null;
            // Passing null as the current point redraws only the last rectangle, which erases it
            // under XOR.
            drawSelection(startPoint, endPoint, null);
            
            PAN_CtlPoint start = new PAN_CtlPoint(startPoint);
            PAN_CtlPoint end = new PAN_CtlPoint(endPoint);

            if ( (Math.abs(end.x-start.x) > MIN_DRAG_SIZE) && 
                 (Math.abs(end.y-start.y) > MIN_DRAG_SIZE) )
            {
                // 3D pages always report a null range, even after a large enough drag.
                if(getBean().is3dPage()){
            		range = null;
                }else{
                	range = new PAN_CtlRange(start, end);
	                // The client rectangle is converted to world coordinates and clipped to the
	                // page size. The null check covers an intersection that yields null.
	                getBean().clientToWorld(range);
	                range = range.intersection(getBean().getFileInfo().getPageSize());
           
	                // files of type 2 get their Y values swapped
	                if( range != null && getBean().getFileInfo().getType() == 2 )
	                {
	                	range.swapY();
	                }
                }
            }
            deactivate();
            getCallback().onAreaSelected(range);
        }
    }
        
    /*-----Drawing code-------*/
    private void drawSelection(Point start, Point end, Point current)
    {
        Graphics g = getBean().getClientArea().getGraphics();
        try
        {
           // The Graphics object is fetched for each draw and released in the finally block, even
           // if drawing throws.
           drawSelectionOn(start, end, current, g);
        }
        finally
        {
            if ( g != null )
            {
                g.finalize();
            }
            g = null;
        }
    }

    private void drawSelectionOn(Point start, Point end, Point current, Graphics g)
    {
    	
        Color bg = null;
        Color fg = null;
         
        bg = getBean().getBackground();
          
        // Nothing is drawn without a Graphics object or a background colour. XOR against the
        // background lets a second identical draw restore the pixels.
        if ( (g != null) && (bg != null) )
        {
            g.setColor(new Color(0, 0, 255));
            g.setXORMode(bg);

            if ( (start != null) && (end != null) )
            {
                drawRect(g, start, end);
            }
            if ( (start != null) && (current != null) )
            {
                drawRect(g, start, current);
            }
        }
    }

    final private void drawRect(Graphics g, Point t1, Point t2)
    {
        // Normalizes the corners so that dragging in any direction works. For example, (50,40) to
        // (20,10) draws at (20,10) with size 30x30.
        g.drawRect(Math.min(t1.x,t2.x), Math.min(t1.y,t2.y),
                   Math.abs(t1.x-t2.x), Math.abs(t1.y-t2.y));
    }

    private Point toClientPoint(MouseEvent event)
    {
        // Goes from the glass pane's coordinates through screen coordinates to the client area's.
        // For example, pane at screen (100,50) with event (20,30) gives (120,80), and a client
        // area at (110,60) gives (10,20).
        Point componentOrigin = event.getComponent().getLocationOnScreen();
        Point point = new Point(event.getX(),event.getY());
        point.translate(componentOrigin.x,componentOrigin.y);
        
        Point clientOrigin = getBean().getClientArea().getLocationOnScreen();
        point.translate(-clientOrigin.x,-clientOrigin.y);
        
        return point;
    }
}
