/*
 * Starts the viewer either in a browser or stand-alone, where start wraps the applet in a Frame,
 * gives it a Stub acting as both stub and context, and calls init and start itself. init reads its
 * settings through getParameter, builds the root pane and then the VueFrame, and shows an error
 * label in that pane if the frame cannot be made. destroy closes the frame, and stand-alone also
 * disposes the window and may exit. Cookies live in a table that setCookie fills and getCookies
 * joins into one header-style string.
 */
package com.melsanor.jvue;

import com.melsanor.core.Property;
import com.melsanor.gui.CRootPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.util.CookieProvider;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;
import com.melsanor.vueframe.VueFrame;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The viewer applet: init opens the viewer frame (VueFrame) with the applet's parameters, or
 * shows why it could not. main runs it stand-alone, parameters given as Name=value arguments.
 */
public class JVue extends Applet implements CookieProvider {

    /**
     * Created in init; getContentPane dereferences it, so it must not be called before init.
     */
    private CRootPane m_rootPane;
    /**
     * Null until init succeeds, and again once destroy has run.
     */
    private VueFrame m_frame;
    /**
     * Cookie name to value; as a Hashtable it throws NullPointerException for a null name or
     * value.
     */
    private final Hashtable m_cookies = new Hashtable();

    /** The stand-alone window holding the applet; null in a browser. */
    private Frame m_window;
    private boolean m_exit;

    /**
     * Exit is set, so closing the window ends the program; the exception comes from building the
     * Stub's base URL.
     */
    public static void main(String[] args) throws MalformedURLException {
        start(args, true);
    }

