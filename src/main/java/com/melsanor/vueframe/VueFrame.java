/*
 * VueFrame is the viewer's main window, or the surface drawn inside the applet when embedded. It
 * opens a server session, builds menus, toolbars and status bars from a UI definition, and hosts
 * internal views that each wrap a VueBean. The first constructor must connect before initView
 * runs, because attachBean hands every bean the ServerControl, user and profile gathered during
 * connection. Beans report back through the frame's own VueEventBroadcaster; the listener methods
 * route file, markup and view events to updateView, which picks a numeric mode and rebuilds the
 * chrome through changeMode, removeChrome and layoutChrome. Child frames share the parent's applet
 * and server session, and a static table lets one frame's UI objects be reused by a later frame
 * with the same applet parameters.
 */
package com.melsanor.vueframe;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.collaboration.event.CollaborationEventBroadcaster;
import com.melsanor.collaboration.event.CollaborationEventListener;
import com.melsanor.core.Authorization;
import com.melsanor.core.ClbBeanID;
import com.melsanor.core.ClbBeanInfo;
import com.melsanor.core.DMSRemoteException;
import com.melsanor.core.DocID;
import com.melsanor.core.GUIElement;
import com.melsanor.core.PAN_CtlCompareFile;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.Property;
import com.melsanor.core.RemoteViewEvent;
import com.melsanor.core.ViewState;
import com.melsanor.core.ViewState3D;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.gui.CRootPane;
import com.melsanor.gui.CStatusBar;
import com.melsanor.gui.CTabbedPane;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.SFrame;
import com.melsanor.gui.StackLayout;
import com.melsanor.job.JobGroup;
import com.melsanor.jvue.JVue;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.event.MarkupBroadcaster;
import com.melsanor.util.FileBrowser;
import com.melsanor.util.Java2SecAction;
import com.melsanor.util.JavaVendor;
import com.melsanor.util.LibraryLoader;
import com.melsanor.util.Messages;
import com.melsanor.util.Product;
import com.melsanor.util.Profile;
import com.melsanor.util.Resources;
import com.melsanor.util.UrlParsing;
import com.melsanor.util.Util;
import com.melsanor.vueaction.dialogs.AuthorizationDialog;
import com.melsanor.vueaction.dialogs.MissingResourceDialog;
import com.melsanor.vueaction.dialogs.PasswordDialog;
import com.melsanor.vuebean.AuthorizationHandler;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.RMBTrigger;
import com.melsanor.vuebean.ResourceLocator;
import com.melsanor.vuebean.UnsupportedFeatureException;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.VueErrorState;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueEventBroadcaster;
import com.melsanor.vuebean.event.VueFileListener;
import com.melsanor.vuebean.event.VueMarkupListener;
import com.melsanor.vuebean.event.VueModelEvent;
import com.melsanor.vuebean.event.VueStateListener;
import com.melsanor.vuebean.event.VueViewListener;
import com.melsanor.vueconnection.ServerControl;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The <code>VueFrame</code> class creates the JVue frame and populates the
 * content pane with viewer panels. It allows users to load files, create
 * markups, add and delete shortcuts from shortcut bars, etc. The frame
 * contains a single dockable view which has two sides: one pane contains
 * tree view sides bars and the second contains the VueClntViewer component.
 */

