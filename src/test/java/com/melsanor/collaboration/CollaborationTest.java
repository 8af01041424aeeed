package com.melsanor.collaboration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.collaboration.event.CollaborationEventBroadcaster;
import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.User;
import com.melsanor.gui.SMessageWindow;
import com.melsanor.job.JobGroup;
import com.melsanor.jvue.Ui;
import com.melsanor.jvue.Viewer;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.TextSpec;
import com.melsanor.stub.StubServer;
import com.melsanor.vueconnection.ServerControl;
import com.melsanor.vuebean.VueBean;
import com.melsanor.util.Resources;
import com.melsanor.vueframe.DefaultVueBroadcaster;
import com.melsanor.vueaction.VueActionViewZoom;
import com.melsanor.vueaction.dialogs.PasswordDialog;
import com.melsanor.vueframe.VueFrame;
import com.melsanor.vuebean.event.VueModelEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Two clients of the stand-in server (started in-process) in one collaboration session; in some
 * tests also the program itself, its collaboration enabled behind the licence gate.
 */
public class CollaborationTest {
    private Viewer viewer;
    private StubServer server;
    private Client host;
    private Client guest;

    /** A client as the program joins it: server connection, viewer, and its collaboration. */
    private class Client {
        final ServerControl control;
        final VueBean bean = new VueBean("AUTO");
        final CollaborationBean clb;
        /**
         * Filled from the broadcaster's listener and read by the test thread; Vector's methods are
         * synchronized.
         */
        final Vector events = new Vector();

        Client(String user) throws Exception {
            control = new ServerControl(user, "socket://localhost:" + server.getPort());
            control.connect();
            control.sessionOpen();
            // 100 ms polls let changes arrive well within the 20 s of waitFor.
            control.getProfile().addInteger("Collaboration", "IdlePollingInterval", 100);
            control.getProfile().addInteger("Collaboration", "ActivePollingInterval", 100);
            bean.setServerControl(control);
            bean.setUser(user);
            bean.setProfile(control.getProfile());
            // Keyed on this client; close kills the same group.
            bean.setRootJobGroup(JobGroup.getRootJobGroup(this));
            bean.setVueEventBroadcaster(new DefaultVueBroadcaster());
            CollaborationEventBroadcaster broadcaster = new CollaborationEventBroadcaster();
            // Records every collaboration event, in the order received, for received() to search.
            broadcaster.addCollaborationEventListener(events::add);
            // What FrameController.enableCollaboration does once Product.isRealTimeCollaborationSupported().
            clb = new CollaborationBean(bean, broadcaster, null, null);
            bean.setCollaborationBean(clb);
        }

        /** The parameter of the first collaboration event of that code (and remote event code), or null. */
        Object received(int code, int remoteCode) {
            // The first match wins, so tests clear events before an action to see only what that
            // action caused.
            for (int i = 0; i < events.size(); i++) {
                CollaborationEvent e = (CollaborationEvent) events.elementAt(i);
                if (e.getEvent() == code && e.getParameter() instanceof RemoteEvent
                    && ((RemoteEvent) e.getParameter()).getEvent() == remoteCode)
                    return ((RemoteEvent) e.getParameter()).getParameter();
            }
            return null;
        }

        void close() throws Exception {
            // The bean and its jobs go before the server session is closed.
            bean.destroy();
            JobGroup.killRootJobGroup(this);
            control.sessionClose();
        }
    }

    @Before
    public void start() throws Exception {
        viewer = Viewer.serve();
        server = viewer.server;
        host = new Client("host");
        guest = new Client("guest");
        // The host shows sample.png, which a joining follower takes up.
        host.bean.setFile(new DocID("sample.png"));
    }

    @After
    public void stop() throws Exception {
        // Clients close before the viewer, so their sessions still reach the server it started.
        guest.close();
        host.close();
        viewer.close();
    }

    /** The program started on the server (user "viewer", no document yet), and its frame. */
    private VueFrame program() throws Exception {
        viewer.start(new String[] {"JVueServer=socket://localhost:" + server.getPort(), "UserName=viewer"});
        // The frame appears asynchronously after start.
        waitFor(() -> viewer.frame() != null);
        return viewer.frame();
    }

