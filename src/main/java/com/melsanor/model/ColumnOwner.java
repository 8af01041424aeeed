package com.melsanor.model;

import com.melsanor.job.RequestListener;

/**
 * The model of one page that a ModelLoader builds (Vec2DModel for 2D, PointTransformer for 3D). The
 * session hands it each result of the loader's load through submitRequest.
 */
public interface ColumnOwner extends RequestListener
{
}
