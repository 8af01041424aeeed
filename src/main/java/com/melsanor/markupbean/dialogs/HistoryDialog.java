/*
 * Dialog that shows a block of text in a non-editable, scrollable area with a single OK button
 * that closes it. The text is passed to the constructor and copied into the area during
 * buildLayout. Closing through OK does not change the confirmed state kept by the base dialog.
 */
package com.melsanor.markupbean.dialogs;

import com.melsanor.gui.CButton;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTextArea;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HistoryDialog extends BaseDialog implements ActionListener{
    
    
    private CTextArea textArea = GUIFactory.createTextArea();
    private CButton okButton = GUIFactory.createButton();    
    /**
     * Read only by buildLayout, which the constructor calls once.
     */
    private String text = "";
    

    public HistoryDialog(Frame frame, String title, String text) {
        super(frame, title);
        this.text = text;
        // Must run after the text field is assigned, because buildLayout copies this.text into the
        // area.
        buildLayout();
        setLocationRelativeTo(frame);
    }

        
    /**
     * Builds the dialog's layout.
     */    
    protected void buildLayout() {

        CPanel textPanel = GUIFactory.createPanel(new BorderLayout(10, 10));
        textPanel.setBorder(null);

        textArea.setText(text);
        textArea.setAlignment(0);
        textArea.setEditable(false);
        CScrollPane scrollPane = GUIFactory.createScrollPane(textArea);
        // The scroll pane's preferred size of 400x200 fixes the packed size of the text region.
        scrollPane.setPreferredSize(new Dimension(400, 200));        
        textPanel.add(scrollPane, BorderLayout.CENTER);

        CPanel buttonPanel = GUIFactory.createPanel(new StackLayout(
                1, 5, 10, 10));
        buttonPanel.setBorder(null);

        // Uses localize, so the label falls back to "OK" when no dialog string exists.
        okButton.setText(this.localize("OK"));
        buttonPanel.add(okButton);

        CPanel mainPanel = GUIFactory.createPanel(new StackLayout(
                1, 5, 10, 10));
        mainPanel.setBorder(GUIFactory.createEmptyBorder(new Insets(10, 10, 10,
                10)));
        mainPanel.add(textPanel); 
        mainPanel.add(buttonPanel);
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        pack();

        // Register listeners
        okButton.addActionListener(this);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent event) {
        // Only closes; unlike the Cancel paths in the other dialogs, no confirmed flag is set
        // here.
        if (event.getSource() == okButton) {           
            this.close();
        }      
    }

    
    /**
     * @param text The text to set.
     */
    public void setText(String text) {
        // Updates only the field. After construction the visible area keeps the text set in
        // buildLayout.
        this.text = text;
    }
    
    /**
     * Retrieves a localized string.
     * 
     * @param key
     *            The key to use for looking up the localized string in .properties
     *            file.
     * @return The string.
     */
    private String localize(String key) {
        String string = Resources.loadMrkDialogString(key);
        if (string == null) {
            string = key;
        }
        return string;
    }
}
