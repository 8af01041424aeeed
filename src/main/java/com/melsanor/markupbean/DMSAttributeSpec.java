package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;

import java.io.Serializable;

/**
 * DMS attribute specification.
 */
public class DMSAttributeSpec implements Serializable {

	private String m_name;
	private String m_value;
	private PAN_CtlPoint m_pos;
	/**
	 * Attributes start read-only until setReadOnly(false) is called.
	 */
	private boolean m_readOnly = true;
	private String m_dmsName = null;
	private String m_dmsValue = null;
	private boolean m_hidden = false;
	/**
	 * Changing this value breaks reading previously serialized instances.
	 */
	static final long serialVersionUID = 7668308072222031679L;

	/**
	 * Creates a DMS attribute specification.
	 * 
	 * @param name
	 *            the attribute name
	 * @param value
	 *            the attribute value
	 * @param pos
	 *            the attribute location, copied
	 */
	public DMSAttributeSpec(String name, String value, PAN_CtlPoint pos) {
		m_name = name;
		m_value = value;
		// The point is copied so later changes to the caller's point do not move this attribute; a
		// null pos is passed straight to the PAN_CtlPoint copy constructor.
		m_pos = new PAN_CtlPoint(pos);
	}

	/**
	 * Creates a DMS attribute specification equivalent to the argument.
	 * 
	 * @param spec
	 *            the specification to copy
	 */
	public DMSAttributeSpec(DMSAttributeSpec spec) {
		// Delegating to the main constructor gives the copy its own PAN_CtlPoint, while the string
		// fields are shared, which is harmless because strings are immutable.
		this(spec.m_name, spec.m_value, spec.m_pos);
		// Every field must be carried over here, or the copy silently reverts to the defaults:
		// read-only true, hidden false, null DMS name and value.
		m_readOnly = spec.m_readOnly;
		m_dmsName = spec.m_dmsName;
		m_dmsValue = spec.m_dmsValue;
		m_hidden = spec.m_hidden;
	}

	/**
	 * Returns the DMS attribute name.
	 * 
	 * @return java.lang.String
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Sets the DMS attribute name.
	 * 
	 * @param name
	 *            the attribute name
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	 * Returns the DMS attribute value.
	 * 
	 * @return java.lang.String
	 */
	public String getValue() {
		return m_value;
	}

	/**
	 * Sets the DMS attribute value.
	 * 
	 * @param value
	 *            java.lang.String
	 */
	public void setValue(String value) {
		m_value = value;
	}

	/**
	 * Retrieves the location of the attribute. The given point is filled in,
	 * or a new point is created if it is <code>null</code>.
	 * 
	 * @param pt
	 *            the point to fill in, or <code>null</code>
	 * @return PAN_CtlPoint
	 */
	public PAN_CtlPoint getLocation(PAN_CtlPoint pt) {
		// With a null argument a fresh point is returned; otherwise the caller's point is
		// overwritten and returned, so callers can reuse one point across calls.
		if (pt == null)
			pt = new PAN_CtlPoint(m_pos);
		else
			pt.setPoint(m_pos);
		return pt;
	}

	/**
	 * Returns the name of the corresponding attribute in the DMS.
	 * 
	 * @return java.lang.String
	 */
	public String getDmsName() {
		return m_dmsName;
	}

	/**
	 * Sets the name of the corresponding attribute in the DMS.
	 * 
	 * @param dmsName
	 *            the DMS attribute name
	 */
	public void setDmsName(String dmsName) {
		m_dmsName = dmsName;
	}

	/**
	 * Sets the value of the corresponding attribute in the DMS.
	 * 
	 * @param dmsValue
	 *            the DMS attribute value
	 */
	public void setDmsValue(String dmsValue) {
		m_dmsValue = dmsValue;
	}

	/**
	 * Returns the value of the corresponding attribute in the DMS.
	 * 
	 * @return java.lang.String
	 */
	public String getDmsValue() {
		return m_dmsValue;

	}

	/**
	 * Sets a value indicating whether the attribute is read-only. The default
	 * is <code>true</code>.
	 * 
	 * @param readOnly
	 *            boolean
	 */
	public void setReadOnly(boolean readOnly) {
		m_readOnly = readOnly;
	}

	/**
	 * Returns a value indicating whether the attribute is read-only. The
	 * default is <code>true</code>.
	 * 
	 * @return boolean
	 */
	public boolean isReadOnly() {
		return m_readOnly;
	}

	/**
	 * Sets a value indicating whether the attribute is hidden.
	 * 
	 * @param hidden
	 *            boolean
	 */
	public void setHidden(boolean hidden) {
		m_hidden = hidden;
	}

	/**
	 * Returns a value indicating whether the attribute is hidden.
	 * 
	 * @return boolean
	 */
	public boolean isHidden() {
		return m_hidden;
	}
}
