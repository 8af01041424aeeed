/*
 * Holds three per-pixel buffers for one rendering size: float values, float weights and byte
 * flags, each width*height long. resize reallocates all three only when the size changes and
 * otherwise rewinds them to position 0 for reuse.
 */
package com.melsanor.jvue3d.gl;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * One buffer set for rendering.
 */
class BufferSet {
	private final VueModelGLView owner;

	int width;
	int height;
	FloatBuffer values;
	FloatBuffer weights;
	ByteBuffer flags;

	BufferSet(VueModelGLView owner) {
		this.owner = owner;
		// A size of -1 marks that nothing has been allocated yet, so the first resize always
		// allocates.
		width = -1;
		height = -1;
		values = null;
		weights = null;
		flags = null;
	}

	void resize(int w, int h) {
		if (width != w || height != h) {
			width = w;
			height = h;
			int size = width * height;
			values = FloatBuffer.allocate(size);
			weights = FloatBuffer.allocate(size);
			flags = ByteBuffer.allocateDirect(size);
		} else {
			values.rewind();
			weights.rewind();
			flags.rewind();
		}
	}

}
