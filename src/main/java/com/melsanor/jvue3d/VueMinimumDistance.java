package com.melsanor.jvue3d;

/**
 * The minimum distance between two sets of entities.
 */
public interface VueMinimumDistance
{
}
