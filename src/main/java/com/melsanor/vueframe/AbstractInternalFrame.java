package com.melsanor.vueframe;

import com.melsanor.vuebean.VueBean;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;

/** A document view shown in the centre of a VueFrame; it holds the beans it shows. */
public abstract class AbstractInternalFrame extends Container {
    /**
     * May be null; isFrameActive checks for that, the other methods expect an owner.
     */
    protected VueFrame m_owner;

    protected AbstractInternalFrame(VueFrame owner) {
        m_owner = owner;
        setLayout(new BorderLayout());
    }

    public void setOwner(VueFrame owner) {
        m_owner = owner;
    }

    /** The bean the frame's actions work on. */
    public abstract VueBean getVueBean();

    /** Makes bean the one this view shows or works on. */
    public abstract void attachBean(VueBean bean);

    /** Puts the beans back into this view before it is shown. */
    public abstract void beginShow();

    /** Releases the view; it is not shown again. */
    public abstract void release();

    /** Lays the view out again once it has been placed. */
    public void endShow() {
        // Laid out before repainting so the paint uses the new sizes.
        validate();
        repaint();
    }

    /** Title of the main window: product name, then the short name of the open file if any. */
    public String getTitle() {
        String title = m_owner.getProductName();
        VueBean bean = getVueBean();
        String file = bean == null ? null : bean.getFile();
        if (file == null || file.length() == 0)
            return title;
        // Keeps what follows the last '/' or '\\': "a/b\\c.pdf" gives "c.pdf". With neither, -1 +
        // 1 = 0 keeps the whole name.
        return title + " - " + file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1);
    }

    public boolean isFrameActive() {
        // False when there is no owner, or when another view is the active one.
        return m_owner != null && m_owner.getActiveView() == this;
    }

    /** Sets the cursor of the view's client area; null restores the inherited one. */
    public void setViewCursor(Cursor cursor) {
        // Expects getVueBean to return a bean.
        getVueBean().getClientArea().setCursor(cursor);
    }

    /** Keeps the view of bean in the frame's history before bean moves elsewhere. */
    public void saveViewState(VueBean bean) {
        // Only the bean the frame's actions work on pushes the history.
        if (bean == getVueBean())
            m_owner.pushHistory();
    }
}
