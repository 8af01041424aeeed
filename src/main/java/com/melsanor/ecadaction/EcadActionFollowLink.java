package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;

import java.util.Vector;

/**
 * Follow link: goes from the selected entity to the same entity (type and name) on the next page
 * of the design that has it, and selects it there.
 */
public class EcadActionFollowLink extends VueActionMultiMenu {

    public EcadActionFollowLink() {
        super("ECAD_FOLLOW_LINK");
    }

    public void choiceAction(int choice) {
        VueBean bean = getPerformer();
        Vue2DController con = bean.getController().get2DController();
        Vue2DEntity[] selected = con.getSelector().get();
        if (selected == null || selected.length == 0)
            return;
        FollowLinkCollector collector = new FollowLinkCollector(this);
        collector.addType(selected[0].getType());
        con.enumEntities(collector);
        Vector found = collector.getEntities();
        Vue2DEntity next = null;
        for (int i = 0; i < found.size(); i++) {
            Vue2DEntity e = (Vue2DEntity) found.elementAt(i);
            int page = e.getPageNumber();
            if (!e.getName().equals(selected[0].getName()) || page == bean.getPage())
                continue;
            // The nearest page after this one, else the first page of the design.
            boolean after = page > bean.getPage();
            boolean nextAfter = next != null && next.getPageNumber() > bean.getPage();
            if (next == null || (after && !nextAfter) || (after == nextAfter && page < next.getPageNumber()))
                next = e;
        }
        if (next == null)
            return;
        bean.setPage(next.getPageNumber());
        Vue2DEntity[] selection = {next};
        con.getSelector().set(selection, next.getType());
        con.getHighlight().set(selection);
    }

    public void onFileEvent(VueEvent e) {
        setEnabledByCurrentState();
    }

    /** Only on ECAD pages. */
    protected void enableAll() {
        setEnabled(getPerformer().isEcadPage());
    }
}
