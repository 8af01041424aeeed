package com.melsanor.markupbean;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.core.RenderOptions;
import com.melsanor.core.VueRemoteException;
import com.melsanor.graphics.ViewTransform;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.markupbean.event.MarkupBroadcaster;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.markupbean.event.MarkupEventListener;
import com.melsanor.util.Messages;
import com.melsanor.util.Profile;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.VueMouseToolManager;
import com.melsanor.vueconnection.RemoteInputStream;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The markup engine of one view: the open markups, the default attributes of new entities, the
 * action mode ('A' create, 'S' select/edit, 'D' markups hidden, 'N' none), the selection, undo
 * and the clipboard. Without a VueBean it works on an identity view of a 1000 unit page.
 */
public class MarkupBean {
	/** The action mode; the mouse forwarder reads it. */
	public char tool = 'N';

	private final VueBean m_vueBean;
	private final Vector m_markups = new Vector();
	private MarkupImpl m_active;
	private MarkupEntitySpec m_spec = new MarkupEntitySpec(this);
	private String m_entityClass;
	private MarkupEntityImpl m_creating;
	private MarkupBroadcaster m_broadcaster;
	private final Hashtable m_properties = new Hashtable();
	private final Hashtable m_serializers = new Hashtable();
	private ColumnOwner m_filter;
	private final MarkupMouseForwarder m_forwarder = new MarkupMouseForwarder(this);
	private KeyListener m_keyListener;
	private Cursor m_cursor;
	private MarkupMouseHandler m_selection;
	/**
	 * Each entry is one unit: a Vector of operations {layer, Integer index, entity, Boolean
	 * added}.
	 */
	private final Vector m_undo = new Vector(), m_redo = new Vector();
	/**
	 * The unit being built; only valid while m_modDepth > 0.
	 */
	private Vector m_unit;
	private int m_modDepth;
	private Vector m_clipboard = new Vector();
	private Component m_source;
	private Profile m_profile;

	/** bean: the view the markups are drawn over, or null. */
	public MarkupBean(VueBean bean) {
		m_vueBean = bean;
		if (bean != null) {
			VueMouseToolManager m = bean.getMouseToolManager();
			// The forwarder takes the markup layer of the view's mouse and hands events to the
			// captured delegates.
			m.setMouseListener(VueMouseToolManager.MARKUP_LAYER, m_forwarder);
			m.setMouseMotionListener(VueMouseToolManager.MARKUP_LAYER, m_forwarder);
		}
	}

	// ---- markups and layers

	public Markup[] getMarkups() {
		// A snapshot; changing the array does not change the open markups.
		Markup[] m = new Markup[m_markups.size()];
		m_markups.copyInto(m);
		return m;
	}

	public Markup getActiveMarkup() {
		return m_active;
	}

	public void setActiveMarkup(Markup m) {
		m_active = (MarkupImpl) m;
		// New entities follow the active markup's active layer; with no markup they have no layer.
		m_spec.setMarkupLayer(m == null ? null : m.getActiveLayer());
		fireEvent(10, m);
	}

	/** A new empty markup with one layer; it becomes the active one. */
	public Markup createMarkup() {
		MarkupImpl m = new MarkupImpl(this);
		// The layer colour comes from the profile, or this value when the key is absent.
		int color = getProfile().getInteger("Markup Options", "DEF_LAYERCOLOR", 0x0000FF);
		m.addLayer(new PAN_LAYER(1, "Default", color, 1, 1, false, true));
		addMarkup(m);
		return m;
	}

	/** Adds a markup (e.g. one read from a file) and makes it the active one. */
	public void addMarkup(Markup m) {
		m_markups.addElement(m);
		// Made active before events 8 and 11, so listeners already see it as the active one.
		setActiveMarkup(m);
		fireEvent(8, m);
		fireEvent(11, m);
	}

	public void deleteMarkup(Markup m) {
		// Cleared first, as the selection may hold entities of this markup.
		selectionClear();
		m_markups.removeElement(m);
		if (m_active == m)
			setActiveMarkup(m_markups.isEmpty() ? null : (Markup) m_markups.lastElement());
		fireEvent(11, m);
		repaint();
	}

	/** Closes every markup. */
	public void clearAll() {
		selectionClear();
		// Mode 'S' without event 6; this also drops an entity being made.
		setActionMode('S', false);
		m_markups.removeAllElements();
		// The history is dropped since its operations name layers of the closed markups.
		m_undo.removeAllElements();
		m_redo.removeAllElements();
		setActiveMarkup(null);
		fireEvent(11, null);
		repaint();
	}

	/** Copies layer (entities included) into the markup to; returns the new layer. */
	public MarkupLayer copyLayer(Markup to, MarkupLayer layer) {
		MarkupLayer l = ((MarkupImpl) to).addLayer(layer.getInformation());
		MarkupEntity[] e = layer.getEntities();
		for (int i = 0; i < e.length; i++) {
			MarkupEntityImpl c = ((MarkupEntityImpl) e[i]).copyEntity();
			c.getEntitySpec().setMarkupLayer(l);
			((MarkupImpl.Layer) l).m_entities.addElement(c);
		}
		to.setModified(true);
		return l;
	}

	public MarkupLayer getActiveMarkupLayer() {
		return m_active == null ? null : m_active.getActiveLayer();
	}

	public void setActiveMarkupLayer(MarkupLayer layer) {
		((MarkupImpl) layer.getMarkup()).setActiveLayer(layer);
		// A layer of another markup makes that markup the active one.
		if (layer.getMarkup() != m_active)
			setActiveMarkup(layer.getMarkup());
		m_spec.setMarkupLayer(layer);
	}

	/** A new layer in the active markup. */
	public MarkupLayer createMarkupLayer(PAN_LAYER info) {
		// Needs an active markup.
		MarkupLayer l = m_active.addLayer(info);
		m_active.setModified(true);
		return l;
	}

