package com.melsanor.jvue3d.common;

import com.melsanor.common.PMIProfile;
import com.melsanor.core.HMatrix;
import com.melsanor.core.ModelDataRequest;
import com.melsanor.core.NodeModifier;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.Transform;
import com.melsanor.core.VueRemoteException;
import com.melsanor.geom3d.AttributeReader;
import com.melsanor.geom3d.EntityHandler;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.job.JobGroup;
import com.melsanor.job.RequestHandlerJob;
import com.melsanor.jvue3d.EntityTypeFilter;
import com.melsanor.jvue3d.SectioningOptions;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueCamera;
import com.melsanor.jvue3d.VueConstraintSystem;
import com.melsanor.jvue3d.VueCoordinateSystem;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueEntityDefinition;
import com.melsanor.jvue3d.VueHighlight;
import com.melsanor.jvue3d.VueLighting;
import com.melsanor.jvue3d.VueMassProperties;
import com.melsanor.jvue3d.VueMinimumDistance;
import com.melsanor.jvue3d.VueModel;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.jvue3d.VueRayTrace;
import com.melsanor.jvue3d.VueSectioning;
import com.melsanor.jvue3d.VueSelector;
import com.melsanor.jvue3d.VueSettings;
import com.melsanor.jvue3d.strategy.ModelRelevantStrategy;
import com.melsanor.jvue3d.strategy.SimpleStrategy;
import com.melsanor.jvue3d.strategy.StrategyManager;
import com.melsanor.jvue3d.strategy.StrategyPartArrangement;
import com.melsanor.jvue3d.strategy.TessellationTolerance;
import com.melsanor.jvue3d.strategy.ViewTree;
import com.melsanor.util.IntHashtable;
import com.melsanor.util.Messages;
import com.melsanor.util.Profile;
import com.melsanor.util.Util;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *   <p>Implements the {@link com.melsanor.jvue3d.VueModel VueModel} interface, and it
 *      serves as a base class for specific implementations targeted to Jvue and Server modes,
 *      which have small differences in their internal operation.</p>
 * 
 */
