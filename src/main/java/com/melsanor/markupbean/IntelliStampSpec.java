package com.melsanor.markupbean;

import com.melsanor.core.PAN_Rectangle;

/**
 * An IntelliStamp markup entity data specification.
 *
 * This class provides a user with access to IntelliStamp data.
 *
 */
public class IntelliStampSpec extends RectangleSpec {

	private String m_name;
	/**
	 * The metafile name starts empty rather than null, while the data, attributes and text spec
	 * start null.
	 */
	private String m_metafileName = "";
	private byte[] m_data = null;
	private int m_ratio = 1;
	private DMSAttributeSpec[] m_attributes = null;
	private TextSpec m_textSpec = null;
	static final long serialVersionUID = -1561166248134650196L;

	/**
	 * Creates an IntelliStamp specification for the given markup bean.
	 * @param mark
	 * @param pos
	 * @param name
	 */
	public IntelliStampSpec(MarkupBean mark, PAN_Rectangle pos, String name) {
		super(mark,pos);
		setName(name);
	}

	public IntelliStampSpec(MarkupEntitySpec spec, PAN_Rectangle r, String name) {
		super(spec,r);
		setName(name);
	}

	/**
	 * Creates a copy of the argument, and applies the 'pos' value to it.
	 *
	 * @param spec
	 *            The IntelliStampSpec object to be copied.
	 * @param pos
	 */
	public IntelliStampSpec(IntelliStampSpec spec, PAN_Rectangle pos) {
		super(spec,pos);
		setName(spec.getName());
		// setTextSpec dereferences its argument, so it is only called when the source has a text
		// spec.
		if (spec.getTextSpec() != null) setTextSpec(spec.getTextSpec());
		setMetafileName(spec.getMetafileName());
		// The metafile bytes and the attribute array are shared with the source, not copied, so
		// changing their contents affects both stamps.
		setMetafileData(spec.getMetafileData());
		// The ratio is not copied, so the new stamp starts with a ratio of 1.
		setAttributes(spec.getAttributes());
	}

	/**
	 * Sets the IntelliStamp name.
	 *
	 * @param name Intellistamp name.
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	 * Returns the IntelliStamp name.
	 *
	 * @return The IntelliStamp name.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Stores a copy of the text spec.
	 *
	 * @param text The text spec.
	 */
	public void setTextSpec(TextSpec text) {
		// The text spec is copied rather than stored, so edits to the caller's TextSpec do not
		// reach this stamp; a null argument throws NullPointerException.
		TextSpec spec = text;
		m_textSpec = new TextSpec(
				spec,
				spec.getInsertionPoint(),
				spec.getText(),
				spec.getAlignment());
	}

	/**
	 * Gets the text spec.
	 *
	 * @return The text spec.
	 */
	public TextSpec getTextSpec() {
		return m_textSpec;
	}

	/**
	 * Sets the name of the metafile that this IntelliStamp represents.
	 * 
	 * @param metafileName
	 */
	public void setMetafileName(String metafileName) {
		m_metafileName = metafileName;
	}

	/**
	 * Returns the name of the metafile that this IntelliStamp represents.
	 * 
	 * @return String
	 */
	public String getMetafileName() {
		return m_metafileName;
	}

	/**
	 * Stores the argument as the metafile data. Does not check the validity of
	 * the metafile data.
	 * 
	 * @param data
	 */
	public void setMetafileData(byte[] data) {
		m_data = data;
	}

	/**
	 * Retrieves the metafile data.
	 * 
	 * @return byte[]
	 */
	public byte[] getMetafileData() {
		return m_data;
	}

	/**
	 * Stores the array of the DMSAttributes. Optionally <code>null</code>.
	 * 
	 * @param attribute
	 *            the values of the dms attributes
	 */
	public void setAttributes(DMSAttributeSpec[] attribute) {
		m_attributes = attribute;
	}

	/**
	 * Returns the array of the DMSAttributes. Optionally <code>null</code>.
	 * 
	 * @return DMSAttributeSpec[]
	 */
	public DMSAttributeSpec[] getAttributes() {
		return m_attributes;
	}

	/**
	 * Sets the ratio.
	 * 
	 * @param ratio
	 */
	public void setRatio(int ratio) {
		m_ratio = ratio;
	}

	/**
	 * Returns the ratio.
	 * 
	 * @return int
	 */
	public int getRatio() {
		return m_ratio;
	}

  public String paramString()
  {
    return super.paramString() + ", IntelliStampSpec ...";
  }

  public String getEntityClassName()
  {
    // This fully qualified name must match the entity class, since it identifies which entity type
    // this spec describes.
    return "com.melsanor.markupbean.MarkupIntelliStamp";
  }

}
