/*
 * Rebuilds one entity's silhouette through its renderer. First, when the entity's owning model has
 * no root renderer, it creates the renderer tree for that model so the renderer lookup can
 * succeed. The build runs on the current GL context or, if there is none, on the owner's drawable
 * context, which is made current and then released. Any error thrown by the build is logged at
 * debug level 50 and not rethrown, so the caller's thread keeps running.
 */
package com.melsanor.jvue3d.gl;

import com.melsanor.jvue3d.VueEntity;
import com.melsanor.util.Messages;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLContext;

/**
 * Updates the silhouette display list with a current context.
 */
class SilhouetteUpdater implements Runnable {
	private final VueModelGLView owner;
	private VueEntity entity;

	SilhouetteUpdater(VueModelGLView owner, VueEntity entity) {
		this.owner = owner;
		this.entity = entity;
	}

	public void run() {
		// initialize renderers if the root has none
		VueEntity model = VueModelGLView.getOwnerModelOf(owner, entity);
		EntityRenderer root = VueModelGLView.getRendererOf(owner, model);
		if (root == null) {
			VueModelGLView.createRendererTreeOf(owner, model);
		}

		// get current context
		GLContext context = GLContext.getCurrent();
		if (context != null) {
			try {
				VueModelGLView.getRendererOf(owner, entity).buildSilhouette(context.getGL(), entity, owner);
			}
			catch (Throwable t) {
				Messages.debugMsg(50, "OGLDR.updateSilhouetteDisplayList: error in " +
						"loadSilhouetteDL " + entity, t);
			}
		}
		else {
			// take the context from the drawable
			GLAutoDrawable drawable = VueModelGLView.getDrawableOf(owner);
			if (drawable != null) {
				context = drawable.getContext();
				if (context != null && context.makeCurrent() == GLContext.CONTEXT_CURRENT) {
					try {
						VueModelGLView.getRendererOf(owner, entity).buildSilhouette(context.getGL(), entity, owner);
					}
					catch (Throwable t) {
						Messages.debugMsg(50, "OGLDR.updateSilhouetteDisplayList: error in " +
								"loadSilhouetteDL " + entity, t);
					}
					finally {
						context.release();
					}
				}
			}
		}
	}
}
