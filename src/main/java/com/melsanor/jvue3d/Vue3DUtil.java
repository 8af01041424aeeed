/*
 * Static helpers for a tree of VueEntity objects: world-space bounding boxes, point clamping,
 * visibility and render-mode lookup, PMI filter application, an axis rotation matrix and
 * ID-numbering maps. The box code takes each entity's local range from its info object, expands it
 * to eight corners with getPolygon, moves them by the entity's complete transform and re-bounds
 * them, so results are axis-aligned and can be looser than the rotated box. Several methods accept
 * output objects to fill, and the box loops reuse one scratch range, matrix and polygon across
 * entities. Visibility and render mode are read through effective attributes, while the PMI filter
 * writes user attributes down a whole subtree.
 */
package com.melsanor.jvue3d;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlOrientedRange;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.Transform;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.jvue3d.common.AbstractVueModel;
import com.melsanor.util.JavaVendor;
import com.melsanor.util.Maths;
import com.melsanor.util.Messages;
import com.melsanor.util.TransformUtil;

import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;
import java.util.Vector;

public class Vue3DUtil
{
    /**
     * Returns null for a null or empty array, or when no entity reports a box. Example: the unit
     * box [0,1] on each axis, rotated 45 degrees about z, gives x from about -0.707 to 0.707 and y
     * from 0 to about 1.414.
     */
    public static PAN_CtlRange getBoundingBox( VueEntity[] entities )
    {
        if( entities == null || entities.length < 1 )
        {
            return null;
        }

        PAN_CtlRange boundingBox = null;
        PAN_CtlRange entityBox = null;
        HMatrix transform = null;
        PAN_CtlPolygon polygon = new PAN_CtlPolygon( 8 );

        for ( int i = 0; i < entities.length; i++ )
        {
            VueEntity entity = entities[i];
            // entityBox, transform and polygon are scratch objects refilled on every pass, and the
            // transformed box is written back into entityBox itself.
            entityBox = entity.getEntityInfo().getBoundingBox( entityBox );
            transform = entity.getEntityTransform().getCompleteTransform( transform );
            entityBox = transform( transform, entityBox, polygon, entityBox );

            if ( entityBox != null )
            {
                if ( boundingBox == null )
                {
                    // The copy is needed because entityBox is overwritten on the next iteration;
                    // keeping the reference would make the running result change with it.
                    boundingBox = new PAN_CtlRange( entityBox );
                }
                else
                {
                    // The union's return value is reassigned, so the code holds whether union
                    // builds a new range or fills this one.
                    boundingBox = boundingBox.union( entityBox );
                }
            }
        }

        return boundingBox;
    }

    /**
     * entities must be non-null; each entity with a box becomes an oriented range moved by its
     * complete transform, so rotation is kept rather than re-bounded, and Maths.obbsUnion merges
     * the list into a fresh result object.
     */
    public static PAN_CtlOrientedRange getOrientedBoundingBox( VueEntity[] entities )
    {
        HMatrix entityTransform = null;
        PAN_CtlRange boundingBox = null;
        Vector obbs = new Vector( entities.length );

        for ( int i = 0; i < entities.length; i++ )
        {
            VueEntity entity = entities[i];
            boundingBox = entity.getEntityInfo().getBoundingBox( boundingBox );

            if ( boundingBox != null )
            {
                PAN_CtlOrientedRange obb = new PAN_CtlOrientedRange( boundingBox );
                entityTransform = entity.getEntityTransform().getCompleteTransform( entityTransform );
                obb.transform( entityTransform );
                obbs.addElement( obb );
            }
        }

        PAN_CtlOrientedRange obb = new PAN_CtlOrientedRange();
        Maths.obbsUnion( obbs, obb );
        return obb;
    }

    /**
     * Unions the boxes exactly as the entities report them, with no entity transform applied,
     * unlike the overload that takes the same array; null for a null or empty array or when no box
     * is reported.
     */
    public static PAN_CtlRange getInitialBoundingBox( VueEntity[] entities )
    {
        if ( entities == null || entities.length < 1 )
        {
            return null;
        }

        PAN_CtlRange boundingBox = null;
        PAN_CtlRange entityBox = null;

        for ( int i = 0; i < entities.length; i++ )
        {
            entityBox = entities[i].getEntityInfo().getBoundingBox( entityBox );

            if ( entityBox != null )
            {
                if ( boundingBox == null )
                {
                    boundingBox = new PAN_CtlRange( entityBox );
                }
                else
                {
                    boundingBox = boundingBox.union( entityBox );
                }
            }
        }

        return boundingBox;
    }

