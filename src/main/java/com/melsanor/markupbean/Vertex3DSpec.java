package com.melsanor.markupbean;

/** Spec of a 3D vertex label (the coordinates of a point). */
public class Vertex3DSpec extends MeasureSpec {
	static final long serialVersionUID = 1L;

	public Vertex3DSpec(MeasureSpec s) {
		// Copies all of s, handle state included; adds nothing of its own.
		super(s);
	}
}
