/*
 * Keeps one long-lived instance of each primitive class and hands it out by integer type code, so
 * loaders fill and reuse the same object instead of allocating one per item. Because every call
 * with the same code returns the same instance, whatever one user left in it is what the next
 * caller of that code sees. Unknown codes log an error and yield null instead of throwing.
 */
package com.melsanor.geom3d.pmi;

import com.melsanor.util.Messages;

/**
 * Creates primitive objects and returns the "current" one of each type for operations like loading.
 * These primitives are usually reused for efficiency.
 */
public final class PrimitiveFactory {
    private final PmiSegment pointPrimitive = new PmiSegment();
    private final LinePrimitive linePrimitive = new LinePrimitive();
    private final SplineCurvePrimitive circlePrimitive = new SplineCurvePrimitive();
    private final ArcPrimitive arcPrimitive = new ArcPrimitive();
    private final TextPrimitive textPrimitive = new TextPrimitive();
    private final PmiRegion polygonPrimitive = new PmiRegion();
    private final MeshPrimitive meshPrimitive = new MeshPrimitive();
    private final MultiPrimitive shapePrimitive = new MultiPrimitive();
    /**
     * Built with false, unlike shapePrimitive, and handed out for every code from 13 through 46.
     */
    private final MultiPrimitive openShapePrimitive = new MultiPrimitive(false);
    private final PmiLabel spherePrimitive = new PmiLabel();
    private final ConePrimitive conePrimitive = new ConePrimitive();
    private final CylinderPrimitive cylinderPrimitive = new CylinderPrimitive();
    private final PmiDimension torusPrimitive = new PmiDimension();
    private final TypedPrimitive labelPrimitive = new TypedPrimitive();

    /**
     * Get the current primitive of a given type in the factory.
     * 
     * @param type The type of primitive to get.
     * @return The current primitive of the given type, or <code>null</code> if the primitive type isn't valid.
     */
    public final Primitive getPrimitive(final int type) {
        Primitive p;
        switch (type) {
        case 12:
            p = meshPrimitive;
            break;

        case 6:
            p = polygonPrimitive;
            break;

        case 1:
            p = pointPrimitive;
            break;

        case 7:
            p = shapePrimitive;
            break;

        case 3:
            p = circlePrimitive;
            break;

        case 4:
            p = arcPrimitive;
            break;

        case 2:
            p = linePrimitive;
            break;

        // 5 is the value TextPrimitive.getPrimitiveType returns, so a loaded text primitive maps
        // back to this shared instance.
        case 5:
            p = textPrimitive;
            break;

        case 9:
            p = cylinderPrimitive;
            break;

        case 10:
            p = torusPrimitive;
            break;

        // All thirty-four codes 13 through 46 share openShapePrimitive, so two of them can't be
        // held in loaded form at once from this factory.
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
            p = openShapePrimitive;
            break;

        case 11:
            p = labelPrimitive;
            break;

        case 8:
            p = spherePrimitive;
            break;

        case 47:
            p = conePrimitive;
            break;

        // Any code not listed, including 0 and negatives, reports through Messages and returns
        // null, so callers must check the result.
        default:
            p = null;
            Messages.error("Unknown primitive " + type);
        }
        return p;
    }
}