    /**
     * Clamps each axis on its own and returns a new point. Example: (5, -2, 1) in the box
     * (0,0,0)-(4,4,4) gives (4, 0, 1). If an axis has min above max, the max check runs last and
     * wins.
     */
    public static PAN_CtlPoint fitToBoundingBox( PAN_CtlPoint point, PAN_CtlRange boundingBox )
    {
        if ( boundingBox == null )
        {
            Messages.debugMsg( "Failed to fit point: Bounding box not valid!" );
            return null;
        }

        double x = point.getX();
        double y = point.getY();
        double z = point.getZ();

        if ( x < boundingBox.getMinX() )
        {
            x = boundingBox.getMinX();
        }

        if ( x > boundingBox.getMaxX() )
        {
            x = boundingBox.getMaxX();
        }

        if ( y < boundingBox.getMinY() )
        {
            y = boundingBox.getMinY();
        }

        if ( y > boundingBox.getMaxY() )
        {
            y = boundingBox.getMaxY();
        }

        if ( z < boundingBox.getMinZ() )
        {
            z = boundingBox.getMinZ();
        }

        if ( z > boundingBox.getMaxZ() )
        {
            z = boundingBox.getMaxZ();
        }

        return new PAN_CtlPoint( x, y, z );
    }



    /**
     * The entity must be non-null and its root must be an AbstractVueModel, otherwise the call
     * ends in NullPointerException or ClassCastException.
     */
    public static final boolean isEntityVisible(VueEntity entity)
    {
        // walk up to the root model, which decides visibility
        VueEntity e = entity;
        while(e!=null && e.getParent()!=null)
              e = e.getParent();
        

        return ((AbstractVueModel)e).isEntityVisible(entity);        
    }
    
    
    /**
     * Only an effective visibility equal to Boolean.FALSE hides; a missing attributes object, a
     * null value or any other value counts as visible, and the root model is not consulted.
     */
    public static final boolean isVisible( VueEntity entity )
    {
        VueEntityAttributes eAttribs = entity.getEntityAttributes();

        if ( eAttribs == null ) return true;

        Object visAttrib = eAttribs.getEffectiveAttribute( VueEntityAttributes.ATTRIB_VISIBILITY );

        return !Boolean.FALSE.equals( visAttrib );
    }




    //PMI subentities
    public static int entSubTypeToProfileType( int subType )
    {
        // Maps a PMI subtype to its slot in the filter array: slot 7 is never produced, note goes
        // to 8, spot weld to 10, surface finish to 11, wire to 12, and group or unknown to -1. A
        // filter therefore needs at least 13 entries.
        switch ( subType )
        {
            case VueEntitySubTypes.PMI_COORDINATESYSTEM: return 0;
            case VueEntitySubTypes.PMI_DATUMFEATURESYMBOL: return 1;
            case VueEntitySubTypes.PMI_DATUMTARGET: return 2;
            case VueEntitySubTypes.PMI_DIMENSION: return 3;
            case VueEntitySubTypes.PMI_FEATURECONTROLFRAME: return 4;
            case VueEntitySubTypes.PMI_LINEWELD: return 5;
            case VueEntitySubTypes.PMI_LOCATOR: return 6;
            case VueEntitySubTypes.PMI_NOTE: return 8;
            case VueEntitySubTypes.PMI_REFERENCEGEOMETRY: return 9;
            case VueEntitySubTypes.PMI_SURFACEFINISH: return 11;
            case VueEntitySubTypes.PMI_SPOTWELD: return 10;
            case VueEntitySubTypes.PMI_WIRE: return 12;
            default: return -1;
        }
    }

    
    /**
     * Walks the whole subtree; only PMI and wire entities are changed, others just pass the call
     * on to their children, and a null entity stops that branch.
     */
    public static void applyPMIFilterVisibility( VueEntity entity, int[] filter )
    {
        if ( entity == null ) return;
        if ( entity.getType() == VueEntity.TYPE_PMI || entity.getType() == VueEntity.TYPE_WIRE )
        {
            // 0 = hidden, 1 = shown, anything else clears the user visibility
            int visibility = 2;
            // Wire-type entities always use the PMI_WIRE slot, whatever their own subtype.
            int entSubtype = entity.getType() == VueEntity.TYPE_WIRE ? VueEntitySubTypes.PMI_WIRE :
                    entity.getSubType();
            int idx = entSubTypeToProfileType( entSubtype );
            // Example: a note (subtype 9) reads filter[8]; a group maps to -1, keeps visibility 2
            // and so has its user visibility cleared.
            if ( idx >= 0 )
            {
                visibility = filter[idx];
            }

            // PMI and wire entities must have a non-null attributes object here.
            VueEntityAttributes attr = entity.getEntityAttributes();
            if ( visibility == 0 || visibility == 1 )
            {
                attr.setUserAttribute( VueEntityAttributes.ATTRIB_VISIBILITY, visibility == 1 ? 
                    Boolean.TRUE : Boolean.FALSE );
            }
            else
            {
                attr.setUserAttribute( VueEntityAttributes.ATTRIB_VISIBILITY, null );
            }
        }

        VueEntity[] children = entity.getChildren();
        if ( children != null )
        {
            for ( VueEntity child : children )
            {
                applyPMIFilterVisibility( child, filter );
            }
        }
    }
    

