package com.melsanor.vueframe;

import com.melsanor.vuebean.VueBean;

import java.awt.BorderLayout;

/** The normal view of a frame: one bean filling the view. */
public class VueInternalFrame extends AbstractInternalFrame {
    private VueBean m_bean;

    public VueInternalFrame(VueFrame owner) {
        super(owner);
    }

    public VueBean getVueBean() {
        return m_bean;
    }

    public void attachBean(VueBean bean) {
        // Attaching the same bean again does nothing, so it is not removed and re-added.
        if (bean != m_bean) {
            m_bean = bean;
            beginShow();
            endShow();
        }
    }

    public void beginShow() {
        removeAll();
        if (m_bean != null)
            add(m_bean, BorderLayout.CENTER);
    }

    /** Removes and destroys the bean. */
    public void release() {
        // The bean is taken out of the frame before it is destroyed.
        removeAll();
        if (m_bean != null)
            m_bean.destroy();
        // After this, attachBean with any non-null bean shows it again.
        m_bean = null;
    }

    /** True once markups are open in the bean. */
    public boolean isMarkupLoaded() {
        return m_bean != null && m_bean.isMarkupModeEnabled();
    }
}
