package com.melsanor.util;

/**
 * Log written to the console (System.err). Errors are always written, information when the
 * debug level is 0 or more, debug messages when the debug level reaches their own level.
 */
public class Messages {

    /**
     * Starts at 0, so information is written and debug output is not until the level is raised.
     */
    private static int m_debugLevel = 0;

    /** Sets the debug level: -1 keeps only errors, 0 adds information, higher adds debug output. */
    public static void setDebugLevel(int level) {
        m_debugLevel = level;
    }

    public static int getDebugLevel() {
        return m_debugLevel;
    }

    public static boolean isInfoEnabled() {
        return m_debugLevel >= 0;
    }

    public static void msg(String message) {
        msg(message, null);
    }

    public static void msg(String message, Throwable t) {
        if (isInfoEnabled()) {
            print("INFO", message, t);
        }
    }

    /** Debug message of level 1. */
    public static void debugMsg(String message) {
        debugMsg(1, message, null);
    }

    public static void debugMsg(String message, Throwable t) {
        debugMsg(1, message, t);
    }

    public static void debugMsg(int level, String message) {
        debugMsg(level, message, null);
    }

    public static void debugMsg(int level, String message, Throwable t) {
        // A message of level n appears when the debug level is n or more; debugMsg(message) needs
        // level 1.
        if (m_debugLevel >= level) {
            print("DEBUG", message, t);
        }
    }

    public static void error(String message) {
        error(message, null);
    }

    public static void error(String message, Throwable t) {
        print("ERROR", message, t);
    }

    /** An error the program cannot go on after; the caller stops what it was doing. */
    public static void fatalError(String message) {
        // Written whatever the debug level. This only prints; stopping is up to the caller.
        print("FATAL", message, null);
    }

    /**
     * Synchronized so the line and stack trace of one message are not interleaved with another
     * message printed here.
     */
    private static synchronized void print(String kind, String message, Throwable t) {
        System.err.println(kind + ": " + message);
        if (t != null) {
            t.printStackTrace();
        }
    }
}
