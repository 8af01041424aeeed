package com.melsanor.vuebean;

import static org.junit.Assert.assertNull;

import java.awt.Point;

import org.junit.Test;

/** The links' poll (PanJob) over a bean whose page has no view yet: a pointer resting there while the page loads. */
public class PanControllerTest {
    @Test
    public void noLinkIsFoundBeforeThePageHasAView() {
        // A new bean has shown no page yet, so the poll must give null rather than throw.
        assertNull(PanController.findPanLink(new PanController(new VueBean("AUTO")), new Point(5, 5)));
    }
}