	/** Removes the layer and its entities; the last layer of a markup stays. */
	public boolean removeMarkupLayer(MarkupLayer layer) {
		MarkupImpl m = (MarkupImpl) layer.getMarkup();
		// Refused, returning false, when the markup has a single layer or removeLayer declines.
		if (m.getLayers().length < 2 || !m.removeLayer(layer))
			return false;
		// The defaults must not point at a removed layer.
		if (m_spec.getMarkupLayer() == layer)
			m_spec.setMarkupLayer(m.getActiveLayer());
		m.setModified(true);
		return true;
	}

	public MarkupEntity[] getMarkupEntities(MarkupLayer layer) {
		return layer.getEntities();
	}

	/** Every entity of class className ("com.melsanor.markupbean.Name") in the markups. */
	public Vector selectAllMarkupsEntities(String className) {
		Vector v = new Vector();
		for (int i = 0; i < m_markups.size(); i++) {
			MarkupLayer[] l = ((Markup) m_markups.elementAt(i)).getLayers();
			for (int j = 0; j < l.length; j++) {
				MarkupEntity[] e = l[j].getEntities();
				for (int k = 0; k < e.length; k++)
					if (e[k].getClass().getName().equals(className))
						v.addElement(e[k]);
			}
		}
		return v;
	}

	/** Tells the listeners the markups or layers changed and redraws. */
	public void notifyMarkupChanged() {
		fireEvent(10, m_active);
		repaint();
	}

	// ---- entity creation

	/** "com.melsanor.markupbean.Name" or with a variant: "...MarkupRectangle|FilledBox". */
	public void setMarkupEntityClass(String name) {
		m_entityClass = name;
		// The default spec carries the class name too.
		m_spec.m_className = name;
	}

	public String getMarkupEntityName() {
		return m_entityClass;
	}

	/** The attributes new entities get (changed in place by the style actions). */
	public MarkupEntitySpec getMarkupEntitySpec() {
		return m_spec;
	}

	/** A copy of the attributes of e. */
	public MarkupEntitySpec getMarkupEntitySpec(MarkupEntity e) {
		return new MarkupEntitySpec(((MarkupEntityImpl) e).getEntitySpec());
	}

	public void setMarkupEntitySpec(MarkupEntitySpec spec) {
		// Copied, so later changes to the caller's spec do not touch the defaults.
		m_spec = new MarkupEntitySpec(spec);
		m_spec.setMarkupBean(this);
		fireEvent(16, m_active);
	}

	/** Gives e the attributes (and layer) of spec, as an undoable change. */
	public void setMarkupEntitySpec(MarkupEntity e, MarkupEntitySpec spec) {
		MarkupEntityImpl old = (MarkupEntityImpl) e;
		// A changed copy replaces e rather than e being changed in place; undo can swap them back.
		MarkupEntityImpl c = old.copyEntity();
		MarkupEntitySpec s = new MarkupEntitySpec(spec);
		s.setMarkupBean(this);
		s.setPage(old.getPage());
		// The layer of e is kept unless spec names one; the page is always kept.
		if (s.getMarkupLayer() == null)
			s.setMarkupLayer(old.getMarkupLayer());
		c.setEntitySpec(s);
		boolean selected = selectionGetEntity() == e;
		// The selection moves to the copy only if e was selected and was stored.
		if (exchangeMarkupEntity(old, c) != null && selected)
			selectionSetEntity(c);
	}

	/** Makes an entity of the class (variant after '|' ignored) with the spec; null if there is none. */
	MarkupEntityImpl createEntity(String className, MarkupEntitySpec spec) {
		int bar = className.indexOf('|');
		try {
			// A variant after '|' is not part of the class name.
			Class c = Class.forName(bar < 0 ? className : className.substring(0, bar));
			try {
				MarkupEntityImpl e = (MarkupEntityImpl) c.getConstructor(new Class[0]).newInstance(new Object[0]);
				e.setEntitySpec(spec);
				return e;
			} catch (NoSuchMethodException x) {
				// Classes without a no-argument constructor must take the spec.
				return (MarkupEntityImpl) c.getConstructor(new Class[] { MarkupEntitySpec.class }).newInstance(
						new Object[] { spec });
			}
		} catch (Exception x) {
			Messages.error("Cannot make a markup entity " + className, x);
			return null;
		}
	}

	/** A copy of the default attributes placed on the active layer and page. */
	private MarkupEntitySpec newSpec() {
		// A copy, so the entity's later changes do not alter the defaults.
		MarkupEntitySpec s = new MarkupEntitySpec(m_spec);
		s.setMarkupLayer(getActiveMarkupLayer());
		s.setPage(getPage());
		return s;
	}

	/** Starts the creation of an entity of the current class; it takes the mouse. */
	private void startCreation() {
		MarkupLayer l = getActiveMarkupLayer();
		// No creation without a class or on a missing, read-only or hidden layer; m_creating stays
		// null.
		if (m_entityClass == null || l == null || l.isReadOnly() || !l.isVisible())
			return;
		m_creating = createEntity(m_entityClass, newSpec());
		if (m_creating != null)
			m_creating.creating = true;
		if (m_creating instanceof MarkupShape) {
			((MarkupShape) m_creating).initEntity(m_creating.getEntitySpec());
		} else if (m_creating instanceof AngleMeasureListener) {
			// Measures take the mouse of the view until creation ends.
			m_creating.initEntity();
			registerCapturedListener((AngleMeasureListener) m_creating);
		}
	}

	/** Adds an entity made from spec (its class named by the spec) to the active layer. */
	public void addMarkupEntity(MarkupEntitySpec spec) {
		// s only supplies the active layer and page; the entity keeps the other attributes of
		// spec.
		MarkupEntitySpec s = new MarkupEntitySpec(newSpec());
		MarkupEntityImpl e = createEntity(spec.getEntityClassName(), spec);
		if (e == null)
			return;
		e.getEntitySpec().setMarkupLayer(s.getMarkupLayer());
		e.getEntitySpec().setPage(s.getPage());
		// Marked created before it is stored and announced.
		e.markCreated();
		storeEntity(e);
		fireEvent(3, e);
	}

