/*
 * Represents a note markup drawn as a 32x32 icon centred on its insertion point, with a text label
 * drawn beneath it and an RTF body edited in a dialog. The geometry methods derive their device
 * rectangles from a copy of the insertion point mapped through worldToDevice, and the outer bounds
 * add a 12-pixel strip for the label. Setting the bounding rect or dragging the whole note changes
 * only the insertion point, and isResizable refuses resizing. write stores the RTF body, icon
 * name, label, subtitle and footer, and read restores them in the same order. Firing or nesting
 * the note opens the dialog, and the edited RTF is copied back unless the note is read-only.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CFont;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.CStroke;
import com.melsanor.graphics2d.CTextMetrics;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.gui.CRTFEditorPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.dialogs.NoteDialog;
import com.melsanor.util.Messages;

import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class MarkupNote extends MarkupPointObject
{
    /*----------------------------------------------------
    Attributes
    ---------------------------------------------------*/
    private Image icon;
    /**
     * Passed to Toolkit.createImage by drawShape while the cached icon is null. Once an image is
     * loaded it stays in icon, so later draws skip loading.
     */
    private String iconName;
    private String label;
    private String subtitle;
    private String footer;
    /**
     * Note body as raw RTF bytes. setRTF ignores null, so this field holds either EMPTY_RTF or the
     * last non-null array given, stored by reference.
     */
    private byte[] rtfData;

    /**
     * One shared zero-length array stands for "no body", so readers can take its length without a
     * null check.
     */
    private static final byte[] EMPTY_RTF = new byte[0];

    /**
     * Upper bound on each piece read by readBytes, so a large length from the stream is not
     * allocated in full before any bytes arrive.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    /*----------------------------------------------------
    PUBLIC Operations
    ---------------------------------------------------*/
    /**    Constructor    **/
    public MarkupNote()
    {
        super();
        icon = null;
        iconName = null;
        label = "NOTE";
        subtitle = null;
        footer = null;
        rtfData = EMPTY_RTF;
    }

    public MarkupNote(MarkupEntitySpec spec)
    {
        super();
        icon = null;
        iconName = null;
        label = "NOTE";
        subtitle = null;
        footer = null;
        rtfData = EMPTY_RTF;
        // Runs after the defaults are set, so values from a NoteSpec override the defaults.
        setEntitySpec(spec);
    }

    public MarkupNote(MarkupNote other)
    {
        super(other);
        setInsertionPointValue(other.getInsertionPoint2());
        // The RTF array is shared with other, not cloned, so changing its bytes affects both
        // notes.
        setRTF(other.getRTF());

        // The already loaded icon image is reused, so the copy does not load it again.
        icon = other.icon;
        iconName = other.iconName;
        label = other.label;
        subtitle = other.subtitle;
        footer = other.footer;
    }

    /**    overrides MarkupEntityImpl.copyEntity()    **/
    public MarkupEntityImpl copyEntity()
    {
        return new MarkupNote(this);
    }



    /**
        get the Boolean value indicating is the graphic traditionally to be filled.
        overrides MarkupRectangularShape.isFilled()
        @return <b>true</b> if the graphic would normally be filled, <br>
                <b>false</b> otherwise.
    */
    public boolean isFilled()
    {
        return true;
    }

    /**    accessor    **/
    public byte[] getRTF()
    {
        return rtfData;
    }

    /**    mutator    **/
    public void setRTF(byte[] rtf)
    {
        // Because null is ignored, rtfData never becomes null here; setRtfOrEmpty is the way to
        // clear the body.
        if (rtf != null)
            rtfData = rtf;
    }

    /**    overrides MarkupEntityImpl    **/
    public boolean isFireable()
    {
        return true;
    }

    /** calls showDialog */
    public boolean defaultFire()
    {
        Messages.debugMsg(10, "fire called");
        // isEditorPresent returns true, so this always reaches the base defaultFire. That method
        // maps the insertion point to device coordinates and calls showDialog.
        if (!isEditorPresent())
        {
            return false;
        }
        return super.defaultFire();
    }

    public static final boolean isEditorPresent()
    {
        return true;
    }

    /* Sets the entity factory class */
    public static final void setFactory(Class factoryClass)
    {
        EntityFactoryRegistry.setFactoryClass(factoryClass);
    }

    public void setEntitySpec(MarkupEntitySpec entitySpec)
    {
        super.setEntitySpec(entitySpec);
        // Only a NoteSpec carries the RTF body and icon name; any other spec leaves both
        // unchanged.
        if (entitySpec instanceof NoteSpec)
        {
            NoteSpec noteSpec = (NoteSpec)entitySpec;
            setRTF(noteSpec.getRTF());
            setInsertionPointValue(noteSpec.getInsertionPoint());
            setIconName(noteSpec.getIconName());
            setRTF(noteSpec.getRTF());
        }
    }

    public MarkupEntitySpec getFullEntitySpec()
    {
        // Combines the base spec with a copy of the insertion point, the icon name and the RTF, so
        // setEntitySpec can rebuild a note from it. The label, subtitle and footer are not part of
        // it.
        MarkupEntitySpec spec = new NoteSpec(getEntitySpec(), getInsertionPoint2(),
        getIconName(), getRTF());
        return spec;
    }

    public PAN_CtlRange getEntitiesDeviceBoundingRect()
    {
        return getEntityDeviceBoundingRect();
    }

    /** overrides MarkupEntity */
    public PAN_CtlRange getEntityDeviceBoundingRect()
    {
        // Extends the icon box downward by 12 pixels to cover the label. For example, an insertion
        // point at device (100,100) gives x 84 to 116 and y 84 to 128.
        PAN_Rectangle rect = getDeviceRectangleFromInsertionPoint();
        rect.setRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()+12);
        PAN_CtlRange range = new PAN_CtlRange(rect);
        return range;
    }

    /**
     *   get a rectangle centered on the insertion point and 32x32.
     */
    public PAN_Rectangle getDeviceRectangleFromInsertionPoint()
    {
        // The point is a copy, so converting it in place with worldToDevice leaves the stored
        // world point unchanged. The result is null when no entity spec is set.
        PAN_CtlPoint insp = getInsertionPoint2();
        PAN_Rectangle rect = null;
        if (insp != null && getEntitySpec() != null)
        {
            getEntitySpec().getMarkupBean().worldToDevice(insp);
            // Centres the box on the point. For example, device (100,100) gives a box at (84,84)
            // sized 32x32.
            rect = new PAN_Rectangle(insp.x-16, insp.y-16, 32, 32);
        }
        return rect;
    }


    public PAN_Rectangle getImageBounds()
    {
        // Covers the icon box only, without the 12-pixel label strip that getBounds adds.
        PAN_Rectangle rect = getDeviceRectangleFromInsertionPoint();

        PAN_Rectangle bounds = toBoundsRect(rect);

        return bounds;
    }

    /**  overrides MarkupEntity */
    public PAN_Rectangle getBounds()
    {
        PAN_Rectangle rect = getDeviceRectangleFromInsertionPoint();
        // Adds the same 12-pixel strip as getEntityDeviceBoundingRect, so hit and reach tests also
        // cover the label.
        rect.setRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()+12);

        PAN_Rectangle bounds = toBoundsRect(rect);

        return bounds;
    }

    /** overrides MarkupEntity.getEntityBoundingRect() */
    public PAN_CtlRange getEntityBoundingRect()
    {
        return new PAN_CtlRange(getBounds());
    }

    /** overrides MarkupEntity.setEntityBoundingRect() */
    public void setEntityBoundingRect(PAN_CtlRange bounds)
    {
        // Works as the reverse of getBounds: it converts to device space, removes the 12-pixel
        // label strip, and moves the insertion point to the centre of what is left. Only that
        // centre is kept, because the icon size is fixed.
        PAN_Rectangle devicePoly = new PAN_Rectangle(bounds);
        devicePoly = toDeviceRect(devicePoly);
        devicePoly.setRect(devicePoly.getX(), devicePoly.getY(), devicePoly.getWidth(), devicePoly.getHeight() - 12);
        PAN_Rectangle ns = toBoundsRect(devicePoly);
        PAN_CtlPoint ip = new PAN_CtlPoint(ns.getCenterX(), ns.getCenterY());
        setInsertionPoint(ip.x, ip.y);
    }

    /** overrides MarkupEntityImpl.isEntityHit() */
    public boolean isEntityHit(PAN_CtlPoint local)
    {
        // projectTo2D converts its argument in place, so a copy is passed and the caller's point
        // stays untouched.
        PAN_CtlPoint world = new PAN_CtlPoint(local);
        getMarkupBean().projectTo2D(world);
        return intersectsBounds(getHitRect(world));
    }

    /** overrides MarkupEntityImpl.isEntityReached() */
    public boolean isEntityReached(PAN_CtlRange deviceRect)
    {
        PAN_Rectangle devicePoly = getReachRect(deviceRect);
        return intersectsBounds(devicePoly);
    }

    /** override this method to test for different intersections */
    protected boolean intersectsBounds(PAN_Rectangle devicePoly)
    {
        return (getBounds().intersects(devicePoly));
    }

    /**
     * draw the note graphic (an icon)
     */
    public void drawShape(CGraphics2D g2D)
    {
        // Nothing is drawn until the note has an author name.
        if (getAuthorName() == null)
            return;


        // The current transform is saved here because drawing below uses an identity transform,
        // and the saved one is restored at the end.
        Transform2D tran = g2D.getTransform();


        PAN_CtlPoint dxy = getInsertionPoint2();
        if (dxy == null)
            return;


        // Converts the copied point to device pixels. With the identity transform set below, the
        // icon and label are drawn at a fixed pixel size.
        getMarkupBean().worldToDevice(dxy);

        PAN_Rectangle bounds = new PAN_Rectangle(dxy.x-16, dxy.y-16, 32, 32);


        if (bounds == null)
        {
            Messages.msg("Empty bounds: unable to draw");
            return;
        }

        String name = getIconName();

        // Loads the image only while icon is null. MediaTracker waits up to 1000 ms for it, and a
        // tracker error is logged while the created image is still kept.
        if (icon == null && name != null && name.length()>0)
        {
            Messages.debugMsg("loading " + name + ".");
            try
            {
                icon = Toolkit.getDefaultToolkit().createImage(name);

                MediaTracker mt = new MediaTracker(getMarkupBean().getGraphicsSource());

                mt.addImage(icon, 0);
                mt.waitForID(0, 1000);
                if (mt.isErrorAny())
                {
                    Messages.error("Error loading image");
                }
            }
            catch (Exception e)
            {
                Messages.error("Unable to load icon " + name, e);
            }
            Messages.debugMsg(50, "Icon = " + icon);
        }

        // Falls back to the default icon when no name is set or when createImage threw.
        if (icon == null)
        {
            icon = DefaultIconProvider.getDefaultIcon();
        }

        g2D.setTransform(new Transform2D());

        // without an icon, draw the outline of the bounds instead
        if (icon == null)
        {
            CStroke save = g2D.getStroke();
            g2D.setStroke(StrokeFactory.createStroke(1.0));
            g2D.draw(bounds);
            g2D.setStroke(save);
        }
        else
        {
            // Draws the image at its own size, with its top-left corner at the box corner rounded
            // to whole pixels.
            g2D.drawImage(icon, (int)Math.rint(bounds.getX()), (int)Math.rint(bounds.getY()), null);
        }

        // The label is anchored at the bottom centre of the icon box, and its text is placed one
        // font height below that point.
        PAN_CtlPoint lxy = new PAN_CtlPoint(bounds.getCenterX(),bounds.getMaxY());

        // draw the label
        CFont font = Graphics2DFactory.getDefaultFont();

        g2D.setFont(font);


        CTextMetrics metrics = font.getTextMetrics();

            g2D.drawText(getLabel(), lxy.x, lxy.y + metrics.getHeight(),
                1);

        // Restores the transform saved on entry, so later drawing on g2D is not left in identity
        // space.
        if (tran != null)
        {
            g2D.setTransform(tran);
        }
    }


    protected boolean showDialog(int x, int y, int type)
    {
            // Shows the note dialog with the current RTF and read-only flag. After setVisible
            // returns, the dialog's RTF is copied back unless the note is read-only. The result is
            // whether the user confirmed, or false if creating or showing the dialog throws.
            Frame frame = getOwnerFrame();

            NoteDialog dialog;
            try
            {
                dialog = new NoteDialog(frame);
                dialog.setReadOnly(isReadOnly());
                dialog.setRtf(getRTF());
                dialog.setResizable(true);
                dialog.setVisible(true);

                if (!isReadOnly())
                {
                    setRTF(dialog.getRtf());
                }
                return dialog.isConfirmed();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Messages.msg("Unable to open a Note dialog");
            }
        return false;
    }

    /* Resize not allowed */
    protected boolean isResizable(int direction)
    {
        return false;
    }

    /**
     *  return the default tooltip string...
     */
    public String getTooltipText(int maxSize)
    {
        // Gets plain text by loading the RTF into an editor pane. It keeps up to maxSize
        // characters from the start and trims them. Each control character below 32, such as a
        // newline or tab, then becomes a space so the tooltip stays on one line.
        CRTFEditorPane tp = GUIFactory.createRTFEditorPane();
        byte[] rtf = getRTF();
        tp.setRTF(rtf);
        String cand = tp.getText(0, maxSize).trim();
        int newLine = 32;   // use spaces for new lines

        // replace every non-printable char
        for (int chX = 0; chX < cand.length(); chX++)
        {
            char ch = cand.charAt(chX);
            if (ch < 32)
            {
                // replace, place new string in cand
                cand = cand.replace(ch, (char)newLine);
            }
        }
        return cand;
    }


    /*----------------------------------------------------
    MarkupEntityImpl
    ---------------------------------------------------*/
    /**
     Gets the type of the entity.
     @return native type supported.
    */
    public int getEntityType()
    {
        return 9;
    }


    public void read(ConvertedInputStream in)
                throws IOException
    {
        // The read order must match write: insertion point, RTF length and bytes, icon name,
        // label, subtitle, footer, then the base properties. A length of zero or less stores
        // EMPTY_RTF and reads no bytes.
        setInsertionPointValue(in.readPoint());
        int sz = in.readInt();
        if (sz > 0)
        {
            byte[] data = readBytes(in, sz);
            setRTF(data);
        }
        else
        {
            setRTF(EMPTY_RTF);
        }
        iconName = readString(in);
        label = readString(in);
        subtitle = readString(in);
        footer = readString(in);
        readProperties(in);
    }

    /** reads the given number of bytes, growing the buffer only as data arrives **/
    private static byte[] readBytes(ConvertedInputStream in, int size)
                throws IOException
    {
        // Reads in pieces of at most 8192 bytes and shrinks the last piece to the remaining count.
        // For example, a size of 20000 reads 8192, 8192, then 3616 bytes.
        int chunkSize = Math.min(size, READ_CHUNK_SIZE);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = size;
        while (remaining > 0)
        {
            if (remaining < chunk.length)
            {
                chunk = new byte[remaining];
            }
            in.readFully(chunk);
            buffer.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return buffer.toByteArray();
    }
    /** forces the child to save its data **/
    public void write(ConvertedOutputStream out)
                throws IOException
    {
        // Writes the sequence that read expects. The length comes before the bytes so read knows
        // how many to consume, and a null body is written as length 0.
        PAN_CtlPoint ip = getInsertionPoint2();
        byte[] data = getRTF();
        if (data == null)
        {
            data = EMPTY_RTF;
        }
        out.writePoint(ip);
        out.writeInt(data.length);
        out.write(data);
        writeString(out, iconName);
        writeString(out, label);
        writeString(out, subtitle);
        writeString(out, footer);
        writeProperties(out);
    }

    /*----------------------------------------------------
    Attribute Accessors
     ---------------------------------------------------*/
    void setLabel(String label)
    {
        this.label = label;
    }
    String getLabel()
    {
        return label;
    }
    void setIconName(String iconName)
    {
        this.iconName = iconName;
    }
    String getIconName()
    {
        return iconName;
    }
    void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }
    String getSubtitle()
    {
        return subtitle;
    }
    void setFooter(String footer)
    {
        this.footer = footer;
    }
    String getFooter()
    {
        return footer;
    }
    void setRtfOrEmpty(byte[] rtf)
    {
        // Treats null and zero length the same and stores EMPTY_RTF, so the old body is cleared. A
        // plain setRTF(null) would keep the old body instead.
        if (rtf == null || rtf.length <= 0)
        {
            setRTF(EMPTY_RTF);
        }
        else
        {
            setRTF(rtf);
        }
    }
    byte[] getRtfData()
    {
        return getRTF();
    }

    /**    Gets the control points array for this graphic    **/
    public PAN_CtlPolygon getEntityControlPoints()
    {
        PAN_CtlPolygon ctlPoly = null;

        // Control points exist only when the page transform allows manipulation; otherwise the
        // result is null.
        if (getMarkupBean().getPageTransform().isManipulable())
        {
            ctlPoly = new PAN_CtlPolygon(4);
            //    use the bounds of the image
            if (rtfData != null)
            {
                // Adds the icon box corners without the label strip, in the order min/min,
                // max/min, max/max, min/max, then maps them through the page transform.
                // setEntityControlPoints relies on this order: opposite corners and the drag
                // origin at index 0.
                PAN_Rectangle rect = getDeviceRectangleFromInsertionPoint();
                ctlPoly.addPoint(rect.getMinX(), rect.getMinY());
                ctlPoly.addPoint(rect.getMaxX(), rect.getMinY());
                ctlPoly.addPoint(rect.getMaxX(), rect.getMaxY());
                ctlPoly.addPoint(rect.getMinX(), rect.getMaxY());
            }
            getMarkupBean().getPageTransform().transform(ctlPoly);

            // end if (isManipulable)
        }
        return ctlPoly;
    }


        /**    Depending on the local anchor index, set the control point from the
        specified position    **/
        public void setEntityControlPoints(PAN_CtlPolygon ctlPoly, int anchorIndex)
        {
        PAN_CtlPolygon dev;
        // Indices 0 to 3 are corners. The opposite corner is two places on, wrapping past 3, so
        // anchor 3 pairs with 1. Both corners are mapped back through the page and device
        // transforms before setBoundingRect.
        if (anchorIndex >= 0 && anchorIndex <= 3)
        {
            //    this is a resize operation, so get the rectangle
            dev = new PAN_CtlPolygon();
            int oppositeIndex = anchorIndex + 2;
            if (oppositeIndex > 3)
                oppositeIndex -= 4;
            dev.addPoint(ctlPoly.points[anchorIndex]);
            dev.addPoint(ctlPoly.points[oppositeIndex]);
            getMarkupBean().getPageTransform().inverseTransform(dev);
            getMarkupBean().deviceToWorld(dev);
            setBoundingRect(dev.getBounds());
        }
        else // anchorIndex < 0 || anchorIndex > 3
        {
            //    this operation is a translate, so compute the delta from the origin
            //    and move the entity accordingly
            PAN_CtlPoint delta = getControlPoints().points[0];
            // Subtracts the new first control point from the old one, in page-transformed device
            // space. For example, old (10,10) and new (15,12) give a delta of (-5,-2), and
            // subtracting that delta later moves the note by (+5,+2).
            delta.subtract(ctlPoly.points[0]);                //    result is a delta in device coords
            //    get the insertion point and transform to device coords
            PAN_CtlPoint here = getInsertionPoint2();
            getMarkupBean().worldToDevice(here);
            // Maps the insertion point into the same space as the control points before applying
            // the delta. The inverse page transform and deviceToWorld then undo that mapping in
            // reverse order.
            PAN_CtlPoint moved = getMarkupBean().getPageTransform().transform(here, here);
            //    now apply the delta to the point
            moved.subtract(delta);
            PAN_CtlPoint result = getMarkupBean().getPageTransform().inverseTransform(moved, moved);
            getMarkupBean().deviceToWorld(result);
            setInsertionPointValue(result);

            // end if (anchorIndex >= 0 && anchorIndex <= 3)
        }

        // end setEntityControlPoints
        }

    /*----------------------------------------------------
    MarkupGroupChild  (from MarkupEntityImpl)
     ---------------------------------------------------*/
    /**
     * This method is called when an object is dropped on top of a Group
     * element being created and the object is about to be nested in the Group.
     * The object should perform whatever definition user-interaction is needed
     * to allow it to reside within a group.
     * @return <b>true</b> if defined <b>false</b> otherwise
     */
    public boolean defineForNesting(MarkupEntity parent)
    {
        // display the dialog and have user choose needed values
        setInsertionPointValue(parent.getBoundingRect().center(null));
        // The note is first placed at the centre of the parent's bounding rect. Whether nesting
        // proceeds depends on the user confirming the dialog.
        return showDialog(0, 0, 0);
    }

}
