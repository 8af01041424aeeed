/*
 * Connects a VueModel to a JOGL drawable: the view receives the drawable's GL callbacks, keeps one
 * renderer per entity, and draws the view-tree nodes that the model's strategy manager selects.
 * Model events arrive through handleModelEvent. It refreshes camera, lighting and settings values
 * cached in attributeMap, rebuilds renderer display lists (on the OpenGL thread when
 * single-threaded GL applies), and marks per-view-state dirty flags. display sets projection,
 * lighting and background from the cached values, then walks the view tree in several passes. It
 * also reports a measured primitive rate back to the strategy settings. init must run before
 * drawing; display calls it when needed, and dispose releases GL resources and drops the drawable.
 */
package com.melsanor.jvue3d.gl;

import com.melsanor.core.CompareState;
import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlOrientedRange;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.RenderOptions;
import com.melsanor.jvue3d.EntityTypeFilter;
import com.melsanor.jvue3d.SectioningOptions;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueModel;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.jvue3d.VueSettings;
import com.melsanor.jvue3d.common.AbstractVueModel;
import com.melsanor.jvue3d.strategy.EntityFilter2;
import com.melsanor.jvue3d.strategy.NodeTraversal;
import com.melsanor.jvue3d.strategy.StrategyListener;
import com.melsanor.jvue3d.strategy.StrategyManager;
import com.melsanor.jvue3d.strategy.ViewNode;
import com.melsanor.jvue3d.strategy.ViewTree;
import com.melsanor.util.JavaVendor;
import com.melsanor.util.Messages;
import com.melsanor.vuebean.event.VueModelEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLException;
import javax.media.opengl.GLJPanel;
import javax.media.opengl.Threading;
import javax.media.opengl.glu.GLU;

/**
 * The model must be an AbstractVueModel and the drawable must be a GLAutoDrawable that also
 * implements RenderOptionsSource, because the constructor, loadOptions and display cast to these
 * types.
 */