	/** The entity being made, or null. */
	public MarkupEntity getCreatingEntity() {
		return m_creating;
	}

	/** The entity being made ended well: it is stored; in mode 'A' the next one starts. */
	public void entityCreationSucceeded() {
		MarkupEntityImpl e = m_creating;
		// Cleared before storing, so listeners of event 3 see no entity in creation.
		m_creating = null;
		removeCapturedListeners();
		if (e != null) {
			e.creating = false;
			storeEntity(e);
			fireEvent(3, e);
		}
		// Mode 'A' keeps making entities of the same class one after another.
		if (tool == 'A')
			startCreation();
	}

	/** Creation ends (the tool is let go, Esc): the entity being made is dropped and mode 'A' gives way to 'S'. */
	public void entityCreationAborted() {
		if (tool == 'A')
			setActionMode('S');
		else
			entityDropped();
	}

	/** The entity being made gave up (cancelled); in mode 'A' a new one starts. */
	void entityDropped() {
		MarkupEntityImpl e = m_creating;
		m_creating = null;
		removeCapturedListeners();
		if (e != null)
			repaintEntity(e);
		if (tool == 'A')
			startCreation();
	}

	public char getActionMode() {
		return tool;
	}

	public void setActionMode(char mode) {
		setActionMode(mode, true);
	}

	/** 'A' starts creating entities of the current class, 'S' selects; notify sends event 6. */
	public void setActionMode(char mode, boolean notify) {
		// The entity being made is never stored on a mode change; only its area is redrawn.
		if (m_creating != null) {
			MarkupEntityImpl e = m_creating;
			m_creating = null;
			repaintEntity(e);
		}
		// Captured input is released before the new mode takes the mouse.
		removeCapturedListeners();
		tool = mode;
		if (mode == 'A') {
			// Creation starts with nothing selected.
			selectionClear();
			startCreation();
		} else if (mode == 'S') {
			// The handler is made once; later entries into 'S' only give it the mouse again.
			if (m_selection == null)
				m_selection = new MarkupMouseHandler(this);
			else
				m_selection.captureListeners();
		} else {
			// 'D', 'N' and other modes only clear the selection.
			selectionClear();
		}
		if (notify)
			fireEvent(6, new Character(mode));
	}

	public ColumnOwner getMousePointFilter() {
		return m_filter;
	}

	public void setMousePointFilter(ColumnOwner filter) {
		m_filter = filter;
	}

	// ---- mouse

	/** Feeds the mouse of the view to l (in page coordinates) until removed. */
	public void registerCapturedListener(final AngleMeasureListener l) {
		CreationInput in = new CreationInput(l);
		// One object serves as mouse, motion and key listener.
		registerCapturedListeners(in, in, in);
	}

	public void registerCapturedListeners(MouseListener ml, MouseMotionListener mml, KeyListener kl) {
		// Only one set of captured listeners at a time; the previous one is let go.
		removeCapturedListeners();
		m_forwarder.mouseDelegate = ml;
		m_forwarder.motionDelegate = mml;
		m_keyListener = kl;
		if (kl != null)
			getGraphicsSource().addKeyListener(kl);
	}

	public void removeCapturedListeners() {
		m_forwarder.mouseDelegate = null;
		m_forwarder.motionDelegate = null;
		if (m_keyListener != null)
			getGraphicsSource().removeKeyListener(m_keyListener);
		m_keyListener = null;
	}

	public boolean isMouseCaptured() {
		return m_forwarder.mouseDelegate != null;
	}

	public Cursor getCapturedCursor() {
		return m_cursor;
	}

	public void setCapturedCursor(Cursor c) {
		m_cursor = c;
		getGraphicsSource().setCursor(c);
	}

	public void resetCursor() {
		setCapturedCursor(null);
	}

	/** The selection took a press: the view gets the keyboard. */
	public void notifyMousePressed() {
		getGraphicsSource().requestFocus();
	}

	/**
	 * Gives the mouse of the view to an entity being created. A 3D measure (a measure made with a
	 * point filter on a 3D page) gets model points, at the depth of the model's centre; once it
	 * took a move its next click is taken where the filter finds nothing.
	 */
	private class CreationInput extends KeyAdapter implements MouseListener, MouseMotionListener {
		private final AngleMeasureListener m_l;
		private boolean m_dragging;
		private boolean m_free;
		private PAN_CtlPoint m_last = new PAN_CtlPoint();

		CreationInput(AngleMeasureListener l) {
			m_l = l;
		}

		private PAN_CtlPoint page(MouseEvent e) {
			// Consumed so other layers of the view do not act on it too.
			e.consume();
			m_last = getPageTransform().inverseTransform(new PAN_CtlPoint(e.getX(), e.getY()), null);
			Vue3DController v = view3D();
			// A 3D measure gets a model point: the click is turned back at the client depth of the
			// model's bounding box centre.
			if (v != null && m_filter != null && m_l instanceof MarkupMeasure)
				m_last = v.clientToWorld(new PAN_CtlPoint(e.getX(), e.getY(),
						v.worldToClient(v.getVueEntity().getEntityInfo().getBoundingBox(null).center(), null).z), null);
			// Kept so Esc can cancel at the last known position.
			return m_last;
		}

		public void mousePressed(MouseEvent e) {
			// The second press of a double click is ignored; mouseClicked ends the entity with it.
			if (e.isConsumed() || e.getClickCount() > 1)
				return;
			PAN_CtlPoint p = page(e);
			m_dragging = false;
			// Right button cancels with code 2; Esc sends code 0.
			if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
				m_l.cancelPoint(p, 2);
			} else if (m_filter == null) {
				m_l.addPoint(p);
			} else {
				PAN_CtlPoint q = m_filter.filterPoint(p);
				// Where the filter snaps nothing, the raw point counts only if the last move
				// answered true.
				if (q != null || m_free)
					m_l.addPoint(q != null ? q : p, m_filter.getPointType(), e.getModifiers());
			}
		}

