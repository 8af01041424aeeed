/*
 * Starts a StubServer for each test on a temporary docs folder holding one copy of sample.png,
 * then opens ServerControl sessions over HTTP and RMI and checks what they report. Every port is
 * configured as 0 and read back with getPort, getHttpPort or getRmiPort. The server is stopped
 * after each test.
 */
package com.melsanor.vueconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.RemoteFile;
import com.melsanor.core.RemoteFileData;
import com.melsanor.stub.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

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
        // The docs folder holds exactly one file, so the listing must have one entry whose size
        // matches the source copy.
        File docs = tmp.newFolder("docs");
        Files.copy(new File("stubs/docs/sample.png").toPath(), new File(docs, "sample.png").toPath());
        Properties settings = new Properties();
        settings.setProperty("docs", docs.getPath());
        settings.setProperty("profiles", tmp.newFolder("profiles").getPath());
        // All three ports are given as 0, and the tests only reach the server through the ports it
        // reports back.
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
        // Connects and then opens a session, in that order, as the user tester, before any request
        // is made.
        ServerControl control = new ServerControl("tester", host);
        control.connect();
        control.sessionOpen();
        return control;
    }


    @Test
    public void httpSessionListsTheDocumentsFolder() throws Exception {
        ServerControl control = open("http://localhost:" + server.getHttpPort() + "/");
        // The first root of the listing is taken as the documents folder, and its children are the
        // files served from it.
        RemoteFile[] files = control.getServerFiles(new RemoteFileData()).getRemoteFiles()[0].getChildren();
        assertEquals(1, files.length);
        assertEquals("sample.png", files[0].getName());
        assertEquals(new File("stubs/docs/sample.png").length(), files[0].length());
    }

    @Test
    public void rmiSessionOpens() throws Exception {
        ServerControl control = open("rmi://localhost:" + server.getRmiPort());
        // The RMI session must see the same docs folder as the HTTP one.
        assertTrue(control.fileExist("sample.png"));
    }




}
