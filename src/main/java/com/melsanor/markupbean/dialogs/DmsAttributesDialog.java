package com.melsanor.markupbean.dialogs;

import com.melsanor.core.Property;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.markupbean.DMSAttributeSpec;
import com.melsanor.markupbean.DmsSession;
import com.melsanor.util.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

public class DmsAttributesDialog extends BaseDialog implements
    ActionListener {

  /** Header label of this dialog. */
  private CLabel headerLabel = GUIFactory.createLabel();

  /** Table of attributes. */
  private CTable attributeTable = GUIFactory.createTable();

  /** Button to update to DMS. */
  private CButton updateButton = GUIFactory.createButton();

  /** Button to retrieve from DMS. */
  private CButton retrieveButton = GUIFactory.createButton();

  private CButton okButton = GUIFactory.createButton();

  private CButton cancelButton = GUIFactory.createButton();

  private AttributeTableModel tableModel;

  private DMSAttributeSpec[] attributes;

  /** Copy of original values from the dms */
  private String[] originalValues;

  /** DMS provider for updating to/from DMS. */
  private DmsSession dmsProvider = null;

  /** Set to true if this is being opened in read-only mode. */
  private boolean readOnly = false;

  /**
   * Constructor.
   * 
   * @param parent parent frame.
   * @param attributes list of attributes defined for this file.
   */
  public DmsAttributesDialog(Frame parent, DMSAttributeSpec[] attributes) {
    super(parent, "DMS Attributes");

    this.attributes = attributes;

    // Takes a snapshot of the DMS values as they are at construction; updateDms compares current
    // values against this snapshot to decide what to send.
    captureOriginalValues();
    applyLocalizedText();

    setResizable(true);

    setLocationRelativeTo(parent);
  }

  /**
   * @param readOnly TRUE if this dialog will be read-only.
   */
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  /**
   * @return true if this is open in read-only mode, false otherwise.
   */
  public boolean isReadOnly() {
    return readOnly;
  }

  /**
   * Capture the "original" values from the dms
   */
  private void captureOriginalValues() {
    originalValues = new String[attributes.length];
    for (int i = 0; i < attributes.length; i++) {
      originalValues[i] = attributes[i].getDmsValue();
    }
  }

  /**
   * Show the dialog.
   */
  public void show() {
    // The UI is built on every show; calling show twice adds the panel and the action listeners
    // again.
    buildUi();
    super.show();
  }

  private void buildUi() {
    // Dialog contents
    CPanel basePanel = GUIFactory
        .createPanel(new BorderLayout(10, 10));
    basePanel.setBorder(null);
    basePanel.add((Component) headerLabel, BorderLayout.NORTH);

    attributeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    attributeTable.addMouseListener(new DoubleClickAdapter(this));
    // The model is created on each build and is not stored in the tableModel field.
    attributeTable.setModel(new AttributeTableModel(this, attributes));

    attributeTable.setPreferredColumnWidth(0, 100);
    attributeTable.setPreferredColumnWidth(1, 100);
    attributeTable.setPreferredColumnWidth(2, 100);
    attributeTable.setPreferredColumnWidth(3, 100);

    CScrollPane scrollPane = GUIFactory.createScrollPane();
    scrollPane.setPreferredSize(new Dimension(425, 150));
    scrollPane.setViewportView((Component) attributeTable);
    basePanel.add((Component) scrollPane, BorderLayout.CENTER);

    CPanel rightPanel = GUIFactory.createPanel(new StackLayout(
        1, 5, 10, 10));
    rightPanel.setBorder(null);

    rightPanel.add((Component) retrieveButton);
    rightPanel.add((Component) updateButton);

    CPanel bottomPanel = GUIFactory.createPanel(new StackLayout(
        2, 5, 20, 10, true));
    bottomPanel.setBorder(null);

    bottomPanel.add((Component) okButton);
    bottomPanel.add((Component) cancelButton);

    CPanel innerPanel = GUIFactory.createPanel(new BorderLayout(
        10, 10));

    innerPanel.setBorder(GUIFactory.createEmptyBorder(new Insets(10, 10, 10, 10)));
    innerPanel.add((Component) basePanel, BorderLayout.CENTER);
    innerPanel.add((Component) rightPanel, BorderLayout.EAST);
    innerPanel.add((Component) bottomPanel, BorderLayout.SOUTH);

    getContentPane().add((Component) innerPanel, BorderLayout.CENTER);

    retrieveButton.addActionListener(this);
    updateButton.addActionListener(this);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

    pack();
  }

  /**
   * Button action.
   * 
   * @param ae action event.
   */
  public void actionPerformed(ActionEvent ae) {
    Object source = ae.getSource();
    if (source == okButton) {
      // Set as if Ok was clicked.
      setConfirmed(true);
      close();
    } else if (source == retrieveButton) {
      retrieveFromDms(true);
    } else if (source == updateButton) {
      updateDms();
    } else if (source == cancelButton) {
      close();
    }
  }

  private void applyLocalizedText() {
    setTitle(localize("DMS_ATTRIBUTES"));
    headerLabel.setText(localize("DMS_ATTRIBUTE_EDIT"));
    updateButton.setText(localize("UPDATE_TO_DMS"));
    retrieveButton.setText(localize("RETREIVE_FROM_DMS"));
    okButton.setText(localize("OK"));
    cancelButton.setText(localize("CANCEL"));
  }

  private String localize(String key) {
    String localized = Resources.loadMrkDialogString(key);
    return localized == null ? key : localized;
  }

  private void refreshTable() {
    attributeTable.invalidate();
    attributeTable.validate();
    attributeTable.repaint();
  }

  /**
   * Set the DMS provider.
   * 
   * @param provider DMS provider.
   */
  public void setDmsProvider(DmsSession provider) {
    this.dmsProvider = provider;
    // The buttons are enabled only when the dialog is editable and a provider is both set and
    // available. Call this after setReadOnly, because the state is not recomputed later.
    boolean enabled = !(isReadOnly() || dmsProvider == null || !dmsProvider.isAvailable());
    retrieveButton.setEnabled(enabled);
    updateButton.setEnabled(enabled);
  }

  /**
   * @return current DMS provider or null if no provider is set.
   */
  public DmsSession getDmsProvider() {
    return dmsProvider;
  }

  /**
   * Update DMS with marked up attribute values.
   */
  private void updateDms() {
    if (dmsProvider == null || !dmsProvider.isAvailable()) {
      // just return if we can't save anything
      return;
    }

    for (int i = 0; i < attributes.length; i++) {
      // Check if the value has changed from what is in the dms
      String newValue = attributes[i].getValue();

      // Only values that are non-null and differ from the snapshot are pushed; a null value never
      // clears a DMS property.
      if (newValue != null && !newValue.equals(originalValues[i])) {
        Property prop = new Property(getDisplayName(attributes[i]),
            newValue);

        dmsProvider.setProperty(prop);
      }
    }

    // Update the original values from the dms server
    // we just saved the new values to the server.
    retrieveFromDms(false);
  }

  /**
   * Retrieve attribute values from DMS.
   * 
   * @param updateValue if set to TRUE, then the markup value field will be
   *        updated. This is used when retrieving attributes from the DMS
   *        server.
   */
  public void retrieveFromDms(boolean updateValue) {
    if (dmsProvider == null || !dmsProvider.isAvailable()) {
      // just return if we can't retrieve anything
      return;
    }

    String[] attrNames = getDisplayNames(attributes);
    // Properties are looked up by display name, so the name a returned property carries must match
    // getDisplayName for its spec to be found.
    Property[] props = dmsProvider.getProperties(attrNames);
    Property prop = null;

    // For each returned value, find the matching spec, and update
    // it with the value that was pulled out of the dms.
    for (int i = 0; props != null && i < props.length; i++) {
      prop = props[i];
      // Null properties, null values and unknown names are skipped, and those specs keep their
      // previous DMS value.
      if (prop == null) {
        continue;
      }

      String value = prop.getValue();
      if (value == null) {
        continue;
      }

      DMSAttributeSpec spec = findSpecByName(prop.getName());
      if (spec == null) {
        continue;
      }

      spec.setDmsValue(value);
      if (updateValue) {
        spec.setValue(value);
      }
    }

    // Capture the retrieved original values
    captureOriginalValues();
    refreshTable();
  }

  /**
   * @param attribute to get display name of.
   * @return attribute's DMS name if set, else attribute's name.
   */
  private String getDisplayName(DMSAttributeSpec attribute) {
    String name = attribute.getDmsName();
    // An empty DMS name counts as unset, the same as null.
    if (name == null || name.length() == 0) {
      name = attribute.getName();
    }
    return name;
  }

  /**
   * @param attributes to get display names of.
   * @return list of display names as defined by getDisplayName(), or null if
   *         attribute list is null.
   */
  private String[] getDisplayNames(DMSAttributeSpec[] attributes) {
    if (attributes == null) {
      return null;
    }

    String[] names = new String[attributes.length];
    for (int i = 0; i < attributes.length; i++) {
      names[i] = getDisplayName(attributes[i]);
    }
    return names;
  }

  /**
   * Find the spec that matches the specified name.
   * 
   * @param name attribute name or DMS name.
   * @return DMSAttributeSpec object if found with @param name. Otherwise null.
   */
  private DMSAttributeSpec findSpecByName(String name) {
    DMSAttributeSpec[] list = this.attributes;
    for (int i = 0; list != null && i < list.length; i++) {
      DMSAttributeSpec elem = list[i];
      // Matches only on display name, so a spec that has a DMS name cannot be found by its plain
      // name. With duplicate names, the first one wins. A null name throws NullPointerException.
      if (name.equals(getDisplayName(elem))) {
        return elem;
      }
    }
    return null;
  }

  /**
   * @return DMSAttributeSpec array of attributes being modified. This may not
   *         be the same as the list passed in via the constructor.
   */
  public DMSAttributeSpec[] getAttributes() {
    return attributes;
  }

  /** Localizes a key through the given dialog. */
  static String localizeFor(DmsAttributesDialog dialog, String key) {
    return dialog.localize(key);
  }

  /** Replaces the attributes of the given dialog. */
  static DMSAttributeSpec[] assignAttributes(DmsAttributesDialog dialog, DMSAttributeSpec[] attributes) {
    // Replaces the list without retaking originalValues, so the list and the snapshot must keep
    // the same length, or updateDms can index past the snapshot.
    dialog.attributes = attributes;
    return attributes;
  }

  /** Returns the attributes of the given dialog. */
  static DMSAttributeSpec[] attributesOf(DmsAttributesDialog dialog) {
    return dialog.attributes;
  }
}
