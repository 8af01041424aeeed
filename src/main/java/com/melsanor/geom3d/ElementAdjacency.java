/*
 * Declares read-only queries over mesh elements addressed by an int index. They cover neighbor
 * counts and enumerations, edges shared by two elements, positional and start/end points taken
 * with a PAN_CtlPoint argument, valence, arc data, boundary and flag tests, curve type and
 * orientation. Loading goes through read on a ConvertedInputStream, which returns a boolean, and
 * isUnread is a separate status query.
 */
package com.melsanor.geom3d;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.jvue3d.VueArcInfo;
import com.melsanor.util.Enumerator;

public interface ElementAdjacency {
  public static final int NONE = 0;

  public int getNeighborCount(int i);

  public Enumerator getNeighbors(int i);

  public int getSharedEdge(int i, int j);

  public Enumerator getSharedEdges(int i, int j);

  public int countShared(int i, int j);

  public PAN_CtlPoint getPoint(int i, PAN_CtlPoint point);

  public int getValence(int i);

  public PAN_CtlPoint getLeftPoint(int i, PAN_CtlPoint point);

  public PAN_CtlPoint getRightPoint(int i, PAN_CtlPoint point);

  public PAN_CtlPoint getTopPoint(int i, PAN_CtlPoint point);

  public PAN_CtlPoint getBottomPoint(int i, PAN_CtlPoint point);

  public VueArcInfo getArcInfo(int i);

  public boolean isOnBoundary(int i);

  public boolean isFlagged(int i);

  public int getCurveType(int i);

  public PAN_CtlPoint getStartVertex(int i, PAN_CtlPoint point);

  public PAN_CtlPoint getEndVertex(int i, PAN_CtlPoint point);

  public int getOrientation(int i);

  public boolean read(ConvertedInputStream stream);

  public boolean isUnread();
}
