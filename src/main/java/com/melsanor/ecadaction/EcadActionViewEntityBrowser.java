package com.melsanor.ecadaction;

import com.melsanor.core.EntitySearchInfo;
import com.melsanor.dialogs.VueDialog;
import com.melsanor.ecadaction.dialogs.ContainerDialog;
import com.melsanor.jvue2d.EDADesignInfo;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;

import java.util.Enumeration;

/**
 * The entity browser of an ECAD page (ContainerDialog), in a job: the first time it asks whether
 * to search the page shown or the whole design.
 */
public class EcadActionViewEntityBrowser extends VueActionMultiMenu {

    /**
     * Set once a browser was made and never cleared here, so the scope is asked only the first
     * time.
     */
    private boolean searched;

    /** The page a design search starts on, -1 for a search of the page shown. */
    private int searchPage = -1;

    private ContainerDialog containerDialog;

    private VueDialog activeDialog;

    public EcadActionViewEntityBrowser() {
        super("ECAD_ENTITY_BROWSER");
    }

    public void choiceAction(int choice) {
        // The browser is opened from a job added to the performer's root job group.
        getPerformer().getRootJobGroup().add(new ScopeSearchJob(this, "EntitySearch"));
    }

    /** Tells the browser: type 1, a new search scope is set, so it lists the types to search. */
    public void notifyEntitySearchEvent(EntitySearchInfo info) {
        if (info.getType() == 1 && containerDialog != null)
            containerDialog.loadTypes();
    }

    public void onFileEvent(VueEvent e) {
        // Event 6 closes the browser shown. The reference is kept, so a later setActiveDialog may
        // close it again.
        if (e.getEvent() == 6 && activeDialog != null)
            activeDialog.close();
        setEnabledByCurrentState();
    }

    /** Only on ECAD pages. */
    protected void enableAll() {
        setEnabled(getPerformer().isEcadPage());
    }

    /** True until a browser was made: only then the scope is asked. */
    static boolean isFirstSearch(EcadActionViewEntityBrowser a) {
        return !a.searched;
    }

    static void setSearchPage(EcadActionViewEntityBrowser a, int page) {
        a.searchPage = page;
    }

    static void setContainerDialog(EcadActionViewEntityBrowser a, ContainerDialog dialog) {
        a.containerDialog = dialog;
        // With |=, passing null later does not make the next search a first one again.
        a.searched |= dialog != null;
    }

    static ContainerDialog getContainerDialog(EcadActionViewEntityBrowser a) {
        return a.containerDialog;
    }

    /** A design search needs a design holding the page it starts on; the user is told when none does. */
    static boolean initDesignSearch(EcadActionViewEntityBrowser a, ContainerDialog dialog) {
        EDADesignInfo info = a.getPerformer().getEDADesignInfo();
        // Without design info or designs, the loop is skipped and the warning is shown.
        for (Enumeration e = (info == null) ? null : info.getDesigns(); e != null && e.hasMoreElements();) {
            EDADesignInfo.Design design = (EDADesignInfo.Design) e.nextElement();
            // The start page matches a design when it is the design's PCB page or one of its
            // schematic pages. Example: searchPage 3 with PCB page 5 and schematic pages {2, 3} is
            // found.
            boolean found = design.getPCBPage() == a.searchPage;
            for (int i = 0; i < design.getSchematicPages().length; i++)
                found |= design.getSchematicPages()[i] == a.searchPage;
            if (found)
                return true;
        }
        a.showWarningMessage(a.loadResourceString("ECAD_NO_DESIGN"));
        return false;
    }

    /** The browser shown; the one shown before closes. */
    static void setActiveDialog(EcadActionViewEntityBrowser a, VueDialog dialog) {
        // Setting the same dialog again leaves it open. Passing null closes the old one and clears
        // it.
        if (a.activeDialog != null && a.activeDialog != dialog)
            a.activeDialog.close();
        a.activeDialog = dialog;
    }
}
