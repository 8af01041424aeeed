/*
 * Runs the owner's context disposal on whichever GL context is current. Failing that, it uses the
 * owner's drawable context, made current for the call and released afterwards. With no drawable,
 * or a context that cannot be made current, nothing is disposed.
 */
package com.melsanor.jvue3d.gl;

import com.melsanor.util.Messages;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLContext;

/**
 * A Runnable that invokes disposeContext()
 */
class ContextRunnable implements Runnable {
	private final VueModelGLView owner;

	ContextRunnable(VueModelGLView owner) {
		this.owner = owner;
	}

	public void run() {
		// get current context
		GLContext context = GLContext.getCurrent();
		if (context != null) {
			VueModelGLView.disposeContextOf(owner, context);
		}
		else {
			// take the context from the drawable
			GLAutoDrawable drawable = VueModelGLView.getDrawableOf(owner);
			if (drawable != null) {
				try {
					context = drawable.getContext();
				}
				catch (NullPointerException e) {
					Messages.error("Failed to destroy context!", e);
				}
				if (context != null && context.makeCurrent() == GLContext.CONTEXT_CURRENT) {
					try {
						VueModelGLView.disposeContextOf(owner, context);
					}
					finally {
						context.release();
					}
				}
			}
		}
	}

}
