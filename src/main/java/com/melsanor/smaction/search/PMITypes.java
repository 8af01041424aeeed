package com.melsanor.smaction.search;

/** Names of the PMI entity definitions: all start with "PMI_" (PMI_DIMENSION, PMI_PMIGROUP...). */
public class PMITypes {
    public static boolean isPMIType(String typeName) {
        // Null is never a PMI type; the prefix test ignores case.
        return typeName != null && typeName.toUpperCase().startsWith("PMI_");
    }
}
