/*
 * Treats a set of child entities as one. Hit and range tests succeed when any child succeeds, and
 * the bounding rectangle is the union of the children's. Resizing maps every child's rectangle
 * with one shared scale and offset. The body is a child count followed by full entity records
 * written and read through the markup's writeRecord and readRecord, so each child keeps its own
 * type and attributes.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;

import java.io.IOException;

/** Entities moved, resized and stored together. Body: int count, then the records of the children. */
class MarkupGroup extends MarkupEntityImpl {
	public MarkupGroup() {
	}

	public MarkupGroup(MarkupGroup g) {
		super(g);
	}

	public MarkupEntityImpl copyEntity() {
		return new MarkupGroup(this);
	}

	public int getEntityType() {
		return 13;
	}

	public MarkupEntitySpec getFullEntitySpec() {
		MarkupEntitySpec s = new MarkupEntitySpec(entitySpec);
		MarkupEntity[] c = new MarkupEntity[getChildCount()];
		for (int i = 0; i < c.length; i++)
			c[i] = getChild(i);
		s.setChildren(c);
		return s;
	}

	protected void drawShape(CGraphics2D g) {
	}

	public boolean isEntityHit(PAN_CtlPoint pt) {
		for (int i = 0; i < getChildCount(); i++)
			if (((MarkupEntityImpl) getChild(i)).isHit(pt))
				return true;
		return false;
	}

	public boolean isEntityReached(PAN_CtlRange range) {
		for (int i = 0; i < getChildCount(); i++)
			if (((MarkupEntityImpl) getChild(i)).isReached(range))
				return true;
		return false;
	}

	public PAN_CtlRange getEntityBoundingRect() {
		// Stays null when there are no children or none has a rectangle, and null is what callers
		// then get.
		PAN_CtlRange r = null;
		for (int i = 0; i < getChildCount(); i++) {
			PAN_CtlRange c = ((MarkupEntityImpl) getChild(i)).getBoundingRect();
			if (c != null)
				r = r == null ? new PAN_CtlRange(c) : r.add(c);
		}
		return r;
	}

	public PAN_CtlRange getEntitiesBoundingRect() {
		return getEntityBoundingRect();
	}

	/** Scales and moves the children. */
	public void setEntityBoundingRect(PAN_CtlRange range) {
		PAN_CtlRange old = getEntityBoundingRect();
		PAN_CtlPoint f = new PAN_CtlPoint(), d = new PAN_CtlPoint();
		// With no child rectangle there is nothing to map, so the children are left as they are.
		if (old == null)
			return;
		// When computeScale reports failure the factor becomes 1, so the children are only moved.
		if (!computeScale(old, range, f, d))
			f.setPoint(1, 1, 1);
		// The offset puts the old minimum on the new one after scaling: an old min x of 10, a new
		// min x of 50 and a factor of 2 give d.x = 50 - 20 = 30, and 10 * 2 + 30 = 50.
		d.setPoint(range.getMinX() - old.getMinX() * f.x, range.getMinY() - old.getMinY() * f.y, 0);
		for (int i = 0; i < getChildCount(); i++) {
			MarkupEntityImpl c = (MarkupEntityImpl) getChild(i);
			// Scales a new range built from the child's rectangle, not the object getBoundingRect
			// returned.
			c.setBoundingRect(new PAN_CtlRange(c.getBoundingRect()).scaleAndTranslate(f, d));
		}
	}

	public void setBoundingRect(PAN_CtlRange range) {
		setEntityBoundingRect(range);
	}

	public void read(ConvertedInputStream in) throws IOException {
		// The count is not checked; a negative value reads no children.
		int n = in.readInt();
		for (int i = 0; i < n; i++)
			addChild(getMarkupImpl().readRecord(in));
	}

	public void write(ConvertedOutputStream out) throws IOException {
		// The count goes first so that read knows how many records follow.
		out.writeInt(getChildCount());
		for (int i = 0; i < getChildCount(); i++)
			getMarkupImpl().writeRecord(out, (MarkupEntityImpl) getChild(i));
	}
}