		public void mouseDragged(MouseEvent e) {
			if (e.isConsumed())
				return;
			PAN_CtlPoint p = page(e);
			// The first drag event starts the move; the press reset m_dragging, so a release
			// without a drag does nothing.
			if (!m_dragging)
				m_l.startMovePoint(p, e.getModifiers());
			m_dragging = true;
			m_free = m_l.movePoint(p, e.getModifiers());
		}

		public void mouseReleased(MouseEvent e) {
			if (e.isConsumed() || !m_dragging)
				return;
			m_dragging = false;
			m_l.endMovePoint(page(e), e.getModifiers());
		}

		public void mouseMoved(MouseEvent e) {
			if (!e.isConsumed())
				m_free = m_l.movePoint(page(e), e.getModifiers());
		}

		public void mouseClicked(MouseEvent e) {
			// Only a left double click ends the entity.
			if (!e.isConsumed() && e.getClickCount() == 2 && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
				m_l.endPoint(page(e));
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
				m_l.cancelPoint(m_last, 0);
		}
	}

	// ---- selection

	/** The selection handler (made when the mode first becomes 'S'). */
	public SelectionHandler getSelectionHandler() {
		return m_selection;
	}

	/** The selected entity, a group of several, or null. */
	public MarkupEntity selectionGetEntity() {
		// Null until the mode first becomes 'S'.
		return m_selection == null ? null : m_selection.getSelected();
	}

	public void selectionClear() {
		if (m_selection != null)
			m_selection.clearSelection();
	}

	public void selectionSetEntity(MarkupEntity e) {
		if (m_selection == null)
			setActionMode('S');
		m_selection.selectEntityChecked(e);
	}

	public void selectionSetEntity(MarkupEntity[] e) {
		if (m_selection == null)
			setActionMode('S');
		m_selection.selectEntities(e);
	}

	/** Tells the listeners the selection again (event 4). */
	public void selectionNotify() {
		if (m_selection != null)
			m_selection.fireSelectionChanged();
	}

	/** Opens the editor of the selected entity. */
	public void selectionEdit() {
		if (m_selection != null)
			m_selection.activateTarget();
	}

	/** Opens the editor of an entity that cannot be selected (read-only); nothing is stored. */
	public void nonSelectionEdit(MarkupEntityImpl e) {
		e.fire();
	}

	/** Makes an entity of className inside the selected entity (a text on a rectangle, ...). */
	public void selectionNestEntity(String className) {
		MarkupEntityImpl sel = (MarkupEntityImpl) selectionGetEntity();
		if (sel == null)
			return;
		MarkupEntityImpl e = createEntity(className, newSpec());
		// Nothing happens when the entity cannot nest in the selection.
		if (e == null || !e.defineForNesting(sel))
			return;
		e.markCreated();
		MarkupEntityImpl c = sel.copyEntity();
		c.addChild(e);
		// The selection is replaced by a copy holding the new child, in one undoable exchange.
		if (exchangeMarkupEntity(sel, c) != null)
			selectionSetEntity(c);
	}

	/** True when several entities are selected. */
	public boolean selectionIsMultiple() {
		// A stored group selected alone is a group but not multiple.
		return m_selection != null && m_selection.isGroupMode() && m_selection.getSelected() instanceof MarkupGroup;
	}

	/** True when the selection is a group: entities selected together, or a stored group. */
	public boolean selectionIsGroup() {
		return selectionGetEntity() instanceof MarkupGroup;
	}

	/** Entities selected together, or the one selected. */
	private MarkupEntityImpl[] selectedEntities() {
		MarkupEntity s = selectionGetEntity();
		if (s == null)
			return new MarkupEntityImpl[0];
		if (!selectionIsMultiple())
			return new MarkupEntityImpl[] { (MarkupEntityImpl) s };
		// The children of the temporary group are the entities selected together.
		MarkupEntityImpl[] e = new MarkupEntityImpl[s.getChildCount()];
		for (int i = 0; i < e.length; i++)
			e[i] = (MarkupEntityImpl) s.getChild(i);
		return e;
	}

	/** Stores the entities selected together as one group. */
	public void selectionGroup() {
		MarkupEntityImpl[] e = selectedEntities();
		// Fewer than two entities make no group.
		if (e.length < 2)
			return;
		// Cleared first: the temporary group holds the entities that now move into g.
		selectionClear();
		// The removals and the add of g form one undo step.
		beginModification();
		MarkupGroup g = new MarkupGroup();
		g.setEntitySpec(e[0].getEntitySpec());
		for (int i = 0; i < e.length; i++) {
			removeEntity(e[i]);
			g.addChild(e[i]);
		}
		g.markCreated();
		storeEntity(g);
		endModification();
		selectionSetEntity(g);
	}

	public void selectionUnGroup() {
		MarkupEntity s = selectionGetEntity();
		if (s instanceof MarkupGroup && !selectionIsMultiple()) {
			selectionClear();
			// Taken before ungroupEntity empties the group, so they can be selected after.
			MarkupEntity[] c = new MarkupEntity[s.getChildCount()];
			for (int i = 0; i < c.length; i++)
				c[i] = s.getChild(i);
			ungroupEntity((MarkupGroup) s);
			selectionSetEntity(c);
		}
	}

	/** Replaces a stored group by its children. */
	public void ungroupEntity(MarkupGroup g) {
		beginModification();
		// Read before removal, as removeEntity leaves the group's layer to the children.
		MarkupLayer l = g.getMarkupLayer();
		removeEntity(g);
		// Each first child goes on top in turn, which keeps their order.
		while (g.getChildCount() > 0) {
			MarkupEntityImpl c = (MarkupEntityImpl) g.getChild(0);
			g.removeChild(c);
			c.getEntitySpec().setMarkupLayer(l);
			addEntity(c, -1);
		}
		endModification();
		repaint();
	}

