package com.melsanor.core;

/** Maps points from one space to another. */
public interface Transform {
    /** Maps src into dst (which may be src; null makes a new point) and returns it. */
    PAN_CtlPoint transform(PAN_CtlPoint src, PAN_CtlPoint dst);
}
