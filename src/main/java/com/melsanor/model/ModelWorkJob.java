package com.melsanor.model;

import com.melsanor.job.Job;

class ModelWorkJob extends Job {

  ModelWorkJob(RemoteSession source, String jobName, boolean forceReload) {
    super(jobName);
    owner = source;
    this.forceReload = forceReload;
  }

  /**
   * Runs the session's work through RemoteSession.runJob as this job, passing forceReload
   * unchanged.
   */
  public void doWork() {
    RemoteSession.runJob(owner, this, forceReload);
  }

  private final RemoteSession owner;
  private final boolean forceReload;
}