    /**
     * Enables the frame's collaboration, as VueFrame.initCollaboration does once
     * Product.isRealTimeCollaborationSupported(), polling every interval ms; then shows sample.png.
     */
    /** The frame's collaboration, enabled and joined to a session the host starts. */
    private CollaborationBean joined(VueFrame frame) throws Exception {
        CollaborationBean clb = enable(frame, 100);
        // Joined without a password, so the host's session is started with none.
        assertNotNull(clb.joinSession(host.clb.initSession("review", null, new User[0], null).getID(), null, false, 0));
        return clb;
    }

    private CollaborationBean enable(VueFrame frame, int interval) throws Exception {
        // Polling intervals are put in the profile before collaboration is enabled.
        frame.getActiveVueBean().getProfile().addInteger("Collaboration", "IdlePollingInterval", interval);
        frame.getActiveVueBean().getProfile().addInteger("Collaboration", "ActivePollingInterval", interval);
        frame.getController2().enableCollaboration(true);
        frame.getController2().openDocument(new DocID("sample.png"));
        // item() reads the menu bar, so both the document and the menus must be there first.
        waitFor(() -> frame.getActiveVueBean().getFileInfo() != null && frame.getRootPane().getCMenuBar() != null);
        return frame.getActiveVueBean().getCollaborationBean();
    }

    /** The menu bar item labelled by the frame string of the key. */
    private static JMenuItem item(VueFrame frame, String key) {
        // Matched by shown label, so a changed frame string moves the lookup with it.
        String text = Resources.getText(Resources.loadFrameString(key));
        Component[] menus = frame.getRootPane().getCMenuBar().getComponents();
        // Null items are skipped; the first match in menu order wins.
        for (int i = 0; i < menus.length; i++)
            for (int k = 0; k < ((JMenu) menus[i]).getItemCount(); k++)
                if (((JMenu) menus[i]).getItem(k) != null && text.equals(((JMenu) menus[i]).getItem(k).getText()))
                    return ((JMenu) menus[i]).getItem(k);
        // Thrown, not returned as null; the wait in followerTakesUpTheBoardAndControl catches it
        // while the menus are rebuilt.
        throw new AssertionError(text + " not in the menus");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 tries 50 ms apart, about 20 s; the last assert turns a timeout into a
        // failure.
        for (int i = 0; i < 400 && !Boolean.TRUE.equals(condition.call()); i++)
            Thread.sleep(50);
        assertEquals(Boolean.TRUE, condition.call());
    }

    @Test
    public void invitedUserJoinsFollowsTheControllerAndLeaves() throws Exception {
        CollaborationSessionInfo info = host.clb.initSession("review", "secret", new User[0], null);
        host.clb.inviteUsers(new User[] {new User(-1, "guest")});
        // The invitation arrives as code 21 with remote code 21; the first element of its
        // parameter array is the session id.
        waitFor(() -> guest.received(21, 21) != null);
        CollaborationSessionID id = (CollaborationSessionID) ((Object[]) guest.received(21, 21))[0];
        assertEquals(info.getID(), id);

        assertNotNull(guest.clb.joinSession(id, "secret", false, 0));
        // A joining guest follows the controller and is not the controller.
        assertTrue(guest.clb.isViewLocked() && !guest.clb.isController());
        // The controller's document, taken up from the session's state.
        assertEquals("sample.png", guest.bean.getFile());

        host.bean.setZoom(200);
        waitFor(() -> Math.abs(guest.bean.getZoom() - 200) < 1e-6);
        // Cleared so received() finds the page event of this change, not an earlier one.
        guest.events.clear();
        host.bean.setPage(1);
        // equals on a constant is false while received() still returns null.
        waitFor(() -> new Integer(1).equals(guest.received(8, 7001)));
        // The page change must not alter the zoom the guest took up before.
        assertEquals(host.bean.getZoom(), guest.bean.getZoom(), 1e-6);

        waitFor(() -> host.clb.getUsersInSession().length == 2);
        User[] users = host.clb.getUsersInSession();
        // The host is listed first and holds control from the start.
        assertEquals("host", users[0].getName());
        assertTrue(users[0].isHost() && users[0].isController());
        assertEquals("guest", users[1].getName());
        assertFalse(users[1].isHost() || users[1].isController());

        guest.clb.leaveSession();
        assertFalse(guest.clb.isInSession());
        waitFor(() -> host.clb.getUsersInSession().length == 1);
    }

