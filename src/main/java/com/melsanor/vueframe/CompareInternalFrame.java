package com.melsanor.vueframe;

import com.melsanor.core.PAN_CtlCompareFile;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.VueBean;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * The compare view: the source (left) bean, the target (right) bean and the compare bean showing
 * their differences. A 3D compare runs in the source bean's model, which the view shows alone.
 * A click in a bean makes it the active one, the one the frame's actions work on.
 */
public class CompareInternalFrame extends AbstractInternalFrame implements MouseListener {
    private final VueBean m_left;
    private final VueBean m_right;
    private final CompareVueBean m_compare;
    /**
     * Always one of the three beans: it starts as the source, and attachBean accepts no other.
     */
    private VueBean m_active;
    private HistoryEntry m_historyEntry;
    /**
     * Client areas that have this view as mouse listener. Starts empty, so the first beginShow
     * removes nothing.
     */
    private Component[] m_areas = new Component[0];

    public CompareInternalFrame(VueFrame owner, VueBean left, VueBean right, CompareVueBean compare) {
        super(owner);
        m_left = left;
        m_right = right;
        m_compare = compare;
        m_active = left;
    }

    public void setHistoryEntry(HistoryEntry entry) { m_historyEntry = entry; }
    /** The view the frame goes back to when the compare ends. */
    public HistoryEntry getHistoryEntry() { return m_historyEntry; }

    /**
     * The getters of each side all return the same bean.
     */
    public VueBean getSourceBean() { return m_left; }
    public VueBean getFirstBean() { return m_left; }
    public VueBean getLeftBean() { return m_left; }
    public VueBean getFirstVueBean() { return m_left; }
    public VueBean getFirstPerformer() { return m_left; }
    public VueBean getTargetBean() { return m_right; }
    public VueBean getSecondBean() { return m_right; }
    public VueBean getRightBean() { return m_right; }
    public VueBean getSecondVueBean() { return m_right; }
    public VueBean getSecondPerformer() { return m_right; }
    public CompareVueBean getCompareBean() { return m_compare; }
    public CompareVueBean getThirdVueBean() { return m_compare; }

    public VueBean getVueBean() { return m_active; }
    public VueBean getActiveBean() { return m_active; }
    public int getActivePage() { return m_active.getPage(); }
    public PAN_CtlFileInfo getActiveFileInfo() { return m_active.getFileInfo(); }

    /** The page and file info of the compared (source) document. */
    public int getComparePage() { return m_left.getPage(); }
    public PAN_CtlFileInfo getCompareFileInfo() { return m_left.getFileInfo(); }

    /** The 3D compare set on the source model; null in a 2D compare. */
    public PAN_CtlCompareFile getCompareFile() {
        // A 2D compare sets no compare model.
        if (!m_compare.is3DMode())
            return null;
        return (PAN_CtlCompareFile) m_left.getController().get3DController().getVueEntity()
                .getEntityAttributes().getUserAttribute(VueModelAttributes.ATTRIB_COMPARE_MODEL);
    }

    /** Page count of bean; for the compare bean the pages both documents have. */
    public int getPagesNumber(VueBean bean) {
        if (bean == m_compare)
            return Math.min(getPagesNumber(m_left), getPagesNumber(m_right));
        return bean.getFileInfo().getPagesNumber();
    }

    /** Shows page left in the source and page right in the target bean; -1 leaves a side as it is. */
    public void setPages(int left, int right) {
        // A side is only told to change page when the page differs from the one shown.
        if (left >= 0 && left != m_left.getPage())
            m_left.setPage(left);
        if (right >= 0 && right != m_right.getPage())
            m_right.setPage(right);
    }

    /** The pages of both sides, for setPageState. */
    public int[] getPageState() {
        return new int[] { m_left.getPage(), m_right.getPage() };
    }

    public void setPageState(int[] pages) {
        // Expects at least two entries, in the order getPageState gives them.
        setPages(pages[0], pages[1]);
    }

    /** Makes bean, one of this view's beans, the active one. */
    public void attachBean(VueBean bean) {
        // A bean outside this view is ignored, and picking the bean that is already active does
        // nothing.
        if (bean != m_active && (bean == m_left || bean == m_right || bean == m_compare)) {
            m_active = bean;
            // Only an active frame is told, so its actions move to the new bean.
            if (isFrameActive())
                m_owner.activateView(this);
        }
    }

    public void beginShow() {
        removeAll();
        // A 3D compare runs in the source model, so only the source bean is shown.
        VueBean[] beans = m_compare.is3DMode() ? new VueBean[] { m_left } : new VueBean[] { m_left, m_right, m_compare };
        // One column per bean, with a 2-pixel gap between columns.
        setLayout(new GridLayout(1, beans.length, 2, 0));
        // Listeners leave the old areas before the array is replaced, so repeated shows do not add
        // them twice.
        removeAreaListeners();
        m_areas = new Component[beans.length];
        for (int i = 0; i < beans.length; i++) {
            add(beans[i]);
            m_areas[i] = beans[i].getClientArea();
            m_areas[i].addMouseListener(this);
        }
    }

    private void removeAreaListeners() {
        for (int i = 0; i < m_areas.length; i++)
            m_areas[i].removeMouseListener(this);
    }

    /**
     * Removes the beans. When the frame closes (owner cleared) the target and compare beans are
     * destroyed here; on a compare exit the frame has destroyed them already.
     */
    public void release() {
        removeAll();
        removeAreaListeners();
        // A null owner means the frame is closing. The source bean is never destroyed here.
        if (m_owner == null) {
            m_compare.destroy();
            m_right.destroy();
        }
    }

    /** Sets the cursor of every bean of the view. */
    public void setViewCursor(Cursor cursor) {
        // Sets all three beans, even in 3D mode where only the source is shown.
        m_left.getClientArea().setCursor(cursor);
        m_right.getClientArea().setCursor(cursor);
        m_compare.getClientArea().setCursor(cursor);
    }

    public void mousePressed(MouseEvent e) {
        Component c = e.getComponent();
        // A click in any area other than the target's or the compare's makes the source active.
        attachBean(c == m_right.getClientArea() ? m_right : c == m_compare.getClientArea() ? m_compare : m_left);
    }

    public void mouseClicked(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
}
