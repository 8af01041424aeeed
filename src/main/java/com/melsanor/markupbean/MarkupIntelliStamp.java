package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.core.Property;
import com.melsanor.graphics2d.CFont;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.gui.GUIFactory;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.dialogs.DmsAttributesDialog;
import com.melsanor.markupbean.dialogs.StampChooserDialog;
import com.melsanor.util.Messages;
import com.melsanor.util.Profile;
import com.melsanor.util.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * This is an IntelliStamp mark-up entity implementation. It is similar to the
 * standard MarkupRectangle, except it can have an associated DMS metafile and
 * DMS metadata. This class expects IntelliStampSpec's when created.
 * 
 */
class MarkupIntelliStamp extends MarkupRectangle
{    
	// Profile constants
	private static final String STAMPS_SECTION      = "Stamps";
	private static final String NUM_STAMPS_KEY      = "NumStamps";
	private static final String STAMP_SECTION_PREFIX = "Stamp";
	private static final String NAME_KEY            = "Name";
	private static final String IMAGE_FILE_KEY      = "ImageFile";
    private static final String FONT_KEY            = "Font"; //$NON-NLS-1$
	private static final String NUM_ATTRIBUTES_KEY  = "NumAttributes";
	private static final String ATTRIBUTE_KEY       = "Attribute";
	private static final String VALUE_KEY           = "Value";
	private static final String POS_X_KEY           = "PosX";
	private static final String POS_Y_KEY           = "PosY";
	private static final String READ_ONLY_KEY       = "ReadOnly";
	private static final String HIDDEN_KEY          = "Hidden";
	private static final String MAPPED_TO_KEY       = "MappedTo";
    
    private static final String NOT_DEFINED_VALUE = "<not defined>";
    
    /** Flag indicating that the attribute is read-only. */
    public static final int ATTR_FLAG_READ_ONLY = 0x01;
    /** Flag indicating that the attribute should not be displayed. */
    public static final int ATTR_FLAG_HIDDEN    = 0x02;
    
	// Fields
	// The default name. Should be replaced by something else.
	private  String stampName     = "IntelliStamp";    //$NON-NLS-1$
	private  String metafileName  = "";                //$NON-NLS-1$
	private  byte[] metafileData  = null;
    
    private int ratio = 1;
 
	private DMSAttributeSpec[] attributes = null;
	
	// helper entities
	/** Symbol to draw metafile. */
    private MarkupSymbol symbol = null;  
    
    /** Text used to draw attributes. */
    private MarkupText   text = null;
    
    /** Whether stamps may be resized; set from the stamp chooser dialog. */
    private static boolean                     resizable = true;
    
    /**
     * Creates a default MarkupIntelliStamp.
     */
    public MarkupIntelliStamp() { }
    
    /**
     * Creates a new MarkupIntelliStamp from the specified stamp. 
     * @param istamp 
     */
    public MarkupIntelliStamp(final MarkupIntelliStamp istamp) {
        super(istamp);
        // The copy shares the source's metafile byte array instead of duplicating it, so nothing
        // may modify that array in place.
        this.metafileData = istamp.metafileData;
        this.metafileName = istamp.metafileName;
        // ratio is written to the file and stampName names the stamp: copies keep both.
        this.ratio = istamp.ratio;
        this.stampName = istamp.stampName;
        if (istamp.text != null) {
            // easier to recreate property objects of text, than try to
            // scale all coordinates properly.
            this.text = new MarkupText(istamp.text);
        }
        if (istamp.symbol != null) {
            // same as for text
            this.symbol = new MarkupSymbol(istamp.symbol);
        }
        
        // The attribute array is shared with the source rather than copied with copyAttributes, so
        // changing an element's value changes both stamps until one of them calls setAttributes.
        this.attributes = istamp.attributes; // just to avoid copy 
    }
    
