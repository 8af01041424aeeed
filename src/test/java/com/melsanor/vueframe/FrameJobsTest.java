/*
 * Exercises the main VueFrame end to end. Each test starts a viewer on a served document, runs one
 * job the way the program starts it (a menu item, the controller or a frame call), then checks the
 * frame, the bean, the profile file or the server's session. The menu bar is compared as a joined
 * string of titles. Opens go through the frame's controller and wait for the viewer to go idle,
 * and the server's session is looked up from the frame's current session id. The stop method
 * closes any viewer a test opened.
 */
package com.melsanor.vueframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.DocID;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.core.SessionID;
import com.melsanor.jvue.Ui;
import com.melsanor.jvue.Viewer;
import com.melsanor.stub.Session;
import com.melsanor.stub.Controller;
import com.melsanor.vueaction.VueActionBookmarks;
import com.melsanor.vueaction.VueActionExitCompareMode;
import com.melsanor.vueaction.VueActionFileExit;
import com.melsanor.vueaction.VueActionHelp;
import com.melsanor.vueaction.VueActionOptionsBars;
import com.melsanor.vueaction.VueActionViewZoom;
import com.melsanor.vueaction.dialogs.AboutDialog;
import com.melsanor.vueaction.dialogs.AuthorizationDialog;
import com.melsanor.vueaction.dialogs.PasswordDialog;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.UnsupportedFeatureException;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.VueMouseToolManager;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueStateListener;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/** The main window's jobs, each started as the user starts it, checked on the frame, the bean and the stand-in server. */
public class FrameJobsTest {
    /**
     * Stays null until a test opens a viewer, which is why stop checks for null.
     */
    private Viewer viewer;

    @After
    public void stop() throws Exception {
        if (viewer != null)
            viewer.close();
    }

    private VueFrame frame() {
        return viewer.frame();
    }

