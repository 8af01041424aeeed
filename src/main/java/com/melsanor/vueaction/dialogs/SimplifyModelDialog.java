package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlSearchInfo;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueViewListener;
import com.melsanor.vueframe.VueFrame;

/**
 * Text search in a 2D document: the text (typed, or picked from the document's strings), the
 * search options, and the number of occurrences found. Find searches the next occurrence, which
 * the bean shows; the model is then released (simplified) in a job.
 */
public class SimplifyModelDialog extends VueBasicDialog implements VueViewListener {

    private final VueBean m_bean;
    private final CComboBox m_text = GUIFactory.createComboBox();
    private final CCheckBox m_matchCase = createCheckBox("MATCH_CASE");
    private final CCheckBox m_wholeWord = createCheckBox("WHOLE_WORD");
    private final CCheckBox m_backward = createCheckBox("SEARCH_UP");
    private final CCheckBox m_wrap = createCheckBox("WRAP");
    private final CCheckBox m_allPages = createCheckBox("ALL_PAGES");
    private final CLabel m_found = GUIFactory.createLabel(" ");
    private boolean m_pdf;
    private boolean m_list;
    private PAN_CtlSearchInfo m_info = new PAN_CtlSearchInfo(null, false, true, true, false, false);

    public SimplifyModelDialog(VueFrame frame) {
        super(frame, "SEARCH", new String[] { "FIND_NEXT", "CLOSE" }, null, false);
        m_bean = frame.getActiveVueBean();
        m_text.setEditable(true);
        // Registered for the dialog's lifetime; removeListeners takes it off again.
        frame.getVueBroadcaster().addViewListener(this);
    }

    /** With the list, the text can be picked from the strings of the document. */
    public void setStringListEnabled(boolean enabled) {
        m_list = enabled;
    }

    /** A PDF search may cover all pages. */
    public void setPdfSearch(boolean pdf) {
        m_pdf = pdf;
    }

    public void setStrings(String[] strings) {
        m_text.removeAllItems();
        // Null clears the list.
        for (int i = 0; strings != null && i < strings.length; i++)
            m_text.addItem(strings[i]);
    }

    public void setSearchInfo(PAN_CtlSearchInfo info) {
        m_info = info;
        // Null text keeps the text shown.
        if (info.text != null)
            m_text.setSelectedItem(info.text);
        m_matchCase.setSelected(info.matchCase);
        m_wholeWord.setSelected(info.wholeWord);
        m_backward.setSelected(!info.forward);
        m_wrap.setSelected(info.wrap);
        m_allPages.setSelected(info.allPages);
    }

    /** The search as the dialog shows it, with the occurrences of the last search. */
    public PAN_CtlSearchInfo getSearchInfo() {
        Object text = m_text.getCSelectedItem();
        m_info.text = (text != null) ? text.toString() : null;
        m_info.matchCase = m_matchCase.isSelected();
        m_info.wholeWord = m_wholeWord.isSelected();
        m_info.forward = !m_backward.isSelected();
        m_info.wrap = m_wrap.isSelected();
        // All pages counts only in a PDF search, even if the box is checked.
        m_info.allPages = m_pdf && m_allPages.isSelected();
        return m_info;
    }

    protected void buildContent() {
        super.buildContent();
        // Without the list, strings given earlier are dropped and only typed text remains.
        if (!m_list)
            m_text.removeAllItems();
        CPanel panel = GUIFactory.createPanel(new StackLayout(1, 0, 5, 5));
        panel.add(createLabeledField("FIND", m_text));
        CPanel options = GUIFactory.createPanel(new StackLayout(2, 0, 10, 2));
        options.add(m_matchCase);
        options.add(m_wholeWord);
        options.add(m_backward);
        options.add(m_wrap);
        // The all-pages option appears only for a PDF search.
        if (m_pdf)
            options.add(m_allPages);
        panel.add(options);
        panel.add(m_found);
        setContent(panel);
    }

    /** Searches the next occurrence of the current search. */
    public void searchAgain() {
        // Empty text searches nothing and leaves the count unchanged.
        if (m_info.text == null || m_info.text.length() == 0)
            return;
        // The bean returns the search info to keep from now on, with the number of occurrences.
        m_info = m_bean.search(m_info);
        refreshFound();
    }

    /** Forgets the occurrences found in a document that changed. */
    public void refresh() {
        m_info.setNumOccurences(0);
        refreshFound();
    }

    private void refreshFound() {
        m_found.setText(m_info.getNumOccurences() + " " + String.valueOf(getResourceString("OCCURRENCES")));
    }

    protected void buttonPressed(int index) {
        // Any button but Find next closes the dialog.
        if (index != 0) {
            close();
            return;
        }
        // Copies the fields into m_info, which searchAgain reads.
        getSearchInfo();
        searchAgain();
        // The job is queued after every Find, even when empty text ran no search.
        m_bean.getRootJobGroup().add(new SimplifyModelJob(this, "Simplify Model", m_bean));
    }

    protected void removeListeners() {
        // Removes the listener added in the constructor.
        getFrame().getVueBroadcaster().removeViewListener(this);
    }

    /** A view change (3003) shows the occurrences found so far. */
    public void onViewEvent(VueEvent event) {
        if (event.getEvent() == 3003)
            refreshFound();
    }
}