	/** Moves the selected entity in the drawing order: -2 to the back, 2 to the front, -1/1 one step. */
	public void selectionChangeOrder(int how) {
		MarkupEntityImpl e = selectedEntities().length == 1 ? selectedEntities()[0] : null;
		if (e == null || e.getMarkupLayer() == null)
			return;
		Vector v = ((MarkupImpl.Layer) e.getMarkupLayer()).m_entities;
		int i = v.indexOf(e), n = v.size();
		// Clamped to the list. Example: i = 3, n = 5: how 1 or 2 gives 4; i = 0, how −1 gives 0
		// and nothing happens.
		int j = how == -2 ? 0 : how == 2 ? n - 1 : Math.max(0, Math.min(n - 1, i + how));
		if (i < 0 || i == j)
			return;
		beginModification();
		removeEntity(e);
		// After removal, index j in the shorter list puts e exactly at position j.
		addEntity(e, j);
		endModification();
		repaintEntity(e);
	}

	/** {index, count} of the selected entity in its layer, or null. */
	public int[] selectionGetEntityIndexInLayer() {
		MarkupEntityImpl[] e = selectedEntities();
		if (e.length != 1 || e[0].getMarkupLayer() == null)
			return null;
		Vector v = ((MarkupImpl.Layer) e[0].getMarkupLayer()).m_entities;
		return new int[] { v.indexOf(e[0]), v.size() };
	}

	/** Lets the handles turn the selected entity. */
	public void selectionAllowRotation(boolean allow) {
		if (m_selection != null) {
			m_selection.setInputEnabled(allow);
			m_selection.repaintSelected();
		}
	}

	/** Removes the entity (each of a selection of several). */
	public void removeMarkupEntity(MarkupEntity e) {
		// Removing the selected entity removes every entity selected with it; taken before the
		// selection is cleared.
		MarkupEntityImpl[] all = selectionGetEntity() == e ? selectedEntities() : new MarkupEntityImpl[] { (MarkupEntityImpl) e };
		if (selectionGetEntity() == e)
			selectionClear();
		beginModification();
		for (int i = 0; i < all.length; i++) {
			repaintEntity(all[i]);
			removeEntity(all[i]);
			fireEvent(5, all[i]);
		}
		endModification();
	}

	/** Removes the entities of the writable layers of the active markup, but sign-offs and pointers. */
	public void removeMarkupEntities() {
		selectionClear();
		// All removals form one undo step.
		beginModification();
		MarkupLayer[] l = m_active == null ? new MarkupLayer[0] : m_active.getLayers();
		for (int i = 0; i < l.length; i++) {
			MarkupEntity[] e = l[i].getEntities();
			// Read-only layers are skipped; sign-offs and pointers stay.
			for (int j = 0; !l[i].isReadOnly() && j < e.length; j++)
				if (!(e[j] instanceof MarkupSignOff || e[j] instanceof MarkupPointer))
					removeMarkupEntity(e[j]);
		}
		endModification();
	}

	/** Puts e in place of old in the layer of e (undoable); null when old is not stored. */
	public Object exchangeMarkupEntity(MarkupEntity old, MarkupEntity e) {
		MarkupEntityImpl o = (MarkupEntityImpl) old, n = (MarkupEntityImpl) e;
		// Nothing happens unless old is stored in its layer.
		if (o.getMarkupLayer() == null || !((MarkupImpl.Layer) o.getMarkupLayer()).m_entities.contains(o))
			return null;
		beginModification();
		repaintEntity(o);
		int i = removeEntity(o);
		if (n.getMarkupLayer() == null)
			n.getEntitySpec().setMarkupLayer(o.getMarkupLayer());
		// On the same layer e takes old's place in the order; on another it goes on top.
		addEntity(n, n.getMarkupLayer() == o.getMarkupLayer() ? i : -1);
		endModification();
		repaintEntity(n);
		fireEvent(5, n);
		return n;
	}

	/** Stores e: in place of the entity it is a working copy of, else (its children for a selection of several) in its layer. */
	public void storeEntity(MarkupEntityImpl e) {
		MarkupEntityImpl src = e.m_source;
		// A working copy replaces its stored source.
		if (src != null && src.getMarkupLayer() != null
				&& ((MarkupImpl.Layer) src.getMarkupLayer()).m_entities.contains(src)) {
			exchangeMarkupEntity(src, e);
		} else if (src != null && e instanceof MarkupGroup) {
			beginModification();
			for (int i = 0; i < e.getChildCount(); i++)
				storeEntity((MarkupEntityImpl) e.getChild(i));
			endModification();
		} else if (e.getMarkupLayer() != null && !((MarkupImpl.Layer) e.getMarkupLayer()).m_entities.contains(e)) {
			addEntity(e, -1);
			repaintEntity(e);
		}
	}

	/** The topmost entity of the shown markups hit at pt (page coordinates), or null. */
	public HitInfo findHit(PAN_CtlPoint pt) {
		Vector v = shownEntities();
		// Scanned from the end, which is drawn last and lies in front.
		for (int i = v.size() - 1; i >= 0; i--)
			if (((MarkupEntityImpl) v.elementAt(i)).isHit(pt))
				return new HitInfo((MarkupEntity) v.elementAt(i));
		return null;
	}

	/** The entities of the shown markups the range (page coordinates) reaches. */
	public Vector findEntitiesInRange(PAN_CtlRange range) {
		Vector v = shownEntities(), r = new Vector();
		for (int i = 0; i < v.size(); i++)
			if (((MarkupEntityImpl) v.elementAt(i)).isReached(range))
				r.addElement(v.elementAt(i));
		return r;
	}

