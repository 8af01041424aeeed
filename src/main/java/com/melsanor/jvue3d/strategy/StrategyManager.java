package com.melsanor.jvue3d.strategy;

import com.melsanor.job.JobGroup;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.common.AbstractVueModel;

import java.util.Vector;

/**
 * Runs the strategies of a model over its view tree (built on first use from the model's
 * entities), at once or on the model's job group when it has one, and tells the listeners
 * afterwards. The filter names the nodes the views cannot show.
 */
public class StrategyManager extends EntityStrategy implements LoadStrategy {

  final AbstractVueModel model;
  private final Vector strategies = new Vector();
  private final Vector weights = new Vector();
  private final Vector listeners = new Vector();
  private final StrategyOptions options = new StrategyOptions();
  private final StrategyContext context = new StrategyContext(this);
  private ViewTree tree;
  private EntityFilter2 filter;
  private JobGroup jobGroup;
  private boolean interrupted;
  private boolean pending;

  public StrategyManager(AbstractVueModel model) {
    this.model = model;
    // The manager is its own manager, so the inherited isShown and request use this instance's
    // filter, model and interrupt flag.
    manager = this;
  }

  public synchronized ViewTree getViewTree() {
    if (tree == null) {
      tree = new ViewTree(model);
    }
    return tree;
  }

  public StrategyOptions getOptions() {
    return options;
  }

  /** The limits the views draw within and the rate they measured. */
  public StrategyContext getSettings() {
    return context;
  }

  public StrategyContext getBandwidthInfo() {
    return context;
  }

  public StrategyContext getProgress() {
    return context;
  }

  /** Adds a strategy; strategies run by increasing weight, those of equal weight as added. */
  public synchronized void addStrategy(EntityStrategy strategy, double weight) {
    // A strategy answers to the manager that added it last.
    strategy.manager = this;
    int i = 0;
    // Using <= places a new weight after equal ones: with weights 1, 2, 2 a new 2 goes to index 3.
    while (i < weights.size() && ((Double)weights.elementAt(i)).doubleValue() <= weight) {
      i++;
    }
    strategies.insertElementAt(strategy, i);
    weights.insertElementAt(new Double(weight), i);
  }

  public void setFilter(EntityFilter2 filter) {
    this.filter = filter;
  }

  EntityFilter2 getFilter() {
    return filter;
  }

  public void register(StrategyListener listener) {
    // Listeners already present, by equals, are not added again.
    if (!listeners.contains(listener)) {
      listeners.addElement(listener);
    }
  }

  public synchronized void setJobGroup(JobGroup group) {
    jobGroup = group;
  }

  /** Counts the data loaded for the entities' nodes. */
  public void updateEntities(VueEntity[] entities) {
    ViewTree t = getViewTree();
    for (int i = 0; entities != null && i < entities.length; i++) {
      ViewNode node = t.getNode(entities[i]);
      if (node != null) {
        t.countNode(node);
      }
    }
  }

  /** Counts a node the view is about to draw. */
  public void updateNode(ViewNode node) {
    node.touch();
    getViewTree().countNode(node);
  }

  /** Applies the strategies, on the job group when there is one; one run waits at most. */
  public void refresh() {
    JobGroup group;
    synchronized (this) {
      // While a run is queued and not yet started, further refreshes are dropped.
      if (pending) {
        return;
      }
      pending = true;
      group = jobGroup;
    }
    Runnable run = new Runnable() {
      public void run() {
        apply();
      }
    };
    if (group != null) {
      group.add(run);
    } else {
      // Without a job group the strategies run on the calling thread before refresh returns.
      run.run();
    }
  }

  void apply() {
    Object[] list;
    synchronized (this) {
      // The flag is cleared before the strategies run, so a refresh during the run queues another
      // one.
      pending = false;
      // The strategies are copied under the lock, so strategies added during a run take effect
      // from the next run.
      list = strategies.toArray();
    }
    // Options are reloaded once per run, before any strategy reads them.
    options.loadOptions();
    for (int i = 0; i < list.length; i++) {
      ((EntityStrategy)list[i]).apply();
    }
    // Listeners are copied before they are told.
    list = listeners.toArray();
    for (int i = 0; i < list.length; i++) {
      ((StrategyListener)list[i]).onStrategyApplied();
    }
  }

  /**
   * What the server sends within the maximum download time at the best bandwidth seen, kept
   * between the minimum and maximum polygon request; the maximum before any was seen.
   */
  public int getMaxRequestSize() {
    // The product is taken as a long so a large bandwidth cannot overflow: 1000 × 5 gives 5000,
    // then clamped.
    long size = (long)context.getMaxBandwidth() * options.getMaxDownloadTime();
    // Zero when no bandwidth was seen yet or the download time is 0.
    if (size <= 0) {
      return options.getMaxPolygonRequest();
    }
    return (int)Math.max(options.getMinPolygonRequest(), Math.min(size, options.getMaxPolygonRequest()));
  }

  public void resume() {
    synchronized (this) {
      interrupted = false;
    }
    // Resuming applies the strategies again straight away.
    refresh();
  }

  public synchronized void interrupt() {
    interrupted = true;
  }

  synchronized boolean isInterrupted() {
    return interrupted;
  }

  /** Drops the strategies, listeners and tree; no data is asked for afterwards. */
  public synchronized void dispose() {
    strategies.removeAllElements();
    weights.removeAllElements();
    listeners.removeAllElements();
    filter = null;
    tree = null;
    jobGroup = null;
    // Setting the flag makes request return before asking the model for data.
    interrupted = true;
  }
}
