package com.melsanor.smaction;

import com.melsanor.core.HMatrix;
import com.melsanor.gui.CTableTree;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.vuebean.RMBTrigger;
import com.melsanor.vuebean.event.VueModelEvent;

import java.util.Vector;

/**
 * SMModel view window implementation.
 */
public class SMActionModelTree extends SMActionBaseModelTree implements
		RMBTrigger {
	/**
	 * Model event type codes handled by onModelEvent. MODEL_EVENT_ADD is also passed on to
	 * populateNode when a node is added.
	 */
	private static final int MODEL_EVENT_ADD = 1;
	private static final int MODEL_EVENT_REMOVE = 2;
	private static final int MODEL_EVENT_ATTRIBUTE = 3;
	private static final int MODEL_EVENT_TRANSFORM = 4;

	{
		// Runs after the superclass constructor and registers this tree for collaboration and view
		// events.
		setCollaborationEventListener(true);
		setViewListener(true);
	}

	/**
	 * Overrides superclass.
	 * 
	 * @return the VuePerformer feature this object pays attention to.
	 */
	protected int getFeature() {
		return 10;
	}

	/**
	 * Disables the model tree while an operation on the conflict group is
	 * being performed.
	 * 
	 * @param operation
	 *            The operation being perform.
	 */
	protected void onConflictOpPerforming(int operation) {
		getModelTree().setEnabled(false);
	}

	/**
	 * Enables the model tree again once an operation on the conflict group was
	 * performed.
	 * 
	 * @param operation
	 *            The operation that was performed.
	 */
	protected void onConflictOpPerformed(int operation) {
		getModelTree().setEnabled(true);
	}

	public void onModelEvent(VueModelEvent event) {
		// Events are dropped unless a 3D page is shown and the context is visible, so the tree is
		// not updated while hidden.
		if (!getPerformer().is3dPage() || !isContextVisible()) {
			return;
		}
		// Every other type goes to the superclass, including MODEL_EVENT_ATTRIBUTE.
		switch (event.getType()) {
		case MODEL_EVENT_ADD:
			addEntityNode(event);
			return;
		case MODEL_EVENT_REMOVE:
			removeEntityNode(event);
			return;
		case MODEL_EVENT_TRANSFORM:
			applyEntityTransform(event);
			return;
		case 5:
			handleVisibilityEvent(event);
			return;
		default:
			super.onModelEvent(event);
			return;
		}
	}

	/**
	 * Create and insert a tree node representing 'event.getTarget()' into the
	 * subtree owned by the parent of 'event.getTarget().
	 * 
	 * @param event
	 *            The event describing the new entity.
	 */
	private void addEntityNode(VueModelEvent event) {
		CMutableTreeNode node = GUIFactory.createMutableTreeNode();
		VueEntity entity = (VueEntity) event.getTarget();
		CMutableTreeNode parentNode = getNodeForEntity(entity.getParent());
		// An entity that already has node data is left as it is, so a repeated add event creates
		// no duplicate row.
		if (getNodeData(entity) != null) {
			return;
		}
		parentNode.add(node);
		node.setParentNode(parentNode);
		populateNode(node, entity, MODEL_EVENT_ADD);
		updateTree();
	}

	/**
	 * Remove the tree node corresponding to 'event.getTarget()'.
	 * 
	 * @param event
	 *            The event describing the entity to be removed from the tree.
	 */
	private void removeEntityNode(VueModelEvent event) {
		VueEntity entity = (VueEntity) event.getTarget();
		CMutableTreeNode parentNode = getNodeForEntity(entity.getParent());
		CMutableTreeNode node = getNodeForEntity(entity);
		// The node is detached on both sides and dropped from the entity map, so a later lookup
		// for this entity no longer finds it.
		parentNode.remove(node);
		node.setParentNode(null);
		getEntityNodeMap().remove(entity);
		updateTree();
	}

	/**
	 * Reflects section and transparency changes of the model's entities in the
	 * model tree.
	 * 
	 * @param event
	 *            The event describing the change.
	 */
	protected void handleVisibilityEvent(VueModelEvent event) {
		// The superclass runs first. Only section and transparency changes need the column updates
		// below.
		super.handleVisibilityEvent(event);
		Object effect = event.getArgument();
		if (!isSectionOrTransparencyAttribute(effect)) {
			return;
		}
		Object target = event.getTarget();
		// The target is either one entity or an array of entities. Any other target updates no
		// rows.
		if (target instanceof VueEntity) {
			applyEntityAttribute(event, (VueEntity) target, effect);
		} else if (target instanceof VueEntity[]) {
			VueEntity[] entities = (VueEntity[]) target;
			for (int i = 0; i < entities.length; i++) {
				applyEntityAttribute(event, entities[i], effect);
			}
		}
		// After a section change, group rows are recomputed. Entities whose row flag no longer
		// matches their effective section attribute then have their sectioning cleared.
		if (effect == VueEntityAttributes.ATTRIB_SECTION) {
			updateSectionState(getRoot());
			Vector entitys = new Vector();
			collectSectionEntities(getRoot(), entitys);
			if (entitys.size() > 0) {
				VueEntity[] deselected = new VueEntity[entitys.size()];
				entitys.copyInto(deselected);
				getVue3DController().getSectioning().clearSectioning(
						deselected);
			}
		}
	}

	/**
	 * @param node
	 *            Starting point of the subtree whose section states are being
	 *            updated.
	 * @return Indicate section defined(true) or not (false).
	 */
	private boolean updateSectionState(CMutableTreeNode node) {
		// Post-order walk. A row counts as sectioned if its own entity has geometry and column 1
		// checked, or if any descendant is sectioned. A group whose only sectioned child was
		// cleared is therefore unchecked too.
		TreeRowEntry row = (TreeRowEntry) node.getUserObject();
		VueEntity entity = row.getEntity();
		boolean sectioned = entity != null && entity.getGeometry() != null
				&& Boolean.TRUE.equals(row.getValueAt(1));
		for (int i = 0; i < node.getChildCount(); i++) {
			if (updateSectionState(node.getChildNodeAt(i))) {
				sectioned = true;
			}
		}
		if (!sectioned) {
			row.applyValueAll(Boolean.FALSE, 1, false, false);
		}
		return sectioned;
	}

	/**
	 * Adds the entities whose section flag in the tree does not match their
	 * section attribute to the vector entities. The children of an added
	 * entity are not visited.
	 * 
	 * @param node
	 *            Starting point of the subtree in which those inconsistent
	 *            entities are being collected.
	 * @param entities
	 *            One vector to contain those resulted entities.
	 */
	private void collectSectionEntities(CMutableTreeNode node, Vector entities) {
		TreeRowEntry row = (TreeRowEntry) node.getUserObject();
		VueEntity entity = row.getEntity();
		// Descent stops at the first mismatch, so only the topmost inconsistent entity of a branch
		// is collected. Rows without an entity are always descended into.
		if (entity != null
				&& !(entity.getEntityAttributes()
						.getEffectiveAttribute(VueEntityAttributes.ATTRIB_SECTION) != null ? Boolean.TRUE
						: Boolean.FALSE).equals(row.getValueAt(1))) {
			entities.addElement(entity);
		} else {
			for (int i = 0; i < node.getChildCount(); i++) {
				collectSectionEntities(node.getChildNodeAt(i), entities);
			}
		}
	}

	/**
	 * Decides if 'attribute' represents a section or a transparency attribute.
	 * 
	 * @return true if 'attribute' represents a section or a transparency
	 *         attribute, false otherwise.
	 */
	private final boolean isSectionOrTransparencyAttribute(Object attribute) {
		return attribute == VueEntityAttributes.ATTRIB_SECTION
				|| attribute == VueEntityAttributes.ATTRIB_TRANSPARENCY;
	}

	/**
	 * Applies the attribute associated with event to entity.
	 * 
	 * @param event
	 *            The event being handled. Its "argument" member indentifies
	 *            the attribute being applied.
	 * @param entity
	 *            entity being targeted by the event.
	 * @param attribute
	 *            Identifies the attribute being applied to entity. Should be
	 *            either ATTRIB_SECTION or ATTRIB_TRANSPARENCY.
	 */
	private final void applyEntityAttribute(VueModelEvent event,
			VueEntity entity, Object attribute) {
		EntityFlagsTreeRow data = (EntityFlagsTreeRow) getNodeData(entity);
		// Entities with no row in the tree are ignored.
		if (data == null) {
			return;
		}
		VueEntityAttributes attributes = entity.getEntityAttributes();
		if (attribute == VueEntityAttributes.ATTRIB_SECTION) {
			// Column 1 is checked whenever any effective section attribute exists, whatever its
			// value.
			data.applyValue(attributes
					.getEffectiveAttribute(VueEntityAttributes.ATTRIB_SECTION) != null ? Boolean.TRUE
					: Boolean.FALSE, 1, false);
		} else if (attribute == VueEntityAttributes.ATTRIB_TRANSPARENCY) {
			Double trans = (Double) attributes
					.getEffectiveAttribute(VueEntityAttributes.ATTRIB_TRANSPARENCY);
			// A missing transparency counts as opaque. Column 3 is checked for any value other
			// than exactly 1.0, so 0.5 gives TRUE and 1.0 gives FALSE.
			boolean isTransparent = trans == null ? false : trans
					.doubleValue() != 1.0;
			data.applyValue(isTransparent ? Boolean.TRUE : Boolean.FALSE,
					3, false);
		}
	}

	/**
	 * Applies the transformation associated with 'event' to its target
	 * entities.
	 * 
	 * @param event
	 *            The event whose target is an entity or an array of entities.
	 */
	private void applyEntityTransform(VueModelEvent event) {
		Object target = event.getTarget();
		if (target instanceof VueEntity) {
			// A single entity is wrapped in an array so both target shapes share the loop.
			target = new VueEntity[] { (VueEntity) target };
		}
		if (target instanceof VueEntity[]) {
			VueEntity[] entities = (VueEntity[]) target;
			HMatrix trans = null;
			for (int i = 0; i < entities.length; i++) {
				VueEntity entity = entities[i];
				// trans is passed back into getUserTransform on every iteration.
				trans = entities[i].getEntityTransform().getUserTransform(trans);
				EntityFlagsTreeRow data = (EntityFlagsTreeRow) getNodeData(entity);
				if (data == null) {
					continue;
				}
				// Column 2 is checked when the entity has a user transform that is not the
				// identity.
				data
						.applyValue(
								(trans != null && !trans.isIdentity()) ? Boolean.TRUE
										: Boolean.FALSE, 2, false);
			}
		}
	}

	/**
	 * Returns the column titles.
	 * 
	 * @return the column titles.
	 */
	protected Object[] getColumnTitles() {
		// The column order matches the row value indices: 0 is the title, 1 section, 2 transform,
		// 3 transparency.
		return new Object[] {
				getResourceText("SMVIEW_MODEL_TREE_TITLE"),
				getResourceIcon("SMVIEW_SECTION_DEFINE"),
				getResourceIcon("SMVIEW_APPLY_TRANSF"),
				getResourceIcon("SMVIEW_TRANSPARENCY") };
	}

	/**
	 * Overrides superclass.
	 * 
	 * @param toolbar
	 *            toolbar associated with this action.
	 */
	protected void attachToToolBar(CToolBar toolbar) {
		super.attachToToolBar(toolbar);
		CTableTree modelTree = getModelTree();
		if (modelTree != null) {
			int width = 25;
			// Column 0 gets what is left of 221 after three flag columns of 25 and a margin of 5:
			// 221 - 75 - 5 = 141.
			modelTree.setPreferredColumnWidth(0, 221 - width * 3 - 5);
			modelTree.setPreferredColumnWidth(1, width);
			modelTree.setPreferredColumnWidth(2, width);
			modelTree.setPreferredColumnWidth(3, width);
		}
	}

	/**
	 * Creates the specialized tree node data.
	 * 
	 * @param parent
	 *            to which the data to be associated.
	 * @param entity
	 *            represented by the associated tree node data.
	 * @return the created tree node data.
	 */
	protected TreeRowEntry createEntityNodeData(CMutableTreeNode parent,
			VueEntity entity) {
		// Rows are EntityFlagsTreeRow, which the casts in applyEntityAttribute and
		// applyEntityTransform rely on.
		return new EntityFlagsTreeRow(this, parent, entity,
				getEntityIcon(entity));
	}
}
