package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPolygon;

/**
 * A Leader markup entity data specification.
 *
 * This class provides a user with access to Leader data.
 *
 */
public class LeaderSpec extends PolyLineSpec {
  /**
   * Defaults to empty, but every constructor overwrites it, so a null argument leaves the text
   * null.
   */
  String text = "";
	static final long serialVersionUID = -5511382461249725483L;
/**
 * Creates a leader specification for the given markup bean.
 * @param mark MarkupBean
 * @param polygon PAN_CtlPolygon
 * @param text String
 */
public LeaderSpec(MarkupBean mark, PAN_CtlPolygon polygon, String text) {
	super(mark, polygon);
	this.text = text;
}

/**
 * Creates a leader specification from a polyline specification.
 * @param spec PolyLineSpec
 * @param text String
 */
public LeaderSpec(PolyLineSpec spec, String text) {
	super(spec);
	this.text = text;
}

/**
 * Creates a leader specification from an entity specification.
 * @param vector MarkupEntitySpec
 * @param polygon PAN_CtlPolygon
 * @param text String
 */
public LeaderSpec(MarkupEntitySpec vector, PAN_CtlPolygon polygon, String text) {
	super(vector,polygon);
	this.text = text;
}

  public String getText()
  {
    return text;
  }

  public String getEntityClassName()
  {
    // This fully qualified name must match the entity class, since it identifies which entity type
    // this spec describes.
    return "com.melsanor.markupbean.MarkupLeader";
  }
}
