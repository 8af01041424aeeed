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
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.User;
import com.melsanor.job.JobGroup;
import com.melsanor.stub.StubServer;
import com.melsanor.vueconnection.ServerControl;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.DefaultVueBroadcaster;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Two clients of the stand-in server (started in-process) in one collaboration session. */
public class CollaborationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private Client host;
    private Client guest;

    /** A client as the program joins it: server connection, viewer, and its collaboration. */
    private class Client {
        final ServerControl control;
        final VueBean bean = new VueBean("AUTO");
        final CollaborationBean clb;
        final Vector events = new Vector();

        Client(String user) throws Exception {
            control = new ServerControl(user, "socket://localhost:" + server.getPort());
            control.connect();
            control.sessionOpen();
            control.getProfile().addInteger("Collaboration", "IdlePollingInterval", 100);
            control.getProfile().addInteger("Collaboration", "ActivePollingInterval", 100);
            bean.setServerControl(control);
            bean.setUser(user);
            bean.setProfile(control.getProfile());
            bean.setRootJobGroup(JobGroup.getRootJobGroup(this));
            bean.setVueEventBroadcaster(new DefaultVueBroadcaster());
            CollaborationEventBroadcaster broadcaster = new CollaborationEventBroadcaster();
            broadcaster.addCollaborationEventListener(events::add);
            // What FrameController.enableCollaboration does once Product.isRealTimeCollaborationSupported().
            clb = new CollaborationBean(bean, broadcaster, null, null);
            bean.setCollaborationBean(clb);
        }

        /** The parameter of the first collaboration event of that code (and remote event code), or null. */
        Object received(int code, int remoteCode) {
            for (int i = 0; i < events.size(); i++) {
                CollaborationEvent e = (CollaborationEvent) events.elementAt(i);
                if (e.getEvent() == code && e.getParameter() instanceof RemoteEvent
                    && ((RemoteEvent) e.getParameter()).getEvent() == remoteCode)
                    return ((RemoteEvent) e.getParameter()).getParameter();
            }
            return null;
        }

        void close() throws Exception {
            clb.dispose();
            bean.destroy();
            JobGroup.killRootJobGroup(this);
            control.sessionClose();
        }
    }

    @Before
    public void start() throws Exception {
        File docs = tmp.newFolder("docs");
        Files.copy(new File("stubs/docs/sample.png").toPath(), new File(docs, "sample.png").toPath());
        Properties settings = new Properties();
        settings.setProperty("docs", docs.getPath());
        settings.setProperty("profiles", tmp.newFolder("profiles").getPath());
        settings.setProperty("port", "0");
        settings.setProperty("httpPort", "-1");
        settings.setProperty("rmiPort", "-1");
        server = new StubServer(settings);
        server.start();
        host = new Client("host");
        guest = new Client("guest");
        host.bean.setFile(new DocID("sample.png"));
    }

    @After
    public void stop() throws Exception {
        guest.close();
        host.close();
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(condition.call()); i++)
            Thread.sleep(50);
        assertEquals(Boolean.TRUE, condition.call());
    }

    @Test
    public void invitedUserJoinsFollowsTheControllerAndLeaves() throws Exception {
        CollaborationSessionInfo info = host.clb.initSession("review", "secret", new User[0], null);
        host.clb.inviteUsers(new User[] {new User(-1, "guest")});
        waitFor(() -> guest.received(21, 21) != null);
        CollaborationSessionID id = (CollaborationSessionID) ((Object[]) guest.received(21, 21))[0];
        assertEquals(info.getID(), id);

        assertNotNull(guest.clb.joinSession(id, "secret", false, 0));
        assertTrue(guest.clb.isViewLocked() && !guest.clb.isController());
        // The controller's document, taken up from the session's state.
        assertEquals("sample.png", guest.bean.getFile());

        host.bean.setZoom(200);
        waitFor(() -> Math.abs(guest.bean.getZoom() - 200) < 1e-6);
        guest.events.clear();
        host.bean.setPage(1);
        waitFor(() -> new Integer(1).equals(guest.received(8, 7001)));
        assertEquals(host.bean.getZoom(), guest.bean.getZoom(), 1e-6);

        waitFor(() -> host.clb.getUsersInSession().length == 2);
        User[] users = host.clb.getUsersInSession();
        assertEquals("host", users[0].getName());
        assertTrue(users[0].isHost() && users[0].isController());
        assertEquals("guest", users[1].getName());
        assertFalse(users[1].isHost() || users[1].isController());

        guest.clb.leaveSession();
        assertFalse(guest.clb.isInSession());
        waitFor(() -> host.clb.getUsersInSession().length == 1);
    }

    @Test
    public void wrongIdOrPasswordIsRefused() throws Exception {
        CollaborationSessionInfo info = host.clb.initSession("review", "secret", new User[0], null);
        assertNull(guest.clb.joinSession(info.getID(), "wrong", false, 0));
        assertNull(guest.clb.joinSession(new CollaborationSessionID(info.getID().getID() + 1), "secret", false, 0));
        assertFalse(guest.clb.isInSession());
    }
}
