package com.melsanor.job;

import com.melsanor.core.TaskResults;

/** Receives the results of a long task as they come; null results mean the task has ended. */
public interface TaskProgressListener {
    /**
     * Implementations must accept null, which marks the end of the task.
     */
    Object onResultsUpdate(TaskResults results);
}
