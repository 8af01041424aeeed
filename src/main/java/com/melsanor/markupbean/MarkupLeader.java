package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.util.Messages;

import java.io.IOException;

/**
 * an polyline entity with a text
 */
class MarkupLeader extends MarkupPolyline {
    /** alignment was stored starting at this format version */
    private static final int ALIGNMENT_FORMAT_VERSION = 1;

    private MarkupText leaderText = null;

    /**
     * constructor
     */
    public MarkupLeader() {
        // Unlike the spec constructor, this leaves no text; setEntitySpec or read creates it
        // later.
        leaderText = null;
    }

    /**
     * constructor
     * @see MarkupPolyline#MarkupPolyline(MarkupEntitySpec)
     * @param spec entity specify
     */
    public MarkupLeader( final MarkupEntitySpec spec ) {
        // The call goes straight to the superclass so that the text created on the next line is
        // built from the same spec; this version's setEntitySpec is not called, so no LeaderSpec
        // text is applied here.
        super.setEntitySpec( spec );
        this.leaderText = new MarkupText( spec );
    }

    /**
     * copy Constructor
     * @param leader source object
     */
    public MarkupLeader( final MarkupLeader leader ) {
        super( leader );
        // The text is copied deeply; a source without text would fail here.
        this.leaderText = new MarkupText( leader.leaderText );
    }

    /**
     * @see com.melsanor.markupbean.MarkupEntityImpl#copyEntity()
     */
    public MarkupEntityImpl copyEntity() {
        return new MarkupLeader( this );
    }

    /**
     * sets entity specify
     * @see com.melsanor.markupbean.MarkupPolyline#setEntitySpec(MarkupEntitySpec)
     * @param spec entity specify
     */
    public void setEntitySpec( final MarkupEntitySpec spec ) {
        super.setEntitySpec( spec );

        // create the leader text if needed, otherwise update its spec
        if( this.leaderText == null ) {
            this.leaderText = new MarkupText( spec );
        } else {
            this.leaderText.setEntitySpec( spec );
        }

        // if spec is of type LeaderSpec, use the specified text,
        // otherwise use default text:
        if( spec instanceof LeaderSpec ) {
            LeaderSpec leaderSpec = (LeaderSpec) spec;
            this.leaderText.setText( leaderSpec.text );
        }
        if( spec instanceof LineSpec ) {
        	// lineSpecApplied is a field defined outside this class; it is set for every LineSpec
        	// and never cleared here.
        	lineSpecApplied = true;
        }
        // Keeps the text anchored to the last polyline point after the spec has changed.
        updateTextPosition();
    }

    /**
     * Returns the leader as a spec
     * @return
     * LeaderSpec describing the leader
     */
    public MarkupEntitySpec getFullEntitySpec() {
        String leaderTextStr = null;

        if( this.leaderText != null ) {
        	// The text's width and height are copied into the leader's spec so that the returned
        	// LeaderSpec carries them.
        	entitySpec.setTextWidth( leaderText.entitySpec.getTextWidth() );
			entitySpec.setTextHeight( leaderText.entitySpec.getTextHeight() );
			leaderTextStr = leaderText.getText();
        }
        if( leaderTextStr != null ) {
            leaderTextStr = new String( leaderTextStr );
        }

        return new LeaderSpec( getEntitySpec(), getEntityControlPoints(), leaderTextStr );
    }

    /**
     * returns, whether the given point hit this entity or not
     * @param pt point to test
     * @return true, if the leader area intersects the given point otherwise false.
     */
    public boolean isEntityHit( final PAN_CtlPoint pt ) {
        // first test the leader syblings:
        if( super.isEntityHit( pt ) ) {
            return true;
        }

        // now test the text, if is any:
        if( leaderText != null ) {
            // A miss on the lines falls through to the text, so clicking the label also selects
            // the leader.
            return leaderText.isEntityHit( pt );
        }
        return false;
    }

    /**
     * Test to see if a hit has occurred. For leaders this amounts to whether
     * the region intersects the complete leader.
     *
     * @param pr
     * Region to test for hit
     * @return  True if any region of the leader intersects the given region,
     * false otherwise.
     */
    public boolean isEntityReached( final PAN_CtlRange pr ) {
        // first test the leader syblings:
        if( super.isEntityReached( pr ) ) {
            return true;
        }

        // now test the text, if is any:
        if( leaderText != null ) {
            return leaderText.isEntityReached( pr );
        }
        return false;
    }

    /**
     * get the euqlidean bounding box.
     * Must be overwritten, because this leader may contain a text, outside
     * the polyline area.
     * @return euqlidean bounding box of syblings and text
     */
    public PAN_CtlRange getEntityBoundingRect() {
        // get the rectangle of syblings
    	PAN_CtlRange lRect = super.getEntityBoundingRect();

        // if any text, combine this rectangle with the rect of the syblings
        if( leaderText != null ) {
            PAN_CtlRange textRect = leaderText.getEntitiesBoundingRect();

            if( textRect != null ) {
                if( lRect == null ) {
                    lRect = textRect;
                } else {
                    // add enlarges the range returned by the superclass in place.
                    lRect.add( textRect );
                }
            }
        }
        return lRect;
    }

