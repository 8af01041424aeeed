/*
 * A non-modal measurement window holding MeasureDialogBase tabs. It keeps them in both a Vector
 * and a tabbed pane in the same order, so one tab number indexes both. activateTab deactivates the
 * current tab, selects the new one and activates it; user tab clicks reach it through
 * stateChanged. Reset applies the current tab, Close cleans up every tab before closing, and Help
 * shows help. Geometry and data calls are forwarded to the current tab, and a ShapeDrawTool
 * callback is held for callers until close.
 */
package com.melsanor.vueaction.dialogs;

import com.melsanor.core.Pan2DGeometry;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CChangeListener;
import com.melsanor.gui.CTabbedPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Graphics;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.WindowConstants;

public class MeasureDialog3 extends VueBasicDialog implements CChangeListener
{
  private static final String[] buttonNames = {
    "RESET", "CLOSE", "HELP"};

  private CTabbedPane tabbedPane;
  /**
   * Parallel to the tabbed pane's components. addTab skips null tabs, so both stay aligned.
   */
  private Vector tabs = new Vector(10);
  /**
   * Starts at 0, and activateTab keeps it within the tab range.
   */
  private int selectedIndex = 0;
  private ShapeDrawTool callback = null;

  public MeasureDialog3(VueFrame frame)
  {
    // Button indices follow this array: 0 Reset, 1 Close, 2 Help, as used in buttonPressed.
    super(frame, "MEASURE", null, MeasureDialog3.buttonNames, false);
    initComponents();
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setModal(false);
    // Opens at the screen position of the viewer's client area.
    setLocation(getVueBean().getClientArea().getLocationOnScreen());
  }

  protected void initComponents()
  {
    tabbedPane = GUIFactory.createTabbedPane();
    tabbedPane.setBorder(null);
    tabbedPane.addChangeListener(this);
  }

  public void addTab(MeasureDialogBase tab)
  {
    if(tab != null)
    {
      tabs.addElement(tab);
      tabbedPane.add((Component) tab.getPanel());
    }
  }

  public MeasureDialogBase getTab(int tabID)
  {
    // Out-of-range IDs yield null instead of throwing; with three tabs, getTab(3) returns null.
    if(tabID >= 0 && tabID < getTabCount())
    {
      return (MeasureDialogBase) tabs.elementAt(tabID);
    }

    return null;
  }

  public int getTabCount()
  {
    return tabs.size();
  }

  public void addChangeListener(CChangeListener l) {
    tabbedPane.addChangeListener(l);
  }

  protected void buildContent()
  {
    super.buildContent();
    setContent(tabbedPane);
  }

  public void showDialog(boolean reset)
  {
    showTab(0, reset);
  }

   public void showTab(int tabID, boolean reset)
   {
     show();
     if(reset)
     {
       // A reset disables button 0, Reset, if present, and flags every tab as reset.
       CButton b = getButton(0);
       if (b != null)
       {
         b.setEnabled(false);
       }
       for(int i = 0; i < getTabCount(); i++)
       {
         getTab(i).setReset(true);
       }
     }
    // Selection runs after show and after the reset flags are set, so the selected tab is
    // activated with its reset state already in place.
    selectTab(tabID);
   }

   public void close()
   {
     // Tab deactivation and cleanup run only while a bean is present; the callback is cleared
     // either way.
     if (getVueBean() != null)
     {
       for (int i = 0; i < getTabCount(); i++)
       {
         getTab(i).setActive(false);
         getTab(i).cleanup();
       }
     }

     callback = null;
     super.close();
   }

   protected void buttonPressed(int buttonID)
   {
     switch (buttonID) {
       case 0:
         applyCurrentTab();
         break;
       case 1:
         close();
         break;
       case 2:
         getFrame().showHelp();
         break;
       default:
         super.buttonPressed(buttonID);
     }
   }

   public void stateChanged(EventObject e)
   {
     Component c = tabbedPane.getSelectedComponent();
     // Maps the selected component back to its position. The loop bound is read once.
     for(int i = 0, count = tabbedPane.getTabCount(); i < count; i++)
     {
       if(c == tabbedPane.getComponentAt(i))
       {
         selectTab(i);
         break;
       }
     }
   }

   public void selectTab(int tabID)
   {
     activateTab(tabID, getCurrentTab().isActive());
   }

  public void activateTab(int tabID, boolean activate) {
    if(getCurrentTab() != null) getCurrentTab().setActive(false);

    // With three tabs, activateTab(5, ...) or activateTab(-1, ...) selects tab 0.
    if(tabID < 0 || tabID >= getTabCount())
    {
      tabID = 0;
    }

    selectedIndex = tabID;
    tabbedPane.setSelectedIndex(selectedIndex);

    //Standard MeasureDialogBase behavior is to activate when selected.
    getCurrentTab().setActive(true);
  }

  public int getSelectedIndex()
  {
    return selectedIndex;
  }

  public MeasureDialogBase getCurrentTab()
  {
    return getTab(getSelectedIndex());
  }

  public void paintTabs(Graphics g)
  {
  }

  public void applyCurrentTab()
  {
    getCurrentTab().apply();
  }

  public void zoomToFit()
  {
    getVueBean().getController().zoomFit();
  }

  public void zoomToClientArea()
  {
    // Sets the bean's zoom to 100 directly, unlike zoomToFit, which goes through the controller.
    getVueBean().setZoom(100);
  }

  public void setGeometry(Pan2DGeometry pg)
  {
    getCurrentTab().setGeometry(pg);
  }

  public Pan2DGeometry getGeometry()
  {
     return getCurrentTab().getGeometry();
  }

  public void setTabData(Vector v, boolean preserveUnits)
  {
    getCurrentTab().setData(v, preserveUnits);
  }

  public void setTabData(Vector v)
  {
    getCurrentTab().setData(v);
  }

  public void setCallback(ShapeDrawTool c)
  {
    callback = c;
  }

  public ShapeDrawTool getCallback()
  {
    return callback;
  }
}
