/*
 * Builds a display configuration from the frame's profile and lets the user edit it in a tree-page
 * dialog. The pages depend on the kind of page shown: ECAD, 3D or neither. When the dialog is
 * accepted, choiceAction queues an OptionsApplyJob on the performer's root job group, passing the
 * configuration and the beans that getBeans gathers from every view. The static applyConfiguration
 * gets the owner, configuration and beans as arguments. It merges the configuration's profile into
 * the owner's profile, then sets the configuration on each bean. onFileEvent re-evaluates the
 * enabled state.
 */
package com.melsanor.vueaction;

import com.melsanor.common.Configuration;
import com.melsanor.dialogs.TreePageDialog;
import com.melsanor.ecadaction.dialogs.ColorsDialog;
import com.melsanor.ecadaction.dialogs.CrossProbeDialog;
import com.melsanor.ecadaction.dialogs.EdaDialog;
import com.melsanor.smaction.dialogs.Color3DOptionsPage;
import com.melsanor.smaction.dialogs.MiscOptionsPage;
import com.melsanor.smaction.dialogs.ModelOptionsPage;
import com.melsanor.vueaction.dialogs.ColorPropertyPage;
import com.melsanor.vueaction.dialogs.CompositePropertyPage;
import com.melsanor.vueaction.dialogs.FontPropertyPage;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.AbstractInternalFrame;
import com.melsanor.vueframe.CompareInternalFrame;

import java.util.Vector;

/**
 * Options dialog: the display configuration (read from the frame's profile) edited in pages
 * (fonts and colours; ECAD pages on ECAD documents; model, miscellaneous and 3D colour pages on
 * 3D pages). OK stores it in the profile and applies it to every bean of the frame in a job.
 */
public class VueActionOptionsConfiguration extends VueActionMultiMenu {

    /**
     * KEYS and NAMES hold one entry each, so the menu has a single item and choiceAction never
     * looks at its choice argument.
     */
    private static final String[] KEYS = { "OPTIONS_CONFIG" };
    private static final String[] NAMES = { "Options" };

    public VueActionOptionsConfiguration() {
        super(null, null, KEYS, NAMES);
        setItemView((byte) 0, 1);
        setCheckboxes(false);
        setExclusion(false);
    }

    public void choiceAction(int choice) {
        // The configuration is made for the current page kind and then loaded from the frame's
        // profile, so the pages open showing the stored values.
        Configuration configuration = new Configuration(getPerformer().is3dPage());
        configuration.setProfile(getProfile());
        TreePageDialog dialog = new TreePageDialog(getFrame(), "CONFIG", "OPTIONS");
        // The ECAD test comes first, so a page that reports both ECAD and 3D gets the ECAD pages;
        // every variant starts with the font and colour pages.
        CompositePropertyPage[] pages = getPerformer().isEcadPage()
                ? new CompositePropertyPage[] { new FontPropertyPage(dialog), new ColorPropertyPage(dialog),
                        new EdaDialog(dialog), new ColorsDialog(dialog), new CrossProbeDialog(dialog) }
                : getPerformer().is3dPage()
                ? new CompositePropertyPage[] { new FontPropertyPage(dialog), new ColorPropertyPage(dialog),
                        new ModelOptionsPage(dialog), new MiscOptionsPage(dialog), new Color3DOptionsPage(dialog) }
                : new CompositePropertyPage[] { new FontPropertyPage(dialog), new ColorPropertyPage(dialog) };
        // All pages share one Configuration object, so edits made on any page end up in the same
        // object that is later handed to the job.
        for (int i = 0; i < pages.length; i++)
            pages[i].setConfiguration(configuration);
        dialog.setPages(pages);
        dialog.show();
        // On cancel nothing is queued and the edited configuration is simply dropped, leaving the
        // profile untouched.
        if (dialog.isAccepted())
            getPerformer().getRootJobGroup().add(new OptionsApplyJob(this, "Apply Options", configuration, getBeans()));
    }

    /** The beans of every view of the frame. */
    private VueBean[] getBeans() {
        // Beans are collected when the dialog closes, so only the views open at that moment
        // receive the new configuration.
        Vector beans = new Vector();
        Vector views = getFrame().getViews();
        // A null view list yields an empty array.
        for (int i = 0; views != null && i < views.size(); i++) {
            AbstractInternalFrame view = (AbstractInternalFrame) views.elementAt(i);
            // A compare view contributes three beans, its first, second and compare bean, which
            // are added as returned; any other view contributes its single bean only when it has
            // one.
            if (view instanceof CompareInternalFrame) {
                CompareInternalFrame compare = (CompareInternalFrame) view;
                beans.addElement(compare.getFirstBean());
                beans.addElement(compare.getSecondBean());
                beans.addElement(compare.getCompareBean());
            } else if (view.getVueBean() != null) {
                beans.addElement(view.getVueBean());
            }
        }
        VueBean[] result = new VueBean[beans.size()];
        beans.copyInto(result);
        return result;
    }

    /** Stores the configuration in the frame's profile and gives it to the beans. */
    static void applyConfiguration(VueActionOptionsConfiguration owner, Configuration configuration, VueBean[] beans) {
        // The profile is updated before the beans, so the stored options and the displayed ones
        // come from the same configuration.
        owner.getProfile().add(configuration.getProfile());
        for (int i = 0; i < beans.length; i++)
            beans[i].setConfiguration(configuration);
    }

    public void onFileEvent(VueEvent event) {
        // Only event code 1 triggers a re-evaluation; every other file event is ignored here.
        if (event.getEvent() == 1)
            setEnabledByCurrentState();
    }
}