    /**
     * Creates a new MarkupIntelliStamp from the given entity spec.
     * @param spec The entity specification.
     */
    public MarkupIntelliStamp(final MarkupEntitySpec spec) {
        // Goes through the overridable setEntitySpec, so the IntelliStamp fields and helper
        // entities are filled in the same way as on a later spec change.
        setEntitySpec(spec);
    }
    
    public void setEntitySpec(final MarkupEntitySpec spec) {
        super.setEntitySpec(spec);
        
        // set IntelliStamp specific fields
        if (spec instanceof IntelliStampSpec) {
            IntelliStampSpec is = (IntelliStampSpec) spec;
            setMetafileName (is.getMetafileName());
            setMetafileData (is.getMetafileData());
            setAttributes   (is.getAttributes());
        }
        
        // set properties for helper entities
        if (this.symbol != null) {
            // The symbol takes the whole stamp frame, so it is resized to the new bounds together
            // with the spec.
            this.symbol.setEntitySpec(spec);
            this.symbol.setEntityBoundingRect(getEntityBoundingRect());
        } 
        
        if (this.text != null) {
            // Only update the properties of the text, but don't set the bounds
            // on it.
            PAN_CtlRange txt_rect = this.text.getEntityBoundingRect();
            // The text keeps its own bounds because its size was derived from the font setting of
            // the stamp, not from the frame; the range is read before setEntitySpec and restored
            // afterwards.
            this.text.setEntitySpec(spec);
            this.text.setEntityBoundingRect(txt_rect);
            
        }
    }
    
    public MarkupEntityImpl copyEntity()
    {
        return new MarkupIntelliStamp(this);
    }
    
    public void setFont(CFont font) {
        // set the font on the entity spec
        entitySpec.setFont( font );
        
        // Also set on helper entities.
        if ( this.text != null ) {
            this.text.setFont( font );
        }
        if ( this.symbol != null ) {
            this.symbol.setFont( font );
        }
    }
    
    /**
     * Returns the IntelliStampSpec represented by this mark-up entity.
     * 
     * @see com.melsanor.markupbean.MarkupEntityImpl#getFullEntitySpec()
     */
    public MarkupEntitySpec getFullEntitySpec() {
        PAN_Rectangle frame = null;
        if (getFrame() != null) {
            // Leave the frame null if it is null;
            frame = new PAN_Rectangle(getFrame());
        }
        // A null frame is passed on as null rather than as an empty rectangle.
        IntelliStampSpec mrs = new IntelliStampSpec(entitySpec, frame, this.stampName);
        
        // add optional TextSpec
        if (this.text != null) {
            mrs.setTextSpec((TextSpec) this.text.getFullEntitySpec());
        }
        mrs.setMetafileName(getMetafileName());
        mrs.setMetafileData(getMetafileData());
        mrs.setAttributes(getAttributes());
        return mrs;
    }
    
    /**
     * @see MarkupIntelliStamp#setAttributes(DMSAttributeSpec[])
     */
    public DMSAttributeSpec[] getAttributes() {
        return attributes;
    }
    
    /** 
     * Replaces the attributes with a copy of the provided array.
     * 
     * @see MarkupIntelliStamp#getAttributes()
     */
    public void setAttributes(final DMSAttributeSpec[] attr) {
        // Every element is copied, so later edits to the caller's array or its attributes do not
        // reach this stamp.
        this.attributes = copyAttributes(attr);
    }
    
    /**
     * Returns a copy of the given array.
     */
    private DMSAttributeSpec[] copyAttributes(final DMSAttributeSpec[] attr) {
        DMSAttributeSpec[] copy = null;
        if (attr != null) {
            copy = new DMSAttributeSpec[attr.length];
            for (int a = 0; a < attr.length; a++) {
                // A null element would fail here, so the array must not contain nulls.
                copy[a] = new DMSAttributeSpec(attr[a]);
            }
        }
        return copy;
    }
  
    /**
     * Returns the entity to a default state, removing all non-default 
     * properties.
     */
    public void initEntity() {
        // The following call sets some properties to its default values.
        super.initEntity();
        
        this.text     = null;
        this.symbol   = null;
        this.metafileName = ""; //$NON-NLS-1$
        this.metafileData = null;
    }
  