    /**
     * set the euqlidean bounding box.
     * Must be overwritten, because if there are texts outside the polyline area,
     * they must be scaled and translated with the polyline.
     */
    public void setEntityBoundingRect( final PAN_CtlRange range ) {
        if( range == null ) {
            return;
        }
        if( leaderText == null ) {
            super.setEntityBoundingRect( range );

        } else {
			Messages.debugMsg(100,"MarkupLeader.setEntityBoundingRect(" + range + ")");
	        
	        PAN_CtlPoint fact  = new PAN_CtlPoint(); // the scaling factor
			PAN_CtlPoint delta = new PAN_CtlPoint(); // the translating factor
	        
	        // determine the factor and delta
			if( computeScale( getEntityBoundingRect(), range, fact, delta ) ){
			    Messages.debugMsg(100,"fact = " + fact + ", delta = " + delta);
			    PAN_CtlRange rect = super.getEntityBoundingRect();
			    if ( rect != null ) {
			    	PAN_CtlRange newRect = new PAN_CtlRange( rect );
			    	// Only the polyline points are transformed; the text is not scaled but placed
			    	// again at the last point.
			    	newRect.scaleAndTranslate( fact, delta );
			    	
                    transformPoints( newRect, rect );
			    }
				
				if( this.leaderText != null ) {
                    // reset leader text position
                    updateTextPosition();
				}
			}
		}
    }

    /**
     * Set the entity control points.
     * Must be overwritten, because if the line point is changed, the text position
     * must be updated.
     * @param pts the new control points
     */
    public void setEntityControlPoints( final PAN_CtlPolygon pts ) {
        super.setEntityControlPoints( pts );

        updateTextPosition();
    }

    /**
     * to avoid code duplication
     */
    private final void updateTextPosition() {
        // updating the text position from the last line point
        if( ( controlPolygon.npoints > 0 ) && ( leaderText != null ) ) {
            leaderText.setInsertionPointValue( controlPolygon.points[ controlPolygon.npoints - 1 ] );
        }
    }

    /**
     * Opens the dialog stamped to the current leaderText (if supported)
     * to edit its attributes interactive
     *
     */
    protected void finish() {
        // Captured listeners are removed before the modal dialog opens, so input goes to the
        // dialog.
        entitySpec.getMarkupBean().removeCapturedListeners();

        // A leader with fewer than two points, or without text, gets no dialog and is aborted.
        if( ( leaderText != null ) && ( controlPolygon.npoints > 1 ) ) {
            PAN_CtlPoint p = new PAN_CtlPoint( controlPolygon.points[ controlPolygon.npoints - 1 ] );
            leaderText.setInsertionPointValue( p );
            // The position is converted on a copy, so the text keeps its world coordinates while
            // the dialog gets device pixels.
            getEntitySpec().getMarkupBean().worldToDevice( p );

            try {
                if( leaderText.showDialog( (int) Math.rint( p.x ), (int) Math.rint( p.y ), 0, false, true ) ) {
                    setFont( leaderText.getFont() );
                    leaderText.updateTextBounds();
                    super.finish();
                } else {
                    abort();
                }
            } catch( Exception e ) {
                e.printStackTrace();
                abort();
            }
        } else {
            abort();
        }
    }
    
    /**
     * Is the default fire is capable?
     * @return Always true.
     */
    public boolean isFireable() {
        return true ;
    }
    
    /**
     * this is the default-implementation for firing a leader.
     *
     * Opens the dialog stamped to the current leaderText (if supported)
     * to change its attributes interactive
     *
     * If no leaderText is available, opens the leaderText dialog to
     * create a new leaderText.
     *
     * @return true if user hit OK button, otherwise false.
     */
    public boolean defaultFire() {
        if (leaderText == null) {
            // create leaderText
            leaderText = new MarkupText( entitySpec );
        }
        
        boolean returnValue = false;
        
        // process leaderText 
        if( leaderText != null ) {
            
            PAN_CtlPoint p = leaderText.getInsertionPoint2();
            
            // getTextPosition is expected to return a copy; otherwise this conversion would
            // overwrite the stored world position.
            getMarkupBean().worldToDevice( p );
            
            if( leaderText.showDialog( (int) Math.rint( p.x ), (int) Math.rint( p.y ), 0, false, true ) ) {
                returnValue = true;
                setFont( leaderText.getFont() );
                leaderText.updateTextBounds();
            }
        }
        // end of processing leaderText 
        return returnValue;
    }
    
    /**
     * isEntityXorable. Over writes base class method.
     * Will return the value of a call to leaderText.isXorable if the leaderText
     * is not null otherwise will return true.
     * 
     * @returns true if the leader should be turned off on the background
     *          when rendering begins and on again when rendering ends.
     * 
     */
    public boolean isEntityXorable() {
        
        if (leaderText != null) {
            
            return leaderText.isEntityXorable();
            
        } else {
            return true;
        }
    }
    
