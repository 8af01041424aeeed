package com.melsanor.jvue3d;

import com.melsanor.core.NodeModifier;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;

import java.awt.Rectangle;
import java.util.Enumeration;

/**
 * The root entity of a tree. It manages tree edits, view mapping and the service objects for
 * camera, selection, sections and so on.
 */
public interface VueModel extends VueEntity
{
    public VueModel cloneModel();

    // Tree manipulation
    
    /**
     * Add a root entity to this entity. The added node becomes
     * a child of this parent entity.
     * 
     * @param parent
     *            The parent entity.
     * @param node
     *            The root of the entity sub-tree.
     */
    public void add( VueEntity parent, VueEntity node );

    
    /**
     * Add entity nodes to this entity. The added nodes became
     * children of this parent entity.
     * 
     * @param parent
     *            The parent entity.
     * @param nodes
     *            The roots of the entity sub-trees.
     */
    public void add( VueEntity[] nodes, VueEntity parent );

    /**
     * Delete entity node from its parent entity.
     * 
     * @param node
     *            The root of the entity sub-tree.
     */
    public void delete( VueEntity node );

    /**
     * Delete entity nodes from their parent entity.
     * 
     * @param nodes
     *            The roots of the entity sub-trees.
     */
    public void delete( VueEntity[] nodes );

    /**
     * Return the entity with the given identifier.
     * 
     * @param key
     *            The unique identifier value of entity to retrieve.
     * @return The entity with specified ID attribute value.
     */
    public VueEntity getEntity( int key );

    // Entity manipulation

    /**
     * Set the client rectangle onto which the world-space extents are mapped.
     * 
     * @param rect
     *            The client rectangle.
     */
    public void setClientRect( Rectangle rect );

    /**
     * Return the client rectangle
     * 
     * @param rect
     *            The returning rectangle or null.
     * @return The returned rectangle.
     */
    public Rectangle getClientRect( Rectangle rect );

    /**
     * Set client 3D viewspace extents.
     * 
     * @param range
     *            The 3D client view extents.
     */
    public void setViewExtents( PAN_CtlRange range );

    /**
     * Return the 3D client view extents.
     * 
     * @param range
     *            The range to fill in or null.
     * @return The extents.
     */
    public PAN_CtlRange getViewExtents( PAN_CtlRange range );

    /**
     * Transform world coordinate to client coordinate
     */
    public PAN_CtlPoint worldToClient( PAN_CtlPoint xyz, PAN_CtlPoint XY );

    /**
     * Transform client coordinate to world coordinate
     */
    public PAN_CtlPoint clientToWorld( PAN_CtlPoint XY, PAN_CtlPoint xyz );

    /**
     * Transform curve/polygon in world coordinates to client coordinates
     * @param p surface polygonal
     * @param rpg polygon result
     */
    public PAN_CtlPolygon worldToClient( PAN_CtlPolygon p, PAN_CtlPolygon rpg );

    /**
     * Transform 2D polygon in client (2D) coordinates
     * to world(3D) coordinates.
     * @param p surface polygonal
     * @param rpg polygon result
     */
    public PAN_CtlPolygon clientToWorld( PAN_CtlPolygon p, PAN_CtlPolygon rpg );

    /**
     * Return object governing camera-relationships.
     */
    public VueCamera getCamera();

    /**
     * Return object governing current light settings
     */
    public VueLighting getLighting();

    /**
     * Return object governing viewing-settings.
     */
    public VueSettings getSettings();

    /**
     * Return object governing selection management.
     */
    public VueSelector getSelector();

    /**
     * Return object governing ray-trace filtering.
     */
    public VueRayTrace getRayTrace();

    /**
     * Return object governing highlight management.
     */
    public VueHighlight getHighlight();

    /**
     * Return object governing section management.
     */
    public VueSectioning getSectioning();

    /**
     * Return object governing global coordinate system.
     */
    public VueCoordinateSystem getCoordinateSystem();

    /**
     *  Get mimimum distance between two entities
     *
     */
    public VueMinimumDistance getMinimumDistance( VueEntity[] end1, VueEntity[] end2 );

    /**
     * Returns mass properties of selection set of entities
     *
     */
    public VueMassProperties getMassProperties( VueEntity[] components );

    /**
     * Returns model constraints mananger
     *
     */
    public VueConstraintSystem getConstraintSystem();


    /**
     * Installs node modifiers for the model. The flag tells whether attribute-id modifiers are
     * supported as well as entity-id ones.
     */
    public void setModifiers(NodeModifier [] modifiers, boolean supportsAttribModifiers);
    
    /**
     * Returns a complete list of part defintion in the Model
     */
    public Enumeration getEntityDefinitions();

    /**
     * Returns total number of part definitions
     */
    public int getEntityDefinitionsNum();
    

    /**
     * Return part defination by index.
     */
    public VueEntityDefinition getEntityDefinition( int index );

    
     /** * Return part defination by name.  */     
    public VueEntityDefinition getEntityDefinition(String name);
    
    /**
     * Bring the part attributes (name, desc, etc) into memory for
     * local queries
     */
    
    public boolean ensureEntityAttributes(VueEntity[] ent);

    


}
