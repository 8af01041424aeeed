package com.melsanor.mrkaction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Mouse tool keeping a box drawn in XOR mode on a component (drawing it twice erases it). A
 * press centres a draggable box on the mouse and a drag moves it; a resizable box is resized by
 * dragging its lower right corner. The box is unconstrained while Shift is held.
 */
public class RectangleTool implements MouseListener, MouseMotionListener {

    /**
     * getBox and setBox copy it, so callers cannot move the box without erasing and redrawing it.
     */
    private Rectangle m_box = new Rectangle();
    private boolean m_draggable;
    private boolean m_resizable;
    private int m_cursorType = Cursor.MOVE_CURSOR;
    private Color m_boxColor = Color.red;
    private Component m_client;
    /** Last point of the drag in progress; null without one. */
    private Point m_anchor;
    private boolean m_resizing;
    private boolean m_unconstrained;
    private Cursor m_savedCursor;

    public void setDraggable(boolean draggable) {
        m_draggable = draggable;
    }

    public void setResizable(boolean resizable) {
        m_resizable = resizable;
    }

    /** A java.awt.Cursor type shown while dragging; other values give the move cursor. */
    public void setCursorType(int type) {
        m_cursorType = type;
    }

    public void setBoxColor(Color color) {
        m_boxColor = color;
    }

    /** The component the box is drawn on; without one, the component of the mouse events. */
    public void setClientComponent(Component client) {
        m_client = client;
    }

    public Rectangle getBox() {
        return new Rectangle(m_box);
    }

    public void setBox(Rectangle box) {
        m_box = new Rectangle(box);
    }

    public boolean isUnconstrained() {
        return m_unconstrained;
    }

    public void drawBox(Graphics g) {
        if (g == null)
            return;
        g.setColor(m_boxColor);
        // XOR with white means drawing the same rectangle twice restores the pixels. Every change
        // therefore erases the box before moving it.
        g.setXORMode(Color.white);
        g.drawRect(m_box.x, m_box.y, m_box.width, m_box.height);
        g.setPaintMode();
    }

    private Component component(MouseEvent e) {
        return (m_client != null) ? m_client : e.getComponent();
    }

    /** Erases the box, moves or resizes it by (dx, dy) and draws it again. */
    private void change(MouseEvent e, int dx, int dy, boolean centre) {
        // getGraphics may return null, for example before the component is displayable. drawBox
        // skips a null Graphics, but the box still moves.
        Graphics g = component(e).getGraphics();
        try {
            drawBox(g);
            if (centre)
                m_box.setLocation(e.getX() - m_box.width / 2, e.getY() - m_box.height / 2);
            else if (m_resizing)
                m_box.setSize(Math.max(1, m_box.width + dx), Math.max(1, m_box.height + dy));
            else
                m_box.translate(dx, dy);
            drawBox(g);
        } finally {
            if (g != null)
                g.dispose();
        }
    }

    public void mousePressed(MouseEvent e) {
        m_unconstrained = e.isShiftDown();
        Point p = e.getPoint();
        // This is a resize only when the press is within 3 pixels of the lower right corner on
        // both axes. For a box at (10, 10) of 100 x 50, a press at (112, 58) resizes.
        m_resizing = m_resizable && Math.abs(p.x - m_box.x - m_box.width) <= 3
                && Math.abs(p.y - m_box.y - m_box.height) <= 3;
        // Otherwise m_anchor stays null, so the drag and release that follow are ignored.
        if (!m_resizing && !m_draggable)
            return;
        // A drag first centres the box on the press. With a 100 x 50 box, a press at (200, 100)
        // puts its corner at (150, 75).
        if (!m_resizing)
            change(e, 0, 0, true);
        m_anchor = p;
        Component c = component(e);
        m_savedCursor = c.getCursor();
        // Only types 0 through MOVE_CURSOR are predefined cursors. getPredefinedCursor throws for
        // any other value.
        c.setCursor(Cursor.getPredefinedCursor((m_cursorType >= 0 && m_cursorType <= Cursor.MOVE_CURSOR)
                ? m_cursorType : Cursor.MOVE_CURSOR));
    }

    public void mouseDragged(MouseEvent e) {
        if (m_anchor == null)
            return;
        m_unconstrained = e.isShiftDown();
        change(e, e.getX() - m_anchor.x, e.getY() - m_anchor.y, false);
        // The anchor follows each event, so the next delta is measured from the last drag
        // position, not from the press.
        m_anchor = e.getPoint();
    }

    public void mouseReleased(MouseEvent e) {
        if (m_anchor == null)
            return;
        m_anchor = null;
        // Puts back the cursor saved at the press.
        component(e).setCursor(m_savedCursor);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
}
