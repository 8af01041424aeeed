package com.melsanor.ecadaction;

import com.melsanor.core.DocID;
import com.melsanor.job.Job;
import com.melsanor.vueframe.VueFrame;

import java.util.Hashtable;

/**
 * A Job class to defer opening of the docs.
 */
class OpenDocumentsJob extends Job {

    private final String[] docNames;
    /**
     * frameFlags[i] is the state for docNames[i], whether that entry matches an open frame or a
     * document opened below.
     */
    private final boolean[] frameFlags;
    private final Hashtable docIdCache;

    /** Outer class needs to access this Job */
    private final EcadActionFileCrossProbe ecad_action_cross_probe;

    /**
     * Creates the job with the given name
     *
     * @param name the name of the job
     */
    OpenDocumentsJob(EcadActionFileCrossProbe crossProbe, String name, String[] docNames, boolean[] frameFlags, Hashtable docIdCache) {
        super(name);
        this.ecad_action_cross_probe = crossProbe;
        this.docNames = docNames;
        this.frameFlags = frameFlags;
		this.docIdCache = docIdCache;
    }

    /** Override the job method. */
    public void doWork() {
        int i;

        // Open frames are matched by position to the first entries of docNames and frameFlags.
        // Both arrays must have equal length, at least the frame count, or the job returns without
        // regenerating.
        final VueFrame[] frames = EcadActionFileCrossProbe.getOpenFrames(this.ecad_action_cross_probe, this.ecad_action_cross_probe.getFrame());

        // Initialization error
        if (this.docNames == null || this.docNames.length < frames.length
            ||  this.frameFlags == null || this.frameFlags.length < frames.length
            ||  this.docNames.length != this.frameFlags.length) return;


		// Apply the state to the frames that are already open, in order
		for (i=0; i < frames.length; i++) {
			// These entries only get their state; their documents are not opened again.
			EcadActionFileCrossProbe.applyFrameState(this.ecad_action_cross_probe, frames[i], this.frameFlags[i]);
		}

		// Open all extra
		if (this.docNames.length > frames.length) {

			for (i=frames.length; i < this.docNames.length; i++) {

				DocID doc_id = null;
				// A "CSI_DocID" prefix marks an id. It is looked up in docIdCache first and
				// otherwise built with the performer's DMS.
				if (this.docNames[i].startsWith("CSI_DocID")) {
					String str = this.docNames[i].substring("CSI_DocID".length());
					if (this.docIdCache != null) {
						doc_id = (DocID)this.docIdCache.get(str);
					}
					if (doc_id == null) {
						doc_id = new DocID(str, this.ecad_action_cross_probe.getPerformer().getDMS(), str);
					}
				} else {
					doc_id = new DocID(this.docNames[i]);
				}

				if (EcadActionFileCrossProbe.shouldFlagDocIds(this.ecad_action_cross_probe)) doc_id.setFlags(1);

				final VueFrame opened = EcadActionFileCrossProbe.openDocument(this.ecad_action_cross_probe, this.ecad_action_cross_probe.getFrame(), doc_id);
				// A document that did not open is skipped, and the remaining ones are still tried.
				if (opened != null) {
					EcadActionFileCrossProbe.applyFrameState(this.ecad_action_cross_probe, opened, this.frameFlags[i]);
				}
			}
		}

        // Regenerate
        EcadActionFileCrossProbe.regenerateFrames(this.ecad_action_cross_probe);
    }
}
