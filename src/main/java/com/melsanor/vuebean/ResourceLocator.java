package com.melsanor.vuebean;

import com.melsanor.core.PAN_RESOURCEINFO;

/** Gives other locations for the resources (referenced files, fonts) a document needs. */
public interface ResourceLocator
{
    /** A path to use instead of searching, or null; asked before the server searches. */
    String preLocate(PAN_RESOURCEINFO info, String alternateLoc);

    /** A path for a resource the server did not find, or null. */
    String postLocate(PAN_RESOURCEINFO info, String alternateLoc);
}
