/*
 * Maps each GeomEntity to a DataValue buffer, all backed by one CacheStore file made in the given
 * directory on first need. lookup can create entries, put tracks the largest buffer capacity and
 * drops emptied entries, and release empties the table. release also closes and deletes the store
 * file and removes every file whose name starts with "jmc" from the directory. Access to the table
 * is synchronized on the table.
 */
package com.melsanor.geom3d.mesh;

import com.melsanor.geom3d.EntityHandler;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.Solid;
import com.melsanor.geom3d.Topology;
import com.melsanor.io.CacheStore;
import com.melsanor.io.DataValue;
import com.melsanor.util.Messages;

import java.io.File;
import java.util.Hashtable;
import java.util.Random;

class MeshCache implements EntityHandler
{

  public MeshCache(String path)
  {
    directory = path;
    // With a null path, entries is null, so remove() and lookup() do nothing and lookup()
    // returns null.
    entries = directory != null ? new Hashtable() : null;
    cacheFile = null;
    cacheStore = null;
    maxLength = 0;
  }

  public void remove(GeomEntity ge)
  {
    if (entries == null)
      return;
    synchronized (entries)
    {
      entries.remove(ge);
    }
  }

  /**
   * The value itself is not put in the table here. A non-empty value raises maxLength, which sets
   * the capacity of buffers created later, and an empty value drops the entity's entry.
   */
  public void put(GeomEntity ge, DataValue newVal)
  {
    if (newVal != null)
    {
      if (newVal.getSize() > 0)
        maxLength = Math.max(maxLength, newVal.getCapacity());
      else
        remove(ge);
    }
  }

  public DataValue lookup(GeomEntity ge, boolean createNew)
  {
    DataValue mdo = null;
    if (entries == null)
      return null;
    synchronized (entries)
    {
      mdo = (DataValue) entries.get(ge);

      if (mdo == null && createNew)
      {
        try
        {
          if (cacheStore == null)
          {
            // A random "jmc"+hex name is redrawn while the file exists, for up to six names in
            // total. If the sixth name also exists, it is used anyway.
            int nAttempt = 5;
            do
            {
              String dirFile = "jmc" + Integer.toHexString(new Random().nextInt());
              cacheFile = new File(directory, dirFile); // inside the directory deleteDirtyFiles cleans
            }
            while (cacheFile.exists() ? nAttempt-- > 0 : false);
            cacheStore = new CacheStore(cacheFile);
          }
          // Each new buffer gets the largest capacity seen by put so far, 0 if none.
          mdo = new DataValue(cacheStore, maxLength);
          entries.put(ge, mdo);
        }
        catch (Exception ex)
        {
          // On failure the error is logged and null is returned.
          Messages.error("Failed to create mesh cache file.", ex);
        }
      }
    }
    return mdo;
  }

  public void clear()
  {
    release(true);
  }

  public void release(boolean freeAllRefs)
  {
    if (entries != null)
    {
      synchronized (entries)
      {
        // When freeAllRefs is true, entries is set to null, so this cache stores nothing afterwards.
        entries.clear();
        if (freeAllRefs)
          entries = null;
      }
    }

    if (cacheFile != null)
    {
      try
      {
        // The store is closed before its file is deleted.
        cacheStore.close();
        cacheStore = null;
        cacheFile.delete();
        cacheFile = null;
      }
      catch (Exception ex)
      {
        Messages.error("Failed to delete mesh cache files.", ex);
      }
    }

    if (directory != null)
      deleteDirtyFiles();
  }

  private void deleteDirtyFiles()
  {
    try
    {
      File dirFile = new File(directory);
      String files[] = dirFile.list();
      for (int i = 0; files != null && i < files.length; i++)
      {
        if (files[i].startsWith("jmc"))
        {
          File delFile = new File(dirFile.getAbsolutePath() + File.separator + files[i]);
          if (delFile.isFile())
            delFile.delete();
        }
      }
    }
    catch (Exception ex)
    {
      Messages.msg("Exception while clearing dirty files.", ex);
    }
  }

  public boolean contains(GeomEntity ge)
  {
    // Only a Solid with a topology and an existing entry counts. lookup is called with false, so
    // no entry is created here.
    if (ge instanceof Solid)
    {
      Topology topology = ((Solid) ge).getTopology();
      if (topology != null)
      {
        DataValue mrd = lookup(ge, false);
        if (mrd != null)
        {
          topology.findEdgeIn(topology.getVertexCount(), mrd, false);
          return true;
        }
      }
    }
    return false;
  }

  private Hashtable entries;
  private CacheStore cacheStore;
  private String directory;
  private File cacheFile;
  /**
   * Largest DataValue capacity seen by put. It starts at 0 and only grows.
   */
  private int maxLength;
}
