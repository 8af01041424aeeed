package com.melsanor.util;

/**
 * Measurement units by type. Base types, each with its row in a unit table (int[3][]): 0 angle
 * (0 radian, 1 degree), 1 length (codes of Util.getConversionFactor), 2 mass (0 kg, 1 g, 2 mg,
 * 3 tonne, 4 pound, 5 ounce, 6 slug, 7 short ton). Compound types are made of base types
 * ("sub-types", positions from 1): 3 area and 4 volume (length), 5 density (mass, length).
 * A conversion factor tells how many of the given units make one base unit (radian, inch,
 * kilogram, square inch ...). Unit 65535 is unknown.
 */
public class Units {

    /**
     * Indexed by type. The base type at position i+1 is also its row in a unit table.
     */
    private static final int[][] SUB_TYPES = { { 0 }, { 1 }, { 2 }, { 1 }, { 1 }, { 2, 1 } };

    /** Power of each sub-type in the type. */
    private static final int[][] POWERS = { { 1 }, { 1 }, { 1 }, { 2 }, { 3 }, { 1, -3 } };

    /**
     * Index is the mass unit code. Example: 1 kg = 1000 g, and 1 kg = 1/0.45359237 ≈ 2.2046 lb.
     */
    private static final double[] UNITS_PER_KG = { 1, 1000, 1000000, 0.001, 1 / 0.45359237,
        1 / 0.028349523125, 1 / 14.59390294, 1 / 907.18474 };

    private static final String[] ANGLE_NAMES = { "rad", "\u00b0" };

    /**
     * Index is the length unit code. null marks a code with no unit, which getFactor treats as
     * unknown.
     */
    private static final String[] LENGTH_NAMES = { "px", "in", "mm", null, "twip", "cm", "dm", "m",
        "km", "ft", "yd", "mi", "mil", "1/10000 in", "\u00b5m", "\u00b5in" };

    private static final String[] MASS_NAMES = { "kg", "g", "mg", "t", "lb", "oz", "slug", "ton" };

    /**
     * Indexed by the absolute power: 1 adds nothing, 2 adds '²', 3 adds '³'. Index 0 is unused,
     * since no power is 0.
     */
    private static final String[] POWER_NAMES = { "", "", "\u00b2", "\u00b3" };

    /** The base types a type is made of (empty for an unknown type). */
    public static int[] getSubTypes(int type) {
        return (type >= 0 && type < SUB_TYPES.length) ? SUB_TYPES[type] : new int[0];
    }

