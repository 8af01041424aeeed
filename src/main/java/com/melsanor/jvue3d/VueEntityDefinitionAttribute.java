package com.melsanor.jvue3d;

/**
 * The byte type codes are not contiguous: 13, 15, 17 and 18 are unused, and the physical types lie
 * between 68 and 85. TYPE_VECTOR is -128, the byte sign bit.
 */
public interface VueEntityDefinitionAttribute
{
         /**The constant byte Type for invalid or unknown attribute type.*/
        final byte TYPE_NONE		=	(0);
        /**The constant byte Type for integer attribute type.*/
        final byte TYPE_INT		=	(1);
        /**The constant byte Type for long attribute type.*/
        final byte TYPE_LONG		=	(2);
        /**The constant byte Type for short attribute type.*/
        final byte TYPE_SHORT 	=	(3);
        /**The constant byte Type for character attribute type.*/
        final byte TYPE_CHAR 	=	(4);
        /**The constant byte Type for unsigned integer attribute type.*/
        final byte TYPE_UINT		 =	(5);
        /**The constant byte Type for unsigned long attribute type.*/
        final byte TYPE_ULONG		 =	(6);
        /**The constant byte Type for unsigned short attribute type.*/
        final byte TYPE_USHORT 	 =	(7);
        /**The constant byte Type for unsigned character attribute type.*/
        final byte TYPE_UCHAR 	=	(8);
        /**The constant byte Type for double attribute type.*/
        final byte TYPE_DOUBLE 	=	(9);
        /**The constant byte Type for float attribute type.*/
        final byte TYPE_FLOAT 	=	(10);
        /**The constant byte Type for boolean attribute type.*/
        final byte TYPE_BOOL 		=	(11);
        /**The constant byte Type for character string attribute type.*/
        final byte TYPE_STRING 	=	(12);
        /**The constant byte Type for wide string attribute type.*/
        final byte TYPE_WSTRING 	=	(14);
        /**The constant byte Type for point attribute type.*/
        final byte TYPE_POINT 	=	(16);
        /**The constant byte Type for color attribute type.*/
        final byte TYPE_COLOR		=	(19);
        /**The constant byte Type Density for density physical attribute type.*/
        final byte TYPE_PHYSICAL_DENSITY =        (80);
        /**The constant byte Type Length for length physical attribute type.*/
        final byte TYPE_PHYSICAL_LENGTH =        (68);
        /**The constant byte Type Angle for angle physical attribute type.*/
        final byte TYPE_PHYSICAL_ANGLE = 	(75);
        /**The constant byte Type for inertia physical attribute type.*/
        final byte TYPE_PHYSICAL_INERTIA = 	(85);
        /**The constant byte Type for mass physical attribute type.*/
        final byte TYPE_PHYSICAL_MASS	= 	(83);
        /**The constant byte Type for area physical attribute type.*/
        final byte TYPE_PHYSICAL_AREA = 	(69);
        /**The constant byte Type for volume physical attribute type.*/
        final byte TYPE_PHYSICAL_VOLUME = 	(70);
        /**The constant byte Type for attribute type vectors.*/
        final byte TYPE_VECTOR 	= 	(-128);

        /**
         * Get the name of the attribute.
         * @return the name of the Attribute.
         */	
        public String getName();
        
        /**
         * Get the display name of the attribute if any.
         * @return the display name.
         */	
        public String getDisplayName();

        /**
         * Get the effective attribute display name.
         * @return the effective display name.
         */
        public String getEffectiveDisplayName();
        
        /**
         * Get the type for this attribute.
         * @return the type.
         */	
        public byte getType();
        
        /** 
         * Check  whether the attribute is public.
         * @return if this attribute is public or not.
         */
        public boolean isPublic();
        
        /**
         * Check the displayable attribute. 
         * @return if attribute is displayable.
         */
        public boolean isDisplayable();
        
        /**
         * Check the searchable attribute. 
         * @return if attribute is searchable.
         */
        public boolean isSearchable();
        
        /**
         * Check the bom attribute. 
         * @return if attribute is bom or not.
         */
        public boolean isBom();
        
        /**
         * Check the suffix attribute.
         * @return if attribute has suffix.
         */
        public boolean hasSuffix();

        /**
         * Get the suffix.
         * @return the suffix.
         */
        public String getSuffix();
        		
        /**
         * @return true if this is a physical type
         */
        public boolean isPhysical();
        
}
