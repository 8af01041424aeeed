package com.melsanor.markupbean;

/** A polygon drawn as a cloud (line type 6). */
class MarkupCloud extends MarkupPolygon {
	public MarkupCloud() {
	}

	public MarkupCloud(MarkupCloud c) {
		super(c);
	}

	public MarkupEntityImpl copyEntity() {
		return new MarkupCloud(this);
	}

	public int getEntityType() {
		return 11;
	}

	public void setEntitySpec(MarkupEntitySpec spec) {
		super.setEntitySpec(spec);
		// Set after super so the cloud line type wins over whatever line type spec carries.
		entitySpec.setLineType(6);
	}
}
