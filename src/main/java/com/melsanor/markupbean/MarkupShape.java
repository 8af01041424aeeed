/*
 * Abstract base for shape markup entities, whose fill attributes and font live in the shared
 * entitySpec. getFillColor resolves special marker colors to concrete ones using the layer, the
 * line color or the background of the graphics source. initEntity(spec) applies the spec, then the
 * subclass's own reset, then registers the shape with the markup bean for captured input. Fonts
 * are serialized through a FontStreamer in both directions.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.graphics2d.CFont;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.convert.Convertible;
import com.melsanor.markupbean.convert.FontStreamer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;

abstract class MarkupShape extends MarkupEntityImpl implements Convertible{

/*
 * Control points of the entity.
 */
protected PAN_CtlPolygon controlPolygon = null;


  /**
   * Constructor for MarkupShape
   */
  public MarkupShape() {
  }

  public MarkupShape(MarkupShape s) {
    super(s);
  }

  /*
    Shapes do not use a UDE designer; these methods keep the interface general.
   */
  public final void setUDEDesigner(UDEDesigner designer){}
  public final UDEDesigner getUDEDesigner(){return null;}

  /**
   * Uses the runtime class, so each subclass reports its own fully qualified name without
   * overriding this.
   */
  public final String getName() {
    return getClass().getName();
  }


  public abstract int getEntityType();

  public boolean isFilled()
	{
		return entitySpec.isFilled();
	}

	public int getFillType()
	{
		return entitySpec.getFillType();
	}

  /**
   * Resolution order: HIDE gives the background; BY_LINE takes the line color, itself resolved
   * through BY_LAYER or HIDE; BY_LAYER gives the layer color; anything else is returned as is. For
   * example, a BY_LINE fill whose line color is BY_LAYER yields the layer's color.
   */
  public Color getFillColor(){
    Color fillColor = entitySpec.getFillColor();
		if (MarkupColors.HIDE.equals(fillColor))
			return getEntitySpec().getMarkupBean().getGraphicsSource().getBackground();
		if (MarkupColors.BY_LINE.equals(fillColor)) {
      if (MarkupColors.BY_LAYER.equals(entitySpec.getColor()))
        return entitySpec.getMarkupLayer().getColor();
			if (MarkupColors.HIDE.equals(entitySpec.getColor()))
        return getEntitySpec().getMarkupBean().getGraphicsSource().getBackground();
      return entitySpec.getColor();
    }
    if (MarkupColors.BY_LAYER.equals(fillColor))
        return entitySpec.getMarkupLayer().getColor();

    return fillColor;
  }

	public abstract MarkupEntityImpl copyEntity();

	public abstract boolean isEntityHit(PAN_CtlPoint pt);

	public abstract boolean isEntityReached(PAN_CtlRange range);

	public abstract PAN_CtlRange getEntityBoundingRect();

	public abstract void setEntityBoundingRect(PAN_CtlRange bound);

	public abstract PAN_CtlPolygon getEntityControlPoints();
	public abstract void setEntityControlPoints(PAN_CtlPolygon points);

	protected abstract void drawShape(CGraphics2D d);

     	public abstract MarkupEntitySpec getFullEntitySpec();

     	public abstract void initEntity();

     	/**
     	 * The spec must be set before getMarkupBean is used to register; AngleMeasureListener is
     	 * checked first, so a class that is also a mouse listener registers only through
     	 * registerCapturedListener.
     	 */
     	public final void initEntity(MarkupEntitySpec spec) {
		setEntitySpec(spec);
		initEntity();
          	if (this instanceof AngleMeasureListener)
               getMarkupBean().registerCapturedListener((AngleMeasureListener)this);
          	else if (this instanceof MouseListener && this instanceof MouseMotionListener)
         		getMarkupBean().registerCapturedListeners((MouseListener)this, (MouseMotionListener)this, null);
  	}

	/**
	 * Returns null while no spec is attached, and setFont below then does nothing.
	 */
	CFont getFont() {
		if (entitySpec == null)
			return null;
		return entitySpec.getFont();
	}

	void setFont(CFont font) {
		if (entitySpec != null)
		entitySpec.setFont(font);
	}

	/**
	 * The font read from the stream is dropped if no spec is attached yet.
	 */
	void readFont(ConvertedInputStream dis) throws IOException {
		FontStreamer fs = new FontStreamer();
		fs.read(dis);
		setFont(fs.getFont());
		fs.clear();
	}

	void writeFont(ConvertedOutputStream dos) throws IOException {
		FontStreamer fs = new FontStreamer();
		fs.setFont(getFont());
		fs.write(dos);
	}

	/*
	 * Returns the outermost frame containing the graphics source,
	 * or a new frame if there is none.
	 */
	Frame getOwnerFrame(){

		Component c = getEntitySpec().getMarkupBean().getGraphicsSource();
		Frame myFrame= new Frame();
		// Keeps overwriting myFrame while walking up the parents, so the outermost Frame wins;
		// with none, a new unattached Frame is returned.
		while (c != null){
			if (c instanceof Frame) myFrame = (Frame) c;
			c = c.getParent();
		}

		return myFrame;

	}


}
