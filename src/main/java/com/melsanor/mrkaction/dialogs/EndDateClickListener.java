/*
 * Opens the end-date popup when the end-date button is clicked, only while that button is enabled.
 * The popup is first set to the date parsed from the end-date text field, then shown at the x and
 * y of the button's bounds, reached through DateFilterPanel's static accessors.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.common.MrkFilterProperties;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EndDateClickListener
  extends MouseAdapter
{
  private final DateFilterPanel dateFilterPanel;
  
  EndDateClickListener(DateFilterPanel dateFilterPanel)
  {
    this.dateFilterPanel = dateFilterPanel;
  }
  
  public void mouseClicked(MouseEvent event)
  {
    if (DateFilterPanel.getEndDateButton(dateFilterPanel).isEnabled())
    {
      DateFilterPanel.getEndDatePopup(dateFilterPanel).setDate(MrkFilterProperties.convertStringToDate(DateFilterPanel.getEndDateField(dateFilterPanel).getText()));
      DateFilterPanel.getEndDatePopup(dateFilterPanel).showPopup(DateFilterPanel.getEndDateButton(dateFilterPanel).getBounds().x, DateFilterPanel.getEndDateButton(dateFilterPanel).getBounds().y);
    }
  }
}
