package com.melsanor.smaction;

import com.melsanor.core.ConvertOptions;
import com.melsanor.core.ConvertOptions2D;
import com.melsanor.core.HMatrix;
import com.melsanor.core.NodeModifier;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.TreeModifier;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueCamera;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueLighting;
import com.melsanor.util.Util;
import com.melsanor.vueaction.VueActionFileConvert;
import com.melsanor.vuebean.Vue3DController;

@SuppressWarnings("serial")
public class SMActionFileConvert extends VueActionFileConvert {
    private final static String convertMenuKey = "FILE_CONVERT";
    
    public SMActionFileConvert() {
        super(convertMenuKey);
    }
    
    //=========================================================================
    // protected Methods
    //=========================================================================    
    /**
      * Converts the model.
      *
      * @param options Options to convert the model.
      */
   protected void convert(ConvertOptions options) {
       // Only 2D options get a computed range and a tree modifier; any other options are passed
       // through unchanged.
       if(options instanceof ConvertOptions2D) {
           ConvertOptions2D options2D = (ConvertOptions2D)options;
           // Both helpers read getArea, so they must run before setArea(1) overwrites it.
           // Otherwise both would see area 1.
           options2D.setInputRange(computeViewRange(options2D));
           options2D.setTreeModifier(buildTreeModifier(options2D));
           // Reset the area since the input range already holds the computed range.
           options2D.setArea(1);
           getPerformer().convert(options2D);
       } else {
         getPerformer().convert(options);
       }
   }
   
