/*
 * Copies the sample documents and symbol libraries into a new temporary directory and starts a
 * StubServer on them. It then starts the program against that server and finds the program's
 * visible main frame. serve creates the Viewer, start launches the program on it, and open does
 * both and polls until a file is shown. idle waits for the frame's jobs and the event queue, and
 * close idles, destroys the program and stops the server.
 */
package com.melsanor.jvue;

import com.melsanor.job.JobGroup;
import com.melsanor.stub.StubServer;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vueframe.VueFrame;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

/** The program started as main starts it, against the stand-in server run in-process on a copy of stubs/docs and stubs/symbols. */
public class Viewer {
    public final StubServer server;
    public final File docs;
    /**
     * Stays null until start. frame() matches frames against it, and close destroys it only when
     * it is set.
     */
    public JVue jvue;

    private Viewer(StubServer server, File docs) {
        this.server = server;
        this.docs = docs;
    }

    /** Starts the stand-in only; open starts the program. */
    public static Viewer serve() throws Exception {
        File root = Files.createTempDirectory("viewer").toFile();
        File docs = new File(root, "docs");
        docs.mkdirs();
        // The sample paths are relative to the working directory.
        File[] samples = new File("stubs/docs").listFiles();
        for (int i = 0; i < samples.length; i++)
            if (samples[i].isFile())
                Files.copy(samples[i].toPath(), new File(docs, samples[i].getName()).toPath());
        File symbols = new File(root, "symbols");
        File[] libraries = new File("stubs/symbols").listFiles();
        // A missing symbols folder yields no libraries, and then nothing is copied.
        for (int i = 0; libraries != null && i < libraries.length; i++) {
            File library = new File(symbols, libraries[i].getName());
            library.mkdirs();
            File[] files = libraries[i].listFiles();
            // Each library folder is copied one level deep, files only.
            for (int j = 0; j < files.length; j++)
                Files.copy(files[j].toPath(), new File(library, files[j].getName()).toPath());
        }
        Properties settings = new Properties();
        settings.setProperty("docs", docs.getPath());
        settings.setProperty("symbols", symbols.getPath());
        settings.setProperty("profiles", new File(root, "profiles").getPath());
        // open reads the port the server actually listens on back through getPort.
        settings.setProperty("port", "0");
        settings.setProperty("httpPort", "-1");
        settings.setProperty("rmiPort", "-1");
        StubServer server = new StubServer(settings);
        server.start();
        return new Viewer(server, docs);
    }

    /** Starts the stand-in and the program on the sample file; returns once its page is in. */
    public static Viewer open(String fileName) throws Exception {
        Viewer viewer = serve();
        viewer.start(new String[] { "JVueServer=socket://localhost:" + viewer.server.getPort(), "FileName=" + fileName });
        // Polls every 100 ms for up to 30 s until the frame shows a file and has its menu bar.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100))
            if (viewer.bean() != null && viewer.bean().getFileInfo() != null && viewer.frame().getRootPane().getCMenuBar() != null) {
                // Waiting for idle first lets the tests see a settled page.
                viewer.idle();
                return viewer;
            }
        // On timeout the program is destroyed and the server stopped before failing.
        viewer.close();
        throw new AssertionError("document not shown: " + fileName);
    }

    public void start(String[] args) throws Exception {
        jvue = JVue.start(args, false);
    }

    /** The shown main window of the program, or null. */
    public VueFrame frame() {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if (frames[i] instanceof VueFrame && ((VueFrame) frames[i]).getApplet() == jvue && frames[i].isVisible())
                return (VueFrame) frames[i];
        return null;
    }

    public VueBean bean() {
        return frame() != null ? frame().getActiveVueBean() : null;
    }

    /** Waits until the frame's jobs are done and the GUI thread has run what they gave it. */
    public void idle() throws Exception {
        JobGroup jobs = JobGroup.getRootJobGroup(frame(), true);
        jobs.waitIdle(30000);
        // The empty task returns only after every event queued before it has run. The second wait
        // then covers jobs those events started.
        java.awt.EventQueue.invokeAndWait(new Runnable() { public void run() { } });
        jobs.waitIdle(30000);
    }

    public void close() throws Exception {
        // frame() is null when the program failed to connect, and then there is nothing to wait
        // for.
        if (frame() != null)
            idle();
        if (jvue != null)
            jvue.destroy();
        server.stop();
    }
}
