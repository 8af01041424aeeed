package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.Property;

/**
 * A markup.
 * 
 */
public interface Markup {
	/**
	 * Specifies base file information.
	 * 
	 * @param info The base file information.
	 */
	public void setBaseFileInformation(MarkupFileInformation info);

	/**
	 * Reads base file information.
	 * 
	 * @return The base file information.
	 */
	public MarkupFileInformation getBaseFileInformation();

	/**
	 * Specifies the name of the markup.
	 * 
	 * @param name The markup name.
	 */
	public void setName(String name);

	/**
	 * Reads the markup name.
	 * 
	 * @return The markup name.
	 */
	public String getName();

	/**
	 * Stores the information array in the markup.
	 * 
	 * @param strings The information array.
	 */
	public void setMarkupInformation(String[] strings);

	/**
	 * Reads the entire markup information array.
	 * 
	 * @return The array of information.
	 */
	public String[] getMarkupInformation();

	/**
	 * Sets the value that determines whether the markup should be printed and displayed.
	 * 
	 * @param visible The property value.
	 */
	public void setVisible(boolean visible);

	/**
	 * Gets the value that determines whether the markup should be printed and displayed.
	 * 
	 * @return The property value.
	 */
	public boolean isVisible();

	/**
	 * Sets the value that determines whether the markup can be changed, either by manual or
	 * programmatic edits.
	 * 
	 * @param readOnly The property value.
	 */
	public void setReadOnly(boolean readOnly);

	/**
	 * Gets whether the markup can be changed, either by manual or programmatic edits.
	 * 
	 * @return The property value.
	 */
	public boolean isReadOnly();

	/**
	 * Sets whether the markup has been modified.
	 * 
	 * @param modified The property value.
	 */
	public void setModified(boolean modified);

	/**
	 * Gets whether the markup has been modified.
	 * 
	 * @return <code>true</code> if the markup has been modified.
	 */
	public boolean isModified();

	/**
	 * Specifies the calibration factor of the markup.
	 * 
	 * @param factor The calibration factor.
	 * @see com.melsanor.core.PAN_CtlFileInfo
	 */
	public void setCalibration(double factor);

	/**
	 * Reads the calibration factor of the markup.
	 * 
	 * @return The calibration factor.
	 * @see com.melsanor.core.PAN_CtlFileInfo
	 */
	public double getCalibration();

	/**
	 * Specifies the extended information of the markup.
	 * 
	 * @param ctii The information to copy.
	 * @see com.melsanor.core.PAN_CtlFileInfo
	 */
	public void setParameters(PAN_CtlFileInfo.Ins ctii);

	/**
	 * Determines whether the markup contains any markup entity data.
	 * 
	 * @return <code>true</code> if there is no markup entity data.
	 */
	public boolean isEmpty();

	/**
	 * Returns the array of MarkupLayer objects, or <code>null</code>.
	 * 
	 * @return The MarkupLayer objects.
	 */
	public MarkupLayer[] getLayers();

	/**
	 * Returns the active MarkupLayer, or <code>null</code>.
	 * 
	 * @return The active MarkupLayer.
	 */
	public MarkupLayer getActiveLayer();

	/**
	 * Assigns the argument as the Property object.
	 * 
	 * @param prop The property object.
	 */
	public void setProperty(Property prop);

	/**
	 * Gives access to the property object.
	 * 
	 * @return The property object.
	 */
	public Property getProperty();

	/**
	 * Returns an object stored in this markup and associated with the key, or
	 * <code>null</code> if no object is associated with this key.
	 * 
	 * @param key
	 */
	public Object getUserData(String key);

	/**
	 * Stores an object in the markup and associates it with a key. If this key is
	 * already associated with another object, the old object is replaced by this new one.
	 * 
	 * @param key
	 */
	public void setUserData(String key, Object userData);

	/**
	 * Returns an array of the keys for the application-defined objects in this markup.
	 * 
	 * @return The user data keys.
	 */
	public String[] getUserDataKeys();

	/**
	 * Returns the current markup entity's data.
	 * 
	 * @return MarkupEntitySpec
	 */
	public MarkupEntitySpec getMarkupSettings();
}
