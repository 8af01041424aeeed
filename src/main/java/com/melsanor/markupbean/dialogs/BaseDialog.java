package com.melsanor.markupbean.dialogs;

import com.melsanor.gui.SDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyListener;

import javax.swing.WindowConstants;

/**
 * A base dialog class for producing dialog boxes. Clients can subclass this
 * class, adding their specific content in a contentPane. This class takes care
 * of positioning the dialog relative to a particular component. Additionally,
 * it controls whether the key listener is added to all children.
 */
class BaseDialog extends SDialog {

  /** The component on which the dialog is to be centered. */
  private Component locationComponent = null;

  /** The owner frame of this dialog. */
  protected Frame frame = null;

  /**
   * This controls whether the dialog's key listener is added to all widgets in
   * the dialog. Defaults to true.
   */
  private boolean propagateKeys = true;

  /**
   * Set to true once initialize() has run.
   */
  private boolean keyListenersAdded = false;

  /**
   * Used by subclasses to define whether the user has pressed Ok or Cancel when
   * exiting this dialog.
   */
  private boolean confirmed = false;

  public BaseDialog(Frame frame) {
    this(frame, "");
  }

  public BaseDialog(Frame frame, String title) {
    super(frame, title);
    // Closing the window disposes the dialog rather than only hiding it.
    super.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    this.frame = frame;
    // Modal, so show() blocks the caller until the dialog closes, and isConfirmed() can be read
    // right after.
    setModal(true);
    setResizable(false);
  }

  protected Frame getFrame() {
    return frame;
  }

  /**
   * @return <code>true</code> if OK confirmed.
   */
  public boolean isConfirmed() {
    return confirmed;
  }

  /**
   * Set confirmation status. This is used for dialogs that have convenient
   * close methods. Dialogs that are not canceled do not necessarily represent
   * confirmed status, this is a convenience for dialog handlers to determine if
   * the OK button was pressed.
   * 
   * @param c TRUE if confirmed.
   */
  protected void setConfirmed(boolean c) {
    confirmed = c;
  }

  /**
   * To center the dialog on a particular component, pass in that component via
   * this function prior to the call to show.
   * 
   * @param component the component to center on.
   */
  public void setLocationComponent(Component component) {
    locationComponent = component;
  }

  /**
   * @return location component.
   */
  public Component getLocationComponent() {
    return locationComponent;
  }

  /**
   * This controls whether the dialog's key listener is added to all widgets in
   * the dialog, when the dialog is first shown.
   * 
   * @param pk true to propagate key events.
   */
  public void setPropagateKeys(boolean pk) {
    propagateKeys = pk;
  }

  /**
   * Center this dialog on a component.
   * 
   * @param parent component.
   */
  public void centerOn(Component parent) {
    setLocationRelativeTo(parent);
  }

  /**
   * Call centerOn with the set location component, or, if that's not set, the
   * parent.
   */
  public void centerOnLocationOrParent() {
    // With no location component this centres on the parent; when both are null,
    // setLocationRelativeTo centres on the screen.
    centerOn(getLocationComponent() != null ? getLocationComponent() : getParent());
  }

  /**
   * Set dialog to visible.
   * 
   * @param visible true if visible.
   */
  public void setVisible(boolean visible) {
    // Both show paths call initialize before the dialog first appears, so the key listener covers
    // whatever children exist at that moment; components added later get no listener.
    if (visible && !keyListenersAdded) {
      // The dialog has been shown for the first time
      // so run initialize to add the keylisteners if needed.
      initialize();
    }
    super.setVisible(visible);
  }

  /**
   * Set dialog to visible.
   */
  public void show() {
    // The same check as in setVisible, because the deprecated show() can be called without going
    // through setVisible.
    if (!keyListenersAdded) {
      // The dialog has been shown for the first time,
      // so run initialize to add the keylisteners as needed.
      initialize();
    }
    super.show();
  }

  /**
   * Adds the key listener to the dialog and its children once, if key
   * propagation is enabled.
   */
  public final void initialize() {
    // Runs only once; the flag is set even when propagation is off, so calling setPropagateKeys
    // after the first show has no effect.
    if (keyListenersAdded) {
      return;
    }
    keyListenersAdded = true;

    if (propagateKeys) {
      addKeyListenerRecursively(this, createKeyListener());
    }
  }

  private void addKeyListenerRecursively(Container c, KeyListener toAdd) {
    c.addKeyListener(toAdd);
    Component[] children = c.getComponents();
    // One listener instance is shared by every component. Containers are recursed into, and each
    // container adds the listener to itself first.
    for (int i = 0; children != null && i < children.length; i++) {
      Component child = children[i];
      if (child instanceof Container) {
        addKeyListenerRecursively((Container) child, toAdd);
      } else {
        child.addKeyListener(toAdd);
      }
    }
  }

  private KeyListener createKeyListener() {
    return new EscapeKeyAdapter(this);
  }
}
