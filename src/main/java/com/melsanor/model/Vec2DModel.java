package com.melsanor.model;

import com.melsanor.core.EntityListData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The data of a 2D page as its Vec2DLoader brings it in: the page's display data (filled from the
 * start on), the entity definitions and the entity lists, each kept as the parts the server sent.
 */
public class Vec2DModel implements ColumnOwner
{

    private final ModelLoader page;

    private final Vec2DLoader loader;

    private final int options;

    private byte[] data = null;

    private int loaded = 0;

    private byte[] entityDefinitions = null;

    /** List name -> Vector of the EntityListData parts received. */
    private final Hashtable entityLists;


    /** A copy sharing the display data the model has so far; entity lists are loaded anew. */
    public Vec2DModel(Vec2DModel model, Vec2DLoader loader)
    {
        this.page = loader;
        this.loader = loader;
        options = model.options;
        entityLists = new Hashtable();
        synchronized (model)
        {
            data = model.data;
            loaded = model.loaded;
            entityDefinitions = model.entityDefinitions;
        }
    }


    /** @param options Base2DLoader.getModelOptions */
    public Vec2DModel(ModelLoader page, Vec2DLoader loader, int options)
    {
        this.page = page;
        this.loader = loader;
        this.options = options;
        entityLists = new Hashtable();
    }


    public int getOptions()
    {
        return options;
    }


    public synchronized void setEntityDefinitions(byte[] definitions)
    {
        entityDefinitions = definitions;
    }


    public synchronized byte[] getEntityDefinitions()
    {
        return entityDefinitions;
    }


    /** The display data; only its first getLoadedLength bytes are in. Null before the first part. */
    public synchronized byte[] getData()
    {
        return data;
    }


    public synchronized int getLoadedLength()
    {
        return loaded;
    }


    public synchronized boolean isComplete()
    {
        return data != null && loaded == data.length;
    }


    /**
     * The parts of the named entity list, in the order the server sent them; asks the loader for
     * the list and waits until all of it is in.
     */
    public synchronized EntityListData[] getEntityList(String name) throws InterruptedException
    {
        loader.requestEntityLists(new String[] {name});
        Vector parts = (Vector) entityLists.get(name);
        while (!isComplete(parts))
        {
            wait();
            parts = (Vector) entityLists.get(name);
        }
        EntityListData[] list = new EntityListData[parts.size()];
        parts.copyInto(list);
        return list;
    }


    private static boolean isComplete(Vector parts)
    {
        if (parts == null)
        {
            return false;
        }
        int count = 0;
        for (int i = 0; i < parts.size(); i++)
        {
            count += ((EntityListData) parts.elementAt(i)).getNumberOfEntities();
        }
        return count >= ((EntityListData) parts.lastElement()).getTotalNumberOfEntities();
    }


    public void submitRequest(Object request)
    {
        processRequest(request);
    }


    /** Takes an EntityListPacket from the loader; display data progress goes to the bean. */
    public void processRequest(Object request)
    {
        EntityListPacket packet = (EntityListPacket) request;
        int percent;
        synchronized (this)
        {
            if (packet.getType() == EntityListPacket.TYPE_ENTITY_LIST)
            {
                EntityListData[] lists = packet.getEntities();
                for (int i = 0; lists != null && i < lists.length; i++)
                {
                    Vector parts = (Vector) entityLists.get(lists[i].getListName());
                    if (parts == null)
                    {
                        parts = new Vector();
                        entityLists.put(lists[i].getListName(), parts);
                    }
                    parts.addElement(lists[i]);
                }
                notifyAll();
                return;
            }
            if (data == null)
            {
                data = new byte[packet.getRangeLength()];
            }
            System.arraycopy(packet.getPayload(), 0, data, packet.getRangeStart(),
                packet.getRangeEnd() - packet.getRangeStart());
            loaded = packet.getRangeEnd();
            percent = data.length == 0 ? 100 : (int) (loaded * 100L / data.length);
        }
        page.getClient().notifyVueEvent(1, 9, new Integer(percent));
    }
}
