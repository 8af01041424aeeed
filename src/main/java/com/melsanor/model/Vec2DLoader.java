/*
 * Loads 2D vector pages and also fetches named entity lists from the server in rounds.
 * queueEntityLists reuses pending entries with the same name, adds new names as a pending group
 * and notifies the request lock. processRequests then picks a group with unfinished lists,
 * loadEntityLists fetches them, and updateListProgress advances each list's start index. The
 * request lock guards pendingLists and is the wait/notify monitor between callers and the
 * processing side; isBusy stays true while any pending list is unfinished.
 */
package com.melsanor.model;

import com.melsanor.core.EntityListData;
import com.melsanor.core.VueRemoteException;
import com.melsanor.util.Messages;

import java.util.Vector;

public class Vec2DLoader extends Base2DLoader {

  public Vec2DLoader(RemoteSession owner, boolean fast2D, boolean display2D) {
    super(owner, fast2D, display2D);
  }

  /**
   * When either hint bit is set, entity definitions are attached to the model and four lists are
   * queued without waiting.
   */
  public synchronized ColumnOwner init() throws VueRemoteException,
    InterruptedException {

    Vec2DModel ret = (Vec2DModel)super.init();
    int hints = getPageContext().getProperties().getHints();
    boolean scaleFactorHint = (hints & 0x80000) != 0 ||
                              (hints & 0x100000) != 0;
    if (scaleFactorHint) {
      ret.setEntityDefinitions(getServer().fileGetEntityDefinitions());
      String[] entities = {"LAYERSET", "LAYER", "Physical Layer", "PHYSICALLAYERMATRIX"};
      requestEntityLists(entities);
    }
    return ret;
  }

  /**
   * Copies an existing Vec2DModel when given one; null or any other model type gets a fresh model.
   */
  protected ColumnOwner createModel(ColumnOwner current) {
    if(current != null && current instanceof Vec2DModel) {
      return new Vec2DModel( (Vec2DModel)current, this);
    }
    return new Vec2DModel(getPageContext(),  this, getModelOptions());
  }

  void requestEntityLists(String[] entityListsNames) {
    queueEntityLists(entityListsNames, false);
  }
  
  /**
   * Null or empty input returns at once. A name already in any pending group reuses that
   * EntityListData, so duplicate requests share progress; only new names form a new group. With
   * hurry set, this blocks until each named list is fully loaded, and an interruption is logged
   * while the wait continues.
   */
  void queueEntityLists(String[] entityListsNames, boolean hurry) {
    if(entityListsNames == null || entityListsNames.length == 0) {
      return;
    }
    synchronized(getRequestLock()) {
      Vector entityListDataVector = new Vector(entityListsNames.length);

      Vector notLoaded = new Vector(entityListsNames.length);
      for(int i = 0; i < entityListsNames.length; i++) {
        EntityListData data = null;
        for(int j = 0; j < pendingLists.size(); j++) {
          EntityListData[] dataArray = (EntityListData[]) pendingLists.
            elementAt(j);
          for(int k = 0; k < dataArray.length; k++) {
            if(entityListsNames[i].equals(dataArray[k].getListName())) {
              data = dataArray[k];
              break;
            }
          }
          if(data != null) {
            break;
          }
        }
        if(data == null) {
          data = new EntityListData(entityListsNames[i], 0);
          notLoaded.addElement(data);
        }
        entityListDataVector.addElement(data);
      }
      EntityListData[] requiredList = new EntityListData[entityListDataVector.
        size()];
      entityListDataVector.copyInto(requiredList);
      if(notLoaded.size() > 0) {
        EntityListData[] requestList = new EntityListData[notLoaded.size()];
        notLoaded.copyInto(requestList);
        pendingLists.addElement(requestList);
        getRequestLock().notify();
      }
      while(hurry && !allFullyLoaded(requiredList)) {
        try {
          getRequestLock().wait();
        } catch(InterruptedException ex) {
          Messages.error("Exception while forcely loading entities", ex);
        }
      }
    } // synchronized
  }

