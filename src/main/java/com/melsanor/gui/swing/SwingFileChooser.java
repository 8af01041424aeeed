/*
 * Adapts JFileChooser to the toolkit's CFileChooser, browsing either the local file system or a
 * FileChooserController. With a controller, the chooser gets a private FileSystemView that hands
 * roots, folder listings, parents, traversability and name lookups to the controller, while folder
 * creation is refused. The chooser reads all navigation through that view, so the controller's
 * answers decide what the user can see and open.
 */
package com.melsanor.gui.swing;

import com.melsanor.gui.CFileChooser;
import com.melsanor.gui.filechooser.FileChooserController;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * Swing file chooser over the local file system or over the files a FileChooserController gives.
 */
public class SwingFileChooser extends JFileChooser implements CFileChooser {

	public SwingFileChooser() {
	}

	public SwingFileChooser(File currentDirectory) {
		super(currentDirectory);
	}

	public SwingFileChooser(File currentDirectory, FileChooserController controller) {
		// The controller is wrapped in a ControllerView, which JFileChooser consults for all
		// browsing.
		super(currentDirectory, new ControllerView(controller));
	}

	public int showOpenDialog(Component parent, String title) {
		// The title stays set for later dialogs too.
		setDialogTitle(title);
		return showOpenDialog(parent);
	}

	public void setCurrentFolder(String path) {
		// A null or empty path passes null, which JFileChooser treats as its view's default
		// directory; otherwise the path is turned into a File by the current view.
		setCurrentDirectory(path == null || path.length() == 0 ? null
				: getFileSystemView().createFileObject(path));
	}

	/**
	 * File system view that asks the controller for roots, folder contents and parents.
	 */
	private static class ControllerView extends FileSystemView {

		/**
		 * Every lookup of roots, contents, parents and children goes through this.
		 */
		private final FileChooserController controller;

		ControllerView(FileChooserController controller) {
			this.controller = controller;
		}

		public File createNewFolder(File containingDir) throws IOException {
			// Folder creation is always refused, so the chooser's new-folder action fails here.
			throw new IOException("Cannot create folders here");
		}

		public File[] getRoots() {
			return controller.getRoots();
		}

		public File getDefaultDirectory() {
			// Takes the first root, so the controller must return at least one.
			return getRoots()[0];
		}

		public File getHomeDirectory() {
			// Home and default are the same folder, the first root.
			return getDefaultDirectory();
		}

		public File[] getFiles(File dir, boolean useFileHiding) {
			return controller.getFiles(dir, useFileHiding);
		}

		public File getParentDirectory(File dir) {
			// A null folder gives null without asking the controller.
			return dir == null ? null : controller.getParentDirectory(dir);
		}

		public Boolean isTraversable(File f) {
			// FileSystemView declares a Boolean return, so the controller's answer is boxed.
			return Boolean.valueOf(controller.isTraversable(f));
		}

		public File getChild(File parent, String fileName) {
			return controller.getChild(parent, fileName);
		}

		public File createFileObject(File dir, String filename) {
			// Without a folder, the name goes to FileSystemView's own createFileObject(String);
			// with one, the controller resolves it.
			return dir == null ? super.createFileObject(filename) : getChild(dir, filename);
		}

		public boolean isRoot(File f) {
			// Matching uses File.equals, which compares paths, against a fresh getRoots call each
			// time.
			File[] roots = getRoots();
			for (int i = 0; i < roots.length; i++) {
				if (roots[i].equals(f)) {
					return true;
				}
			}
			return false;
		}

		public boolean isFileSystemRoot(File dir) {
			// Every controller root counts as a file system root, and nothing else does.
			return isRoot(dir);
		}

		public String getSystemDisplayName(File f) {
			if (f == null) {
				return null;
			}
			String name = f.getName();
			// A root such as "/" has an empty name, so its path is shown instead.
			return name.length() == 0 ? f.getPath() : name;
		}
	}
}
