package com.melsanor.core;

/**
 * A 4x4 homogeneous matrix acting on column vectors (p' = M p): the translation is column 3.
 * Elements are kept row by row; a.mult(b) applies b first, then a.
 */
public class HMatrix implements Transform, java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Row-major: element (r, c) is at r * 4 + c, so the translation sits at indices 3, 7 and 11.
     */
    private final double[] m_data = new double[16];

    /** The identity. */
    public HMatrix() {
        loadIdentity();
    }

    public HMatrix(HMatrix m) {
        setMatrix(m);
    }

    /** From 16 elements given row by row. */
    public HMatrix(double[] rows) {
        // Copies the first 16 values, so later changes to rows leave this matrix alone; a shorter
        // array throws.
        System.arraycopy(rows, 0, m_data, 0, 16);
    }

    /** The frame whose x, y and z axes (columns) are the given vectors, at the origin. */
    public HMatrix(PAN_CtlPoint x, PAN_CtlPoint y, PAN_CtlPoint z) {
        setMatrix(x, y, z);
    }

    public static HMatrix IDENTITY() {
        return new HMatrix();
    }

    public double getElement(int row, int col) {
        return m_data[row * 4 + col];
    }

    public void setElement(int row, int col, double v) {
        m_data[row * 4 + col] = v;
    }

    public HMatrix loadIdentity() {
        // The diagonal indices 0, 5, 10 and 15 are exactly those with i % 5 == 0.
        for (int i = 0; i < 16; i++) m_data[i] = i % 5 == 0 ? 1.0 : 0.0;
        return this;
    }

    public boolean isIdentity() {
        for (int i = 0; i < 16; i++) {
            // Allows 1e-12 per element, so a product that should be the identity still counts.
            if (Math.abs(m_data[i] - (i % 5 == 0 ? 1.0 : 0.0)) > 1e-12) return false;
        }
        return true;
    }

    public HMatrix setMatrix(HMatrix m) {
        System.arraycopy(m.m_data, 0, m_data, 0, 16);
        return this;
    }

    /** Loads the frame whose x, y and z axes (columns) are the given vectors, at the origin. */
    public HMatrix setMatrix(PAN_CtlPoint x, PAN_CtlPoint y, PAN_CtlPoint z) {
        loadIdentity();
        PAN_CtlPoint[] axes = { x, y, z };
        for (int c = 0; c < 3; c++) {
            // Vector c fills rows 0 to 2 of column c; row 3 and the translation keep their
            // identity values.
            for (int r = 0; r < 3; r++) setElement(r, c, axes[c].coord(r));
        }
        return this;
    }

    /** Loads the rotation by angle radians (counter-clockwise) about the axis through the origin. */
    public HMatrix setMatrix(PAN_CtlPoint axis, double angle) {
        loadIdentity();
        PAN_CtlPoint a = new PAN_CtlPoint(axis).normalize();
        double c = Math.cos(angle), s = Math.sin(angle), t = 1 - c;
        // Axis-angle rotation with t = 1 - cos. Example: axis z and angle pi/2 give rows (0 -1 0),
        // (1 0 0), (0 0 1), turning x into y.
        double[] r = {
            t * a.x * a.x + c, t * a.x * a.y - s * a.z, t * a.x * a.z + s * a.y,
            t * a.x * a.y + s * a.z, t * a.y * a.y + c, t * a.y * a.z - s * a.x,
            t * a.x * a.z - s * a.y, t * a.y * a.z + s * a.x, t * a.z * a.z + c };
        for (int i = 0; i < 9; i++) setElement(i / 3, i % 3, r[i]);
        return this;
    }

    /** A new matrix this * m (m applied first). */
    public HMatrix mult(HMatrix m) {
        return mult(m, null);
    }

    /** Stores this * m in result (which may be this or m; null makes a new matrix). */
    public HMatrix mult(HMatrix m, HMatrix result) {
        // The product goes to a scratch array first, so result may be this or m without reading
        // half-written elements.
        double[] p = new double[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                double v = 0;
                for (int k = 0; k < 4; k++) v += m_data[r * 4 + k] * m.m_data[k * 4 + c];
                p[r * 4 + c] = v;
            }
        }
        if (result == null) return new HMatrix(p);
        System.arraycopy(p, 0, result.m_data, 0, 16);
        return result;
    }

    /** Inverts in place (Gauss-Jordan); a singular matrix is left unchanged. */
    public HMatrix invert() {
        // Works on a copy and writes back only at the end, so a singular matrix returns unchanged.
        double[] a = m_data.clone();
        // inv starts as the identity and takes the same row operations as a, ending as the
        // inverse.
        double[] inv = new HMatrix().m_data;
        for (int c = 0; c < 4; c++) {
            int piv = c;
            // Partial pivoting picks the largest absolute value in column c to limit rounding
            // error.
            for (int r = c + 1; r < 4; r++) {
                if (Math.abs(a[r * 4 + c]) > Math.abs(a[piv * 4 + c])) piv = r;
            }
            // Only a pivot below 1e-300 counts as singular; a nearly singular matrix is still
            // inverted.
            if (Math.abs(a[piv * 4 + c]) < 1e-300) return this;
            swapRows(a, c, piv);
            swapRows(inv, c, piv);
            double d = a[c * 4 + c];
            for (int k = 0; k < 4; k++) {
                a[c * 4 + k] /= d;
                inv[c * 4 + k] /= d;
            }
            for (int r = 0; r < 4; r++) {
                double f = a[r * 4 + c];
                if (r == c || f == 0) continue;
                for (int k = 0; k < 4; k++) {
                    a[r * 4 + k] -= f * a[c * 4 + k];
                    inv[r * 4 + k] -= f * inv[c * 4 + k];
                }
            }
        }
        System.arraycopy(inv, 0, m_data, 0, 16);
        return this;
    }

    private static void swapRows(double[] a, int r1, int r2) {
        for (int k = 0; k < 4; k++) {
            double t = a[r1 * 4 + k];
            a[r1 * 4 + k] = a[r2 * 4 + k];
            a[r2 * 4 + k] = t;
        }
    }

    public HMatrix transpose() {
        for (int r = 0; r < 4; r++) {
            // Starting at r + 1 swaps each off-diagonal pair once; visiting both halves would swap
            // twice and undo it.
            for (int c = r + 1; c < 4; c++) {
                double t = getElement(r, c);
                setElement(r, c, getElement(c, r));
                setElement(c, r, t);
            }
        }
        return this;
    }

    /**
     * Maps the point p (w = 1) into dst (which may be p; null makes a new point), dividing by
     * the resulting w when the bottom row is not (0 0 0 1).
     */
    public PAN_CtlPoint transform(PAN_CtlPoint p, PAN_CtlPoint dst) {
        double[] v = transform(new double[] { p.x, p.y, p.z, 1.0 }, null);
        // Skips the division when w is 1, and when it is 0, where it would give infinities.
        if (v[3] != 1.0 && v[3] != 0.0) {
            v[0] /= v[3];
            v[1] /= v[3];
            v[2] /= v[3];
        }
        if (dst == null) dst = new PAN_CtlPoint();
        return dst.setPoint(v[0], v[1], v[2]);
    }

    /** Maps the vector v (w = 0): no translation. */
    public PAN_CtlPoint transformRelative(PAN_CtlPoint v, PAN_CtlPoint dst) {
        // w = 0 zeroes out column 3, so only the linear part acts.
        double[] r = transform(new double[] { v.x, v.y, v.z, 0.0 }, null);
        if (dst == null) dst = new PAN_CtlPoint();
        return dst.setPoint(r[0], r[1], r[2]);
    }

    /** Multiplies the homogeneous 4-vector in into out (which may be in; null makes a new array). */
    public double[] transform(double[] in, double[] out) {
        // Computed into a scratch array, so out may be the same array as in.
        double[] r = new double[4];
        for (int i = 0; i < 4; i++) {
            r[i] = m_data[i * 4] * in[0] + m_data[i * 4 + 1] * in[1] + m_data[i * 4 + 2] * in[2] + m_data[i * 4 + 3] * in[3];
        }
        if (out == null) return r;
        System.arraycopy(r, 0, out, 0, 4);
        return out;
    }

    /** Sets the translation to p when absolute, otherwise adds p to it (moves the result by p). */
    public HMatrix translate(PAN_CtlPoint p, boolean absolute) {
        for (int r = 0; r < 3; r++) {
            // Only rows 0 to 2 of column 3 change; the bottom row stays as it is.
            m_data[r * 4 + 3] = (absolute ? 0.0 : m_data[r * 4 + 3]) + p.coord(r);
        }
        return this;
    }

    public PAN_CtlPoint getTranslation() {
        return getTranslation(null);
    }

    /** The translation, stored in dst (a new point when null). */
    public PAN_CtlPoint getTranslation(PAN_CtlPoint dst) {
        if (dst == null) dst = new PAN_CtlPoint();
        return dst.setPoint(m_data[3], m_data[7], m_data[11]);
    }

    public HMatrix removeTranslation() {
        return translate(new PAN_CtlPoint(), true);
    }

    /**
     * When absolute, rescales the linear part so that its scale (see getScale) becomes s;
     * otherwise scales the result by s (linear part and translation).
     */
    public HMatrix scale(double s, boolean absolute) {
        double f = s;
        if (absolute) {
            double cur = getScale();
            // A singular linear part has scale 0 and cannot be rescaled to anything, so the matrix
            // is left as it is.
            if (cur == 0) return this;
            // Example: determinant 8 gives scale 2, so an absolute scale of 3 multiplies the
            // linear part by 1.5.
            f = s / cur;
        }
        for (int r = 0; r < 3; r++) {
            // Absolute scaling keeps the translation; relative scaling also multiplies column 3.
            for (int c = 0; c < (absolute ? 3 : 4); c++) m_data[r * 4 + c] *= f;
        }
        return this;
    }

    private double det3() {
        double[] a = m_data;
        return a[0] * (a[5] * a[10] - a[6] * a[9]) - a[1] * (a[4] * a[10] - a[6] * a[8])
            + a[2] * (a[4] * a[9] - a[5] * a[8]);
    }

    /** The uniform scale of the linear part: the cube root of the absolute determinant. */
    public double getScale() {
        // Example: diag(2, 2, 2) and diag(1, 1, 8) both give 2, and a mirror gives the same as its
        // unmirrored matrix.
        return Math.cbrt(Math.abs(det3()));
    }

    /** True when an axis of the linear part is not of unit length. */
    public boolean isScale() {
        for (int c = 0; c < 3; c++) {
            double n = Math.sqrt(m_data[c] * m_data[c] + m_data[4 + c] * m_data[4 + c] + m_data[8 + c] * m_data[8 + c]);
            if (Math.abs(n - 1.0) > 1e-6) return true;
        }
        return false;
    }

    /** True when the linear part mirrors (negative determinant). */
    public boolean isReflection() {
        return det3() < 0;
    }

    /**
     * Stores in result (a new matrix when null) the part t (0..1) of this transform, starting
     * from the identity: the rotation turned by t of its angle, the scale and the translation
     * interpolated linearly.
     */
    public HMatrix slerp(double t, HMatrix result) {
        double s = getScale();
        double[] r = new double[9];
        // Divides out the scale to leave a rotation; when the scale is 0 the identity is used
        // instead.
        for (int i = 0; i < 9; i++) r[i] = s == 0 ? (i % 4 == 0 ? 1 : 0) : getElement(i / 3, i % 3) / s;
        double w, x, y, z;
        // Quaternion from the rotation; branching on the trace or the largest diagonal element
        // keeps the square root and divisor away from zero.
        double tr = r[0] + r[4] + r[8];
        if (tr > 0) {
            double k = 0.5 / Math.sqrt(tr + 1.0);
            w = 0.25 / k;
            x = (r[7] - r[5]) * k;
            y = (r[2] - r[6]) * k;
            z = (r[3] - r[1]) * k;
        } else if (r[0] > r[4] && r[0] > r[8]) {
            double k = 2.0 * Math.sqrt(1.0 + r[0] - r[4] - r[8]);
            w = (r[7] - r[5]) / k;
            x = 0.25 * k;
            y = (r[1] + r[3]) / k;
            z = (r[2] + r[6]) / k;
        } else if (r[4] > r[8]) {
            double k = 2.0 * Math.sqrt(1.0 + r[4] - r[0] - r[8]);
            w = (r[2] - r[6]) / k;
            x = (r[1] + r[3]) / k;
            y = 0.25 * k;
            z = (r[5] + r[7]) / k;
        } else {
            double k = 2.0 * Math.sqrt(1.0 + r[8] - r[0] - r[4]);
            w = (r[3] - r[1]) / k;
            x = (r[2] + r[6]) / k;
            y = (r[5] + r[7]) / k;
            z = 0.25 * k;
        }
        // q and -q are the same rotation; w >= 0 picks the turn of at most pi.
        if (w < 0) {
            w = -w;
            x = -x;
            y = -y;
            z = -z;
        }
        // min keeps acos defined when rounding pushes w slightly above 1.
        double angle = 2 * Math.acos(Math.min(1.0, w));
        if (result == null) result = new HMatrix();
        PAN_CtlPoint axis = new PAN_CtlPoint(x, y, z);
        // A zero axis means no rotation, and normalizing it would divide by zero.
        if (axis.norm() < 1e-12) result.loadIdentity();
        else result.setMatrix(axis, angle * t);
        // Example: scale 3 at t = 0.5 gives 2; t = 0 gives 1 and t = 1 gives s.
        double st = 1 + t * (s - 1);
        for (int i = 0; i < 3; i++) {
            for (int c = 0; c < 3; c++) result.m_data[i * 4 + c] *= st;
            // The translation goes linearly from zero to this one's and is not turned by the
            // rotation.
            result.m_data[i * 4 + 3] = t * m_data[i * 4 + 3];
        }
        return result;
    }

    /**
     * Loads the rotation that views the model from the point (x, y, z) toward the origin: that
     * direction becomes the view z axis, the world z axis points up when it can, and the view is
     * then turned by twist radians about its z axis.
     */
    public HMatrix create_vmatrix(double x, double y, double z, double twist) {
        loadIdentity();
        PAN_CtlPoint vz = new PAN_CtlPoint(x, y, z);
        if (vz.norm() == 0) return this;
        vz.normalize();
        // World z cross view z is perpendicular to both, and zero when looking along the z axis.
        PAN_CtlPoint vx = new PAN_CtlPoint(0, 0, 1).cross(vz);
        // Looking along z gives no up direction, so plus or minus world x is used instead.
        if (vx.norm() < 1e-9) vx.setPoint(vz.z > 0 ? 1 : -1, 0, 0);
        vx.normalize();
        PAN_CtlPoint vy = vz.cross(vx);
        // The axes go in as rows, so the matrix maps model coordinates into view coordinates.
        PAN_CtlPoint[] rows = { vx, vy, vz };
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) setElement(r, c, rows[r].coord(c));
        }
        // The twist multiplies from the left, so it acts after the view rotation, about the view z
        // axis.
        if (twist != 0) setMatrix(new HMatrix().setMatrix(new PAN_CtlPoint(0, 0, 1), twist).mult(this));
        return this;
    }

    public boolean equals(Object o) {
        // Exact element comparison, unlike isIdentity: values that differ by rounding, or 0.0 and
        // -0.0, are unequal.
        return o instanceof HMatrix && java.util.Arrays.equals(m_data, ((HMatrix) o).m_data);
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(m_data);
    }

    public String toString() {
        return java.util.Arrays.toString(m_data);
    }
}
