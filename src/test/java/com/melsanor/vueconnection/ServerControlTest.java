package com.melsanor.vueconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.RemoteFile;
import com.melsanor.core.RemoteFileData;
import com.melsanor.core.VueRemoteException;
import com.melsanor.stub.StubServer;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.StringTokenizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ServerControl against the stand-in server, started in-process on free ports. */
public class ServerControlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        File docs = tmp.newFolder("docs");
        Files.copy(new File("stubs/docs/sample.png").toPath(), new File(docs, "sample.png").toPath());
        Properties settings = new Properties();
        settings.setProperty("docs", docs.getPath());
        settings.setProperty("profiles", tmp.newFolder("profiles").getPath());
        settings.setProperty("port", "0");
        settings.setProperty("httpPort", "0");
        settings.setProperty("rmiPort", "0");
        server = new StubServer(settings);
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private String socketHost() {
        return "socket://localhost:" + server.getPort();
    }

    private static ServerControl open(String host) throws Exception {
        ServerControl control = new ServerControl("tester", host);
        control.connect();
        control.sessionOpen();
        return control;
    }

    @Test
    public void profileWrittenInOneSessionIsReadInTheNext() throws Exception {
        ServerControl first = open(socketHost());
        first.sessionWriteProfile("Options", "LASTOPENPATH", "/sub");
        first.sessionClose();
        ServerControl second = open(socketHost());
        assertEquals("/sub", second.getProfile().getString("OPTIONS", "lastOpenPath", null));
        assertEquals("/sub", second.sessionReadProfile("Options", "LastOpenPath", null));
    }

    @Test
    public void httpSessionListsTheDocumentsFolder() throws Exception {
        ServerControl control = open("http://localhost:" + server.getHttpPort() + "/");
        RemoteFile[] files = control.getServerFiles(new RemoteFileData()).getRemoteFiles()[0].getChildren();
        assertEquals(1, files.length);
        assertEquals("sample.png", files[0].getName());
        assertEquals(new File("stubs/docs/sample.png").length(), files[0].length());
    }

    @Test
    public void rmiSessionOpens() throws Exception {
        ServerControl control = open("rmi://localhost:" + server.getRmiPort());
        assertTrue(control.fileExist("sample.png"));
    }

    @Test
    public void uploadedFileDownloadsUnchanged() throws Exception {
        ServerControl control = open(socketHost());
        PAN_CtlFileInfo info = new PAN_CtlFileInfo();
        info.fileName = "upload://" + new File(tmp.getRoot(), "local/notes.txt").getPath();
        assertEquals(0, control.sessionPrepareUpload(info).getFileSize());
        OutputStream out = control.sessionUpload(info);
        out.write("notes".getBytes("UTF-8"));
        out.close();
        assertEquals(5, control.sessionPrepareUpload(info).getFileSize());
        RemoteInputStream in = control.sessionFileDownload(new DocID(info.fileName));
        assertEquals("notes", new String(in.readAllAndClose(), "UTF-8"));
    }

    @Test
    public void openedDocumentCloses() throws Exception {
        ServerControl control = open(socketHost());
        DocID doc = control.fileOpen(new DocID("sample.png"), null, null);
        assertEquals("sample.png", doc.getDocName());
        assertEquals("sample.png (2)", control.fileClone(doc).getDocName());
        control.fileClose(doc);
        long end = System.currentTimeMillis() + 5000;
        while (server.getSession(control.getSessionID()).getDocuments().length > 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("sample.png (2)", server.getSession(control.getSessionID()).getDocuments()[0].getDocID().getDocName());
        assertEquals(1, server.getSession(control.getSessionID()).getDocuments().length);
    }

    @Test
    public void missingDocumentDoesNotOpen() throws Exception {
        ServerControl control = open(socketHost());
        try {
            control.fileOpen(new DocID("missing.png"), null, null);
            fail();
        }
        catch (VueRemoteException e) {
            assertTrue(e.getMessage().indexOf("missing.png") >= 0);
        }
    }

    /** The host list is walked as VueFrame.connectToServer does: a refusing host is followed by the next. */
    @Test
    public void refusedHostMakesTheClientTryTheNext() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        String refused = "socket://localhost:" + closed.getLocalPort();
        closed.close();
        ServerControl control = new ServerControl();
        control.setUser("tester");
        String used = null;
        for (StringTokenizer hosts = new StringTokenizer(refused + ";" + socketHost(), ";"); used == null && hosts.hasMoreTokens();) {
            String host = hosts.nextToken();
            control.setHost(host);
            try {
                control.connect();
                control.sessionOpen();
                used = host;
            }
            catch (Exception e) {
                assertEquals(refused, host);
            }
        }
        assertEquals(socketHost(), used);
        assertTrue(server.getSession(control.getSessionID()) != null);
    }
}
