/*
 * Declares a text component whose content goes in and out as RTF bytes, and which can append
 * strings in a given colour and, optionally, a font.
 */
package com.melsanor.gui;

import java.awt.Color;
import java.awt.Font;

public interface CRTFEditorPane extends CTextComponent {


	
	public abstract boolean isScrolled();

	
	public abstract CMenuItem createMenuItem(String s);

	
	public abstract void print_2();
	
	public abstract byte[] getRTF();
	
	public abstract void setRTF(byte[]  data);
	
	public abstract String getText(int offset,int length);
	
	public abstract void append(String string,Color foreground);
	
	public abstract void append(String string,Color foreground,Font font);
	

   
    

}
