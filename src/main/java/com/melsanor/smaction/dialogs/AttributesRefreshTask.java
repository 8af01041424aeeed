/*
 * Runnable that first has the page's 3D controller ensure attributes for one entity, then shows
 * that entity's attributes on the page, so the display reads data that has already been loaded.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.jvue3d.VueEntity;


class AttributesRefreshTask implements Runnable
{
    private final VueEntity entity;
    private final AttributesPage page;
    
    AttributesRefreshTask(final AttributesPage page, final VueEntity entity) {
        this.page = page;
        this.entity = entity;
    }
    
    public void run() {
        final VueEntity[] entities = { this.entity };
        AttributesPage.getPageVueBean(this.page).getController().get3DController().ensureEntityAttributes(entities);
        AttributesPage.showEntityAttributes(this.page, this.entity);
    }
}
