package com.melsanor.mrkaction;

import com.melsanor.vueframe.VueFrame;

/**
 * This action is intended for multiple items tied together by a submenu,
 * optionally kept in step with a combo action.
 *
 * @see com.melsanor.mrkaction.MrkActionMultiMenu
 */
public abstract class MrkActionMultiMenuWithCombo extends MrkActionMultiMenu{

    /**
     * When set, it receives the frame, views, removals and enabled state forwarded from this menu.
     */
    private MrkActionCombo combo =null;

    private boolean forceComboView =false;

    private static final String comboName ="Combo";


    /**
     * Create a new multiple action item with the given key, name and choice keys.
     *
     * @param key
     *            the key associated with this action
     * @param name
     *            the name associated with this action
     * @param choiceKeys
     *            the collection of keys for each choice
     */
    public MrkActionMultiMenuWithCombo(String key, String name, String[] choiceKeys){
        this(key, name, choiceKeys, null);
    }


    /**
     * Create a new multiple action item with the given key, name, choice keys and labels.
     *
     * @param key
     *            the key associated with this action
     * @param name
     *            the name associated with this action
     * @param choiceKeys
     * 			  the collection of keys for each choice
     * @param choiceLabels
     * 			  the collection of labels for each choice
     */
    public MrkActionMultiMenuWithCombo(String key, String name, String[] choiceKeys, String[] choiceLabels){
        super(key, name, choiceKeys, choiceLabels);

        // Exclusion is off, so choices are not mutually exclusive.
        setExclusion(false);
    }

    /**
     *
     * @param forceComboView enable or disable the combo feature for this item.
     */
    protected void setForceComboView(boolean forceComboView){this.forceComboView = forceComboView;}


    /**
     * Set the frame of this action and of its combo.
     *
     * @param frame indicate the associated frame.
     */
    public void setFrame(VueFrame frame){
    	super.setFrame(frame);
		if(combo !=null)
			combo.setFrame(frame);
    }

    /**
     * Set the combo action kept in step with this menu.
     */
    protected void setCombo(MrkActionCombo combo){this.combo = combo;}


    /**
     * Add the view to this action and, where it applies, to the combo.
     */
    public void addViewToContext(Object view, String name){
        super.addViewToContext(view, name);
        // The view goes to the combo when it is registered for the combo name, or when
        // forceComboView is on, and then without a name.
        if( combo != null && (shouldAddView(comboName, name) || forceComboView))
            combo.addViewToContext(view, null);
    }

    public void removeViewFromContext(Object view){
        // Views are removed from the combo unconditionally, even when they were never added there.
        super.removeViewFromContext(view);
        if(combo !=null)
            combo.removeViewFromContext(view);
    }

    public void setEnabled(boolean onoff){
        // The combo's enabled state follows this action's.
        super.setEnabled(onoff);
        if(combo != null)
            combo.setEnabled(onoff);
    }
}