    /** C3: a program that shows no document (no menus) shows the invitation and asks at once to join its session, the id filled in. */
    @Test
    public void invitedProgramWithoutDocumentJoins() throws Exception {
        VueFrame frame = program();
        frame.getActiveVueBean().getProfile().addInteger("Collaboration", "IdlePollingInterval", 100);
        frame.getController2().enableCollaboration(true);
        CollaborationSessionInfo info = host.clb.initSession("review", null, new User[0], null);
        host.clb.inviteUsers(new User[] {new User(-1, "viewer")});
        Ui.waitFor(() -> Ui.texts(Ui.window(SMessageWindow.class)).equals("host: review (" + info.getID() + ")\n"));
        Window ask = Ui.window(JDialog.class);
        // The id field is filled from the invitation.
        assertEquals(info.getID().toString(), ((JTextField) Ui.nth(ask, JTextField.class, 0)).getText());
        ok(ask);
        // Confirms the password dialog with its field left empty; the session has no password.
        ok(Ui.window(PasswordDialog.class));
        waitFor(() -> frame.getActiveVueBean().getFileInfo() != null && frame.getRootPane().getCMenuBar() != null);
        CollaborationBean clb = frame.getActiveVueBean().getCollaborationBean();
        // Waits up to 30 s for the join's queued jobs to finish.
        assertTrue(clb.getJobQueue().waitIdle(30000) && clb.isInSession());
        assertEquals("sample.png", frame.getActiveVueBean().getFile());
    }

    @Test
    public void wrongIdOrPasswordIsRefused() throws Exception {
        CollaborationSessionInfo info = host.clb.initSession("review", "secret", new User[0], null);
        assertNull(guest.clb.joinSession(info.getID(), "wrong", false, 0));
        // The only session started here has info's id, so id + 1 names none.
        assertNull(guest.clb.joinSession(new CollaborationSessionID(info.getID().getID() + 1), "secret", false, 0));
        assertFalse(guest.clb.isInSession());
    }

    /** The table of the frame's Users tab. */
    private static JTable usersTable(VueFrame frame) {
        return (JTable) find(frame, JTable.class, Resources.loadFrameString("CLB_USERS"), false);
    }

