/*
 * Selects the entities that the first selected entity's attributes point at: an attribute counts
 * as a link when its name is itself an entity type and its value is not null. choiceAction gathers
 * these type and name pairs and has a FollowLinkCollector enumerate every entity of the gathered
 * types. It keeps the matches, moves to the page of the first match and sets both the selection
 * and the highlight. File events only re-evaluate enabling, which enableAll limits to ECAD pages.
 */
package com.melsanor.ecadaction;

import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityDefinitionAttribute;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Follow link: from the selected entity to the entities its links name (an attribute named after
 * another entity type, e.g. a pin's Component Instance and Net), selected there, going to their
 * page when it is another one.
 */
public class EcadActionFollowLink extends VueActionMultiMenu {

    public EcadActionFollowLink() {
        super("ECAD_FOLLOW_LINK");
    }

    /**
     * The choice index is not used. Only selected[0] is followed, even when several entities are
     * selected, and the method returns early when nothing is selected, no link is found or no
     * linked entity exists.
     */
    public void choiceAction(int choice) {
        VueBean bean = getPerformer();
        Vue2DController con = bean.getController().get2DController();
        Vue2DEntity[] selected = con.getSelector().get();
        if (selected == null || selected.length == 0)
            return;
        FollowLinkCollector collector = new FollowLinkCollector(this);
        Vector links = new Vector();
        for (Enumeration e = con.getEntityDefinition(selected[0].getType()).getAttributes(); e.hasMoreElements();) {
            String type = ((Vue2DEntityDefinitionAttribute) e.nextElement()).getName();
            Object name = selected[0].getAttribute(type);
            if (name != null && !type.equals(selected[0].getType()) && con.getEntityDefinition(type) != null) {
                collector.addType(type);
                // Type and name are joined into one key so that Vector.contains, which uses
                // equals, matches both at once. For example, a pin whose Net attribute is GND
                // gives the key "Net\nGND".
                links.addElement(type + "\n" + name);
            }
        }
        if (links.isEmpty())
            return;
        con.enumEntities(collector);
        Vector found = new Vector();
        for (int i = 0; i < collector.getEntities().size(); i++) {
            Vue2DEntity e = (Vue2DEntity) collector.getEntities().elementAt(i);
            if (links.contains(e.getType() + "\n" + e.getName()))
                found.addElement(e);
        }
        if (found.isEmpty())
            return;
        Vue2DEntity[] selection = new Vue2DEntity[found.size()];
        found.copyInto(selection);
        // Only the first match decides the page; other matches may lie on other pages.
        if (selection[0].getPageNumber() != bean.getPage())
            bean.setPage(selection[0].getPageNumber());
        con.getSelector().set(selection, selection[0].getType());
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