   //=========================================================================
   // private Methods
   //=========================================================================      
   /**
    * Build the tree modifier used for thumbnail and capture to file.
    * Only build the other information if it is a 3D view.
    *
    * @param options2D Output options.
    * @return Built tree modifier.
    */
    private TreeModifier buildTreeModifier(ConvertOptions2D options2D) {
    	// Outside a 3-D page, no tree modifier is built and null is set.
    	if(!getPerformer().is3dPage()) {
    		return null;
    	}
    	
       Vue3DController v3DCtlr = getPerformer().getController().get3DController();
       PAN_CtlPoint pt  = new PAN_CtlPoint();
       PAN_CtlRange range = new PAN_CtlRange();
       TreeModifier mod = new TreeModifier();
       VueCamera camera = v3DCtlr.getCamera();
       HMatrix viewTransform = camera.getModelTransform(null);
       
       // Get the transform to place the root node at the origin.
       // Used only for area type 0.
       if (options2D.getArea() == 0) {
          HMatrix rootTransform =
             v3DCtlr.getVueEntity().getEntityTransform().getCompleteTransform(null);

          // Get the bounding box for the model.
          PAN_CtlRange modelRange =
             v3DCtlr.getVueEntity().getEntityInfo().
             getBoundingBox(range).getMaxExtents(range);
          // Transform to the root node's frame.
          modelRange = Vue3DUtil.transform(
             rootTransform, modelRange, null, modelRange);
          // Get the center of the bounding box.
          pt = modelRange.center(pt);
          // Transfrom to camera's space and negate.
          pt = viewTransform.transform(pt, pt).scale(-1.0);
          // Translate to the origin.
          rootTransform.loadIdentity();
          // rootTransform is reset to identity and reused to hold only the centering translation.
          rootTransform.translate(pt, true);
          // Multiply the transform to the overall transform.
          viewTransform = rootTransform.mult(viewTransform);

       }
       // Place the viewpoint transform in the tree modifier.
       mod.setModelTransform(viewTransform);

       // Place viewpoint position in tree modifier.
       mod.setCameraPosition(camera.getCameraPosition(pt));

       // Place the view direction in the tree modifier.
       mod.setCameraTargetPosition(camera.getCameraTargetPosition(pt));

       // Place camera up direction in the tree modifier.
       mod.setCameraUpDirection(camera.getCameraUpDirection(pt));

       // Set the node modifiers of the tree modifier.
       NodeModifier [] nodes = v3DCtlr.getModifiers();
       // If only convert selected area then make only the
       // selected entities visible.
       if (options2D.getArea() == 3) {
           VueEntity [] entities = 
          v3DCtlr.getSelector().get();
           for (int i = 0;i < nodes.length && entities != null;i++) {
              // Set each visibility to false and only set select entities visible.
              nodes[i].addType(8);
              nodes[i].setVisibility(false);
              for (int j = 0;j < entities.length;j++) {
                 if (nodes[i].getID() == entities[j].getID()) {
                    nodes[i].setVisibility(true);
                }
              }
           }
       }
       mod.setNodeModifiers(nodes);
       // Set the light modifications in the tree modifier.
       applyLighting(v3DCtlr, mod);

       return mod;
    }
    //------------------------------------------------------------------------
    /**
     * Apply all of the lighting modifications to the tree modifier used when
     * capturing the view to a file.
     *
     * @param v3DCtlr Controller for lighting.
     * @param mod TreeModifier being built
     */
    private void applyLighting(Vue3DController v3DCtlr, TreeModifier mod) {
       VueLighting lighting = v3DCtlr.getLighting();
       // Get the maximum number of sources.
       int numMax = lighting.getMaxSources();
       // Determine the number enabled lights.
       int count = 0;
       // A first pass counts the enabled lights so the arrays are sized exactly. The second pass
       // fills them in the same index order. Example: with lights 0 and 3 enabled out of 8, count
       // is 2 and slot 1 holds light 3.
       for (int i = 0;i < numMax;i++) {
          if (lighting.isEnabled(i)) {
             count++;
          }
       }
       // If there are enabled lights then place them in the tree modifier and indicate
       // that the lights are set.
       if (count > 0) {
          mod.setIsLightSet(true);
          mod.setAmbientLight(lighting.getAmbientLight());
          int j = 0;
          PAN_CtlPoint [] positions = new PAN_CtlPoint[count];
          int [] colors = new int[count];
          for (int i = 0;i < numMax;i++) {
             // If the light is enabled then place the information in the tree modifier.
             if (lighting.isEnabled(i)) {
                // Colors are converted with Util.jToWinRGB before they are stored.
                colors[j] = Util.jToWinRGB(lighting.getColor(i));
                positions[j] = lighting.getPosition(i, null);
                j++;
             }
          }
          mod.setNumLightSources(count);
          mod.setLightColors(colors);
          mod.setLightPositions(positions);
       }
       else {
          // If there are no enabled lights then indicate that the lights are not used.
          mod.setIsLightSet(false);
       }
    }    
    //------------------------------------------------------------------------
    /**
     * Compute the view range based on the options.
     *
     * @param options2D Output options
     * @return View range
     */
    private PAN_CtlRange computeViewRange(ConvertOptions2D options2D) {
        getPerformer().getFileInfo();
        Vue3DController v3DCtlr = 
            getPerformer().getController().get3DController();
        PAN_CtlRange boundingBox;
        PAN_CtlRange tempBox;
       
        // If viewing full screen then get the frame size from
        // the graphics controller.
        if (options2D.getArea() == 1) {
           boundingBox = getPerformer().getController().getViewExtents();

        } // Only selected entities are captured so compute their bounding box.
        else if (options2D.getArea() == 3) {
           VueEntity [] entities = v3DCtlr.getSelector().get();
           tempBox = new PAN_CtlRange(Vue3DUtil.getBoundingBox(entities));
           HMatrix viewTransform = 
              v3DCtlr.getCamera().getModelViewTransform(null);
           boundingBox = Vue3DUtil.transform(
              viewTransform, tempBox, null, tempBox);
        } // Only the model is captured so compute the bounding box of it.
        else { 
            tempBox = new PAN_CtlRange();
            new PAN_CtlPoint();
            // Get the complete transform for the root node.
            HMatrix rootTransform = 
                v3DCtlr.getVueEntity().getEntityTransform().
                getCompleteTransform(null);
            // Get the bounding box for the model.
            PAN_CtlRange modelRange = 
                v3DCtlr.getVueEntity().getEntityInfo().
                getBoundingBox(tempBox).getMaxExtents(tempBox);
            // Transform to the root node's frame.
            boundingBox = Vue3DUtil.transform(
            rootTransform, modelRange, null, modelRange);
            // The model box is moved to the translation of the camera's view transform applied to
            // the root transform.
            boundingBox.moveTo(v3DCtlr.getCamera().getViewTransform(
                 rootTransform).getTranslation(null));
        }
        return boundingBox;
    }   
}
