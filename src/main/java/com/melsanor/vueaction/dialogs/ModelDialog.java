package com.melsanor.vueaction.dialogs;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.vuebean.Vue2DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

/**
 * Dialog working on the 2D model of a bean (e.g. marking entities in it). When it closes, the
 * model is released again (simplified) in a job of the bean's group.
 */
public class ModelDialog extends VueBasicDialog {

    private final VueBean m_bean;

    public ModelDialog(VueFrame frame, String key) {
        super(frame, key);
        // The bean is taken when the dialog opens, so closing releases the model of that bean even
        // if another one is active by then.
        m_bean = frame.getActiveVueBean();
    }

    public void close() {
        super.close();
        // The release job is queued only after the dialog has closed.
        m_bean.getRootJobGroup().add(new SimplifyControllerJob(this, "Simplify Model"));
    }

    static Vue2DController getController(ModelDialog dialog) {
        return dialog.m_bean.getController().get2DController();
    }
}
