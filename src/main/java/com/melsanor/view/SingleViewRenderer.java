package com.melsanor.view;

import com.melsanor.vuebean.VueBean;

import java.awt.Component;

/** Renders the view of a bean as it is (view state 0). */
public class SingleViewRenderer extends ViewRenderer
{
    public SingleViewRenderer(VueBean bean, Component target)
    {
        // Always renders in state 0, whatever state the bean itself shows.
        super(bean, target, 0);
    }
}
