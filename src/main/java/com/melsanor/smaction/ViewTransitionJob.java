/*
 * Animates the camera from one view to another over about 600 ms. Each frame derives a fraction t
 * from the time since the start and interpolates position, target, up direction and view extents
 * through the action. It then blends the rotation matrices, applies all of these to the camera and
 * sleeps 20 ms. Only the final model-transform call passes true; the earlier camera setters pass
 * false.
 */
package com.melsanor.smaction;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.job.Job;
import com.melsanor.jvue3d.VueCamera;

/**
 * Asynchronous transition between view orientations.
 */
class ViewTransitionJob extends Job {
   /**
    * Milliseconds on the System.currentTimeMillis clock, since t is measured against it.
    */
   private final long startTime;
   private final PAN_CtlPoint fromPosition;
   private final PAN_CtlPoint toPosition;
   private final PAN_CtlPoint fromTarget;
   private final PAN_CtlPoint toTarget;
   private final PAN_CtlPoint fromUp;
   private final PAN_CtlPoint toUp;
   private final VueCamera camera;
   private final PAN_CtlRange fromExtents;
   private final PAN_CtlRange toExtents;
   private final HMatrix fromRotation;
   private final HMatrix toRotation;
   private final SMActionViewViews action;

   ViewTransitionJob(SMActionViewViews action, 
                         final String name, 
                         final long startTime,
                         final PAN_CtlPoint fromPosition,
                         final PAN_CtlPoint toPosition,
                         final PAN_CtlPoint fromTarget,
                         final PAN_CtlPoint toTarget,
                         final PAN_CtlPoint fromUp,
                         final PAN_CtlPoint toUp,
                         final VueCamera camera,
                         final PAN_CtlRange fromExtents,
                         final PAN_CtlRange toExtents,
                         final HMatrix fromRotation,
                         final HMatrix toRotation) {
      super(name);
      this.action = action;
      this.startTime = startTime;
      this.fromPosition = fromPosition;
      this.toPosition = toPosition;
      this.fromTarget = fromTarget;
      this.toTarget = toTarget;
      this.fromUp = fromUp;
      this.toUp = toUp;
      this.camera = camera;
      this.fromExtents = fromExtents;
      this.toExtents = toExtents;
      this.fromRotation = fromRotation;
      this.toRotation = toRotation;
   }
   
   @SuppressWarnings({"MagicNumber"})
   public void doWork() {
      
      double t = 0;
      // The loop always runs at least once and ends after a frame computed with t equal to 1.
      do {
         final double dur = 600;//ms
         // For example, 300 ms after the start gives t = 0.5, and 900 ms gives 1.5, which is then
         // clamped to 1.
         t = (1.0 / dur) * (System.currentTimeMillis() - this.startTime);
         // A zero elapsed time is raised to 0.04 so that the first frame already moves.
         if (t == 0) t = 0.04 ;
         else if (t > 1) t = 1;
         final PAN_CtlPoint tpos = SMActionViewViews.interpolate(action, 
               this.fromPosition, this.toPosition, t);
         final PAN_CtlPoint ttarget = SMActionViewViews.interpolate(action, 
               this.fromTarget, this.toTarget, t);
         final PAN_CtlPoint tup = SMActionViewViews.interpolate(action, 
               this.fromUp, this.toUp, t);
         
         this.camera.setCameraPosition(tpos, false);
         this.camera.setCameraTargetPosition(ttarget, false);
         this.camera.setCameraUpDirection(tup, false);
         
         final PAN_CtlPoint tminrg = SMActionViewViews.interpolate(action,
                                    this.fromExtents.min, 
                                 this.toExtents.min, t);
         final PAN_CtlPoint tmaxrg = SMActionViewViews.interpolate(action,
                                    this.fromExtents.max, 
                                    this.toExtents.max, t);
         SMActionViewViews.get3DController(action).setViewExtents(
                  new PAN_CtlRange(tminrg, tmaxrg));
         final HMatrix m = new HMatrix();
         // The source rotation is slerped at t into m, and the result is multiplied by the target
         // rotation.
         this.fromRotation.slerp(t, m);
         final HMatrix mvt = m.mult(this.toRotation);

         //now update the model transform
         this.camera.setModelTransform(mvt, true);
          
         // The 20 ms pause sets the pace, roughly 30 frames over the duration. An interrupt only
         // cuts one pause short and does not stop the animation.
         try {
            Thread.sleep(20);
         } catch (InterruptedException e) {
            //Ignore
         }
      } while (t < 1);
   }
}
