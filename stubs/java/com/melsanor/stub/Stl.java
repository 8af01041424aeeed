// Stand-in for the document server's 3D reader: ASCII STL (one part per solid; a multi-solid file or a folder is an assembly) and the geometry its 3D answers need.
package com.melsanor.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** An STL file or folder read as a tree of assemblies and parts, and the measures of triangle sets. */
public class Stl {
    /** A part (one solid: its facets) or an assembly (its children). */
    static class Node {
        final String m_name;
        final Vector m_children = new Vector();
        /** Facet corners, 9 floats a facet, and unit normals, 3 a facet; null for an assembly. */
        float[] m_points;
        float[] m_normals;

        Node(String name) {
            m_name = name;
        }

        boolean isPart() {
            return m_points != null;
        }

        int getTriangleCount() {
            return m_points.length / 9;
        }
    }

    /** A file: its solid as a part, several as an assembly named after the file; a folder: an assembly of its STL files and folders. */
    static Node read(File file) throws IOException {
        String base = file.getName().replaceFirst("(?i)\\.stl$", "");
        Node node = new Node(base);
        if (file.isDirectory()) {
            String[] names = file.list();
            Arrays.sort(names);
            for (int i = 0; i < names.length; i++) {
                File child = new File(file, names[i]);
                if (!names[i].startsWith(".") && (child.isDirectory() || names[i].toLowerCase().endsWith(".stl"))) {
                    node.m_children.addElement(read(child));
                }
            }
            return node;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            Node solid = null;
            float[] facet = new float[12];
            int corner = 0;
            Vector points = new Vector();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                StringTokenizer words = new StringTokenizer(line);
                String word = words.hasMoreTokens() ? words.nextToken() : "";
                if (word.equals("solid")) {
                    String name = line.trim().substring(5).trim();
                    solid = new Node(name.length() > 0 ? name : base);
                    points.removeAllElements();
                }
                else if (word.equals("facet") || word.equals("vertex")) {
                    if (word.equals("facet")) {
                        words.nextToken();
                        corner = 0;
                    }
                    for (int k = 0; k < 3; k++) {
                        facet[corner * 3 + k] = Float.parseFloat(words.nextToken());
                    }
                    if (++corner == 4) {
                        points.addElement(facet.clone());
                    }
                }
                else if (word.equals("endsolid") && solid != null) {
                    setFacets(solid, points);
                    node.m_children.addElement(solid);
                    solid = null;
                }
            }
        }
        finally {
            in.close();
        }
        if (node.m_children.size() != 1) {
            return node;
        }
        return (Node) node.m_children.elementAt(0);
    }

    /** Keeps the facets (normal then 3 corners each); a normal of length 0 is worked out from the corners. */
    private static void setFacets(Node part, Vector facets) {
        int n = facets.size();
        part.m_points = new float[9 * n];
        part.m_normals = new float[3 * n];
        for (int i = 0; i < n; i++) {
            float[] f = (float[]) facets.elementAt(i);
            System.arraycopy(f, 3, part.m_points, 9 * i, 9);
            double[] normal = {f[0], f[1], f[2]};
            if (length(normal) == 0) {
                double[][] t = triangle(part.m_points, i);
                normal = cross(sub(t[1], t[0]), sub(t[2], t[0]));
            }
            double l = length(normal);
            for (int k = 0; k < 3; k++) {
                part.m_normals[3 * i + k] = (float) (l == 0 ? 0 : normal[k] / l);
            }
        }
    }

    /** The parts of the node's subtree, in order. */
    static void parts(Node node, Vector parts) {
        if (node.isPart()) {
            parts.addElement(node);
        }
        for (int i = 0; i < node.m_children.size(); i++) {
            parts((Node) node.m_children.elementAt(i), parts);
        }
    }

    /** Corners of the facets of the parts, 9 floats a facet. */
    static float[] points(Vector parts) {
        int size = 0;
        for (int i = 0; i < parts.size(); i++) {
            size += ((Node) parts.elementAt(i)).m_points.length;
        }
        float[] all = new float[size];
        for (int i = 0, at = 0; i < parts.size(); i++) {
            float[] p = ((Node) parts.elementAt(i)).m_points;
            System.arraycopy(p, 0, all, at, p.length);
            at += p.length;
        }
        return all;
    }

    static double[][] triangle(float[] p, int i) {
        double[][] t = new double[3][3];
        for (int k = 0; k < 9; k++) {
            t[k / 3][k % 3] = p[9 * i + k];
        }
        return t;
    }

    /** min x, y, z, max x, y, z of the corners; null when there are none. */
    static double[] box(float[] p) {
        if (p.length == 0) {
            return null;
        }
        double[] b = {p[0], p[1], p[2], p[0], p[1], p[2]};
        for (int i = 0; i < p.length; i++) {
            b[i % 3] = Math.min(b[i % 3], p[i]);
            b[3 + i % 3] = Math.max(b[3 + i % 3], p[i]);
        }
        return b;
    }

    static double area(float[] p) {
        double a = 0;
        for (int i = 0; i < p.length / 9; i++) {
            double[][] t = triangle(p, i);
            a += length(cross(sub(t[1], t[0]), sub(t[2], t[0]))) / 2;
        }
        return a;
    }

    /** The volume enclosed (counter-clockwise facets seen from outside). */
    static double volume(float[] p) {
        double v = 0;
        for (int i = 0; i < p.length / 9; i++) {
            double[][] t = triangle(p, i);
            v += dot(t[0], cross(t[1], t[2])) / 6;
        }
        return v;
    }

    /** Closed: each edge is shared by exactly two facets. */
    static boolean isClosed(float[] p) {
        Hashtable edges = new Hashtable();
        for (int i = 0; i < p.length / 9; i++) {
            for (int k = 0; k < 3; k++) {
                String a = p[9 * i + 3 * k] + " " + p[9 * i + 3 * k + 1] + " " + p[9 * i + 3 * k + 2];
                int j = 9 * i + 3 * ((k + 1) % 3);
                String b = p[j] + " " + p[j + 1] + " " + p[j + 2];
                String key = a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
                Integer count = (Integer) edges.get(key);
                edges.put(key, new Integer(count == null ? 1 : count.intValue() + 1));
            }
        }
        return p.length > 0 && !edges.contains(new Integer(1)) && edges.size() * 2 == p.length / 3;
    }

    /**
     * The nearest points of two triangle sets {distance, point of a, point of b}, null when they
     * are farther apart than limit. Intersecting facets, or a set inside the other (closed) one,
     * give distance 0 and one point for both.
     */
    static double[] nearest(float[] a, float[] b, double limit) {
        double[] best = null;
        double[] ba = box(a), bb = box(b);
        if (ba == null || bb == null) {
            return null;
        }
        double[] inside = inside(b, a) ? corner(b) : inside(a, b) ? corner(a) : null;
        if (inside != null) {
            return new double[] {0, inside[0], inside[1], inside[2], inside[0], inside[1], inside[2]};
        }
        double bound = limit + 1e-9;
        for (int i = 0; i < a.length / 9 && (best == null || best[0] > 0); i++) {
            double[][] s = triangle(a, i);
            double[] bs = box(Arrays.copyOfRange(a, 9 * i, 9 * i + 9));
            for (int j = 0; j < b.length / 9 && (best == null || best[0] > 0); j++) {
                if (gap(bs, box(Arrays.copyOfRange(b, 9 * j, 9 * j + 9))) <= bound) {
                    double[] d = nearest(s, triangle(b, j));
                    if (d[0] <= bound && (best == null || d[0] < best[0])) {
                        best = d;
                        bound = d[0];
                    }
                }
            }
        }
        return best;
    }

    private static double[] corner(float[] p) {
        return new double[] {p[0], p[1], p[2]};
    }

    /** The distance between two boxes (0 when they overlap). */
    private static double gap(double[] a, double[] b) {
        double[] d = new double[3];
        for (int k = 0; k < 3; k++) {
            d[k] = Math.max(0, Math.max(a[k] - b[3 + k], b[k] - a[3 + k]));
        }
        return length(d);
    }

    /** Whether the first corner of p lies inside the closed set of facets q (crossings of a ray). */
    private static boolean inside(float[] p, float[] q) {
        if (!isClosed(q)) {
            return false;
        }
        double[] o = corner(p);
        double[] ray = {0.5773, 0.5774, 0.5775};
        int crossings = 0;
        for (int j = 0; j < q.length / 9; j++) {
            double t = hit(o, ray, triangle(q, j));
            crossings += t > 1e-12 ? 1 : 0;
        }
        return crossings % 2 == 1;
    }

    /** The parameter t where o + t d meets the triangle, -1 when it does not (Moller-Trumbore). */
    private static double hit(double[] o, double[] d, double[][] t) {
        double[] e1 = sub(t[1], t[0]), e2 = sub(t[2], t[0]);
        double[] p = cross(d, e2);
        double det = dot(e1, p);
        if (Math.abs(det) < 1e-15) {
            return -1;
        }
        double[] s = sub(o, t[0]);
        double u = dot(s, p) / det;
        double[] q = cross(s, e1);
        double v = dot(d, q) / det;
        return u < 0 || v < 0 || u + v > 1 ? -1 : dot(e2, q) / det;
    }

    /** {distance, point of s, point of t} of two triangles. */
    static double[] nearest(double[][] s, double[][] t) {
        double[] best = null;
        for (int k = 0; k < 3; k++) {
            for (int pass = 0; pass < 2; pass++) {
                double[][] u = pass == 0 ? s : t, v = pass == 0 ? t : s;
                double[] d = sub(u[(k + 1) % 3], u[k]);
                double h = hit(u[k], d, v);
                if (h >= 0 && h <= 1) {
                    double[] x = add(u[k], d, h);
                    return new double[] {0, x[0], x[1], x[2], x[0], x[1], x[2]};
                }
                double[] c = closest(u[k], v);
                best = better(best, pass == 0 ? u[k] : c, pass == 0 ? c : u[k]);
            }
            for (int m = 0; m < 3; m++) {
                double[][] c = closest(s[k], s[(k + 1) % 3], t[m], t[(m + 1) % 3]);
                best = better(best, c[0], c[1]);
            }
        }
        return best;
    }

    private static double[] better(double[] best, double[] a, double[] b) {
        double d = length(sub(a, b));
        return best != null && best[0] <= d ? best : new double[] {d, a[0], a[1], a[2], b[0], b[1], b[2]};
    }

    /** The point of the triangle nearest to p. */
    private static double[] closest(double[] p, double[][] t) {
        double[] ab = sub(t[1], t[0]), ac = sub(t[2], t[0]), ap = sub(p, t[0]);
        double d1 = dot(ab, ap), d2 = dot(ac, ap);
        if (d1 <= 0 && d2 <= 0) {
            return t[0];
        }
        double[] bp = sub(p, t[1]);
        double d3 = dot(ab, bp), d4 = dot(ac, bp);
        if (d3 >= 0 && d4 <= d3) {
            return t[1];
        }
        double vc = d1 * d4 - d3 * d2;
        if (vc <= 0 && d1 >= 0 && d3 <= 0) {
            return add(t[0], ab, d1 / (d1 - d3));
        }
        double[] cp = sub(p, t[2]);
        double d5 = dot(ab, cp), d6 = dot(ac, cp);
        if (d6 >= 0 && d5 <= d6) {
            return t[2];
        }
        double vb = d5 * d2 - d1 * d6;
        if (vb <= 0 && d2 >= 0 && d6 <= 0) {
            return add(t[0], ac, d2 / (d2 - d6));
        }
        double va = d3 * d6 - d5 * d4;
        if (va <= 0 && d4 - d3 >= 0 && d5 - d6 >= 0) {
            return add(t[1], sub(t[2], t[1]), (d4 - d3) / (d4 - d3 + d5 - d6));
        }
        double den = 1 / (va + vb + vc);
        return add(add(t[0], ab, vb * den), ac, vc * den);
    }

    /** The nearest points of segments p1 q1 and p2 q2. */
    private static double[][] closest(double[] p1, double[] q1, double[] p2, double[] q2) {
        double[] d1 = sub(q1, p1), d2 = sub(q2, p2), r = sub(p1, p2);
        double a = dot(d1, d1), e = dot(d2, d2), f = dot(d2, r), c = dot(d1, r), b = dot(d1, d2);
        double s = 0, t = 0;
        if (a > 0 && e > 0) {
            double den = a * e - b * b;
            s = den > 0 ? clamp((b * f - c * e) / den) : 0;
            t = (b * s + f) / e;
            if (t < 0 || t > 1) {
                t = clamp(t);
                s = clamp((b * t - c) / a);
            }
        }
        else if (a > 0) {
            s = clamp(-c / a);
        }
        else if (e > 0) {
            t = clamp(f / e);
        }
        return new double[][] {add(p1, d1, s), add(p2, d2, t)};
    }

    private static double clamp(double x) {
        return Math.max(0, Math.min(1, x));
    }

    /**
     * 1 same facets, 2 the same moved (every corner by one offset), 4 changed: the compare state
     * of a part of the first model and its namesake in the second.
     */
    static int compare(Node a, Node b) {
        float[] p = a.m_points, q = b.m_points;
        if (p.length != q.length) {
            return 4;
        }
        boolean same = true, moved = true;
        for (int i = 0; i < p.length; i++) {
            same &= Math.abs(p[i] - q[i]) < 1e-6;
            moved &= Math.abs(q[i] - p[i] - (q[i % 3] - p[i % 3])) < 1e-5;
        }
        return same ? 1 : moved ? 2 : 4;
    }

    static double[] sub(double[] a, double[] b) {
        return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    static double[] add(double[] a, double[] d, double s) {
        return new double[] {a[0] + d[0] * s, a[1] + d[1] * s, a[2] + d[2] * s};
    }

    static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    static double[] cross(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    static double length(double[] a) {
        return Math.sqrt(dot(a, a));
    }
}