public class VueFrame
        extends           SFrame
        implements        VueFileListener,
                          VueViewListener,
                          VueMarkupListener,
                          VueStateListener,
                          CollaborationEventListener,
                          PropertyChangeListener,
                          AuthorizationHandler,
                          ResourceLocator,
                          Runnable {

    /**
     * Profile section and key prefix used by showHelp: the help URL is read from section "HELP"
     * under the key "FILE_" plus the language code, so English looks up "FILE_en".
     */
    private static final String HELP_SECTION = "HELP";
    private static final String FILE_SECTION = "FILE";

    /**
     * Source of every applet parameter (server, GUI file, DMS, locale, flags); child frames copy
     * the parent's reference instead of taking their own.
     */
    private JVue m_applet;

    /**
     * Null for the top-level frame and set only by the child constructor; initView cascades the
     * window from it, and layoutChrome uses it to leave the collaboration status bar off child
     * frames.
     */
    private VueFrame m_parentFrame = null;

    private FrameController m_controller  = null;
    private ServerControl   m_control;
    /**
     * Created lazily by addChildFrame and set back to null by disposeChildFrames, so code reading
     * it must expect null as well as an empty vector.
     */
    private Vector          m_childFrames = null;
    private WindowAdapter   m_windowListener;
    /**
     * The three broadcasters are created anew for each frame in initView and nulled by
     * clearFields, so no frame receives another frame's events through them.
     */
    private VueEventBroadcaster m_vueBroadcaster;
    private MarkupBroadcaster m_mrkBroadcaster;
    private CollaborationEventBroadcaster m_clbBroadcaster;
    /**
     * May be null; getProfile2 then falls back to the ServerControl profile. Child frames hold a
     * copy of the parent's so that collaboration overrides stay local.
     */
    private Profile                       m_profile = null;

    /**
     * Non-null only while the first constructor is connecting; connectToServer writes each host it
     * tries into it, and the constructor's finally block clears it again.
     */
    private transient CLabel connectLabel = null;

    /**
     * Format string handed to every new VueBean; the constructor replaces a null or empty applet
     * value with "AUTO".
     */
    private String  m_format;

    /**
     * When true, getRootPane, getContentPane and getParent answer from the applet rather than this
     * window, so all chrome is laid out inside the applet page.
     */
    private boolean m_embedded = false;
    private String  m_guiFile = null;
    private boolean m_heavyWeight = false;

    private boolean    m_isPopupMenuEnabled;
    /**
     * One listener instance is shared by every component passed to registerRmbTrigger; it finds
     * the right trigger through m_hashComponentTrigger, and clearViews nulls it.
     */
    private RmbMouseListener m_rmbListener = new RmbMouseListener(this);

    /**
     * Views in the order they were added; removeView activates whichever is last, so the order
     * decides which view returns after a compare view closes.
     */
    private Vector m_views;
    private AbstractInternalFrame m_activeView;

    /**
     * Maps a registered component to its RMBTrigger; registering the same component again replaces
     * the earlier trigger.
     */
    private final Hashtable m_hashComponentTrigger = new Hashtable(11);

    /**
     * Created lazily under m_scriptManagerLock, and replaced once the current manager reports it
     * has completed.
     */
    private ScriptManager m_scriptManager = null;
    private Object        m_scriptManagerLock = new Object();

    private boolean m_crossProbe = false;

    /**
     * Stack of HistoryEntry objects pushed by pushHistory and restored by popHistory and
     * popHistoryTo; clearFields empties it.
     */
    private final Stack m_history = new Stack();

    /**
     * Shared by all frames in the JVM and keyed by buildUiCacheKey. disposeFrame stores a UI here,
     * and initView removes it on reuse, so a cached UI belongs to at most one frame at a time.
     */
    private static final Hashtable cachedUis = new Hashtable() ;
    private FrameUi m_ui ;

    /**
     * Border panels built by layoutChrome and torn down and nulled by removeChrome on each mode
     * change; the status bars can be kept across a rebuild by passing false to removeChrome.
     */
    private CPanel m_northPanel = null;
    private CPanel m_westPanel = null;
    private CPanel m_eastPanel = null;
    private CPanel m_southPanel = null;
    private CStatusBar m_statusBar = null;
    private CStatusBar m_clbStatusBar = null;

    static final long serialVersionUID = 7541149512950183156L;

    /**
     * Builds the top-level frame in a fixed order: log system info, optionally set proxy
     * properties, apply locale and font, show a connecting label, read the embedded flag, set the
     * temp directory, connect, then read the remaining applet flags. Next come the window
     * listener, title, environment hint and GUI file, then the view, collaboration and opening
     * document. Finally the frame registers as a static property and the GUI is started. A
     * connection failure propagates as the original exception; any failure while building the UI
     * is logged and rethrown as IllegalStateException.
     */
    public VueFrame( JVue applet )
            throws Exception {

        // Store applet
        m_applet = applet;

        // Store system info in log file
        if (Messages.isInfoEnabled()) {
            // Written only when info logging is enabled; max memory is reported in kilobytes, e.g.
            // 268435456 bytes prints as 262144 K.
            Messages.msg("JVM vendor : " + JavaVendor.getVendor());
            Messages.msg("JVM version: " + JavaVendor.getVersion());
            Messages.msg("OS name    : " + JavaVendor.getOSName());
            Messages.msg("OS version : " + JavaVendor.getOSVersion());
            Messages.msg("Max memory : " + (Runtime.getRuntime().maxMemory() / 1024) + " K");
            Messages.msg("jVue Build: " + Resources.loadDialogString("_BUILD") + "  (" + Resources.loadDialogString("_BUILDDATE") + ")");
        }

        //Connection
        if (new Boolean(m_applet.getUseProxy()).booleanValue())
            setupProxy(); //Sets proxy information if needed

        //Set current locale based on locale passed in
        Resources.setLocale(m_applet.getLocale());

        // Setup L&F
        GUIFactory.initDefaultFont(Resources.getLocale());

        // Show a "connecting" label in the applet while connecting
        CLabel label = GUIFactory.createLabel(Resources.loadFrameString("CONNECT_SERVER"), 1);
        // The second label is the one connectToServer updates with each host it tries, so the user
        // can see which server is being contacted.
        connectLabel = GUIFactory.createLabel("... ", 1);
        Container contentPane = (Container) GUIFactory.createPanel(new FlowLayout(FlowLayout.CENTER));
        contentPane.add((Component) label);
        contentPane.add((Component) connectLabel);
        label.setForeground(Color.black);
        connectLabel.setForeground(Color.green);
        // The temporary panel goes into the applet's own content pane, and validate makes it
        // visible before the blocking connect starts.
        m_applet.getContentPane().add(contentPane);
        m_applet.getContentPane().validate();

        // Must be set before initView, because getRootPane and getContentPane choose between the
        // applet and this window based on it.
        m_embedded = new Boolean(m_applet.getEmbedded()).booleanValue();

        // Initialize temp folder for server files
        setupTempDir();

        // Connect to server
        try {
            // May throw after all attempts fail; the finally block removes the connecting panel
            // and nulls connectLabel whether or not the connection succeeded.
            connectToServer();
        } finally {
            // Now remove the connecting label from the applet
            m_applet.getContentPane().remove(contentPane);
            connectLabel = null;
        }

        // Heavyweight client area flag
        m_heavyWeight = new Boolean( m_applet.getHeavyWeight() ).booleanValue();

        // Viewing format
        m_format = m_applet.getFormat();
        // An empty applet format is treated like a missing one, so VueBeans always receive a
        // non-empty format string.
        if (m_format == null || m_format.length() == 0)
            m_format = "AUTO";

        // Create a window listener
        m_windowListener = new FrameWindowCloseListener(this);
        // Registered only by this constructor; child frames install ChildFrameWindowListener
        // instead, and disposeFrame removes whichever listener was installed.
        addWindowListener(m_windowListener);

        // Set frame caption
        setTitle(Resources.loadFrameString("JVUE_LONGNAME"));
        // Sets the static VueBean.ENV_HINT to 1 under Swing and 2 under KFC; with neither toolkit,
        // the existing value is left unchanged.
        if (GUIFactory.isSwing())
            VueBean.ENV_HINT = 1;
        else if (GUIFactory.isKFC())
            VueBean.ENV_HINT = 2;

        // What UI file to use?
        m_guiFile = getApplet().getGuiFile();

        // Any Throwable here, including errors, is logged with its cause and replaced by
        // IllegalStateException("No UI"), so the original cause survives only in the log.
        try {
            // initView needs m_control from connectToServer, since the new VueBean takes its user
            // from the server session.
            initView(null);
            // Runs after initView because enabling collaboration goes through the controller that
            // initView creates.
            initCollaboration();

            // Open the input document, as given on command line
            DocID fileToOpen = null ;

            // A null or empty file parameter leaves fileToOpen null, and openDocument is still
            // called with that null value.
            String dmsDocID = getApplet().getFileName() ;
            if (dmsDocID != null && dmsDocID.length() > 0)
                fileToOpen = new DocID(dmsDocID, getApplet().getDMS()) ;

            getController2().openDocument(fileToOpen, true, true, true);
        } catch(Throwable e) {
            Messages.error("Failed to build UI", e);
            throw new IllegalStateException("No UI");
        }


        // Register as static property
        if (isEmbedded())
            Util.putStaticProperty(m_applet, "VueFrame", this);
        else
            Util.putStaticProperty(this, "VueFrame", this);

        // run() calls GUIFactory.start(), so the GUI toolkit is started only once the frame is
        // fully built and registered.
        run();  //Start GUI
    }


    /**
     * Builds a child frame that shares the parent's applet, server session, format and GUI file;
     * it never connects and is never embedded. It registers itself in the parent's child list. If
     * the parent's active bean is in a collaboration session as controller, collaboration is
     * enabled in the child as well.
     */
    public VueFrame( VueFrame parentFrame, DocID docID )
            throws Exception {

        // The child window starts with the parent's current title; showView later replaces it with
        // the active view's title.
        super(parentFrame.getTitle());

        m_parentFrame = parentFrame;

        m_applet      = m_parentFrame.m_applet;
        m_control     = m_parentFrame.m_control;
        m_embedded    = false;
        m_format      = m_parentFrame.m_format;
        m_guiFile     = m_parentFrame.m_guiFile;

        // A copy of the parent's profile, so collaboration overrides made in this frame do not
        // change the parent's settings.
        setProfile(new Profile(m_parentFrame.getProfile2())); //Local profile has Collaboration overrides

        // Create a window listener
        m_windowListener = new ChildFrameWindowListener(this);
        addWindowListener(m_windowListener);

        if (m_parentFrame != null)
        {
            // initView opens docID when it is non-null; a null docID, as passed by
            // onCollaborationEvent, leaves the new view empty.
            initView(docID);
            // The child joins the parent's list only after its view exists, so parent code walking
            // getChildFrames can call getActiveVueBean on it.
            m_parentFrame.addChildFrame(this);

            VueBean vueBean = getParentFrame().getActiveVueBean();
            if (vueBean != null) {
                CollaborationBean collaborationBean = vueBean.getCollaborationBean();
                if (collaborationBean != null) {
                    if (collaborationBean.isInSession() && collaborationBean.isController())
                        getController2().enableCollaboration(true);
                }
            }
        }
    }

    /**
     * Runs PrivilegedReadAction through Java2SecAction.doPrivileged so the local file read happens
     * inside a privileged block; loadGuiFile treats a null result as "no local file".
     */
    private final static String readPrivileged(final String fileName)
    {
        return (String) Java2SecAction.doPrivileged(new PrivilegedReadAction(fileName));
    }

    /**
     * Returns the whole file as a String, or null when the file is missing, has zero length, or
     * any exception occurs. Characters are read one at a time through an InputStreamReader with
     * the platform's default charset.
     */
    private final static String readLocalUi(final String fileName)
    {
        try
        {
            final File f = new File(fileName) ;
            // An empty file is treated like a missing one, so loadGuiFile falls back to fetching
            // the definition from the server.
            if (!f.exists() || f.length() <= 0L)
                return null ;

            final FileInputStream fis = new FileInputStream(f) ;
            final InputStreamReader reader = new InputStreamReader(fis) ;

            final StringBuffer sb = new StringBuffer() ;

            int ch = 0 ;
            // read() returns -1 at end of stream; each other value is a single char appended to
            // the buffer.
            while ((ch = reader.read()) >= 0)
                sb.append((char)ch) ;

            Messages.msg("Lodead local UI file " + fileName + " : " + sb.length() + " chars") ;
            return sb.toString() ;
        }
        catch (final Exception e)
        {
            // Failures are logged and swallowed; the method's final return null then hands the
            // fallback to the caller.
            Messages.error("Failed to open local UI file " + fileName, e) ;
        }
        return null ;
    }

    public void loadGuiFile(String guiFile)
    {
        try
        {
            m_guiFile = guiFile ;

            String uiSource = null;
            if (guiFile != null && guiFile.startsWith("file://"))
            {
                int si = guiFile.lastIndexOf("\\") ;
                if (si < 0)
                    si = guiFile.lastIndexOf("/") ;

                final String fileName = guiFile.substring("file://".length()) ;
                if (si > 0)
                    guiFile = guiFile.substring(si + 1) ;

                // A null result, whether from a missing file or a read error, drops through to the
                // server request below.
                uiSource = readPrivileged(fileName) ;
            }

            // No local file - load from server
            if (uiSource == null)
                uiSource = getServerControl().sessionGetUI(guiFile) ;

            // Now load UI definition
            m_ui.loadDefinition(uiSource);  //(Re)create 1st level UI objects


            // Reload all UI elements in child frames (if any)
            if (m_childFrames != null) {
                // Children receive the possibly shortened name, so they skip the local read and
                // load the definition from the server.
                Enumeration enum1 = m_childFrames.elements();
                while (enum1.hasMoreElements()) {
                    ((VueFrame) enum1.nextElement()).loadGuiFile(guiFile);
                }
            }
        } catch ( Exception e ) {
            // Failures in the server request or in loadDefinition end here; the frame keeps
            // whatever UI objects it already had.
            Messages.error("Error reading UI definition.", e);
        }
    }

    /**
     * Builds one view: broadcasters, controller, an internal frame, the UI (reused from cache or
     * loaded fresh), a new VueBean attached to both frame and view, and the listener
     * registrations. An optional document is then opened, and InitViewTask is queued on the UI
     * thread. It is called once per frame, from either constructor.
     */
    private void initView ( DocID docID ) {

        // Set the layout
        getContentPane().setLayout(new BorderLayout());

        // Create our event broadcaster
        m_vueBroadcaster = new DefaultVueBroadcaster();
        m_mrkBroadcaster = new MarkupBroadcaster();
        m_clbBroadcaster = new CollaborationEventBroadcaster();

        if (m_parentFrame != null)
        {
            // Cascade child frames
            Point pt = m_parentFrame.getLocation();
            // Child windows open 35 pixels right of and 25 pixels below the parent's current
            // location.
            pt.translate(35, 25);
            setLocation(pt);
        }

        // Create controller
        m_controller = new FrameController(this);

        // Create an internal frame container for this view
        VueInternalFrame iframe = new VueInternalFrame(this);

        // Create the render port
        VueBean vueBean = null;

        // Broadcasting is off while the UI is created or re-attached and turned back on right
        // after, so notifications raised while loading it are not delivered.
        getVueBroadcaster().setBroadcast(false);

        if (isCacheUi())
        {
            // Removing the entry rather than reading it means a cached UI is never attached to two
            // frames at once.
            m_ui = (FrameUi)cachedUis.remove(buildUiCacheKey()) ;
        }

        // With no cached UI, loadGuiFile builds it from m_guiFile; a cached one is re-bound with
        // attachTo and not reloaded.
        if (m_ui == null)
        {
            // Create UI interface
            m_ui = new FrameUi(this);

            // Load client UI from XML
            loadGuiFile(m_guiFile);
        }
        else
            m_ui.attachTo(this) ;

        getVueBroadcaster().setBroadcast(true);
        // Popup menus start enabled for every new view.
        setPopupMenuEnabled( true );

        vueBean = new VueBean( m_format );

        vueBean.setUser( getServerControl().getUser() );
        // attachBean wires the bean into the frame (server control, broadcaster, profile,
        // triggers), and iframe.attachBean then binds the same bean to its view.
        attachBean(vueBean);
        iframe.attachBean(vueBean);

        // Passing false shows the view without calling updateViewState; the mode is set later by
        // events or by InitViewTask.
        addViewInternal(iframe, false);

        // The frame's handlers call getActiveView(), which is only set once addViewInternal has
        // run, so registration comes after it.
        getVueBroadcaster().addFileListener(this);
        getVueBroadcaster().addViewListener(this);
        getVueBroadcaster().addMarkupListener(this);
        getVueBroadcaster().addStateListener(this);
        getCollaborationBroadcaster().addCollaborationEventListener(this);

        if (docID != null)
            getController2().openDocument(docID, false) ;

        // The file name is captured now because InitViewTask runs later on the UI thread, after
        // any open requested above.
        final String fileName = getActiveVueBean().getFile() ;

        GUIFactory.getUtilities().invokeLater(new InitViewTask(this, fileName, iframe));
    }

    public JVue getApplet() { return m_applet; }
    public VueFrame getParentFrame() { return m_parentFrame; }

    /**
     * The child vector is created on first use; duplicates are not checked, so adding the same
     * frame twice lists it twice.
     */
    public void addChildFrame(VueFrame vf) {
        if (m_childFrames == null) {
            m_childFrames = new Vector();
        }

        m_childFrames.addElement(vf);
    }

    /**
     * Before dropping a child, its collaboration bean is detached from this frame's collaboration
     * bean when both exist. The child is then removed from the list and destroyed with destroy2.
     * m_childFrames must be non-null here.
     */
    public void removeChildFrame(VueFrame vf) {
        // Remove collaboration children
        VueBean vueBean = vf.getActiveVueBean();
        if (vueBean != null) {
            CollaborationBean collaborationBean = vueBean.getCollaborationBean();
            if (collaborationBean != null) {
                vueBean = getActiveVueBean();
                if (vueBean != null) {
                    CollaborationBean collaborationParent = vueBean.getCollaborationBean();
                    if (collaborationParent != null) {
                        collaborationParent.removeChild(collaborationBean);
                    }
                }
            }
        }
        m_childFrames.removeElement(vf);
        vf.destroy2();
    }

    /**
     * Destroys every child and then drops the vector. destroy2 does not go through
     * removeChildFrame, so the vector is not changed while it is being enumerated.
     */
    public void disposeChildFrames() {
        // If no children, then just return.
        if (m_childFrames == null) {
            return;
        }

        // Destroy any remaining child frames.
        Enumeration enum1 = m_childFrames.elements();
        while (enum1.hasMoreElements()) {
            VueFrame vf = (VueFrame) enum1.nextElement();
            vf.destroy2();
        }

        m_childFrames = null;
    }

    /**
     * Returns null, not an empty array, when there are no children; callers such as
     * onCollaborationEvent check for null.
     */
    public VueFrame[] getChildFrames() {
        if (m_childFrames == null || m_childFrames.size() == 0)
            return null;

        VueFrame[] childFrames = new VueFrame[m_childFrames.size()];
        m_childFrames.copyInto(childFrames);

        return childFrames;
    }

    /**
     * Get the frame that owns the applet (the outermost enclosing frame when embedded).
     */
    public Frame getOwnerFrame() {
        // Standalone frames return themselves; embedded ones walk up from the applet's parent and
        // keep the last Frame seen, i.e. the outermost. The result is null when the applet has no
        // Frame ancestor.
        if (!isEmbedded())
            return this;

        Frame frame = null;
        Container comp = getApplet().getParent();
        while (comp != null) {
            if (comp instanceof Frame)
                frame = (Frame) comp;
            comp = comp.getParent();
        }

        return frame;
    }

    /**
     * Sets JVM-wide proxySet, proxyHost and proxyPort from the applet code base. URL.getPort
     * returns -1 when the code base has no explicit port, so -1 is stored in that case. Failures
     * are only logged.
     */
    private void setupProxy()
    {
        try
        {
             System.getProperties().put("proxySet", new Boolean(true));
             System.getProperties().put("proxyHost", getApplet().getCodeBase().getHost() ) ;
             System.getProperties().put("proxyPort", new Integer( getApplet().getCodeBase().getPort() ));
        }
        catch (Exception connectionError)
        {
             Messages.error("Unable to set up proxy properties. Connection may fail.");
        }
    }

    private void connectToServer()
            throws Exception
    {
        String host = getApplet().getJVueServer();
        if (host == null)
            host = getApplet().getCodeBase().getHost();

        // If the host can't be obtained, try a default
        String hosts = new String(host);
        if (hosts == null || hosts.length() == 0)
            hosts = "socket://localhost:5099";

        Messages.msg("Hosts: " + hosts);

        // Figure out the user name we should use.
        // First attempt is to use the one passed into the URL
        String user = getApplet().getUserName();

        // If it's not there, (or null) then try to get it from the OS.
        if (user == null || user.equals("")) {
            // Reading a system property can throw a SecurityException under a restrictive security
            // manager; in that case the name becomes "guest".
            try {
                user = System.getProperty("user.name");
            } catch (Exception exception) {
                user = "guest";
            }

            if (user == null || user.length() == 0) {
                user = "guest";
            }
        }

        // Create a connection to the server
        m_control = new ServerControl();
        getServerControl().setCookieProvider(getApplet());
        // Server property changes arrive in propertyChange, which turns them into VueEvents on
        // this frame's broadcaster.
        getServerControl().addPropertyChangeListener(this);   //Local VueFrame Property Change events
        getServerControl().setJobGroup(JobGroup.getRootJobGroup(this));  //Local JobGroup

        //Pass optional DMS arguments to ServerControl
        getServerControl().setDMSArguments(getApplet().getDMSArguments());

        //Enable Cookie Forwarding depending on Applet Parameter
        if ("true".equalsIgnoreCase(getApplet().getCookieForwarding()))
            getServerControl().setCookieForwarding(true);
        else
            getServerControl().setCookieForwarding(false);

        // Attempt to connect. Try a couple of times before giving up.
        boolean exit = false;
        Exception lastError = null;
        // Five passes over the host list: "a;b" allows up to ten attempts. Once exit is set, the
        // inner loop stops and the remaining passes do nothing.
        for (int counter = 0; counter < 5; counter++) {
            // Loop through the list of hosts given in the hosts string.
            // The hosts are separated by a ;
            StringTokenizer tokenizer = new StringTokenizer(hosts, ";");
            while (tokenizer.hasMoreTokens() && !exit) {
                // Try to connect to one by one.
                String singleHost = tokenizer.nextToken();
                Messages.msg("Trying host: " + singleHost);
                getServerControl().setHost(singleHost);

                // Relies on connectLabel set by the first constructor; the child constructor never
                // calls this method.
                connectLabel.setText(singleHost);
                m_applet.getContentPane().validate();

                try {
                    // Try to connect
                    getServerControl().connect();

                    // Success.
                    Messages.msg("Using host: " + singleHost);

                    // Set username
                    getServerControl().setUser(user);

                    // Open the session
                    getServerControl().sessionOpen();   //Create server session

                    // Mark flag so we will exit the loops and continue somewhere else.
                    exit = true;
                    // The server profile becomes the frame profile and is also installed in
                    // Resources, so later string and option lookups use it.
                    setProfile(getServerControl().getProfile());
                    Resources.setProfile(getProfile2());
                } catch (Exception exception) {
                    // Save for later
                    Messages.msg("Failed to connect to :" + singleHost, exception);
                    // Only the newest failure is kept, so the rethrown exception belongs to the
                    // last host tried.
                    lastError = exception;
                }
            }
        }

        // If we didn't connect end up throwing error.
        if (!exit && lastError != null) {
            // If no attempt was made (a host string of only ';' yields no tokens), lastError stays
            // null and the method returns without throwing.
            m_control = null;
            throw lastError;
        }
    }

    public FrameController getController2() { return m_controller; }
    public ServerControl getServerControl() { return m_control; }

    private void setProfile(Profile profile) { m_profile = profile; }

    /**
     * Return the local profile; defaults to the server control profile to prevent null pointer exceptions
     */
    public Profile getProfile2() { return (m_profile!=null)?(m_profile):(getServerControl().getProfile()); }

    public final Product getProduct() { return Product.getProduct(); }

    public boolean isEmbedded() { return m_embedded; }
    public boolean isHeavyWeight() { return m_heavyWeight; }

    /**
     * Both lookups go through getRootPane, which returns the applet's root pane when embedded.
     */
    public Container getContentPane() { return getRootPane().getContentPane(); }
    public Component getGlassPane2() { return getRootPane().getGlassPane(); }

    public CRootPane getRootPane() {
        if (isEmbedded())
            return m_applet.getRootPane();

        return super.getRootPane();
    }

    public Container getParent() {
        if (isEmbedded())
            return (m_applet != null)?(m_applet.getParent()):(null);

        return super.getParent();
    }

    public String getFrameString(String s) { return Resources.loadFrameString(s); }

    /**
     * A null name returns null without asking the UI.
     */
    public CPopupMenu getPopupMenu(String name) {
        return (name != null)?(m_ui.getPopupMenu(name)):(null);
    }

    public void setPopupMenuEnabled(boolean flag) { m_isPopupMenuEnabled = flag; }
    public boolean isPopupMenuEnabled() { return m_isPopupMenuEnabled; }

    /**
     * Removing before adding keeps the shared listener from being registered twice on the same
     * component; a null component or trigger is ignored.
     */
    public void registerRmbTrigger(final RMBTrigger trigger, final Component registeredComp) {
        if (registeredComp != null && trigger != null) {
            m_hashComponentTrigger.put(registeredComp, trigger);
            registeredComp.removeMouseListener(m_rmbListener);
            registeredComp.addMouseListener(m_rmbListener);
        }
    }

    public void unregisterRmbTrigger(final Component unRegisteredComp) {
        if (unRegisteredComp != null) {
            m_hashComponentTrigger.remove(unRegisteredComp);
            unRegisteredComp.removeMouseListener(m_rmbListener);
        }
    }

    public RMBTrigger getRmbTrigger(final Component key) { return (RMBTrigger)m_hashComponentTrigger.get(key); }

    public Vector getViews() { return m_views; }
    /**
     * Views added from outside are shown with activation, which runs updateViewState and may
     * switch the UI mode.
     */
    public void addView( AbstractInternalFrame iFrame ) { addViewInternal(iFrame, true); }

    /**
     * The view is shown before it joins m_views, with beginShow and endShow bracketing both steps.
     */
    private void addViewInternal(AbstractInternalFrame iFrame, boolean maximized) {
        if (m_views == null)
            m_views = new Vector();

        if (iFrame != null) {
            iFrame.beginShow();
            showView(iFrame, maximized);
            m_views.addElement(iFrame);
            iFrame.endShow();
        }
    }

    /**
     * Removes and releases the view, then activates the last one still listed; with none left, no
     * view is activated and m_activeView keeps its old value.
     */
    public void removeView ( AbstractInternalFrame iFrame )
    {
        m_views.removeElement( iFrame );

        iFrame.release();
        int index = m_views.size();
        if ( index > 0 ) {
            AbstractInternalFrame lastFrame = (AbstractInternalFrame)m_views.elementAt( index -1 );
            activateView( lastFrame );
        }
    }

    public AbstractInternalFrame getActiveView() { return m_activeView; }

    public void activateView( AbstractInternalFrame iFrame )
    {
        showView( iFrame, true );
    }

    /**
     * Sets the title and makes the view visible. If it differs from the current view, any
     * content-pane container whose first child is an AbstractInternalFrame is removed, and the new
     * view is placed, inside a bevel-bordered panel, in the center. With activate set, the UI mode
     * is then recomputed.
     */
    private void showView ( AbstractInternalFrame iFrame, boolean activate )
    {
        setTitle(iFrame.getTitle());
        iFrame.setVisible( true );

        // If this isn't the frame that is currently active, then switch.
        if ( m_activeView != iFrame )
        {
            // Only wrappers holding an internal frame as their first child are removed, so toolbar
            // and status panels in the content pane stay.
            Component cmp[] = getContentPane().getComponents();
            for (int index=0; cmp != null && index < cmp.length; index ++) {
                if ((cmp[index] instanceof Container)) {
                    Component[] cc = ((Container)cmp[index]).getComponents();
                    if (cc.length > 0 && (cc[0] instanceof AbstractInternalFrame)) {
                        getContentPane().remove( cmp[index] );
                    }
                }
            }

            // Add it to the content in the center.
            CPanel contentPanel = GUIFactory.createPanel();
            contentPanel.setLayout(new BorderLayout());

            contentPanel.setBorder(GUIFactory.createBevelBorder(1, Color.lightGray, Color.gray));
            contentPanel.setOpaque(false) ;

            contentPanel.add(iFrame, "Center");
            getContentPane().add((Component)contentPanel, "Center");
        }
        // Set even when the view did not change, so a repeat call with activate true only
        // refreshes the UI state.
        m_activeView = iFrame;

        if (activate) {
            // Set all the UI states appropriately for the newly active view.
            updateViewState( );
        }
    }


    /**
     * Requires an active view; it is set once initView has added the first one.
     */
    public VueBean getActiveVueBean()
    {
        return getActiveView().getVueBean();
    }

    public void openFile(DocID docID) { getController2().openDocument(docID); }
    /**
     * Throws UnsupportedFeatureException when the product lacks compare. Pairs the active bean
     * with a new right bean under a CompareVueBean, and records the left file and view state in a
     * HistoryEntry for exitCompareMode. It tries a 3D compare when the left page is 3D and
     * otherwise loads docID into the right bean. The compare UI is then set up on the event
     * thread; failures there are logged.
     */
    public void compareFile(DocID docID) {
        if ( !getProduct().isCompareSupported() ) {
            throw new UnsupportedFeatureException("File Compare not supported.");
        }

        VueBean leftBean = getActiveVueBean();
        VueBean rightBean = new VueBean( getFormat() );

        CompareVueBean compBean = new CompareVueBean( leftBean, rightBean );
        CompareInternalFrame ciframe = new CompareInternalFrame(this, leftBean, rightBean, compBean);

        HistoryEntry leftEntry = new HistoryEntry(this,
                                                  leftBean.getFileInfo().getFileName(),
                                                  leftBean.getController().getViewState(),
                                                  null);

        // Remember the view to go back to, and attach the new beans to this frame
        ciframe.setHistoryEntry(leftEntry);
        // Both new beans get the full frame wiring, so their events reach this frame's listeners;
        // updateView accepts them because they belong to the active compare view.
        attachBean(rightBean);
        attachBean(compBean);

        // 3D compare
        boolean doCompare3D = false;
        // With SynchronizePages on, both sides try to show the left bean's current page.
        boolean synchPages = getProfile2().getBoolean("Options", "SynchronizePages", false) ;

        if (leftBean.is3dPage()) {
            // Try 3d compare
            PAN_CtlCompareFile systemCompare = new PAN_CtlCompareFile(docID);
            if (synchPages)
                systemCompare.setPage(leftBean.getPage());

            // Only when the 3D controller accepts the request does the compare bean switch to 3D
            // mode; otherwise the 2D path below loads the file.
            if (leftBean.getController().get3DController().compare3DFile(systemCompare)) {
                doCompare3D = true;
                compBean.setup3DCompare();
            }
        }

        if ( !doCompare3D ) {
            rightBean.setFile(docID);
            if (synchPages) {
                int pagesNumber = rightBean.getFileInfo().getPagesNumber();
                int page = leftBean.getPage();
                // The left page is copied only when the right file has that many pages: left page
                // 5 against a 3-page file leaves the right bean on its own page.
                if (page <= pagesNumber)
                    rightBean.setPage(page);
            }
        }

        Runnable setCompareUI = new CompareSetupTask(this, ciframe, leftBean, rightBean, compBean);
        try {
            // Switch to compare UI
            if (GUIFactory.getUtilities().isEventDispatchThread())
                setCompareUI.run();
            else
                GUIFactory.getUtilities().invokeAndWait(setCompareUI);
        } catch (Throwable ex) {
            Messages.error("Failed to enter compare mode", ex);
        }
    }

    /**
     * Does nothing unless the active view is a CompareInternalFrame; after closing it, the view
     * stored at compare time is restored.
     */
    public void exitCompareMode() {
        AbstractInternalFrame iframe = getActiveView();
        if (iframe instanceof CompareInternalFrame) {
            // Close Compare view stuff
            closeCompareFrame((CompareInternalFrame)iframe);

            // Restore historical view context (file, seg, zoom)
            Object parent = ((CompareInternalFrame)iframe).getHistoryEntry();
            if (parent instanceof HistoryEntry) {
                restoreHistoryState((HistoryEntry)parent);
            }
        }
    }

    /**
     * Ends a 3D compare first when one is active, destroys the compare and target beans, and
     * removes the view, which makes the last remaining view active. The original bean's viewer is
     * reactivated, and CompareExitTask is queued for the UI thread.
     */
    private void closeCompareFrame(CompareInternalFrame iFrame)
    {
        CompareVueBean compBean = iFrame.getCompareBean();
        // If this is 3D, we need to send an "end compare" message.
        if (compBean.is3DMode()) {
            compBean.getController().get3DController().endCompare();
            compBean.reset3DCompare();
        }

        compBean.destroy();
        iFrame.getTargetBean().destroy();
        removeView(iFrame);
        getActiveView().beginShow();
        getActiveView().getVueBean().getViewer().setActive( true );

        Runnable setUAUI = new CompareExitTask(this);
        GUIFactory.createUtilities().invokeLater(setUAUI);
    }

    public VueEventBroadcaster getVueBroadcaster() { return m_vueBroadcaster; }
    public MarkupBroadcaster getMarkupBroadcaster() { return m_mrkBroadcaster; }
    public CollaborationEventBroadcaster getCollaborationBroadcaster() { return m_clbBroadcaster; }

    String getFormat() { return m_format; }

    /**
     * Shows AuthorizationDialog for the requested elements and returns its Authorization only when
     * the user confirms; otherwise it returns null.
     */
    public Authorization authorize( GUIElement[] elements ) {
        // Open a dialog to ask for password.
        Messages.msg( "Processing authorization request" );
        AuthorizationDialog authorizationDialog = new AuthorizationDialog( this );
        authorizationDialog.setElements( elements );

        Messages.msg( "Showing dialog" );
        authorizationDialog.show();
        Messages.msg( "Response is " + authorizationDialog.isConfirmed() );
        if ( authorizationDialog.isConfirmed() )
            return authorizationDialog.getAuthorization();

        return null;
    }

    /**
     * This method gets called when a remote resource file is attempted to be located BEFORE the attempt is made.
     * No alternative path is provided.
     */
    public String preLocate( PAN_RESOURCEINFO info, String alternateLoc ) {
        return null;
    }

    /**
     * This method gets called when a remote resource file is attempted to be located AFTER the primary attempt fails.
     * If prompting is enabled, then the user is asked to provide an alternate location for that resource.
     * Otherwise, we'll just return null to bypass the location compensation.
     */
    public String postLocate( PAN_RESOURCEINFO info, String alternateLoc ) {
        if (! getProfile2().getBoolean("Options", "PROMPT_MISSING_RESOURCE", false))
            return null;

        Messages.msg( "Notifying user for a missing resource" );
        MissingResourceDialog dialog = new MissingResourceDialog( this, info, alternateLoc );
        dialog.show();
        if (dialog.isConfirmed())
            return dialog.getLocatedPath();

        return null;
    }

    /**
     * Prompt user for password.
     */
    public String getPasswordFromUser() {
        PasswordDialog dialog = new PasswordDialog(this);
        dialog.show();

        if (dialog.isConfirmed())
            return dialog.getPassword();

        return null;
    }

    public void attachBean ( final VueBean bean ) { attachBeanInternal(bean, true) ; }

    /**
     * Passes each bean the server control, DMS, EMF flag, profile, client-area mode, right-click
     * trigger, root job group, authorization handler and resource locator. With full false, the
     * bean keeps its own event broadcaster. The heavyweight-popup setting is global to GUIFactory,
     * so the most recently attached bean sets it for all.
     */
    void attachBeanInternal ( final VueBean bean, final boolean full ) {
        // Pass over the controller & event broadcaster
        bean.setServerControl(getServerControl());
        bean.setDMS(getApplet().getDMS());
        bean.setEMFEnabled(new Boolean(getApplet().getEnableEMF()));
        if (full) bean.setVueEventBroadcaster(m_vueBroadcaster);

        bean.setProfile(getProfile2()); //Local profile has Collaboration overrides

        if (isHeavyWeight()) {
            Messages.msg("Using HeavyWeight client area");
            bean.setClientAreaToHeavyWeight(true);
            GUIFactory.setHeavyWeightPopups(true);
        } else {
            GUIFactory.setHeavyWeightPopups(false);
        }

        // The bean acts as its own RMBTrigger for its client area, so right clicks there reach it
        // through the frame's shared listener.
        registerRmbTrigger(bean, bean.getClientArea());

        // Get the job group
        bean.setRootJobGroup(JobGroup.getRootJobGroup(this));

        // Pass over the authorization controller
        bean.getController().setAuthorizationHandler(this);

        // Pass over the resource locator
        bean.getController().setResourceLocator(this);

        // The root pane's key listener is added to the client area so keys typed over the drawing
        // reach the same handler as the rest of the frame.
        bean.getClientArea().addKeyListener(getRootPane().getKeyListener());
    }


/*** VueFileListener ******************************************************************************************/

    public void onFileEvent( VueEvent event ) {
        // Codes 12 and 16 recompute the UI mode, 4 copies the active view's title, and 6 hides
        // open menus. Code 7 shows a dialog whose text is the resource named by the event's String
        // parameter, and 15 shows the "UI_NOTFOUND" message. Other codes are ignored.
        switch ( event.getEvent() ) {
            case  12:
            case  16:
                updateView( event );
                break;
            case  4:
                setTitle(getActiveView().getTitle());
                break;
            case  6:
                getRootPane().hideMenus();
                break;
            case 7:
                GUIFactory.createOptionPane().showMessageDialog(
                        getOwnerFrame(),
                        Resources.loadFrameString((String)event.getParameter()),
                        Resources.loadFrameString("JVUE_SHORTNAME"),
                        2 );
                break;
            // changeMode broadcasts code 15 when the UI has no definition for the requested mode,
            // so this dialog reports that mode fallback.
            case 15:
                GUIFactory.createOptionPane().showMessageDialog(
                        getOwnerFrame(),
                        Resources.loadFrameString("UI_NOTFOUND"),
                        Resources.loadFrameString("JVUE_SHORTNAME"),
                        2 );
                break;
        }
    }

/*** VueFileListener ******************************************************************************************/


/*** Collateral stuff (toolbars, menus, etc) related to Optimization, captured & static states ******************/

    private void updateViewState( )
    {
        // Recomputes the mode from the active bean alone, as if no event had arrived.
        updateView( null );
    }

    /**
     * Picks a UI mode from the file and view state and applies it. Events from beans other than
     * the active one are dropped unless they belong to the active compare view. The file header
     * comes from the event when it carries one, otherwise from the active bean. Later checks
     * override earlier ones, so the view type has the last word over format, markup and
     * collaboration.
     */
    private void updateView( VueEvent evt )
    {
        boolean b_Pro   = false;
        boolean b_SMPro = false;
        int     i_Mode  = 0;

        // Ignore events from non active beans of multibean views like CompareInternalFrame
        if (evt != null && evt.getSource() != getActiveVueBean()) {
            // A compare view holds three beans (compare, source, target), and events from any of
            // them still update its UI.
            boolean ignore = true ;
            AbstractInternalFrame iframe = getActiveView();
            if (iframe instanceof CompareInternalFrame) {
                CompareInternalFrame cif = (CompareInternalFrame)iframe ;
                final Object sourceBean = evt.getSource() ;
                if (cif.getCompareBean() == sourceBean || cif.getTargetBean() == sourceBean || cif.getSourceBean() == sourceBean)
                    ignore = false ;
            }

            if (ignore) {
                Messages.debugMsg(20, "Not active view UI change refused " + evt) ;
                return;
            }
        }


        // Use the file info carried by the event, if any.
        PAN_CtlFileInfo firstFileHdr = evt != null && evt.getParameter() instanceof PAN_CtlFileInfo ? (PAN_CtlFileInfo)evt.getParameter() : null;

        // Otherwise take it from the active bean.
        if ( firstFileHdr == null )
            firstFileHdr = getActiveVueBean().getFileInfo();

        // Both flags need type 2. When both hint bits are set, the progressive branch is checked
        // first and wins: hints 0x180400 give mode 3, not 7.
        boolean isProgressiveFormat = firstFileHdr != null && firstFileHdr.getType() == 2
                                              && (firstFileHdr.getHints() & 0x400) != 0;
        boolean is3DFormat = firstFileHdr != null && firstFileHdr.getType() == 2
                                              && (firstFileHdr.getHints() & 0x180000) != 0;


        // Determine which state we are in.
        b_Pro   = isProgressiveFormat;
        b_SMPro = is3DFormat;

        if (b_Pro)
            i_Mode = 3;
        else if (b_SMPro)
            i_Mode = 7;

        // Markup mode turns 3, 7 and 0 into 4, 8 and 2; inside a collaboration session these
        // become 6, 9 and 5.
        if (getActiveVueBean().isMarkupModeEnabled()) {
            if (b_Pro)
                i_Mode = 4;
            else if (b_SMPro)
                i_Mode = 8;
            else
                i_Mode = 2;
        }

        // In a collaboration session markup mode has modes of its own
        CollaborationBean collaborationBean = getActiveVueBean().getCollaborationBean();
        if (collaborationBean != null && collaborationBean.isInSession()) {
            if (getActiveVueBean().isMarkupModeEnabled()) {
                if (b_Pro)
                    i_Mode = 6;
                else if (b_SMPro)
                    i_Mode = 9;
                else
                    i_Mode = 5;
            }

        }

        // Setup 2D/3D Compare mode or Preview mode
        if (getActiveView() instanceof CompareInternalFrame) {
            // Compare and preview views replace whatever was chosen above, e.g. markup mode in a
            // 2D compare view still ends as mode 1.
            if (((CompareInternalFrame)getActiveView()).getCompareBean().is3DMode())
                i_Mode = 11;
            else
                i_Mode = 1;
        }
        else if (getActiveView() instanceof PreviewInternalFrame)
            i_Mode = 10;

        // Apply the UI mode; a chrome built anew outside a file open (whose file event 1 follows)
        // takes the state of the document shown.
        if (changeMode( i_Mode ) && (evt == null || evt.getKind() != 1))
            m_ui.applyState(getActiveVueBean());

        // Let the active view update itself.
        getActiveView().attachBean( getActiveVueBean() );
    }

/*** Collateral stuff (toolbars, menus, etc) related to Optimization, captured & static states ******************/


/*** MarkupListener ********************************************************************************************/

    public void onMarkupEvent( VueEvent event ) {
        // Code 12000 first connects the active markup bean to the frame's markup broadcaster and
        // controller and gives it a new file browser. It has no break, so it then falls into 12001
        // and also updates the UI. Other codes are ignored.
        switch ( event.getEvent() ) {
            case 12000:
                // First connect the markup bean to the rest of the VueBean
                // in case it isn't already connected
                getActiveVueBean().getMarkupBean().setMarkupBroadcaster(getMarkupBroadcaster());
                getController2().attachMarkupBean(getActiveVueBean().getMarkupBean());

                // Each 12000 event installs a fresh VueFileBrowser, replacing any earlier one on
                // the markup bean.
                getActiveVueBean().getMarkupBean().setProperty("FileBrowser", createFileBrowser());

            case 12001:
                // Make sure the clients are up to date
                // (ie Markup Toolbars and menus are correctly enabled).
                updateView( event );
                break;
            default:
                break;
        }
    }

/*** MarkupListener ********************************************************************************************/


/*** ViewListener *********************************************************************************************/

    public void onViewEvent( VueEvent event )
    {
        // Code 3032 moves the right-click trigger: the component carried as parameter loses it,
        // and the source bean's current client area gains it. Code 3052 opens archive entry number
        // N of the current document.
        if ( event.getEvent() == 3032 ) {
            if ( event.getParameter() instanceof Component )
                unregisterRmbTrigger( (Component)event.getParameter() );
            if ( event.getSource() instanceof VueBean ) {
                VueBean bean = (VueBean)event.getSource();
                registerRmbTrigger(bean, bean.getClientArea());
            }
        }
        else if (event.getEvent() == 3052) {
            // The parameter must be an Integer row index; the archive DocID keeps the source
            // document as its parent.
            int archiveIndex= ((Integer)event.getParameter()).intValue();
            Messages.debugMsg("Open archive corresponding to row " + archiveIndex);

            //Look for the context
            VueBean srcVueBean = getActiveVueBean();
            DocID srcDocId = srcVueBean.getDocID();

            //Create the DocID with archive index
            String archiveUrl = UrlParsing.addArchiveIndex(srcDocId.getOriginalUrl(), archiveIndex);
            DocID archiveDocId = new DocID(archiveUrl);
            archiveDocId.setParent(srcDocId);

            // DMS documents also need the archive index applied to their DMS id and the source's
            // DMS index copied over.
            if (srcDocId.isDMS()) {
                String archiveId = UrlParsing.addArchiveIndex(srcDocId.getDMSDocID(), archiveIndex);
                archiveDocId.setDMSIndex(srcDocId.getDMSIndex());
                archiveDocId.setDMSDocID(archiveId);
            }

            UrlParsing.getArchiveBaseFile(srcDocId.getOriginalUrl());

            srcVueBean.setState("STATE_OPENING", "CLIENT_IDLE");
            // Opening runs as an OpenArchiveTask in the bean's root job group, after the bean has
            // been put into the opening state.
            srcVueBean.getRootJobGroup().add(new OpenArchiveTask(this, "Open archive file", archiveDocId, srcVueBean));
        }
    }

/*** ViewListener *********************************************************************************************/


/*** StateListener ********************************************************************************************/

    private static final void appendMessage(StringBuffer messages, String message) {
        if (message != null) {
            String msg = Resources.loadFrameString(message) ;
            if (msg == null)
                msg = message ;

            if (messages.length() > 0)
                messages.append("\n") ;

            messages.append(msg) ;
        }
    }

    /**
     * Turns an error parameter into display text: a String or String[] is resolved key by key, and
     * a VueErrorState has its errors resolved the same way. "ERROR_FILENOTFETCHED" is instead
     * formatted with the second error as argument {0}. Any other non-null value is converted with
     * string concatenation, and null gives "".
     */
    public final static String formatError(final Object parameter) {
        final StringBuffer message = new StringBuffer() ;

        if (parameter instanceof String)
            appendMessage(message, (String)parameter) ;
        else if (parameter instanceof String[]) {
            String[] param = (String[])parameter ;
            for (int i = 0 ; i < param.length ; i++)
                appendMessage(message, param[i]) ;
        }
        else if (parameter instanceof VueErrorState) {
            VueErrorState is = (VueErrorState)parameter ;
            if ("ERROR_FILENOTFETCHED".equals(is.getError(0))) {
                final Object [] args = new Object[1] ;
                args[0] = is.getError(1) ;
                // The resource text is a MessageFormat pattern; for example, errors
                // ("ERROR_FILENOTFETCHED", "a.dwg") put "a.dwg" into the {0} slot.
                message.append((new MessageFormat(Resources.loadFrameString(is.getError(0)))).format(args)) ;
            } else
                for (int i = 0 ; i < is.getErrorCount() ; i++)
                    appendMessage(message, is.getError(i)) ;
        } else if (parameter != null)
            message.append("" + parameter) ;
        return message.toString() ;
    }


    /**
     * Code 9002 extracts an error key: the String itself, the first entry of a String[], or the
     * first error plus detail of a VueErrorState. Keys in the listed set are formatted and shown
     * later by FileErrorTask; any other key is only logged. Code 9004 carrying a
     * DMSRemoteException is shown by RemoteErrorTask. Other codes are ignored.
     */
    public void onStateEvent( VueEvent event ) {
        if (event.getEvent() == 9002) {
            String error = null ;
            Throwable cause = null ;
            final Object parameter = event.getParameter() ;
            if (parameter instanceof String)
                error = (String)parameter ;
            else if (parameter instanceof String[]) {
                String[] param = (String[])parameter ;
                // An empty array leaves error null, which matches none of the keys and is only
                // logged.
                if (param.length > 0)
                    error = param[0] ;
            }
            else if (parameter instanceof VueErrorState) {
                VueErrorState is = (VueErrorState)parameter ;
                error = is.getError(0) ;
                cause = is.getErrorDetail();
            }

            if ("FILE_NOTFOUND".equals(error) ||
                "FILE_FORMAT_NOT_SUPPORTED".equals(error) ||
                "FILE_ERROR".equals(error) ||
                "ERROR_SERVER".equals(error) ||
                "FILE_NOTUPLOADED".equals(error) ||
                "ERROR_FILENOTFETCHED".equals(error) ||
                "FILE_NOTSUPPORTED".equals(error) ||
                "OUT_OF_MEMORY_WARNING".equals(error) ||
                "FILE_ACCESS_DENIED".equals(error) ||
                "PACKAGEFILE_IS_EXPIRED".equals(error)) {
                final String message = formatError(parameter) ;

                // Invoke swing/kfc dependent code....
                Runnable errorProcessor = new FileErrorTask(this, cause, message);
                // The dialog is posted with invokeLater so it is built on the UI thread, whatever
                // thread raised the state event.
                GUIFactory.createUtilities().invokeLater(errorProcessor);
            }
            else {
                Messages.msg("ONFILEERROR = " + error);
            }
        } else if (event.getEvent() == 9004) {
            final Object parameter = event.getParameter() ;

            if (parameter instanceof DMSRemoteException)
            {
                final DMSRemoteException dmsRemoteException = (DMSRemoteException) parameter;
                // Invoke swing/kfc dependent code....
                Runnable errorProcessor = new RemoteErrorTask(this, dmsRemoteException);
                GUIFactory.createUtilities().invokeLater(errorProcessor);
            }
        }
    }



/*** StateListener ********************************************************************************************/



/*** CollaborationListener ************************************************************************************/

    public void onCollaborationEvent(CollaborationEvent event) {
        // Handles only event 8 carrying a RemoteViewEvent 8000 with ClbBeanInfo. Command 1 opens a
        // child frame for the collaboration bean id unless a child with that id exists; command 2
        // removes the matching child if there is one. Duplicate creates and removals of unknown
        // ids change nothing.
        switch (event.getEvent()) {
            case 8:
                // The cast requires event 8 to carry a RemoteViewEvent; any other parameter type
                // throws ClassCastException here.
                RemoteViewEvent rve = (RemoteViewEvent)event.getParameter();
                if (rve.getEvent() == 8000) {
                    Object parameter = rve.getParameter();
                    if (parameter instanceof ClbBeanInfo) {
                        ClbBeanInfo clbBeanInfo = (ClbBeanInfo)parameter;
                        ClbBeanID clbBeanID = clbBeanInfo.getClbBeanID();
                        int command = clbBeanInfo.getCommand();

                        VueFrame[] childFrames = getChildFrames();
                        VueFrame childFrame = null;
                        if (childFrames != null && childFrames.length > 0) {
                            for (int i = 0; i < childFrames.length; i++) {
                                VueBean vueBean = childFrames[i].getActiveVueBean();
                                CollaborationBean collabBean = vueBean.getCollaborationBean();
                                // A child is matched by the id of its active bean's collaboration
                                // bean; children without one are skipped.
                                if (collabBean != null && collabBean.getClbBeanID().equals(clbBeanID)) {
                                    childFrame = childFrames[i];
                                    break;
                                }
                            }
                        }

                        if (command == 1) {
                            if (childFrame == null) {
                                try {
                                    // The child constructor adds itself to this frame's child
                                    // list, so no explicit addChildFrame call is needed here.
                                    VueFrame newFrame = new VueFrame(this, null);
                                    newFrame.getController2().attachClbBean(true, clbBeanID);
                                } catch (Exception e) {
                                    Messages.error("Failed to create child frame", e);
                                }
                            }
                        } else if (command == 2) {
                            if (childFrame != null)
                                removeChildFrame(childFrame);
                        }
                    }
                }
                break;
        }
    }

/*** CollaborationListener ************************************************************************************/


    private void removeChrome( boolean removeStatus ) {
        // Clears the menu bar and detaches the north, west, east and south panels, nulling each.
        // Before the west panel goes, its non-tabbed components are hidden, and dialogs holding
        // visible tabbed toolbars are disposed. With removeStatus false, the status bars stay
        // inside the detached south panel.
        getRootPane().setCMenuBar( null );

        if (m_northPanel != null) {
            getContentPane().remove((Component)m_northPanel);
            m_northPanel = null;
        }

        if (m_westPanel != null) {
            getContentPane().remove((Component)m_westPanel);
            setPanelVisible(m_westPanel, false);

            // Hide "modal" dialogs (when reshuffling toolbars)
            Vector ToolBars = m_ui.getToolBars() ;
            if (ToolBars != null) {
                Enumeration enum1 = ToolBars.elements();
                while (enum1.hasMoreElements()) {
                    CToolBar toolBar = (CToolBar)enum1.nextElement();
                    if ((toolBar instanceof CTabbedPane) && ((Component)toolBar).isVisible()) {
                        Component parent = ((Component)toolBar).getParent();
                        while (parent != null) {
                            parent = parent.getParent();
                            if (parent instanceof Dialog) {
                                ((Dialog)parent).dispose();
                                break;
                            }
                        }
                    }
                }
            }
            m_westPanel = null;
        }

        if (m_eastPanel != null) {
            getContentPane().remove((Component)m_eastPanel);
            m_eastPanel = null;
        }

        if (m_southPanel != null) {
            if (m_statusBar != null && removeStatus) {
                m_southPanel.remove((Component)m_statusBar);
            }
            if (m_clbStatusBar != null && removeStatus) {
                m_southPanel.remove((Component)m_clbStatusBar);
            }

            getContentPane().remove((Component)m_southPanel);
            m_southPanel = null;
        }
    }

    /**
     * Returns false without a UI, or when the requested mode equals the current fixed mode. An
     * invalid mode broadcasts code 15 and falls back to the current mode, with a negative value
     * treated as 0. Otherwise it rebuilds the chrome: hide menus, remove chrome, apply the mode,
     * lay it out, validate. Mode 0 also disposes child frames. The true result tells updateView
     * that the chrome was rebuilt.
     */
    private boolean changeMode( int mode ) {
        if ( m_ui == null ) return false; // don't go thru if the UI is not initialized yet.

        if (!m_ui.isModeValid(mode)) {  //If mode is invalid, signal Error and then set to previous mode
            VueEvent evt = new VueEvent( 1, 15, this );
            getVueBroadcaster().notifyListeners( evt );
            // If the UI has never had a mode (getMode() is -1), the fallback is mode 0, which also
            // disposes child frames below.
            mode = (m_ui.getMode() < 0)?(0):(m_ui.getMode());
        }

        if (m_ui.getMode() == mode && m_ui.isModeFixed())
            return false ;

        Messages.debugMsg("Changing mode to: "+mode);

        // Menus are hidden before the chrome is torn down so no open menu is left attached to a
        // removed menu bar.
        getRootPane().hideMenus();
        removeChrome( true );

        if (isEmbedded()) {
            getRootPane().validate();
            getContentPane().validate();
        }

        // Toolbar reshuffling depends on whether we run on Windows 98.
        boolean isWindows98 = JavaVendor.isWindows98();

        // The Windows 98 flag is passed into applyMode, which sets up the toolbars and menus for
        // the mode.
        m_ui.applyMode( mode, isWindows98 );  //Setup mode toolbars, menu bars, etc...

        // Now add back the appropriate parts.
        layoutChrome();

        if (isEmbedded()) {
            getRootPane().validate();
            getContentPane().validate();
        }
        else {
            validate();
        }

        if ( mode == 0 )
            disposeChildFrames();

        // Focus goes to the owner frame, which is the applet's outermost Frame when embedded.
        getOwnerFrame().requestFocus();
        return true;
    }


    /**
     * Creates the side panel on first use with a one-column StackLayout and adds it to the content
     * pane at the given constraint. The toolbar is appended, and the column count is set to the
     * component count, so three toolbars give three columns.
     */
    private CPanel addToolBar(CPanel panel, Object layoutConstraints, CToolBar toolBar)
    {
        if ( panel == null ) {
            panel = GUIFactory.createPanel();
            panel.setLayout(new StackLayout(1, 12, 0, 0));
            panel.setMinimumSize(new Dimension(5, 5));
            getContentPane().add((Component)panel, layoutConstraints);
        }
        panel.add((Component)toolBar);

        if (panel != null && panel instanceof Container)
            if (((Container)panel).getLayout() instanceof StackLayout)
                ((StackLayout)((Container)panel).getLayout()).setColumns(panel.getComponentCount());

        return panel;
    }

    /**
     * Puts the chrome for the current mode back: menu bar, south panel, then each toolbar by its
     * preferred location ('s', 'w', 'e', 'n'); other locations are skipped. Status bars go in a
     * one-column grid at the bottom of the south panel. Visibility is then applied from the UI
     * flags.
     */
    private void layoutChrome()
    {
        // Set the menu bar.
        if (m_ui.getMenuBar() != null)
            getRootPane().setCMenuBar(m_ui.getMenuBar());

        if (m_southPanel == null) {
            m_southPanel = GUIFactory.createPanel();
            m_southPanel.setLayout(new BorderLayout());
            m_southPanel.setMinimumSize(new Dimension(5, 5));

            // add the south panel to the content pane
            getContentPane().add((Component)m_southPanel, "South");
        }

        // Start values for the status holder: width 45 and height 1, plus 25 per status bar, so
        // both bars give 45 x 51.
        int h_NorthSideMenu = 1;
        int w_SouthPanel = 45;
        int h_SouthPanel = 1;

        // Set the Toolbars, adding each one in the appropriate location.
        Enumeration enum1 = m_ui.getToolBars().elements();
        while (enum1.hasMoreElements()) {
            CToolBar toolBar = (CToolBar)enum1.nextElement();
            switch (toolBar.getPreferredLocation()) {
                case 's':
                    // BorderLayout keeps one component per region, so a later 's' toolbar replaces
                    // an earlier one in the center.
                    m_southPanel.add((Component)toolBar, BorderLayout.CENTER);
                    break;
                case 'w':
                    m_westPanel = addToolBar(m_westPanel, BorderLayout.WEST, toolBar);
                    break;
                case 'e':
                    m_eastPanel = addToolBar(m_eastPanel, BorderLayout.EAST, toolBar);
                    break;
                case 'n':
                    if (m_northPanel == null) {
                        m_northPanel = GUIFactory.createPanel(new StackLayout(1, 0, 0, 0));
                        m_northPanel.setBorder(null);
                        m_northPanel.setMinimumSize(new Dimension(5, 5));
                        // The north panel gets a resize listener that calls relayoutNorthPanel
                        // through relayoutNorthOf, so its column count follows the frame width.
                        getContentPane().add((Component)m_northPanel, BorderLayout.NORTH);
                        ((Component)m_northPanel).addComponentListener(new NorthPanelResizeListener(this));
                    }
                    m_northPanel.add((Component)toolBar);
                    break;
                default:
                    break;
            }
        }
        setUiVisible( m_ui.isMenuShown() );

        // Create the panel that will hold the Connection StatusBar and the StatusBar
        CPanel holdingPanel = GUIFactory.createPanel();
        holdingPanel.setLayout(new GridLayout(0, 1));
        // Only the top-level frame shows the collaboration status bar; for child frames it stays
        // null.
        m_clbStatusBar = getParentFrame() != null ? null : m_ui.getClbStatusBar();   //Show CstatusBar only for parent Frame
        if (m_clbStatusBar != null) {
            h_SouthPanel += 25;
            holdingPanel.setPreferredSize(new Dimension(w_SouthPanel, h_SouthPanel));
            holdingPanel.add((Component)m_clbStatusBar);
        }
        m_statusBar = m_ui.getStatusBar();
        if (m_statusBar != null) {
            h_SouthPanel += 25;
            holdingPanel.setPreferredSize(new Dimension(w_SouthPanel, h_SouthPanel));
            holdingPanel.add((Component)m_statusBar);
        }
        m_southPanel.add((Component)holdingPanel, BorderLayout.SOUTH);
        // Status visibility is reapplied from the UI setting after every rebuild, which also
        // writes the profile.
        setStatusBarVisible(isStatusBarVisible());
    }

    /**
     * Applies the flag to the UI, the north panel and both side panels, then saves the setting
     * through writeProfile.
     */
    public void setUiVisible( boolean isVisible )
    {
        m_ui.applyVisibility( isVisible );
        if ( m_northPanel != null )
            m_northPanel.setVisible( isVisible );
        if ( m_westPanel != null )
            setPanelVisible( m_westPanel, isVisible );
        if ( m_eastPanel != null )
            setPanelVisible( m_eastPanel, isVisible );
        getContentPane().validate();
        writeProfile();
    }

    /**
     * Throws NullPointerException with a message when there is no UI; callers reach it only after
     * initView has created m_ui.
     */
    private void writeProfile() {
        if (m_ui == null) {
            throw new NullPointerException("Null UI - cannot write profile") ;
        }
        m_ui.saveProfile() ;
    }

    /**
     * Tabbed palettes keep their own visible state; all other components in the panel take the new
     * value. A null panel or component array is ignored.
     */
    private void setPanelVisible( CPanel panel, boolean value ) {
        // Maintain visible state of Palettes.
        if (panel == null) return;

        Component[] arr = panel.getComponents();
        if (arr == null) return;

        for ( int index=0; index < arr.length; index++ ) {
            // Tabbed palettes keep their own visibility; every other component gets the new one.
            if (!( arr[index] instanceof CTabbedPane ))
                arr[index].setVisible( value );
        }
    }

    public boolean isMenuVisible() { return m_ui.isMenuShown() ; }
    public boolean isStatusBarVisible() { return m_ui.isStatusShown() ; }

    /**
     * Shows or hides the whole south panel and both status bars, tells the UI, validates, and
     * saves the setting to the profile.
     */
    public void setStatusBarVisible ( final boolean visible ) {
        if (m_southPanel != null)
            m_southPanel.setVisible( visible );
        m_ui.applyStatusVisibility( visible ) ;

        if (m_statusBar != null)
            m_statusBar.setVisible( visible );
        if (m_clbStatusBar != null)
            m_clbStatusBar.setVisible( visible );
        getContentPane().validate();
        writeProfile() ;
    }

    /**
     * Turns a property change into a VueEvent of kind 4: "ERROR" from the server control becomes
     * code 9001, everything else 9000, with the new value cast to String. It then rebroadcasts it.
     */
    public void propertyChange( PropertyChangeEvent e )  {
        // If the source is from the server connection, generate a VueEvent for it.
        VueEvent ve;
        if ( e.getSource() == getServerControl() ) {
            if ( e.getPropertyName().equals( "ERROR" ) )
                ve = new VueEvent( 4, 9001, this, (String)e.getNewValue() );
            else
                ve = new VueEvent( 4, 9000, this, (String)e.getNewValue() );
        }
        else
            ve = new VueEvent( 4, 9000, this, (String)e.getNewValue() );
        getVueBroadcaster().notifyListeners( ve );
    }


    /**
     * Drops the frame's references and empties the history. Afterwards getController2,
     * getServerControl and the broadcaster getters return null, so it must run after all teardown
     * that uses them.
     */
    private void clearFields() {
        m_applet = null;
        m_parentFrame = null;

        m_controller = null;
        m_control = null;
        m_profile = null;
        m_scriptManager = null;

        m_vueBroadcaster = null;
        m_mrkBroadcaster = null;
        m_clbBroadcaster = null;

        m_history.removeAllElements();
    }

    /**
     * Close the frame.
     */
    public void close() {
        closeFrame(false);
    }

    /**
     * Shuts down the top-level frame. It optionally saves markups, saves the markup profile, marks
     * the session non-restorable and stops the GUI. If the session is already closed, it stops
     * there. Otherwise it silences the broadcaster, saves the window position, closes the session,
     * and destroys views on the UI thread. Finally it clears fields and hands every remaining
     * registered VueFrame to its root job group.
     */
    public void closeFrame( boolean saveMarkups )  {
        if (saveMarkups) {
            try {
                getController2().saveMarkup(false);
            } catch (Exception ex) {
                Messages.error("Markup save failed", ex);
            }
        }

        // Save the markup profile of the active bean.
        if (getActiveVueBean().isMarkupModeEnabled()) {
            getActiveVueBean().getMarkupBean().saveProfile();
        }

        //Tell the server that we are exiting explicitly...
        getServerControl().setRestorable(false);

        stopGui();

        // A session that is already closed means this teardown has run before, so the rest is
        // skipped.
        if (getServerControl().isSessionClosed())
            return ;

        //Stop listening to all those disappearing Views
        getVueBroadcaster().setBroadcast(false);
        getVueBroadcaster().destroy();

        // The position is written into the profile before the session is closed.
        saveFramePosition() ;
        try {
            getServerControl().sessionClose();
            Messages.msg("Session closed");
        } catch (Exception e) {
            Messages.error( "Could not close session for some reason", e);
        }

        Runnable disposeViews = new DestroyViewsTask(this);

        // DestroyViewsTask runs directly on the UI thread, otherwise through invokeAndWait, so
        // views are gone before clearFields nulls the references.
        if (GUIFactory.getUtilities().isEventDispatchThread())
            disposeViews.run();
        else {

            try {
                GUIFactory.getUtilities().invokeAndWait(disposeViews);
            } catch ( Exception e ) {
                Messages.error( "Could not destroy views!", e );
            }
        }

        clearFields() ;
        Util.removeStaticProperties(this);

        // Kick all job group pending children
        Object[] allVueFrames = Util.getAllStaticProperties("VueFrame");
        // Each frame still registered under "VueFrame" is added to its own root job group, if it
        // has one; the in-code comment ties this to finishing pending commands before close.
        for (int i = 0; i < allVueFrames.length; i++) {
            VueFrame adjacentVueFrame = (VueFrame) allVueFrames[i];
            if (adjacentVueFrame != null) {
                JobGroup jg = JobGroup.getRootJobGroup(adjacentVueFrame, false);
                if (jg != null)
                    jg.add(adjacentVueFrame);  // add this frame to its parent so the close happens after pending commands!
            }
        }

        Messages.msg("Frame closed.");
    }

    public void stopGui()
    {
        GUIFactory.stop();
    }

    public void run() {
        GUIFactory.start();
    }

    /**
     * Tears down a child frame: saves markups, silences and destroys the broadcaster, and runs
     * DestroyFrameTask on the UI thread. It then clears fields, kills the root job group and
     * removes static properties. Unlike closeFrame, it never closes the server session, which the
     * child shares with its parent.
     */
    public void destroy2() {

        try {
            getController2().saveMarkup(false);
        } catch (Exception ex) {
            Messages.error("Markup save failed", ex);
        }

        getVueBroadcaster().setBroadcast(false);
        getVueBroadcaster().destroy();

        Runnable disposeControls = new DestroyFrameTask(this);
        if (GUIFactory.getUtilities().isEventDispatchThread()) {
            disposeControls.run();
        } else {
            try {
                GUIFactory.getUtilities().invokeAndWait(disposeControls);
            } catch ( Exception e ) {
                Messages.error("Failed to destroy frame properly", e);
            }
        }

        clearFields();

        JobGroup.killRootJobGroup(this);
        Util.removeStaticProperties(this);
    }

    /**
     * Takes the help URL from profile key "FILE_<language>", then "FILE_en", then a built path
     * under help/en/ whose product folder depends on 3D support. The built path is resolved
     * against the code base or the server host. The URL is opened through the applet context in a
     * new window, or through rundll32 on Windows. Any failure shows an error dialog quoting the
     * URL.
     */
    public void showHelp() {
        String helpUrl = null;

        //The help location can be set in the profile, per language.
        //Get the language code first
        String locale = Resources.getLocale().getLanguage();
        //Language
        locale = FILE_SECTION + "_" + locale;

        //then retrieve what is set at the right key
        helpUrl = getProfile2().getString(HELP_SECTION, locale, "");

        if (helpUrl == null || helpUrl.trim().length() == 0) {
            locale = FILE_SECTION + "_" + "en"; // Default to English
            helpUrl = getProfile2().getString(HELP_SECTION, locale, "");

            // otherwise fall back to the default help

            if (helpUrl == null || helpUrl.trim().length() == 0) {
                String product = getProduct().is3DSupported() ? "smpro" : "pro";
                String helpPath = "help/en/"+product+"/AutoVueOnLineHelp.html";
                try
                {
                    // Try with APPLET Context base
                    URL url = new URL(getApplet().getCodeBase(), helpPath);
                    helpUrl = url.toExternalForm();
                }
                catch (Exception e1)
                {
                    // Try with the host connected by assuming structure http://host/jvue/help/
                    String jVueHost = getServerControl().getHost();
                    int ix = jVueHost.indexOf("://");
                    if (ix >= 0)
                        jVueHost = jVueHost.substring(ix + "://".length());
                    ix = jVueHost.indexOf(":");
                    if (ix >= 0)
                        jVueHost = jVueHost.substring(0, ix);
                    ix = jVueHost.indexOf("/");
                    if (ix >= 0)
                        jVueHost = jVueHost.substring(0, ix);
                    helpUrl = "http://" + jVueHost + "/jvue/" + helpPath;
                }
            }
        }

        try {
            //Open document in html browser.
            AppletContext ctx = null;
            try
            {
                // An applet without a context throws here; the exception is ignored and ctx stays
                // null.
                ctx = getApplet().getAppletContext();
            }
            catch (Exception ignored)
            {
            }

            // With neither an applet context nor Windows, nothing is opened and no message is
            // shown.
            if (ctx != null)
                ctx.showDocument(new URL(helpUrl), "__blank");
            else if (JavaVendor.isWindows())
                Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", helpUrl});
        } catch (Exception e) {
            // The failing URL is wrapped in brackets and placed into the "ERROR_FILENOTFETCHED"
            // pattern.
            Object[] args = {"[" + helpUrl + "]"};
            MessageFormat format = new MessageFormat(Resources.loadFrameString("ERROR_FILENOTFETCHED"));

            GUIFactory.createOptionPane().
                showMessageDialog(
                    getActiveVueBean().getClientArea(),
                    format.format( args ),
                    Resources.loadFrameString( "ERROR_ERROR" ),
                    0
                );
        }
    }

    /**
     * Creates the manager on first call, and again once the current one has completed; each new
     * manager is added to the frame's root job group. The lock makes concurrent callers share one
     * instance.
     */
    public final ScriptManager getScriptManager() {
        // Lazy initialize
        synchronized(m_scriptManagerLock) {
            if (m_scriptManager == null || m_scriptManager.isCompleted()) {
                m_scriptManager = new ScriptManager(this);
                JobGroup root = JobGroup.getRootJobGroup(this);
                root.add(m_scriptManager);
            }
            
            return m_scriptManager;
        }
    }

    /**
     * Collaboration stays off when the profile sets Collaboration/DONOTDISTURB, or when the
     * applet's collaboration info starts with "disable" in any case. Otherwise it is enabled only
     * if the product supports real-time collaboration.
     */
    private void initCollaboration() {
        boolean disable = getProfile2().getBoolean("Collaboration", "DONOTDISTURB", false);

        if (!disable) {
            String clbInfo = getApplet().getCollaborationInfo();
            if (clbInfo != null)
                disable = clbInfo.toLowerCase().startsWith("disable");

            if (!disable && getProduct().isRealTimeCollaborationSupported()) {
                getController2().enableCollaboration(true);
            }
        }
    }

    /**
     * Stores the flag and broadcasts it as a VueModelEvent with code 33 and a Boolean parameter.
     */
    public void setCrossProbe(boolean on) {
        m_crossProbe = on;
        VueModelEvent event = new VueModelEvent(33, this, null, new Boolean(m_crossProbe));
        getVueBroadcaster().notifyListeners(event);
    }

    public boolean isCrossProbe() {
        return m_crossProbe;
    }

    /**
     * Disposes child frames, then releases each view after clearing its owner, and drops the list;
     * failures there are logged. Finally it resets the active view, the shared right-click
     * listener and the trigger map. It is reached through clearViewsOf.
     */
    private void clearViews() {
        // Nuke all child frames (as my clients no longer can see them!)
        disposeChildFrames();

        try {
            // Dispose of the views (so we clear out the models)
            if (m_views != null) {
                Enumeration enumV = m_views.elements();
                
                while (enumV.hasMoreElements()) {
                    AbstractInternalFrame view = (AbstractInternalFrame)enumV.nextElement();
                    view.setOwner((VueFrame)null) ;
                    view.release() ;
                }
                m_views = null;
            }
        } catch (Exception ex) {
            Messages.error("Client VIEWS clean-up failed", ex);
        }

        m_activeView = null;
        m_rmbListener = null;
        m_hashComponentTrigger.clear();
    }

    /**
     * Boolean(String) is true only for "true" in any case, so an absent or other CacheUI value
     * disables caching.
     */
    private boolean isCacheUi() {
        return (new Boolean(getApplet().getCacheUI())).booleanValue() ;
    }

    /**
     * Frames whose server, GUI kit, GUI file, locale and look-and-feel parameters all match build
     * the same key, e.g. "JVUESERVER=h;GUIKIT=k;GUIFILE=f;LOCALE=l;SWINGLAF=x"; a null parameter
     * appears as "null".
     */
    private String buildUiCacheKey() {
        StringBuffer sb = new StringBuffer() ;

        sb.append("JVUESERVER=" + m_applet.getJVueServer()) ;
        sb.append(";GUIKIT=" + m_applet.getGuiKit()) ;
        sb.append(";GUIFILE=" + m_applet.getGuiFile()) ;
        sb.append(";LOCALE=" + m_applet.getLocale()) ;
        sb.append(";SWINGLAF=" + m_applet.getLookAndFeel()) ;

        return sb.toString() ;
    }

    /**
     * Removes the window listener, hides and disposes the window, then either saves the UI into
     * the static cache, replacing any entry with the same key, or releases it. A UI cached here is
     * picked up by a later initView with the same key. Exceptions are logged.
     */
    private void disposeFrame(boolean cacheFrame) {
        try {
            // Removes the window listener.
            removeWindowListener(m_windowListener);
            m_windowListener = null;

            setVisible( false );
            dispose();

            if (cacheFrame && isCacheUi())
            {
                m_ui.saveState() ;
                cachedUis.put(buildUiCacheKey(), m_ui) ;
            }
            else
                m_ui.release() ;
        }
        catch ( Exception e )
        {
            Messages.error( "Client UI clean-up failed", e );
        }
    }

    /**
     * A null property removes the entry instead of storing null.
     */
    public void setStaticProperty (Object propertyName, Object property) {
        if (property == null) {
            Util.removeStaticProperty(this, propertyName);
        } else {
            Util.putStaticProperty(this, propertyName, property);
        }
    }

    public Object getStaticProperty (Object propertyName) {
        return Util.getStaticProperty(this, propertyName);
    }

    // Falls back to AV_LONGNAME when the configured long name is missing from resources
    public String getProductName() {
        // The profile value RUNTIME/JVUE_LONGNAME is itself a resource key, defaulting to
        // "AV_LONGNAME"; the resolved text is used unless it is blank.
        final String jvueLongNameKey = "JVUE_LONGNAME" ;
        final String avLongNameKey = "AV_LONGNAME" ;

        String productName = Resources.loadFrameString(getProfile2().
                getString("RUNTIME", jvueLongNameKey, avLongNameKey)) ;

        if (productName == null || productName.trim().length() == 0)
            productName = Resources.loadFrameString(avLongNameKey) ;

        return productName ;
    }

    /**
     * Writes the window bounds as "x,y,width,height", e.g. "100,50,800,600", to
     * Options/FramePosition; embedded frames are skipped.
     */
    private void saveFramePosition() {
        if (!isEmbedded()) {
            Rectangle bounds = getBounds();

            String separator = "," ;
            String geo = "" + bounds.x + separator + bounds.y +
                                          separator + bounds.width + separator + bounds.height ;
            getProfile2().addString("Options", "FramePosition", geo);
        }
    }

    /**
     * Applies a saved "x,y,width,height" string and returns true only when all four values parse;
     * too few tokens or non-numbers are logged at debug level and give false.
     */
    private boolean restoreFramePosition() {
        if (!isEmbedded()) {
            String geo = getProfile2().getString("Options", "FramePosition", null) ;
            if (geo != null) {
                try {
                    StringTokenizer st = new StringTokenizer(geo, ",") ;

                    setBounds(Integer.parseInt(st.nextToken()),
                            Integer.parseInt(st.nextToken()),
                            Integer.parseInt(st.nextToken()),
                            Integer.parseInt(st.nextToken())) ;
                    return true ;
                }
                catch (Exception ex) {
                    Messages.debugMsg("Failed to restore frame position", ex) ;
                }
            }
        }
        return false  ;
    }

    /**
     * In markup mode, collects the markup properties whose CSI_DocName matches a current markup's
     * name into an array sized by the markup count; unmatched slots stay null. It then pushes an
     * entry with the file name, view state and those properties.
     */
    public void pushHistory() {
        Property[] props = null;
        if (getActiveVueBean().isMarkupModeEnabled()) {
            Property[] markupProps = getActiveVueBean().getMarkupProperty().getChildrenWithName("Markup");
            Markup[] markups = getActiveVueBean().getMarkupBean().getMarkups();

            props = new Property[markups.length];
            try {
                int index = 0;
                for (int ix = 0; ix < markupProps.length; ix++) {
                    for (int ix2 = 0; ix2 < markups.length; ix2++) {
                        String markupName = markupProps[ix].getSinglePropertyValue("CSI_DocName");
                        if (markupName != null && markupName.equals(markups[ix2].getName())) {
                            props[index] = markupProps[ix];
                            index ++;
                        }
                    }
                }
            } catch (Exception ignored) {
                // More matches than markups, e.g. two properties with the same name, overflow the
                // array; the exception sets props to null so the entry is pushed without markup
                // properties.
                props = null;
            }
        }

        HistoryEntry entry = new HistoryEntry(this, getActiveVueBean().getFileInfo().getFileName(), 
                                                getActiveVueBean().getController().getViewState(),
                                                props) ;
        m_history.push(entry) ;
    }

    public boolean hasHistory() {
        return !m_history.empty();
    }

    /**
     * Returns the file names of entries that carry markup properties, oldest first; null when the
     * history is empty and an empty array when no entry has properties.
     */
    public String[] getHistoryNames()
    {
        if (m_history.empty())
            return null;

        Vector grp = new Vector();
        for (int ix = 0; ix < m_history.size(); ix++)
        {
            HistoryEntry entry = (HistoryEntry)m_history.elementAt(ix);
            Property[] markupProps = entry.getProperties();
            if (markupProps != null)
                grp.addElement(entry.getFileName());
        }
        String[] markupNames = new String[grp.size()];
        grp.copyInto(markupNames);

        return markupNames;
    }
    public void popHistoryTo(String markupName) {
        while (hasHistory()) {
            HistoryEntry entry = (HistoryEntry)m_history.pop();
            // Entries are popped down to the newest one with that name, which is restored; when
            // no entry has the name, the whole history is dropped.
            if (entry.getFileName().equals(markupName))
            {
                restoreHistoryState(entry);
                break;
            }
        }
    }

    /**
     * Restores and removes the newest entry; an empty history is a no-op.
     */
    public void popHistory() {
        if (hasHistory())
            restoreHistoryState((HistoryEntry)m_history.pop()) ;
    }

    /**
     * Reloads the file only when its name differs, then sets the page, then the view state through
     * the 3D or 2D controller as the stored type requires. The stored markup properties are
     * restored last.
     */
    private void restoreHistoryState(HistoryEntry entry) {
        String fileName = entry.getFileName();

        ViewState vs = entry.getViewState() ;

        // Push back file if different
        if (!fileName.equals(getActiveVueBean().getFileInfo().getFileName())) {
            DocID docID = new DocID(fileName, getApplet().getDMS()) ;
            getActiveVueBean().setFile(docID) ;
        }

        // Set segment if different
        if (vs.getPage() != getActiveVueBean().getPage())
            getActiveVueBean().setPage(vs.getPage()) ;

        // Finally restore viewstate if different
        if (!vs.equals(getActiveVueBean().getController().getViewState())) {
            if (vs instanceof ViewState3D)
                getActiveVueBean().getController().get3DController().setViewState((ViewState3D)vs, true) ;
            else
                getActiveVueBean().getController().setViewState(vs) ;
        }

        Property[] props = entry.getProperties();
        if (props != null)
            getController2().restoreProperties(props, true);
    }

    /**
     * Gives LibraryLoader a TempDirInput bound to this frame; the constructor does this before
     * connecting to the server.
     */
    private void setupTempDir() {
        LibraryLoader.setTempDirInput(new TempDirInput(this)) ;
    }


    // Adjust the number of columns of the north panel to fit its width
    private void relayoutNorthPanel() {
        // Packs tools into rows by preferred width and uses the smallest completed row as the
        // column count. At width 300 with four 120-wide tools, the first row takes two, so two
        // columns. The final row is not counted. A tool wider than the panel gives 0, and the
        // floor below makes it 1.
        if (m_northPanel != null) {
            Component[] northTools = m_northPanel.getComponents();
            if (northTools.length < 2)
                return;

            Dimension dim = m_northPanel.getSize();
            int maxCol = northTools.length;

            int colCount = 0;
            int lastColCount = 0;
            for (int ix = 0; ix < northTools.length; ix ++) {
                Component tool = northTools[ix];
                colCount += tool.getPreferredSize().width;
                if (dim.width > colCount)
                    lastColCount ++;
                else {
                    colCount = tool.getPreferredSize().width;
                    maxCol = Math.min(maxCol, lastColCount);
                    lastColCount = 1;
                }
            }
            maxCol = Math.max(maxCol, 1);

            m_northPanel.setLayout(new StackLayout(maxCol, 0, 0, 0));
            m_northPanel.invalidate();
            validate();
        }
    }

    private FileBrowser createFileBrowser() {
        return new VueFileBrowser(this) ;
    }


    // Access for the helper classes of this package
    static JVue getAppletOf(VueFrame frame) { return frame.m_applet ; }
    /**
     * Package-level static accessors let helper classes such as the tasks and listeners reach this
     * frame's private fields and methods.
     */
    static VueFrame getParentOf(VueFrame parent) { return parent.m_parentFrame ; }

    static String readUiFile(String fileName) { return readLocalUi(fileName) ; }

    static boolean restoreBoundsOf(VueFrame frame) { return frame.restoreFramePosition() ; }
    static void relayoutNorthOf(VueFrame frame) { frame.relayoutNorthPanel() ; }
    static void clearViewsOf(VueFrame frame) { frame.clearViews() ; }
    /**
     * cacheFrame true keeps the UI in the static cache when caching is on; otherwise the UI is
     * released.
     */
    static void disposeOf(VueFrame frame, boolean cacheFrame) {frame.disposeFrame(cacheFrame) ; }
}
