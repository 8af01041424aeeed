/*
 * Accepts entities whose type code is 4 and that the part alignment dialog does not list as
 * excluded.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.jvue3d.EntityFilter;
import com.melsanor.jvue3d.VueEntity;


class UnalignedPartFilter implements EntityFilter
{
    private final PartAlignmentDialog dialog;
    
    UnalignedPartFilter(final PartAlignmentDialog dialog) {
        this.dialog = dialog;
    }
    
    public boolean ok(final VueEntity vueEntity) {
        return vueEntity.getType() == 4 && !PartAlignmentDialog.isExcludedEntity(this.dialog, vueEntity);
    }
}
