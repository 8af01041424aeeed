/*
 * Shows the distance measured along a set of points, with its X and Y parts and, for ECAD pages,
 * their sum as a Manhattan distance. updateMeasurement turns the points into raw values scaled to
 * the chosen units. refresh and updateFields then format those values into read-only fields. The
 * cumulative checkbox switches the strategy's mode between 0 and 1, clears all values and saves
 * the choice in the data store. Calibrate passes the current values to a CalibrationDialog and
 * applies the distance it returns.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.gui.border.CBorder;
import com.melsanor.util.Util;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

public class CumulativeDistanceDialog extends MeasureDialogBase{
	private static final String CUMULATIVE_KEY = "Cumulative";

	private CTextField measuredField;

	private CTextField deltaXField;

	private CTextField deltaYField;

	private CTextField manhattanField;

	private CComboBox unitsCombo;

	private CButton calibrateButton;

	protected CCheckBox cumulativeBox;

	private double deltaX;

	private double deltaY;

	private double measuredDistance = 0;

	public CumulativeDistanceDialog(VueBasicDialog t_Dialog){
		super(t_Dialog);
		// The checkbox is created before super.initialize(), and buildPanel only sets it up.
		// isCumulative and setCumulative still treat a null box as unchecked.
		cumulativeBox = GUIFactory.createCheckBox();
		super.initialize();
	}

	protected CPanel buildPanel(){
		CPanel t_BasePanel = GUIFactory.createPanel(new StackLayout(1, 3, 0, 0));
		t_BasePanel.setBorder(GUIFactory.createTitledBorder(getString("ECAD_MEASURED_DISTANCE")));
		CPanel t_panel = null;
		CBorder t_border = GUIFactory.createEmptyBorder(new Insets(5, 5, 5, 5));
		measuredField = GUIFactory.createTextField();
		measuredField.setColumns(12);
		measuredField.setEditable(false);
		unitsCombo = createUnitsCombo(0);
		t_panel = GUIFactory.createPanel(new BorderLayout());
		t_panel.setBorder(null);
		t_panel.add(createLocalizedLabel("UNITS_"), BorderLayout.WEST);
		t_panel.add(unitsCombo, BorderLayout.EAST);
		CPanel t_measuredPnl = GUIFactory.createPanel(new BorderLayout());
		t_measuredPnl.setBorder(t_border);
		t_measuredPnl.add(measuredField, BorderLayout.WEST);
		t_measuredPnl.add(t_panel, BorderLayout.EAST);
		t_BasePanel.add(t_measuredPnl);
        CPanel t_cumulativePnl = GUIFactory.createPanel(new BorderLayout());
        t_cumulativePnl.setBorder(t_border);
		cumulativeBox.addActionListener(this);
		cumulativeBox.setText(getString("ECAD_CUMULATIVE"));
		// The saved state is read under the same section and key that actionPerformed writes, so
		// the checkbox keeps its setting across uses.
		cumulativeBox.setSelected(getDataStore().getBoolean(getStoreSection(), CUMULATIVE_KEY, false));
        t_cumulativePnl.add(cumulativeBox, BorderLayout.WEST);
		calibrateButton = createLocalizedButton("ECAD_CALIBRATE");
		calibrateButton.setEnabled(false);
		calibrateButton.addActionListener(this);
		calibrateButton.setEnabled(false);

		t_cumulativePnl.add(calibrateButton, BorderLayout.EAST);
        
		t_BasePanel.add(t_cumulativePnl);

        CPanel deltaXPnl = GUIFactory.createPanel(new BorderLayout());
        deltaXPnl.setBorder(null);
        CLabel deltaXLabel = GUIFactory.createLabel(getString("ECAD_DELTA_X"));
        deltaXField = GUIFactory.createTextField();
        deltaXField.setColumns(12);
        deltaXField.setEditable(false);
        deltaXPnl.add(deltaXLabel, BorderLayout.NORTH);
        deltaXPnl.add(deltaXField, BorderLayout.SOUTH);


        CPanel deltaYPnl = GUIFactory.createPanel(new BorderLayout());
        deltaYPnl.setBorder(null);
        CLabel deltaYLabel = GUIFactory.createLabel(getString("ECAD_DELTA_Y"));
        deltaYField = GUIFactory.createTextField();
        deltaYField.setColumns(12);
        deltaYField.setEditable(false);
        deltaYPnl.add(deltaYLabel, BorderLayout.NORTH);
        deltaYPnl.add(deltaYField, BorderLayout.SOUTH);

		CPanel t_deltaPnl = GUIFactory.createPanel( new BorderLayout());
        t_deltaPnl.setBorder(t_border);
        t_deltaPnl.add(deltaXPnl, BorderLayout.WEST);
        t_deltaPnl.add(deltaYPnl, BorderLayout.EAST);
		t_BasePanel.add(t_deltaPnl);
		
        PAN_CtlFileInfo fileInfo  = getVueBean().getFileInfo();
		// manhattanField is created only here, so every later use checks it for null.
		if (getVueBean().isEcadPage() || ((fileInfo != null) &&
                            (0 != (fileInfo.getHints() & 0x1000000)))){
			// Manhattan distance is required only for ECAD.
			
            CPanel manhattanPnl = GUIFactory.createPanel(new BorderLayout());
			manhattanPnl.setBorder(t_border);
			CLabel t_Label = GUIFactory.createLabel(getString("ECAD_MANHATTAN_DISTANCE"));
			manhattanField = GUIFactory.createTextField();
			manhattanField.setColumns(12);
			manhattanField.setEditable(false);
			manhattanPnl.add(t_Label, BorderLayout.NORTH);
			manhattanPnl.add(manhattanField, BorderLayout.CENTER);
			t_BasePanel.add(manhattanPnl);
		}
		return t_BasePanel;
	}

	public void actionPerformed(ActionEvent ae){
		boolean b;
		Object source = ae.getSource();
		if (source == cumulativeBox){
			b = cumulativeBox.isSelected();
			int mode = b ? 1 : 0;
			// The mode sent to the strategy matches getMode: 1 for cumulative, 0 otherwise.
			// Aborting the shape in progress and resetting keeps old points from mixing into the
			// new mode.
			if (getStrategy() != null){
				getStrategy().setMode(mode);
				getStrategy().abortShape();
			}
			reset();
			getDataStore().addBoolean(getStoreSection(), CUMULATIVE_KEY, b);
		} else if (source == calibrateButton){
			// The dialog gets the current distance, the measured distance and the unit index. Its
			// result is read as soon as show() returns.
			final CalibrationDialog calDlg = new CalibrationDialog(getFrame(),"ECAD_DISTANCE_CALIBRATION");
			calDlg.setDistance(getDistance());
			calDlg.setMeasuredDistance(getMeasuredDistance());
			calDlg.setCharacterUnits(getUnitsCombo().getSelectedIndex());
			calDlg.show();
			if (calDlg.isConfirmed()){
				double d = calDlg.getCalibratedDistance();
				// Fields are redrawn only when calibration actually changed the distance.
				if (d != getDistance()){
					setDistance(d);
					updateFields(true);
				}
			}
		} else
			super.actionPerformed(ae);
	}
	
	private double getMeasuredDistance(){
		return measuredDistance;
	}

	private void setMeasuredDistance(double t_Distance){
		measuredDistance = t_Distance;
	}

	public void updateMeasurement(Vector vector){
		PAN_CtlFileInfo fileInfo = getVueBean().getFileInfo();
		// The unit reported by the file is used to convert the raw measurement into the units
		// shown in the combo.
		int fileUnit = fileInfo.getInsertion().units;
		// 65535 marks mixed units; fall back to 1
		if (fileUnit == 65535)
			fileUnit = 1;
		double measuredDst = 0;
		if (isCumulative()){
			measuredDst = computeCumulativeDistance(vector);
		}else{
			measuredDst = computeDistance(vector);
		}
		int docDpi = (int) getVueBean().getFileInfo().getInsertion().dpi.x;
		// The scale is the ratio of the conversion factors for the display unit and the file unit,
		// both taken at the document's X dpi.
		double m_scale = Util.getConversionFactor(getUnits(), docDpi) / Util.getConversionFactor(fileUnit, docDpi);
		double distance = measuredDst;
		setMeasuredDistance(distance * m_scale);
		double deltaX = 0, deltaY = 0;
		PAN_CtlPoint pageSize = getPageSize();
		// Each step adds its difference divided by the page size, so the sums telescope to first
		// point minus last point. For example, points x = 0.2, 0.5, 0.3 give (0.2-0.5)+(0.5-0.3) =
		// -0.1, which is stored as 0.1 times the scale.
		for (int i = 0; i < vector.size() - 1; i++){
			PAN_CtlPoint thisPt = (PAN_CtlPoint) vector.elementAt(i);
			PAN_CtlPoint nextPt = (PAN_CtlPoint) vector.elementAt(i + 1);
			deltaX += (thisPt.x - nextPt.x) / (pageSize.x);
			deltaY += (thisPt.y - nextPt.y) / pageSize.y;
		}
		this.deltaX = Math.abs(deltaX) * m_scale;
		this.deltaY = Math.abs(deltaY) * m_scale;
		refresh();
		// Calibration is offered only when the unscaled distance is nonzero, since calibrating
		// needs a measured length.
		calibrateButton.setEnabled(distance != 0);
	}

	protected CComboBox getUnitsCombo(){
		return unitsCombo;
	}

	private void refresh(){
		updateFields(true);
	}

	/**
	 * Each field gets its value through formatValue and formatNumber. The caret is set to 0 so the
	 * start of a long number stays visible. The updateUnits argument is not read.
	 */
	private void updateFields(boolean updateUnits){
		String str = formatNumber(formatValue(getMeasuredDistance()));
		measuredField.setText(str);
		measuredField.setCaretPosition(0);
		str = formatNumber(formatValue(deltaX));
		deltaXField.setText(str);
		deltaXField.setCaretPosition(0);
		str = formatNumber(formatValue(deltaY));
		deltaYField.setText(str);
		deltaYField.setCaretPosition(0);
		if (manhattanField != null){
			// The Manhattan value is the sum of the two stored deltas, for example 0.1 + 0.3 =
			// 0.4.
			str = formatNumber(formatValue(deltaX + deltaY));
			manhattanField.setText(str);
			manhattanField.setCaretPosition(0);
		}
	}

	/**
	 * Multiplies every stored value by the factor and redraws. The Manhattan field follows because
	 * it is computed from the deltas.
	 */
	protected void scale(double scale){
		setMeasuredDistance(getMeasuredDistance()*scale);
		deltaX *= scale;
	    deltaY *= scale;
	    refresh();
	}

	protected int getMode(){
		return isCumulative() ? 1 : 0;
	}

	private void setCumulative(boolean b){
		if (cumulativeBox != null)
			cumulativeBox.setSelected(b);
	}

	protected boolean isCumulative(){
		return (cumulativeBox == null ? false : cumulativeBox.isSelected());
	}

	/**
	 * Clears both the shown text and the stored values and disables calibration before the base
	 * class resets.
	 */
	protected void reset(){
		measuredField.setText("0");
	    calibrateButton.setEnabled(false);
	    deltaXField.setText("0");
	    deltaYField.setText("0");
	    if (manhattanField != null){
	    	manhattanField.setText("0");
	    }
	    deltaX = 0;
	    deltaY = 0;
	    measuredDistance = 0;
		super.reset();
	}

	protected double formatValue(double distance){
		return super.convertValue(false,distance);
	}

	//These should be pulled up in the hierarchy if possible.
	public String getName(){
		return getString("DISTANCE");
	}

	public void setActive(boolean active){
	    super.setActive(active);
	    if (active){
	      PAN_CtlFileInfo fileInfo = getVueBean().getFileInfo();
	      int defaultUnit = fileInfo.getInsertion().units;
	      if (defaultUnit == 65535)
	        defaultUnit = 1;
	      // A "LengthUnit" saved in the data store takes precedence over the file's insertion
	      // unit, which serves only as the default.
	      defaultUnit = getDataStore().getInteger(getStoreSection(), "LengthUnit", defaultUnit);
	      setUnits(defaultUnit);
	    }
	}
}
