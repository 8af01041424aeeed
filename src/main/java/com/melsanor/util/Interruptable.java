package com.melsanor.util;

/** Long work that can be told to stop and checks whether it should. */
public interface Interruptable {
    /** Asks the work to stop. */
    void interrupt();

    /** Throws InterruptedException when the work should stop. */
    void checkState() throws InterruptedException;
}
