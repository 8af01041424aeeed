/*
 * Draws one view node with the renderer the owner maps to its entity, passing the stored argument
 * and flag through. It uses the GL context already current on the calling thread if there is one.
 * Otherwise it makes the owner's drawable context current just for the draw and releases it in a
 * finally block. When neither is available, it silently does nothing.
 */
package com.melsanor.jvue3d.gl;

import com.melsanor.jvue3d.strategy.ViewNode;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLContext;

/**
 * A Runnable that invokes EntityRenderer.drawEntity()
 */
class EntityRunnable implements Runnable {
	private final VueModelGLView owner;
	private ViewNode entity;
	private Object argument;
	private boolean flag;

	EntityRunnable(VueModelGLView owner, ViewNode entity, Object argument, boolean flag) {
		this.owner = owner;
		this.entity = entity;
		this.argument = argument;
		this.flag = flag;
	}

	public void run() {
		// get current context
		GLContext context = GLContext.getCurrent();
		if (context != null) {
			VueModelGLView.drawEntityOf(owner, VueModelGLView.getRendererOf(owner, entity.getEntity()), context, entity, argument, flag);
		}
		else {
			// take the context from the drawable
			GLAutoDrawable drawable = VueModelGLView.getDrawableOf(owner);
			if (drawable != null) {
				context = drawable.getContext();
				if (context != null && context.makeCurrent() == GLContext.CONTEXT_CURRENT) {
					try {
						VueModelGLView.drawEntityOf(owner, VueModelGLView.getRendererOf(owner, entity.getEntity()), context, entity, argument, flag);
					}
					finally {
						context.release();
					}
				}
			}
		}
	}

}