    /** The component of the class: in the tab of that title (a JTabbedPane's), or named so; depth first. */
    private static Component find(Container c, Class type, String name, boolean inTab) {
        // A JMenu keeps its items in its popup, so getComponents would not reach them.
        Component[] kids = (c instanceof JMenu) ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (int i = 0; i < kids.length; i++) {
            // Once inside the titled tab, every descendant matches by type alone.
            boolean in = inTab || (c instanceof JTabbedPane && name.equals(((JTabbedPane) c).getTitleAt(i)));
            if (type.isInstance(kids[i]) && (in || name.equals(kids[i].getName())))
                return kids[i];
            Component found = kids[i] instanceof Container ? find((Container) kids[i], type, name, in) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** Presses the first button of the shown window (its OK), leaving its fields as they are. */
    private static void ok(Window window) throws Exception {
        // Assumes the first button found is OK.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) Ui.nth(window, AbstractButton.class, 0)).doClick(0));
    }

    private static void click(AbstractButton item) throws Exception {
        // Fails here, naming the item, if it is disabled, rather than in a later wait.
        assertTrue(item.getText() + " off", item.isEnabled());
        SwingUtilities.invokeAndWait(() -> item.doClick(0));
    }

    /** C1: the gate holds; behind it the frame registers its user and offers the session items. */
    @Test
    public void enablingCollaborationOffersTheSessionItems() throws Exception {
        VueFrame frame = program();
        // Without the licence gate the program has no collaboration bean.
        assertFalse(frame.getProduct().isRealTimeCollaborationSupported());
        assertNull(frame.getActiveVueBean().getCollaborationBean());
        CollaborationBean clb = enable(frame, 100);
        // -1 is the id the test passes for users not yet known; enabling registers the frame's
        // user and gives it another.
        assertTrue(clb.getUser().getID().getID() != -1);
        waitFor(() -> item(frame, "CLB_INITSESSION").isEnabled() && item(frame, "CLB_JOINSESSION").isEnabled()
            && !item(frame, "CLB_LEAVESESSION").isEnabled());
    }

    /** C2, C6: Start Session tells the host the session's id; the frame's Users tab lists the users who join by it. */
    @Test
    public void usersTabListsTheSession() throws Exception {
        VueFrame frame = program();
        CollaborationBean clb = enable(frame, 100);
        Ui.click(item(frame, "CLB_INITSESSION"));
        ok(Ui.window(PasswordDialog.class));
        // the message shown once the session is in (a window another test left open may show too)
        Window[] shown = new Window[1];
        // The array carries the matched window out of the lambda; only a window showing this
        // session's id counts.
        waitFor(() -> clb.isInSession() && Ui.texts(shown[0] = Ui.window(JDialog.class)).startsWith("Session " + clb.getSessionInfo().getID() + " "));
        Window told = shown[0];
        CollaborationSessionID id = clb.getSessionInfo().getID();
        assertTrue(Ui.texts(told).startsWith("Session " + id + " started. Others join it with Collaboration > Join Session... and the session ID " + id + ".\n"));
        ok(told);
        assertNotNull(guest.clb.joinSession(id, null, false, 0));
        JTable users = usersTable(frame);
        waitFor(() -> users.getRowCount() == 2);
        // The frame's user, who started the session, comes first.
        assertEquals("viewer", users.getValueAt(0, 0));
        assertEquals("guest", users.getValueAt(1, 0));
    }

    /** C6: from the Users tab's popup on the guest's row, right-clicked, the host grants control to the guest, then makes it the host. */
    @Test
    public void usersPopupGrantsControlAndAssignsHost() throws Exception {
        VueFrame frame = program();
        CollaborationBean clb = enable(frame, 100);
        CollaborationSessionInfo info = clb.initSession("review", null, new User[0], null);
        assertNotNull(guest.clb.joinSession(info.getID(), null, false, 0));
        JTable users = usersTable(frame);
        waitFor(() -> users.getRowCount() == 2);
        Component popup = (Component) frame.getPopupMenu("CLBUSERS");
        // Brings the tab holding the users table to the front so the table can take a right-click.
        SwingUtilities.invokeAndWait(() -> {
            Component tab = ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, users)).getSelectedComponent();
            ((JTabbedPane) tab.getParent()).setSelectedComponent(SwingUtilities.getAncestorOfClass(JScrollPane.class, users));
        });
        // Row 1 is the guest.
        Ui.rightClick(users, 1);
        assertTrue(popup.isShowing());
        click((AbstractButton) find((Container) popup, AbstractButton.class, "grant", false));
        waitFor(() -> guest.clb.isController() && !clb.isController());
        // The table is read again on the change of control: the right-click chooses the guest again.
        Ui.rightClick(users, 1);
        click((AbstractButton) find((Container) popup, AbstractButton.class, "assign", false));
        waitFor(() -> guest.clb.isHost() && !clb.isHost());
    }

    /** C7: "Follow the Controller" unchecked frees the frame's view and its view actions; checked again the view takes up the controller's. */
    @Test
    public void followTheControllerFreesAndLocksTheView() throws Exception {
        VueFrame frame = program();
        CollaborationBean clb = joined(frame);
        VueBean bean = frame.getActiveVueBean();
        JMenuItem follow = item(frame, "CLB_LOCKVIEW");
        AbstractButton zoomIn = Ui.find((Component) frame.getRootPane().getCMenuBar(), VueActionViewZoom.class);
        // Following is on after joining, and the view actions are off while it is.
        waitFor(() -> follow.isSelected() && !zoomIn.isEnabled());
        click(follow);
        assertFalse(clb.isViewLocked());
        assertTrue(zoomIn.isEnabled());
        // The host's view centre is now 2.
        host.bean.setViewExtents(new PAN_CtlRange(0, 0, 4, 4));
        Thread.sleep(1000);
        // After about 10 polls the freed view still has centre 8, its own, not the host's 2.
        assertEquals(8, bean.getViewExtents().center().x, 1e-6);
        click(follow);
        // Checked again, the view takes up the host's centre 2.
        waitFor(() -> Math.abs(bean.getViewExtents().center().x - 2) < 1e-6);
        assertFalse(zoomIn.isEnabled());
    }

