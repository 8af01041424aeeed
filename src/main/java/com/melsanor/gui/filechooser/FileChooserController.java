package com.melsanor.gui.filechooser;

import java.io.File;

/**
 * Gives a file chooser the folders and files it browses in place of the local file system, for
 * example the files of a server. The methods are those of javax.swing.filechooser.FileSystemView.
 */
public interface FileChooserController {

	/**
	 * The first root also serves as the default and home folder, so return at least one.
	 */
	public File[] getRoots();

	/**
	 * Returns the files and folders in dir.
	 */
	public File[] getFiles(File dir, boolean useFileHiding);

	/**
	 * ControllerView never passes a null dir.
	 */
	public File getParentDirectory(File dir);

	/**
	 * Whether the chooser may open f as a folder.
	 */
	public boolean isTraversable(File f);

	/**
	 * Returns the file named name in parent, for a name the user typed.
	 */
	public File getChild(File parent, String name);
}