    /**
     * Test to see if a hit has occurred. For rectangles this amounts to whether
     * the point is inside the outer boundary of the complete rectangle.
     * 
     * @param pt
     * The point in world coordinates
     * @return True if facial area of the rectangle intersects the given point,
     * false otherwise.
     */
    public boolean isEntityHit(PAN_CtlPoint pt) {
        // Adapt the method of MarkupEntityImpl to return true
        // when the entity is hit inside. This is to make the default
        // XOR only show the bounding rect.
        
        // Create a small rectangle around the mouse-down point;
        PAN_Rectangle b = getHitRect(pt);
        
        // Determine if the facial area of the rectangle intersects the small
        // RECT.
        return (getFrame().intersects(b));
    }
    
    /**
     * Test to see if a hit has occurred. For rectangles this amounts to whether
     * the region is inside the outer boundary of the complete rectangle.
     * 
     * @param pr 
     * Region to test for hit
     * @return  True if the facial area of the rectangle intersects the region,
     * false otherwise.
     */
    public boolean isEntityReached(final PAN_CtlRange pr) {
        // Adapt the method of MarkupEntityImpl to return true
        // when the entity is reached inside. This is to make the default
        // XOR only show the bounding rect.
        
        // Convert the region to a rectangle.
        PAN_Rectangle b = getReachRect(pr);
        
        //  Determine if the facial area of the rectangle intersects the RECT.
        return (getFrame().intersects(b));
    }
    
    /**
     * Sets the bounding rectangle of this markup.
     *
     * @param range   the bounding rectangle to be set.
     */    
    public void setEntityBoundingRect(PAN_CtlRange range) {
        // Store the old bounding rect also;
        PAN_CtlRange originalRect = getEntityBoundingRect();
        
        // The old rectangle must be read before this call; afterwards getEntityBoundingRect
        // already returns the new range.
        super.setEntityBoundingRect(range);
        MarkupSymbol lSym = getOrCreateSymbol();
        if (lSym != null) {
            lSym.setEntityBoundingRect(range);
        }
        // also set the text.
        MarkupText lText = getText();
        if (lText != null) {
            
            // First scale with the scale-factor between the original frame and 
            // new frame. Then translate with the delta between the top-left
            // corner of the old and new frame.
            PAN_CtlPoint factor = new PAN_CtlPoint(1.0,1.0);
            PAN_CtlPoint delta  = new PAN_CtlPoint(0.0,0.0);
            
            // With a zero or negative width or height no scale factor can be computed, so the text
            // is only moved and keeps its size; e.g. old min (0,0) and new min (5,3) give delta
            // (5,3).
            if ((originalRect.getWidth() <= 0.0) || 
                (originalRect.getHeight() <= 0.0)) {
                
                delta.x = range.getMinX() - originalRect.getMinX();
                delta.y = range.getMinY() - originalRect.getMinY();
                
            } else if (!computeScale(originalRect, range, factor, delta)) {
                    
                // The calculations failed
                return;
            }
            
            PAN_CtlRange trange = lText.getEntityBoundingRect();
            // Scaling comes first and translation second, so the delta is applied to the already
            // scaled text bounds.
            trange.scale(factor);
            trange.translate(delta);
            lText.setEntityBoundingRect(trange);
        }
    }
    
