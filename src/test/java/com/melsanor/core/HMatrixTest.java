/*
 * Checks HMatrix composition order, multiplication into an operand, inversion and slerp by
 * transforming points and comparing each coordinate within 1e-9. In a.mult(b) the argument b acts
 * on a point first, so a translation times a rotation turns the point before moving it.
 */
package com.melsanor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HMatrixTest {

    private static void assertPoint(double x, double y, double z, PAN_CtlPoint p) {
        assertEquals(x, p.x, 1e-9);
        assertEquals(y, p.y, 1e-9);
        assertEquals(z, p.z, 1e-9);
    }

    /**
     * A pure translation, made by applying translate to a fresh matrix.
     */
    private static HMatrix translation(double x, double y, double z) {
        return new HMatrix().translate(new PAN_CtlPoint(x, y, z), true);
    }

    @Test
    public void multAppliesTheArgumentFirst() {
        HMatrix rot = new HMatrix().setMatrix(new PAN_CtlPoint(0, 0, 1), Math.PI / 2);
        HMatrix move = translation(10, 0, 0);
        // Turn (1,0,0) to (0,1,0), then move it.
        assertPoint(10, 1, 0, move.mult(rot).transform(new PAN_CtlPoint(1, 0, 0), null));
        // Move first to (11,0,0), then turn.
        assertPoint(0, 11, 0, rot.mult(move).transform(new PAN_CtlPoint(1, 0, 0), null));
    }

    @Test
    public void multIntoAnOperandUsesTheOldValues() {
        HMatrix a = translation(1, 2, 3);
        HMatrix b = new HMatrix();
        b.scale(2, false);
        // The product of translation a and scale b is stored in b, so the check passes only if b's
        // old scale was read first: (1, 1, 1) scales to (2, 2, 2), then moves by (1, 2, 3) to (3,
        // 4, 5).
        a.mult(b, b);
        assertPoint(3, 4, 5, b.transform(new PAN_CtlPoint(1, 1, 1), null));
    }

    @Test
    public void invertUndoesRotationScaleAndTranslation() {
        HMatrix m = translation(5, -2, 7).mult(new HMatrix().setMatrix(new PAN_CtlPoint(1, 1, 0), 0.7));
        m.scale(3, false);
        HMatrix inv = new HMatrix(m).invert();
        assertTrue(almostIdentity(m.mult(inv)));
        assertPoint(1, 2, 3, inv.transform(m.transform(new PAN_CtlPoint(1, 2, 3), null), null));
    }

    /**
     * True when every one of the 16 entries is within 1e-9 of the identity.
     */
    private static boolean almostIdentity(HMatrix m) {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                if (Math.abs(m.getElement(r, c) - (r == c ? 1 : 0)) > 1e-9) return false;
            }
        }
        return true;
    }

    @Test
    public void slerpGoesPartOfTheWayFromIdentity() {
        HMatrix rot = new HMatrix().setMatrix(new PAN_CtlPoint(0, 0, 1), Math.PI / 2);
        rot.translate(new PAN_CtlPoint(4, 0, 0), true);
        HMatrix half = rot.slerp(0.5, null);
        double s = Math.sqrt(0.5);
        // Half of the quarter turn is 45 degrees and half the translation is (2, 0, 0), so (1, 0,
        // 0) turns to (s, s, 0) and then moves to (2 + s, s, 0).
        assertPoint(2 + s, s, 0, half.transform(new PAN_CtlPoint(1, 0, 0), null));
        assertTrue(almostIdentity(rot.slerp(0, null)));
    }
}
