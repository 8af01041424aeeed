/*
 * Declares a date picker whose value is read and set as either a Date or a Calendar, with popup
 * show and hide, and one change listener passed to a setter.
 */
package com.melsanor.gui;

import java.util.Calendar;
import java.util.Date;

public interface CDateChooser
extends CContainer
{

	public abstract Date getDate();

	public abstract void setDate(Date date);
    
    public abstract void setCalendar(Calendar date);
    
    public abstract Calendar getCalendar();

	public abstract void showPopup(int i, int j);

	public abstract void hidePopup(); 
   
	public abstract void setChangeListener(CChangeListener changelistener);    


}
