package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.util.Maths;
import com.melsanor.util.Resources;
import com.melsanor.util.Util;
import com.melsanor.vueaction.dialogs.HitTestTool;
import com.melsanor.vueaction.dialogs.MeasureDialog3;
import com.melsanor.vueaction.dialogs.MeasureDialogBase;

import java.awt.Component;
import java.util.Vector;

/**
 * Arc tab of the markup measure dialog: three points on an arc give its radius. Also the base of
 * the other value tabs: a shown value (a length, area or angle of the points) and, for lengths
 * and areas, the units combo. An active tab has the markup bean make its measure markup.
 */
public class MeasureDialogPage1 extends MeasureDialogBase {
	private final String nameKey;
	private final String labelKey;
	private final String entityClass;
	/** The value is a length (1), an area (2) or an angle in degrees (0). */
	private final int power;
	private final int mode;
	private CTextField valueField;
	/** In file units (power 1, 2). */
	private double value;

	public MeasureDialogPage1(MeasureDialog3 dialog) {
		// The arc tab measures a length (power 1) in MODE_ARC and makes Markup3DArc markups.
		this(dialog, "RADIUS", "RADIUS_LABEL", "Markup3DArc", 1, HitTestTool.MODE_ARC);
	}

	/** entityClass: the measure markup made (null for none); mode: the HitTestTool.MODE_ of the points. */
	MeasureDialogPage1(MeasureDialog3 dialog, String nameKey, String labelKey, String entityClass, int power, int mode) {
		super(dialog);
		this.nameKey = nameKey;
		this.labelKey = labelKey;
		this.entityClass = entityClass;
		this.power = power;
		this.mode = mode;
		initialize();
	}

	protected CPanel buildPanel() {
		CPanel panel = GUIFactory.createPanel(new StackLayout(1));
		panel.add((Component) GUIFactory.createLabel(Resources.loadMrkDialogString(labelKey)));
		valueField = GUIFactory.createTextField();
		valueField.setColumns(12);
		valueField.setEditable(false);
		panel.add((Component) valueField);
		// Angles (power 0) have no units, so the units label and combo are left out.
		if (power > 0) {
			panel.add((Component) createLocalizedLabel("UNITS_"));
			panel.add((Component) createUnitsCombo(0));
		}
		return panel;
	}

	public String getName() {
		return Resources.loadMrkDialogString(nameKey);
	}

	protected int getMode() {
		return mode;
	}

	/** The value of the points, in file units (degrees for an angle). */
	protected double measure(Vector points) {
		// Until three points are given the radius is 0.
		if (points.size() < 3)
			return 0;
		PAN_CtlPoint[] p = new PAN_CtlPoint[3];
		points.copyInto(p);
		// With no centre (null) the value is 0.
		PAN_CtlPoint center = Maths.computeCircleCenter(p, null);
		if (center == null)
			return 0;
		Vector radius = new Vector();
		radius.addElement(center);
		radius.addElement(p[0]);
		// The radius is the distance from the centre to the first point.
		return computeDistance(radius);
	}

	public void updateMeasurement(Vector points) {
		value = measure(points);
		if (power > 0) {
			PAN_CtlFileInfo.Ins ins = getVueBean().getFileInfo().getInsertion();
			// A units value of 65535 is taken as unit 1.
			int fileUnit = ins.units == 65535 ? 1 : ins.units;
			// Without a dpi, 0 is passed to the conversion.
			double dpi = ins.dpi != null ? ins.dpi.x : 0;
			// The unit ratio is raised to the power, so an area scales by its square. For example,
			// a ratio of 25.4 makes a length 25.4 times and an area 645.16 times larger.
			value *= Math.pow(Util.getConversionFactor(getUnits(), dpi) / Util.getConversionFactor(fileUnit, dpi), power);
		}
		show();
	}

	protected void scale(double factor) {
		// factor applies to a length: areas take its square, and angles (power 0) are unchanged.
		value *= Math.pow(factor, power);
		show();
	}

	private void show() {
		valueField.setText(formatNumber(power > 0 ? convertValue(power == 2, value) : value));
	}

	protected void reset() {
		value = 0;
		show();
		super.reset();
	}

	/** The active tab's markup is made (mode 'A'); without one the markups are selected (mode 'S'). */
	public void setActive(boolean active) {
		super.setActive(active);
		MarkupBean bean = getVueBean().getMarkupBean();
		// The class name is prefixed with the markupbean package. Tabs without a class switch the
		// bean to selection instead.
		if (active && entityClass != null) {
			bean.setMarkupEntityClass("com.melsanor.markupbean." + entityClass);
			bean.setActionMode('A');
		} else if (active) {
			bean.setActionMode('S');
		}
	}
}
