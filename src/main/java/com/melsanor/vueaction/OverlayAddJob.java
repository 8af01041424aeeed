/*
 * A job that adds a document as an overlay on the captured bean. It uses the DocID's original URL
 * and passes null as the third argument.
 */
package com.melsanor.vueaction;

import com.melsanor.core.DocID;
import com.melsanor.job.Job;
import com.melsanor.util.Messages;
import com.melsanor.vuebean.UnsupportedFormatException;
import com.melsanor.vuebean.VueBean;

import java.io.FileNotFoundException;

class OverlayAddJob extends Job {
    private final VueActionFileOverlays owner;
    private final VueBean bean;
    private final DocID docId;

    OverlayAddJob(final VueActionFileOverlays owner, final String name,
            final VueBean bean, final DocID docId) {
        super(name);

        this.owner = owner;
        this.bean = bean;
        this.docId = docId;
    }

    @Override
    public void doWork() {
        try {
            bean.addOverlay(
                    docId.getOriginalUrl(), docId, null);
        } catch (final FileNotFoundException fnfe) {
            owner.sendStateMessage(owner, "CLIENT_IDLE");
        } catch (final UnsupportedFormatException usfe) {
            Messages
                    .msg(usfe.getMessage());
            owner.showErrorMessage(owner.loadResourceString("FILE_FORMAT_NOT_SUPPORTED"), owner.loadResourceString("ERROR_ERROR"));
        }
    }
}
