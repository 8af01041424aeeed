package com.melsanor.ecadaction.dialogs;

import com.melsanor.core.PAN_LAYER;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.util.Vector;

/**
 * The layer table of an ECAD page whose layers form no matrix: the page's layers that are LAYER
 * entities, applied to the page in a job when accepted.
 */
public class LayerDialog2 extends LayerTableDialog
{
	private final VueBean bean;

	public LayerDialog2(VueFrame frame, Vector layerEntities)
	{
		super(frame, layersOf(frame.getActiveVueBean(), layerEntities));
		bean = frame.getActiveVueBean();
	}

	/** The bean's layers named by the entities, in the entities' order. */
	private static PAN_LAYER[] layersOf(VueBean bean, Vector entities)
	{
		// Layers are matched by name. Each match is added, entities with no layer are dropped, and
		// a null bean state gives none.
		PAN_LAYER[] all = bean.getLayersState();
		Vector found = new Vector();
		for (int i = 0; i < entities.size(); i++) {
			for (int k = 0; all != null && k < all.length; k++) {
				if (all[k].getName().equals(((Vue2DEntity) entities.elementAt(i)).getName()))
					found.addElement(all[k]);
			}
		}
		return (PAN_LAYER[]) found.toArray(new PAN_LAYER[found.size()]);
	}

	protected void buttonPressed(int id)
	{
		// The super call sets accepted and closes. The job is queued only after OK, with the
		// layers from getLayers.
		super.buttonPressed(id);
		if (isAccepted())
			bean.getRootJobGroup().add(new SetLayersStateJob(this, "SetLayers", bean, getLayers()));
	}
}
