/*
 * Represents a primitive with no geometry that carries only an integer kind. load reads the base
 * data through Primitive.load and then one int, and every geometry query reports zero points, zero
 * dimension and zero length. PmiRangeVisitor's visit for this type does nothing, so such a
 * primitive never changes a computed range.
 */
package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;

public class TypedPrimitive extends Primitive {
	// Constants

	public static final int TYPE_0 = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;

	// Fields
	private int kind = 0;

	// Constructors
	public TypedPrimitive() {
		super();
		this.kind = TYPE_0;
	}

	/**
	 * Constructor: create a new TypedPrimitive based on this one.
	 * @param sv a TypedPrimitive.
	 */
	public TypedPrimitive(final TypedPrimitive sv) {
		super(sv);
		this.kind = sv.kind;
	}

	// Factory Method
	public Primitive copy() {
		return new TypedPrimitive(this);
	}

	public boolean load(final ConvertedInputStream is) throws IOException {
		// If the base load fails, kind keeps its previous value.
		if (!super.load(is)) {
			return false;
		}
		// The kind is stored as read and is not checked against the TYPE_ constants.
		this.kind = is.readInt();
		return true;
	}

	// Getters & Setters
	public int getDimension() {
		return 0;
	}

	public int getPointCount() {
		return 0;
	}

	public int getPrimitiveType() {
		return 11;
	}

	public PAN_CtlPoint[] getPoints() {
		return new PAN_CtlPoint[0];
	}

	public int[] getIndices() {
		return new int[0];
	}

	public double getArcLength() {
		return 0.0D;
	}

	// Visitors
	public void accept(final PmiVisitor v) {
		v.visit(this);
	}

	public boolean isSolid() {
		return false;
	}
	
	public int getKind() {
		return this.kind;
	}
}