    /** C7: the follower's window takes the mode of the controller's board and its layer sets; given control it may use the view actions. */
    @Test
    public void followerTakesUpTheBoardAndControl() throws Exception {
        VueFrame frame = program();
        CollaborationBean clb = joined(frame);
        host.bean.setFile(new DocID("sample.brd"));
        waitFor(() -> {
            try {
                return frame.getActiveVueBean().isEcadPage() && item(frame, "ECAD_PCB_VIEWS") != null;
            } catch (AssertionError | NullPointerException e) {
                return false;
            }
        });
        // What ApplyLayerSetJob tells the frame's listeners once the set is applied.
        host.bean.getVueEventBroadcaster().notifyListeners(new VueModelEvent(20, null, null, "Bottom"));
        waitFor(() -> "Bottom".equals(frame.getActiveVueBean().getController().get2DController().getCurrentLayerSet()));
        // Layer state read after the set is applied.
        assertEquals(0, frame.getActiveVueBean().getLayersState()[2].getState());
        AbstractButton zoomIn = Ui.find((Component) frame.getRootPane().getCMenuBar(), VueActionViewZoom.class);
        assertFalse(zoomIn.isEnabled());
        host.clb.grantControl(clb.getUser());
        // View actions are enabled once the frame's user is given control.
        waitFor(() -> zoomIn.isEnabled());
    }

    /** C8: the controller's view change goes out at once (remote event tracker), long before its next poll. */
    @Test
    public void controllersViewChangeIsSentAtOnce() throws Exception {
        VueFrame frame = program();
        // A 10-minute poll, so only the immediate send can arrive within the 20 s of waitFor.
        CollaborationBean clb = enable(frame, 600000);
        CollaborationSessionInfo info = clb.initSession("review", null, new User[0], null);
        assertNotNull(guest.clb.joinSession(info.getID(), null, false, 0));
        waitFor(() -> "sample.png".equals(guest.bean.getFile()));
        // Lets the join settle before events are cleared, so only the zoom's events count.
        Thread.sleep(500);
        guest.events.clear();
        frame.getActiveVueBean().setZoom(250);
        waitFor(() -> guest.received(8, 7002) != null);
    }

    /** C9: a markup the controller draws in markup mode shows in the follower's view. */
    @Test
    public void controllersMarkupReachesTheFollower() throws Exception {
        VueFrame frame = program();
        CollaborationSessionInfo info = enable(frame, 100).initSession("review", null, new User[0], null);
        assertNotNull(guest.clb.joinSession(info.getID(), null, false, 0));
        // What the markup actions do behind their licence gate: a new markup, in markup mode.
        SwingUtilities.invokeAndWait(() -> frame.getController2().newMarkup(frame.getActiveVueBean()));
        MarkupBean markups = frame.getActiveVueBean().getMarkupBean();
        markups.addMarkupEntity(new TextSpec(markups.getMarkupEntitySpec(), new PAN_CtlPoint(4, 4), "Check"));
        waitFor(() -> guest.bean.getMarkupBean().getMarkups().length == 1);
        MarkupEntity[] shown = guest.bean.getMarkupBean().getMarkups()[0].getActiveLayer().getEntities();
        assertEquals(1, shown.length);
        assertEquals("Check", shown[0].getTooltipText(20));
    }

    /** C11: a child view the controller opens shows in a child frame of the follower's frame, and closes with it. */
    @Test
    public void controllersChildViewOpensAChildFrame() throws Exception {
        VueFrame frame = program();
        CollaborationBean clb = joined(frame);
        VueBean view = new VueBean("AUTO");
        view.setServerControl(host.control);
        view.setUser("host");
        view.setProfile(host.control.getProfile());
        // Keyed on the test; killed at the end of this test.
        view.setRootJobGroup(JobGroup.getRootJobGroup(this));
        view.setVueEventBroadcaster(new DefaultVueBroadcaster());
        // What FrameController.attachClbBean does for the frame of a new child view.
        CollaborationBean child = new CollaborationBean(view, host.clb.getClbEventBroadcaster(), host.clb, null);
        view.setCollaborationBean(child);
        view.setFile(new DocID("sample.png"));
        waitFor(() -> frame.getChildFrames() != null && frame.getChildFrames().length == 1
            && "sample.png".equals(frame.getChildFrames()[0].getActiveVueBean().getFile()));
        // Removing the child view closes the follower's child frame.
        host.clb.removeChild(child);
        waitFor(() -> frame.getChildFrames() == null || frame.getChildFrames().length == 0);
        view.destroy();
        JobGroup.killRootJobGroup(this);
    }
}
