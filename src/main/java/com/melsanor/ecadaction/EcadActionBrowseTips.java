package com.melsanor.ecadaction;

import com.melsanor.common.EcadConfiguration;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DEntityDefinition;
import com.melsanor.jvue2d.Vue2DEntityDefinitionAttribute;
import com.melsanor.jvue2d.impl.EntityRegistry;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vueaction.dialogs.HoverRequest;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.VueMouseToolManager;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.VueFrame;

import java.util.Enumeration;

/**
 * Browse tips of an ECAD page: while checked, the entity under the resting mouse is shown in a
 * tip with its browse-tip attributes. Checked at first as the ECAD options say (Tooltip).
 */
public class EcadActionBrowseTips extends VueActionMultiMenu {

    private BrowseTipsMouseTool tool;

    public EcadActionBrowseTips() {
        super("ECAD_BROWSETIPS");
        setCheckboxes(true);
    }

    public void setFrame(VueFrame frame) {
        super.setFrame(frame);
        EcadConfiguration config = new EcadConfiguration();
        config.setProfile(frame.getProfile2());
        // Choice 0 is the only checkbox, so its starting state comes from the profile of the
        // frame.
        setChoice(0, config.isTooltipEnabled());
    }

    public void choiceAction(int choice) {
        updateTool();
    }

    public void onFileEvent(VueEvent e) {
        // Only these file events check again where the tool belongs.
        if (e.getEvent() == 1 || e.getEvent() == 6 || e.getEvent() == 17)
            updateTool();
    }

    /** Puts the tool on the performer while checked on an ECAD page, else takes it off. */
    private void updateTool() {
        VueBean bean = getPerformer();
        // The tool is taken off the bean it was put on, which can differ from the current
        // performer. When that bean is still the performer it is not null, so isEcadPage() is safe
        // to call.
        if (tool != null && (bean != tool.getVueBean() || !getChoice(0) || !bean.isEcadPage())) {
            VueMouseToolManager tools = tool.getVueBean().getMouseToolManager();
            tools.removeMouseListener(VueMouseToolManager.TOP_LAYER, tool);
            tools.removeMouseMotionListener(VueMouseToolManager.TOP_LAYER, tool);
            // Deactivated only after it stops receiving mouse events.
            tool.deactivate();
            tool = null;
        }
        // Runs after the removal above, so a change of performer moves the tool in one call.
        if (tool == null && bean != null && getChoice(0) && bean.isEcadPage()) {
            tool = new BrowseTipsMouseTool(this, bean);
            bean.getMouseToolManager().setMouseListener(VueMouseToolManager.TOP_LAYER, tool);
            bean.getMouseToolManager().setMouseMotionListener(VueMouseToolManager.TOP_LAYER, tool);
        }
    }

    /** No hover request carries over from one mouse move to the next: the tool posts its own. */
    static HoverRequest getHoverRequest(EcadActionBrowseTips a) {
        return null;
    }

    /** The entities of the page, by handle. */
    static EntityRegistry getEntityController(EcadActionBrowseTips a) {
        // Needs a performer.
        return a.getPerformer().getController().get2DController().getEcadModel();
    }

    /** The entity's type and name, then a line per browse-tip attribute that has a value. */
    static String buildTipText(EcadActionBrowseTips a, Vue2DEntity entity, int entityType) {
        StringBuffer text = new StringBuffer(entity.getType() + ": " + entity.getDisplayName());
        // Attributes come in the order of the definition.
        Vue2DEntityDefinition def = a.getPerformer().getController().get2DController().getEntityDefinition(entity.getType());
        for (Enumeration e = def.getAttributes(); e.hasMoreElements();) {
            Vue2DEntityDefinitionAttribute attr = (Vue2DEntityDefinitionAttribute) e.nextElement();
            Object value = entity.getAttribute(attr.getName());
            // Example: type "Part", name "P1" and an attribute Size with value 4 and suffix mm
            // give "Part: P1\nSize: 4 mm".
            if (attr.isForBrowseTip() && value != null)
                text.append('\n').append(attr.getName()).append(": ").append(value)
                    .append(attr.hasSuffix() ? " " + attr.getSuffix() : "");
        }
        return text.toString();
    }
}