  private boolean allFullyLoaded(EntityListData[] property) {
    boolean ret = true;
    for(int i = 0; i < property.length; i++) {
      if(!property[i].isFullyLoaded()) {
        ret = false;
        break;
      }
    }
    return ret;
  }

  /**
   * Busy while any list in any pending group is not fully loaded; otherwise the base class
   * decides.
   */
  protected boolean isBusy() {
    if(pendingLists.size() > 0) {
      synchronized(getRequestLock()) {
        //ensure that all the list data is finished
        boolean busy = false;
        for(int i = 0; i < pendingLists.size(); i++) {
          EntityListData[] ay = (EntityListData[])pendingLists.elementAt(i);
          for(int j = 0; j < ay.length; j++) {
            if(!ay[j].isFullyLoaded()) {
              busy = true;
              break;
            }
          }
          if(busy) {
            break;
          }
        }
        if(busy) {
          return busy;
        }
      }
    }
    return super.isBusy();
  }

  /**
   * Takes the last pending group that still has an unfinished list, because later groups overwrite
   * request, and loads it outside the lock. With no unfinished group, the base class handles the
   * request.
   */
  protected Object processRequests() throws VueRemoteException, InterruptedException {
    EntityListData[] request = null;
    synchronized(getRequestLock()) {
      for(int i = 0; i < pendingLists.size(); i++) {
        EntityListData[] dataList =
            (EntityListData[]) pendingLists.elementAt(i);
          for(int k = 0; k < dataList.length; k++) {
            if(!dataList[k].isFullyLoaded()) {
              request = dataList;
            }
          }
      }
    }
    if(request != null) {
      EntityListData[] data = loadEntityLists(request);
      // Type 2 is TYPE_RAW_DATA; these are entity lists.
      return new EntityListPacket(EntityListPacket.TYPE_ENTITY_LIST, data);
    }
    return  super.processRequests();
  }

  /**
   * Sends only the group's unfinished lists, with the page number and the document's list options,
   * and returns null when none are left. Progress is then updated and one waiting thread notified
   * under the lock.
   */
  EntityListData[] loadEntityLists(EntityListData[] lists) throws
      VueRemoteException
 {
    setTrafficBufferSize(256000L);
    Vector requestedVector = new Vector(lists.length);
    EntityListData[] requested = null, ret = null;
    synchronized(getRequestLock()) {
      for(int i = 0; i < lists.length; i++) {
        if(!lists[i].isFullyLoaded()) {
          requestedVector.addElement(lists[i]);
        }
        if(requestedVector.size() > 0) {
          requested = new EntityListData[requestedVector.size()];
          requestedVector.copyInto(requested);
        }
      }
    }
    if(requested != null) {
      ret = getServer().fileGetEntityLists(requested, getPageContext().getPageNumber(),
          getDocument().getListOptions());
      synchronized(getRequestLock()) {
        updateListProgress(requested, ret);
        getRequestLock().notify();
      }
    }
    return ret;

  }

  /**
   * Matches answers to requests by list name and skips lists already fully loaded. The next start
   * index is the answer's start plus its count (start 0 with 500 entities gives 500), and the
   * requested count returns to 0.
   */
  private void updateListProgress(EntityListData[] requested,
                                  EntityListData[] answer) {
    for(int i = 0; i < requested.length; i++) {
      if(requested[i].isFullyLoaded()) {
        continue;
      }
      for(int j = 0; j < answer.length; j++) {
        if(requested[i].getListName().equals(answer[j].getListName())) {
          requested[i].setTotalNumberOfEntities(answer[j].
                                                     getTotalNumberOfEntities());
          requested[i].setStartIndex(answer[j].getStartIndex() +
                                          answer[j].getNumberOfEntities());
          requested[i].setNumberOfEntities(0);
        }
      }
    }
  }

  /**
   * Arrays of EntityListData queued as groups; this class adds groups but never removes them.
   */
  private final Vector pendingLists = new Vector();


}