    /** The menu bar titles, joined by '|'. */
    private String menus() {
        // Every title is followed by '|', so File and Help give "File|Help|" and an empty bar
        // gives "".
        JMenuBar bar = (JMenuBar) frame().getRootPane().getCMenuBar();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bar.getMenuCount(); i++)
            sb.append(bar.getMenu(i).getText()).append('|');
        return sb.toString();
    }

    /** Opens the document as the File menu's actions do, and waits until it is shown. */
    private void open(DocID doc) throws Exception {
        // viewer.idle returns once the viewer's queued work is done, so callers can read the bean
        // and title right away.
        frame().getController2().openDocument(doc, true, false);
        viewer.idle();
    }

    private Session session() {
        // The id is read afresh on each call, so after a session is reopened this returns the new
        // session.
        return viewer.server.getSession(frame().getServerControl().getSessionID());
    }

    @Test
    public void startConnectsAndShowsTheDocument() throws Exception {
        viewer = Viewer.open("sample.dxf");
        // The title must end with the document name and the session must hold one document; the
        // menu bar must show the seven default menus and the page must be 100 wide.
        assertTrue(frame().getTitle().endsWith(" - sample.dxf"));
        assertEquals(1, session().getDocuments().length);
        assertEquals("File|Edit|View|Tools|Collaboration|Window|Help|", menus());
        assertTrue(viewer.bean().getPageSize().getWidth() == 100);
    }

    @Test
    public void reloadedUiDefinitionRebuildsTheMenus() throws Exception {
        viewer = Viewer.open("sample.dxf");
        File ui = new File(viewer.docs.getParentFile(), "small.gui");
        // A minimal GUI definition holds one mode, one File menu and the exit action. After
        // loading it, activating the active view again rebuilds the menu bar, leaving only
        // "File|".
        Files.write(ui.toPath(), "mode 0 : FILE\nmenu FILE IDS_MENU_FILE\nvueaction.VueActionFileExit\n".getBytes("UTF-8"));
        frame().loadGuiFile("file://" + ui.getPath());
        frame().activateView(frame().getActiveView());
        assertEquals("File|", menus());
        assertNotNull(Ui.menuChoice(frame(), VueActionFileExit.class, 0));
    }

    @Test
    public void boardSwitchesToTheEcadMode() throws Exception {
        viewer = Viewer.open("sample.dxf");
        // Opening a board file must add an ECAD menu, and opening the drawing again must bring
        // back the default menus.
        open(new DocID("sample.brd"));
        assertTrue(menus(), menus().indexOf("ECAD|") >= 0);
        open(new DocID("sample.dxf"));
        assertEquals("File|Edit|View|Tools|Collaboration|Window|Help|", menus());
    }

    @Test
    public void toolbarsAndStatusBarHideAndTheProfileKeepsIt() throws Exception {
        viewer = Viewer.open("sample.dxf");
        // doClick(0) runs each item directly from the test thread. Choice 0 must hide the tool
        // bars and choice 1 the status bar, and each state must reach the profile, read with a
        // default of true so that an unwritten key fails.
        Ui.menuChoice(frame(), VueActionOptionsBars.class, 0).doClick(0);
        assertFalse(frame().isMenuVisible());
        assertFalse(frame().getProfile2().getBoolean("Options", "ShowToolbars", true));
        Ui.menuChoice(frame(), VueActionOptionsBars.class, 1).doClick(0);
        assertFalse(frame().isStatusBarVisible());
        assertFalse(frame().getProfile2().getBoolean("Options", "ShowStatusBar", true));
    }

    @Test
    public void opensServerLocalAndUploadedDocuments() throws Exception {
        viewer = Viewer.open("sample.dxf");
        open(new DocID("sample.png"));
        assertEquals(1, viewer.bean().getFileType());
        open(new DocID(new File(viewer.docs, "sample.gif").toURI().toString()));
        assertTrue(frame().getTitle().endsWith("sample.gif"));
        File local = new File(Files.createTempDirectory("client").toFile(), "mine.png");
        Files.copy(new File(viewer.docs, "sample.png").toPath(), local.toPath());
        open(new DocID("upload://" + local.getPath()));
        assertTrue(new File(viewer.docs, "mine.png").isFile());
        assertTrue(frame().getTitle().endsWith("mine.png"));
    }

    @Test
    public void historyGoesBackToTheDocumentAndPage() throws Exception {
        viewer = Viewer.open("sample.dxf");
        // The current document is saved before the next open; one pop returns to it and leaves no
        // history behind.
        frame().pushHistory();
        open(new DocID("sample.png"));
        assertTrue(frame().hasHistory());
        frame().popHistory();
        assertEquals("sample.dxf", viewer.bean().getFileInfo().getFileName());
        assertFalse(frame().hasHistory());
    }

    @Test
    public void failedOpenShowsTheServersReason() throws Exception {
        viewer = Viewer.open("sample.dxf");
        Files.write(new File(viewer.docs, "notes.txt").toPath(), "notes".getBytes());
        // Each name is paired with the message its failure must show: a missing file, a format the
        // server refuses, and an existing file once the server has stopped.
        String[] opened = { "nosuch.dxf", "notes.txt", "sample.png" };
        String[] told = { "The file was not found.", "The file format is not supported.", "The server reported an error." };
        for (int i = 0; i < opened.length; i++) {
            // The server is stopped only before the third open, so the first two failures come
            // from the running server.
            if (i == 2)
                viewer.server.stop();
            frame().getController2().openDocument(new DocID(opened[i]), true, false);
            // Each error dialog is disposed before the next open, so that Ui.window finds the new
            // one.
            JDialog shown = (JDialog) Ui.window(JDialog.class);
            String texts = Ui.texts(shown.getContentPane());
            shown.dispose();
            assertTrue(texts, texts.indexOf(told[i]) >= 0);
        }
    }

    @Test
    public void windowWhoseFirstOpenFailedShowsTheNextDocumentsWhole() throws Exception {
        // Viewer.serve starts only the server, so start can be given a missing file; the failed
        // first open leaves an error dialog, which is closed before the next open.
        viewer = Viewer.serve();
        viewer.start(new String[] { "JVueServer=socket://localhost:" + viewer.server.getPort(), "FileName=nosuch.dxf" });
        ((JDialog) Ui.window(JDialog.class)).dispose();
        open(new DocID("sample.gif")); // the profile's image options differ from the server's: they are sent before its page shows
        // No dialog may be showing after the image opens, and the drawing opened next must fill
        // its bookmarks table with one row.
        for (Window w : Window.getWindows())
            assertFalse(w instanceof JDialog && w.isShowing());
        open(new DocID("sample.dxf"));
        assertEquals(1, Ui.table(frame(), VueActionBookmarks.class).getRowCount());
    }

    @Test
    public void aboutShowsProductAndServer() throws Exception {
        viewer = Viewer.open("sample.dxf");
        // Help choice 1 opens the About dialog, whose joined texts must name the product and the
        // server host, a non-blank build after "Server build ", and an empty serial number line.
        Ui.click(Ui.menuChoice(frame(), VueActionHelp.class, 1));
        Window about = Ui.window(AboutDialog.class);
        String texts = Ui.texts(about);
        assertTrue(texts, texts.indexOf("Document Viewer") >= 0 && texts.indexOf("localhost") >= 0);
        // (?s) lets .* cross line breaks, so the build line may sit anywhere in the joined texts.
        assertTrue(texts, texts.matches("(?s).*Server build \\S.*") && texts.indexOf("Serial number: \n") >= 0);
        about.dispose();
    }

    @Test
    public void exitClosesTheSessionAndSavesThePosition() throws Exception {
        viewer = Viewer.open("sample.dxf");
        final VueFrame frame = frame();
        // Kept before the exit so that the server can still be asked about this session after the
        // frame has closed; the wait polls until the server drops it.
        final SessionID id = frame.getServerControl().getSessionID();
        Ui.click(Ui.menuChoice(frame, VueActionFileExit.class, 0));
        Ui.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(viewer.server.getSession(id) == null);
            }
        });
        assertFalse(frame.isVisible());
        // The first file listed in the profiles folder is read and must hold the saved
        // FramePosition.
        File[] profiles = new File(viewer.docs.getParentFile(), "profiles").listFiles();
        String ini = new String(Files.readAllBytes(profiles[0].toPath()), "UTF-8");
        assertTrue(ini, ini.indexOf("FramePosition=") >= 0);
    }

    @Test
    public void compareShowsBothDrawingsBehindItsGateAndExitRestores() throws Exception {
        viewer = Viewer.open("sample.dxf");
        final VueFrame frame = frame();
        // compareFile must throw UnsupportedFeatureException; if it returns normally, the test
        // fails.
        try {
            frame.compareFile(new DocID("sample.gif"));
            throw new AssertionError("compare without licence");
        } catch (UnsupportedFeatureException e) {
            // the gate stays
        }
        // The compare view is then built by hand: a second bean on the frame's format, a
        // CompareVueBean over both beans, a history entry for the left document, and the setup
        // task run on the event thread.
        VueBean left = frame.getActiveVueBean();
        VueBean right = new VueBean(frame.getFormat());
        CompareVueBean compare = new CompareVueBean(left, right);
        CompareInternalFrame view = new CompareInternalFrame(frame, left, right, compare);
        view.setHistoryEntry(new HistoryEntry(frame, left.getFileInfo().getFileName(), left.getController().getViewState(), null));
        frame.attachBean(right);
        frame.attachBean(compare);
        right.setFile(new DocID("sample.gif"));
        EventQueue.invokeAndWait(new CompareSetupTask(frame, view, left, right, compare));
        assertTrue(frame.getActiveView() == view);
        // Compare mode drops the Collaboration menu, and exiting compare mode must bring back a
        // VueInternalFrame, the full menu bar and the left drawing.
        assertEquals("File|Edit|View|Tools|Window|Help|", menus());
        Ui.menuChoice(frame, VueActionExitCompareMode.class, 0).doClick(0);
        viewer.idle();
        assertTrue(frame.getActiveView() instanceof VueInternalFrame);
        assertEquals("File|Edit|View|Tools|Collaboration|Window|Help|", menus());
        assertEquals("sample.dxf", viewer.bean().getFileInfo().getFileName());
    }

    @Test
    public void childFrameShowsItsDocumentAndExitLeavesTheParent() throws Exception {
        viewer = Viewer.open("sample.dxf");
        // Constructing a child frame registers it with its parent and opens its document in the
        // same session, hence two documents.
        VueFrame child = new VueFrame(frame(), new DocID("sample.png"));
        assertEquals(child, frame().getChildFrames()[0]);
        assertEquals(1, child.getActiveVueBean().getFileType());
        assertEquals(2, session().getDocuments().length);
        Ui.menuChoice(child, VueActionFileExit.class, 0).doClick(0);
        viewer.idle();
        assertFalse(child.isVisible());
        // Once the only child exits, the parent reports null rather than an empty array and stays
        // visible.
        assertNull(frame().getChildFrames());
        assertTrue(frame().isVisible());
    }

    /** Replaces the program's applet context by one that notes the pages it is asked to show. */
    private URL[] recordShownPages() {
        // A one-element array lets the handler store the last shown URL where the test can read
        // it.
        final URL[] shown = new URL[1];
        final URI base = new File(System.getProperty("user.dir")).toURI();
        // A dynamic proxy serves as the AppletStub and, by returning itself from getAppletContext,
        // also as the AppletContext. Methods ending in Base return the working directory; other
        // boolean methods return true and the rest return null.
        viewer.jvue.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { AppletStub.class, AppletContext.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
                        if (m.getName().equals("showDocument"))
                            shown[0] = (URL) args[0];
                        if (m.getName().equals("getAppletContext"))
                            return proxy;
                        if (m.getName().endsWith("Base"))
                            return base.toURL();
                        return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                }));
        return shown;
    }

    @Test
    public void helpShowsThePageTheProfileNamesElseTheOneBesideTheProgram() throws Exception {
        viewer = Viewer.open("sample.dxf");
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            // No browser: the program's own context fails, and Help > Contents says so.
            Ui.click(Ui.menuChoice(frame(), VueActionHelp.class, 0));
            JDialog box = (JDialog) Ui.window(JDialog.class);
            String texts = Ui.texts(box.getContentPane());
            box.dispose();
            // The message must name help.html as the page that could not be fetched.
            assertTrue(texts, texts.indexOf("help.html] could not be fetched") >= 0);
        }
        URL[] shown = recordShownPages();
        Ui.menuChoice(frame(), VueActionHelp.class, 0).doClick(0);
        // With no profile entry, the shown URL is a file beside the program; the page is read back
        // from disk and must end in /help.html and contain "Open from Server".
        String page = new String(Files.readAllBytes(new File(shown[0].toURI()).toPath()));
        assertTrue(page, shown[0].getPath().endsWith("/help.html") && page.indexOf("Open from Server") > 0);
        // A FILE_en entry in the HELP section replaces the page outright, and an empty entry falls
        // back to an OnLineHelp.html under help/en/pro/ in the working directory.
        frame().getProfile2().addString("HELP", "FILE_en", "http://localhost/manual.html");
        Ui.menuChoice(frame(), VueActionHelp.class, 0).doClick(0);
        assertEquals("http://localhost/manual.html", shown[0].toString());
        frame().getProfile2().addString("HELP", "FILE_en", "");
        Ui.menuChoice(frame(), VueActionHelp.class, 0).doClick(0);
        String beside = new File(System.getProperty("user.dir")).toURI() + "help/en/pro/";
        assertTrue(shown[0].toString(), shown[0].toString().startsWith(beside) && shown[0].toString().endsWith("OnLineHelp.html"));
    }

    /** Types the texts into the text fields of the shown dialog of the class, in order, and presses its first button. */
    private void answer(Class type, final String[] texts) throws Exception {
        final VueBasicDialog dialog = (VueBasicDialog) Ui.window(type);
        // Filling the fields in order and clicking button 0 happen in one event-thread task, so
        // the click follows the last text without other events in between.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < texts.length; i++)
                    ((JTextComponent) Ui.nth(dialog, JTextComponent.class, i)).setText(texts[i]);
                ((AbstractButton) dialog.getButton(0)).doClick(0);
            }
        });
    }

    @Test
    public void protectedDocumentOpensWithWhatTheServerAsksFor() throws Exception {
        viewer = Viewer.open("sample.dxf");
        frame().getController2().openDocument(new DocID("account.gif"), true, false);
        // The first answer is refused, which must show a denial and leave the bean without a file.
        // The second answer opens account.gif, and private.png then asks only for a password.
        answer(AuthorizationDialog.class, new String[] { "ann", "0000" });
        final JDialog[] denied = new JDialog[1];
        // The window is looked up again on each poll, since the first JDialog found may not be the
        // denial yet; denied keeps the last one found so it can be disposed.
        Ui.waitFor(() -> Ui.texts((denied[0] = (JDialog) Ui.window(JDialog.class)).getContentPane()).indexOf("Access to the file was denied.") >= 0);
        denied[0].dispose();
        assertNull(viewer.bean().getFileInfo());
        frame().getController2().openDocument(new DocID("account.gif"), true, false);
        answer(AuthorizationDialog.class, new String[] { "ann", "1234" });
        Ui.waitFor(() -> viewer.bean().getFileInfo() != null && viewer.bean().getFileInfo().getFileName().equals("account.gif"));
        frame().getController2().openDocument(new DocID("private.png"), true, false);
        answer(PasswordDialog.class, new String[] { "sesame" });
        Ui.waitFor(() -> viewer.bean().getFileInfo() != null && viewer.bean().getFileInfo().getFileName().equals("private.png"));
    }

    @Test
    public void lostSessionIsOpenedAgainWithTheDocument() throws Exception {
        viewer = Viewer.open("sample.dxf");
        // Collects the parameter of every state event, so the checks can see that both
        // SESSION_REOPEN and SESSION_UP occurred.
        final Vector states = new Vector();
        frame().getVueBroadcaster().addStateListener(new VueStateListener() {
            public void onStateEvent(VueEvent event) {
                states.addElement(event.getParameter());
            }
        });
        SessionID lost = frame().getServerControl().getSessionID();
        // Closes the frame's session directly on the server; regenerating the bean then makes a
        // request that meets the lost session.
        new Controller(viewer.server).sessionClose(lost, null, null, null);
        viewer.bean().regenerate(true);
        viewer.idle();
        // The dialog shown during the reopening is disposed before the checks.
        Ui.window(JDialog.class).dispose();
        assertTrue(states.toString(), states.contains("SESSION_REOPEN") && states.contains("SESSION_UP"));
        Session session = session();
        // The reopened session must have a new id and hold sample.dxf again.
        assertFalse(lost.equals(session.getID()));
        assertEquals("sample.dxf", session.getDocuments()[0].getFile().getName());
    }

    @Test
    public void rightClickShowsTheViewPopup() throws Exception {
        viewer = Viewer.open("sample.dxf");
        final Component area = viewer.bean().getClientArea();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // A button-3 press at (20, 20) marked as a popup trigger must show the VIEW popup,
                // which must hold the zoom action; the popup is hidden again afterwards.
                area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK, 20, 20, 1, true, MouseEvent.BUTTON3));
            }
        });
        JPopupMenu popup = (JPopupMenu) frame().getPopupMenu("VIEW");
        assertTrue(popup.isVisible());
        assertNotNull(Ui.find(popup, VueActionViewZoom.class));
        popup.setVisible(false);
    }

    @Test
    public void scriptCommandsRunInOrderOnTheFrameJobs() throws Exception {
        viewer = Viewer.open("sample.dxf");
        final Vector ran = new Vector();
        ScriptManager scripts = frame().getScriptManager();
        // Three jobs are queued in order, and each records its index together with the name of the
        // thread that ran it.
        for (int i = 0; i < 3; i++) {
            final Integer n = Integer.valueOf(i);
            scripts.execute(new Runnable() {
                public void run() {
                    ran.addElement(n + Thread.currentThread().getName());
                }
            });
        }
        viewer.idle();
        assertEquals(3, ran.size());
        // The first job must have run on a thread whose name starts with JobGroup, and the job
        // with index 2 must come last.
        assertTrue(ran.toString(), ((String) ran.elementAt(0)).startsWith("0JobGroup") && ((String) ran.elementAt(2)).startsWith("2"));
    }

    @Test
    public void topMouseToolTakesTheClickBeforeTheOnesBelow() throws Exception {
        viewer = Viewer.open("sample.dxf");
        final Vector got = new Vector();
        VueMouseToolManager tools = viewer.bean().getMouseToolManager();
        MouseAdapter below = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                got.addElement("below");
            }
        };
        MouseAdapter top = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                got.addElement("top");
                e.consume();
            }
        };
        // below sits on the default layer and top on the top layer, and top consumes every press
        // it sees.
        tools.setMouseListener(VueMouseToolManager.DEFAULT_LAYER, below);
        tools.setMouseListener(VueMouseToolManager.TOP_LAYER, top);
        final Component area = viewer.bean().getClientArea();
        Runnable press = new Runnable() {
            public void run() {
                area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 20, 20, 1, false, MouseEvent.BUTTON1));
            }
        };
        // The first press stops at top because it is consumed. After top is removed, the second
        // press reaches below, giving [top, below].
        EventQueue.invokeAndWait(press);
        tools.removeMouseListener(VueMouseToolManager.TOP_LAYER, top);
        EventQueue.invokeAndWait(press);
        assertEquals("[top, below]", got.toString());
    }
}
