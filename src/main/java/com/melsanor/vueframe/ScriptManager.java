package com.melsanor.vueframe;

import com.melsanor.job.Job;
import com.melsanor.job.JobGroup;

import java.util.Vector;

/**
 * Runs script commands one after another on the frame's job thread. It ends when none is left;
 * VueFrame.getScriptManager then queues a new one.
 */
public class ScriptManager extends Job {
    private final VueFrame m_frame;
    private final Vector m_commands = new Vector();
    private boolean m_done;

    ScriptManager(VueFrame frame) {
        super("Script manager");
        m_frame = frame;
    }

    /** Queues command; once this manager has ended it goes to the frame's job group directly. */
    public void execute(Runnable command) {
        // m_done is read and set under the same lock. A command is therefore either queued before
        // doWork ends or handed to the job group, never lost in between.
        synchronized (m_commands) {
            if (!m_done) {
                m_commands.addElement(command);
                return;
            }
        }
        JobGroup.getRootJobGroup(m_frame).add(command);
    }

    public void doWork() {
        while (true) {
            Runnable command;
            synchronized (m_commands) {
                // Once canceled, queued commands stay unrun, and later ones go to the job group.
                if (m_commands.isEmpty() || isCanceled()) {
                    m_done = true;
                    return;
                }
                command = (Runnable) m_commands.remove(0);
            }
            // The command runs outside the lock, so it can queue further commands without
            // blocking.
            command.run();
        }
    }
}
