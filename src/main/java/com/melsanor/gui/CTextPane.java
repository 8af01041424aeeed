/*
 * Declares a text component whose alignment is set from the three int codes below.
 */
package com.melsanor.gui;

public interface CTextPane extends CTextComponent {

	public static final int ALIGN_LEFT = 0;
	
	public static final int ALIGN_CENTER = 1;
	
	public static final int ALIGN_RIGHT = 2;
	
	public abstract void setAlignment(int alignment);

}
