package com.melsanor.util;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.PaintEvent;

/** Repaints for Java versions whose Component.repaint is unreliable. */
public final class Repainter {
    private Repainter() {
    }

    /** Posts an update of the area to the event queue at once (well within ms). */
    public static void repaint(Component c, long ms, int x, int y, int width, int height) {
        // ms is not used. The event is posted right away, and the update runs later on the event
        // dispatch thread.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                new PaintEvent(c, PaintEvent.UPDATE, new Rectangle(x, y, width, height)));
    }
}
