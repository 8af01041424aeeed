package com.melsanor.core;

/**
 * Values shared with the server.
 */
public class Constants {
    /**
     * Unit names by unit code: [0] angle units, [1] length units (as in
     * Util.getConversionFactor; code 65535, unknown, has none).
     * The names form the resource keys UNIT_name and MEASURE_name.
     */
    public static final String[][] UNITS = {
        { "RADIANS", "DEGREES" },
        { "PIXELS", "INCHES", "MILLIMETERS", "UNKNOWN", "TWIPS", "CENTIMETERS", "DECIMETERS", "METERS",
          "KILOMETERS", "FEET", "YARDS", "MILES", "MILS", "TENTHS", "MICRONS", "MICROINCHES" } };
}