	/** Entities of visible markups and layers on the current page, back to front. */
	private Vector shownEntities() {
		Vector r = new Vector();
		for (int i = 0; i < m_markups.size(); i++) {
			Markup m = (Markup) m_markups.elementAt(i);
			MarkupLayer[] l = m.getLayers();
			for (int j = 0; m.isVisible() && j < l.length; j++) {
				MarkupEntity[] e = l[j].getEntities();
				for (int k = 0; l[j].isVisible() && k < e.length; k++)
					if (e[k].getPage() == getPage() && e[k].isVisible())
						r.addElement(e[k]);
			}
		}
		return r;
	}

	/** The point picked in the measure settings (bean property "DimensionSettings"), or null. */
	public MeasureSelection getSelection() {
		Object o = getProperty("DimensionSettings");
		return o instanceof MeasureSelection ? (MeasureSelection) o : null;
	}

	public UnitSelection getUnitSelection() {
		Object o = getProperty("DimensionSettings");
		return o instanceof UnitSelection ? (UnitSelection) o : null;
	}

	// ---- layer lists with undo

	/** Adds e to its layer at index (-1: on top) and records it. */
	private void addEntity(MarkupEntityImpl e, int index) {
		Vector v = ((MarkupImpl.Layer) e.getMarkupLayer()).m_entities;
		// -1 or a too large index puts e on top.
		if (index < 0 || index > v.size())
			index = v.size();
		v.insertElementAt(e, index);
		e.setOwner(e.getMarkupLayer());
		record(new Object[] { e.getMarkupLayer(), new Integer(index), e, Boolean.TRUE });
	}

	/** Removes e from its layer and records it; its index, or -1. */
	private int removeEntity(MarkupEntityImpl e) {
		if (e.getMarkupLayer() == null)
			return -1;
		Vector v = ((MarkupImpl.Layer) e.getMarkupLayer()).m_entities;
		int i = v.indexOf(e);
		// Not found: nothing is recorded and -1 comes back.
		if (i >= 0) {
			v.removeElementAt(i);
			record(new Object[] { e.getMarkupLayer(), new Integer(i), e, Boolean.FALSE });
		}
		return i;
	}

	private void record(Object[] op) {
		// A change made outside any unit becomes a unit of its own.
		beginModification();
		m_unit.addElement(op);
		endModification();
	}

	/** Starts an undo unit; units nest, the outermost one counts. */
	public void beginModification() {
		// Postfix: only the first begin makes a unit.
		if (m_modDepth++ == 0)
			m_unit = new Vector();
	}

	/** Ends an undo unit: the markups it touched are modified (event 12). */
	public void endModification() {
		// Only the outermost end stores the unit; an empty one leaves no undo step and keeps redo.
		if (--m_modDepth > 0 || m_unit.isEmpty())
			return;
		m_undo.addElement(m_unit);
		// A new change makes the undone units unreachable.
		m_redo.removeAllElements();
		touch(m_unit);
	}

	private void touch(Vector unit) {
		Vector done = new Vector();
		for (int i = 0; i < unit.size(); i++) {
			// Every entry marks its markup modified; event 12 goes once per markup.
			Markup m = ((MarkupLayer) ((Object[]) unit.elementAt(i))[0]).getMarkup();
			m.setModified(true);
			if (!done.contains(m)) {
				done.addElement(m);
				fireEvent(12, m);
			}
		}
	}

	/** Plays the operations of a unit backwards (undo) or again. */
	private void play(Vector unit, boolean undo) {
		for (int n = 0; n < unit.size(); n++) {
			// Undo walks the unit backwards and inverts each step. Example: [remove at 2, add at
			// 0] undoes as remove the added entity, then reinsert at 2.
			Object[] op = (Object[]) unit.elementAt(undo ? unit.size() - 1 - n : n);
			Vector v = ((MarkupImpl.Layer) op[0]).m_entities;
			if (((Boolean) op[3]).booleanValue() != undo)
				v.insertElementAt(op[2], Math.min(((Integer) op[1]).intValue(), v.size()));
			else
				v.removeElement(op[2]);
		}
		touch(unit);
	}

	public boolean canUndo() {
		return !m_undo.isEmpty();
	}

	public boolean canRedo() {
		return !m_redo.isEmpty();
	}

	public int getUndoDepth() {
		return m_undo.size();
	}

	public void undo() {
		undo(1);
	}

	public void undo(int n) {
		selectionClear();
		// Undoes up to n units and stops when none are left; each one moves to redo.
		for (; n > 0 && canUndo(); n--) {
			Vector u = (Vector) m_undo.lastElement();
			m_undo.removeElementAt(m_undo.size() - 1);
			m_redo.addElement(u);
			play(u, true);
		}
		repaint();
	}

	public void redo() {
		selectionClear();
		if (canRedo()) {
			Vector u = (Vector) m_redo.lastElement();
			m_redo.removeElementAt(m_redo.size() - 1);
			m_undo.addElement(u);
			play(u, false);
		}
		repaint();
	}

	// ---- clipboard

	public boolean clipboardCanCopy() {
		return selectedEntities().length > 0;
	}

	public boolean clipboardCanPaste() {
		MarkupLayer l = getActiveMarkupLayer();
		return !m_clipboard.isEmpty() && l != null && !l.isReadOnly();
	}

	public void clipboardCopy() {
		MarkupEntityImpl[] e = selectedEntities();
		// Copies are taken now, so later edits to the entities do not reach the clipboard.
		m_clipboard = new Vector();
		for (int i = 0; i < e.length; i++)
			m_clipboard.addElement(e[i].copyEntity());
	}

