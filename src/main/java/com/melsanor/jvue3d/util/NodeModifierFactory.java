package com.melsanor.jvue3d.util;

import com.melsanor.core.HMatrix;
import com.melsanor.core.NodeModifier;
import com.melsanor.jvue3d.SectioningOptions;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueModel;
import com.melsanor.util.Util;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Utility class used to generate a list of {@link NodeModifier} constructs
 * for an existing <code>VueModel</code> tree.
 *
 */
public class NodeModifierFactory {

    /**
     * Construct a set of <code>NodeModifier</code> for a <code>VueModel</code>
     * using the default model settings.
     *
     * As a part of {@link VueModel} creation, <code>NodeModifier</code> instances
     * may be passed to the viewer. This is to apply some attribute
     * settings to the nodes within the model. This is an easy way
     * to apply such changes.<p>
     *
     * @param model existing model to create a node modifier list for
     *
     */
    public static NodeModifier[] createModifiers( VueModel model ) {

        // The model's default foreground color is passed along, and disabled section planes are
        // skipped.
        return NodeModifierFactory.createModifiers( model, true, false );

    } //end createModifiers

    /**
     * Construct a set of <code>NodeModifier</code> for a <code>VueModel</code>.
     *
     * As a part of {@link VueModel} creation, <code>NodeModifier</code> instances
     * may be passed to the viewer. This is to apply some attribute
     * settings to the nodes within the model. This is an easy way
     * to apply such changes.<p>
     *
     * @param model existing model to create a node modifier list for
     * @param defaults <code>boolean</code> indicating whether or not the
     *      model's default foreground color is passed along
     * @param allSections <code>boolean</code> indicating whether or not to
     *      include disabled section planes
     *
     */
    public static NodeModifier[] createModifiers( VueModel model, 
            boolean defaults, boolean allSections ) {
        
        // Returns null rather than an empty array when no node needs a change.
        Vector mods = new Vector( );
        Color modelColor = ( defaults ? 
            model.getSettings( ).getOptionDefaultForegroundColor( ) : null );
        // The native-to-persistent ID map is built once and shared by the whole recursive walk.
        NodeModifierFactory.collectModifiers( mods, model, modelColor, 
            allSections, null, 
            Vue3DUtil.getNativeToPersistentIdMap( model, null ) );

        NodeModifier[] rval = null;
        if( mods.size( ) > 0 ) {
            rval = new NodeModifier[mods.size( )];
            mods.copyInto( rval );
        }

        return rval;

    }

    private static void collectModifiers( Vector mods, VueEntity entity, Color modelColor, boolean allSections, NodeModifier parent, Hashtable modMap ) {

        // A modifier is built for every node; only the nodes whose modifier type is not zero are
        // kept.
        NodeModifier mod = NodeModifierFactory.createModifier( entity, modelColor, allSections, parent, modMap );
        // only keep modifiers that change something
        if( mod.getType( ) != 0 ) {
            mods.addElement( mod );
        }

        VueEntity[] children = entity.getChildren( );
        if( children != null ) {
            for( int i = 0; i < children.length; i++ ) {
                
                // The parent's modifier is passed down even when it was not kept in the list.
                NodeModifierFactory.collectModifiers( mods, children[i], modelColor, allSections, mod, modMap );
            }
        }

        return;
    }

    /**
     * Construct a <code>NodeModifier</code> with the attributes
     * specified by the <code>VueEntityAttributes</code> for the <code>VueEntity</code>.
     *
     */
    public static NodeModifier createModifier( VueEntity entity, Color modelColor, boolean includeDisabledSections, NodeModifier parent, Hashtable modMap ) {

        VueEntityAttributes attrs = entity.getEntityAttributes( );
        // The type starts at zero, and each attribute found below adds its own bit.
        NodeModifier mod = new NodeModifier( entity.getID( ) );

        if( modMap != null ) {
            
            Object pId = entity.getID( );
            // The map values are Integer, so any other value type would fail at this cast.
            Integer oPId = (Integer) modMap.get( pId );
            if( oPId != null ) {
                mod.setPersistentID( oPId );
            }   
        }

        HMatrix xform = entity.getEntityTransform( ).getUserTransform( null );
        // An identity transform is skipped, so an unmoved node adds no transform bit.
        if( xform != null && !xform.isIdentity( ) ) {
            
            mod.setTransform( xform );
            mod.addType( 1 );
        } //if resolved a user transform

        // Each cast assumes the attribute was stored with that exact type; any other type throws
        // ClassCastException.
        Double alpha = (Double) attrs.getUserAttribute( VueEntityAttributes.ATTRIB_TRANSPARENCY );
        if( alpha != null ) {
            mod.setTranslucency( alpha );
            mod.addType( 2 );
        }

        Color clr = (Color) attrs.getUserAttribute( VueEntityAttributes.ATTRIB_COLOR );
        if( clr != null ) {
            // The color is converted with Util.jToWinRGB before it is set.
            mod.setColor( Util.jToWinRGB( clr ) );
            mod.addType( 16 );
        }

        Boolean shown = (Boolean) attrs.getUserAttribute( VueEntityAttributes.ATTRIB_VISIBILITY );
        if( shown != null ) {
            mod.setVisibility( shown );
            mod.addType( 8 );
        }

        Integer mode = (Integer) attrs.getUserAttribute( VueEntityAttributes.ATTRIB_RENDERMODE );
        if( mode != null ) {
            mod.setRenderMode( mode );
            mod.addType( 4 );
        }

        //Make a modifier for section clipping:
        SectioningOptions sect = (SectioningOptions) attrs.getUserAttribute( VueEntityAttributes.ATTRIB_SECTION );
        // A disabled section is still emitted when includeDisabledSections is true, and its
        // disabled state is kept through the enable call below.
        if( sect != null && ( includeDisabledSections || sect.isEnabled( ) ) ) {            
                       
            mod.setSectionPoint( sect.getPlaneOrigin( null ) );
            mod.setSectionNormal( sect.getPlaneNormal( null ) );
            
            mod.setOptionShowFront( sect.getOptionShowFront( ) );
            mod.setOptionShowBack( sect.getOptionShowBack( ) );
            
            mod.setOptionShowEdges( sect.getOptionShowEdges( ) );
            mod.setSectionShaded( sect.getOptionShowShadedSection( ) );

            mod.enable( sect.isEnabled( ) );
            mod.addType( 32 );
        }

        return mod;

    } //end createModifier() factory method

} //end class NodeModifierFactory