    /** Runs the applet in a window of its own; with exit set, closing it ends the program. */
    static JVue start(String[] args, boolean exit) throws MalformedURLException {
        final JVue applet = new JVue();
        applet.m_exit = exit;
        // Applet.getParameter asks the stub, so it has to be set before init reads any parameter.
        applet.setStub(new Stub(applet, args));
        applet.m_window = new Frame("JVue");
        applet.m_window.add(applet);
        // Closing runs stop and then destroy, which disposes this window and exits when m_exit is
        // set.
        applet.m_window.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
            }
        });
        applet.m_window.setSize(400, 120);
        // Shown before init, which hides it again once a non-embedded VueFrame opens; if the frame
        // fails, the window stays up with the error label.
        applet.m_window.setVisible(true);
        // No browser drives this applet, so its life cycle calls are made here.
        applet.init();
        applet.start();
        return applet;
    }

    public void init() {
        // A non-numeric value makes parseInt throw NumberFormatException, which escapes init
        // because it comes before the try.
        String level = getParameter("DebugLevel");
        if (level != null)
            Messages.setDebugLevel(Integer.parseInt(level));
        // Locale, toolkit and look and feel are set before createRootPane and VueFrame are called
        // below.
        Resources.setLocale(getLocale());
        GUIFactory.setToolKit(getGuiKit());
        GUIFactory.setLookAndFeel(getLookAndFeel());
        m_rootPane = GUIFactory.createRootPane();
        setLayout(new BorderLayout());
        // The root pane is added as an AWT component, so the factory's object must be a Component
        // or this cast fails.
        add((Component) m_rootPane, BorderLayout.CENTER);
        validate();
        try {
            m_frame = new VueFrame(this);
            // Only a stand-alone window is hidden, and only when the viewer does not embed itself
            // in it.
            if (m_window != null && !m_frame.isEmbedded())
                m_window.setVisible(false);
        } catch (Exception e) {
            Messages.error("Viewer not started", e);
            // When the resource is missing, the label shows just the exception's text.
            String text = Resources.loadFrameString("ERROR_SERVER");
            getContentPane().add((Component) GUIFactory.createLabel((text != null ? text + ": " : "") + e, 1));
            getContentPane().validate();
        }
    }

    /** Closes the viewer frame; stand-alone, also the window (and the program when asked). */
    public void destroy() {
        // Clearing the field first means a second destroy finds null and does not close the frame
        // again.
        VueFrame frame = m_frame;
        m_frame = null;
        try {
            if (frame != null)
                frame.close();
        } finally {
            // In the finally block, so the window is disposed and the program can exit even when
            // close throws.
            if (m_window != null) {
                m_window.dispose();
                if (m_exit)
                    System.exit(0);
            }
        }
    }

    public CRootPane getRootPane() { return m_rootPane; }
    public Container getContentPane() { return m_rootPane.getContentPane(); }

    /**
     * Each getter returns the raw parameter or null when it is absent; stand-alone, names match
     * without regard to case.
     */
    public String getJVueServer() { return getParameter("JVueServer"); }
    public String getUserName() { return getParameter("UserName"); }
    public String getGuiFile() { return getParameter("GuiFile"); }
    public String getFileName() { return getParameter("FileName"); }
    public String getDMS() { return getParameter("DMS"); }
    public String getFormat() { return getParameter("Format"); }
    public String getEmbedded() { return getParameter("Embedded"); }
    public String getHeavyWeight() { return getParameter("HeavyWeight"); }
    public String getUseProxy() { return getParameter("UseProxy"); }
    public String getCookieForwarding() { return getParameter("CookieForwarding"); }
    public String getCollaborationInfo() { return getParameter("CollaborationInfo"); }
    public String getCacheUI() { return getParameter("CacheUI"); }
    public String getGuiKit() { return getParameter("GuiKit"); }
    public String getLookAndFeel() { return getParameter("LookAndFeel"); }
    public String getEnableEMF() { return getParameter("EnableEMF"); }

    /** The parameters named in DMSArgs (names separated by ';') as name/value properties, or null. */
    public Property[] getDMSArguments() {
        String names = getParameter("DMSArgs");
        if (names == null)
            return null;
        // Empty tokens are skipped, so "A;;B" gives two properties, A and B, each with a value
        // that is null when that parameter is missing.
        StringTokenizer tokens = new StringTokenizer(names, ";");
        // countTokens is taken before any token is consumed, so the array length matches the loop.
        Property[] args = new Property[tokens.countTokens()];
        for (int i = 0; i < args.length; i++) {
            String name = tokens.nextToken();
            args[i] = new Property(name, getParameter(name));
        }
        return args;
    }

    public String getCookie(String name) {
        // Null for a name never set.
        return (String) m_cookies.get(name);
    }

    public void setCookie(String name, String value) {
        m_cookies.put(name, value);
    }

    public String getCookies() {
        // Joined as "a=1; b=2" in the table's enumeration order, not the order of setting; empty
        // when there are none.
        StringBuffer cookies = new StringBuffer();
        for (Enumeration names = m_cookies.keys(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            if (cookies.length() > 0)
                cookies.append("; ");
            cookies.append(name).append('=').append(m_cookies.get(name));
        }
        return cookies.toString();
    }

    /** Stand-alone context: parameters from Name=value arguments, the working folder as code and document base. */
    private static class Stub implements AppletStub, AppletContext {
        private final Applet m_applet;
        private final URL m_base;
        private final Hashtable m_params = new Hashtable();
        private final Hashtable m_streams = new Hashtable();

        Stub(Applet applet, String[] args) throws MalformedURLException {
            m_applet = applet;
            // The working folder as a file URL serves as both document base and code base.
            m_base = new File(System.getProperty("user.dir")).toURI().toURL();
            for (int i = 0; i < args.length; i++) {
                // Splits at the first '=', so "FileName=x=y" stores key "filename" with value
                // "x=y"; arguments without '=' or starting with it are ignored, and a later
                // duplicate replaces an earlier one.
                int eq = args[i].indexOf('=');
                if (eq > 0)
                    m_params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
            }
        }

        public boolean isActive() { return true; }
        public URL getDocumentBase() { return m_base; }
        public URL getCodeBase() { return m_base; }
        /**
         * Lowercased like the stored keys, which makes the lookup case-insensitive.
         */
        public String getParameter(String name) { return (String) m_params.get(name.toLowerCase()); }
        public AppletContext getAppletContext() { return this; }
        public void appletResize(int width, int height) { m_applet.setSize(width, height); }

        public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
        public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
        /**
         * Only this stub's single applet can be found, and only by its exact name.
         */
        public Applet getApplet(String name) { return name.equals(m_applet.getName()) ? m_applet : null; }

        public Enumeration getApplets() {
            Vector applets = new Vector();
            applets.addElement(m_applet);
            return applets.elements();
        }

        public void showDocument(URL url) {
            showDocument(url, null);
        }

        /** Opens the page in the desktop's browser; fails (unchecked) where none can show it. */
        public void showDocument(URL url, String target) {
            try {
                // The target is ignored; Desktop throws when browsing is unsupported, and that
                // failure is rethrown as IllegalStateException.
                Desktop.getDesktop().browse(url.toURI());
            } catch (Exception e) {
                throw new IllegalStateException("Cannot show " + url, e);
            }
        }

        /**
         * Status text goes to the message log, since there is no browser status bar.
         */
        public void showStatus(String status) { Messages.msg(status); }

        public void setStream(String key, InputStream stream) {
            // A null stream removes the key because a Hashtable cannot hold null values.
            if (stream == null)
                m_streams.remove(key);
            else
                m_streams.put(key, stream);
        }

        public InputStream getStream(String key) { return (InputStream) m_streams.get(key); }
        public Iterator getStreamKeys() { return m_streams.keySet().iterator(); }
    }
}
