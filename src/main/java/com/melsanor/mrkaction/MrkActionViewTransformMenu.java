package com.melsanor.mrkaction;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.vuebean.event.VueEvent;

/**
 * An abstract menu action related to view transforms.
 */
public abstract class MrkActionViewTransformMenu extends MrkActionMultiMenu {

    private boolean baseFileTransformed = false;
    private boolean master = false;
    private MrkActionMultiAction parentAction;

    public MrkActionViewTransformMenu(String key, boolean isBaseFileTransformed, String[] choiceKeys, String[] choiceLabels) {
    	super(key, key, choiceKeys, choiceLabels);
        // Only the menu keyed BASE_AND_MARKUP becomes master, and its choices spread to the other
        // menus in setOtherMenus.
        if (key.equals("BASE_AND_MARKUP")) {
            this.master = true;
        }
        setMenuImagePriority((byte)-1);
    	    this.baseFileTransformed = isBaseFileTransformed;
    	    this.setExclusion(true);
    	    this.setViewListener(true);
    }

    public void setParent(MrkActionMultiAction parent) {
        this.parentAction = parent;
    }

    public boolean isMaster() {
        return master;
    }

	public boolean isBaseFileTransformed() {
		return baseFileTransformed;
	}

    public void addViewToContext(Object view, String name){
        super.addViewToContext(view, name);
        // The listener is added on each call, so repeated calls may register this menu again.
        getFrame().getMarkupBroadcaster().addMarkupEventListener(this);
    }

    /**
     * Update the item according to the active view.
     */
    protected abstract void updateView();

    /**
     * This method is called when the user makes a choice on any of the options that are currently on the menu.  The implemented code
     * should perform the appropriate action on the given choice.
     *
     * @param choice	the choice that the user selected
     */
    public abstract void choiceAction(int choice);


    public void viewActivated(){
        boolean enable = false;
        PAN_CtlFileInfo fi = getPerformer().getFileInfo();
        // Enabling needs file type 1 or 2 with hint bit 2 clear, and it matters only when
        // baseFileTransformed is set.
        if(fi !=null)
            if(fi.getType() == 2 || fi.getType() == 1)
                if((fi.getHints()&2)==0)
                enable = true;
        if(baseFileTransformed) setEnabled(enable);
        else setEnabled(true); // always enabled

        // updateView runs only with a markup bean present.
        if(getMarkupBean() == null) return;
        updateView();
    }

    public void setOtherMenus(int choice) {
        if (master && parentAction != null) {
            MrkActionMultiMenu[] array = parentAction.getMenus();
            for (int i = 0; i < array.length; i++) {
                // Every menu of the parent must be a MrkActionViewTransformMenu, or this cast
                // throws ClassCastException.
                MrkActionViewTransformMenu menu = (MrkActionViewTransformMenu)array[i];
                if (!menu.isMaster()) {
                    menu.applyChoice(choice);
                }
            }
        }
    }

	/**
	 * Apply the given choice to this menu.
	 *
	 * @param choice the 0-based index of the choice
	 */
    protected abstract void applyChoice(int choice);

    public void onMarkupEvent(MarkupEvent evt){
        switch (evt.getEvent()){
            // Events 8 and 17 re-run viewActivated, and the superclass never sees markup events.
            case 8:
            case 17:
                viewActivated();
                break;
        }
    }

    public void onViewEvent(VueEvent evt){
        // Only view event 3020 triggers updateView.
        if(evt.getEvent() == 3020)
            updateView();
    }
}
