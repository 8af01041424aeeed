package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.util.BitArray;
import com.melsanor.util.Messages;

import java.io.IOException;

/**
 * This class handles read operations over a TriangleMesh, it uses a BitArray instance as data
 * container
 */
class MeshStreamReader
{

  /**
   * Constructor a TriangleMesh read operations executor instance
   * 
   * @param mshMgr
   *          the TriangleMesh to read
   */
  MeshStreamReader(TriangleMesh mshMgr) throws IllegalArgumentException
  {
    setMesh(mshMgr);
  }

  /**
   * Constructor a TriangleMesh read operations executor instance
   * 
   * @param mshMgr
   *          the TriangleMesh to read from
   * @param bitField
   *          the BitArray instance
   */
  MeshStreamReader(TriangleMesh mshMgr, BitArray bitField) throws IllegalArgumentException
  {
    this(mshMgr);
    bits = bitField;
  }

  /**
   * Gets the target TriangleMesh
   */
  TriangleMesh getMesh()
  {
    return mesh;
  }

  /**
   * Sets the TriangleMesh read operations executor instance
   * 
   * @param mshMgr
   *          the TriangleMesh to be manipulated
   */
  void setMesh(TriangleMesh mshMgr) throws IllegalArgumentException
  {
    if (mshMgr == null)
      throw new IllegalArgumentException("Unable to set mesh: invalid object");
    mesh = mshMgr;
  }

  /**
   * Sets the position of the bit stream to the given polygon.
   * 
   * @param index
   *          facet index value
   * @param nPoly
   *          number of polygones
   * @return true if stream position is successfully set
   */
  boolean setStreamPosition(int index, int nPoly)
  {
    if (!isStreamReady())
      return false;

    polyIndex = index;
    polyCount = nPoly;
    try
    {
      // Each polygon takes three words, so the bit position is nPoly * 3 * word length.
      bits.setCurrentStreamIndex(nPoly * 3 * bits.getWordLength());
    }
    catch (ArrayIndexOutOfBoundsException ex)
    {
      Messages.error("failed to set stream index : nPoly = " + nPoly);
      return false;
    }
    return true;
  }

  /**
   * Reads a chunk of polygons from the stream.
   * 
   * @param data
   *          the stream from which data is read
   * @param offset
   *          the index of the first polygon to read
   * @param length
   *          the number of polygons to read
   */
  void readPolygons(ConvertedInputStream data, int offset, int length) throws IOException
  {
    TriangleMesh mshMgr = getMesh();
    MeshTopology topology = mshMgr.getTopology2();

    if (isStreamReady())
    {
      BitArray mds = bits;
      // Fixed at 1, so exactly three words are read for each polygon.
      int facetIndexHigh = 1;
      // On the first chunk reset the stream position

      if (offset == 0)
      {
        // This code value is computed but not used.
        int code = mshMgr.getMultiResolution() == null ? mshMgr.getFlags() : mshMgr.getMultiResolution().getLevelCount();
        readCount = 0;
        setStreamPosition(0, 0);

        // Reset the count
        mshMgr.setNormalCount(0);

        mds.resetStream();
      }

      // Face ids are present in the stream only when the topology already has faces; reading them
      // otherwise would misalign the words.
      boolean hasText = topology != null && topology.getFaceCount() > 0;
      for (int poly = offset; poly - offset < length; poly++)
      {
        // Read topology id for the polygon
        if (hasText)
        {
          topology.setFaceId(poly, data.readInt());
        }

        // Read bit array for this polygon
        mds.readWords(data, facetIndexHigh * 3);
      }

      readCount += facetIndexHigh * 3 * length;
    }
    else
    {
      // Without a bit array, each chunk holds an id and three vertex indices per triangle,
      // followed by a vertex count and its coordinates.
      int[] buffer = faceBuffer;
      for (int poly = offset; poly - offset < length; poly++)
      {
        // Read topology id for the polygon (as in the bit path, only once the topology has faces)
        if (topology != null && topology.getFaceCount() > 0)
        {
          topology.setFaceId(poly, data.readInt());
        }

        // Read vertices of the triangle
        for (int i = 0; i < 3; i++)
          buffer[i] = data.readInt();
        // Store vertex indices of the triangle
        mshMgr.setPolygonNormals(poly, buffer);
      }

      // Read number of vertices in this chunk
      int vertexCount = data.readInt();
      if (vertexCount < 0)
        throw new IOException("Invalid vertex count: " + vertexCount);

      // On the first chunk, create place to store vertex coordinates
      if (offset == 0)
      {
        mshMgr.setNormalCount(0);
        if (mshMgr.getVertexCoords() == null)
          mshMgr.ensureNormalStorage(vertexCount);
      }

      float[] coords = mshMgr.getVertexCoords();
      // The check uses long so that a large count cannot overflow before it is compared with the
      // storage size.
      long totalCount = (long) vertexCount + mshMgr.getNormalCount();
      if (coords == null || 3L * totalCount > coords.length)
        throw new IOException("Vertex count exceeds vertex storage: " + vertexCount);
      vertexCount += mshMgr.getNormalCount();
      for (int vs = mshMgr.getNormalCount(); vs < vertexCount; vs++)
      {
        // Read vertex coordinates
        for (int i = 0; i < 3; i++)
        {
          coords[i + 3 * vs] = data.readFloat();
        }
      }

      // The running total of vertices becomes the new count, so the next chunk appends after it.
      readCount = vertexCount;
      mshMgr.setNormalCount(readCount);
    }
  }

  /**
   * Finishes a read operation by setting the number of read elements
   * 
   * @return true if normal count is successfully incremented
   */
  boolean commitCount()
  {
    if (!isStreamReady())
      return false;
    // Adds three entries for each shell not yet counted in polyCount.
    getMesh().setNormalCount(getMesh().getNormalCount() + 3 * (getMesh().getShellCount() - polyCount));
    return true;
  }

  /**
   * Determines if the BitArray instance is ready
   * 
   * @return true if stream is ready
   */
  boolean isStreamReady()
  {
    return bits != null;
  }

  private BitArray bits = null;
  private int polyIndex = 0;
  private int polyCount = 0;
  private int readCount = 0;

  private final int[] faceBuffer = new int[3];
  private final PAN_CtlPoint pointBuffer = new PAN_CtlPoint();

  TriangleMesh mesh = null;
}