    /** Position (from 1) of the sub-type in the type, 0 when the type has no such sub-type. */
    public static int range(int type, int subType) {
        int[] subTypes = getSubTypes(type);
        for (int i = 0; i < subTypes.length; i++) {
            if (subTypes[i] == subType) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The unit list of the first sub-type of the type. */
    public static int[] getList(int[][] lists, int type) {
        return getList(lists, type, 1);
    }

    /** The unit list of the sub-type at the position (from 1), or null. */
    public static int[] getList(int[][] lists, int type, int position) {
        int row = row(lists, type, position);
        return (row >= 0) ? lists[row] : null;
    }

    /** The unit lists of all sub-types of the type. */
    public static int[][] getBothLists(int[][] lists, int type) {
        int[][] result = new int[getSubTypes(type).length][];
        for (int i = 0; i < result.length; i++) {
            result[i] = getList(lists, type, i + 1);
        }
        return result;
    }

    /** Sets the unit list of the first sub-type. */
    public static boolean setList(int[][] lists, int type, int[] list) {
        return setList(lists, type, 1, list);
    }

    /** Sets the unit list of the sub-type at the position (from 1). */
    public static boolean setList(int[][] lists, int type, int position, int[] list) {
        int row = row(lists, type, position);
        if (row < 0) {
            return false;
        }
        lists[row] = list;
        return true;
    }

    /** Copies the rows of the type's sub-types from a unit table of the same shape. */
    public static boolean setList(int[][] lists, int type, int[][] table) {
        if (table == null || table.length != lists.length) {
            return false;
        }
        int[] subTypes = getSubTypes(type);
        for (int i = 0; i < subTypes.length; i++) {
            // Compound types share the rows of their base types, so copying for area also replaces
            // the length row.
            lists[subTypes[i]] = table[subTypes[i]];
        }
        // false for an unknown type, for which nothing is copied.
        return subTypes.length > 0;
    }

    /**
     * Whether the unit may stand at the position (from 1) of the type: it is in that list, or
     * the list is null and the unit is known.
     */
    public static boolean isSupported(int[][] lists, int type, int position, int unit) {
        int row = row(lists, type, position);
        if (row < 0) {
            return false;
        }
        if (lists[row] == null) {
            // A null list allows every unit that has a conversion factor.
            return getFactor(row, unit) > 0;
        }
        for (int i = 0; i < lists[row].length; i++) {
            if (lists[row][i] == unit) {
                return true;
            }
        }
        return false;
    }

    /** How many of the given units (one per sub-type) make one base unit of the type. */
    public static double getConversionFactor(int type, int[] units) {
        int[] subTypes = getSubTypes(type);
        double factor = 1;
        // Unknown units (factor 0) are skipped and count as the base unit. Example: density in g
        // with a length unit worth f per inch gives 1000 / f³.
        for (int i = 0; i < subTypes.length && units != null && i < units.length; i++) {
            double unitFactor = getFactor(subTypes[i], units[i]);
            if (unitFactor > 0) {
                factor *= Math.pow(unitFactor, POWERS[type][i]);
            }
        }
        return factor;
    }

    /** The scale a linear calibration factor gives to values of the type. */
    public static double getCalibrationFactor(int type, double calibration) {
        // Only the length sub-type is calibrated. Example with calibration 2: area 4, volume 8,
        // density 0.125; angle and mass stay 1.
        int position = range(type, 1);
        return (position > 0) ? Math.pow(calibration, POWERS[type][position - 1]) : 1;
    }

    public static double convertAngleUnit(double value, int fromUnit, int toUnit) {
        // Divides to reach radians, then multiplies into the target: 90 / (180/π) = π/2 rad. Both
        // units must be 0 or 1; any other code has factor 0.
        return value / getFactor(0, fromUnit) * getFactor(0, toUnit);
    }

    public static String getUnitString(int type, int unit) {
        return getUnitString(type, new int[] { unit });
    }

    /** The symbol of the units (one per sub-type), e.g. "mm\u00b2" or "kg/m\u00b3"; null if one is unknown. */
    public static String getUnitString(int type, int[] units) {
        int[] subTypes = getSubTypes(type);
        if (subTypes.length == 0 || units == null || units.length < subTypes.length) {
            return null;
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < subTypes.length; i++) {
            // Every base type other than angle and length is read as mass.
            String[] names = (subTypes[i] == 0) ? ANGLE_NAMES : (subTypes[i] == 1) ? LENGTH_NAMES : MASS_NAMES;
            if (units[i] < 0 || units[i] >= names.length || names[units[i]] == null) {
                return null;
            }
            int power = POWERS[type][i];
            // A negative power writes '/' before the unit: density in kg (0) and m (7) gives
            // "kg/m³".
            text.append((power < 0) ? "/" : "").append(names[units[i]]).append(POWER_NAMES[Math.abs(power)]);
        }
        return text.toString();
    }

    /** Row of the sub-type at the position (from 1), or -1. */
    private static int row(int[][] lists, int type, int position) {
        int[] subTypes = getSubTypes(type);
        // Also refuses a sub-type whose row the table lacks, so a shorter table makes the position
        // unsupported rather than failing.
        if (position < 1 || position > subTypes.length || subTypes[position - 1] >= lists.length) {
            return -1;
        }
        return subTypes[position - 1];
    }

    /** How many of the unit make one base unit of the base type, 0 when unknown. */
    private static double getFactor(int baseType, int unit) {
        switch (baseType) {
        case 0:
            // Example: one radian is 180/π ≈ 57.2958 degrees.
            return (unit == 0) ? 1 : (unit == 1) ? 180 / Math.PI : 0;
        case 1:
            return (unit >= 0 && unit < LENGTH_NAMES.length && LENGTH_NAMES[unit] != null)
                ? Util.getConversionFactor(unit) : 0;
        default:
            // Every base type other than 0 and 1 is looked up as mass.
            return (unit >= 0 && unit < UNITS_PER_KG.length) ? UNITS_PER_KG[unit] : 0;
        }
    }
}