	/** Adds copies of the clipboard to the active layer and page, and selects them. */
	public void clipboardPaste() {
		if (!clipboardCanPaste())
			return;
		selectionClear();
		beginModification();
		MarkupEntity[] pasted = new MarkupEntity[m_clipboard.size()];
		for (int i = 0; i < pasted.length; i++) {
			// Copied again, so the clipboard can be pasted many times.
			MarkupEntityImpl c = ((MarkupEntityImpl) m_clipboard.elementAt(i)).copyEntity();
			// Pasted onto the active layer and current page whatever their origin; one undo step
			// for all.
			c.getEntitySpec().setMarkupLayer(getActiveMarkupLayer());
			c.getEntitySpec().setPage(getPage());
			addEntity(c, -1);
			pasted[i] = c;
		}
		endModification();
		repaint();
		selectionSetEntity(pasted);
	}

	// ---- events and services

	public MarkupBroadcaster getMarkupBroadcaster() {
		// Made on first use.
		if (m_broadcaster == null)
			m_broadcaster = new MarkupBroadcaster();
		return m_broadcaster;
	}

	public void setMarkupBroadcaster(MarkupBroadcaster b) {
		m_broadcaster = b;
	}

	public void addMarkupEventListener(MarkupEventListener l) {
		getMarkupBroadcaster().addMarkupEventListener(l);
	}

	public void removeMarkupEventListener(MarkupEventListener l) {
		getMarkupBroadcaster().removeMarkupEventListener(l);
	}

	public void fireEvent(int id, Object param) {
		getMarkupBroadcaster().notifyListeners(new MarkupEvent(this, id, param));
	}

	/** Values the application leaves with the bean ("FileBrowser", "RayTrace", "DimensionSettings"). */
	public Object getProperty(String key) {
		return m_properties.get(key);
	}

	public void setProperty(String key, Object value) {
		if (value == null)
			m_properties.remove(key);
		else
			m_properties.put(key, value);
	}

	/** How markup user data of key is stored in the markup file. */
	public void setUserDataSerializer(String key, UserDataSerializer s) {
		m_serializers.put(key, s);
	}

	UserDataSerializer getUserDataSerializer(String key) {
		return (UserDataSerializer) m_serializers.get(key);
	}

	/** The settings of the user (of the view, else kept by the bean). */
	public Profile getProfile() {
		// The view's profile comes first; otherwise one kept by the bean is made once.
		if (m_vueBean != null && m_vueBean.getProfile() != null)
			return m_vueBean.getProfile();
		if (m_profile == null)
			m_profile = new Profile();
		return m_profile;
	}

	/** Keeps the default attributes of new entities in the profile. */
	public void saveProfile() {
		m_spec.saveProfile(getProfile());
	}

	/** The user name entities are signed with. */
	public String getAuthorName() {
		String u = m_vueBean == null ? null : m_vueBean.getUserStr();
		// Falls back to the system user name.
		return u != null ? u : System.getProperty("user.name");
	}

	/** No document management system is connected to this client. */
	public DmsSession getDmsSession() {
		return null;
	}

	/** Gives documents of the server (attachments of hyperlinks). */
	public MarkupBean getDocumentDataHandler() {
		return this;
	}

	/** The data of a document of the server. */
	public InputStream getInputStream(DocID doc) throws IOException {
		if (m_vueBean == null || m_vueBean.getServerControl() == null)
			throw new IOException("No server");
		try {
			RemoteInputStream in = m_vueBean.getServerControl().sessionFileDownload(doc);
			// The whole download is read into memory; a null stream gives null.
			return in == null ? null : new ByteArrayInputStream(in.readAllAndClose());
		} catch (VueRemoteException e) {
			// Only the message of the remote error is kept.
			throw new IOException(e.getMessage());
		}
	}

	/** Reads local files (the sign-off stamp). */
	public MarkupBean getFileReader() {
		return this;
	}

