package com.melsanor.jvue3d;

/**
 * The constraints (assembly mates) of a model.
 */
public interface VueConstraintSystem
{
}
