/*
 * Opens the start-date popup when the start-date button is clicked, only while that button is
 * enabled. The popup is first set to the date parsed from the start-date text field, then shown at
 * the x and y of the button's bounds, all reached through DateFilterPanel's static accessors.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.common.MrkFilterProperties;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StartDateClickListener
  extends MouseAdapter
{
  private final DateFilterPanel dateFilterPanel;
  
  StartDateClickListener(DateFilterPanel dateFilterPanel)
  {
    this.dateFilterPanel = dateFilterPanel;
  }
  
  public void mouseClicked(MouseEvent event)
  {
    if (DateFilterPanel.getStartDateButton(dateFilterPanel).isEnabled())
    {
      DateFilterPanel.getStartDatePopup(dateFilterPanel).setDate(MrkFilterProperties.convertStringToDate(DateFilterPanel.getStartDateField(dateFilterPanel).getText()));
      DateFilterPanel.getStartDatePopup(dateFilterPanel).showPopup(DateFilterPanel.getStartDateButton(dateFilterPanel).getBounds().x, DateFilterPanel.getStartDateButton(dateFilterPanel).getBounds().y);
    }
  }
}
