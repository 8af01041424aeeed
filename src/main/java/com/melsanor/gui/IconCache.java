package com.melsanor.gui;

import java.net.URL;
import java.util.Hashtable;

/**
 * Icons loaded from class path resources, each loaded once.
 */
public class IconCache {

	private static final Hashtable s_icons = new Hashtable();

	/**
	 * Returns the icon of the resource (an absolute name such as "/com/melsanor/x.gif"), or null
	 * if there is no such resource.
	 */
	public static synchronized CIcon loadIcon(String resource) {
		CIcon icon = (CIcon) s_icons.get(resource);
		if (icon == null) {
			// A missing resource is not cached, so each call for it looks it up again.
			URL url = IconCache.class.getResource(resource);
			if (url == null)
				return null;
			icon = GUIFactory.createImageIcon(url);
			// Keyed by resource name, so the same name always gives the same icon object.
			s_icons.put(resource, icon);
		}
		return icon;
	}
}
