package com.melsanor.gui;

import java.awt.Component;
import java.io.File;

/**
 * File chooser; showOpenDialog returns 0 when the user approved a choice.
 */
public interface CFileChooser {

	/**
	 * Returns 0 only when the user approved a choice; check it before reading the selected file.
	 */
	public int showOpenDialog(Component parent, String title);

	public File getSelectedFile();

	/**
	 * Holds more than one file only when multi-selection is enabled.
	 */
	public File[] getSelectedFiles();

	public File getCurrentDirectory();

	/**
	 * Starts in the folder with the given path; an empty path means the default folder.
	 */
	public void setCurrentFolder(String path);

	public void setMultiSelectionEnabled(boolean b);
}
