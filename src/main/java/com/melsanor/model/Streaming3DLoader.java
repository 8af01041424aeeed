/*
 * Loads a 3D model page by streaming geometry detail from the server on demand. For an original
 * document, init loads OpenGL, prefetches state, downloads the 3D tree, builds the
 * PointTransformer model and registers with its strategy; a clone instead copies the model of its
 * cached page. Geometry needing data is queued as QueueItems in requestQueue, which is also the
 * lock and wait/notify monitor for all request state. getModelDataRequests blocks until items
 * arrive and batches them, load sends the batch to the server, and updateRequestStates releases
 * reservations and wakes waiting threads.
 */
package com.melsanor.model;

import com.melsanor.core.ModelDataRequest;
import com.melsanor.core.RenderOptions;
import com.melsanor.core.VueRemoteException;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.strategy.LoadStrategy;
import com.melsanor.util.Interruptable;
import com.melsanor.util.JavaVendor;
import com.melsanor.util.Messages;
import com.melsanor.util.OpenGLLibraryLoader;
import com.sun.opengl.impl.NativeLibLoader;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Streaming3DLoader extends ModelLoader implements Interruptable,
  com.melsanor.jvue3d.strategy.StrategyListener {


  public Streaming3DLoader(RemoteSession base) {
    super(base);
  }

  public void setFormat(String format) {
  }

  public String getFormat() {
    return "Streaming3D";
  }

  private void setLoaderState(String prev, String next) {
    if(getClient() != null) {
      getClient().setState(prev, next);
    }
  }

  public synchronized ColumnOwner init() throws IOException,
    VueRemoteException, InterruptedException {
    // checkState runs between the slow steps so an interrupted page context can end init early; an
    // OpenGL load failure aborts init with IllegalStateException.
    checkState();
    if(!loadOpenGL()) {
      throw new IllegalStateException(
        "Failed to load OpenGL libray, 3D support is disabled");
    }
    Messages.msg("Initialized OpenGL libs");
    if(!getDocument().isClone()) {
      String[] types = {
        "fileGetViewportsState", //0
        "fileGetXRefsState", //1
        "fileGetBlocksNames", //2
        "fileGetViewsNames", //3
        "fileGetLinks"}; //4
      getPageContext().getPrefetcher().init(types, false);
      checkState();
      byte[] data = get3DTreeData();
      checkState();
      model = new PointTransformer(this);
      model.setTreeData(data, getDocument().getTreeOptions());
      model.initialize();
      Rectangle clientRect = getClient().getClientRect();
      if(clientRect != null) {
        model.setClientRect(clientRect);
      }
      getStrategy().register(this);
    } else {
      // A clone fetches no tree: it copies the model of the page in the document's page cache,
      // loading that page first if absent. A failed load is only logged, and model is then not
      // assigned here.
      int pageId = getPageContext().getPageNumber();
      PageCache cache = getDocument().getPageCache();
      if(cache.getPage(pageId) == null) {
        try {
          cloneLoading = true;
          cache.loadPage(pageId);
        } catch(Exception e) {
          Messages.debugMsg("Failed to create the model clone!");
        }
      }
      if(cache.getPage(pageId) != null) {
        model = new PointTransformer(this, ( (PointTransformer) cache.getPage(
          pageId).getModel()));
      }
    }
    return model;
  }

  private byte[] get3DTreeData() throws VueRemoteException {
    long t1 = System.currentTimeMillis();
    byte[] data = getServer().fileGet3DTree(getPageContext().getPageNumber(), 0);
    long t2 = System.currentTimeMillis() - t1;
    int length = (data != null) ? data.length : 0;
    Messages.msg("Downloaded 3d tree : " + length + " bytes in " + t2 + " ms.");
    return data;
  }

  /**
   * Returns null for a clone or when no requests were gathered; otherwise returns an Object[] of
   * {requests, data}, where data may be null. Blocks in getModelDataRequests until geometry is
   * queued.
   */
  public Object load(RenderOptions options, Object loaderJob) throws
    VueRemoteException, InterruptedException {
    Object ret = null;
    if(getDocument().isClone()) {
      return null;
    }
    checkState();
    setLoaderState("CLIENT_IDLE", "STATE_STREAMING");
    ModelDataRequest[] requests = getModelDataRequests();
    if(requests != null && requests.length != 0) {
      if(Messages.getDebugLevel() >= 10) {
        for(int i = 0; i < requests.length; i++) {
          Messages.debugMsg(10, "Model data request[" + i + "]=" + requests[i]);
        }
      }
      long t1 = System.currentTimeMillis();
      byte[] data = null;
      setLoaderState("STATE_STREAMING", null);
      try {
        data = getServer().fileGet3DModelData(getPageContext().getPageNumber(), requests,
                                      true, true,
                                      defaultDetailLevel);
      } finally {
        // The finally block sets the same state pair as before the download, even when the server
        // call throws.
        setLoaderState("CLIENT_IDLE", "STATE_STREAMING");
      }
      long t2 = System.currentTimeMillis() - t1;
      try {
       //add bandwidth info 
        if (data != null && data.length > 0) {
          // Bandwidth is bytes / 16 per second, and t2 + 1 keeps the divisor above zero. For
          // example, 160000 bytes in 999 ms gives 10000 / 1.0 = 10000. The strategy's maximum is
          // only ever raised here.
          int bandwidth = (int) (data.length / 16.0 / ((t2 + 1) * 0.001));
          if (bandwidth > getStrategy().getBandwidthInfo().getMaxBandwidth())
              getStrategy().getBandwidthInfo().setMaxBandwidth(bandwidth);
        }
      } catch (Exception e) {
        Messages.msg("Exception while adding bandwidth info ", e);
      }
      
      // On a null stream the thread waits up to one second on this loader's monitor before
      // returning; the null data is still returned in the pair.
      if(data == null) {
        Messages.debugMsg("Null data stream from server !!");
        synchronized(this) {
          wait(1000L);
        }
      }
      ret = new Object[] {
        requests,
        data
      };
    }
    return ret;
  }

  public void suspend() {
  }

  public void resume() {
    LoadStrategy strategy = getStrategy();
    if(strategy != null) {
      strategy.resume();
    }
  }

  /**
   * Also wakes every thread waiting on the request queue monitor, as in awaitRequests or
   * takeNextRequest, so each runs again and reaches checkState.
   */
  public void interrupt() {
    LoadStrategy strategy = getStrategy();
    if(strategy != null) {
      strategy.interrupt();
    }
    synchronized(getLock()) {
      getLock().notifyAll();
    }
  }

  public void checkState() throws InterruptedException {
    getPageContext().checkInterrupted();
  }

  /**
   * Reports the load percent to the client. With GlobalProgress off, any positive percent is
   * raised to at least 20, and all values are capped at 100. So 5 becomes 20 in the foreground but
   * stays 5 with GlobalProgress on, and 130 becomes 100.
   */
  public void onStrategyApplied() {
    boolean inBG = getClient().getProfile().getBoolean("Options",
      "GlobalProgress", false);
    int availableLoad = (getStrategy() == null) ? 0 :
      getStrategy().getProgress().getPercent(inBG);
    if(availableLoad > 0 && !inBG) {
      availableLoad = Math.max(availableLoad, 20);
    }
    availableLoad = Math.min(availableLoad, 100);
    getClient().notifyVueEvent(1,
                           9,
                           new Integer(availableLoad));
  }

  /**
   * Null until init has set model.
   */
  private LoadStrategy getStrategy() {
    return (model == null) ? null : model.getStrategies();
  }

  ItemQueue getLock() {
    return requestQueue;
  }

  Enumeration getRequestEntries() {
    return geometryStates.elements();
  }

  /**
   * Keeps exactly one QueueItem per geometry, creating and storing it on first use; null geometry
   * is rejected.
   */
  QueueItem getGeometryState(com.melsanor.geom3d.GeomEntity geometry) {
    if(geometry == null) {
      throw new IllegalArgumentException("Geometry must not be null");
    }
    QueueItem item = (QueueItem) geometryStates.get(geometry);
    if(item == null) {
      item = new QueueItem(geometry);
      geometryStates.put(geometry, item);
    }
    return item;
  }

  /**
   * Waits at most once, and only when the queue is empty. If it wakes to a still-empty queue,
   * takeNextRequest returns null and the outer do-while in getModelDataRequests waits again.
   */
  private void awaitRequests() throws InterruptedException {
    checkState();
    synchronized(getLock()) {
      if(getLock().isEmpty()) {
        getLock().wait();
      }
    }
  }

  /**
   * Returns null only when the queue is empty. Otherwise it waits on the lock until takeAvailable
   * yields an item, checking for interruption before each wait. The caller must hold the lock,
   * because this calls wait.
   */
  private QueueItem takeNextRequest() throws InterruptedException {
    QueueItem nextItem = null;
    if(!getLock().isEmpty()) {
      nextItem = getLock().takeAvailable();
      while(nextItem == null) {
        checkState();
        getLock().wait();
        nextItem = getLock().takeAvailable();
      }
    }
    return nextItem;
  }


  /**
   * Builds one batch. Items are taken until the summed detail cost reaches the strategy's maximum
   * request size or the queue has nothing more. Returns null while the model or its strategy is
   * absent. The first batch built by this loader holds just one request, because firstRequest
   * breaks out after it.
   */
  public ModelDataRequest[] getModelDataRequests() throws InterruptedException {
    Vector retval = new Vector();
    int requestedDetail = 0;
    synchronized(getLock()) {
      // Loops until at least one request is collected, so this can block for as long as the queue
      // is empty or every taken item is skipped.
      do {
        QueueItem qItem = null;
        awaitRequests();
        LoadStrategy strategy = getStrategy();
        if(strategy == null) {
          return null;
        }
        int maxLevel = strategy.getMaxRequestSize();
        for(; requestedDetail < maxLevel; ) {
          qItem = takeNextRequest();
          if(qItem == null) {
            break;
          }
          // Items invalidated through clearGeometryStates are dropped without a request.
          if(!qItem.isValid()) {
            continue;
          }
          synchronized(qItem) {
            com.melsanor.geom3d.GeomEntity geom = qItem.getGeometry();
            double indexOffset = qItem.getDistance();
            // diff is how far the wanted distance is ahead of the offset already requested,
            // floored at 0. For example, distance 25.7 and offset 10 give (int) 15.7 = 15.
            int diff = Math.max( (int) (indexOffset - qItem.getOffset()), 0);
            byte type = qItem.getType();
            // Bits 2 and 4 are the request types added by requestGeometryData. With neither set
            // and no new distance there is nothing to fetch, so the item is reset and skipped.
            boolean detailLoaded = ( (type & 2) == 0
                                    &&
                                    (type & 4) == 0);
            if(diff <= 0 && detailLoaded) {
              qItem.reset();
              continue;
            }
            ModelDataRequest request = null;
            com.melsanor.geom3d.Topology topology = null;
            if(geom instanceof com.melsanor.geom3d.Solid) {
              topology = ( (com.melsanor.geom3d.Solid) geom).getTopology();
            }
            // A solid with topology requests from the parent index of the current distance up to
            // its loop count; it is skipped when that index is already at or past the loop count
            // and no typed data is pending.
            if(topology != null) {
              int shells = topology.getLoopCount();
              int parentIndex = topology.getParentIndex( (int) indexOffset);
              if(shells <= parentIndex && detailLoaded) {
                qItem.reset();
                continue;
              }
              request = new ModelDataRequest(qItem.getFlags(),
                                             qItem.getGeometryKind(), shells,
                                             parentIndex);
            } else {
              request = new ModelDataRequest(qItem.getFlags(),
                                             qItem.getGeometryKind(), diff);
            }
            retval.addElement(request);
            // The item stays reserved until updateRequestStates sees a request of its geometry
            // kind. Its offset records the distance just requested, so the next diff starts from
            // here.
            qItem.setReserved(true);
            qItem.reset();
            qItem.setOffset(indexOffset);
            //add offset to move & load next request item
            if( (type & 8) != 0) {
              diff = 10;
            }
            if( (type & 4) != 0) {
              if(topology != null) {
                diff += topology.getVertexCount() * 0.3;
              } else {
                diff += (indexOffset > 0.0f) ? indexOffset * 0.3 : 100;
              }
            }
            requestedDetail += diff;
          } //sync
          if (firstRequest)
          {
              firstRequest = false;
              break;
          }
        } //while
      } while(retval.size() < 1);
    }
    ModelDataRequest[] requests = new ModelDataRequest[retval.size()];
    retval.copyInto(requests);
    return requests;
  }

  /**
   * Invalidates the item for each listed geometry, creating items for geometries not yet tracked;
   * a null list does nothing.
   */
  private void clearGeometryStates(Vector geometries) {
    for(int i = 0; geometries != null && i < geometries.size(); i++) {
      getGeometryState( (com.melsanor.geom3d.GeomEntity) geometries.elementAt(i)).
        invalidate();
    }
  }

  /* Adds request for item properties and geometry data */
  public final void addPropertiesRequest(VueEntity[] entities) {
    // Entities of type above 6 are first queued for type-2 data; then all entities and their
    // descendants are queued for type-4 data, all under the queue lock so takers see both at once.
    if(entities == null) {
      return;
    }
    synchronized(getLock()) {
      Vector rootsWithoutProperties = new Vector();
      for(int i = 0; i < entities.length; i++) {
        if(entities[i].getType() > 6) {
          rootsWithoutProperties.addElement(entities[i]);
        }
      }
      if(rootsWithoutProperties.size() > 0) {
        VueEntity[] requestEntities =
          new VueEntity[rootsWithoutProperties.size()];
        rootsWithoutProperties.copyInto(requestEntities);
        requestGeometryData(requestEntities,
                            (byte) 2);
      }
      requestGeometryData(entities, (byte) 4);
    }
  }

  /**
   * Recurses through children and stops at a null array. An entity of type above 6 with no
   * geometry uses its parent's. An item is queued only if it lacks this type and the geometry
   * needs it: an isUnread placement for type 2, or a closed locator for type 4. It is then given
   * the highest priority.
   */
  private void requestGeometryData(VueEntity[] entities, byte requestType) {
    for(int i = 0; entities != null && i < entities.length; i++) {
      VueEntity entity = entities[i];
      com.melsanor.geom3d.GeomEntity geometry = entity.getGeometry();
      if(geometry == null && entity.getType() > 6) {
        geometry = entity.getParent().getGeometry();
      }
      if(geometry != null) {
        QueueItem item = getGeometryState(geometry);
        com.melsanor.geom3d.ElementAdjacency placement = geometry.getPlacement();
        com.melsanor.geom3d.ParametricSurface locator = geometry.getGeometry();
        if(item != null
           && (item.getType() & requestType) == 0
           &&
           ( (requestType == 2
              && placement != null && placement.isUnread())
            || (requestType == 4
                && locator != null && locator.isClosed()))) {
          item.addFlags(requestType);
          item.setPriority(Integer.MAX_VALUE);
          getLock().insert(item);
        }
      }
      requestGeometryData(entity.getChildren(), requestType);
    }
  }

  /**
   * Each tracked item whose geometry kind matches a request's group id loses its reservation, and
   * its index advances by one if type bit 1 or 8 is set. Processed geometries are then
   * invalidated, and waiters are woken if items remain queued.
   */
  public void updateRequestStates(ModelDataRequest[] requests,
                                  Vector processedGeometries) {
    synchronized(getLock()) {
      Enumeration iter = getRequestEntries();
      while(iter.hasMoreElements()) {
        QueueItem item = (QueueItem) iter.nextElement();
        for(int i = 0; i < requests.length; i++) {
          if(requests[i].getGroupID() == item.getGeometryKind()) {
            item.setReserved(false);
            if( (item.getType() & 9) != 0) {
              item.setIndex(item.getIndex() + 1);
            }
            break;
          }
        }
      }
      clearGeometryStates(processedGeometries);
      if(!getLock().isEmpty()) {
        getLock().notifyAll();
      }
    }
  }

  private int getGeometryCount(com.melsanor.geom3d.GeomEntity geometry) {
    if(geometry == null) {
      return 0;
    }
    int ret = 0;
    if(geometry instanceof com.melsanor.geom3d.Solid) {
      ret = ( (com.melsanor.geom3d.Solid) geometry).getShellCount();
    } else {
      ret = geometry.getFlags();
    }
    return ret;
  }

  /**
   * On a server error the controller is told through notifyAndRestoreDoc, and the same exception
   * is then rethrown.
   */
  public byte[] get3DEntityAttributes(int[] iDs) throws VueRemoteException {
    try {
      return getServer().fileGet3DEntityAttributes(iDs);
    } catch(VueRemoteException ex) {
      getClient().getController().notifyAndRestoreDoc(ex);
      throw ex;
    }
  }

  public byte[] getEntityDefinitionsData() throws VueRemoteException {
    try {
      return getServer().fileGetEntityDefinitions();
    } catch(VueRemoteException ex) {
      getClient().getController().notifyAndRestoreDoc(ex);
      throw ex;
    }
  }

  /**
   * openGLLoaded is static, so after one success every loader returns true at once; a failure is
   * not remembered, and the next call tries again. On the event dispatch thread native loading is
   * disabled directly; elsewhere LoaderRunnable runs on that thread through invokeAndWait. JAWT is
   * requested for a heavyweight client area, on Unix, or when the LoadJAWT option is set.
   */
  private synchronized boolean loadOpenGL() {
    if(openGLLoaded) {
      return true;
    }
    String os = System.getProperty("os.name");
    String arch = System.getProperty("os.arch");
    String osVersion = "";
    Messages.debugMsg("os=" + os + " " + osVersion);
    Messages.debugMsg("architecture=" + arch);
    Messages.debugMsg("version=");
    OpenGLLoaderInfo info = new OpenGLLoaderInfo(this, os, arch);
    try {
      if(GUIFactory.getUtilities().isEventDispatchThread()) {
        disableNativeLoading();
      } else {
        GUIFactory.getUtilities().invokeAndWait(new LoaderRunnable(this));
      }
      openGLLoaded = OpenGLLibraryLoader.load(info, getClient().
        isClientAreaHeavyWeight() || JavaVendor.isUnix() || getClient().getProfile().
        getBoolean("Options", "LoadJAWT", false));
    } catch(Exception e) {
      Messages.error(
        "Exception while loading OpenGL library... failed to initialize OpenGL", e);
      openGLLoaded = false;
    }
    return openGLLoaded;
  }

  private void disableNativeLoading() {
    NativeLibLoader.disableLoading();
    com.sun.gluegen.runtime.NativeLibLoader.disableLoading();
  }

  /**
   * Gives package code access to the private disableNativeLoading for a given loader.
   */
  static void disableNativeLoadingFor(Streaming3DLoader loader) {
    loader.disableNativeLoading();
  }
  
  private final boolean streamingEnabled = true;
  private final boolean clientCacheEnabled = true;
  /**
   * Detail level passed with every model data request in load.
   */
  private final byte defaultDetailLevel = 12;
  /**
   * Maps each geometry to its single QueueItem; getGeometryState adds entries, and nothing in this
   * class removes them.
   */
  private final Hashtable geometryStates = new Hashtable();
  private final ItemQueue requestQueue = new ItemQueue();
  private boolean cloneLoading = false;
  /**
   * Stays true until the first request is batched, limiting that first batch to one request.
   */
  private boolean firstRequest = true;



  private PointTransformer model = null;
  private static boolean openGLLoaded = false;

}
