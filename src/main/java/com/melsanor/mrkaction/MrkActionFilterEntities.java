package com.melsanor.mrkaction;

import com.melsanor.common.MrkFilterProperties;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntityImpl;
import com.melsanor.markupbean.MarkupLayer;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.mrkaction.dialogs.FilterEntitiesDialog;
import com.melsanor.util.Resources;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Markup > Filter Markups: the filter dialog on the authors, entity types and pages of the open
 * markups; OK stores the filter in the profile and hides the entities it hides.
 */
public class MrkActionFilterEntities extends MrkActionMultiMenu {
	private static final String KEY = "MARKUP_FILTER_ENTITIES";

	/** Class names of the entities of each filter type (MrkFilterProperties.ENTITY_*). */
	private static final String[] TYPE_CLASSES = { "MarkupHyperlink", "MarkupLine", "MarkupPolyline", "MarkupPolygon",
			"MarkupRectangle", "", "MarkupCircle", "MarkupArc", "MarkupFreeStyle", "MarkupCloud", "MarkupText Markup3DText",
			"MarkupLeader Markup3DLeader", "", "MarkupNote Markup3DNote", "MarkupSymbol", "MarkupSignOff",
			"MarkupIntelliStamp", "MarkupDistance MarkupCDistance Markup3DDistance", "MarkupArea", "Markup3DAngle",
			"Markup3DArc", "Markup3DVertex" };

	private MrkFilterProperties filter;

	public MrkActionFilterEntities() {
		super(KEY, KEY, null);
	}

	public void choiceAction() {
		if (getMarkupBean() == null)
			return;
		Markup[] markups = getMarkupBean().getMarkups();
		Vector entities = entities(markups);
		Set authors = new HashSet(), types = new HashSet();
		for (int i = 0; i < entities.size(); i++) {
			MarkupEntity e = (MarkupEntity) entities.elementAt(i);
			// Entities without an author add no author, and entities of no filter type add no
			// type, to the dialog's choices.
			if (e.getAuthorName() != null)
				authors.add(e.getAuthorName());
			int type = typeOf(e);
			if (type >= 0)
				types.add(typeName(type));
		}
		StringBuffer tabs = Resources.loadDialogStringBuffer("FILTER_ENTITIES_TABS");
		String[] labels = new String[5];
		// The dialog takes exactly five tab labels, read in order from the one resource string.
		for (int i = 0; i < labels.length; i++)
			labels[i] = Resources.nextPart(tabs);
		FilterEntitiesDialog dialog = new FilterEntitiesDialog(getFrame(), labels, authors, types,
				getPerformer().getFileInfo().getPagesNumber(), getPerformer().getPage(), markups, filter());
		dialog.show();
		if (!dialog.isAccepted())
			return;
		// filter is set at this point because filter() was called to build the dialog. The dialog
		// edited that same object.
		getProfile().add(filter.getProfile());
		apply(entities);
		getMarkupBean().fireEvent(12, getMarkupBean().getActiveMarkup());
		getMarkupBean().repaint();
	}

	/** A markup added (opened, loaded) hides what the filter, read from the profile, hides. */
	public void onMarkupEvent(MarkupEvent ev) {
		super.onMarkupEvent(ev);
		// Only the added markup's entities are filtered; the others keep their visibility.
		if (ev.getEvent() == 8 && getMarkupBean() != null)
			apply(entities(new Markup[] { (Markup) ev.getParameter() }));
	}

	/** The filter of this session, first read from the profile. */
	private MrkFilterProperties filter() {
		if (filter == null) {
			filter = new MrkFilterProperties();
			filter.setProfile(getProfile());
		}
		return filter;
	}

	private static Vector entities(Markup[] markups) {
		Vector entities = new Vector();
		for (int i = 0; i < markups.length; i++) {
			MarkupLayer[] layers = markups[i].getLayers();
			for (int j = 0; j < layers.length; j++)
				entities.addAll(Arrays.asList(layers[j].getEntities()));
		}
		return entities;
	}

	/** Shows the entities the filter shows, hides the others. */
	private void apply(Vector entities) {
		for (int i = 0; i < entities.size(); i++) {
			// Every entity is assumed to be a MarkupEntityImpl, since only that type has
			// setVisible.
			MarkupEntityImpl e = (MarkupEntityImpl) entities.elementAt(i);
			e.setVisible(!isHidden(e));
		}
	}

	private boolean isHidden(MarkupEntity e) {
		MrkFilterProperties filter = filter();
		// Any one criterion hides the entity. Every entity must have a markup layer.
		return filter.isHiddenAuthor(e.getAuthorName()) || filter.isHiddenDate(e.getModificationDate())
				|| filter.isHiddenFilterType(typeOf(e)) || filter.isHiddenPage(e.getPage())
				|| filter.isHiddenLayer(e.getMarkupLayer().getName());
	}

	/** The filter type of the entity (a filled rectangle a filled box, one filled as highlight a highlight), -1 for none. */
	private int typeOf(MarkupEntity e) {
		// Names are padded with spaces so only a whole class name in a TYPE_CLASSES entry matches,
		// never part of a longer one. The index of the matching entry is the filter type. Entries
		// list several names separated by spaces, and empty entries match no class.
		String name = " " + e.getClass().getSimpleName() + " ";
		for (int i = 0; i < TYPE_CLASSES.length; i++)
			if ((" " + TYPE_CLASSES[i] + " ").indexOf(name) >= 0) {
				// Only rectangles ask for their fill type. Fill 1 becomes a filled box, 2 a
				// highlight, anything else stays a box.
				int fill = i == MrkFilterProperties.ENTITY_BOX ? getMarkupBean().getMarkupEntitySpec(e).getFillType() : 0;
				return fill == 1 ? MrkFilterProperties.ENTITY_FILLED_BOX : fill == 2 ? MrkFilterProperties.ENTITY_HIGHLIGHT : i;
			}
		return -1;
	}

	/** The profile name of the filter type (HIDE_TYPE_...), which the entity type page lists. */
	private static String typeName(int type) {
		// A scratch filter with only this type hidden holds exactly one hidden type name, the one
		// wanted.
		MrkFilterProperties p = new MrkFilterProperties();
		p.setTypeToHide(type);
		return (String) p.getTypesToHide().iterator().next();
	}
}
