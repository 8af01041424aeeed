package com.melsanor.view;

import com.melsanor.vuebean.CompareVueBean;

import java.awt.Component;

/** Renders the view of a compare bean with the differences of its two documents (view state 3). */
public class CompareViewRenderer extends ViewRenderer
{
    public CompareViewRenderer(CompareVueBean bean, Component target)
    {
        // Always renders in state 3, whatever state the bean itself shows.
        super(bean, target, 3);
    }
}
