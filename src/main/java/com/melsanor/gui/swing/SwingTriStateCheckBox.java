package com.melsanor.gui.swing;

import com.melsanor.gui.CIcon;
import com.melsanor.gui.CTriStateCheckBox;
import com.melsanor.gui.border.CBorder;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Swing check box with a third, mixed state drawn as a filled square in the clear box.
 */
public class SwingTriStateCheckBox extends JCheckBox implements CTriStateCheckBox {

	/**
	 * 0 is clear, 1 is checked, 2 is mixed.
	 */
	private int m_state;
	private boolean m_triState;

	public SwingTriStateCheckBox() {
		super.setIcon(new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				box().paintIcon(c, g, x, y);
				if (m_state == 2) {
					int w = getIconWidth();
					int h = getIconHeight();
					g.setColor(isEnabled() ? getForeground() : UIManager.getColor("CheckBox.disabledText"));
					// For a 13 px box this fills a 5x5 square at offset 4, 4.
					g.fillRect(x + w / 4 + 1, y + h / 4 + 1, w / 2 - 1, h / 2 - 1);
				}
			}

			public int getIconWidth() {
				return box().getIconWidth();
			}

			public int getIconHeight() {
				return box().getIconHeight();
			}

			private Icon box() {
				// Looked up on each paint, so a change of look and feel takes effect.
				return UIManager.getIcon("CheckBox.icon");
			}
		});
	}

	public void setBorder(CBorder border) {
		setBorder((Border) border);
	}

	public void setIcon(CIcon icon) {
		super.setIcon(icon);
	}

	public int getState() {
		return m_state;
	}

	public void setState(int state) {
		m_state = state;
		// Only state 1 selects the model. A mixed box is drawn unchecked with the fill added.
		getModel().setSelected(state == 1);
		repaint();
	}

	public void setSelected(boolean selected) {
		setState(selected ? 1 : 0);
	}

	public void setTriStateEditMode(boolean triState) {
		m_triState = triState;
	}

	/**
	 * Returns the state a click leads to: 0, 1, 2 in turn in tri-state edit mode, otherwise
	 * checked from clear or mixed and clear from checked.
	 */
	public int nextState() {
		return m_triState ? (m_state + 1) % 3 : (m_state == 1 ? 0 : 1);
	}

	protected void fireActionPerformed(ActionEvent event) {
		// The state moves before listeners are told, so they read the new state.
		setState(nextState());
		super.fireActionPerformed(event);
	}
}
