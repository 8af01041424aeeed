/*
 * Shows document properties in a tabbed dialog. Callers set the file information, the resource
 * list and the DMS flag before the content is built. buildContent then adds a general tab of
 * name/value label pairs taken from addInfo, a resources tab when resources were set, and a DMS
 * tab holding the property table when the flag is on. setProperties may replace that table's model
 * at any time and hands the swap to the GUI thread; subclasses override addInfo to add rows.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.Property;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTabbedPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.CTextArea;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The properties of the open document in tabs: its file information, its resources (when given)
 * and, for a DMS document, the DMS properties, which a job may deliver while the dialog shows.
 */
public abstract class PropertiesDialog extends VueBasicDialog {

    /** The DMS properties shown; null until they arrive. */
    Property[] propertySource;
    /**
     * When this stays null, the general tab is still added but holds no rows.
     */
    protected PAN_CtlFileInfo m_fileInfo;
    protected PAN_RESOURCEINFO[] m_resources;
    private boolean m_dms;
    protected final CTabbedPane m_tabs = GUIFactory.createTabbedPane();
    /**
     * Created with the dialog, so setProperties can install a model before or after buildContent
     * runs.
     */
    private final CTable m_propertyTable = GUIFactory.createTable();
    /**
     * Created only when resources were set, so it stays null otherwise.
     */
    protected CTextArea m_resourceText;

    protected PropertiesDialog(VueFrame frame) {
        super(frame, "PROPERTIES", new String[] { "OK" }, null, false);
    }

    public void setFileInfo(PAN_CtlFileInfo info) {
        m_fileInfo = info;
    }

    public void setDMS(boolean dms) {
        m_dms = dms;
    }

    public void setResourceInfo(PAN_RESOURCEINFO[] resources) {
        m_resources = resources;
    }

    /** Shows the DMS properties; may be called from any thread. */
    public void setProperties(Property[] properties) {
        propertySource = properties;
        // A null array becomes an empty one, so the table shows no rows. The model is built on the
        // calling thread, and only setModel is deferred to the GUI thread.
        final PropertyTableModel model = new PropertyTableModel(this, (properties != null) ? properties : new Property[0]);
        GUIFactory.getUtilities().invokeLater(new Runnable() {
            public void run() {
                m_propertyTable.setModel(model);
            }
        });
    }

    /** The rows {name, value} of the file information tab. */
    protected void addInfo(Vector rows) {
        // The first entry of each row is a resource key, resolved in buildContent; the second is
        // the value shown as is.
        rows.addElement(new String[] { "NAME", m_fileInfo.getFileName() });
        rows.addElement(new String[] { "TYPE", m_fileInfo.getDescription() });
        rows.addElement(new String[] { "SIZE", String.valueOf(m_fileInfo.getFileSize()) });
        // getDate is treated as seconds and multiplied by the long 1000L for Date's milliseconds,
        // which keeps the product out of int range: 1,700,000,000 seconds becomes
        // 1,700,000,000,000 ms.
        rows.addElement(new String[] { "DATE", DateFormat.getDateTimeInstance().format(new Date(m_fileInfo.getDate() * 1000L)) });
        rows.addElement(new String[] { "PAGES", String.valueOf(m_fileInfo.getPagesNumber()) });
    }

    protected void buildContent() {
        super.buildContent();
        Vector rows = new Vector();
        // addInfo dereferences m_fileInfo without a check, so it runs only when file information
        // was set.
        if (m_fileInfo != null)
            addInfo(rows);
        CPanel info = GUIFactory.createPanel(new StackLayout(2, 5, 10, 5));
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            String name = getResourceString(row[0]);
            // Labels are added in pairs, name then value; when no resource string exists for the
            // key, the raw key, e.g. "SIZE", is shown instead.
            info.add(GUIFactory.createLabel((name != null) ? name : row[0]));
            info.add(GUIFactory.createLabel(row[1]));
        }
        addTab("GENERAL", info);
        if (m_resources != null) {
            m_resourceText = GUIFactory.createTextArea();
            m_resourceText.setEditable(false);
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < m_resources.length; i++) {
                text.append(m_resources[i].getName()).append('\t').append(m_resources[i].getPath());
                // A missing resource gets a third tab-separated column holding the localized
                // MISSING text.
                if (m_resources[i].isMissing())
                    text.append('\t').append(getResourceString("MISSING"));
                text.append('\n');
            }
            m_resourceText.setText(text.toString());
            addTab("SELECT_RESOURCE", GUIFactory.createScrollPane(m_resourceText));
        }
        if (m_dms) {
            m_propertyTable.setPreferredSize(new Dimension(360, 200));
            addTab("DMS", GUIFactory.createScrollPane(m_propertyTable));
        }
        // The tab pane becomes the content even when it holds only the general tab.
        setContent(m_tabs);
    }

    private void addTab(String key, com.melsanor.gui.CComponent page) {
        String title = getResourceString(key);
        // The title goes on the page's name, falling back to the key, because the add call
        // receives only the component.
        page.setName((title != null) ? title : key);
        m_tabs.add((Component) page);
    }
}
