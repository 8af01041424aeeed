/*
 * Extends the measure dialog with an add-dimensions checkbox, which counts as on only while it is
 * both ticked and enabled. The dialog registers itself on the active markup bean as
 * "DimensionSettings" when opened. updateSnapping keeps one lazily created SnapHandler in step
 * with the selected page, the checkbox, the page's markup class and the action mode; it runs on
 * open, on state changes and on checkbox clicks. Action mode 'D' disables and unticks the
 * checkbox, and closing in mode 'A' with dimensions on aborts the bean's pending entity creation.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.common.MeasureProfile;
import com.melsanor.core.PAN_CtlMinimumDistance;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.markupbean.AngleMeasureListener;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MeasureSelection;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.smaction.dialogs.MeasureAnglePage;
import com.melsanor.smaction.dialogs.MeasureArcPage;
import com.melsanor.smaction.dialogs.MeasureDialog;
import com.melsanor.smaction.dialogs.MeasureDistancePage;
import com.melsanor.smaction.dialogs.MeasureLengthPage;
import com.melsanor.smaction.dialogs.MeasurePage;
import com.melsanor.smaction.dialogs.MeasureSurfacePage;
import com.melsanor.smaction.dialogs.MinDistanceListener;
import com.melsanor.smaction.dialogs.MinDistancePage;
import com.melsanor.smaction.dialogs.VertexCoordinatesPage;
import com.melsanor.smaction.mouseTools.SnapTool;
import com.melsanor.util.Units;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.EventObject;

public class MeasureWithDimensionsDialog
  extends MeasureDialog
  implements MeasureSelection, MinDistanceListener
{
  private CCheckBox addDimensionsCheckBox;
  /**
   * Created on the first updateSnapping and dropped on close, so it may be null.
   */
  private SnapHandler snapHandler;
  
  public MeasureWithDimensionsDialog(VueFrame vueFrame)
  {
    super(vueFrame);
  }
  
  protected void createComponents()
  {
    addDimensionsCheckBox = createCheckBox("ADD_DIMENSIONS");
    super.createComponents();
  }
  
  protected MeasurePage[] createPages()
  {
    // Page order matters: getMarkupClassName maps the selected index to a markup class, so 0
    // distance, 1 min distance, 2 length, 3 arc, 4 angle, 5 surface, 6 vertex.
    MeasurePage[] pages = new MeasurePage[7];
    
    int i = 0;
    pages[(i++)] = new MeasureDistancePage(this);
    MinDistancePage minDistancePage = new MinDistancePage(this);
    // Registers this dialog so onMinDistanceComputed receives the page's results.
    minDistancePage.addMinDistanceListener(this);
    pages[(i++)] = minDistancePage;
    pages[(i++)] = new MeasureLengthPage(this);
    pages[(i++)] = new MeasureArcPage(this);
    pages[(i++)] = new MeasureAnglePage(this);
    pages[(i++)] = new MeasureSurfacePage(this);
    pages[(i++)] = new VertexCoordinatesPage(this);
    
    return pages;
  }
  
  protected void buildLayout()
  {
    super.buildLayout();
    // Starts ticked; clicks reach dialogAction through this dialog as listener.
    addDimensionsCheckBox.setSelected(true);
    addDimensionsCheckBox.addActionListener(this);
    CPanel panel = GUIFactory.createPanel(new StackLayout(1, 0, 0, 0));
    panel.setBorder(null);
    panel.add((Component)addDimensionsCheckBox);
    addToContent((CComponent)panel, (Object)"South");
  }
  
  public void setAddDimensions(boolean selected)
  {
    addDimensionsCheckBox.setSelected(selected);
    
    // Re-syncs the snap handler with the new checkbox state.
    updateSnapping();
  }
  
  public boolean isAddDimensions()
  {
    if (addDimensionsCheckBox != null) {
      // A ticked but disabled box, e.g. on a read-only markup, counts as off; before components
      // exist the answer is false.
      return (addDimensionsCheckBox.isSelected()) && (addDimensionsCheckBox.isEnabled());
    }
    return false;
  }
  
  public void openDefault()
  {
    // Opens non-modal on page 0, the distance page.
    open(false, 0);
  }
  
  public void open(boolean modal, int pageIndex)
  {
    super.open(modal, pageIndex);
    
    getActiveMarkupBean().setProperty("DimensionSettings", this);
    
    updateAddDimensionsEnabled();
    
    updateSnapping();
  }
  
  public void markupActivated(MarkupEvent event)
  {
    updateAddDimensionsEnabled();
  }
  
  public void markupStateChanged(MarkupEvent event)
  {
    updateAddDimensionsEnabled();
  }
  
  private void updateAddDimensionsEnabled()
  {
    // Enabled only for a writable active markup, an action mode other than 'D', and a page with a
    // markup class; e.g. the length page (index 2) maps to "" and disables the box.
    boolean enabled = (!getActiveMarkupBean().getActiveMarkup().isReadOnly()) && (getActiveMarkupBean().getActionMode() != 'D') && (!"".equals(getMarkupClassName()));
    // Only changes the box when the state differs.
    if (addDimensionsCheckBox.isEnabled() != enabled) {
      addDimensionsCheckBox.setEnabled(enabled);
    }
  }
  
  public void onActionModeChanged(char actionMode)
  {
    // Mode 'D' both disables and unticks the box, and setAddDimensions then re-syncs snapping.
    if (actionMode == 'D')
    {
      if (addDimensionsCheckBox.isEnabled()) {
        addDimensionsCheckBox.setEnabled(false);
      }
      setAddDimensions(false);
    }
    else if ((isAddDimensions()) && (!addDimensionsCheckBox.isEnabled()))
    {
      addDimensionsCheckBox.setEnabled(true);
    }
    // Any mode other than 'A' discards an unfinished measurement: a fixed-position distance page
    // clears itself, other pages reset the dialog.
    if (actionMode != 'A')
    {
      MeasurePage selectedPage = getSelectedPage();
      if (!selectedPage.isMeasurementPerformed()) {
        if ((selectedPage instanceof MeasureDistancePage)
            && (((MeasureDistancePage)selectedPage).isFixedPosition())) {
          ((MeasureDistancePage)selectedPage).clear(false, false);
        } else {
          reset();
        }
      }
    }
    // Forwarded only once a handler exists.
    if (snapHandler != null) {
      snapHandler.setActionMode(actionMode);
    }
  }
  
  public void close()
  {
    super.close();
    
    if (snapHandler != null)
    {
      // The handler is detached from its snap tool and dropped, so the next updateSnapping builds
      // a fresh one.
      snapHandler.setSnapTool((SnapTool)null);
      snapHandler = null;
    }
    MarkupBean markupBean = getActiveMarkupBean();
    // In mode 'A' with dimensions on, the bean's pending entity creation is aborted.
    if ((isAddDimensions()) && (markupBean != null) && (markupBean.getActionMode() == 'A')) {
      markupBean.entityCreationAborted();
    }
  }
  
  public void draw(Graphics graphics)
  {
    // The superclass draws only when dimensions are off, or on the angle page before any angle
    // points exist.
    if ((!isAddDimensions()) || (((getSelectedPage() instanceof MeasureAnglePage)) && (((MeasureAnglePage)getSelectedPage()).getAnglePoints() == null)))
    {
      super.draw(graphics);
    }
  }
  
  protected boolean supportsDimensions()
  {
    return true;
  }
  
  protected void dialogAction(ActionEvent event)
  {
    // Checkbox clicks only re-sync snapping; every other source goes to the superclass.
    if (event.getSource() == addDimensionsCheckBox) {
      updateSnapping();
    } else {
      super.dialogAction(event);
    }
  }
  
  public int getUnitIndex()
  {
    MeasurePage selectedPage = getSelectedPage();
    // Asks the selected page for unit slot 1, or slot 0 on the angle page.
    int i = 1;
    if ((selectedPage instanceof MeasureAnglePage)) {
      i = 0;
    }
    return selectedPage.getCurrentUnit(i);
  }
  
  private void updateSnapping()
  {
    MeasurePage selectedPage = getSelectedPage();
    // An unfinished measurement is cleared before the snap tool is handed over.
    if (!selectedPage.isMeasurementPerformed()) {
      selectedPage.clear(false);
    }
    // The page's own snapping is turned off; the handler takes over its snap tool.
    selectedPage.enableSnapping(false);
    
    MarkupBean markupBean = getActiveMarkupBean();
    if (snapHandler == null) {
      snapHandler = new SnapHandler(markupBean);
    }
    // The handler receives the checkbox state, the page's snap tool, the page itself and the
    // markup class, in that order.
    snapHandler.setAddDimensions(isAddDimensions());
    snapHandler.setSnapTool(selectedPage.getSnapTool());
    snapHandler.setPage(selectedPage);
    snapHandler.setMarkupClassName(getMarkupClassName());
    
    selectedPage.updateSnapOptions();
    // Switches to mode 'S' unless the bean is in mode 'D'.
    if (markupBean.getActionMode() != 'D') {
      markupBean.setActionMode('S');
    }
  }
  
  public void onMinDistanceComputed(PAN_CtlMinimumDistance distance)
  {
    // With dimensions on, the two closest points are fed to the handler's measure listener and the
    // move is ended; this relies on updateSnapping having created the handler.
    if ((isAddDimensions()) && (distance != null))
    {
      PAN_CtlPoint firstPosition = distance.getFirstPosition();
      PAN_CtlPoint secondPosition = distance.getSecondPosition();
      AngleMeasureListener measureListener = snapHandler.getMeasureListener();
      measureListener.addPoint(firstPosition, 1, 0);
      measureListener.addPoint(secondPosition, 1, 0);
      measureListener.endMovePoint(null, 0);
    }
  }
  
  public void stateChanged(EventObject event)
  {
    super.stateChanged(event);
    // Enablement is recomputed before snapping, so the handler sees the checkbox state for the new
    // page.
    updateAddDimensionsEnabled();
    updateSnapping();
  }
  
  // Markup class created for the selected page; empty when the page has no dimension markup.
  public String getMarkupClassName()
  {
    // Indexes follow createPages; 2 (length) and 5 (surface) fall through to "".
    switch (getSelectedIndex())
    {
    case 0: 
      return "com.melsanor.markupbean.Markup3DDistance";
    case 1: 
      return "com.melsanor.markupbean.Markup3DDistance";
    case 3: 
      return "com.melsanor.markupbean.Markup3DArc";
    case 4: 
      return "com.melsanor.markupbean.Markup3DAngle";
    case 6: 
      return "com.melsanor.markupbean.Markup3DVertex";
    }
    return "";
  }
  
  public void onWindowEvent(WindowEvent event)
  {
    // Any window event passed here closes the dialog.
    close();
  }
  
  protected void buttonPressed(int action)
  {
    switch (action)
    {
    // Action 0 resets the dialog and, with dimensions on and a listener present, ends the
    // listener's current point.
    case 0: 
      reset();
      if ((isAddDimensions()) && (snapHandler != null) && (snapHandler.getMeasureListener() != null)) {
        snapHandler.getMeasureListener().endPoint(null);
      }
      break;
    default: 
      super.buttonPressed(action);
    }
  }
  
  protected void applyCalibration(double value)
  {
    double calibrationFactor = Units.getCalibrationFactor(1, value);
    MeasureProfile profile = new MeasureProfile();
    profile.getProfile();
    // Starts from the frame's stored profile. A calibration factor of zero keeps the stored
    // calibration, and the markups in mode 'A' keep theirs as well.
    profile.setProfile(getFrame().getProfile2());
    if (calibrationFactor != 0.0D)
    {
      profile.setCalibration(calibrationFactor);
    }
    
    // The updated profile is written back to the frame's stored profile.
    profile.writeProfile(getFrame().getProfile2());
    
    if ((calibrationFactor != 0.0D) && (getActiveMarkupBean().getActionMode() == 'A'))
    {
      Markup[] markups = getActiveMarkupBean().getMarkups();
      // Each markup in the bean gets the new factor.
      for (int i = 0; i < markups.length; i++) {
        markups[i].setCalibration(calibrationFactor);
      }
    }
  }
  
  private MarkupBean getActiveMarkupBean()
  {
    return getFrame().getActiveVueBean().getMarkupBean();
  }
}
