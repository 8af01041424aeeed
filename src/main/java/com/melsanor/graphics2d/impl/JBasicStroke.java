/*
 * Wraps a java.awt.BasicStroke whose width and dashes are in device pixels and gives JGraphics2D a
 * stroke rebuilt in user units for the present transform scale, cached until the scale or a
 * scaling flag changes.
 */
package com.melsanor.graphics2d.impl;

import com.melsanor.graphics2d.CBasicStroke;

import java.awt.BasicStroke;

/** CBasicStroke on a java.awt.BasicStroke. */
public class JBasicStroke implements CBasicStroke {
	private final BasicStroke m_stroke;
	private boolean m_scaledWidth;
	private boolean m_scaledStyle;
	private BasicStroke m_last;
	private double m_lastScale;

	public JBasicStroke(BasicStroke stroke) {
		m_stroke = stroke;
	}

	public float getLineWidth() {
		return m_stroke.getLineWidth();
	}

	public void setScaledLineWidth(boolean scaled) {
		m_scaledWidth = scaled;
		m_last = null;
	}

	public void setScaledLineStyle(boolean scaled) {
		m_scaledStyle = scaled;
		m_last = null;
	}

	/** The stroke in user units for a drawing transform of scale device pixels per unit. */
	public BasicStroke getStroke(double scale) {
		// Rebuilds on first use, after either setter has cleared m_last, or when the scale differs
		// from the one cached.
		if (m_last == null || scale != m_lastScale) {
			// Parts that do not scale are divided by scale: width 3 at scale 2 becomes 1.5 units,
			// which is 3 pixels on screen.
			float f = (float) (1 / scale);
			float[] dash = m_stroke.getDashArray();
			float phase = m_stroke.getDashPhase();
			if (dash != null && !m_scaledStyle) {
				for (int i = 0; i < dash.length; i++) {
					dash[i] *= f;
				}
				phase *= f;
			}
			m_last = new BasicStroke(m_scaledWidth ? getLineWidth() : getLineWidth() * f, m_stroke.getEndCap(),
					m_stroke.getLineJoin(), m_stroke.getMiterLimit(), dash, phase);
			m_lastScale = scale;
		}
		return m_last;
	}
}
