package com.melsanor.smaction.dialogs;

import com.melsanor.gui.CChangeListener;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.gui.CSlider;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.smaction.SMActionLight;
import com.melsanor.smaction.profiles.LightProfile;
import com.melsanor.smaction.profiles.SMProfile;
import com.melsanor.util.Resources;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLJPanel;
import javax.media.opengl.glu.GLU;
import javax.swing.WindowConstants;

/**
 * A dialog for setting the lights.
 */
public final class SMVueLightDialog extends SMVueProfileDialog implements
		CChangeListener, ComponentListener, MouseListener {

	/**
	 * Row 0 is the menu for empty canvas space and row 1 the menu for a selected light; null
	 * entries become separators and take no slot in the menu item vector.
	 */
	private static final String[][] menuKeys = { { "CREATE_LIGHT",
			"RESTORE_DEF" }, { "REMOVE_LIGHT", null, "SET_LIGHT_COLOR", null,
			"LIGHT_FRONT", "LIGHT_LEFT", "LIGHT_RIGHT", "LIGHT_TOP",
			"LIGHT_BOTTOM" } };

	private static final String[] buttonKeys = { "RESET", "CLOSE", "HELP" };

	// Positions of the menu items in the menu item vector.
	private static final int CREATE_LIGHT_INDEX = 0;
	private static final int RESTORE_DEF_INDEX = 1;
	private static final int REMOVE_LIGHT_INDEX = 2;
	private static final int SET_LIGHT_COLOR_INDEX = 3;
	private static final int FRONT_INDEX = 4;
	private static final int LEFT_INDEX = 5;
	private static final int RIGHT_INDEX = 6;
	private static final int TOP_INDEX = 7;
	private static final int BOTTOM_INDEX = 8;

	private static final int MODE_NORMAL = 0;
	private static final int MODE_SELECTED = 1;

	private static final Object NORMAL_MENU_KEY = new Object();
	private static final Object SELECTED_MENU_KEY = new Object();

	private final Hashtable menuCache = new Hashtable(3);

	final Vector menuItems = new Vector();

	private SMActionLight action;

	/**
	 * The slider that controls the ambient light intensity.
	 */
	private CSlider slider;

	/**
	 * The label for the minimum (left) end point.
	 */
	private CLabel minLabel;

	/**
	 * The label for the maximum (right) end point.
	 */
	private CLabel maxLabel;

	/**
	 * The label for the ambient light.
	 */
	private CLabel ambientLabel;

	/**
	 * The canvas for displaying light objects.
	 */
	GLAutoDrawable canvas = null;

	/**
	 * The lighting input listener.
	 */
	private LightInputListener listener = new LightInputListener();

	/**
	 * The GLU instance for glu routines.
	 */
	GLU glu = new GLU();

	/**
	 * The last known mouse position.
	 */
	private Point lastPoint = null;

	/**
	 * The selected light index.
	 */
	private int selectedIndex = -1;

	/**
	 * The popup menu for lighting operations.
	 */
	private CPopupMenu popupMenu;

	/**
	 * Constructor.
	 *
	 * @param frame
	 *            the owner frame
	 * @param action
	 *            the associated action
	 */
	public SMVueLightDialog(final VueFrame frame, final SMActionLight action) {
		super(frame, "LIGHTING", buttonKeys, null, true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		initComponents();
		setAction(action);

		readConfiguration();
		// An invalid stored profile is replaced by the action's defaults and applied.
		if (!getLightProfile().isValid()) {
			resetConfiguration();
		}

		setModal(false);
		setLocation(frame.getActiveVueBean().getViewer().getClientArea()
				.getLocationOnScreen());
		addComponentListener(this);
		addMouseListener(this);
	}

	/**
	 * Overrides the method to do nothing.
	 */
	public void center() {
		// Does nothing.
	}

	/**
	 * Creates the drawable with OpenGL context.
	 *
	 * @return the drawable
	 */
	private GLAutoDrawable createDrawable() {
		// The canvas type follows the client area: a heavyweight GLCanvas or a lightweight
		// GLJPanel, both 150 by 150.
		if (getVueBean().isClientAreaHeavyWeight()) {
			final GLCanvas c = new GLCanvas();
			c.setSize(new Dimension(150, 150));
			return c;
		} else {
			final GLJPanel panel = new GLJPanel();
			panel.setPreferredSize(new Dimension(150, 150));
			return panel;
		}
	}

	/**
	 * (Re)initializes the components.
	 */
	protected void initComponents() {
		slider = GUIFactory.createSlider();
		slider.setRealRange(0.0, 1);
		canvas = createDrawable();
		canvas.addGLEventListener(listener);
		((Component) canvas).addMouseListener(listener);
		((Component) canvas).addMouseMotionListener(listener);
		minLabel = createLabel("MIN_LABEL");
		maxLabel = createLabel("MAX_LABEL");
		ambientLabel = createLabel("AMBIENT_LIGHT");
	}

	/**
	 * Overriden to create the main content area of the dialog.
	 */
	protected void buildContent() {
		super.buildContent();
		CPanel panel = GUIFactory.createPanel(new StackLayout(1));
		panel.setBorder(GUIFactory.createEtchedBorder());
		panel.add((Component) canvas);

		CPanel panel1 = GUIFactory.createPanel(new StackLayout(1));
		panel1.setBorder(null);
		panel1.add((Component) panel);

		slider.addChangeListener(this);
		((Component) slider).addMouseListener(this);
		CPanel panel2 = GUIFactory.createPanel(new BorderLayout());
		panel2.setBorder(null);
		panel2.add((Component) minLabel, BorderLayout.WEST);
		panel2.add((Component) maxLabel, BorderLayout.EAST);
		panel2.add((Component) slider, BorderLayout.SOUTH);

		CPanel panel3 = GUIFactory.createPanel(new StackLayout(1));
		panel3.setBorder(null);
		panel3.add((Component) ambientLabel);

		CPanel panel4 = GUIFactory.createPanel(new StackLayout(1, 5,
				5, 5));
		panel4.add((Component) panel1);
		panel4.add((Component) panel2);
		panel4.add((Component) panel3);

		setContent(panel4);
	}

	//
	// Profile methods
	//

	/**
	 * Creates the default profile.
	 *
	 * @return the default profile
	 */
	protected SMProfile createDefaultProfile() {
		return getAction().initConfiguration();
	}

	/**
	 * Applies the given profile.
	 * <p>
	 * Overrides the method to set the slider and repaint the canvas with the
	 * new intensity.
	 *
	 * @param config
	 *            the configuration to apply
	 * @param copy
	 *            <code>true</code> to copy between the given profile and the
	 *            current configuration, or <code>false</code> to apply the
	 *            profile to the controls.
	 * @return <code>true</code> if the configuration is handled,
	 *         <code>false</code> otherwise
	 */
	protected boolean applyProfile(final SMProfile config, final boolean copy) {
		boolean handled = false;
		if (config instanceof LightProfile) {
			final LightProfile profile = (LightProfile) config;
			if (copy) {
				handled = profile.copy(getConfiguration());
			} else {
				handled = true;
				if (profile.isValid()) {
					slider.setRealValue(profile.getIntensity());
					canvas.repaint();
				}
			}
		}
		return handled;
	}

	/**
	 * Returns the current lighting profile.
	 *
	 * @return the lighting profile
	 */
	LightProfile getLightProfile() {
		return (LightProfile) getConfiguration();
	}

	/**
	 * Applies the configuration to the associated action.
	 */
	final void applyToAction() {
		getAction().setLight(getLightProfile());
		applyProfile(getLightProfile(), false);
	}

	/**
	 * Resets the configuration.
	 */
	final void resetConfiguration() {
		setConfiguration(createDefaultProfile());
		applyToAction();
	}

	/**
	 * Returns the associated action.
	 *
	 * @return the associated action
	 */
	public SMActionLight getAction() {
		return action;
	}

	/**
	 * Sets the associated action.
	 *
	 * @param action
	 *            the action to set
	 */
	public void setAction(final SMActionLight action) {
		this.action = action;
	}

	/**
	 * Overrides the method to hide the popup menu.
	 */
	public void close() {
		saveConfiguration();
		hidePopup();
		super.close();
	}

	/**
	 * Chooses the color.
	 *
	 * @param index
	 *            the index of the light whose color is to be changed
	 */
	final void chooseColor(int index) {
		if (index < 0) {
			return;
		}

		SMVueColorDialog dialog = new SMVueColorDialog(getFrame());
		dialog.setColor(new Color(getLightProfile().getColor(index)));
		dialog.show();
		if (dialog.isApproved()) {
			getLightProfile().setColor(index, dialog.getColor().getRGB());
		}
	}

	/**
	 * Gets the last known mouse position.
	 *
	 * @return the last known mouse position
	 */
	Point getLastPoint() {
		return lastPoint;
	}

	/**
	 * Sets the last known mouse position.
	 *
	 * @param point
	 *            the last known mouse position.
	 */
	private void setLastPoint(final Point point) {
		lastPoint = point;
	}

	/**
	 * Returns the index of selected light.
	 *
	 * @return the index of selected light
	 */
	int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Selects the given light.
	 *
	 * @param index
	 *            the index of the light to select
	 * @return <code>true</code> if a light is selected, <code>false</code>
	 *         otherwise.
	 */
	boolean selectIndex(int index) {
		// Any index outside 0 to the light count minus one, including -1, clears the selection.
		index = index >= 0 && index < getLightProfile().getLightCount() ? index : -1;
		selectedIndex = index;
		return selectedIndex != -1;
	}

	/**
	 * Returns the popup menu for the given mouse position.
	 *
	 * @param point the mouse position
	 * @return the popup menu
	 */
	CPopupMenu selectPopupMenu(final Point point) {
		if (canvas == null) {
			return null;
		}

		// Both menus are built on first use and cached.
		if (menuCache.size() == 0) {
			initMenus();
		}

		// The menu is chosen from the current selection, which the left-button press and release
		// set before a right click opens it.
		popupMenu = (CPopupMenu) (getSelectedIndex() >= 0 ? menuCache.get(SELECTED_MENU_KEY)
				: menuCache.get(NORMAL_MENU_KEY));
		// Create Light is disabled while every light slot is active.
		((CMenuItem) menuItems.elementAt(CREATE_LIGHT_INDEX)).setEnabled(getLightProfile().getActiveCount() < getLightProfile()
				.getLightCount());
		return popupMenu;
	}

	/**
	 * Initializes the menus.
	 */
	private void initMenus() {
		menuCache.put(NORMAL_MENU_KEY, buildMenu(menuKeys[MODE_NORMAL]));
		menuCache.put(SELECTED_MENU_KEY, buildMenu(menuKeys[MODE_SELECTED]));
	}

	/**
	 * Builds the popup menu for the given keys.
	 *
	 * @param keys the menu keys
	 * @return the menu to use
	 */
	private CPopupMenu buildMenu(final String[] keys) {
		if (keys == null) {
			return null;
		}

		int index = 0;
		int count = keys.length;
		// Counting the non-null keys sizes the item array; for row 1 this gives 9 minus 2
		// separators, or 7.
		for (int i = 0; i < keys.length; i++) {
			// Null keys indicate separators.
			if (keys[i] == null) {
				count--;
			}
		}

		CPopupMenu menu = GUIFactory.createPopupMenu();
		CMenuItem items[] = new CMenuItem[count];
		index = 0;
		MenuActionListener listener = new MenuActionListener();
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == null) {
				menu.add((Component) GUIFactory.createPopupMenuSeparator());
				continue;
			}

			CMenuItem item = items[index++] = GUIFactory.createMenuItem();
			// Every item goes into the shared vector, which the menu action handler compares by
			// position.
			menuItems.addElement(item);
			String te = Resources.getText(getResourceString(keys[i]));
			if (te != null) {
				char mn = Resources.getMnemonic(getResourceString(keys[i]));
				item.setText(te);
				if (mn != ' ') {
					item.setMnemonic(mn);
				}
			}
			item.addActionListener(listener);
			menu.add(item);
		}

		return menu;
	}

	/**
	 * Shows the given popup menu at the given location of the canvas.
	 *
	 * @param menu the popup menu
	 * @param point the location relative to the canvas
	 */
	public void showPopup(final CPopupMenu menu, final Point point) {
		setLastPoint(point);
		menu.show((Component) canvas, point.x, point.y);
	}

	/**
	 * Hides the popup if it is not already hidden.
	 */
	void hidePopup() {
		// The menu is hidden only while it has no invoker.
		if (popupMenu != null && popupMenu.getInvoker() == null) {
			popupMenu.setVisible(false);
		}
	}

	/**
	 * Handles the button at the given index.
	 *
	 * @param index
	 *            the button index
	 */
	protected void buttonPressed(final int index) {
		switch (index) {
		case 0: {
			resetConfiguration();
			break;
		}
		case 1: {
			close();
			break;
		}
		case 2: {
			getFrame().showHelp();
			break;
		}
		default: {
			break;
		}
		}
	}

	//
	// EventListener methods
	//

	/**
	 * Handles the state changed event.
	 */
	public void stateChanged(final EventObject e) {
		final boolean adjusting = slider.getValueIsAdjusting();
		final double real = slider.getRealValue();
		// Changes smaller than 1.0e-4 are not written back, which keeps a slider event raised by
		// applyProfile from writing a rounded value back to the profile.
		final double diff = getLightProfile().getIntensity() - real;
		if ((e.getSource() == slider) && Math.abs(diff) > 1.0e-4) {
			getLightProfile().setAmbientLight(slider.getRealValue());
		}
		// This runs for every change event, not only for slider changes that passed the threshold.
		applyToAction();
	}

	/**
	 * Handles the component moved event.
	 */
	public void componentMoved(final ComponentEvent e) {
		if (e.getSource() == this) {
			hidePopup();
		}
	}

	/**
	 * Handles the component shown event.
	 */
	public void componentShown(final ComponentEvent e) {
		// Does nothing.
	}

	/**
	 * Handles the component hidden event.
	 */
	public void componentHidden(final ComponentEvent e) {
		// Does nothing.
	}

	/**
	 * Handles the component resized event.
	 */
	public void componentResized(final ComponentEvent e) {
		// Does nothing.
	}

	/**
	 * Handles the mouse pressed event.
	 */
	public void mousePressed(final MouseEvent e) {
		hidePopup();
	}

	/**
	 * Handles the mouse released event.
	 */
	public void mouseReleased(final MouseEvent e) {
		// Does nothing.
	}

	/**
	 * Handles the mouse click event.
	 */
	public void mouseClicked(final MouseEvent e) {
		// Does nothing.
	}

	/**
	 * Handles the mouse entered event.
	 */
	public void mouseEntered(final MouseEvent e) {
		// Does nothing.
	}

	/**
	 * Handles the mouse exited event.
	 */
	public void mouseExited(final MouseEvent e) {
		// Does nothing.
	}

	/**
	 * Inner classes to handle menu actions.
	 */
	private class MenuActionListener implements ActionListener {

		/**
		 * Constructor.
		 */
		public MenuActionListener() {
			// empty.
		}

		/**
		 * Handles the menu action.
		 */
		public void actionPerformed(final ActionEvent e) {
			Object obj = e.getSource();
			// Matching is by item identity against the fixed vector positions, so the order of
			// menuKeys and of the index constants must stay aligned.
			if (obj == menuItems.elementAt(CREATE_LIGHT_INDEX)) {
				getLightProfile().addLight(getLastPoint());
			} else if (obj == menuItems.elementAt(RESTORE_DEF_INDEX)) {
				resetConfiguration();
			} else if (obj == menuItems.elementAt(REMOVE_LIGHT_INDEX)) {
				getLightProfile().removeLight(getSelectedIndex());
			} else if (obj == menuItems.elementAt(SET_LIGHT_COLOR_INDEX)) {
				chooseColor(getSelectedIndex());
			} else if (obj == menuItems.elementAt(LEFT_INDEX)) {
				getLightProfile().enableLight(LightProfile.LT_LEFT);
			} else if (obj == menuItems.elementAt(RIGHT_INDEX)) {
				getLightProfile().enableLight(LightProfile.LT_RIGHT);
			} else if (obj == menuItems.elementAt(TOP_INDEX)) {
				getLightProfile().enableLight(LightProfile.LT_TOP);
			} else if (obj == menuItems.elementAt(BOTTOM_INDEX)) {
				getLightProfile().enableLight(LightProfile.LT_BOTTOM);
			} else if (obj == menuItems.elementAt(FRONT_INDEX)) {
				getLightProfile().enableLight(LightProfile.LT_FRONT);
			}

			// After every menu action the profile is pushed to the action and the canvas repaints.
			applyToAction();
		}
	}

	/**
	 * Inner class to listen for lighting inputs.
	 */
	private class LightInputListener implements GLEventListener, MouseListener,
			MouseMotionListener {

		/**
		 * The start position for drag input.
		 */
		private Point start = null;

		/**
		 * The x of the light's position.
		 */
		private double x = 1.0;

		/**
		 * The y of the light's position.
		 */
		private double y = 1.0;

		/**
		 * Constructor.
		 */
		public LightInputListener() {
			// empty.
		}

		/**
		 * Handles the GL initialization.
		 */
		public void init(final GLAutoDrawable canvas) {
			float[] ambient = new float[] { 0.4f, 0.4f, 0.4f, 1.0f };
			float[] diffuse = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
			float[] specular = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };

			float[] pos0 = new float[] { 0.0f, 0.0f, 1.0f, 0.0f };
			float[] angl0 = new float[] { 0.0f, 0.1f };

			float[] mat_amb_diff = new float[] { 0.8f, 0.5f, 0.5f, 1.0f };
			float[] mat_diff = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
			float[] mat_spec = new float[] { 0.18f, 0.66f, 0.71f, 0.3f };

			final GL gl = canvas.getGL();
			gl.glShadeModel(GL.GL_SMOOTH);
			gl.glEnable(GL.GL_DEPTH_TEST);
			gl.glEnable(GL.GL_CULL_FACE);

			gl.glEnable(GL.GL_ALPHA_TEST);
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

			gl.glDisable(GL.GL_LIGHTING);
			gl.glFrontFace(GL.GL_CCW);
			gl.glCullFace(GL.GL_BACK);

			gl.glEnable(GL.GL_COLOR_MATERIAL);
			gl.glHint(GL.GL_POLYGON_SMOOTH_HINT, GL.GL_NICEST);
			gl.glEnable(GL.GL_AUTO_NORMAL);
			gl.glEnable(GL.GL_NORMALIZE);
			gl.glDepthFunc(GL.GL_LESS);

			gl.glClearDepth(1.0);
			gl.glLightModeli(GL.GL_LIGHT_MODEL_COLOR_CONTROL,
					GL.GL_SEPARATE_SPECULAR_COLOR);

			gl.glMaterialf(GL.GL_FRONT_AND_BACK, GL.GL_SHININESS, 0.25f);
			gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT, ambient, 0);
			gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_DIFFUSE, diffuse, 0);
			gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SPECULAR, specular, 0);

			gl.glLightModeli(GL.GL_LIGHT_MODEL_TWO_SIDE, GL.GL_TRUE);
			gl.glColorMaterial(GL.GL_FRONT, GL.GL_AMBIENT_AND_DIFFUSE);

			gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT_AND_DIFFUSE,
					mat_amb_diff, 0);
			gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_DIFFUSE, mat_diff, 0);
			gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SPECULAR, mat_spec, 0);
			gl.glLightfv(GL.GL_LIGHT0, GL.GL_POSITION, pos0, 0);
			gl
					.glLightfv(GL.GL_LIGHT0, GL.GL_SPOT_DIRECTION, angl0,
							0);
			gl.glLightfv(GL.GL_LIGHT0, GL.GL_DIFFUSE, diffuse, 0);
			gl.glLightfv(GL.GL_LIGHT0, GL.GL_SPECULAR, specular, 0);

			gl.glDisable(GL.GL_TEXTURE_1D);
			gl.glDisable(GL.GL_TEXTURE_2D);
		}

		/**
		 * Handles the GL resized state.
		 */
		public void reshape(GLAutoDrawable canvas, int x, int y, int width,
				int height) {
			GL gl = canvas.getGL();
			gl.glMatrixMode(GL.GL_PROJECTION);
			gl.glLoadIdentity();
			glu.gluPerspective(20.0, 1.0, 0.1, 20.0);
			gl.glMatrixMode(GL.GL_MODELVIEW);
			final Dimension size = ((Component) canvas).getSize();

			// A resize resets the drag reference to the canvas center.
			this.start = new Point(size.width / 2, size.height / 2);
			this.x = updateX(start.x);
			this.y = updateY(start.y);
		}

		/**
		 * Handles the GL display state.
		 */
		public void display(GLAutoDrawable canvas) {
			GL gl = canvas.getGL();
			gl.glMatrixMode(GL.GL_MODELVIEW);
			gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
			gl.glLoadIdentity();
			glu.gluLookAt(0, 0, 7, 0, 0, 0, 0, 1, 0);

			gl.glEnable(GL.GL_LIGHTING);
			gl.glEnable(GL.GL_LIGHT0);

			float shininess = 20.0f;

			float ma_ambient[] = new float[] { 0.274725f, 0.192250f, 0.192250f,
					0.000000f };
			float ma_diffuse[] = new float[] { 0.776400f, 0.568000f, 0.113300f,
					0.000000f };
			float ma_specular[] = new float[] { 0.992157f, 0.941176f,
					0.807843f, 0.000000f };

			// Only the first getActiveCount lights are drawn, each as a sphere at its stored
			// position and colored by its own diffuse color.
			for (int i = 0; i < getLightProfile().getActiveCount(); i++) {
				final LightProfile profile = getLightProfile();
				final double x = profile.getLightX(i);
				final double y = profile.getLightY(i);
				final double z = profile.getLightZ(i);
				final double w = profile.getLightType(i);
				ma_diffuse[0] = profile.getColor(i, 0);
				ma_diffuse[1] = profile.getColor(i, 1);
				ma_diffuse[2] = profile.getColor(i, 2);
				gl.glMaterialfv(GL.GL_FRONT, GL.GL_AMBIENT, ma_ambient, 0);
				gl.glMaterialfv(GL.GL_FRONT, GL.GL_DIFFUSE, ma_diffuse, 0);
				gl.glMaterialfv(GL.GL_FRONT, GL.GL_SPECULAR, ma_specular, 0);
				gl.glMaterialf(GL.GL_FRONT, GL.GL_SHININESS, shininess);

				float[] color = new float[] { ma_diffuse[0],
						ma_diffuse[1], ma_diffuse[2], 1.0f };
				gl.glLightModelfv(GL.GL_LIGHT_MODEL_AMBIENT, color, 0);
				gl.glLightfv(GL.GL_LIGHT0, GL.GL_POSITION, new float[] {
						(float) x, (float) y, (float) z, (float) w }, 0);

				SMTesselator.sphere(gl, x, y, z, 1.0, 360, LightProfile
						.getTypeSize(w));
			}

			gl.glDisable(GL.GL_LIGHT0);
			gl.glDisable(GL.GL_LIGHTING);
			float[] worldColor = getAction().getProfile().getBackgroundColor();
			// The gray of the central sphere is 0.9 minus the mean background brightness; for a
			// background of 0.3, 0.3, 0.3 it is 0.6.
			float normal = (worldColor[0] + worldColor[1] + worldColor[2]) / 3.0f;
			gl.glColor3d(0.9 - normal, 0.9 - normal, 0.9 - normal);

			SMTesselator.sphere(gl, 0.0f, 0.0f, 0.0f, 1.8, 360, 50.0);
		}

		/**
		 * Handles the GL display changed event.
		 */
		public void displayChanged(GLAutoDrawable canvas, boolean modeChanged,
				boolean deviceChanged) {
			// empty
		}

		/**
		 * Handles the mouse pressed event.
		 */
		public void mousePressed(MouseEvent e) {
			int id = e.getID();
			switch (id) {
			case MouseEvent.MOUSE_PRESSED: {
				if (e.getButton() == MouseEvent.BUTTON1) {
					// A left press clears the selection; the release then reselects a light under
					// the press point.
					selectIndex(-1);
					final int x = e.getX();
					final int y = e.getY();
					start = new Point(x, y);
					setLastPoint(start);
				} else if (e.getButton() != MouseEvent.BUTTON3) {
					hidePopup();
				}
				return;
			}
			}
		}

		/**
		 * Handles the mouse released event.
		 */
		public void mouseReleased(MouseEvent e) {
			// A null start means no left press began here, so the release does nothing.
			if (start == null) {
				return;
			}

			final Component component = (Component) e.getSource();
			final Dimension size = component.getSize();

			double pickWidth = 10.0;
			double pickHeight = 10.0;
			Rectangle bounds = new Rectangle(0, 0, size.width, size.height);
			int[] v = { bounds.x, bounds.y, bounds.width, bounds.height };

			if (e.getButton() == MouseEvent.BUTTON1) {
				for (int i = 0; i < getLightProfile().getActiveCount(); i++) {
					final LightProfile profile = getLightProfile();
					final double lx = profile.getLightX(i);
					final double ly = profile.getLightY(i);
					final int xRef = new Double(lx).intValue();
					final int yRef = new Double(ly).intValue();

					double[] w = new double[3];
					double[] d = new double[3];

					glu.gluProject(0, 0, 0, profile.getModel(), 0, profile
							.getProjection(), 0, v, 0, d, 0);
					glu.gluUnProject((double) start.x, (double) start.y, d[2],
							profile.getModel(), 0, profile.getProjection(),
							0, v, 0, w, 0);
					// A light is picked when the unprojected press point lies within 10 units to
					// the right of and below its truncated x and y; the first such light in index
					// order wins.
					if (new Rectangle((int) pickWidth, (int) pickHeight)
							.contains((int) w[0] - xRef, (int) w[1] - yRef)) {
						selectIndex(i);
						break;
					}
				}
			}

			// Clearing start ends the drag, so later drags are ignored until the next press.
			start = null;

		}

		/**
		 * Handles the mouse click event.
		 */
		public void mouseClicked(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON3) {
				showPopup(selectPopupMenu(e.getPoint()), e.getPoint());
			}
		}

		/**
		 * Handles the mouse entered event.
		 */
		public void mouseEntered(MouseEvent e) {
			// empty
		}

		/**
		 * Handles the mouse exited event.
		 */
		public void mouseExited(MouseEvent e) {
			// empty
		}

		/**
		 * Handles the mouse drag event.
		 */
		public void mouseDragged(MouseEvent e) {
			// Only drags with the left button and no other button or modifier held are handled.
			if (start == null
					|| e.getModifiersEx() != MouseEvent.BUTTON1_DOWN_MASK) {
				return;
			}

			// With no selection, a drag only updates the x and y fields and redraws; with a
			// selection it moves that light.
			if (getSelectedIndex() < 0) {
				final int x = e.getX();
				final int y = e.getY();
				this.x = updateX(x);
				this.y = updateY(y);
				applyToAction();
				canvas.display();
			} else {
				final int index = getSelectedIndex();
				final LightProfile profile = getLightProfile();
				final double lx = profile.getLightX(index);
				final double ly = profile.getLightY(index);
				double[] w = new double[3];
				double[] d = new double[3];
				Rectangle bounds = new Rectangle(0, 0, canvas.getWidth(),
						canvas.getHeight());
				int[] v = { bounds.x, bounds.y, bounds.width,
						bounds.height };

				glu.gluProject(0, 0, 0, profile.getModel(), 0, profile
						.getProjection(), 0, v, 0, d, 0);
				glu.gluUnProject((double) e.getX(), (double) e.getY()
						- ly, d[2], profile.getModel(), 0, profile
						.getProjection(), 0, v, 0, w, 0);
				final double x0 = w[0];
				glu.gluUnProject((double) e.getX(), (double) e.getY(),
						d[2], profile.getModel(), 0, profile
								.getProjection(), 0, v, 0, w, 0);
				final double y0 = w[1];
				profile.setLightX(index, x0);
				profile.setLightY(index, y0);
				applyToAction();
				canvas.display();
			}
		}

		/**
		 * Handles the mouse moved event.
		 */
		public void mouseMoved(MouseEvent e) {
			if (getSelectedIndex() < 0) {
				((Component) canvas)
						.setCursor(Cursor
								.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				return;
			}

			Point currentLightPosition = new Point();
			double[] w = new double[3];

			final int index = getSelectedIndex();
			final LightProfile profile = getLightProfile();
			Rectangle bounds = new Rectangle(0, 0, canvas.getWidth(),
					canvas.getHeight());

			int[] v = { bounds.x, bounds.y, bounds.width, bounds.height };

			glu
			.gluProject((new Double(profile.getLightX(index)))
			.doubleValue(), (new Double(profile
					.getLightY(index))).doubleValue(),
					(new Double(profile.getLightZ(index)))
							.doubleValue(), profile.getModel(), 0,
							profile.getProjection(), 0, v, 0, w, 0);
			currentLightPosition.setLocation(w[0], w[1]);
			// The move cursor appears within 5 pixels of the selected light's projected position.
			if (e.getPoint().distance(currentLightPosition) <= 5) {
				((Component) canvas)
						.setCursor(Cursor
								.getPredefinedCursor(Cursor.MOVE_CURSOR));
			} else {
				((Component) canvas)
						.setCursor(Cursor
								.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			}

		}

		/**
		 * Updates the x value.
		 *
		 * @param x
		 *            the x screen position
		 * @return x
		 */
		private double updateX(int x) {
			final Dimension size = ((Component) canvas).getSize();
			// The x position maps through a tangent; at the right edge the result is tan(0.15 pi)
			// times 17.3206, about 8.8, and the center gives about 4.2.
			return Math.tan((double) x / (double) size.width * Math.PI * 0.15) * 17.3206;
		}

		/**
		 * Updates the y value.
		 *
		 * @param y
		 *            the y screen position
		 * @return y
		 */
		private double updateY(int y) {
			final Dimension size = ((Component) canvas).getSize();
			// Same mapping as updateX but negated, so larger screen y gives a lower, more negative
			// value.
			return Math.tan((double) y / (double) size.height * Math.PI * 0.15) * -17.3206;
		}
	}
}
