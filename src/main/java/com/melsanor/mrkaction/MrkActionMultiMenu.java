/*
 * Base for markup menu actions. Its constructors fill in defaults, reusing the action name as the
 * label name and the choice names as choice keys and icon keys. register and unregister attach or
 * detach the action as a listener on the frame's markup broadcaster. The helpers read or write the
 * spec of the selected entity, or the bean's default spec when nothing is selected. The default
 * onMarkupEvent calls updateData on events 3, 4, 5, 16, 19 and 22, and handles mode changes sent
 * as event 6.
 */
package com.melsanor.mrkaction;

import com.melsanor.gui.CComponent;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntitySpec;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.markupbean.event.MarkupEventListener;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.VueActionMultiMenu;

public abstract class MrkActionMultiMenu extends VueActionMultiMenu implements MarkupEventListener {
    /**
     * The action name is passed twice, so it also serves as the label name.
     */
    public MrkActionMultiMenu(String actionName, String labelName, String[] choiceNameArray) {
        this(actionName, actionName, labelName, choiceNameArray, (String[]) null);
    }

    public MrkActionMultiMenu(String actionName, String labelName, String[] choiceNameArray, String[] menuFileKeyArray) {
        this(actionName, actionName, labelName, choiceNameArray, menuFileKeyArray);
    }

    public MrkActionMultiMenu(String actionName, String labelName, String labelKey, String[] choiceNameArray) {
        this(actionName, labelName, labelKey, choiceNameArray, (String[]) null);
    }

    public MrkActionMultiMenu(String actionName, String labelName, String labelKey, String[] choiceNameArray, String[] menuFileKeyArray) {
        // The choice names are reused as both the choice keys and the icon keys.
        this(actionName, labelName, labelKey, choiceNameArray, choiceNameArray, choiceNameArray, menuFileKeyArray);
    }

    public MrkActionMultiMenu(String actionName, String labelName, String labelKey, String[] choiceNameArray, String[] choiceKeyArray, String[] iconKeyArray, String[] menuFileKeyArray) {
        super(actionName, labelName, labelKey, choiceNameArray, choiceKeyArray, iconKeyArray, menuFileKeyArray);
    }

    public void register() {
        super.register();
        // Listener registration happens after the superclass registration and is undone after the
        // superclass unregistration.
        registerMarkupListener(true);
    }

    public void unregister() {
        super.unregister();
        registerMarkupListener(false);
    }

    CComponent[] getMenuChildren(Object parent) {
        return super.getMenuChild(parent);
    }

    /**
     * Returns the selected entity's spec, or the bean's default spec if no entity is selected, or
     * null with a debug message when there is no bean.
     */
    protected final MarkupEntitySpec getActiveEntitySpec() {
        MarkupBean bean = getMarkupBean();
        if (bean == null) {
            Messages.debugMsg("no markup bean");
            return null;
        }
        MarkupEntity entity = bean.selectionGetEntity();
        MarkupEntitySpec spec = null;
        if (entity == null) {
            spec = bean.getMarkupEntitySpec();
        } else {
            spec = bean.getMarkupEntitySpec(entity);
        }
        return spec;
    }

    /**
     * Writes the spec back to the same target getActiveEntitySpec read it from: the selected
     * entity, or the default spec.
     */
    protected final void setEntitySpec(MarkupEntitySpec spec) {
        MarkupBean bean = getMarkupBean();
        if (bean == null) {
            Messages.debugMsg("no markup bean");
            return;
        }
        MarkupEntity entity = bean.selectionGetEntity();
        if (entity == null) {
            bean.setMarkupEntitySpec(spec);
        } else {
            bean.setMarkupEntitySpec(entity, spec);
        }
    }

    /**
     * Returns false if adding is attempted without a bean or if any exception is thrown; removal
     * is attempted whether or not a bean exists.
     */
    protected boolean registerMarkupListener(boolean isRegister) {
        boolean success = true;
        try {
            if (!isRegister) {
                getFrame().getMarkupBroadcaster().removeMarkupEventListener(this);
            } else if (getMarkupBean() != null) {
                getFrame().getMarkupBroadcaster().addMarkupEventListener(this);
            } else {
                success = false;
                Messages.debugMsg("null markup bean, register markup listener later");
            }
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    protected boolean hasActiveLayer() {
        MarkupBean bean = getMarkupBean();
        if (bean == null || bean.getActiveMarkupLayer() == null) {
            return false;
        }
        return true;
    }

    /**
     * Default is a no-op; subclasses override it to re-sync their choices with the bean.
     */
    public void updateData() {
    }

    public void onMarkupEvent(MarkupEvent ev) {
        switch (ev.getEvent()) {
            case 3:
            case 4:
            case 5:
            case 16:
            case 19:
            case 22:
                updateData();
                return;
            case 6:
                // The event 6 parameter is a Character holding the new mode; mode 'D' always
                // disables the action.
                char mode = ((Character) ev.getParameter()).charValue();
                if (mode == 'D') {
                    setEnabled(false);
                    return;
                }
                boolean enable = MrkActionAbstractMenu.getDefaultEnableValue(ev.getParameter());
                setEnabled(enable);
                if (enable) {
                    updateData();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Falls back to the key itself when no resource string is found.
     */
    protected static String getLocalizedString(String key) {
        String value = Resources.loadString(key);
        if (value == null) {
            return key;
        }
        return value;
    }
}
