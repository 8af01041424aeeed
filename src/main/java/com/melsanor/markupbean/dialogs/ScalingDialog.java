package com.melsanor.markupbean.dialogs;

import com.melsanor.gui.CButton;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.gui.border.CTitledBorder;
import com.melsanor.util.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class creates the Scaling dialog. It selects either isotropic scaling
 * or anisotropic scaling.
 */

public class ScalingDialog extends BaseDialog implements ActionListener {

    /**
     * Isotropic scaling option.
     */
    private CRadioButton isotropicButton = null;

    /**
     * Anisotropic scaling option.
     */
    private CRadioButton anisotropicButton = null;

    /**
     * Confirms the dialog.
     */
    private CButton okButton = null;

    /**
     * Cancels the dialog.
     */
    private CButton cancelButton = null;

    /**
     * Creates the scaling dialog.
     * 
     * @param owner
     *            the current dialog frame
     */
    public ScalingDialog(Frame owner) {
        super(owner, "Scaling");
        // Title comes from the "VueDialog" bundle, unlike the mark dialog strings elsewhere.
        String title = Resources.loadString("SCALING", "VueDialog");
        if (title != null) {
            setTitle(title);
        }
        getContentPane().setLayout(new BorderLayout());

        CPanel p1 = GUIFactory.createPanel(new StackLayout(2, 1, 10, 10));
        p1.setBorder(GUIFactory.createEmptyBorder(new Insets(8, 8, 8, 8)));
        CButtonGroup bg = GUIFactory.createButtonGroup();
        isotropicButton = createRadioButton("ISOTROPIC", "Isotropic");
        // The resource key is spelled "ANISTROPIC"; it must match the bundle key.
        anisotropicButton = createRadioButton("ANISTROPIC",
                "Anisotropic");
        
        bg.add(isotropicButton);
        bg.add(anisotropicButton);
        // Isotropic is the default until setIsotropic is called.
        isotropicButton.setSelected(true);
        CPanel p5 = createTitledPanel("SCALING", "Scaling");
        p5.setLayout(new StackLayout(2, 0, 4, 4));
        p5.add((Component) isotropicButton);
        p5.add((Component) anisotropicButton);
        // p1 uses a StackLayout, so the BorderLayout constraints here are only passed through to
        // it.
        p1.add((Component) p5, BorderLayout.CENTER);
        CPanel p6 = GUIFactory.createPanel(new StackLayout(1, 1, 10, 10));
        p6.setBorder(GUIFactory.createEmptyBorder(new Insets(4, 4, 4, 4)));
        okButton = GUIFactory.createButton("OK");
        String okText = Resources.loadFrameString("OK");
        if (okText != null) {
            okButton.setText(okText);
        }
        cancelButton = GUIFactory.createButton("Cancel");
        String cancelText = Resources.loadFrameString("CANCEL");
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        p6.add((Component) okButton);
        p6.add((Component) cancelButton);
        p1.add((Component) p6, BorderLayout.SOUTH);
        getContentPane().add((Component) p1, BorderLayout.CENTER);
        // Packed before centering so setLocationRelativeTo uses the final size.
        pack();
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        setLocationRelativeTo(owner);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelButton) {
            setConfirmed(false);
            close();
        }
        if (e.getSource() == okButton) {
            setConfirmed(true);
            close();
        }
    }

    /**
     * Sets the scaling as isotropic or not
     * 
     * @param flag
     *            true for isotropic scaling
     */
    public void setIsotropic(boolean flag) {
        if (flag) {
            isotropicButton.setSelected(true);
        } else {
            // Selecting one button in the group clears the other.
            anisotropicButton.setSelected(true);
        }
    }

    /**
     * Checks if the scaling is isotropic
     * 
     * @return true if yes, false otherwise
     */
    public boolean isIsotropic() {
        return isotropicButton.isSelected();
    }

    /**
     * Creates a titled panel
     * 
     * @param resourceKey
     *            key of the localized title
     * @param defValue
     *            title used when no localized one is found
     * @return the panel
     */
    private CPanel createTitledPanel(String resourceKey,
            String defValue) {
        String title = null;
        try {
            // Any lookup failure is ignored and handled like a missing string by using defValue.
            title = Resources.loadString(resourceKey, "VueDialog");
        } catch (Exception e) {
        }
        if (title == null) {
            title = defValue;
        }
        CTitledBorder border = GUIFactory.createTitledBorder(title);
        CPanel panel = GUIFactory.createPanel();
        panel.setBorder(border);
        return panel;
    }

    /**
     * Creates a radiobutton
     * 
     * @param resourceKey
     *            key of the localized text
     * @param defValue
     *            text used when no localized one is found
     * @return the radio button
     */
    private CRadioButton createRadioButton(String resourceKey,
            String defValue) {
        CRadioButton radioButton = GUIFactory.createRadioButton();
        String title = null;
        try {
            title = Resources.loadString(resourceKey, "VueDialog");
        } catch (Exception e) {
        }
        if (title == null) {
            title = defValue;
        }
        radioButton.setText(title);
        // The action command is the displayed text, so it changes with localization.
        radioButton.setActionCommand(title);
        return radioButton;
    }
}