    /**
     * Missing or non-Number values fall back to RENDER_MODE_SHADEDWIRE (32); this entity's
     * attributes must be non-null, unlike in isVisible.
     */
    public static final int getRenderMode(VueEntity e)
    {
        
        Object mode = e.getEntityAttributes().getEffectiveAttribute(VueEntityAttributes.ATTRIB_RENDERMODE);
        if(mode!=null && mode instanceof Number)
            return ((Number)mode).intValue();
        else
            return VueEntityAttributes.RENDER_MODE_SHADEDWIRE;
    }


    /**
     * s is overwritten with the eight corners and transformed in place, then t receives their
     * bounds; either may be null to allocate a new object.
     */
    public static PAN_CtlRange transform( Transform transform, PAN_CtlRange range, PAN_CtlPolygon s, PAN_CtlRange t )
    {
        s = getPolygon( range, s );
        s = TransformUtil.transform( transform, s, s );
        t = getBoundingBox( s, t );
        return t;
    }

    /**
     * Returns null for a null range. Resetting npoints makes a reused polygon be overwritten
     * rather than appended; the eight points are min, max and the six mixed corners, so every box
     * corner is present.
     */
    public static PAN_CtlPolygon getPolygon( PAN_CtlRange range, PAN_CtlPolygon polygon )
    {
        if ( range == null ) return null;

        if ( polygon == null ) polygon = new PAN_CtlPolygon( 8 );

        polygon.ensureCapacity( 8 );
        polygon.npoints = 0;
        polygon.addPoint( range.min ); // (0,0,0)
        polygon.addPoint( range.max ); // (1,1,1)
        polygon.addPoint( range.min.x, range.max.y, range.min.z );
        polygon.addPoint( range.max.x, range.min.y, range.min.z );
        polygon.addPoint( range.min.x, range.min.y, range.max.z );
        polygon.addPoint( range.max.x, range.max.y, range.min.z );
        polygon.addPoint( range.min.x, range.max.y, range.max.z );
        polygon.addPoint( range.max.x, range.min.y, range.max.z );
        return polygon;
    }

    /**
     * The range is seeded from the first point, so anything a reused range held before is
     * discarded; null for a null or empty polygon.
     */
    public static PAN_CtlRange getBoundingBox( PAN_CtlPolygon p, PAN_CtlRange range )
    {
        if ( p == null || p.npoints <= 0 )
        {
            return null;
        }

        if ( range == null )
        {
            range = new PAN_CtlRange();
        }

        range.setRange( p.points[0], p.points[0] );

        for ( int i = 1; i < p.npoints; i++ )
        {
            range.add( p.points[i] );
        }

        return range;

    }



    //On Mac the image is flipped through a 2D transform.
    public static final void drawFlippedImage(Graphics g, Image img, int x, int y, int w, int h)
    {
        // the source rectangle is given with y and h swapped, flipping the image vertically
        
        if(img==null)
          {
           Messages.error("Vue3DUtil:drawFlippedImage - image is null");
           return;
          }
        
        // The Mac path scales y by -1 and moves the origin to (x, y+h), then draws at (0,0); any
        // exception is logged and the image is not drawn.
        if(JavaVendor.isMac()) //Flip image on MAC
        {
         try
         {    
         CGraphics2D g2d = Graphics2DFactory.createGraphics2D(g);
         g2d.transform(new Transform2D(1.0,0.0,0.0,-1.0,x,y+h));
         g2d.drawImage(img,0,0,null);
         }
         catch(Exception mException)
         {
             Messages.msg("MAC does not support image flipping", mException);
         }
        }
        else
        { 
         // In this drawImage form both rectangles are given by corners, so w and h act as the
         // second corner's coordinates, not as sizes.
         g.drawImage(img,x,y, w,h, x,h, w,y, null);
        }
    }


