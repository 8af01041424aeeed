/*
 * Represents a markup entity that paints an embedded metafile inside its rectangular frame. The
 * metafile name and bytes arrive either from a SymbolSpec through setEntitySpec or from a stream
 * through read. The renderer built from those bytes is cleared whenever the data changes and
 * rebuilt lazily on the next drawShape. getFullEntitySpec copies the frame, name and bytes into a
 * fresh SymbolSpec. Point-input calls all abort, and firing the entity edits the isotropic flag
 * through a scaling dialog.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.CStroke;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.dialogs.ScalingDialog;
import com.melsanor.wmf.MetafileLoader;
import com.melsanor.wmf.MetafileRenderer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class MarkupSymbol
    extends MarkupRectangle
    implements AngleMeasureListener
{
    private String                     filename = null;
    /**
     * Raw metafile bytes as read or supplied by the spec; the renderer is built from these.
     */
    private byte[]                     metafileData = null;
    /**
     * Transient, so it is null after deserialization, which is why drawShape checks for null
     * before painting.
     */
    private transient MetafileRenderer metafileRenderer = null;
    /**
     * Passed straight to the renderer's draw call; starts as true.
     */
    private boolean                    isotropic = true;




    public MarkupSymbol() {
    }

    public MarkupSymbol( MarkupEntitySpec spec ) {
        setEntitySpec( spec );
    }

    /**
     * The metafile array and renderer are shared by reference with sym, not copied, so both
     * entities see the same bytes.
     */
    public MarkupSymbol( MarkupSymbol sym ) {
        super( sym );
        setFilename( sym.getFilename() );
        metafileData = sym.metafileData;
        metafileRenderer = sym.metafileRenderer;
        isotropic = sym.isotropic;
    }


    public boolean isFilled() {
        return true;
    }


    public MarkupEntityImpl copyEntity() {
        return new MarkupSymbol(this );
    }

    public void setIsotropic(boolean mode) {
        isotropic = mode;
    }

    public boolean getIsotropic() {
        return isotropic;
    }


    public String getFilename() {
        return filename;
    }

    public void setFilename( String filename ) {
        this.filename = filename;
    }

    public boolean isRotationEnabled() {
        return true;
    }

    public boolean isFreeRotationEnabled() {
        return true;
    }


    public void setEntitySpec( MarkupEntitySpec spec ) {
        super.setEntitySpec( spec );

        if( spec instanceof SymbolSpec ) {
            SymbolSpec sspec = ( SymbolSpec )spec;

            filename = sspec.getMetafileName();
            metafileData = sspec.getMetafileData();
            // Clearing the renderer forces drawShape to reload from the new bytes instead of
            // painting stale ones.
            metafileRenderer = null;
            isotropic = sspec.isIsotropic();
            setRotationAngle( sspec.getRotationAngle() );
	}
    }


    /**
     * Copies the frame, name and bytes, so later changes to this entity do not reach the returned
     * spec and vice versa.
     */
    public MarkupEntitySpec getFullEntitySpec() {
        PAN_Rectangle fr = null;

        if( getFrame() != null )
            fr = new PAN_Rectangle( getFrame() );

        String newFilename = null;
        if( filename != null ) {
            newFilename = new String( filename );
        }

        byte[] newMetafileData = null;
        if( metafileData != null ) {
            int size = metafileData.length;
            newMetafileData = new byte[size];
            if( size > 0 ) {
                System.arraycopy( metafileData, 0, newMetafileData, 0, size );
            }
        }

        SymbolSpec spec =
            new SymbolSpec( getEntitySpec(), fr, newFilename,
                            newMetafileData);
        spec.setRotationAngle( getRotationAngle() );
        spec.setIsotropic( isotropic );
        return spec;
    }

    byte[] getMetafileData() { return metafileData; }


    /**
     * The renderer is loaded with the bean's page size; the selection frame is drawn with a
     * one-unit stroke and the previous stroke is restored afterwards.
     */
    public void drawShape( CGraphics2D g2d ) {
        // The metafile renderer is created lazily on the first paint,
        // since it is not restored when this component is read.
        if ( metafileRenderer == null )
            metafileRenderer = MetafileLoader.load( metafileData, entitySpec.getMarkupBean().getPageSize() );

        PAN_Rectangle r = getFrame();
        PAN_CtlRange bounds = new PAN_CtlRange(r);

        // If the symbol is selected, we draw its frame.
        if (isSelected()) {
            // Remember the current canvas line width
            CStroke savedStroke = g2d.getStroke();

            // Set the current canvas line width to be one pixel
            g2d.setStroke( StrokeFactory.createStroke( 1.0 ) );

	    // Draw a line around the symbol.
            g2d.drawRect(bounds.min.x, bounds.min.y, bounds.width(), bounds.height());

	    // Put back the previous line width
            g2d.setStroke( savedStroke );
	}

        // In outline-only mode only the selection frame, if any, is drawn.
        if ( !isOutlineOnly() ) {
            // Paint the metafile with the background color of the
            // graphics source.
            Color backgroundColor =
                entitySpec.getMarkupBean().getGraphicsSource().getBackground();
            metafileRenderer.draw( g2d, bounds, backgroundColor,
                                     true, isotropic );
	}
    }

    public boolean isFireable() { return true; }

    /**
     * The dialog starts with the current isotropic flag, which changes only on confirm; the result
     * is the confirmation, and any exception is printed and reported as true.
     */
    public boolean defaultFire() {
        try{ 
        ScalingDialog dialog = new ScalingDialog( getOwnerFrame() );
        dialog.setIsotropic( isotropic );
        dialog.centerOn( getMarkupImpl().getGraphicsSource() );
        dialog.show();
        if ( dialog.isConfirmed() )
           isotropic = dialog.isIsotropic();
        return dialog.isConfirmed();
        }
        catch(Exception e ) {
            e.printStackTrace();
            return true;
        }
  }


    /**
     * Every point-input method funnels into cancelPoint, so a symbol can never be shaped by
     * clicking points; creation is aborted instead.
     */
    public void addPoint(PAN_CtlPoint newPoint,
                         int adding,
                         int device ) {
        cancelPoint( newPoint, 0 );
    }

    public void endPoint( PAN_CtlPoint device ) {
        cancelPoint( device, 0 );
    }

    public boolean movePoint( PAN_CtlPoint device,
                              int component ) {
        return cancelPoint( device, 0 );
    }

    public boolean endMovePoint( PAN_CtlPoint device,
                                 int component ) {
        return cancelPoint( device, 0 );
    }


    public boolean cancelPoint( PAN_CtlPoint point, int component ) {
        abort();
        return false;
    }

    public int getEntityType() {
        return 25;
    }


    public String getUDEName() {
        return "ude_sym.dll";
    }


    /**
     * Layout: a leading int that is discarded, superclass data, the metafile name, a byte count,
     * then that many bytes. For count 20000 the loop reads chunks of 8192, 8192 and 3616.
     */
    public void read( ConvertedInputStream stream )
        throws IOException
    {
        stream.readInt( );
        super.read( stream );

        // Get the metafile name
        filename = readString( stream );

        // Invalidate the renderer
        metafileRenderer = null;

        // Read the metafile as an array of bytes.
        int count = stream.readInt();
        // A negative count is rejected before any buffer is sized.
        if ( count < 0 ) {
            throw new MarkupIOException( "Wrong metafile size " + count );
        }
        // The buffer grows with the bytes actually present in the stream.
        ByteArrayOutputStream buffer =
            new ByteArrayOutputStream( Math.min( count, 8192 ) );
        byte[] chunk = new byte[8192];
        int total=0;
        int val = 0;
        while ( total < count ) {
	    val = stream.read( chunk, 0, Math.min( chunk.length, count-total ) );
            // A zero or negative read ends the loop early, leaving total below count.
            if ( val <= 0 )
                break;
            buffer.write( chunk, 0, val );
            total += val;
	}
        metafileData = buffer.toByteArray();

        // metafileData already holds the partial bytes when this exception is thrown.
        if ( total != count ) {
            throw new MarkupIOException( "Wrong metafile size.  Got " +
                                         total + "bytes and was expecting " +
                                         count);
	}
    }


    /**
     * The leading 0 matches the int that read discards; two extra zero ints follow the bytes.
     * metafileData must be set, since its length is written.
     */
    public void write(ConvertedOutputStream stream) throws IOException {
        stream.writeInt( 0 );
        super.write( stream );   // Superclass information

        writeString( stream, filename ); // write the metafile name

        stream.writeInt( metafileData.length );
        stream.write(  metafileData );
        stream.writeInt( 0 );
        stream.writeInt( 0 );
    }

    /**
     * A flip is needed when the page's y range increases from min to max.
     */
    protected boolean needsVerticalFlip()
    {
        PAN_CtlRange pageSize = getMarkupImpl().getPageSize();
        return pageSize.min.y < pageSize.max.y;
    }

}
