package com.melsanor.wmf;

import java.awt.geom.Area;

/**
 * A region object of the metafile, as an area in logical units.
 */
public class ClipRegion extends Area
{
}
