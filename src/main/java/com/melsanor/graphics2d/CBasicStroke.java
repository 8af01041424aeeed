package com.melsanor.graphics2d;

/** A stroke of width, cap, join, miter limit and dash pattern (see java.awt.BasicStroke). */
public interface CBasicStroke extends CStroke {
}