public abstract class AbstractVueModel 
extends EntityNode
implements VueModel, com.melsanor.job.RequestListener {
   
   private Rectangle clientRect = null;
   
   private ViewCamera camera = null;   
   private VueSelector selector = null;   
   private VueRayTrace rayTrace = null;
   private VueHighlight highlight = null;
   private VueSectioning sectioning = null;
   private VueCoordinateSystem coordinateSystem = null;


   private StrategyManager strategies;
   private UpdateTracker updateTracker;

   protected AbstractVueModel() {
      super(0,1,null);
      camera = new ViewCamera(this); 
      selector = new SelectorImpl(this);
      rayTrace = new RayTraceImpl(this);
      highlight = new HighlightImpl(this);
      sectioning = new SectioningImpl(this);
      coordinateSystem = new CoordinateSystemImpl(this);
      strategies = new StrategyManager(this);
      updateTracker = new UpdateTracker(this);
   }
   
   /** 
    * Creates a new model that "shares" most of the state of the original model. In
    * particular, the entity tree (geometry excluded) is cloned.
    * 
    * @param oModel Model to be copied.
    */
   protected AbstractVueModel(AbstractVueModel oModel) {
      // Runs the default constructor first so the camera, selector and strategy manager exist
      // before the tree is copied and the job group is set.
      this();    
      
      // Reuse Geometry Definition
      setGeometry(oModel.getGeometry());
      boundingBox = new EntityBoundingBox(this, oModel.boundingBox.getBoundingBox(null));
      entityAttributes = new EntityAttributesImpl(this, oModel.entityAttributes);
      entityTransform =     new EntityTransformImpl(this, oModel.entityTransform.getPartTransform(null));      
      
      // Copy Model Tree
      VueEntity[] aoNodes = oModel.getChildren();
      if ( aoNodes != null ) {
         for ( int k = 0; k < aoNodes.length; k++ ) {
            // Each child is copied for this model, so the new tree's nodes belong to this model
            // rather than being shared with the original.
            addChild( ((EntityNode)aoNodes[k]).copyFor(this));
         }
      }
      
      // The copy reuses the original model's job group instead of asking its own subclass for one.
      strategies.setJobGroup(oModel.getJobGroup());
   } 

   /**
    * Cloning is not supported for this model.
    * 
    * @return <code>null</code>.
    */
   public final VueModel cloneModel() {
      // There is always null here; a copy is made through the protected copy constructor instead.
      return null;
   }
      
   //-----------------------------------------------------------------------------
   // VueModel Entity Management Interface
   //-----------------------------------------------------------------------------
   protected final GeomEntity getEntityGeometry(VueEntity oEntity) {
      return (oEntity instanceof EntityNode ? ((EntityNode)oEntity).getGeometry() : null);
   }   
   
   /**
    * Adds an entity to the model.
    * @param oEntity The entity to be added.
    * @param oParent Parent entity of the entity to be added.
    */
   public void add(VueEntity oEntity, VueEntity oParent) {
      // The entity is attached only under an EntityNode parent; any other parent is ignored
      // without notice.
      if ( oParent instanceof EntityNode ) {
         ((EntityNode)oParent).addChild(oEntity);
         fireEvent(1, oEntity, null);
      }
   }
   
   /**
    * Adds a list of entities to the model.
    * @param oEntities The list of entities to add to the model.
    * @param oParent Parent entity of the entities to be added.
    */                    
   public void add(VueEntity oEntities[], VueEntity oParent) {
      for ( int k = 0; oEntities != null && k < oEntities.length; k++ ) {
         if ( oEntities[k] != null ) 
            add(oEntities[k], oParent);
      }      
   }
   
   /**
    * Deletes the specified entity from the model.
    * @param oEntity The entity to be deleted from the model;
    *                   this can be any descendant of this model object.
    */
   public void delete(VueEntity oEntity) {
      // Removes the entity and its whole subtree from the ID index and the geometry cache before
      // it is detached, while its children can still be reached.
      removeFromIndex(oEntity);
      unregisterGeometryEntity(oEntity);

         // Entities without an EntityNode parent are removed from the indexes, but they stay in
         // the tree and no event is fired.
         VueEntity oParent = oEntity.getParent();
         if ( oParent instanceof EntityNode ) {
            ((EntityNode)oParent).removeChild(oEntity);
            ((EntityNode)oParent).invalidateView();   
            
            // Remove the entity from the view tree
            if ( getStrategies().getViewTree() != null ) {
               getStrategies().getViewTree().removeEntity(oEntity);
            }
            
            fireEvent(2, oEntity, null);
         }
   }
   
   /**
    * Deletes an array of entities from the model.
    * @param oEntities The array of entities to be deleted from the model; this can also be any
    *                   descendant of this model object.
    */                    
   public void delete(VueEntity oEntities[]) {
      for ( int k = 0; oEntities != null && k < oEntities.length; k++ ) {
         if ( oEntities[k] != null ) 
            delete(oEntities[k]);
      }
   }   
   
   //-----------------------------------------------------------------------------
   // VueModel Interface
   //-----------------------------------------------------------------------------   
   
   /**
    * Sets up the client rectangle for this model.
    * @param oRect New rectangle bounds.
    */
   public void setClientRect(Rectangle oRect) {
      
      if ( oRect == null ) {       
         Messages.error("Can't set null client rectangle!");
         return;
      }       
      
      // Normalize bounds
      oRect.width = Math.max(Math.abs(oRect.width), 1);
      oRect.height = Math.max(Math.abs(oRect.height), 1);
      
      if ( clientRect == null || clientRect.width != oRect.width || clientRect.height != oRect.height ) { 
         // On the first call there is no previous rectangle, so the new one stands in for it, the
         // size ratio is 1 and the offsets come out as zero.
         Rectangle oOld = (clientRect == null ? oRect : clientRect);

         clientRect = oRect;         
         PAN_CtlRange oRange = getViewExtents(null);
         if ( oRange != null && oOld != null ) {

            // Keeps the view centred when the client area is resized: each side of the view
            // extents moves by half the growth. Example: width 100 to 200 with a range width of 10
            // gives an offset of (2-1)*10/2 = 5, so min moves by -5 and max by +5.
            double dOffsetX = (((double)oRect.width / (double)oOld.width) - 1) * oRange.width()/2;
            double dOffsetY = (((double)oRect.height / (double)oOld.height)- 1) * oRange.height()/2; 

            oRange.min.subtract(dOffsetX, dOffsetY);
            oRange.max.subtract(-dOffsetX, -dOffsetY);
                                 
            ((ViewCamera)getCamera()).setClipVolume(oRange, false);

            fireEvent(8, this, null);
         }
      }
   }
   
   /**
    * Gets the client rectangle for this model.
    * @param oRect The output bounds of the client rectangle.
    * @return The rectangle information for this model.
    */
   public Rectangle getClientRect(Rectangle oRect) {
      if ( clientRect == null ) 
         oRect = null;
      else if ( oRect == null )
         oRect = new Rectangle(clientRect);
      else 
         oRect.setBounds(clientRect);
      return oRect;
   }

   /**
    * Sets the range of the view extents for this model.
    * @param oRange New view extents range.
    */
   public void setViewExtents(PAN_CtlRange oRange) {
      getCamera().setClipVolume(oRange);
      fireEvent(8, this, null);
   }
   
   /**
    * Gets the range of the view extents for this model.
    * @param oRange Output view extents range.
    * @return The output view extents range.
    */
   public PAN_CtlRange getViewExtents(PAN_CtlRange oRange) {
      return getCamera().getClipVolume(oRange);
   }

   /**
    * Only the perspective branch uses clientRect, so setClientRect must have been called with a
    * rectangle before perspective points are converted.
    */
   public PAN_CtlPoint worldToClient(PAN_CtlPoint oWorld, PAN_CtlPoint oClient) {
      HMatrix oWorldToView = camera.getWorldToView();
      
      if ( getCamera().isPerspectiveView() ) {         
         
         double[] adCoord = new double[4];
         adCoord[0] = oWorld.x;
         adCoord[1] = oWorld.y;
         adCoord[2] = oWorld.z;
         adCoord[3] = 1.0;
         
         adCoord = oWorldToView.transform(adCoord, adCoord);
         
         // Normalize W
         if ( Math.abs(adCoord[3]) < 1e-8 ) {
            return null;         
         }
         
         adCoord[0] /= adCoord[3];
         adCoord[1] /= adCoord[3];
         adCoord[2] /= adCoord[3];

         // Prepare to convert to client
         if ( oClient == null ) 
            oClient = new PAN_CtlPoint();
         
         // 'x' and 'y' do not depend on the 'z' value
         oClient.x = ((adCoord[0] * 0.5) + 0.5) * clientRect.width + clientRect.x;

         // Client y grows downward while view y grows upward, so the mapped value is subtracted
         // from the height.
         oClient.y = clientRect.height
                  - (((adCoord[1] * 0.5) + 0.5) * clientRect.height + clientRect.y);

         // Depth is mapped from [-1, 1] to [0, 1], the inverse of the depth step in clientToWorld.
         oClient.z = (adCoord[2] * 0.5) + 0.5;
         
      } else {
         oClient = oWorldToView.transform(oWorld, oClient);
      }
      
      return oClient;
   }
   
   /**
    * Transforms a point from client coordinates to world coordinates.
    * @param oClient The point to be transformed from client to world coordinates.
    * @param oWorld The output point for the transformed world coordinates.
    * @return The world point, or null if it cannot be computed.
    */
   public PAN_CtlPoint clientToWorld(PAN_CtlPoint oClient, PAN_CtlPoint oWorld) {
      HMatrix oViewToWorld = camera.getViewToWorld();
      
      
      if ( getCamera().isPerspectiveView() ) {                     
         
         double[] adCoord = new double[4];

         adCoord[0] = oClient.x;
         // Undoes the y flip done in worldToClient before normalizing.
         adCoord[1] = clientRect.height - oClient.y;
         adCoord[2] = oClient.z;
         adCoord[3] = 1.0;

         // Map client coordinates to the [-1, 1] range
         adCoord[0] = (adCoord[0] - clientRect.x) / clientRect.width;
         adCoord[0] =  adCoord[0] * 2.0 - 1.0;
         
         adCoord[1] = (adCoord[1] - clientRect.y) / clientRect.height;
         adCoord[1] =  adCoord[1] * 2.0 - 1.0;

         // Inverse of worldToClient's depth step: z in [0, 1] goes back to [-1, 1].
         adCoord[2] = (adCoord[2] * 2.0) / 1.0 - 1.0;
    
         adCoord = oViewToWorld.transform(adCoord, adCoord);
         
         // Same w guard as worldToClient; the point cannot be unprojected, so null is returned.
         if ( Math.abs(adCoord[3]) < 1e-8 ) {
            return null;
         }

         if ( oWorld == null ) 
            oWorld = new PAN_CtlPoint();
         oWorld.x = adCoord[0]/adCoord[3];
         oWorld.y = adCoord[1]/adCoord[3];
         oWorld.z = adCoord[2]/adCoord[3];
         
         
      } else {
         oWorld = oViewToWorld.transform(oClient, oWorld);
      }

      return oWorld;
   }
   
   /**
    * Returns the camera associated with this model.
    * @return The camera associated with this model.
    */
   public VueCamera getCamera() {
      return camera;
   }
   
   /**
    * Returns the lighting associated with this model.
    * @return The lighting associated with this model.
    */
   public VueLighting getLighting() {
      return camera;
   } 
   
   /**
    * Returns the renderer settings associated with this model.
    * @return The renderer settings associated with this model.
    */
   public VueSettings getSettings() {
      return camera;
   }
   
   /**
    * Returns the selector associated with this model.
    * @return The selector associated with this model.
    */
   public VueSelector getSelector() {
      return selector;
   }
   
   /**
    * Returns the ray trace associated with this model.
    * @return The ray trace associated with this model.
    */
   public VueRayTrace getRayTrace() {
      return rayTrace;
   }
   
   /**
    * Returns the highlight associated with this model.
    * @return The highlight associated with this model.
    */
   public VueHighlight getHighlight() {
      return highlight;
   }
   
   /**
    * Clears the selection for this model.
    */
   protected void clearSelection() {
      ((SelectorImpl)getSelector()).clearSelection();
   }
   
   /**
    * Returns the sectioning associated with this model.
    * @return The sectioning associated with this model.
    */
   public VueSectioning getSectioning() {
      return sectioning;
   }
   
   /**
    * Returns the coordinate system associated with this model.
    * @return The coordinate system associated with this model.
    */
   public VueCoordinateSystem getCoordinateSystem() {
      return coordinateSystem;
   }
   
   /**
    * Minimum distance is not supported by this model.
    * @param aoEntities1 First array of entities.
    * @param oEntity2 Second array of entities.
    * @return <code>null</code>.
    */
   public VueMinimumDistance getMinimumDistance(VueEntity[] aoEntities1, VueEntity oEntity2[]) {   
      return null; 
   }
   
   /** 
    * Returns a <code>VueMassProperties</code> object for
    * the specified entity list.
    * 
    * @param aoEntities The list of entities to get the mass properties for;
    *                   this can be any descendant of this model object.
    *                   If this value null, the whole model is used.
    * @return The mass properties for the specified entities.
    */
   public VueMassProperties getMassProperties( VueEntity[] aoEntities ) {
      if ( aoEntities == null ) {
         aoEntities = new VueEntity[] { this };
      }      
      
      prepareEntities(aoEntities);      
      MassPropertiesCalculator oProps = new MassPropertiesCalculator(aoEntities);

      VueEntityAttributes oModelAttribs = getEntityAttributes();         
      
      
      Object oValue = oModelAttribs.getEffectiveAttribute(VueModelAttributes.ATTRIB_SHEET_LOGIC);
      if ( oValue != null ) {
         oProps.setSheetLogic(((Integer)oValue));
      }
      
      oValue = oModelAttribs.getEffectiveAttribute(VueModelAttributes.ATTRIB_MESH_LOGIC);
      if ( oValue != null ) {
         oProps.setMeshLogic(((Integer)oValue));
      }      

      return oProps;     
   }
   
   /**
    * Returns the constraint system associated with this model.
    * @return The constraint system associated with this model.
    */   
   public VueConstraintSystem getConstraintSystem() {
      return new com.melsanor.jvue3d.constraints.ConstraintSystemImpl();
   }   
   
   //-----------------------------------------------------------------------------
   // AbstractVueModel Protected API   
   //-----------------------------------------------------------------------------
   
   /**
    * Obtains an entity by its ID.
    * @param nId The ID of the entity to return.
    * @return The entity associated with the specified ID
    *    when the ID is valid; null otherwise.
    */
   public VueEntity getEntity(int nId) {
      // The index is rebuilt and pruned under this same lock, so lookups never see a table that is
      // half cleared.
      synchronized(entitiesById) {
         return (VueEntity)entitiesById.get(nId);
      } 
   }
   private final IntHashtable entitiesById = new IntHashtable();   
   
   /**
    * Converts a point from world coordinates to view coordinates.
    * @param oPoint The point to be converted from world to view coordinates.
    * @param oResult Output of the point's transformation.
    * @return An output of the point's transformation.
    */
   private PAN_CtlPoint projectPoint(PAN_CtlPoint oPoint, PAN_CtlPoint oResult) {
      return camera.projectPoint(oPoint, oResult);
   }
   
   /**
    * Converts a point from view coordinates to world coordinates.
    * @param oPoint The point to be converted from view to world coordinates.
    * @param oResult Output of the point's transformation.
    * @return An output of the point's transformation.
    */
   private PAN_CtlPoint unprojectPoint(PAN_CtlPoint oPoint, PAN_CtlPoint oResult) {
      return camera.unprojectPoint(oPoint, oResult);      
   }

   /**
    * Returns the world to view transformation for this model.
    * @param oResult The output to store the transformation.
    * @return The world to view transformation.
    */
   protected Transform getViewTransform(HMatrix oResult) {
      HMatrix oHTran = camera.getWorldToView();
      if ( oResult == null ) {
         oResult = new HMatrix(oHTran);   
      } else {
         oResult.setMatrix(oHTran);
      }
      return oResult;
   }

   /**
    * Returns the view to world transformation for this model.
    * @param oResult The output to store the transformation.
    * @return The view to world transformation.
    */
   protected Transform getInverseViewTransform(HMatrix oResult) {
      HMatrix oHTran = camera.getViewToWorld();
      if ( oResult == null ) {
         oResult = new HMatrix(oHTran);   
      } else {
         oResult.setMatrix(oHTran);
      }         
      return oResult;
   }   

   // Fire an event.
   protected void fireEvent ( int nType, Object oInfo1, Object oInfo2 ) {
      fireEvent(nType, oInfo1, oInfo2, false);
   }

   public abstract Profile getProfile();

   public abstract byte[] getResourceData(String sName);

   protected abstract void fireEvent ( int nType, Object oInfo1, Object oInfo2, boolean bThreaded );

   protected abstract void setOption(String sKey, String sValue);

   protected abstract PAN_LAYER[] getLayers();
   protected abstract JobGroup getJobGroup ();
   protected abstract RequestHandlerJob getRequestHandlerJob();

   protected abstract void setGeometryValue(GeomEntity oGeometry, int nKey, double dValue);
   protected abstract void setGeometryFlag(GeomEntity oGeometry, byte nValue);
   protected abstract void prepareEntities(VueEntity[] oEntities);
   protected abstract byte[] get3DEntityAttributes(int[] oEntityIds)
           throws VueRemoteException;
   protected abstract byte[] getEntityDefinitionsData() throws VueRemoteException;

    /**
     * Checks if the layer for the specifed entity is visible.
     *
     * @param oEntity Entity to be checked.
     *
     * @return The visibility state for the layer of the entity.
     */
    private boolean isLayerVisible(VueEntity oEntity) {

        // Determine if the entity is on a visible layer.
        boolean bVisible = true;

        // Build cache on demand
        if ( layers == null ) {
           // The cache is built lazily and only after clearLayerCache sets it back to null. If
           // getLayers returns null, the cache stays null and every later call rebuilds it again.
           buildLayerCache();
        }
        
        int nCount = layers == null ? 0 : layers.length;
        if (nCount > 0 && oEntity.getEntityAttributes() != null) {
            Object oValue = oEntity.getEntityAttributes().
                    getPartAttribute(VueEntityAttributes.ATTRIB_LAYERINDEX);

            if (oValue != null && oValue instanceof Integer) {
                int nLayer = ((Integer)oValue).intValue();
                // A missing or out-of-range layer index, or an empty slot, leaves the entity
                // visible.
                if (nLayer >= 0 && nLayer < nCount && layers[nLayer] != null) {
                     bVisible = layers[nLayer].getState() != 0;
                }
            }
        }

        return bVisible;
    }
    // Cache to hold layers for speedy lookup.
    private PAN_LAYER[] layers = null;
    
    /**
     * Clears the layer cache so that layer visibility will be
     * recomputed.
     */
    protected void clearLayerCache() {
        layers = null;
    }
    
    /**
     * Builds the layer cache.
     */
    private void buildLayerCache() {
      
      PAN_LAYER[] aoLayers = getLayers();
      if ( aoLayers == null ) {
         return;
      }
      
      if (aoLayers.length == 0) {
         layers = new PAN_LAYER[0];
      } else {
         // Locate the array index of the highest layer.
         int nLayer = 0;
         for (int i = 0; i < aoLayers.length; i++) {
            nLayer = Math.max(nLayer, (int)aoLayers[i].getID());
         }

         // Store the layers in a cached array for easy lookup.
         layers = new PAN_LAYER[nLayer + 1];
         for (int i = 0; i < aoLayers.length; i++) {
            // Store the layer in the cache.
            nLayer = (int)aoLayers[i].getID();
            layers[nLayer] = aoLayers[i];
         }
      }
   }

    protected boolean isVisibleInTree(VueEntity oEntity) {

        // If an entity has children, then it is visible if
        // it or any of its children are visible.
        boolean bVisible = false;

        // A parent counts as visible if any descendant is visible. Its own geometry is checked
        // only when no child is visible.
        if (oEntity.getChildCount() > 0) {
            // Check the children.
            VueEntity[] oKids = oEntity.getChildren();
            for (int i = 0; !bVisible && oKids != null && i < oKids.length; i++) {
                bVisible = isVisibleInTree(oKids[i]);
            }

            // If the children aren't visible, check the current entity.
            if (!bVisible && oEntity.getGeometry() != null) {
                bVisible = isEntityVisible(oEntity);
            }
        } else {
            // Determine if the entity is visible only.
            bVisible = isEntityVisible(oEntity);
        }
        return bVisible;
    }

    private boolean areAncestorsVisible(VueEntity oEntity) {
        VueEntity oParent = oEntity.getParent();
        boolean bVisible = true;
        while (bVisible && oParent != null) {
            bVisible = isLayerVisible(oParent);
            oParent = oParent.getParent();
        }
        return bVisible;
    }

    /**
     * Determines if the entity is visible and its layer is visible.
     *
     * @param oEntity The Entity to determine visibility of.
     * @return If the entity is visible.
     */
    public boolean isEntityVisible(VueEntity oEntity) {
        if (oEntity == null) {
            Messages.debugMsg("Failed to check entity visibility: Entity not valid");
            return false;
        }

        return Vue3DUtil.isVisible(oEntity) && isLayerVisible(oEntity);
    }

    public void loadModelData(ModelDataRequest[] aoRequests, byte[] aoData) {
        Vector vVerifiedRequests = new Vector();
        try {
            if ( aoData != null ) {
                Vector vEntities = new Vector();
                Throwable oThrowable = null;
                boolean bSuccess = false;
                try {
                  // OutOfMemoryError is caught here so that whatever entities were already
                  // collected are still handed to the strategies below.
                  bSuccess = ModelTreeLoader.verifyMeshStream(this,vEntities, aoData, vVerifiedRequests);
               } catch (OutOfMemoryError oTrow) {
                  // Reported below together with the failure
                  oThrowable = oTrow;
                }
                
                if (!bSuccess) {
                  Messages.error("Failed to process model data", oThrowable);
               }

                // Update the strategies.
                int nCount = vEntities.size();
                if ( nCount > 0 ) {
                    EntityNode[] aoEntities = new EntityNode[nCount];
                    vEntities.copyInto(aoEntities);

                    // Check if the bounding box may have changed.
                    PAN_CtlRange oRange1 = new PAN_CtlRange();
                    PAN_CtlRange oRange2 = new PAN_CtlRange();
                    for (int i = 0; i < aoEntities.length; i++) {
                        if (aoEntities[i].getGeometry() != null) {
                           // An entity is invalidated only when its loaded geometry range differs
                           // from its initial bounding box by more than 0.01.
                           if (   aoEntities[i].getEntityInfo().getInitialBoundingBox(oRange1) != null 
                                && aoEntities[i].getGeometry().computeRange(oRange2) != null
                                && !oRange1.equals(oRange2, 0.01)) {
                               aoEntities[i].invalidateView();
                            }
                        }
                    }
                 
                    
                    getStrategies().updateEntities(aoEntities);
                    fireEvent(3, aoEntities, null);
                }
            }
        } catch (Throwable oTrowable) {
            Messages.error("Error while processing model data", oTrowable);
            return;
        } finally {
          if ( aoRequests != null ) {
              onModelDataLoaded(aoRequests, vVerifiedRequests);
          }          
            getStrategies().refresh();
        }
    }


    // Necessary for convenience method interop.
    public PAN_CtlPoint worldToClientPoint(PAN_CtlPoint oWorld, PAN_CtlPoint oClient) {
        return worldToClient(oWorld, oClient);
    }
    
    public PAN_CtlPolygon worldToClient( PAN_CtlPolygon oWorld, PAN_CtlPolygon oClient) {
       if ( oClient == null ) {
          oClient = new PAN_CtlPolygon(oWorld.npoints);         
       } 
  
       // The output polygon is resized to hold every input point. Each point is converted into an
       // existing slot, and npoints is set only after the loop.
       oClient.ensureCapacity(oWorld.npoints);
       oClient.bounds = null;       
       
       for ( int k = 0; k < oWorld.npoints; k++ ) {
           // The return value is dropped, so points that cannot be projected (w near zero) keep
           // whatever the slot held before.
           worldToClient(oWorld.points[k],oClient.points[k]);
       }
       
       oClient.npoints = oWorld.npoints;  // Mark as valid up to n points...
       
       return oClient;
    }    
    
    // Necessary for convenience method interop.
    public PAN_CtlPoint clientToWorldPoint(PAN_CtlPoint oClient, PAN_CtlPoint oWorld) {
      return clientToWorld(oClient, oWorld);
    }    
    public PAN_CtlPolygon clientToWorld( PAN_CtlPolygon oClient, PAN_CtlPolygon oWorld ) {
       if ( oWorld == null ) {
          oWorld = new PAN_CtlPolygon(oClient.npoints);         
       } 

       oWorld.ensureCapacity(oClient.npoints);
       oWorld.bounds = null;
       
       for ( int k = 0; k < oClient.npoints; k++ ) {
           clientToWorld(oClient.points[k],oWorld.points[k]);
       }
       
       oWorld.npoints = oClient.npoints;  // Mark as valid up to n points...
       
       return oWorld;
    }        
        
    /*
     * Returns whether someObject is the same as this.
     */
     public boolean equals(Object oSomeObject) {
        // Identity equality, so two models with the same content are never equal.
        return this == oSomeObject;
     }

   public VueEntity loadEntities(VueEntity oParent, byte[] aoRsrcData, int nViewId, Hashtable oParams)
   throws java.io.IOException, InterruptedException {
      if ( aoRsrcData == null ) {
         return null;
      }
      
      // Set the default root
      if ( oParent == null ) {
         oParent = this;
      }
      
      // Needed to know if hidden pmi entities are loaded.
      int nInitVis = getProfile().getInteger("Options","InitialVisibility",0);
      
      ModelTreeLoader.buildEntityTree(this, oParent, aoRsrcData, nInitVis, oParams);

      // The index is rebuilt after the tree is built so that getEntity can find the new entities.
      rebuildEntityIndex();

      ((EntityNode)oParent).invalidateView();
      VueEntity oChildEntity= null;
      // Looks for the most recently added child whose ID matches nViewId, scanning from the end.
      for ( int k = oParent.getChildCount()-1; k >= 0 && oChildEntity == null; k-- ) {
         oChildEntity = ((EntityNode)oParent).getChild(k);
         if ( oChildEntity.getID() != nViewId) {
            oChildEntity = null;
         }
      }
      
      if ( oChildEntity != null) {
         ViewTree oViewTree = getStrategies().getViewTree();
         if ( oViewTree != null) {
            oViewTree.attachEntity(oViewTree.getNode(oParent), oChildEntity);
         }   
         fireEvent(1,oChildEntity, null);
      }
      
      getStrategies().refresh();
      
      // Apply pmi view visibility
      if ( oChildEntity != null&& 0 == nInitVis) {
         int[] anPmiViewVisibility = 
              (int[])getEntityAttributes().getUserAttribute(VueModelAttributes.ATTRIB_PMI_VIEW_VISIBILITY);
         ((EntityAttributesImpl)oChildEntity.getEntityAttributes()).applyPmiViewVisibility(anPmiViewVisibility);
      }

      return oChildEntity;
   }   
      
   public void loadModel(byte[] aoRsrcData, Hashtable oParams) throws IOException, InterruptedException  {
      
      // Load all entities in the resource. Needed to know if
      // hidden pmi entities are loaded.
      int visibility = getProfile().getInteger("Options", "InitialVisibility", 0);
      ModelTreeLoader.buildEntityTree(this,null,aoRsrcData, visibility,oParams);
      rebuildEntityIndex();
      getStrategies().getOptions().setProfile(getProfile());
      getStrategies().addStrategy(new ModelRelevantStrategy(), 0.0);
      
      // The profile chooses between the tessellation and arrangement strategies, the default, and
      // the simple strategy.
      if (getProfile().getBoolean("Options", "3DPolicyManager", true)) {
         getStrategies().addStrategy( new TessellationTolerance(), 0.0);
         getStrategies().addStrategy( new StrategyPartArrangement(), 0.0);
      } else {
         getStrategies().addStrategy( new SimpleStrategy(), 0.0);
      }
      
      getStrategies().setJobGroup(getJobGroup());
      
      storePmiVisibility(0 == visibility);

      // Mass properties behavior from the profile, if valid
      int nMeshLogic = getProfile().getInteger("Options", "3DMASSPROP_MESH_BEHAVIOR", -1);
      if (MassPropertiesCalculator.isValidLogic(nMeshLogic)) {
         getEntityAttributes().setUserAttribute(VueModelAttributes.ATTRIB_MESH_LOGIC, new Integer(nMeshLogic));
      }
      int nSheetLogic = getProfile().getInteger("Options", "3DMASSPROP_SHEET_BEHAVIOR", -1);
      if (MassPropertiesCalculator.isValidLogic(nSheetLogic)) {
         getEntityAttributes().setUserAttribute(VueModelAttributes.ATTRIB_SHEET_LOGIC, new Integer(nSheetLogic));
      }
   }
   
   private void storePmiVisibility(boolean bApplyPmiViewVisibility) {
      com.melsanor.common.PMIProfile oPMIProfile = new com.melsanor.common.PMIProfile();
      oPMIProfile.setProfile(getProfile());

      if (bApplyPmiViewVisibility) {
         int[] anVisibility = oPMIProfile.getViewVisibility();
         getEntityAttributes().setUserAttribute(VueModelAttributes.ATTRIB_PMI_VIEW_VISIBILITY, anVisibility);
      }
      
      boolean[] abTreeVisibility = oPMIProfile.getTreeVisibility();
      getEntityAttributes().setUserAttribute(VueModelAttributes.ATTRIB_PMI_TREE_VISIBILITY, abTreeVisibility);
   }

   public StrategyManager getStrategies() {
      return strategies;
   }

   //-----------------------------------------------------------------------------
   // Clean-up of resources associated with 3D
  public void dispose(Hashtable oEntityToNode) {
      // The base class is disposed first; after that the helper objects are released, and any
      // later camera or strategy access fails.
      super.dispose(oEntityToNode);
      selector = null;  
      rayTrace = null;
      highlight = null;
      sectioning = null;
      camera = null;
      
      if ( updateTracker != null ) {  
         updateTracker.clear();
         updateTracker = null;
      }
      if ( strategies != null ) {
         strategies.dispose();
         strategies = null;
      }
   }

   /**
    * Sets the modifiers to be used for this model.
    * @param aoModifiers Modifiers list (if it is null, no modification is applied to the model).
    * @param bReset Reset.
    */
   public void setModifiers(NodeModifier aoModifiers[], boolean bReset) {
      
      
      // Set up an array to return all the updated entities
      Vector vUpdatedEntities = new Vector();
      
      // Index the modifiers by entity ID.
      Hashtable oModifierTable = null;
      if ( aoModifiers != null ) {
         // Capacity is one more than the count with load factor 1.0, so the table is filled
         // without rehashing. A later modifier with the same ID replaces an earlier one.
         oModifierTable = new Hashtable(aoModifiers.length+1,1.0f);
         for ( int k = 0; k < aoModifiers.length; k++ ) {
            oModifierTable.put(new Integer(aoModifiers[k].getID()), aoModifiers[k]);
         }
      }
      
      // Apply the modifiers
      applyModifiers(null, this, oModifierTable,null, bReset, vUpdatedEntities);
      
      // Notify about the updated entities
      if ( vUpdatedEntities.size() > 0 ) {
         VueEntity[] aoUpdated = new VueEntity[vUpdatedEntities.size()];
         vUpdatedEntities.copyInto(aoUpdated);
         fireEvent(28, aoUpdated, null, true);
      }
   }
   
   /**
    * Clean up the attributes of all the entities and apply the modifications
    * defined for the specified entity (this method is invoked recursively adjusting
    * the entity that is passed as a paramenter).
    */
   private void applyModifiers( VueEntity oParentEntity, VueEntity oEntity, Hashtable oModifiersTable, NodeModifier oParentModifier, boolean bReset, Vector vUpdateList) {

      // Check if the current modifier applies, or if we need to use the
      // one defined for the parent.
      NodeModifier oModifier = null;
      boolean bInheritedFromParent = false;
      
      if ( oModifiersTable != null ) {
         oModifier = (NodeModifier)oModifiersTable.get(new Integer(oEntity.getID()));
      }
     
      if ( oModifier == null ) {
         // With no modifier of its own, the entity inherits its parent's modifier. Inherited
         // modifiers never apply a transform, and they apply a section only when it has the
         // create-section option.
         oModifier = oParentModifier;
         bInheritedFromParent = true;
      }
      
      boolean bUpdated = false;
      if ( oModifier != null ) {
         bUpdated = applyModifier(oEntity, oModifier, bInheritedFromParent,bReset, false, false);
      } else {
         // Reset the entity default attributes because we're not changing anything!
         if ( bReset ) {
            bUpdated = resetAttributes(oEntity, false, false);
         }
      }

      // Add to the updated list
      if ( bUpdated ) {
         vUpdateList.addElement(oEntity);
      }
      
      // Run the changes for each child
      if ( oEntity.getChildCount() > 0 ) {
         VueEntity[] aoChildren = oEntity.getChildren();               
         // The loop is bounded by getChildCount rather than the array length; the two are expected
         // to agree.
         for ( int k = 0; k < oEntity.getChildCount(); k++ ) {
            applyModifiers(oEntity, aoChildren[k], oModifiersTable,oModifier, bReset, vUpdateList);
         }   
      }      
   }
   
   /**
    * Applies the specified modifier to an entity.
    * @param oEntity The entity to update the attributes too.
    * @param oModifier The node modifier for the entity.
    * @param bInheritedFromParent Flag indicationg that the modifiers were inherited from a parent entity.
    * @param bReset Flag to indicate of the attributes should be reset if the modifier does not apply to them.
    * @param bAnimation Animation.
    * @param bSetLocalOnly Flag indicating if only the local attributes should be set/reset.
    * @return If changes have been performed.
    */
   private boolean applyModifier(VueEntity oEntity, NodeModifier oModifier, boolean bInheritedFromParent, boolean bReset, boolean bAnimation, boolean bSetLocalOnly) {
      boolean bChanged = false;
      
      if (oEntity == null || oModifier == null) {
         return bChanged;
      }
      
      Object oValue = null;
      
      // Transformation
      if ((oModifier.getType() & 1) != 0 && !bInheritedFromParent) {
         bChanged |= setEntityTransform(oEntity, oModifier.getTransform(), bAnimation, true);
      } else if (bReset) { // just resetAttributes(...)
         // In reset mode, a property the modifier does not set is cleared back to its default.
         bChanged |= setEntityTransform(oEntity, null, bAnimation, true);
      }
      
      // Color
      oValue = null;
      if ((oModifier.getType() & 0x10) != 0 && oModifier.getColor() != -1) {
         oValue = new Color(Util.winToJRGB(oModifier.getColor()));
         bChanged |= setAttribute(oEntity, VueEntityAttributes.ATTRIB_COLOR, oValue, bAnimation, bSetLocalOnly);
      } else if (bReset) { // just resetAttributes(...)
         bChanged |= setAttribute(oEntity, VueEntityAttributes.ATTRIB_COLOR, null, bAnimation, bSetLocalOnly);
      }

      // Translucency
      oValue = null;
      if ((oModifier.getType() & 2) != 0 && oModifier.getTranslucency() != -1) {
         oValue = new Double(oModifier.getTranslucency());
         bChanged |=  setAttribute(oEntity, VueEntityAttributes.ATTRIB_TRANSPARENCY, oValue, bAnimation, bSetLocalOnly);
      } else if (bReset) { // just resetAttributes(...)
         bChanged |= setAttribute(oEntity, VueEntityAttributes.ATTRIB_TRANSPARENCY, null, bAnimation, bSetLocalOnly);
      }
            
      // Visibility 
      oValue = null;
      if ((oModifier.getType() & 8) != 0) {
         oValue = oModifier.getVisibility() ? Boolean.TRUE : Boolean.FALSE;
         bChanged |= setAttribute(oEntity, VueEntityAttributes.ATTRIB_VISIBILITY, oValue, bAnimation, bSetLocalOnly);
      } else if (bReset) { // just resetAttributes(...)
         bChanged |= setAttribute(oEntity, VueEntityAttributes.ATTRIB_VISIBILITY, null, bAnimation, bSetLocalOnly);
      }
      
      // Render Mode
      oValue = null;
      if ((oModifier.getType() & 4) != 0 && oModifier.getRenderMode() != -1) {
         oValue = new Integer(oModifier.getRenderMode());
         bChanged |= setAttribute(oEntity, VueEntityAttributes.ATTRIB_RENDERMODE, oValue, bAnimation, bSetLocalOnly);
      } else if (bReset) { // just resetAttributes(...)
         bChanged |= setAttribute(oEntity, VueEntityAttributes.ATTRIB_RENDERMODE, null, bAnimation, bSetLocalOnly);
      }
      
      // Section
      oValue = null;
      if ((oModifier.getType() & 0x20) != 0 && (!bInheritedFromParent || oModifier.getOptionCreateSection())) {        
        // If the section point is null, a null value is passed on, which removes any existing
        // section.
        if(oModifier.getSectionPoint() != null) {
           SectioningOptions oOptions = new SectioningOptionsImpl();

           oOptions.setOptionShowFront(oModifier.getOptionShowFront());
           oOptions.setOptionShowBack(oModifier.getOptionShowBack());
           oOptions.setOptionShowEdges(oModifier.getOptionShowEdges());
           
           oOptions.setPlaneOrigin(oModifier.getSectionPoint());
           oOptions.setPlaneNormal(oModifier.getSectionNormal());
           oOptions.setOptionCreateSection(oModifier.getOptionCreateSection());
           oOptions.setOptionShowShadedSection(oModifier.isSectionShaded());
           oOptions.enable(oModifier.isEnabled());

           oValue = oOptions;
        }
        
        bChanged |= setAttribute(oEntity, VueEntityAttributes.ATTRIB_SECTION, oValue, bAnimation, bSetLocalOnly);
      } else if (bReset) { // just resetAttributes(...)
         bChanged |= setAttribute(oEntity, VueEntityAttributes.ATTRIB_SECTION, null, bAnimation, bSetLocalOnly);
      }     

      return bChanged; 
   }
   
   /**
    * Resets the default attributes for a VueEntity.
    * @param oEntity The entity to reset.
    * @param bAnimation Animation
    * @param bSetLocalOnly Flag to indicated if only the local attributes should be reset.
    * @return if attributes reset
    */
   private boolean resetAttributes(VueEntity oEntity, boolean bAnimation, boolean bSetLocalOnly) {
      
      boolean bChanged = false;

      bChanged |= setEntityTransform(oEntity, null, bAnimation, true);
      bChanged |= setAttribute(oEntity, VueEntityAttributes.ATTRIB_VISIBILITY, null, bAnimation, bSetLocalOnly);      
      bChanged |= setAttribute(oEntity, VueEntityAttributes.ATTRIB_TRANSPARENCY, null, bAnimation, bSetLocalOnly);
      bChanged |= setAttribute(oEntity, VueEntityAttributes.ATTRIB_SECTION, null, bAnimation, bSetLocalOnly);
      bChanged |= setAttribute(oEntity, VueEntityAttributes.ATTRIB_RENDERMODE, null, bAnimation, bSetLocalOnly);
      bChanged |= setAttribute(oEntity, VueEntityAttributes.ATTRIB_COLOR, null, bAnimation, bSetLocalOnly);
      
      return bChanged;
   }
   
   private boolean setEntityTransform(VueEntity oEntity, HMatrix oTransform, boolean bAnimation, boolean bUserSet) {
      return ((EntityTransformImpl)oEntity.getEntityTransform()).setTransform(oTransform, bAnimation, bUserSet);
   }
   
   private boolean setAttribute(VueEntity oEntity, Object oKey, Object oValue, boolean oAnimate, boolean oUserSet) {
      EntityAttributesImpl oAttributes = (EntityAttributesImpl)oEntity.getEntityAttributes();
      
      // Section attributes go through the sectioning service instead of the plain attribute store,
      // so that existing section options are updated in place.
      if ( oKey == VueEntityAttributes.ATTRIB_SECTION ) {
         
         SectioningImpl oSectioning = (SectioningImpl)getSectioning();
         SectioningOptions oOldProps = (SectioningOptions)oAttributes.getUserAttribute(VueEntityAttributes.ATTRIB_SECTION);         
         boolean bChanged = false;
         
         if ( oValue == null ) {
            bChanged = (oOldProps != null);
            if ( bChanged ) {
                    oSectioning.removeSectioning(new VueEntity[] {oEntity}, oAnimate);
            }
         } else {
            SectioningOptions oNewProps = (SectioningOptions)oValue;
            
            if ( !oNewProps.equals(oOldProps) ) {
               // Explicitely set the properties/attributes
               if ( oOldProps == null ) {
                  // Without earlier options for this entity, the options are obtained from the
                  // sectioning service and then changed.
                  oOldProps = oSectioning.getSectioning(new VueEntity[] {oEntity});
            }
                 
               oOldProps.setOptionShowFront(oNewProps.getOptionShowFront());
               oOldProps.setOptionShowBack(oNewProps.getOptionShowBack());
               oOldProps.setOptionShowEdges(oNewProps.getOptionShowEdges());
               
                    oOldProps.setPlaneOrigin(oNewProps.getPlaneOrigin(null));
                    oOldProps.setPlaneNormal(oNewProps.getPlaneNormal(null));
                    oOldProps.setOptionCreateSection(oNewProps.getOptionCreateSection());
                    oOldProps.setOptionShowShadedSection(oNewProps.getOptionShowShadedSection());
                    oOldProps.enable(oNewProps.isEnabled());
                    
                    // Update the options
                    oSectioning.updateSectioning(oOldProps, oAnimate);                                 
               
               bChanged = true;
            }
         }
         
         return bChanged;
      } else {         
         return oAttributes.setAttribute(oKey, oValue, oAnimate, oUserSet);
      }
   }

    protected void onModelDataLoaded ( ModelDataRequest[] aoRequests, Vector vVerifiedRequests ) {
        // Nothing - default implementation.
    }

    public void submitRequest ( Object oRequest ) {
        dispatchRequest(oRequest);
    }

  /**
    * Queues an update request for a geometry entity.
    */
   public void scheduleGeometryUpdate(GeomEntity oGeometry, int nType, double dValue, boolean bAnimate) {
       dispatchRequest ( new GeometryRequest ( this,oGeometry, nType, dValue, bAnimate ) );
   }

    private void dispatchRequest ( Object oRequest ) {
        RequestHandlerJob oJob = getRequestHandlerJob ();
        if ( oJob != null ) {
            oJob.addRequest ( oRequest );
        } else processRequest(oRequest);
    }

    public void clearGeometryFlag(GeomEntity oGeometry, byte nType) {
        RequestHandlerJob job = getRequestHandlerJob();
        if ( job != null ) {
            // A placeholder request with the same geometry is built to drop the queued update,
            // which relies on how GeometryRequest compares requests. The flag is set straight away
            // either way.
            job.removeRequest(new GeometryRequest(this, oGeometry, 0, 0.0, false));
        }
        setGeometryFlag(oGeometry, nType);
    }

    public void processRequest ( Object oRequest ) {
        if ( oRequest instanceof GeometryRequest ) {
            GeometryRequest oGeomReq = (GeometryRequest)oRequest;
            // Remove duplicates
            if (updateTracker.isNewUpdate(oGeomReq.getGeometry(), oGeomReq.getType(), oGeomReq.getValue(), oGeomReq.isAnimated())) {
                // Get the geometry entity.
                GeomEntity oGeometry = oGeomReq.getGeometry();

                // Find all of the VueEntities that use the Geometry.
                VueEntity[] aoEntities = getDescendants(new GeometryEntityFilter(this, oGeometry));
                if (aoEntities != null && aoEntities.length > 0) {
                    getStrategies().updateEntities(aoEntities);
                    fireEvent(3, aoEntities, null);
                }
            }
        } else {
            // Otherwise the request carries model data.
            Object oPacket[] = (Object[])oRequest;
            loadModelData((ModelDataRequest[])oPacket[0], (byte[])oPacket[1]);
        }
    }

    public EntityHandler getGeometryBounds() {
        return updateTracker.getBoundsHandler();
    }

   private final Hashtable entityDefinitionsByType = new Hashtable(23);
   private final Vector entityDefinitionList = new Vector();

    protected void registerEntityDefinition ( EntityDefinition oDefinition ) {
        entityDefinitionsByType.put(oDefinition.getType(),oDefinition);
        entityDefinitionList.addElement(oDefinition);
    }

    protected void clearEntityDefinitions() {
        entityDefinitionsByType.clear();
        entityDefinitionList.removeAllElements();
    }

    public int getEntityDefinitionsNum() {
        return entityDefinitionList.size();
    }

    public VueEntityDefinition getEntityDefinition(int nComponentId) {
     // The index is a position in registration order; an index out of range throws.
     return (VueEntityDefinition)entityDefinitionList.elementAt(nComponentId);
    }

    public Enumeration getEntityDefinitions () {
        return entityDefinitionList.elements();
    }

    public VueEntityDefinition getEntityDefinition(String name) {
        return (VueEntityDefinition) entityDefinitionsByType.get(name);
    }


    public void reloadEntityDefinitions () {
        try {
                clearEntityDefinitions();
                byte[] data = getEntityDefinitionsData();
                ByteArrayInputStream ibs = new ByteArrayInputStream(data);
                ModelTreeLoader.readEntityDefinitions(
                        this, new ConvertedInputStream(ibs, true, true));
        } catch ( Exception e ) {
            Messages.error("Exception while reloading entity definitions.", e);
        }
    }

    public boolean ensureEntityAttributes(VueEntity[] oEntities) {
        if (oEntities == null) {
            oEntities = getDescendants(new EntityTypeFilter());
        }

        // Create the list of entity ids that need to have attrs loaded.
        Vector vEntitiesToProcess = new Vector();
        // A null argument means every descendant. Entities whose attributes are locked have
        // already been loaded and are skipped.
        for (int i=0; i< oEntities.length; i++) {
            EntityAttributesImpl oAttr = (EntityAttributesImpl)oEntities[i].getEntityAttributes();
            if (!oAttr.isLocked()) {
                vEntitiesToProcess.addElement(oEntities[i]);
            }
        }
        if (vEntitiesToProcess.size() > 0) {
            int[] anIds = new int[vEntitiesToProcess.size()];
            for (int i=0; i<anIds.length; i++) {
                anIds[i] = ((VueEntity)vEntitiesToProcess.elementAt(i)).getID();
            }
            try {
                byte[] abAttributesStream = get3DEntityAttributes(anIds);
                ByteArrayInputStream ibs = new ByteArrayInputStream(abAttributesStream);
                ConvertedInputStream cis = new ConvertedInputStream(ibs,true,true);

                int nEntID, nCount = cis.readInt();

                // The stream must list the entities in the same order and number as the request;
                // any mismatch abandons the load and returns false. Entities read before the
                // mismatch stay locked.
                if (nCount != vEntitiesToProcess.size()) {
                    throw new Exception("Entity count doesn't match!");
                }
                for (int i=0; i<nCount; i++ ) {
                    nEntID = cis.readInt();
                    VueEntity oEntity = (VueEntity)vEntitiesToProcess.elementAt(i);
                    if ( nEntID != oEntity.getID() ) {
                        throw new Exception("Entity ID doesn't match!");
                    }
                    Hashtable oAttributeTable = AttributeReader.readAttributeTable(cis);
                    if ( oAttributeTable == null ) {
                        throw new Exception("Can'r read attributes for entity "+nEntID);
                    }
                    if (oAttributeTable != null) {
                        EntityAttributesImpl oAttr = (EntityAttributesImpl)oEntity.getEntityAttributes();
                        Enumeration oKeys = oAttributeTable.keys();
                        while (oKeys.hasMoreElements()) {
                            Object oKey = oKeys.nextElement();
                            oAttr.putPartAttribute(oKey, oAttributeTable.get(oKey));
                        }
                        // Locking marks the attributes as loaded, so later calls do not fetch them
                        // again.
                        oAttr.lock();
                    }
                }
            } catch (Exception ex) {
                Messages.error("Exception while loading 3d entity attributes",ex);
                return false;
            }
        }
        return true;
    }

    public double getViewScale() {
        return ((ViewCamera)getCamera()).getViewScale();
    }

    public void setViewScale(double dViewScale) {
        ((ViewCamera)getCamera()).setViewScale(dViewScale);
    }
    public double getZoomOffset() {
        return 0.0d;
    }

    protected void invalidateView() {
        super.invalidateView();
        ((ViewCamera)getCamera()).invalidate();
    }
    
    private  void rebuildEntityIndex() {
       synchronized(entitiesById) {
          entitiesById.clear();
          addToIndex(this, entitiesById);
       }
    }
    
    private void addToIndex(VueEntity oEntity, IntHashtable oIndexTable) {          
          oIndexTable.put(oEntity.getID(), oEntity);
          
          // Load recursively...
          VueEntity oChildren[] = oEntity.getChildren();
          if ( oChildren != null ) {
             for ( int k = 0; k < oChildren.length; k++ ) {
                addToIndex(oChildren[k], oIndexTable);
             }
          }
    }
    
    private void removeFromIndex(VueEntity oEntity) {
       synchronized(entitiesById) {
          removeTreeFromIndex(oEntity,entitiesById);
       }
    }
    private void removeTreeFromIndex(VueEntity oEntity, IntHashtable oIndexTable) {
       oIndexTable.remove(oEntity.getID());
       
       // Remove recursively...
       VueEntity[] oChildren = oEntity.getChildren();
       if ( oChildren != null ) {
          for ( int k = 0; k < oChildren.length; k++ ) {
             removeTreeFromIndex(oChildren[k], oIndexTable);
          }
       }
    }
    
    //-----------------------------------------------------------------------------
    // Geometry Caching -- (So it isn't searched for on EVERY request!
    //-----------------------------------------------------------------------------
    private final IntHashtable entitiesByGeometry = new IntHashtable();
    
    public VueEntity[] getEntitiesByGeometry (int nGeometryId ) {
       Vector vBucket = (Vector)entitiesByGeometry.get(nGeometryId);
       VueEntity[] aoEntities = null;
       if ( vBucket != null && vBucket.size() > 0 ) {
          aoEntities = new VueEntity[vBucket.size()];
          vBucket.copyInto(aoEntities);
       }
       return aoEntities;
    }
    
    /**
     * Registers the entity with the model under its geometry id.
     */
    void registerGeometryEntity ( VueEntity oEntity ) {
       GeomEntity oGeometry = oEntity.getGeometry();
       if ( oGeometry != null ) {
          Vector vBucket = (Vector)entitiesByGeometry.get(oGeometry.getType());
          if ( vBucket == null ) {
             vBucket = new Vector();
             entitiesByGeometry.put(oGeometry.getType(), vBucket);
          }
          vBucket.addElement(oEntity);
       }
    }
    
    /**
     * Removes the entity and its descendants from the geometry cache.
     */
    void unregisterGeometryEntity ( VueEntity oEntity ) {
       GeomEntity oGeometry = oEntity.getGeometry();
       if ( oGeometry != null ) {
          Vector vBucket = (Vector)entitiesByGeometry.get(oGeometry.getType());
          if ( vBucket != null ) {
             vBucket.removeElement(oEntity);
             // An empty bucket is removed, so getEntitiesByGeometry never returns an empty array;
             // it returns null instead.
             if ( vBucket.size() == 0 ) {
                entitiesByGeometry.remove(oGeometry.getType());
             }
          }
       }
       
       // Recursively unregister geometry for children.
       VueEntity[] aoChildren = oEntity.getChildren();
       if ( aoChildren != null ) {
          for ( int k = 0; k < aoChildren.length; k++ ) {
             unregisterGeometryEntity(aoChildren[k]);
          }
       }
    }
    
}