    /**
     * Draws this leader using graphics object g2.
     * @param g2 a graphics object used for drawing.
     */
    public void drawShape(final CGraphics2D g2) {
        
    	PAN_Rectangle rectToOvrdExtens = null;
        
        // clip leader, to avoid conflicting with graphically better text.
        if ((leaderText != null) && 
            (leaderText.getText() != null) &&
            (leaderText.getText().trim().length() > 0) ) {
        
            // The text bounds are passed so the line is clipped there and does not run through
            // non-blank text.
            rectToOvrdExtens = new PAN_Rectangle(leaderText.getEntitiesBoundingRect());
        }

        drawPolyline(g2, controlPolygon, rectToOvrdExtens);
        
        // draw the text.
        if( leaderText != null ) {
            leaderText.drawShape( g2 );
        }
    }

    /**
     * Draw the leader line as part of the leader. It can be overwritten,
     * if the leader line should be drawn other than a simple polyline.
     * this is default implementatin of polyline drawim, but fills an arrow to
     * the last segment end point.
     * @param g2     graphic
     * @param poly   polygon to draw
     * @param rect   rect to which this polyline should be clipped to avoid overlap with text.
     */
    protected void drawPolyline( final CGraphics2D g2, final PAN_CtlPolygon poly, final PAN_Rectangle rect ) {
        // fill the arrow only:

        g2.drawPolyline(poly, 
                        rect,
                        true, 
                        false, 
                        getArrowSize(g2, 
                                     getEntitySpec(), 
                                     getArrowScale()));
    }

    /**
     * Returns the tooltip text of the leader text.
     *
     * @param key passed on to the leader text.
     * @return the localized string
     */
    public String getTooltipText( final int key ) {
        // A leader without text throws here.
        return this.leaderText.getTooltipText( key );
    }

    /**
     * Returns the type of mark-up entity.
     *
     * @see com.melsanor.markupbean.MarkupEntityImpl#getEntityType()
     * @return the entity type
     */
    public int getEntityType() {
        return 25;
    }

    /**
     * Returns the name of the technical library of this entity.
     *
     * @see com.melsanor.markupbean.MarkupEntityImpl#getUDEName()
     * @return the name of the technical library of this entity.
     */
    public String getUDEName() {
        return "ude_lder.dll";
    }

    /**
     * reads an entity in the given stream
     * @see com.melsanor.markupbean.MarkupPolyline#read(ConvertedInputStream)
     * @param input stream reader
     */
    public void read( final ConvertedInputStream input ) throws IOException {
        // Versions 0 and 1 are told apart here; only version 1 has the alignment short at the end.
        int version = input.readInt();
        readProperties( input );
        
        if( this.leaderText == null ) {
		    this.leaderText = new MarkupText( entitySpec );
        }
        
        // read text and pos.
        String text = readString( input );
        this.leaderText.setText( text );
        this.leaderText.setInsertionPointValue( input.readPoint() );
        
        // The text fields come before the polyline data, matching the order in write().
        super.read( input );
        if( version == ALIGNMENT_FORMAT_VERSION ) {
            // read the alignment
            short align = input.readShort();
            leaderText.setAlignment( align );
        }
    }

    /**
     * writes an entity in the given stream
     * @see com.melsanor.markupbean.MarkupPolyline#write(ConvertedOutputStream)
     * @param output stream writer
     */
    public void write( final ConvertedOutputStream output ) throws IOException {
        // store what version we are storing
        output.writeInt( ALIGNMENT_FORMAT_VERSION );
        
        // read() reads these properties into the leader itself, so the leader writes its own.
        writeProperties( output );
        
        // write text and pos.
        writeString( output, this.leaderText.getText() );
        
        output.writePoint( this.leaderText.getInsertionPoint2() );
        
        super.write( output );
        
        // Write the alignment
        output.writeShort( leaderText.getAlignment() );
    }

    /**
     * Implementation of MarkupEntity's method
     * @see MarkupEntity#isRotationEnabled()
     * @return a boolean value indicating whether this
     * entity can be rotated around its center
     */
    public boolean isRotationEnabled() {
        if( leaderText != null ) {
            return leaderText.isRotationEnabled();
        } else {
            return false;
        }
    }

    /**
     * Implementation of MarkupEntity's method
     * @see MarkupEntity#getRotationAngle()
     * @return a double value with the rotation angle
     */
    public double getRotationAngle() {
        if( leaderText != null ) {
            return leaderText.getRotationAngle();
        } else {
            return 0.0;
        }
    }

    /**
     * Implementation of MarkupEntity's method
     * @see MarkupEntity#setRotationAngle(double)
     * @param angle a double value that specifies the rotation angle.
     */
    public void setRotationAngle( final double angle ) {
        if( leaderText != null ) {
            leaderText.setRotationAngle( angle );
        }
    }
}