public class VueModelGLView implements GLEventListener, ViewSettings,
		StrategyListener {

	/**
	 * Identity keys into attributeMap; each is a distinct Object, so Hashtable lookups match only
	 * the exact key instance.
	 */
	private static final Object modelTransformKey = new Object();
	private static final Object viewTransformKey = new Object();
	private static final Object viewExtentsKey = new Object();
	private static final Object perspectiveKey = new Object();
	private static final Object clientRectKey = new Object();
	private static final Object showAxesKey = new Object();
	private static final Object backFaceCullKey = new Object();
	private static final Object lineStyleKey = new Object();
	private static final Object dynamicDisplayModeKey = new Object();
	private static final Object backgroundColorKey = new Object();
	private static final Object placeholderKey = new Object();
	private static final Object sectionEdgeColorKey = new Object();
	private static final Object sectionFillHatchColorKey = new Object();
	private static final Object sectionFillColorKey = new Object();
	private static final Object foregroundColorKey = new Object();
	private static final Object frontFaceKey = new Object();
	private static final Object scaleFlagKey = new Object();
	private static final Object viewDirectionKey = new Object();
	private static final Object mouseActionKey = new Object();
	private static final Object pmiTextStyleKey = new Object();
	final static Color blueColor = Color.blue;
	final static Color redColor = Color.red;
	final static Color greenColor = Color.green;
	/**
	 * Compared with elapsed milliseconds times the strategy frame budget in highlighted mode. With
	 * a budget of 20 and 60 ms elapsed, 60 * 20 = 1200 exceeds 1000 and the node loop stops.
	 */
	private static final int frameBudgetMillis = 1000;
	/**
	 * Entity type passed to EntityTypeFilter to find geometry entities for cost counting,
	 * silhouette updates and list release.
	 */
	private static final int geometryEntityType = 4;
	/**
	 * Primitive-count threshold above which a node may be simplified, and also the cost charged
	 * for an outline or inactive node.
	 */
	private static final int defaultPrimitiveCost = 12;

	private GLU glu = new GLU();
	/**
	 * Maps each entity to its EntityRenderer; entityList records the same entities in the order
	 * renderers were added or removed.
	 */
	private final Hashtable renderers = new Hashtable();
	private final Vector entityList = new Vector();
	/**
	 * Pool of display lists shared with every renderer and each RenderState; its keep count is set
	 * from countGeometryCost.
	 */
	private final DisplayListPool displayLists = new DisplayListPool();
	/**
	 * Cache of camera and settings values keyed by the static key objects; putAttribute returns
	 * the previous value, which the update methods compare against to detect changes.
	 */
	private final Hashtable attributeMap = new Hashtable(29);

	private GLAutoDrawable drawable = null;
	private SectionPlaneRenderer sectionPlane = new SectionPlaneRenderer();
	private LightingState lighting = new LightingState();
	private BackgroundRenderer backgroundLighting = new BackgroundRenderer();
	private TrihedronRenderer axesRenderer = new TrihedronRenderer();

	private final Object dirtyLock = new Object();
	/**
	 * Indexed by the view state taken from RenderOptions, so only view states 0 to 3 are valid. At
	 * first only state 0 is dirty, and all four are guarded by dirtyLock.
	 */
	private boolean[] dirtyFlags = new boolean[] { true, false, false, false };
	private VueModel model;
	private boolean lodEnabled = true;
	/**
	 * Inverse of the world length of a one-pixel client diagonal; updatePixelScale recomputes it
	 * at the start of every render.
	 */
	private double pixelScale = 1.;
	private BufferSet pickBuffers = null;
	/**
	 * Complete transform of the entity being drawn, set per node during rendering and returned by
	 * getViewMatrix.
	 */
	private HMatrix currentTransform = null;
	private boolean precompiledPmi;
	private boolean bitmapTextRendering;
	/**
	 * Profile option deciding whether renderer work that needs a context is handed to JOGL's
	 * OpenGL thread; see shouldRunOnGLThread.
	 */
	private boolean singleThreadedGL = false;
	private boolean initialized = false;

	/**
	 * Registers as the drawable's GL listener and as a strategy listener, and installs a
	 * NegatedStateFilter as the strategy filter. Profile options and background images are loaded
	 * before the first GL callback.
	 */
	public VueModelGLView(VueModel model, Component drawable) {
		super();
		this.model = model;
		this.drawable = (GLAutoDrawable) drawable;
		this.drawable.addGLEventListener(this);
		loadOptions();
		backgroundLighting.loadBackgroundImages (this.model);
		getStrategy().register(this);
		getStrategy().setFilter(createStrategyUpdater());
	}

	/**
	 * Acts only for the drawable this view was built with. Every renderer, entity entry and pooled
	 * list is discarded, because a newly created GL context holds none of the old display lists.
	 * The first call builds renderers only when the model already has view extents. Later calls
	 * replay event type 28 inheritably over the whole model, which invalidates each node and
	 * recreates its renderer and lists through updateEntityDisplayList.
	 */
	public synchronized void init(GLAutoDrawable drawable) {
		drawable.getContext().setSynchronized(true);
		if (this.drawable != drawable)
			return;
		backgroundLighting.loadBackgroundImages (model);
		GL gl = drawable.getGL();
		clearRendererResources();
		renderers.clear();
		entityList.removeAllElements();
		deleteAllLists(gl, true);
		if (initialized) {
			handleEntityEvents(28, new VueEntity[] { model }, null, true);
		} else {
			if (hasViewExtents()) {
				updateModelState(model, null);
				createRendererTree(model);
			} else {
				updateModelState(model, null);
			}
		}
		initialized = true;
	}

	/**
	 * The dirty flag for the options' view state (0 without options) is cleared before drawing. It
	 * is set again when no context exists or rendering throws, so the next repaint tries again.
	 */
	public synchronized void display(GLAutoDrawable drawable) {
		if (!initialized)
			init(drawable);
		RenderOptions opt = ((RenderOptionsSource) drawable).getRenderOptions();
		// Rendering works on a new RenderOptions built from the source's options rather than on
		// the source's own object.
		if (opt != null)
			opt = new RenderOptions(opt);
		int viewState = opt != null ? opt.getViewState() : 0;
		try {
			GLContext ctx = drawable.getContext();
			if (ctx != null) {
				setDirty(false, viewState);
				render(ctx, opt);
			} else {
				setDirty(true, viewState);
			}
		} catch (Exception x1) {
			Messages.error("Error while displaying!" + x1);
			setDirty(true, viewState);
		}
	}

	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		// noop
	}

	public void displayChanged(GLAutoDrawable drawable, boolean modeChanged,
			boolean deviceChanged) {
		// noop
	}

	private boolean hasViewExtents() {
		return model.getViewExtents(null) != null;
	}

	/**
	 * All three flags come from the "Options" profile section. GLOneThread defaults to true only
	 * on platforms that are neither Windows nor Mac.
	 */
	private void loadOptions() {
		precompiledPmi = ((AbstractVueModel) model).getProfile().getBoolean(
				"Options", "UsePMIPrecompiledMode", true);
		bitmapTextRendering = ((AbstractVueModel) model).getProfile()
				.getBoolean("Options", "TextBitmapRendering", true);
		boolean defaultSingleThread = !JavaVendor.isWindows()
				&& !JavaVendor.isMac();
		singleThreadedGL = ((AbstractVueModel) model).getProfile().getBoolean(
				"Options", "GLOneThread", defaultSingleThread);
	}

	public Color getBackgroundColor() {
		return (Color) getAttribute(backgroundColorKey);
	}

	public Color getHighlightColor() {
		return (Color) getAttribute(foregroundColorKey);
	}

	/**
	 * Unboxes the cached flag, so it needs updateSettingsState to have stored a value; a missing
	 * entry throws NullPointerException.
	 */
	private boolean isBackFaceCull() {
		return ((Boolean) getAttribute(backFaceCullKey)).booleanValue();
	}

	/**
	 * Multiplies the cached view transform by the cached model transform; both are stored by
	 * updateCameraState, which must have run first.
	 */
	private HMatrix getModelViewMatrix() {
		HMatrix model = (HMatrix) getAttribute(modelTransformKey);
		HMatrix view = (HMatrix) getAttribute(viewTransformKey);
		return view.mult(model);
	}

	public Color getSelectionColor() {
		return (Color) getAttribute(sectionEdgeColorKey);
	}

	public Color getEdgeColor() {
		return (Color) getAttribute(sectionFillHatchColorKey);
	}

	public Color getLineColor() {
		return (Color) getAttribute(sectionFillColorKey);
	}

	/**
	 * Reads the mouse-action flag cached from the settings. render combines it with quality 5 to
	 * enter highlighted mode, and silhouette updates are skipped while it is true.
	 */
	public boolean isLit() {
		return ((Boolean) getAttribute(mouseActionKey)).booleanValue();
	}

	public int getQuality() {
		return ((Integer) getAttribute(dynamicDisplayModeKey)).intValue();
	}

	public int getDisplayMode() {
		return ((Integer) getAttribute(pmiTextStyleKey)).intValue();
	}

	public boolean isAnimating() {
		return model.getCamera().isPerspectiveView();
	}

	public double getRotation() {
		return ((AbstractVueModel) model).getViewScale();
	}

	public void setRotation(double d) {
		((AbstractVueModel) model).setViewScale(d);
	}

	public double getScale() {
		return ((AbstractVueModel) model).getZoomOffset();
	}

	public PAN_CtlPoint getCenter() {
		return (PAN_CtlPoint) getAttribute(viewDirectionKey);
	}

	public double getZoom() {
		return pixelScale;
	}

	/**
	 * A missing line-style entry counts as false instead of failing on unboxing.
	 */
	public boolean isPerspective() {
		Boolean val = (Boolean) getAttribute(lineStyleKey);
		return val != null && val.booleanValue();
	}

	public HMatrix applyMatrix(HMatrix matrix) {
		return model.getCamera().getModelViewTransform(matrix);
	}

	public PAN_CtlRange clipToRange(PAN_CtlRange range) {
		return model.getCamera().getClipVolume(range);
	}

	public Rectangle clipToBounds(Rectangle clientRect) {
		return model.getClientRect(clientRect);
	}

	public HMatrix getViewMatrix() {
		return currentTransform;
	}

	public void setCurrentTransform(HMatrix transform) {
		currentTransform = transform;
	}

	/**
	 * Maps client points (0,0) and (1,1) to world space and takes the inverse of their distance.
	 * If the pixel diagonal spans 0.5 world units, pixelScale becomes 2.
	 */
	private void updatePixelScale() {
		PAN_CtlPoint a = new PAN_CtlPoint(0., 0.);
		PAN_CtlPoint b = new PAN_CtlPoint(1., 1.);
		a = model.clientToWorld(a, a);
		b = model.clientToWorld(b, b);
		a = a.subtract(b);
		double d = a.norm();
		pixelScale = 1. / d;
	}

	public PAN_CtlPoint toClientPoint(PAN_CtlPoint point,
			PAN_CtlPoint clientPoint) {
		return model.worldToClient(point, clientPoint);
	}

	/**
	 * Does anything only after init and only for a GLJPanel drawable. It uses the context current
	 * on this thread if there is one. Otherwise it makes the drawable's context current and
	 * releases it in finally. When that context cannot be made current nothing is deleted, yet the
	 * result is still true.
	 */
	protected boolean clearRendererResources() {
		boolean success = true;
		if (initialized && (drawable instanceof GLJPanel)) {
			GLContext ctx = GLContext.getCurrent();
			if (ctx != null) {
				success = deleteRendererLists(ctx.getGL());
			} else {
				ctx = drawable.getContext();
				if (ctx != null) {
					if (ctx.makeCurrent() == GLContext.CONTEXT_CURRENT) {
						try {
							success = deleteRendererLists(ctx.getGL());
						} finally {
							ctx.release();
						}
					}
				}
			}
		}
		return success;
	}

	/**
	 * Calls cleanup on each non-null renderer with the given GL; the result is always true.
	 */
	private boolean deleteRendererLists(GL gl) {
		Enumeration e = renderers.elements();
		while (e.hasMoreElements()) {
			EntityRenderer r = (EntityRenderer) e.nextElement();
			if (r != null)
				r.cleanup(gl);
		}
		return true;
	}

	/**
	 * The ContextRunnable runs on the OpenGL thread when shouldRunOnGLThread says so, otherwise
	 * inline. Clearing drawable afterwards makes a second dispose call a no-op.
	 */
	public synchronized void dispose() {
		if (initialized && drawable != null) {
			ContextRunnable r = new ContextRunnable(this);
			if (shouldRunOnGLThread()) {
				try {
					Threading.invokeOnOpenGLThread(r);
				} catch (GLException x1) {
					Messages.error("Error in destroy!", x1);
				}
			} else {
				r.run();
			}
			drawable = null;
		}
	}

	/**
	 * Pooled lists are deleted while the renderers are still registered, then renderer-owned
	 * lists, and only then are the renderer tables emptied.
	 */
	private void disposeContext(GLContext ctx) {
		if (ctx != null) {
			GL gl = ctx.getGL();
			deleteAllLists(gl, true);
			deleteRendererLists(gl);
			entityList.removeAllElements();
			renderers.clear();
		}
	}

	/**
	 * A null attribute refreshes every group; otherwise only the group matching that attribute is
	 * refreshed. Camera state is checked on every call. The section-plane and section groups
	 * always report a change, and the settings comparison adds its own result.
	 */
	private boolean updateModelState(VueModel model, Object attribute) {
		boolean needsUpdate = false;
		// get camera state
		if (updateCameraState(model)) {
			needsUpdate = true;
		}
		// get lighting state
		if (attribute == null
				|| attribute == VueModelAttributes.ATTRIB_LIGHT) {
			if (lighting.updateLighting(model.getLighting())) {
				needsUpdate = true;
			}
		}
		if (attribute == null
				|| attribute == VueModelAttributes.ATTRIB_SECTION_PLANE) {
			SectioningOptions options = (SectioningOptions) model
					.getEntityAttributes().getUserAttribute(
							VueModelAttributes.ATTRIB_SECTION_PLANE);
			sectionPlane.setSectioningOptions(options);
			needsUpdate = true;
		}
		if (attribute == null
				|| attribute == VueEntityAttributes.ATTRIB_SECTION) {
			SectioningOptions entityOptions = (SectioningOptions) model
					.getEntityAttributes().getUserAttribute(
							VueEntityAttributes.ATTRIB_SECTION);
			needsUpdate = true;
		}

		if (updateSettingsState(model, attribute) || needsUpdate) {
			return true;
		}
		return false;
	}

	/**
	 * Unprojects client window depths 0 and 1 at client origin. The normalized difference, near
	 * point minus far point, is cached under viewDirectionKey. If either unprojection fails, the
	 * cached entry is left as it was.
	 */
	private void updateViewDirection() {
		if (drawable == null)
			return;
		PAN_CtlPoint worldA = new PAN_CtlPoint(0., 0., 0.);
		PAN_CtlPoint worldB = new PAN_CtlPoint(0., 0., 1.);
		try {
			worldA = toWorldPoint(worldA, worldA);
			worldB = toWorldPoint(worldB, worldB);
			if (worldA != null && worldB != null) {
				worldA = worldA.subtract(worldB);
				putAttribute(viewDirectionKey, worldA.normalize());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each group stores the new setting and compares it with the value putAttribute returns, so a
	 * change reports an update only when the cached value differs or was absent. Section colors
	 * and the PMI text style always report an update.
	 */
	private boolean updateSettingsState(VueModel model, Object attribute) {
		boolean needsUpdate = false;
		VueSettings settings = model.getSettings();
		if (settings != null) {
			if (attribute == null
					|| attribute == VueModelAttributes.ATTRIB_SHOW_AXES) {
				boolean val = settings.getOptionShowAxes();
				Boolean tmp = (Boolean) putAttribute(showAxesKey,
						new Boolean(val));
				if (tmp == null || val != tmp.booleanValue()) {
					needsUpdate = true;
				}
			}
			if (attribute == null
					|| attribute == VueModelAttributes.ATTRIB_BACK_FACE_CULL) {
				boolean val = settings.getOptionBackFaceCulling();
				Boolean tmp = (Boolean) putAttribute(backFaceCullKey,
						new Boolean(val));
				if (tmp == null || val != tmp.booleanValue()) {
					needsUpdate = true;
				}
			}
			if (attribute == null
					|| attribute == VueModelAttributes.ATTRIB_LINE_STYLE) {
				boolean val = settings.getOptionLineStyle();
				Boolean tmp = (Boolean) putAttribute(lineStyleKey, new Boolean(
						val));
				if (tmp == null || val != tmp.booleanValue()) {
					needsUpdate = true;
				}
			}
			if (attribute == null
					|| attribute == VueModelAttributes.ATTRIB_SMOOTH_SHADING) {
				boolean smooth = settings.getOptionSmoothShading();
				// The shade model is compared with the cached one, so a toggle reports an update.
				if (lighting.updateShadeModel(smooth)) {
					needsUpdate = true;
				}
			}
			if (attribute == null
					|| attribute == VueModelAttributes.ATTRIB_DYNAMIC_DISPLAY_MODE) {
				int mode = settings.getOptionDynamicDisplayMode();
				Integer tmp = (Integer) putAttribute(dynamicDisplayModeKey,
						new Integer(mode));
				if (tmp == null || mode != tmp.intValue()) {
					needsUpdate = true;
				}
			}
			if (attribute == null
					|| attribute == VueModelAttributes.ATTRIB_BACKGROUND_COLOR) {

				Color color = settings.getOptionBackgroundColor();
				Color tmp = (Color) putAttribute(backgroundColorKey, color);
				if (tmp == null || !color.equals(tmp)) {
					needsUpdate = true;
				}
			}
			if (attribute == null
					|| attribute == VueModelAttributes.ATTRIB_FOREGROUND_COLOR) {
				Color color = settings.getOptionDefaultForegroundColor();
				Color tmp = (Color) putAttribute(foregroundColorKey, color);
				if (tmp == null || !color.equals(tmp)) {
					needsUpdate = true;
				}
			}
			if (attribute == null
					|| attribute == VueModelAttributes.ATTRIB_SECTION_EDGE_COLOR) {
				Color color = settings.getOptionSectionEdgeColor();
				putAttribute(sectionEdgeColorKey, color);
				needsUpdate = true;

			}
			if (attribute == null
					|| attribute == VueModelAttributes.ATTRIB_SECTION_FILL_HATCH_COLOR) {
				Color color = settings.getOptionSectionFillHatchColor();
				putAttribute(sectionFillHatchColorKey, color);
				needsUpdate = true;
			}
			if (attribute == null
					|| attribute == VueModelAttributes.ATTRIB_SECTION_FILL_COLOR) {
				Color color = settings.getOptionSectionFillColor();
				putAttribute(sectionFillColorKey, color);
				needsUpdate = true;
			}

			if (attribute == null
					|| attribute == VueModelAttributes.ATTRIB_MOUSE_ACTION_ACTIVATED) {
				boolean blnMouseAction = settings
						.getOptionMouseActionActivated();
				Boolean tmp = (Boolean) putAttribute(mouseActionKey,
						new Boolean(blnMouseAction));
				if (tmp == null || blnMouseAction != tmp.booleanValue()) {
					needsUpdate = true;
				}
			}

			if (attribute == null
					|| attribute == VueModelAttributes.PMI_TEXT_RENDER_STYLE) {
				putAttribute(pmiTextStyleKey, new Integer(settings
						.getPmiTextRenderingStyle()));
				needsUpdate = true;
			}
		}
		return needsUpdate;
	}

	/**
	 * Creates the entity's renderer lazily and gives up if it still cannot be found. Returns false
	 * before init or for a null node. When the work is handed to the OpenGL thread, only a
	 * GLException counts as failure.
	 */
	private boolean updateEntityDisplayList(
			ViewNode node, Object attribute,
			boolean reset) {
		if (initialized && node != null) {
			VueEntity entity = node.getEntity();
			if (getRenderer(entity) == null) {
				createRenderer(entity);
				if (getRenderer(entity) == null)
					return false;
			}
			Runnable r = new EntityRunnable(this, node, attribute, reset);
			boolean success = true;
			if (shouldRunOnGLThread()) {
				try {
					Threading.invokeOnOpenGLThread(r);
				} catch (GLException x1) {
					Messages.error("Error while updating DisplayList!", x1);
					success = false;
				}
			} else {
				r.run();
			}
			return success;
		}
		return false;
	}

	/**
	 * A reset on the model itself first deletes every pooled list. Level of detail is used when
	 * enabled and the node's active count exceeds the strategy's target count; with a target of
	 * 5000 and 8000 active, lod is true. The node is updated in the strategy before the renderer
	 * draws.
	 */
	private boolean drawEntity(EntityRenderer renderer, GLContext ctx,
			ViewNode node, Object attribute,
			boolean reset) {
		boolean updated = false;
		GL gl = ctx.getGL();
		VueEntity entity = node.getEntity();
		if (reset && entity instanceof VueModel) {
			deleteAllLists(gl, true);
			updated = true;
		}
		int activeCount = node.getActiveCount();
		int targetCount = getStrategy().getSettings().getTargetCount();
		boolean lod = lodEnabled && activeCount > targetCount;
		getStrategy().updateNode(node);
		return renderer.draw(gl, node, this, attribute, displayLists, reset,
				lod) || updated;
	}

	/**
	 * Sums renderer costs over geometry entities, counting each shared geometry once at the
	 * highest cost seen. Two entities sharing G with costs 10 then 30, plus one on H costing 5,
	 * give 10, then 10 - 10 + 30 = 30, then 35.
	 */
	private int countGeometryCost(VueModel model) {
		Hashtable bins = new Hashtable();
		int cost = 0;
		VueEntity[] geoms = model.getDescendants(new EntityTypeFilter(
				geometryEntityType));
		for (int i = 0; geoms != null && i < geoms.length; i++) {
			EntityRenderer r = getRenderer(geoms[i]);
			if (r != null) {
				int entityCost = r.getCost();
				Integer c = new Integer(entityCost);
				Integer oldCost = (Integer) bins.get(geoms[i].getGeometry());
				if (oldCost == null || c.intValue() > oldCost.intValue()) {
					if (oldCost != null) {
						cost -= oldCost.intValue();
					}
					bins.put(geoms[i].getGeometry(), c);
					cost += entityCost;
				}
			}
		}
		return cost;
	}

	/**
	 * Updates the root before its children and stops at the first failure. On a reset of the
	 * model, the pool's keep count is set after the children, so renderers created during the walk
	 * are counted.
	 */
	private boolean updateEntityTree(VueEntity root, boolean reset) {
		if (root == null)
			return false;
		boolean success = updateEntityDisplayList(
				getStrategyNode(root), null, reset);
		VueEntity[] children = root.getChildren();

		for (int i = 0; success && i < root.getChildCount(); i++) {
			success = updateEntityTree(children[i], reset);
		}
		if (reset && root instanceof VueModel) {
			int cost = countGeometryCost((VueModel) root);
			displayLists.setKeepCount(cost);
		}
		return success;
	}
	
	/**
	 * Rebuilds lists only for entities of type 5 or 6, the types createRenderer gives a
	 * PmiRenderer, but descends through every entity to reach them.
	 */
	private boolean updateEntityTreeTypes(VueEntity root, boolean reset) {
		boolean success = false;
				
		if (root == null) return success;
		
		success = true;
		
		int type = root.getType();
		
		if ((type == 6 || type == 5)) {
	        success = updateEntityDisplayList(getStrategyNode(root), null, reset);
		}
		
		VueEntity [] children = root.getChildren();
		
		for ( int i = 0; success && i < root.getChildCount(); i++) {
			success = updateEntityTreeTypes(children[i], reset);
		}
		
		if (reset && root instanceof VueModel) {
			int cost = countGeometryCost((VueModel) root);
			displayLists.setKeepCount(cost);
		}
		
		return success;
	}

	private EntityRenderer removeRenderer(VueEntity entity) {
		if (entity == null)
			return null;
		EntityRenderer r = (EntityRenderer) renderers.remove(entity);
		entityList.removeElement(entity);
		return r;
	}

	/**
	 * Removes child renderers before the entity's own, and reports true if any renderer in the
	 * subtree was removed.
	 */
	private boolean pruneRenderers(VueEntity entity) {
		if (entity == null)
			return false;
		boolean removed = false;
		VueEntity[] v = entity.getChildren();
		for (int i = 0; i < entity.getChildCount(); i++) {
			removed = pruneRenderers(v[i]) || removed;
		}
		EntityRenderer r = removeRenderer(entity);
		return r != null || removed;
	}

	/**
	 * Reads camera values while holding the camera's lock so the snapshot is consistent. A
	 * client-rectangle change counts only when an earlier rectangle was cached. The front face
	 * becomes clockwise when the model-view matrix mirrors, since a reflection reverses polygon
	 * winding. The scale flag later decides GL_NORMALIZE in applyProjection.
	 */
	private boolean updateCameraState(VueModel m) {
		boolean needsUpdate = false;
		synchronized (m.getCamera()) {
			Rectangle oldRect = (Rectangle) getAttribute(clientRectKey);
			Rectangle clientRect = m.getClientRect(null);
			if (oldRect != null && !oldRect.equals(clientRect)) {
				needsUpdate = true;
			}
			putAttribute(clientRectKey, clientRect);
			try {
				HMatrix model = m.getCamera().getModelTransform(null);
				HMatrix oldModel = (HMatrix) getAttribute(modelTransformKey);
				HMatrix view = m.getCamera().getViewTransform(null);
				HMatrix oldView = (HMatrix) getAttribute(viewTransformKey);
				if (oldModel == null || oldView == null) {
					needsUpdate = true;
				} else if (!oldModel.equals(model) || !oldView.equals(view)) {
					needsUpdate = true;
				}
				putAttribute(modelTransformKey, model);
				putAttribute(viewTransformKey, view);
				Boolean oldScale = ((Boolean) getAttribute(scaleFlagKey));
				HMatrix m2 = getModelViewMatrix();

				Boolean isScaled = new Boolean(m2.isScale());
				if (oldScale == null || !oldScale.equals(isScaled)) {
					needsUpdate = true;
				}
				putAttribute(scaleFlagKey, isScaled);
				Integer oldFront = ((Integer) getAttribute(frontFaceKey));
				Integer front = new Integer(m2.isReflection() ? GL.GL_CW
						: GL.GL_CCW);
				if (oldFront == null || !oldFront.equals(front)) {
					needsUpdate = true;
				}
				putAttribute(frontFaceKey, front);
			} catch (IllegalArgumentException x) {
				Messages.error("IllegalArgument in setTransformation()");
			}
			Boolean oldPerspective = (Boolean) getAttribute(perspectiveKey);
			Boolean isPerspective = new Boolean(m.getCamera()
					.isPerspectiveView());
			if (oldPerspective == null
					|| !oldPerspective.equals(isPerspective)) {
				needsUpdate = true;
			}
			putAttribute(perspectiveKey, isPerspective);
			PAN_CtlRange oldViewExtents = (PAN_CtlRange) getAttribute(viewExtentsKey);
			PAN_CtlRange range = m.getViewExtents(null);
			if (oldViewExtents == null || !oldViewExtents.equals(range)) {
				needsUpdate = true;
			}
			putAttribute(viewExtentsKey, range);
		}
		if (needsUpdate) {
			// Dropping the cached view direction leaves getAttributeOf returning null for it until
			// updateViewDirection stores a new one.
			putAttribute(viewDirectionKey, null);
		}
		return needsUpdate;
	}

	/**
	 * Returns retVal unchanged before init. It may return null when unprojection fails. Without a
	 * current context it briefly makes the drawable's context current and always releases it.
	 */
	private PAN_CtlPoint toWorldPoint(PAN_CtlPoint clientPoint,
			PAN_CtlPoint retVal) {
		if (!initialized)
			return retVal;
		GLContext ctx = GLContext.getCurrent();
		if (ctx != null) {
			retVal = unprojectPoint(ctx, clientPoint, retVal);
		} else {
			try {
				ctx = drawable.getContext();
				if (ctx != null) {
					int info = ctx.makeCurrent();
					if (info == GLContext.CONTEXT_CURRENT) {
						try {
							retVal = unprojectPoint(ctx, clientPoint, retVal);
						} finally {
							ctx.release();
						}
					}
				}
			} catch (NullPointerException x1) {
				Messages
						.error("Error while transforming client point!" + x1);
			}
		}
		return retVal;
	}

	/**
	 * The model-view matrix is pushed and popped because readMatrices reloads it through
	 * applyProjection. Client y is flipped since GL windows count rows from the bottom: with a
	 * client height of 600, y = 100 becomes 500. clientPoint.z is the window depth passed to
	 * gluUnProject.
	 */
	private PAN_CtlPoint unprojectPoint(GLContext ctx,
			PAN_CtlPoint clientPoint, PAN_CtlPoint retVal) {
		if (ctx != null) {
			double[] modelMatrix = new double[16];
			double[] projMatrix = new double[16];
			int[] viewport = new int[4];
			GL gl = ctx.getGL();
			gl.glMatrixMode(GL.GL_MODELVIEW);
			gl.glPushMatrix();
			try {
				if (readMatrices(gl, modelMatrix, projMatrix, viewport)) {
					double[] v = new double[3];
					Rectangle client = (Rectangle)getAttribute(clientRectKey);
					double y = client.height - clientPoint.y;
					boolean ok = glu.gluUnProject(clientPoint.x, y, clientPoint.z, modelMatrix, 0, projMatrix,
							0, viewport, 0, v, 0);
					if (ok) {
						if (retVal == null) {
							retVal = new PAN_CtlPoint(v[0], v[1], v[2]);
						} else {
							retVal.setPoint(v[0], v[1], v[2]);
						}
					} else {
						return null;
					}
				} else {
					return null;
				}
			} finally {
				gl.glPopMatrix();
			}
		}
		return retVal;
	}

	protected void setAllDirty(boolean dirty) {
		synchronized (dirtyLock) {
			for (int i = 0; i < dirtyFlags.length; i++)
				dirtyFlags[i] = dirty;
		}
	}

	/**
	 * viewState must lie from 0 to 3; other values throw ArrayIndexOutOfBoundsException.
	 */
	protected void setDirty(boolean dirty, int viewState) {
		synchronized (dirtyLock) {
			dirtyFlags[viewState] = dirty;
		}
	}

	private boolean isDirty(int viewState) {
		boolean retVal;
		synchronized (dirtyLock) {
			retVal = dirtyFlags[viewState];
		}
		return retVal;
	}

	/**
	 * Pixel scale is refreshed before drawing because renderers read it through getZoom. Nothing
	 * is drawn when lighting or projection setup fails. The tesselator is destroyed in finally
	 * even if drawing throws.
	 */
	private void render(GLContext ctx, RenderOptions opt) {
		updatePixelScale();
		RenderState state = new RenderState(ctx, this, displayLists, opt);
		state.setHighlighted(isLit() && getQuality() == 5);
		GL gl = ctx.getGL();
		try {
			if (setupRenderState(gl)) {
				if (opt == null || opt.getViewState() == 0) {
					renderModel(model, state);
				} else {
					renderModelWithViewState(model, state);
				}
			}
		} finally {
			cleanupRenderState(gl);
			if (state != null)
				state.destroyTesselator();
		}
	}

	private void renderModel(VueModel model, RenderState state) {
		ViewTree tree = getStrategy().getViewTree();
		NodeTraversal iterator = tree.iterator(ViewTree.renderableFilter, tree
				.getRoot(), state.isHighlighted());
		renderEntities(state, iterator);
	}

	/**
	 * Installs a StateMaskFilter built for the options' view state as the state's filter. View
	 * state 3 first renders the stencil-based selection mask with state mask 6. It then switches
	 * to mask 25 for the main traversal.
	 */
	private void renderModelWithViewState(VueModel model, RenderState state) {
		ViewTree tree = getStrategy().getViewTree();
		ViewNode root = tree.getRoot();
		EntityFilter2 filter = ViewTree.renderableFilter;

		int viewState = state.getRenderOptions().getViewState();
		StateMaskFilter masker = new StateMaskFilter(this, viewState, 0);
		state.setStrategy(masker);
		if (viewState == 3) {
			masker.setStateMask(6);
			renderSelectionMask(state);
			masker.setStateMask(25);
		}
		NodeTraversal iterator = tree.iterator(filter, root, state
				.isHighlighted());
		renderEntities(state, iterator);
	}

	/**
	 * Walks the accepted nodes and skips types 5 and 6 in highlighted mode. Hidden or inactive
	 * nodes are drawn only as lines in their renderer's stored color. Type-8 renderers are
	 * deferred to the depth pass. A renderer whose draw returns true is queued for the overlay or
	 * the blended pass. The later passes, section plane, afterRender hook and axes follow, in that
	 * order.
	 */
	private void renderEntities(RenderState state, NodeTraversal iterator) {
		int timeout = getStrategy().getSettings().getFrameBudget();
		long start = System.currentTimeMillis();
		long renderTime = 1;
		int cost = 0;
		Vector blended = new Vector();
		Vector depth = new Vector();
		Vector overlays = new Vector();

		EntityFilter2 filter = state.getStrategy();
		state.setForceRedraw(false);
		PAN_CtlRange cameraExtents = new PAN_CtlRange();
		PAN_CtlOrientedRange localBounds = new PAN_CtlOrientedRange();
		GL gl = state.getGL();
		long time = 0;
		while (iterator.hasNext()) {
			ViewNode node = iterator.next();
			if (filter != null && !filter.accept(node)) {
				continue;
			}
			if (state.isHighlighted() && isLineOrFace(node)) {
				continue;
			}
			VueEntity entity = node.getEntity();
			// Set before the renderer draws so that getViewMatrix reports this entity's transform
			// during its draw.
			currentTransform = entity.getEntityTransform().getCompleteTransform(
					null);
			EntityRenderer renderer = getRenderer(entity);
			if (renderer == null) {
				continue;
			}
			if (!node.isVisible() || !node.isActive()) {
				Color color = (Color) renderer.getAttribute(EntityRenderer.COLOR_KEY);
				if (color != null) {
					renderer.renderWithPrimitive(state, GL.GL_LINE,
							color);
				}
				continue;
			}
			renderer.setLodIndex(node.getLodIndex());
			int primCount = node.getGeometryCount();
			// Nodes with 0 or more than defaultPrimitiveCost primitives are simplified when their
			// distance limit is below the threshold. The threshold is maxCost for types 5 and 6
			// and defaultCost otherwise. Below 4 the node is drawn in one color at cost 1,
			// otherwise as lines at cost 12, and its subtree is pruned from the traversal.
			if (primCount == 0 || primCount > defaultPrimitiveCost) {
				double thresh = isLineOrFace(node) ? (double) getStrategy()
						.getSettings().getMaxCost() : getStrategy()
						.getSettings().getDefaultCost();
				if (node.getDistanceLimit() < thresh) {
					Color color = findColor(entity, true);
					if (node.getDistanceLimit() < 4.) {
						renderer.renderColored(state, color);
						cost += 1;
					} else {
						renderer.renderWithPrimitive(state,
								GL.GL_LINE, color);
						cost += defaultPrimitiveCost;
					}
					iterator.pruneStack();
					continue;
				}
			}

			if (state.isHighlighted()) {
				time = System.currentTimeMillis();
				// The time budget applies only in highlighted mode; in normal mode every node is
				// drawn.
				if (((time - start) * timeout) > frameBudgetMillis) {
					break;
				}
			}
			cost += node.isActive() ? node.getActiveCount()
					: defaultPrimitiveCost;
			time = System.currentTimeMillis();

			if (renderer.getType() == 8) {
				depth.addElement(renderer);
			} else if (renderer.draw(state)) {
				if (renderer.isOverlay()) {
					overlays.addElement(entity);
				} else {
					blended.addElement(renderer);
				}
			}
			renderTime += System.currentTimeMillis() - time;

		}
		renderTime += renderBlended(state, blended);
		renderTime += renderOverlays(state, overlays);
		renderTime += renderWithDepthPass(state, depth);
		sectionPlane.drawSectionPlane(gl);
		afterRender();
		if (((Boolean) getAttribute(showAxesKey)).booleanValue()) {
			Rectangle client = (Rectangle) getAttribute(clientRectKey);
			axesRenderer.draw(gl, model, getModelViewMatrix(), client);
		}

		// Rate is cost per second of draw time, with the draw time floored at 25 ms. A cost of
		// 50000 over 100 ms gives 500000. It is stored if it beats the previous rate or differs
		// from it by more than a third of the larger value; going from 500000 to 400000 differs by
		// 100000, under 166666, so it is not stored.
		int nuCurrentRate = (int) ((double) cost * (1000. / (double) Math.max(
				renderTime, 25L)));
		int nuPreviousRate = getStrategy().getSettings().getMeasuredRate();
		int range = Math.abs(nuCurrentRate - nuPreviousRate);
		if ((nuCurrentRate > nuPreviousRate)
				|| (range > Math.max(nuCurrentRate, nuPreviousRate) / 3)) {
			getStrategy().getSettings().setMeasuredRate(nuCurrentRate);
		}
	}

	/**
	 * Depth testing is off so overlay entities draw over everything already drawn. The pushed
	 * attribute state is restored in finally. Each entity's transform is set again before its
	 * renderer draws.
	 */
	private long renderOverlays(RenderState state, Vector overlays) {
		long renderTime = 0;
		long time = 0;
		if (overlays.size() > 0) {
			GL gl = state.getGL();
			gl.glPushAttrib(3414);
			gl.glDisable(GL.GL_DEPTH_TEST);
			try {
				state.setForceRedraw(true);
				Enumeration e = overlays.elements();
				while (e.hasMoreElements()) {
					VueEntity entity = (VueEntity) e.nextElement();
					time = System.currentTimeMillis();
					currentTransform = entity.getEntityTransform()
							.getCompleteTransform(null);
					EntityRenderer renderer = getRenderer(entity);
					if (renderer != null) {
						renderer.draw(state);
					}
					renderTime += System.currentTimeMillis() - time;
				}
			} finally {
				gl.glPopAttrib();
			}
		}
		return renderTime;
	}

	/**
	 * Blended renderers draw after opaque ones with source-alpha blending and depth writes off, so
	 * transparent surfaces do not hide each other. Blending and depth writes are reset in finally.
	 */
	private long renderBlended(RenderState state, Vector blended) {
		long renderTime = 0;
		long time = 0;
		if (blended.size() > 0) {
			GL gl = state.getGL();
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDepthMask(false);
			try {
				state.setForceRedraw(true);
				Enumeration e = blended.elements();
				while (e.hasMoreElements()) {
					EntityRenderer r = (EntityRenderer) e.nextElement();
					time = System.currentTimeMillis();
					r.draw(state);
					renderTime += System.currentTimeMillis() - time;
				}
			} finally {
				gl.glDisable(GL.GL_BLEND);
				gl.glDepthMask(true);
			}
		}
		return renderTime;
	}

	/**
	 * Draws every deferred renderer twice. The first pass writes only depth, filled, unlit and
	 * offset back by the polygon offset. The second pass draws color with GL_LEQUAL, so lines at
	 * the same depth as the filled surfaces pass while parts behind them fail.
	 */
	private long renderWithDepthPass(RenderState state, Vector wires) {
		long renderTime = 0;
		long time = 0;
		if (wires.size() > 0) {
			GL gl = state.getGL();
			gl.glColorMask(false, false, false, false);
			gl.glEnable(GL.GL_DEPTH_TEST);
			gl.glDepthFunc(GL.GL_LEQUAL);
			gl.glPushAttrib(GL.GL_LIGHTING_BIT | GL.GL_POLYGON_BIT);
			gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
			gl.glEnable(GL.GL_POLYGON_OFFSET_FILL);
			gl.glPolygonOffset(1.0f, 1.0f);
			gl.glDisable(GL.GL_LIGHTING);
			gl.glShadeModel(GL.GL_FLAT);
			state.setForceRedraw(true);
			Enumeration e = wires.elements();
			while (e.hasMoreElements()) {
				EntityRenderer r = (EntityRenderer) e.nextElement();
				time = System.currentTimeMillis();
				r.draw(state);
				renderTime += System.currentTimeMillis() - time;
			}
			gl.glPopAttrib();
			gl.glColorMask(true, true, true, true);
			state.setForceRedraw(false);
			e = wires.elements();
			while (e.hasMoreElements()) {
				EntityRenderer r = (EntityRenderer) e.nextElement();
				time = System.currentTimeMillis();
				r.draw(state);
				renderTime += System.currentTimeMillis() - time;
			}
		}
		return renderTime;
	}

	/**
	 * Hook for subclasses, run after the three deferred passes and the section plane and before
	 * the axes.
	 */
	protected void afterRender() {
		// NO OP
	}

	/**
	 * Skips handles GL does not report as display lists, so stale or zero handles from the pool
	 * are ignored.
	 */
	private void deleteList(GL gl, int handle) {
		if (gl.glIsList(handle)) {
			gl.glDeleteLists(handle, 1);
		}
	}

	private void deleteLists(GL gl, int[] handles) {
		for (int i = 0; handles != null && i < handles.length; i++) {
			deleteList(gl, handles[i]);
		}
	}

	/**
	 * The pool hands back the handles it releases, and only those are deleted here; renderersOnly
	 * is passed through to the pool.
	 */
	private void deleteAllLists(GL gl, boolean renderersOnly) {
		deleteLists(gl, displayLists.cleanupLists(renderersOnly));
	}

	private Object getAttribute(Object key) {
		return key == null ? null : attributeMap.get(key);
	}

	/**
	 * A null value removes the key. Either way the previous value is returned, which is what the
	 * update methods compare with.
	 */
	private Object putAttribute(Object key, Object value) {
		return key == null ? null : (value == null ? attributeMap.remove(key)
				: attributeMap.put(key, value));
	}

	/**
	 * Entities of type 5 or 6 get a PmiRenderer using the precompiled-PMI option; every other
	 * entity gets a plain EntityRenderer. A null entity yields false.
	 */
	private boolean createRenderer(VueEntity entity) {
		if (entity != null) {
			int type = entity.getType();
			if (type == 6 || type == 5) {
				PmiRenderer r = new PmiRenderer(entity, displayLists,
						precompiledPmi);
				entityList.addElement(entity);
				renderers.put(entity, r);
			} else {
				EntityRenderer r = new EntityRenderer(entity, displayLists);
				entityList.addElement(entity);
				renderers.put(entity, r);
			}
			return true;
		}
		return false;
	}

	private boolean createRendererTree(VueEntity entity) {
		if (entity == null)
			return false;
		boolean success = createRenderer(entity);
		for (int i = 0; i < entity.getChildCount(); i++) {
			// The recursive call is written first so every child is still visited after a failure;
			// the result is true only if all succeed.
			success = createRendererTree(entity.getChildren()[i]) && success;
		}
		return success;
	}

	private EntityRenderer getRenderer(VueEntity entity) {
		return entity == null ? null : (EntityRenderer) renderers.get(entity);
	}

	/**
	 * Culling follows the cached back-face flag. The background is drawn before lighting and
	 * projection are applied. The result is false when either lighting or projection fails, and
	 * render then draws nothing.
	 */
	private boolean setupRenderState(GL gl) {
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glDepthFunc(GL.GL_LEQUAL);
		gl.glClearDepth(1.0f);
		if (((Boolean) getAttribute(backFaceCullKey)).booleanValue()) {
			gl.glCullFace(GL.GL_BACK);
			gl.glEnable(GL.GL_CULL_FACE);
		} else {
			gl.glDisable(GL.GL_CULL_FACE);
		}
		Color color = (Color) getAttribute(backgroundColorKey);
		Rectangle client = (Rectangle) getAttribute(clientRectKey);
		backgroundLighting.drawBackground (gl, color, null, client);
		if (lighting.applyLighting(gl)) {
			if (applyProjection(gl)) {
				return true;
			}
		}
		return false;
	}

	private void cleanupRenderState(GL gl) {
	}

	/**
	 * Reapplies the projection first so the matrices read back match the cached camera rather than
	 * whatever the last draw left.
	 */
	private boolean readMatrices(GL gl, double[] modelMatrix,
			double[] projMatrix, int[] viewport) {
		if (!applyProjection(gl))
			return false;
		gl.glGetDoublev(GL.GL_MODELVIEW_MATRIX, modelMatrix, 0);
		gl.glGetDoublev(GL.GL_PROJECTION_MATRIX, projMatrix, 0);
		gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
		return true;
	}

	/**
	 * Returns false when the client rectangle or the view extents are missing. Here view holds the
	 * cached model transform and model the cached view transform, so m is view times model, the
	 * same order as getModelViewMatrix. GL_NORMALIZE is turned on when the scene was rescaled or
	 * the matrix scales, since scaling changes normal lengths.
	 */
	private boolean applyProjection(GL gl) {
		Rectangle client = (Rectangle) getAttribute(clientRectKey);
		try {
			gl.glViewport(client.x, client.y, client.width, client.height);
		} catch (NullPointerException x1) {
			Messages.debugMsg("Can't set view port: Invalid rectangle", x1);
			return false;
		}
		PAN_CtlRange r1 = (PAN_CtlRange) getAttribute(viewExtentsKey);
		if (r1 == null) {
			Messages.debugMsg("Can't set clip volume: Invalid range");
			return false;
		}
		PAN_CtlRange r = new PAN_CtlRange(r1);

		HMatrix view = new HMatrix((HMatrix) getAttribute(modelTransformKey));
		HMatrix model = new HMatrix((HMatrix) getAttribute(viewTransformKey));
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		Boolean perspective = (Boolean) getAttribute(perspectiveKey);
		boolean adjusted = false;
		try {
			if (perspective != null && perspective.booleanValue()) {
				double ratio = (r.max.z - r.min.z) / 2.0;

				// glFrustum needs a positive near plane. A near depth under 1 with a half-depth
				// under 100 rescales by 1000 / ratio: extents z 0.5 to 20.5 give ratio 10, scale
				// 100, and z 50 to 2050. The near plane is then kept at least 0.1, and the far
				// plane is kept beyond it.
				if (r.min.z < 1.0) {
					if (ratio < 100.0) {
						adjusted = true;
						r = rescaleView(1000.0 / ratio, r, view, model);
					}
					if (r.min.z < 0.1) {
						r.min.z = 0.1;
					}
				}
				if (r.max.z <= r.min.z) {
					r.max.z = r.min.z + 1.0;
				}
				gl.glFrustum(r.min.x, r.max.x, r.min.y, r.max.y, r.min.z,
						r.max.z);
				
			} else {
				gl.glOrtho(r.min.x, r.max.x, r.min.y, r.max.y, r.min.z, r.max.z);
			}
		} catch (NullPointerException x1) {
			Messages.debugMsg("Can't set clipping volume: Invalid clipping box",
					x1);
			return false;
		}
		gl.glMatrixMode(GL.GL_MODELVIEW);

		gl.glLoadIdentity();
		HMatrix m = model.mult(view);
		if (m != null) {
			gl.glMultMatrixd(GLConversions.matrixToArrayInto(m, null), 0);
			gl.glFrontFace(((Integer) getAttribute(frontFaceKey)).intValue());
			if (!adjusted && !((Boolean) getAttribute(scaleFlagKey))
					.booleanValue()) {
				gl.glDisable(GL.GL_NORMALIZE);
			} else {
				gl.glEnable(GL.GL_NORMALIZE);
			}
		}

		return true;
	}

	/**
	 * Scales all six range coordinates in place and returns the same range object. A uniform scale
	 * is combined with view, and model's translation is scaled by the same factor.
	 */
	private PAN_CtlRange rescaleView(double scale, PAN_CtlRange r, HMatrix view,
			HMatrix model) {
		r.min.x *= scale;
		r.min.y *= scale;
		r.max.x *= scale;
		r.max.y *= scale;
		r.min.z *= scale;
		r.max.z *= scale;

		HMatrix mat = new HMatrix();
		mat.scale(scale, true);
		mat.mult(view, view);

		PAN_CtlPoint pan = model.getTranslation();
		pan.x *= scale;
		pan.y *= scale;
		pan.z *= scale;
		model.translate(pan, true);

		return r;
	}

	public void onClientRectChanged(Rectangle client) {
	}

	/**
	 * Returns whether the view must repaint. Event type 5 handles attribute changes. On the model
	 * it refreshes cached state, and a foreground-color change rebuilds every list with reset.
	 * Visibility invalidates the node, the listed attributes always count as changes, and a PMI
	 * text-style change rebuilds type 5 and 6 lists.
	 */
	private final boolean handleEntityEvent(int eventType, VueEntity entity,
			Object arguments) {
		// update the renderer if necessary
		boolean updated = false;
		switch (eventType) {
		case 5:
			if (entity == model) {
				updated = updateModelState(model, arguments);
				if (arguments == VueModelAttributes.ATTRIB_FOREGROUND_COLOR) {
					updateEntityTree(model, true);
					updated = true;
				}
			}
			if (arguments == VueEntityAttributes.ATTRIB_VISIBILITY) {
				updated = true;
				invalidateNode(entity);
			}
			if (arguments == VueEntityAttributes.ATTRIB_COLOR 
					||	arguments == VueEntityAttributes.ATTRIB_RENDERMODE
					|| arguments == VueEntityAttributes.ATTRIB_TRANSPARENCY 
					|| arguments == VueEntityAttributes.ATTRIB_SECTION
					|| arguments == VueModelAttributes.ATTRIB_PMI_TREE_VISIBILITY 
					|| arguments == VueModelAttributes.ATTRIB_PMI_VIEW_VISIBILITY
					|| arguments == VueEntityAttributes.ATTRIB_COMPARE_STATE ) {
				updated = true;
			}
			if (updateEntityDisplayList(getStrategyNode(entity), arguments,
					false)) {
				updated = true;
			}
			if ((arguments == VueModelAttributes.ATTRIB_MOUSE_ACTION_ACTIVATED)
					&& !isLit()) {
				updateSilhouettes(entity);
			}
			if(arguments == VueModelAttributes.PMI_TEXT_RENDER_STYLE){
				updateEntityTreeTypes(model, true);
				updated = true;
			}
			break;

		// Types 4 and 28 deactivate the node, then share type 7's list update; silhouettes are
		// refreshed only when that update succeeds.
		case 4:
		case 28:
			invalidateNode(entity);
			// falls through
		case 7:
			if (updateEntityDisplayList(getStrategyNode(entity), arguments,
					false)) {
				updateSilhouettes(entity);
			}
			updated = true;
			break;

		// Type 2 drops the renderers of the entity's whole subtree.
		case 2:
			updated = pruneRenderers(entity);
			break;
		case 3:
			invalidateNode(entity);
			if (updateEntityDisplayList(getStrategyNode(entity), arguments,
					false)) {
				updateSilhouettes(entity);
			}
			updated = true;
			break;

		// Type 10 rebuilds with reset, which on the model also deletes every pooled list first.
		case 10:
			if (updateEntityDisplayList(getStrategyNode(entity), arguments,
					true)) {
				updateSilhouettes(entity);
			}
			updated = true;
			break;

		// Type 8 only reacts when the target is a model, refreshing cached camera state and
		// silhouettes when it changed.
		case 8:
			if (entity instanceof VueModel) {
				invalidateNode(entity);
				updated = updateCameraState((VueModel) entity);
				if (updated) {
					updateSilhouettes(entity);
				}
			}
			break;
		case 18:
			updated = true;
			break;
		default:
			break;
		}
		return updated;
	}

	/**
	 * The handler call comes first in each || so it runs for every entity even after updated is
	 * already true. When inheritable, each entity is handled before its children, depth first.
	 * Null entries are skipped.
	 */
	private final boolean handleEntityEvents(int eventType,
			VueEntity[] entities, Object arguments, boolean inheritable) {
		boolean updated = false;
		for (int i = 0; entities != null && i < entities.length; i++) {
			if (entities[i] != null) {
				updated = handleEntityEvent(eventType, entities[i], arguments)
						|| updated;
				if (inheritable) {
					updated = handleEntityEvents(eventType, entities[i]
							.getChildren(), arguments, inheritable)
							|| updated;
				}
			}
		}
		return updated;
	}

	public void onStrategyApplied() {
		if (getStrategy().getViewTree().isEnabled()) {
			requestRepaint();
		}
	}

	/**
	 * Marks all four view states dirty before asking the drawable to repaint; without a drawable
	 * only the flags change.
	 */
	public void requestRepaint() {
		setAllDirty(true);
		if (drawable != null) {
			drawable.repaint();
		}
	}

	/**
	 * Always returns true; any exception is logged instead of thrown. A foreground-color change
	 * and event type 10 are treated as inheritable so the whole subtree is handled. Targets that
	 * are neither an entity nor an entity array leave entities null and handle nothing. The
	 * strategy is refreshed after every event, changed or not.
	 */
	public boolean handleModelEvent(VueModelEvent event) {
		long time = System.currentTimeMillis();
		try {

			boolean updated = false;
			int eventType = event.getType();
			Object arguments = event.getArgument();
			Object obj = event.getTarget();
			boolean inheritable = event.isInheritable()
					|| (eventType == 5 && arguments == VueModelAttributes.ATTRIB_FOREGROUND_COLOR)
					|| (eventType == 10);
			VueEntity[] entities = null;

			if (obj instanceof VueEntity[]) {
				entities = (VueEntity[]) obj;
			} else if (obj instanceof VueEntity) {
				entities = new VueEntity[] { (VueEntity) obj };
			}
			// Runs before per-entity handling so camera state and the pool's keep count are
			// current when lists are rebuilt.
			updateForEvent(event);
			updated = handleEntityEvents(eventType, entities, arguments,
					inheritable);
			if (updated) {
				setAllDirty(true);
			}
			getStrategy().refresh();
		} catch (Exception ex) {
			Messages.error("Unable to process event " + event, ex);
		}
		return true;
	}

	private void updateForEvent(VueModelEvent e) {
		// Types 28 and 4 refresh the camera and then continue into type 21's case, which marks
		// every view state dirty.
		switch (e.getType()) {
		case 28:
		case 4:
			updateCameraState(model);
		case 21:
			setAllDirty(true);
			break;
		case 5:
			Object argument = e.getArgument();
			// A render-mode change alters renderer costs, so the pool's keep count is recomputed
			// from the model.
			if (argument == VueEntityAttributes.ATTRIB_RENDERMODE) {
				int cost = countGeometryCost(model);
				displayLists.setKeepCount(cost);
			} else if (argument == VueEntityAttributes.ATTRIB_VISIBILITY) {
				updateCameraState(model);
			}
			break;
		default:
			break;
		}
	}

	private StrategyManager getStrategy() {
		return ((AbstractVueModel) model).getStrategies();
	}

	private ViewNode getStrategyNode(VueEntity entity) {
		return getStrategy().getViewTree().getNode(entity);
	}

	/**
	 * Deactivating the node makes renderEntities draw it as lines only until the strategy makes it
	 * active again.
	 */
	private void invalidateNode(VueEntity entity) {
		ViewNode node = getStrategyNode(entity);
		if (node != null)
			node.deactivate();
	}

	public void setLodEnabled(boolean val) {
		lodEnabled = val;
	}

	/**
	 * A geometry entity releases its own renderer's resources; any other entity releases those of
	 * each geometry descendant.
	 */
	private void releaseGeometryLists(GL gl, VueEntity entity) {
		if (entity.getType() == geometryEntityType) {
			EntityRenderer renderer = getRenderer(entity);
			if (renderer != null) {
				renderer.release(gl);
			}
		} else {
			VueEntity[] children = entity
					.getDescendants(new EntityTypeFilter(geometryEntityType));
			for (int i = 0; children != null && i < children.length; i++) {
				releaseGeometryLists(gl, children[i]);
			}
		}
	}

	// updates the silhouettes of the geometry below the entity
	private boolean updateSilhouettes(VueEntity entity) {
		if (isLit())
			return false;
		boolean updated = false;
		if (entity.getType() == geometryEntityType) {
			updated = updateSilhouette(entity);
		} else {
			VueEntity[] geoms = entity
					.getDescendants(new EntityTypeFilter(geometryEntityType));
			for (int i = 0; geoms != null && i < geoms.length; i++) {
				int renderMode = Vue3DUtil.getRenderMode(geoms[i]);
				if (renderMode == 16 || renderMode == 8) {
					updated = updateSilhouette(geoms[i]) || updated;
				}
			}
		}
		return updated;
	}

	/**
	 * Only renderers of type 16 or 8 get a SilhouetteUpdater, run on the OpenGL thread or inline.
	 * Returns true once it has been run or dispatched, false before init or for other renderers.
	 */
	private boolean updateSilhouette(VueEntity entity) {
		if (!initialized)
			return false;
		EntityRenderer r = getRenderer(entity);
		if (r == null)
			return false;
		if (r.getType() == 16
				|| r.getType() == 8) {
			Runnable runnable = new SilhouetteUpdater(this, entity);
			if (shouldRunOnGLThread()) {
				try {
					Threading.invokeOnOpenGLThread(runnable);
				} catch (GLException x1) {
					Messages.error("Error while updating silhouette!", x1);
				}
			} else {
				runnable.run();
			}
		} else {
			return false;
		}
		return true;
	}

	private EntityFilter2 createStrategyUpdater() {
		return new NegatedStateFilter(this);
	}

	/**
	 * Builds a stencil mask from two depth-only passes, mask filter modes 1 and 2, with color
	 * writes off. Pixels where both passes left depth below 1 within 0.001 get stencil 1: depths
	 * 0.4000 and 0.4005 mark 1, while 0.4 and 1.0 mark 0. Mode 1 is then drawn red and mode 2
	 * green where the stencil is 0, and mode 1 blue where it is 1. The filter ends in mode 3.
	 */
	private void renderSelectionMask(RenderState state) {
		boolean hl = state.isHighlighted();
		if (pickBuffers == null)
			pickBuffers = new BufferSet(this);
		GLDrawable glDrawable = state.getGLContext().getGLDrawable();
		// The buffers follow the drawable's current size, so each read and the stencil write cover
		// every pixel.
		pickBuffers.resize(glDrawable.getWidth(), glDrawable.getHeight());
		int width = pickBuffers.width;
		int height = pickBuffers.height;
		FloatBuffer firstDepth = pickBuffers.values;
		FloatBuffer secondDepth = pickBuffers.weights;
		ByteBuffer stencilData = pickBuffers.flags;
		GL gl = state.getGL();
		gl.glPushAttrib(GL.GL_COLOR_BUFFER_BIT | GL.GL_ENABLE_BIT
				| GL.GL_STENCIL_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		gl.glClear(GL.GL_DEPTH_BUFFER_BIT | GL.GL_STENCIL_BUFFER_BIT);

		gl.glEnable(GL.GL_STENCIL_TEST);
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glDepthFunc(GL.GL_LESS);
		// Alignment 1 keeps rows tightly packed; with the default of 4, a 301-pixel row of stencil
		// bytes would be padded to 304 and the mask would shear.
		gl.glPixelStorei(GL.GL_PACK_ALIGNMENT, 1);
		gl.glColorMask(false, false, false, false);
		gl.glStencilMask(0);
		gl.glDepthMask(true);
		ViewTree tree = getStrategy().getViewTree();
		EntityFilter2 filter = ViewTree.renderableFilter;
		ViewNode root = tree.getRoot();
		StateMaskFilter masker = (StateMaskFilter) state.getStrategy();
		masker.setMode(1);
		state.setColor((Color) null);
		state.setScale((Double) null);
		renderTransparentNode(state, tree.iterator(filter, root, hl));
		gl.glReadPixels(0, 0, width, height, GL.GL_DEPTH_COMPONENT,
				GL.GL_FLOAT, firstDepth);
		masker.setMode(2);
		state.setColor((Color) null);
		state.setScale((Double) null);
		gl.glClear(GL.GL_DEPTH_BUFFER_BIT);
		renderTransparentNode(state, tree.iterator(filter, root, hl));
		gl.glReadPixels(0, 0, width, height, GL.GL_DEPTH_COMPONENT,
				GL.GL_FLOAT, secondDepth);
		// mark the pixels where both passes left (nearly) the same depth
		int pixelCount = width * height;
		float tolerance = 0.001f;
		for (int i = 0; i < pixelCount; i++) {
			float depthA = firstDepth.get();
			float depthB = secondDepth.get();
			if (depthA < 1.0f && depthB < 1.0f
					&& Math.abs(depthA - depthB) < tolerance) {
				stencilData.put((byte) 1);
			} else {
				stencilData.put((byte) 0);
			}
		}
		gl.glDisable(GL.GL_ALPHA_TEST);
		gl.glDisable(GL.GL_SCISSOR_TEST);
		gl.glDisable(GL.GL_BLEND);
		gl.glDisable(GL.GL_DITHER);
		gl.glDisable(GL.GL_COLOR_LOGIC_OP);

		gl.glColorMask(true, true, true, true);
		gl.glStencilMask(1);
		gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
		gl.glDrawPixels(width, height, GL.GL_STENCIL_INDEX,
				GL.GL_UNSIGNED_BYTE, stencilData.rewind());
		gl.glStencilMask(0);
		double selectionOffset = getSelectionOffset();
		gl.glClear(GL.GL_DEPTH_BUFFER_BIT);

		if (selectionOffset > 0.) {
			gl.glDepthMask(false);
		}
		// Stencil writes are masked off from here on, so the following passes only test against
		// the mask and never change it.
		gl.glStencilFunc(GL.GL_EQUAL, 0, 1);
		gl.glStencilOp(GL.GL_KEEP,GL.GL_KEEP ,GL.GL_KEEP);

		masker.setMode(1);
		state.setColor(redColor);
		state.setScale((Double) null);
		renderTransparentNode(state, tree.iterator(filter, root, hl));
		masker.setMode(2);
		state.setColor(greenColor);
		state.setScale((Double) null);
		renderTransparentNode(state, tree.iterator(filter, root, hl));

		if (selectionOffset > 0.) {
			gl.glDepthMask(true);
		}
		gl.glStencilFunc(GL.GL_EQUAL, 1, 1);
		gl.glStencilOp( GL.GL_KEEP,GL.GL_KEEP,GL.GL_KEEP);
		masker.setMode(1);
		state.setColor(blueColor);
		state.setScale(selectionOffset > 0. ? new Double(selectionOffset)
				: null);
		renderTransparentNode(state, tree.iterator(filter, root, hl));
		masker.setMode(3);
		state.setColor((Color) null);
		state.setScale((Double) null);
		gl.glPopAttrib();
	}

	/**
	 * Draws every accepted node that has a renderer at its level of detail, without the time
	 * budget or the simplification rules of renderEntities.
	 */
	private void renderTransparentNode(RenderState state, NodeTraversal iterator) {
		EntityFilter2 filter = state.getStrategy();
		state.setForceRedraw(false);
		while (iterator.hasNext()) {
			ViewNode node = iterator.next();
			if (filter != null && !filter.accept(node)) {
				continue;
			}
			EntityRenderer renderer = getRenderer(node.getEntity());
			if (renderer != null) {
				renderer.setLodIndex(node.getLodIndex());
				renderer.draw(state);
			}
		}
	}

	private CompareState getCompareState(ViewNode node) {
		return getEntityCompareState(node.getEntity());
	}

	/**
	 * Reads the compare state from the entity's user attributes; the result is null when none is
	 * set.
	 */
	private CompareState getEntityCompareState(VueEntity entity) {
		return (CompareState) entity.getEntityAttributes().getUserAttribute(
				VueEntityAttributes.ATTRIB_COMPARE_STATE);
	}

	private double getSelectionOffset() {
		return 0.;
	}

	/**
	 * Types 5 and 6 are the types that createRenderer gives a PmiRenderer.
	 */
	private boolean isLineOrFace(ViewNode node) {
		int type = node.getEntity().getType();
		return type == 5 || type == 6;
	}

	/**
	 * Uses the entity's renderer color. Otherwise, when unique is true, it takes the first color
	 * found depth first among the children, and null if none has one.
	 */
	private Color findColor(VueEntity subtree, boolean unique) {
		Color color = null;
		EntityRenderer r = getRenderer(subtree);
		if (r != null) {
			color = r.getColor();
		}
		if (color == null) {
			if (unique && subtree.getChildCount() > 0) {
				VueEntity[] children = subtree.getChildren();
				for (int i = 0; i < children.length; i++) {
					color = findColor(children[i], true);
					if (color != null)
						break;
				}
			}
		}
		return color;
	}

	/**
	 * A model is its own owner; any other entity uses the ancestor matched by EntityTypeFilter(1),
	 * cast to VueModel.
	 */
	private VueModel getOwnerModel(VueEntity entity) {
		return (VueModel) (entity instanceof VueModel ? entity
				: entity.getAncestor(new EntityTypeFilter(1)));
	}

	/**
	 * True only when the one-thread option is on, no context is current on this thread, JOGL is in
	 * single-threaded mode and the caller is not already on the OpenGL thread.
	 */
	private boolean shouldRunOnGLThread() {
		return (singleThreadedGL && GLContext.getCurrent() == null
				&& Threading.isSingleThreaded() && !Threading
				.isOpenGLThread());
	}

	// accessors used by the helper classes of this view

	static void disposeContextOf(VueModelGLView view, GLContext ctx) {
		view.disposeContext(ctx);
	}

	static GLAutoDrawable getDrawableOf(VueModelGLView view) {
		return view.drawable;
	}

	static EntityRenderer getRendererOf(VueModelGLView view, VueEntity entity) {
		return view.getRenderer(entity);
	}

	static boolean drawEntityOf(VueModelGLView view, EntityRenderer renderer,
			GLContext ctx, ViewNode node, Object attribute, boolean reset) {
		return view.drawEntity(renderer, ctx, node, attribute, reset);
	}

	/**
	 * Lets helper classes read the cached view direction through getAttributeOf. It is null after
	 * a camera change until updateViewDirectionOf stores a new one.
	 */
	static Object getViewDirectionKey() {
		return viewDirectionKey;
	}

	static Object getAttributeOf(VueModelGLView view, Object key) {
		return view.getAttribute(key);
	}

	static void updateViewDirectionOf(VueModelGLView view) {
		view.updateViewDirection();
	}

	static boolean createRendererTreeOf(VueModelGLView view, VueEntity entity) {
		return view.createRendererTree(entity);
	}

	static DisplayListPool getDisplayListsOf(VueModelGLView view) {
		return view.displayLists;
	}

	static boolean isLineOrFaceOf(VueModelGLView view, ViewNode node) {
		return view.isLineOrFace(node);
	}

	static CompareState getCompareStateOf(VueModelGLView view, ViewNode node) {
		return view.getCompareState(node);
	}

	static VueModel getOwnerModelOf(VueModelGLView view, VueEntity entity) {
		return view.getOwnerModel(entity);
	}

	static CompareState getEntityCompareStateOf(VueModelGLView view,
			VueEntity entity) {
		return view.getEntityCompareState(entity);
	}
}
