/*
 * Walks the entity tree and builds one HighlightOptions for each entity whose highlight attribute
 * is a Color that differs from its parent's attribute. A child with the same colour gets no
 * highlight of its own, because outputHighlight also draws every descendant of a highlighted
 * entity. A full walk, with a null entity, replaces the cache, so an unchanged highlight keeps the
 * same object across walks. Output first lets the faceter draw the entity itself. Otherwise the
 * entity's mesh triangles or wire edges are passed to the faceter, in world coordinates when the
 * faceter asks for them.
 */
package com.melsanor.jvue3d.common;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.PlaneSlicer;
import com.melsanor.geom3d.Solid;
import com.melsanor.jvue3d.Faceter;
import com.melsanor.jvue3d.HighlightOptions;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueHighlight;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The highlights of a model are its entities with a highlight colour (user attribute
 * ATTRIB_HIGHLIGHT_COLOR, passed on to the children): one highlight per topmost such entity,
 * kept while its colour stays so that views can keep what they built for it.
 */
class HighlightImpl implements VueHighlight
{
    private final AbstractVueModel model;
    /**
     * Maps each highlighted entity to the options it got in the last full walk; collect reads it
     * to reuse unchanged options.
     */
    private Hashtable highlights = new Hashtable();

    HighlightImpl(AbstractVueModel model)
    {
        this.model = model;
    }

    public synchronized HighlightOptions[] getHighlightOptions(VueEntity entity)
    {
        Vector found = new Vector();
        Hashtable kept = new Hashtable();
        collect(entity == null ? model : entity, null, found, kept);
        // Only a walk of the whole model replaces the cache, so asking about one subtree does not
        // drop the cached highlights outside it.
        if (entity == null)
            highlights = kept;
        HighlightOptions[] result = new HighlightOptions[found.size()];
        found.copyInto(result);
        return result;
    }

    private void collect(VueEntity e, Object parentColor, Vector found, Hashtable kept)
    {
        Object color = e.getEntityAttributes().getUserAttribute(VueEntityAttributes.ATTRIB_HIGHLIGHT_COLOR);
        // Children receive this entity's own attribute, not an inherited one, so a child under an
        // uncoloured entity is compared against null.
        if (color instanceof Color && !color.equals(parentColor))
        {
            HighlightOptions h = (HighlightOptions) highlights.get(e);
            // The mask drops the alpha byte: an opaque red with getRGB 0xffff0000 becomes
            // 0xff0000, which is the value compared with getHighlightColor.
            if (h == null || h.getHighlightColor() != (((Color) color).getRGB() & 0xffffff))
                h = new HighlightOptions(new VueEntity[] { e }, ((Color) color).getRGB() & 0xffffff, null);
            kept.put(e, h);
            found.addElement(h);
        }
        VueEntity[] c = e.getChildren();
        for (int i = 0; c != null && i < c.length; i++)
            collect(c[i], color, found, kept);
    }

    /** Outputs the triangles and edges of the highlighted entities and their descendants. */
    public boolean outputHighlight(HighlightOptions options, Faceter faceter)
    {
        faceter.setColor(new Color(options.getHighlightColor()));
        boolean output = false;
        VueEntity[] entities = options.getEntities();
        for (int i = 0; entities != null && i < entities.length; i++)
        {
            // The call comes before the || so every entity is output even after an earlier one
            // succeeded.
            output = output(entities[i], options, faceter) || output;
            VueEntity[] d = entities[i].getDescendants(null);
            for (int k = 0; k < d.length; k++)
                output = output(d[k], options, faceter) || output;
        }
        return output;
    }

    private static boolean output(VueEntity e, HighlightOptions options, Faceter faceter)
    {
        GeomEntity g = e.getGeometry();
        if (g == null || g.isEmpty())
            return false;
        if (faceter.outputHighlight(e, options))
            return true;
        // An identity matrix leaves the points in the entity's own coordinates when the faceter
        // places them itself.
        HMatrix t = faceter.isOutputTransformed() ? e.getEntityTransform().getCompleteTransform(null) : new HMatrix();
        Vector items = new Vector();
        synchronized (g)
        {
            if (g instanceof Solid)
                for (int i = 1; i <= ((Solid) g).getShellCount(); i++)
                {
                    PAN_CtlPoint[][] tri = new PAN_CtlPoint[2][3];
                    ((Solid) g).fillPoints(i, tri[0], tri[1]);
                    for (int k = 0; k < 3; k++)
                    {
                        t.transform(tri[0][k], tri[0][k]);
                        // The second row holds directions, so they move without translation and
                        // are renormalised because a scaling transform changes their length.
                        t.transformRelative(tri[1][k], tri[1][k]).normalize();
                    }
                    items.addElement(tri);
                }
            else if (g instanceof PlaneSlicer)
                for (int i = 1; i <= ((PlaneSlicer) g).getEdgeSize(); i++)
                {
                    PAN_CtlPoint[] s = { new PAN_CtlPoint(), new PAN_CtlPoint() };
                    ((PlaneSlicer) g).splitEdge(i, s[0], s[1]);
                    items.addElement(new PAN_CtlPoint[] { t.transform(s[0], s[0]), t.transform(s[1], s[1]) });
                }
        }
        // A geometry that is neither a Solid nor a PlaneSlicer reaches addLines with no items.
        return g instanceof Solid ? faceter.addTriangles(items.elements()) : faceter.addLines(items.elements());
    }
}