	public byte[] readFile(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Stops at end of file, where read gives -1.
			for (int n; (n = in.read(buf)) > 0;)
				b.write(buf, 0, n);
			return b.toByteArray();
		} finally {
			in.close();
		}
	}

	// ---- view

	public int getPage() {
		// Page 0 without a view.
		return m_vueBean == null ? 0 : m_vueBean.getPage();
	}

	/** The component the markups are drawn in. */
	public Component getGraphicsSource() {
		if (m_vueBean != null)
			return m_vueBean.getClientArea();
		// Without a view a canvas is made once, so listeners, cursor and repaints have a target.
		if (m_source == null)
			m_source = new Canvas();
		return m_source;
	}

	/** Page (world) to view (device) mapping, taken from three points of the view (identity without one). */
	private Transform2D getTransform() {
		if (m_vueBean == null || m_vueBean.getViewExtents() == null)
			return new Transform2D();
		// The images of the origin and the unit vectors give the affine map (x, y) to x·X + y·Y +
		// O. Example: (0,0)→(100,500), (1,0)→(102,500), (0,1)→(100,498) give X = (2,0), Y =
		// (0,−2): scale 2 with y turned over.
		PAN_CtlPoint o = m_vueBean.worldToClient(new PAN_CtlPoint());
		PAN_CtlPoint x = m_vueBean.worldToClient(new PAN_CtlPoint(1, 0)).subtract(o);
		PAN_CtlPoint y = m_vueBean.worldToClient(new PAN_CtlPoint(0, 1)).subtract(o);
		return new Transform2D(x.x, x.y, y.x, y.y, o.x, o.y);
	}

	public ViewTransform getPageTransform() {
		Transform2D t = getTransform();
		return new ViewTransform(t, t.inverse(new Transform2D()));
	}

	public PAN_CtlPoint worldToDevice(PAN_CtlPoint p) {
		return getPageTransform().transform(p, p);
	}

	public PAN_CtlRange worldToDevice(PAN_CtlRange r) {
		return getPageTransform().transform(r);
	}

	public PAN_CtlPolygon worldToDevice(PAN_CtlPolygon p) {
		return getPageTransform().transform(p);
	}

	public PAN_CtlPoint deviceToWorld(PAN_CtlPoint p) {
		return getPageTransform().inverseTransform(p, p);
	}

	public PAN_CtlRange deviceToWorld(PAN_CtlRange r) {
		return getPageTransform().rangeToPage(r);
	}

	public PAN_CtlPolygon deviceToWorld(PAN_CtlPolygon p) {
		return getPageTransform().inverseTransform(p);
	}

	public PAN_Rectangle deviceToWorld(PAN_Rectangle r) {
		return getPageTransform().inverseTransform(r);
	}

	/** The 3D view of a 3D page that shows a model, else null. */
	private Vue3DController view3D() {
		// Only a 3D page with a view container has a 3D controller.
		return m_vueBean != null && m_vueBean.is3dPage() && m_vueBean.getViewContainer() != null
				? m_vueBean.getController().get3DController() : null;
	}

	/** A point (of a 3D page) on the page plane where the 3D view shows it. */
	public PAN_CtlPoint projectTo2D(PAN_CtlPoint p) {
		Vue3DController v = view3D();
		if (v != null)
			deviceToWorld(v.worldToClient(new PAN_CtlPoint(p), p));
		// Always on the page plane; without a 3D view only z changes.
		p.z = 0;
		return p;
	}

	public PAN_CtlPolygon projectTo2D(PAN_CtlPolygon p) {
		for (int i = 0; i < p.npoints; i++)
			projectTo2D(p.points[i]);
		return p;
	}

	public PAN_Rectangle projectTo2D(PAN_Rectangle r) {
		return r;
	}

	/** The page of the document (world coordinates). */
	public PAN_CtlRange getPageSize() {
		PAN_CtlRange r = m_vueBean == null ? null : m_vueBean.getPageSize();
		// Without a view or a page size, a page from (0,0) to (1000,1000).
		return r != null ? r : new PAN_CtlRange(0, 0, 1000, 1000);
	}

	/** The view in device pixels. */
	public Rectangle getDeviceExtents() {
		Component c = getGraphicsSource();
		return new Rectangle(0, 0, c.getWidth(), c.getHeight());
	}

	/** The part of the page the view shows (world coordinates). */
	public PAN_CtlRange getClipRegion() {
		// Normalized since rotation or flip can swap min and max.
		return deviceToWorld(new PAN_CtlRange(getDeviceExtents())).normalize();
	}

	public double getRotationInRadians() {
		return Math.toRadians(getRotationAngle());
	}

	/** The rotation of the view, degrees counterclockwise: 0, 90, 180 or 270. */
	public int getRotationAngle() {
		return m_vueBean == null ? 0 : m_vueBean.getRotate();
	}

	/** How the view mirrors the page: 1 left to right, 2 upside down, 3 both. */
	public int getFlip() {
		return m_vueBean == null ? 0 : m_vueBean.getFlip();
	}

	/** A graphics on the view drawing in page coordinates (an off-screen one when the view has none); dispose it. */
	public CGraphics2D createViewGraphics() {
		Graphics g = getGraphicsSource().getGraphics();
		// A view not yet shown has no graphics; a 1x1 image lets callers still draw and measure.
		if (g == null)
			g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
		CGraphics2D c = Graphics2DFactory.createGraphics2D(g);
		c.setTransform(getTransform());
		return c;
	}

	public void repaint() {
		getGraphicsSource().repaint();
	}

	/** Repaints the area of e. */
	public void repaintEntity(MarkupEntityImpl e) {
		PAN_CtlRange r = e == null || e.getEntitySpec() == null ? null : e.getEntitiesDeviceBoundingRect();
		if (r == null)
			return;
		// Normalized first: a turned or mirrored view can give min above max.
		r.normalize();
		// 12 pixels of margin on each side; e.g. a 10x10 box at (50,50) repaints 34x34 at (38,38).
		getGraphicsSource().repaint((int) r.getMinX() - 12, (int) r.getMinY() - 12, (int) r.getWidth() + 24,
				(int) r.getHeight() + 24);
	}

	/** Draws the shown markups of the current page and the selection over the view. */
	public void paint(Graphics g) {
		CGraphics2D c = Graphics2DFactory.createGraphics2D(g);
		c.setTransform(getTransform());
		draw(c);
		// The selection is drawn only in mode 'S'.
		if (m_selection != null && tool == 'S')
			m_selection.drawOverlay(c, getPage());
	}

	private void draw(CGraphics2D g) {
		// Mode 'D' hides every markup.
		if (tool == 'D')
			return;
		Vector v = shownEntities();
		for (int i = 0; i < v.size(); i++) {
			try {
				((MarkupEntityImpl) v.elementAt(i)).draw(g, getPage());
			} catch (RuntimeException e) {
				// One failing entity does not stop the others from drawing.
				Messages.error("Cannot draw a markup entity", e);
			}
		}
	}

	/** Draws the markups onto g, the page range opts.getSource() filling opts.getDestination(). */
	public void renderOntoGraphics(Graphics g, RenderOptions opts) {
		PAN_CtlRange s = opts.getSource(), d = opts.getDestination();
		// An empty destination or zero-size source draws nothing; a zero source size would divide
		// by zero.
		if (s == null || d == null || s.getWidth() == 0 || s.getHeight() == 0)
			return;
		double sx = d.getWidth() / s.getWidth(), sy = d.getHeight() / s.getHeight();
		// Unless the flip turns the page upside down, page y grows upwards and device y downwards.
		// Example: source (0,0)-(100,50), destination (0,0)-(200,100): y = 0 maps to 100, y = 50
		// maps to 0.
		boolean down = (getFlip() & 2) == 0;
		Transform2D t = new Transform2D(sx, 0, 0, down ? -sy : sy, d.getMinX() - s.getMinX() * sx,
				down ? d.getMaxY() + s.getMinY() * sy : d.getMinY() - s.getMinY() * sy);
		CGraphics2D c = Graphics2DFactory.createGraphics2D(g);
		c.setTransform(t);
		draw(c);
	}
}
