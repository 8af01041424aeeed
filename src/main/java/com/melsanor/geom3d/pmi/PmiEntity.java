/*
 * Holds one PMI geometry entity parsed from a server record. read stores the leading glyph
 * outlines in the shared outlines table, keyed by character and size, then reads the origin and
 * optional extents, copies the primitive block into an in-memory stream and reads optional face
 * attributes. loadPrimitives walks that block once, recording each primitive's start offset in
 * filePositions and caching copies of cacheable ones; type-7 primitives pull in nested children.
 * Later lookups reset the stream and skip to an offset, while helper enumerations walk it from the
 * start and read points from primitiveList, which setPrimitiveOf replaces. A visitor walk computes
 * ranges and three flags, cached per mode and sequence.
 */
package com.melsanor.geom3d.pmi;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.geom3d.ElementAdjacency;
import com.melsanor.geom3d.ElementContext;
import com.melsanor.geom3d.MeshSurface;
import com.melsanor.geom3d.ParametricSurface;
import com.melsanor.geom3d.Tessellator;
import com.melsanor.geom3d.mesh.FaceAttributes;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.jvue3d.VueArcInfo;
import com.melsanor.util.Enumerator;
import com.melsanor.util.IntHashtable;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class PmiEntity
   implements MeshSurface, ElementAdjacency
{
   /**
    * Entity kind given at construction; getType returns it and intersects hands it to the
    * collision finder.
    */
   private int kind = 0;
   private boolean loaded = false;
   private int primitiveCount = 0;
   /**
    * In-memory copy of the primitive block made by read. Every walk and lookup moves its single
    * shared position, which is why the readers reset or skip before reading.
    */
   ConvertedInputStream stream = null;
   private Primitive primitiveList = null;
   private int totalSize = 0;

   private PAN_CtlRange cachedRange = null;
   private PAN_CtlRange sideRange = null;
   private PAN_CtlRange mainRange = null;
   /**
    * Stays true unless a type-7 primitive with children is read. While false, ranges live in
    * sideRange or cachedRange, and the point and edge enumerations return EMPTY.
    */
   private boolean mainMode = true;
   /**
    * Sequence for which cachedRange and the three flags were last computed; -1 until the first
    * walk.
    */
   private int lastSize = -1;

   private IntHashtable primitivesByIndex = null;
   private FaceAttributes mesh = null;
   private PAN_CtlPoint origin = null;
   private PAN_CtlPoint extentMin = null;
   private PAN_CtlPoint extentMax = null;
   private PAN_CtlPoint[] scratchPoints;
   private Hashtable outlines = null;
   /**
    * Start offset of each primitive's type int within stream, indexed by sequence in read order,
    * nested children included.
    */
   private long[] filePositions = null;
   /**
    * False from the start of read. Set true by a type-7 primitive or a dirty range walk, and
    * reported by isVisible.
    */
   private boolean complete = true;

   /**
    * Results of the last range walk, returned by contains, isBoundary and isDegenerate.
    */
   private boolean containsFlag = false;
   private boolean boundaryFlag = false;
   private boolean degenerateFlag = false;

   /*
    * CONSTANTS
    */

   private static final int NONE2 = 0;


   /**
    * Shared enumeration returned whenever there is nothing to walk.
    */
   private static Enumeration EMPTY = new EmptyEnumeration();
   /**
    * Filter used when a caller passes null; containsIndex compares it with primitive types, so
    * types 1 to 4 pass.
    */
   private static final int[] indexMap = { 2, 1, 4, 3 };
   /**
    * Upper bound on the buffer size readBytes reads at a time.
    */
   private static final int READ_CHUNK = 8192;

   /**
    * Instantiate a PMI containing no primitives
    */
   public PmiEntity(int kind, Hashtable outlines)
   {
      this.kind = kind;
      this.outlines = outlines;
      scratchPoints = new PAN_CtlPoint[6];
      for (int i = 0; i < scratchPoints.length; i++) {
         scratchPoints[i] = new PAN_CtlPoint();
      }
   }

   public int getType()
   {
      return kind;
   }

   /**
    * Drops the loaded state so isClosed turns false; stream, mesh, filePositions, lastSize and
    * complete keep their values until the next read.
    */
   public void clear()
   {
      loaded = false;
      mainMode = true;
      cachedRange = null;
      sideRange = null;
      mainRange = null;
      primitiveCount = 0;
      totalSize = 0;
      origin = null;
      primitiveList = null;
      extentMin = null;
      extentMax = null;
      primitivesByIndex = null;

      containsFlag = false;
      boundaryFlag = false;
      degenerateFlag = false;
   }

   /*
    * WRAPPERS
    */

   public ElementAdjacency getPlacement()
   {
      return this;
   }

   public ParametricSurface getGeometry()
   {
      return null;
   }

   public Object getAttribute(int attId)
   {
      return (mesh != null ? mesh.getValue(attId) : null);
   }

   /**
    * Returns 0 for a null value, or when either the face attributes or the current primitive is
    * absent; otherwise the lookup uses the current primitive's key.
    */
   public int indexOf(Object value, int attId)
   {
      if (value == null) {
         return 0;
      }
      FaceAttributes mesh0 = mesh;
      Primitive list0 = primitiveList;
      if (mesh0 != null && list0 != null) {
         return mesh0.lookup(value, list0.getKey());
      }
      return 0;
   }

   public int getState()
   {
      return 0;
   }

   public boolean isVisible()
   {
      return complete;
   }

   /**
    * Passes a null factory, so updateRange never walks here. It only copies the range stored for
    * the current mode, or returns null when none exists.
    */
   public PAN_CtlRange computeRange(PAN_CtlRange range)
   {
      if (isClosed()) {
         return updateRange(range, 0, null, false);
      }
      return null;
   }

   public PAN_CtlPoint getMinPoint()
   {
      return origin;
   }

   public PAN_CtlPoint getMaxPoint()
   {
      return extentMin;
   }

   public PAN_CtlPoint getCentroid()
   {
      return extentMax;
   }

   public void addElement(Tessellator tessellator)
   {
      primitiveList.tessellate(tessellator);
   }

   public int getSegmentCount(int op)
   {
      return primitiveList.getSubCount(op);
   }

   /**
    * These counts and the index runs below come from the primitive currently held in
    * primitiveList, not from the whole entity.
    */
   public int getPrimitiveCount()
   {
      return primitiveList == null ? 0 : primitiveList.getVertexCount();
   }

   public Enumerator getElements()
   {
      return Util.succession(0, getPrimitiveCount());
   }

   public int getFlags()
   {
      return totalSize;
   }

   private int countAlt()
   {
      return primitiveList == null ? 0 : primitiveList.getPointCount();
   }

   public Enumerator enumerate()
   {
      return Util.succession(0, countAlt());
   }

   public final boolean hasTopology()
   {
      return true;
   }

   private PAN_CtlPoint readPointA(PAN_CtlPoint dest)
   {
      if (dest == null) {
         dest = new PAN_CtlPoint();
      }
      return primitiveList.getStartPoint(dest);
   }

   private PAN_CtlPoint readPointB(PAN_CtlPoint dest)
   {
      if (dest == null) {
         dest = new PAN_CtlPoint();
      }
      return primitiveList.getEndPoint(dest);
   }

   private PAN_CtlPoint readPointC(PAN_CtlPoint dest)
   {
      if (dest == null) {
         dest = new PAN_CtlPoint();
      }
      return primitiveList.getMidPoint(dest);
   }

   public Enumerator enumerateByType(int type)
   {
      return primitiveList.enumerateByType(type);
   }

   public PAN_CtlPoint getPoint(int index, PAN_CtlPoint dest)
   {
      if (dest == null) {
         dest = new PAN_CtlPoint();
      }
      primitiveList.getPoint(index, dest);
      return dest;
   }

   /**
    * Reads the PMI entity from the stream
    */
   public boolean read(ConvertedInputStream in)
   {
      // Clears every cached range and parsed result first, so a failed read leaves primitiveCount
      // 0, no mesh and complete false.
      cachedRange = null;
      sideRange = null;
      mainRange = null;
      mainMode = true;
      primitivesByIndex = null;
      primitiveCount = 0;
      primitiveList = null;
      mesh = null;
      totalSize = 0;
      complete = false;
      int declaredCount = -1;
      PrimitiveFactory factory = null;
      try {
         // Glyph groups: each holds a size and a count of characters, and each character is
         // followed by a type tag and an outline record.
         int groupCount = in.readInt();
         for (int i = 0; i < groupCount; i++) {
            int size = in.readInt();
            int chars = in.readInt();
            char item;
            for (int j = 0; j < chars; ++j) {
               item = in.readChar();
               int dataType = in.readInt();
               // 4 identifies an outline
               if (dataType != 4) {
                  Messages.error("Unexpectedly received something else than an Outline from VCET !");
                  return false;  // ERROR : UNEXPECTED DATATYPE !
               }
               CurveData glyph = new CurveData(item, size);
               if (!glyph.read(in)) {
                  Messages.error("Could not read the outline announced by the server for char '" + item + "'");
                  return false; // ERROR : INCORRECT DATA
               }
               // Lets see if we already got this outline sent
               if (outlines.get(CurveData.makeKey(item, size)) == null) {
                  outlines.put(glyph.toKey(), glyph);
               } else {
                  Messages.debugMsg("VCET sent us an outline we had already received !");
               }
            }
         }

         // declaredCount is the number of top-level primitives and pLength the byte length of
         // their block, which is read further on.
         declaredCount = in.readInt();
         int pLength = in.readInt();
         if (declaredCount == 0) {
            Messages.debugMsg("No primitives, blank geometry");
         } else {
            Messages.debugMsg("Going to load " + declaredCount + " primitives of size " + pLength);
         }

         origin = in.readPoint(origin);
         // Extents follow only when this flag is 1; otherwise extentMin and extentMax keep their
         // earlier values.
         int hasExtents = in.readInt();
         if (hasExtents == 1) {
            extentMin = in.readPoint(extentMin);
            extentMax = in.readPoint(extentMax);
         }

         // the following records are read past; their values are not kept
         int nRend = in.readInt();
         for (int i = 0; i < nRend; i++) {
            int nAlts = in.readInt();
            for (int j = 0; j < nAlts; j++) {
               in.readInt();
            }
            in.readInt();
            in.readPoint();
            in.readDouble();
            in.readDouble();
            in.readDouble();
            in.readDouble();
            in.readDouble();
            in.readDouble();
            in.readDouble();
            in.readDouble();
            in.readByte();
            in.readByte();

            in.readBoolean();
            in.readPoint();
            in.readDouble();
            in.readDouble();
            in.readDouble();
            in.readDouble();
            in.readDouble();
            in.readInt();
         }

         in.readInt();
         in.readInt();
         in.readDouble();
         in.readInt();
         in.readPoint();
         in.readByte();

         int nModels = in.readInt();
         for (int i = 0; i < nModels; i++) {
            in.readInt();
         }

         in.readInt();

         // The primitive block is copied into memory so it can be reset and re-read by offset; the
         // new stream keeps the source's conversion setting.
         byte[] primBytes = readBytes(in, pLength);
         ByteArrayInputStream store = new ByteArrayInputStream(primBytes);
         stream = new ConvertedInputStream(store, in.isConverted());
         if (declaredCount > 0) {
            factory = new PrimitiveFactory();
            loadPrimitives(declaredCount, factory);
         }

         // Face attributes follow the primitive block in the source stream, so the block must be
         // fully consumed before this.
         int faceCount = in.readInt();
         if (faceCount > 0) {
            mesh = new FaceAttributes(faceCount);
            mesh.read(in);
         }
      } catch (IOException ex) {
         Messages.error("Error reading in PMI Entity ", ex);
         return false;
      }
      // loaded must be set before updateRange, because getEdgesOf refuses to enumerate while
      // isClosed is false.
      loaded = true;

      // Computes the first range with sequence 0. mainMode was decided by loadPrimitives, and the
      // result is kept in mainRange or cachedRange to match.
      if (factory != null) {
         PAN_CtlRange range = updateRange(null, 0, factory, false);
         if (mainMode) {
            mainRange = range;
         } else {
            cachedRange = range;
         }
      }

      return loaded;
   }

   /**
    * Reads exactly length bytes in pieces of at most READ_CHUNK; 20000 bytes come as 8192, 8192
    * and a final 3616-byte piece. A length of zero gives an empty array and a negative length an
    * IOException.
    */
   private static byte[] readBytes(ConvertedInputStream in, int length)
      throws IOException
   {
      if (length < 0) {
         throw new IOException("Invalid primitive data length: " + length);
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, READ_CHUNK));
      byte[] chunk = new byte[Math.min(length, READ_CHUNK)];
      int remaining = length;
      while (remaining > 0) {
         if (remaining < chunk.length) {
            chunk = new byte[remaining];
         }
         in.readFully(chunk);
         out.write(chunk, 0, chunk.length);
         remaining -= chunk.length;
      }
      return out.toByteArray();
   }

   /**
    * Every stream access is guarded by this check.
    */
   public boolean isClosed()
   {
      return loaded && stream != null;
   }

   /**
    * True while no primitive points have been summed into totalSize.
    */
   public boolean isUnread()
   {
      return getFlags() == 0;
   }

   public boolean isEmpty()
   {
      return primitiveCount <= 0;
   }

   /**
    * Visits every primitive with a sweep collision finder.
    * Returns false only when the geometry is not loaded.
    */
   public synchronized boolean intersects(PAN_CtlPoint rayOrg, PAN_CtlPoint rayVec, double delta, Vector hits, ElementContext context)
   {
      if (isClosed() == false) {
         return false;
      }
      int level0 = 0;
      int nest = 0;
      // getEdgesOf is non-null here because isClosed was checked above.
      Enumeration edges = getEdgesOf(context.getPmi());
      SweepCollisionFinder edgeTest = new SweepCollisionFinder(getType(),rayOrg, rayVec, delta, hits, this, context,edges);
      while (edges.hasMoreElements()) {
         Primitive primitive = (Primitive) edges.nextElement();
         if (primitive == null) {
            continue;
         }
         // Non-null primitives get sweep levels 0, 1, 2 and nest levels 0, 2, 4 in enumeration
         // order; skipped nulls advance neither. Matches are added to hits, and the result stays
         // true whether or not any were found.
         edgeTest.setSweepLevel(level0);
         ++level0;
         edgeTest.setNestLevel(nest);
         primitive.accept(edgeTest);
         if (edgeTest.isFound()) {
         }
         nest += 2;
      }
      return true;
   }

   /**
    * Returns the length of the primitive at the given index, or 0 if there is none
    */
   public synchronized double getSegmentLength(int fileIndex)
   {
      Primitive target = getPrimitiveAt(fileIndex, null);
      if (target != null) {
         return target.getArcLength();
      } else {
         return 0;
      }
   }

   /**
    * Returns the first point of the primitive at the given index, or null if there is none.
    * If the passed point is null, a new one is allocated.
    */
   public synchronized PAN_CtlPoint getPointAt(int fileIndex, PAN_CtlPoint P)
   {
      Primitive target = getPrimitiveAt(fileIndex, null);
      if (target != null) {
         if (P == null) {
            P = new PAN_CtlPoint();
         }
         return target.getStartPoint(P);
      } else {
         return null;
      }
   }

   /**
    * Returns the second point of the primitive at the given index, or null if there is none.
    * If the passed point is null, a new one is allocated.
    */
   public synchronized PAN_CtlPoint getTangentAt(int fileIndex, PAN_CtlPoint point)
   {
      Primitive target = getPrimitiveAt(fileIndex, null);
      if (target != null) {
         if (point == null) {
            point = new PAN_CtlPoint();
         }
         return target.getEndPoint(point);
      } else {
         return null;
      }
   }

   /**
    * Returns 2 for primitive type 1, 3 for primitive type 2 and 0 otherwise or if there is no primitive.
    */
   public int getValence(int fileIndex)
   {
      Primitive target =getPrimitiveAt(fileIndex, null);
      if (target != null) {
         switch (target.getPrimitiveType()) {
            case 1:
               return 2;
            case 2:
               return 3;
         }
      }
      return 0;
   }

   public VueArcInfo getArcInfo(int fileIndex)
   {
      Primitive target = getPrimitiveAt(fileIndex, null);
      if (target == null) {
    	  return null;
      } else if (target.getPrimitiveType() == 2) {
         // Relies on type-2 primitives implementing VueArcInfo; the cast throws ClassCastException
         // otherwise.
         return (VueArcInfo) target;
      } else {
         return null;
      }
   }

   /**
    * The four side-point methods each map to a different primitive accessor: left to the mid
    * point, right to the projected start, top to the projected end and bottom to the projected mid
    * point. Each returns null when no primitive exists at the index.
    */
   public synchronized PAN_CtlPoint getLeftPoint(int fileIndex, PAN_CtlPoint P)
   {
      Primitive target = getPrimitiveAt(fileIndex, null);
      if (target != null) {
         if (P == null) {
            P = new PAN_CtlPoint();
         }
         return target.getMidPoint(P);
      } else {
         return null;
      }
   }

   public synchronized PAN_CtlPoint getRightPoint(int fileIndex, PAN_CtlPoint P)
   {
      Primitive target = getPrimitiveAt(fileIndex, null);
      if (target != null) {
         if (P == null) {
            P = new PAN_CtlPoint();
         }
         return target.getProjectedStart(P);
      } else {
         return null;
      }
   }

   public synchronized PAN_CtlPoint getTopPoint(int fileIndex, PAN_CtlPoint P)
   {
      Primitive target = getPrimitiveAt(fileIndex, null);
      if (target != null) {
         if (P == null) {
            P = new PAN_CtlPoint();
         }
         return target.getProjectedEnd(P);
      } else {
         return null;
      }
   }

   public synchronized PAN_CtlPoint getBottomPoint(int fileIndex, PAN_CtlPoint P)
   {
      Primitive target = getPrimitiveAt(fileIndex, null);
      if (target != null) {
         if (P == null) {
            P = new PAN_CtlPoint();
         }
         return target.getProjectedMid(P);
      } else {
         return null;
      }
   }

   // no-ops for unimplemented adjacency methods
   public int getNeighborCount(int fileIndex)
   {
      return 0;
   }

   public Enumerator getNeighbors(int fileIndex)
   {
      return null;
   }

   public int getSharedEdge(int fileIndex, int fileIndex2)
   {
      return 0;
   }

   public Enumerator getSharedEdges(int fileIndex, int fileIndex2)
   {
      return null;
   }

   public int countShared(int fileIndex, int fileIndex2)
   {
      return 0;
   }

   public boolean isOnBoundary(int fileIndex)
   {
      return false;
   }

   public boolean isFlagged(int fileIndex)
   {
      return false;
   }

   public int getCurveType(int fileIndex)
   {
      return -1;
   }

   public PAN_CtlPoint getStartVertex(int fileIndex, PAN_CtlPoint P)
   {
      return null;
   }

   public PAN_CtlPoint getEndVertex(int fileIndex, PAN_CtlPoint P)
   {
      return null;
   }

   public int getOrientation(int fileIndex)
   {
      return -1;
   }

   /**
    * Resets the shared stream so the iterator starts at the first primitive and stops after
    * primitiveCount; a failed reset is only logged. Returns null before loading, so callers check
    * isClosed first.
    */
   public Enumeration getEdgesOf(PrimitiveFactory factory)
   {
      if (!isClosed()) {
         Messages.error("Getting the VuePMI primitive enumeration when geometry isn't loaded");
         return null;
      }
      try {
         stream.reset();
      } catch (IOException ex) {
         Messages.error("Error enumerating in PMI Entity ", ex);
      }
      return new PrimitiveIterator(this, factory, primitiveCount);

   }

   /**
    * Access the dynamically named attribute
    */
   public Object lookup(Object attName, int index)
   {
      if (mesh == null) {
         return null;
      }
      return mesh.get(attName, index);
   }

   /**
    * Returns the range for the given context, or null when the geometry is not loaded
    */
   public PAN_CtlRange intersectRange(PAN_CtlRange range, ElementContext subject, boolean tied)
   {
      if (isClosed()) {
         return updateRange(range, subject.getIndex(), subject.getPmi(), tied);
      } else {
         return null;
      }
   }

   public boolean contains(ElementContext subject)
   {
      refreshFor(subject);
      return containsFlag;
   }

   public boolean isBoundary(ElementContext subject)
   {
      refreshFor(subject);
      return boundaryFlag;
   }

   public boolean isDegenerate(ElementContext subject)
   {
      refreshFor(subject);
      return degenerateFlag;
   }

   /**
    * Walks again only when the subject's index differs from lastSize and the geometry is loaded.
    * In main mode updateRange walks only while mainRange is null, so the flags may keep values
    * from an earlier index.
    */
   private void refreshFor(ElementContext subject)
   {
      int sequence = subject.getIndex();
      if (lastSize != sequence && isClosed()) {
         updateRange(cachedRange, sequence, subject.getPmi(), false);
         lastSize = sequence;
      }
   }

   /**
    * Decides whether to walk: never without a factory; in main mode only while mainRange is null;
    * in nested mode with must set, only while sideRange is null; otherwise when cachedRange is
    * null or the sequence changed. For example, nested mode, must false, lastSize 3 and sequence 5
    * forces a walk even with cachedRange set.
    */
   private PAN_CtlRange updateRange(PAN_CtlRange target, int sequence, PrimitiveFactory factory,
                                    boolean must)
   {
      boolean makeRange;
      if (factory != null) {
         if (mainMode) {
            makeRange = mainRange == null;
         } else {
            if (must) {
               makeRange = sideRange == null;
            } else {
               makeRange = cachedRange == null || lastSize != sequence;
            }
         }
      } else {
         makeRange = false;
      }
      if (makeRange) {
         Enumeration edges = getEdgesOf(factory);
         PmiRangeVisitor visitor = new PmiRangeVisitor(edges, this, true, sequence, mainRange, must);
         while (edges.hasMoreElements()) {
            Primitive primitive = (Primitive) edges.nextElement();
            primitive.accept(visitor);
         }
         containsFlag = visitor.hasZoomable();
         boundaryFlag = visitor.hasFixed();
         degenerateFlag = visitor.hasLocked();
         if (visitor.isDirty()) {
            complete = true;
         }

         // mainRange is refreshed on every walk, while the combined range goes to sideRange or
         // cachedRange according to must. The range copied out below then depends on mode and
         // must.
         mainRange = visitor.getBaseRange(mainRange);
         if (must) {
            sideRange = visitor.getCombinedRange(sideRange);
         } else {
            cachedRange = visitor.getCombinedRange(cachedRange);
         }
         lastSize = sequence;
      }

      if (mainMode) {
         return copyRange(mainRange, target);
      }
      if (must) {
         return copyRange(sideRange, target);
      } else {
         return copyRange(cachedRange, target);
      }
   }

   /**
    * Returns null for a null source, a new copy when dest is null, and otherwise fills and returns
    * dest.
    */
   private PAN_CtlRange copyRange(PAN_CtlRange range, PAN_CtlRange dest)
   {
      if (range == null) {
         return null;
      } else if (dest == null) {
         return new PAN_CtlRange(range);
      } else {
         dest.setRange(range);
      }
      return dest;
   }

   /**
    * Returns null unless loaded and sequence is below primitiveCount. readPrimitive serves a
    * cached copy, or rereads the primitive from its recorded offset with the given or a fresh
    * factory.
    */
   private Primitive getPrimitiveAt(int sequence, PrimitiveFactory factory)
   {
      if (factory == null) {
         factory = new PrimitiveFactory();
      }
      Primitive primitive = null;
      if (isClosed() && primitiveCount > 0) {
         if (sequence < primitiveCount) {
            primitive = readPrimitive(sequence, factory, filePositions[sequence], true);
         }
      }
      return primitive;
   }

   public Primitive getCachedPrimitive(int sequence)
   {
      Primitive primitive;
      if (primitivesByIndex != null) {
         primitive = (Primitive) primitivesByIndex.get(sequence);
      } else {
         primitive = null;
      }
      return primitive;
   }

   private void cachePrimitive(Primitive storeMe, int sequence)
   {
      if (storeMe.isCacheable()) {
         if (primitivesByIndex == null) {
            primitivesByIndex = new IntHashtable(11, 0.75f);
         }
         // Stores a copy, since the factory reuses its primitives; getCachedPrimitive returns it.
         primitivesByIndex.put(sequence, storeMe.copy());
      }
   }

   /**
    * Parses the primitive block once from its start. cursor ends as the total primitive count
    * including nested children, and the positions gathered in read order become filePositions. An
    * IOException from reset is printed and leaves the count at 0.
    */
   private int loadPrimitives(int count, PrimitiveFactory factory)
   {
      int cursor = 0;
      if (count > 0) {
         try {
            stream.reset();
            Vector positions = new Vector();
            cursor = readPrimitives(count, 0, factory, positions);
            primitiveCount = cursor;
            if (cursor > 0) {
               filePositions = new long[primitiveCount];
               Enumeration positionEnum = positions.elements();
               Long position;
               for (int i = 0; i < cursor && positionEnum.hasMoreElements(); ++i) {
                  position = (Long) positionEnum.nextElement();
                  filePositions[i] = position.longValue();
               }
            }
         } catch (IOException ex) {
            ex.printStackTrace();
         }
      }
      return cursor;
   }

   /**
    * Reads count primitives from the current stream position, numbering them from sequence, and
    * returns the next free sequence. A type-7 primitive recursively pulls in getIndex() children
    * right after itself. With count 2, a first type-7 holding 3 children takes sequences 0 to 3,
    * the second top-level primitive gets 4, and 5 is returned. A null primitive is skipped without
    * a sequence or position.
    */
   private int readPrimitives(int count, int sequence, PrimitiveFactory factory, Vector positions)
   {
      int cursor = sequence;
      long position;
      Primitive primitive;
      int nextCount;
      for (int i = 0; i < count; ++i) {
         position = stream.getFilePointer();
         primitive = readPrimitive(cursor, factory, 0, false);
         if (primitive != null) {
            positions.addElement(new Long(position));
            cachePrimitive(primitive, cursor);
            nextCount = primitive.getPrimitiveType();
            // totalSize sums point counts across all primitives and is what getFlags reports.
            totalSize += primitive.getPointCount();
            cursor += 1;
            // type 7 holds nested primitives that follow it in the stream
            if (nextCount == 7) {
               complete = true;
               nextCount = ((MultiPrimitive) primitive).getIndex();
               if (nextCount > 0) {
                  mainMode = false;
                  cursor = readPrimitives(nextCount, cursor, factory, positions);
               }
            }
         }
      }
      return cursor;
   }

   /**
    * On a cache hit nothing is parsed and the stream is moved past that primitive's whole record,
    * keeping sequential walks aligned. On a miss with skip set, the stream is first reset and
    * moved to offset. The type int then picks the primitive from the factory, and the bytes
    * consumed by load become its stored length. An IOException yields null.
    */
   private Primitive readPrimitive(int sequence, PrimitiveFactory factory, long offset,
                                         boolean skip)
   {
      Primitive primitive = getCachedPrimitive(sequence);
      if (primitive == null) {
         try {
            if (skip) {
               stream.reset();
               stream.skip(offset);
            }
            int type = stream.readInt();
            primitive = factory.getPrimitive(type);
            if (primitive != null) {
               primitive.setIndex(sequence);
               // Type-5 text primitives need the shared glyph outlines and the entity's extents
               // before loading.
               if (primitive.getPrimitiveType() == 5) {
                  TextPrimitive char2d = (TextPrimitive) primitive;
                  char2d.setGlyphCache(outlines);
                  char2d.setPlane(extentMin, extentMax);
               }
               long start = stream.getFilePointer();
               primitive.load(stream);
               long length = stream.getFilePointer() - start;
               primitive.setStoredLength(length);
            }
         } catch (IOException ex) {
            Messages.error("Error reading in PMI Entity ", ex);
            primitive = null;
         }
      } else {
         try {
            long length = primitive.getStoredLength() + 4; // the stored length excludes the type int
            stream.skip(length);
         } catch (IOException ex) {
            Messages.error("Error when stream positioning", ex);
         }
      }

      return primitive;
   }

   /**
    * Yields EMPTY when nothing is loaded, there are no primitives, or nested primitives are
    * present.
    */
   public synchronized Enumeration getBoundaryEdges()
   {
      if (isClosed() == false || primitiveCount == 0 || mainMode == false) {
         return EMPTY;
      }
      return new ScoopEnumeration(this);
   }

   /**
    * Counts two positions per primitive: 1 is the first primitive's start point, 2 its end point
    * and 3 the second primitive's start, so edgeIndex 4 gives the second primitive's end. An index
    * never reached leaves the newly created point unchanged, and the point is returned as a
    * one-element enumeration.
    */
   public synchronized Enumeration getEdgesFrom(int edgeIndex)
   {
      if (isClosed() == false || primitiveCount == 0 || mainMode == false) {
         return EMPTY;
      }
      Enumeration preply = getEdgesOf(new PrimitiveFactory());
      int position = 1;
      PAN_CtlPoint cPoint = new PAN_CtlPoint();
      while (preply.hasMoreElements()) {
         preply.nextElement();
         if (position++ == edgeIndex) {
            cPoint = readPointA(cPoint);
            break;
         }
         if (position++ == edgeIndex) {
            cPoint = readPointB(cPoint);
            break;
         }
      }
      return new SinglePointEnumeration(this,cPoint);
   }

   /**
    * Steps onto the first primitive and takes its point index run; if that primitive has no points
    * the result is EMPTY. The filter is translated by mapIndices before OutlinePointEnumeration
    * tests primitive types against it.
    */
   public synchronized Enumeration getEdgesByIndex(int[] filter)
   {
      if (isClosed() == false || primitiveCount == 0 || mainMode == false) {
         return EMPTY;
      }
      int[] mask = mapIndices(filter);
      Enumeration preply = getEdgesOf(new PrimitiveFactory());
      Enumerator peek;
      if (preply.hasMoreElements()) {
         preply.nextElement();
         peek = enumerate();
      } else {
         peek = null;
      }
      if (peek != null && peek.hasNext() == false) {
         return EMPTY;
      }
      return new OutlinePointEnumeration(this,preply, peek, mask);
   }

   /**
    * Reads one primitive by sequence and enumerates its consecutive point pairs; returns EMPTY
    * when that primitive is missing or nested primitives are present.
    */
   public synchronized Enumeration getEdgesByIndices(int sequence, int[] filter)
   {
      Primitive chunk = getPrimitiveAt(sequence, null);
      if (chunk == null || mainMode == false) {
         return EMPTY;
      }
      int[] mask = mapIndices(filter);
      Util.succession(0, chunk.getPointCount());
      return new PrimitivePointEnumeration(this,chunk, mask);
   }

   /**
    * Translates caller codes to primitive types: 2 becomes 1, 3 becomes 2 and anything else 0, so
    * {2, 3, 9} yields {1, 2, 0}. A null input returns the shared indexMap.
    */
   private int[] mapIndices(int[] input)
   {
      if (input == null) {
         return indexMap;
      }
      int[] output = new int[input.length];
      for (int i = 0; i < input.length; ++i) {
         switch (input[i]) {
         case 2:
            output[i] = 1;
            break;
         case 3:
            output[i] = 2;
            break;
         default:
            output[i] = 0;
         }
      }
      return output;
   }

   /**
    * Linear search; a null filter matches nothing.
    */
   private boolean containsIndex(int index, int[] filter)
   {
      if (filter != null) {
         for (int i = 0; i < filter.length; ++i) {
            if (filter[i] == index) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Static accessors that let the enumeration classes in this package reach private state;
    * setPrimitiveOf replaces the primitive that the point reads and counts use.
    */
   static Primitive readPrimitiveOf(PmiEntity target, int sequence, PrimitiveFactory factory,
                                          long offset, boolean skip)
   {
      return target.readPrimitive(sequence, factory, offset, skip);
   }

   static Primitive setPrimitiveOf(PmiEntity target, Primitive replaceMe)
   {
      return target.primitiveList = replaceMe;
   }

   static PAN_CtlPoint readPointAOf(PmiEntity target, PAN_CtlPoint dest)
   {
      return target.readPointA(dest);
   }

   static Primitive getPrimitiveOf(PmiEntity target)
   {
      return target.primitiveList;
   }

   static PAN_CtlPoint readPointBOf(PmiEntity target, PAN_CtlPoint dest)
   {
      return target.readPointB(dest);
   }

   static boolean containsIndexOf(PmiEntity target, int index, int[] filter)
   {
      return target.containsIndex(index, filter);
   }
}
