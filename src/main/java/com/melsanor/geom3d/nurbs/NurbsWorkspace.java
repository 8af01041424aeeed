package com.melsanor.geom3d.nurbs;

/** Scratch storage for NURBS evaluations, reused from one evaluation to the next. */
public class NurbsWorkspace {
    private double[] m_values = new double[0];

    /** Returns an array of at least n values, whose content is undefined. */
    double[] values(int n) {
        // Grows only and hands back the same array, so one workspace cannot serve two evaluations
        // at once.
        if (m_values.length < n) m_values = new double[n];
        return m_values;
    }
}
