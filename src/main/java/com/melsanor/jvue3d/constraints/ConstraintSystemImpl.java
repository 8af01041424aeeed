package com.melsanor.jvue3d.constraints;

import com.melsanor.jvue3d.VueConstraintSystem;

/**
 * The constraints of a model; the client receives none from the server, so it holds none.
 */
public class ConstraintSystemImpl implements VueConstraintSystem
{
}