     /**
      * Rotates by rot radians about the axis line through p. Example: axis (0,0,1), rot pi/2 gives
      * rows (0,-1,0), (1,0,0), (0,0,1), so (x,y) goes to (-y,x).
      */
     public static final HMatrix getRotationMatrix(PAN_CtlPoint p,PAN_CtlPoint axis, double rot)
     {
      final double ANGLE = rot;
      
      // The formula needs a unit axis, so the components are read only after normalizing.
      axis.normalize();            
      double a = axis.getX();
      double b = axis.getY();
      double g = axis.getZ();
      double Ct = Math.cos(ANGLE);
      double St = Math.sin(ANGLE);
      double sCt = 1-Ct;
      
      PAN_CtlPoint v0 = new PAN_CtlPoint( sCt*a*a +Ct, sCt*a*b -St*g, sCt*a*g +St*b);
      PAN_CtlPoint v1 = new PAN_CtlPoint( sCt*b*a +St*g, sCt*b*b +Ct, sCt*b*g -St*a);
      PAN_CtlPoint v2 = new PAN_CtlPoint( sCt*g*a -St*b, sCt*g*b +St*a, sCt*g*g +Ct);
      PAN_CtlPoint v3 = new PAN_CtlPoint( v0.dot(p), v1.dot(p), v2.dot(p) );
      
      // The translation is p minus R times p, which keeps p fixed. With the example above and p =
      // (1,0,0): R times p is (0,1,0), giving (1,-1,0), and p maps to (0,1,0)+(1,-1,0) = (1,0,0).
      v3 = v3.scale(-1.0).translate(p);
      
      // Row-major 4x4 with the translation in the last column and a bottom row of 0 0 0 1.
      double[] matrix = new double[]{ v0.x,v0.y,v0.z,v3.x,
                                      v1.x,v1.y,v1.z,v3.y,
                                      v2.x,v2.y,v2.z,v3.z,
                                      0,0,0,1 };                            
      
      return new HMatrix( matrix );
      
     }
     
    /**
     * creates a Hashtable of [persistent-id, VueEntity.getID()] mappings,
     * where the persistent id is the depth-first sequence number of the entity, starting at 1.
     *
     * @param rootMostNode  the root of the entity tree
     * @param map  null to create a new hashtable (recommended).
     * @return the given map (or a new if map was null) with all persistent-ids mapped to id's
     */ 
    public static final Hashtable getPersistentToNativeIdMap(VueEntity rootMostNode, Hashtable map)
        {
        if(map==null)
            map = new Hashtable();

        // Passing 0 makes the root's persistent id 1.
        fillPersistentToNativeIdMap(rootMostNode, map, 0);

        return map;            
        }

    /**
     * Numbers nodes in depth-first preorder, handing the counter back through the return value.
     * Example: root R with children A (child A1) and B gives R=1, A=2, A1=3, B=4, and 4 is
     * returned.
     */
    private static final int fillPersistentToNativeIdMap(VueEntity node, Hashtable map, int curId)
        {
        map.put(new Integer(++curId), new Integer(node.getID()));
        
        if(node.getChildCount()>0)
            {
             VueEntity [] children = node.getChildren();
             // The loop is bounded by getChildCount, so the children array must hold at least that
             // many entries.
             for(int i=0;i<node.getChildCount();i++)
                 curId = fillPersistentToNativeIdMap(children[i], map, curId); 
            }
        
        return curId;
        }


    /**
         * creates a Hashtable of [VueEntity.getID(), persistent-id] mappings,
         * where the persistent id is the depth-first sequence number of the entity, starting at 1.
         *
         * @param rootMostNode the root of the entity tree
         * @param map  null to create a new hashtable (recommended).
         * @return the given map (or a new if map was null) with all id's mapped to persistent-ids
         */
    public static final Hashtable getNativeToPersistentIdMap(VueEntity rootMostNode, Hashtable map)
        {
        if(map==null)
            map = new Hashtable();

        fillNativeToPersistentIdMap(rootMostNode, map, 0);

        return map;
        }

    /**
     * Same numbering as the persistent-to-native fill; if two entities share a native id, the
     * later one in depth-first order overwrites the earlier entry.
     */
    private static final int fillNativeToPersistentIdMap(VueEntity node, Hashtable map, int curId)
        {
        map.put(new Integer(node.getID()), new Integer(++curId));
        
        if(node.getChildCount()>0)
            {
             VueEntity [] children = node.getChildren();
             for(int i=0;i<node.getChildCount();i++)
                 curId = fillNativeToPersistentIdMap(children[i], map, curId);
            }
        
        return curId;
        }

}