    /**
     * Completes the creation of the stamp: lets the user choose a stamp and
     * aborts when nothing has been chosen.
     *
     */
    protected void finish() {
        // Without a chosen stamp the entity is aborted instead of finished, so no empty stamp
        // remains.
        if (selectStamp(  )) {
            // normal finish
            super.finish(  );
        } else {
            // user hasn't selected anything => abort
            super.abort();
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
     * Opens the chooser dialog, to select a new stamp. 
     * @return True if the selection has been confirmed by user.
     */
    public boolean selectStamp() {
		Profile profile = getMarkupBean().getProfile();
		// Read sections
    	int numStamps = profile.getInteger( STAMPS_SECTION, NUM_STAMPS_KEY, 0 );
    	// No stamps are defined, so the user gets a warning and nothing changes.
    	if ( numStamps == 0 ) {
    		// message type 2: warning
    		GUIFactory.createOptionPane().showMessageDialog(
    		    getOwnerFrame(),
                localizeString("STAMP_DEF_NOT_FOUND"), //$NON-NLS-1$
                localizeString("INTELLISTAMP"),     //$NON-NLS-1$
                    2 );
    		return false;
    	}
    	
    	String[] stamps = new String[numStamps];
    	
    	for ( int i = 0; i < numStamps; i++ ) {
    		// Sections are numbered from zero, e.g. "Stamp0" to "Stamp2" for three stamps; a
    		// missing name falls back to the section name.
    		String sectName = STAMP_SECTION_PREFIX + Integer.toString(i);
    		stamps[i] = profile.getString( sectName, NAME_KEY, sectName );
    	}
    	
    	// Select a stamp
        StampChooserDialog scd = new StampChooserDialog( getOwnerFrame(), stamps );
        
        scd.show();
        
        int selectedStamp = scd.getSelectedIndex();
        if(selectedStamp < 0)
            return false;
        
        // This is a static field, so the choice holds for every IntelliStamp, not only for this
        // one.
        resizable = scd.isResizingEnabled();

        // Read info
        String stampSection = STAMP_SECTION_PREFIX + Integer.toString(selectedStamp);
        this.stampName      = stamps[selectedStamp];
        this.metafileName   = profile.getString(stampSection, IMAGE_FILE_KEY, "");

        // Needs metafileName to be set first; on failure the data stays null and no symbol is
        // drawn.
        loadMetafileData(); // Set metafileData.
        
        
        // ----- read new font-settings. 
        String fontInfo = profile.getString(
            stampSection, 
            FONT_KEY, 
            null);
        
        if (fontInfo != null) {
            
            // The font setting has the form "name,size", e.g. "Arial,50"; a missing or non-numeric
            // size ends up in the catch block and leaves font and text bounds unchanged.
            StringTokenizer toker = new StringTokenizer(fontInfo, ","); //$NON-NLS-1$
            
            int size   = 0;
            
            try {
                String font     = toker.nextToken();
                size   = Integer.parseInt(toker.nextToken());
                
                // style 0: plain
                setFont(
                    Graphics2DFactory.createFont(font, 0, size));
                
                // set size for bounding-rect.
                PAN_CtlRange scaledRect = getEntityBoundingRect();
                // The size is read as a percentage of the frame, e.g. size 50 halves the bounds
                // given to the attribute text.
                scaledRect.scale(size / 100.0);
                getOrCreateText(true).setEntityBoundingRect(scaledRect);
            } catch (Exception e) {
                Messages.error( "Enable create font", e ); //$NON-NLS-1$
            }
        }
        // ----- end of reading new font-settings.
        
        int numInfo = profile.getInteger(stampSection, NUM_ATTRIBUTES_KEY, 0);
        // Any earlier attributes are replaced completely; a count of zero leaves an empty array,
        // not null.
        this.attributes = new DMSAttributeSpec[numInfo];
        for(int i = 0; i < numInfo; i++)
        {
            // Attribute keys are numbered from one, e.g. "Attribute1" and "Value1", unlike the
            // stamp sections, which start at zero.
            String suffix = Integer.toString(i+1);
            String name    = profile.getString(stampSection, ATTRIBUTE_KEY + suffix, "");
            String value   = profile.getString(stampSection, VALUE_KEY + suffix, "");
            // This placeholder counts as an empty value, and empty values are skipped when
            // drawing.
            if ( NOT_DEFINED_VALUE.equals( value ) ) {
                value = ""; //$NON-NLS-1$
            }
            double x       = profile.getDouble(stampSection, POS_X_KEY + suffix, 0.0);
            double y       = profile.getDouble(stampSection, POS_Y_KEY + suffix, 0.0);
			String mappedTo = profile.getString( stampSection, MAPPED_TO_KEY + suffix, null );
            
            DMSAttributeSpec dmsAttr = new DMSAttributeSpec(
                name, value, new PAN_CtlPoint(x, y));
            
            dmsAttr.setReadOnly(
                profile.getBoolean(stampSection, READ_ONLY_KEY + suffix, false));
            
            dmsAttr.setHidden(
                profile.getBoolean(stampSection, HIDDEN_KEY + suffix, false));
			
			dmsAttr.setDmsName( mappedTo );
			
            this.attributes[i] = dmsAttr;
        }
        
        // Values from a connected DMS session override the defaults just read from the profile.
        refreshAttributeValues();
        return true;
    }
    
    /**
     * Retrieves current values from DMS and updates the attributes, if 
     * possible. 
     * 
     * This method is called from selectStamp().
     */
    private void refreshAttributeValues()
    {
        if(this.attributes == null)
            return;
        
        DmsSession provider = getMarkupBean().getDmsSession();
        // Without a connected session the profile values are kept as they are.
        if(provider == null || !provider.isConnected()) {
            return; // not connected!
        }
                
        Property[] fromDms = 
            provider.getProperties(attributeNames(attributes));
        
        for(int i = 0; (fromDms != null) && (i < fromDms.length); i++)
        {
            if( fromDms[i] != null )
            {
                String value = fromDms[i].getValue();
                if (value != null)
                {
                    DMSAttributeSpec dmsAttr = 
                        findAttribute(fromDms[i].getName());
                    
                    if (dmsAttr != null)
                    {
                        // Update attributes.
                        dmsAttr.setValue(value);
                        // The value is also stored as the DMS value, so it reflects what was
                        // retrieved.
                        dmsAttr.setDmsValue(value);
                    }
                }
            }
        }
    }
    
    /**
     * @param attrs
     * @return Returns names of the given attributes in an array.
     */
    private String[] attributeNames(DMSAttributeSpec[] attrs)
    {
        if (attrs == null)
            return null;
        
        String[] result = new String[attrs.length];
        for(int i = 0; i < attrs.length; i++) {
            result[i] = dmsNameOf(attrs[i]);
        }
        
        return result;
    }
    
    /**
     * Returns the DMS property name of the attribute, or its name when no
     * DMS name is specified.
     */
    private static String dmsNameOf(DMSAttributeSpec attr)
    {
        String dmsName = attr.getDmsName();
        return (dmsName != null && dmsName.length() > 0) ? dmsName : attr.getName();
    }
    
    
    /**
     * @param name
     * @return Searches for an attribute with the given DMS name and returns it. 
     * Returns null when not found.
     */
    private DMSAttributeSpec findAttribute(String name)
    {
        DMSAttributeSpec[] attributes = this.attributes;
        for(int i = 0; (attributes != null) && (i < attributes.length); i++)
        {
            DMSAttributeSpec attr = attributes[i];
            // An attribute with a null name is never matched; a null argument would fail here.
            if (name.equals(dmsNameOf(attr)))
                return attr;
        }
        return null;
    }
    
    /**
     * Opens the attributes-dialog.
     * @return True if confirmed.
     */
    public boolean defaultFire() {
        DmsAttributesDialog dialog = 
            new DmsAttributesDialog(
                getOwnerFrame(), 
                copyAttributes(this.attributes));
        
        dialog.setReadOnly(isReadOnly());
        dialog.setDmsProvider(getMarkupBean().getDmsSession());
        dialog.retrieveFromDms(false);
        
        dialog.show();
        
        boolean result = false;
        // A read-only stamp never takes the dialog's result, even if the user confirms it.
        if (!isReadOnly() && dialog.isConfirmed())
        {
            result = true;
            this.attributes = dialog.getAttributes();
        }
        return result;
    }
    
    /**
     * Draw the entity. For rectangles this includes the main rectangle outline
     * to the selected point check mark.
     * 
     * @param g2 the graphics object to use to draw the entity.
     * 
     */
    public void drawShape(CGraphics2D g2) {
        // Draw the frame.
        super.drawShape(g2);
        
        // In outline mode only the frame is drawn, without the metafile or the attributes.
        if (isOutlineOnly())
        {
            return;
        }
        
        // Draw the metafile.
        MarkupSymbol sym = getOrCreateSymbol();
        if(sym != null)
        {
            // Scaling symbol to rect.
            sym.drawShape(g2);
        }
        
        // Draw the attributes.
        DMSAttributeSpec[] attributes = getAttributes();
        if(attributes != null)
        {
            // One text entity is reused for every attribute; its text and position are reset
            // before each draw.
            MarkupText text = getOrCreateText(true);
            
            for(int i = 0; i < attributes.length; i++)
            {
                DMSAttributeSpec dmsAttr = attributes[i];
                String value = dmsAttr.getValue();
                if (dmsAttr.isHidden() ||
                    (value == null) || (value.length() == 0) ) {
                    continue;
                }
                
                text.setText(value);
                
                PAN_CtlRange frm = getEntityBoundingRect();
                PAN_CtlPoint position = dmsAttr.getLocation(null);
                
                // Translate and reverse Y
                PAN_CtlPoint p =
                    new PAN_CtlPoint(frm.max).subtract(frm.min).scale(position);
                // Continuing the example, x becomes 10 + 50 = 60.
                p.x += frm.min.x; // Translate
                // Reverse y
                PAN_CtlRange pageSize = getMarkupBean().getPageSize();
                // When the page y axis runs downwards the offset is measured from the top, so y =
                // 70 - 10 = 60; otherwise from the bottom, y = 20 + 10 = 30.
                if (pageSize.min.y > pageSize.max.y) { 
                    p.y = frm.max.y - p.y;
                } else {
                    p.y = frm.min.y + p.y;
                }
                
                text.setInsertionPointValue(p);
                text.drawShape(g2);
            }
        }
    }
    
    /**
     * Returns the localized tooltip text of the IntelliStamp.
     *
     * @param i - it is not used.
     * @return the localized string
     */
    public String getTooltipText(int i)
    {
        return localizeString("INTELLISTAMP");
    }
    
    /**
     * @return Returns the text-element of the IntelliStamp. The text-element
     * is used to draw the attributes from the stamp. If this IntelliStamp has
     * no associated attributes, this method will return null.
     */
    public MarkupText getText() {
        return getOrCreateText(false);
    }

    /**
     * @param enforceCreation If true, the text object will be created if it
     *  doesn't exist yet. Otherwise it returns null when it doesn't exist.
     */
    private MarkupText getOrCreateText(boolean enforceCreation) {
        if ((this.text == null) && enforceCreation) {
            // The placeholder text and the frame centre only start things off; drawShape sets the
            // text and position of every attribute again.
            TextSpec tspec = new TextSpec(
                this.entitySpec.getMarkupBean(),
                
                getFrame().getCenter(),
                "IntelliStamp");   //$NON-NLS-1$

            this.text = new MarkupText(tspec);
            this.text.setFont(getFont());
        }
        return this.text;
    }
    
    /**
     * @return Returns or creates the MarkupSymbol, used to draw this stamp.
     * When no symbol can be created, this method returns null.
     */
    private MarkupSymbol getOrCreateSymbol() {
        byte[] lMetafile = getMetafileData();
        // The symbol is created only once data exists; later changes to the metafile data do not
        // rebuild an existing symbol.
        if (lMetafile != null && this.symbol == null) {
            SymbolSpec sspec = new SymbolSpec(getMarkupBean(), getFrame(),
                "IntelliStampSymbol", lMetafile);

            this.symbol = new MarkupSymbol(sspec);
            // Non-isotropic, so the metafile is stretched to fill the frame and its aspect ratio
            // is not kept.
            this.symbol.setIsotropic(false);
        }
        return this.symbol;
        
    }
    
    /**
     * Returns the localized string or the key, if no value can be found
     * 
     * @param key
     *      The key from the mrk-resource bundle file.
     */
    private String localizeString(final String key)
    {
        String result = Resources.loadMrkDialogString(key);
        if(result == null)
            return key;
        return result;
    }
    
    /**
     * Sets the name of the metafile associated with this IntelliStamp. This is
     * the file to draw.
     * @param filename The name of the metafile retrieved from the DMS.
     */
    public void setMetafileName(String filename) {
        metafileName = filename;
    }
    
    /**
     * Returns the current metafile name for this IntelliStamp.
     */
    public String getMetafileName() {
        return metafileName;
    }
    
    /**
     * @see MarkupIntelliStamp#getMetafileData()
     */
    public void setMetafileData(byte[] data) {
        metafileData = data;
    }
    
    /**
     * Returns current metafile data for this IntelliStamp. This data is used to
     * draw the stamp. If the data is not loaded already, null is returned.
     */
    public byte[] getMetafileData() {
        return metafileData;
    }
    
    /**
     * @param ratio
     */
    public void setRatio(int ratio) {
        this.ratio = ratio;
    }
    
    /**
     * @return the ratio
     */
    public int getRatio() {
        return ratio;
    }
    
    /**
     * Loads the metafile associated with this IntelliStamp into this stamp. On 
     * error, no data will be stored.
     */
    private void loadMetafileData() {
        try {
            // Any failure, including a missing DMS session, clears the data instead of passing the
            // error on.
            if (this.metafileName != null)
            {
				this.metafileData = getMarkupBean().getDmsSession()
					.loadFile( this.metafileName );
            }
        } catch (Exception re) {
            this.metafileData = null;
        }
    }
    
    /**
     * Returns the type of mark-up entity.
     * 
     * @see com.melsanor.markupbean.MarkupEntityImpl#getEntityType()
     */
    public int getEntityType()
    {
        return 25;
    }
    
    /**
     * Returns the name of the technical library of this entity.
     * 
     * @see com.melsanor.markupbean.MarkupEntityImpl#getUDEName()
     */
    public String getUDEName()
    {
        return "ude_dm.dll";
    }
    
    /**
     * Writes this mark-up entity to the given stream.
     * 
     * @param output
     *      The {@link com.melsanor.io.ConvertedOutputStream} to which to write. 
     * @see com.melsanor.markupbean.MarkupEntityImpl#write(ConvertedOutputStream)
     */
    public void write(ConvertedOutputStream output) throws IOException
    {
        // Store what version we are storing
        // This should be done first if we decide to store multiple versions. 
        
        output.writeInt(0);
        
        // Field order must match read(): version, properties, base data, name, metafile, ratio,
        // attributes.
        writeProperties(output);
        
        super.write(output);
        
        // Metafile name
        writeString(output, getMetafileName());
        
        // Metafile data
        byte[] content = getMetafileData();
        if(content != null && content.length > 0)
        {
            // The length comes before the data; an empty array is written like null as zero, so it
            // reads back as null.
            output.writeInt(content.length);
            output.write(content);
        } else
        {
            output.writeInt(0);
        }
        
        // The ratio is written as a short, so values outside the short range are truncated.
        output.writeShort((short)getRatio());
        
        // Attributes
        DMSAttributeSpec[] attributes = getAttributes();
        int attrCount = attributes == null ? 0 : attributes.length;
        // The count is written as a short, so more than 32767 attributes would not read back
        // correctly.
        output.writeShort(attrCount);
        for(int i = 0; i < attrCount; i++)
        {
            writeAttribute(output, attributes[i]);
        }
    }
    
    /**
     * Writes the data of a DMS attribute.
     */
    private void writeAttribute(
        ConvertedOutputStream output,
        DMSAttributeSpec attr) throws IOException
    {
        // location, attribute name, attribute value
        output.writePoint(attr.getLocation(null));
        
        String dmsName = attr.getDmsName();
        if (dmsName != null && dmsName.length() > 0) {
            writeString(
                output, 
                attr.getName() + ";" + dmsName); //$NON-NLS-1$
        } else {
            // No DMS name specified. Just write the attribute name.
            writeString(output, attr.getName());
        }
        writeString(output, attr.getValue());
        
        // Flags
        int flags = 0;
        if (attr.isReadOnly())
            flags |= ATTR_FLAG_READ_ONLY;
        if (attr.isHidden())
            flags |= ATTR_FLAG_HIDDEN;
        output.writeShort((short)flags);
    }
    
    /**
     * Reads the data of this IntelliStamp from the given 
     * {@link com.melsanor.io.ConvertedInputStream}
     * 
     * @see ConvertedInputStream
     * @see com.melsanor.markupbean.MarkupEntityImpl#read(ConvertedInputStream)
     */
    public void read(ConvertedInputStream input) throws IOException
    {
        // Read version number
        input.readInt();
        
        readProperties(input);
        
        super.read(input);
        
        String metafileName = readString(input);
        if (metafileName != null && 
            metafileName.length() > 1 && 
            metafileName.endsWith("\n")) //$NON-NLS-1$
        {
            // Removes one trailing newline, but only when the name is longer than one character.
            metafileName = metafileName.substring(0, metafileName.length()-1);
        }
        setMetafileName(metafileName);
        
        // Metafile
        int mfLen = input.readInt();
        if(mfLen > 0)
        {
            // Grow the buffer only as data actually arrives from the stream.
            byte[] chunk = new byte[Math.min(mfLen, 8192)];
            ByteArrayOutputStream mfBuffer =
                new ByteArrayOutputStream(chunk.length);
            int bytesRead = 0, readNow = 0;
            do
            {
                readNow = input.read(chunk, 0,
                    Math.min(chunk.length, mfLen - bytesRead));
                if (readNow > 0) {
                    mfBuffer.write(chunk, 0, readNow);
                    bytesRead += readNow;
                }
            } while(bytesRead < mfLen && readNow > 0);
            // A stream that ends early fails instead of producing a truncated metafile.
            if(bytesRead != mfLen) {
                throw new MarkupIOException(
                    "Wrong metafile size. Got " + bytesRead + //$NON-NLS-1$
                    " expecting " +  //$NON-NLS-1$
                    mfLen);
            } else {
                setMetafileData(mfBuffer.toByteArray());
            }
        }
        
        setRatio(input.readShort());
        
        // Attributes
        
        short attrCnt = input.readShort();
        // With a count of zero or less the attributes from before the read are kept.
        if(attrCnt > 0)
        {
            DMSAttributeSpec[] attrs = new DMSAttributeSpec[attrCnt];
            for(int i = 0; i < attrCnt; i++)
            {
                attrs[i] = readAttribute(input);
            }
            setAttributes(attrs);
        }
    }
    
    /**
     * Reads the data of a DMS attribute.
     */
    private DMSAttributeSpec readAttribute(ConvertedInputStream input) 
        throws IOException
    {
        // location, attribute name, attribute value
        PAN_CtlPoint pt = input.readPoint();
        String attrName = readString(input);
        
        // extracting dmsName from attrName ("name;dmsName"), when a dmsName
        // is specified
        int i = attrName.indexOf(";"); //$NON-NLS-1$
        String dmsName = null;
        // The split happens only when ";" is not the first character, so a name starting with ";"
        // is kept whole and has no DMS name.
        if (i > 0) {
            dmsName = attrName.substring(i + 1);
            attrName = attrName.substring(0, i);
        }
        String attrValue = readString(input);
        
        // Flags
        int flags = (int)input.readShort();
        
        DMSAttributeSpec result = new DMSAttributeSpec(attrName, attrValue, pt);
        result.setReadOnly((flags & ATTR_FLAG_READ_ONLY) != 0);
        result.setHidden((flags & ATTR_FLAG_HIDDEN) != 0);
        result.setDmsName(dmsName);
        
        return result;
    }
    
    public boolean isResizable() {
        return resizable;
    }   
}
