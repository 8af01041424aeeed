/*
 * Checks that Transform2D applies each new step after the steps already set, that applyTransform
 * appends another transform, and that inverse maps a transformed point back.
 */
package com.melsanor.graphics2d;

import static org.junit.Assert.assertEquals;

import com.melsanor.core.PAN_CtlPoint;
import org.junit.Test;

public class Transform2DTest {
	private static void assertPoint(double x, double y, PAN_CtlPoint p) {
		assertEquals(x, p.x, 1e-9);
		assertEquals(y, p.y, 1e-9);
	}

	@Test
	public void eachStepAppliesAfterThePreviousOnes() {
		Transform2D t = new Transform2D();
		t.translate(-1, -1);
		t.rotate(Math.PI / 2);
		t.translate(1, 1);
		// rotation by 90 degrees about (1, 1)
		assertPoint(1, 2, t.transform(new PAN_CtlPoint(2, 1), null));

		t.identity();
		t.scale(2, 3);
		t.translate(5, 7);
		// Scaling comes first, so (1, 1) becomes (2, 3) and then (7, 10) after the translation.
		assertPoint(7, 10, t.transform(new PAN_CtlPoint(1, 1), null));
	}

	@Test
	public void applyTransformAddsTheOtherAfterThis() {
		Transform2D zoom = new Transform2D(2, 0, 0, -2, 0, 100);
		Transform2D t = new Transform2D();
		t.translate(10, 0);
		t.applyTransform(zoom);
		// (1, 1) is first moved to (11, 1) and then zoomed to (22, 98).
		assertPoint(22, 98, t.transform(new PAN_CtlPoint(1, 1), null));
	}

	@Test
	public void inverseUndoesTheTransform() {
		Transform2D t = new Transform2D(2, 1, -1, 3, 4, -5);
		PAN_CtlPoint p = t.transform(new PAN_CtlPoint(3, 7), null);
		assertPoint(3, 7, t.inverse(null).transform(p, p));
	}

}
