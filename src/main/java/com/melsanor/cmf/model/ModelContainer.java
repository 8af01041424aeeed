/*
 * Owns one instance of each record type, created with the container, and hands them out either by
 * getter or by a numeric type code. Every call returns the same shared object, so reading data
 * into a returned record changes what later lookups see.
 */
package com.melsanor.cmf.model;

public class ModelContainer {
  private StyleRecord2 style = new StyleRecord2();
  private StyleRecord path = new StyleRecord();
  private PolygonRecord label = new PolygonRecord();
  private ValueRecord valueRecord = new ValueRecord();
  private SampleSet sampleSet = new SampleSet();
  private ThickPolyline polyline = new ThickPolyline();
  private RangeMap group = new RangeMap();
  private PointGrid grid = new PointGrid();
  private FlagRecord flagRecord = new FlagRecord();
  private TransformRecord transform = new TransformRecord();

  public StyleRecord2 getStyle() {
    return style;
  }

  public StyleRecord getPath() {
    return path;
  }

  public PolygonRecord getLabel() {
    return label;
  }

  public ValueRecord getValueRecord() {
    return valueRecord;
  }

  public SampleSet getSampleSet() {
    return sampleSet;
  }

  public ThickPolyline getPolyline() {
    return polyline;
  }

  public RangeMap getGroup() {
    return group;
  }

  public PointGrid getGrid() {
    return grid;
  }

  public FlagRecord getFlagRecord() {
    return flagRecord;
  }

  public TransformRecord getTransform() {
    return transform;
  }

  /**
   * Codes 0 to 7, 9 and 10 select records in field order. Code 8 and any unlisted code match no
   * case and return null, so callers must check the result. For example, 9 yields the FlagRecord
   * and 8 yields null.
   */
  public ModelBase getRecord(int dataType) {

    ModelBase m = null;
    switch (dataType) {
    case 0:
      m = getStyle();
      break;
    case 1:
      m = getPath();
      break;
    case 2:
      m = getLabel();
      break;
    case 3:
      m = getValueRecord();
      break;
    case 4:
      m = getSampleSet();
      break;
    case 5:
      m = getPolyline();
      break;
    case 6:
      m = getGroup();
      break;
    case 7:
      m = getGrid();
      break;
    case 9:
      m = getFlagRecord();
      break;
    case 10:
      m = getTransform();
      break;
    }

    return m;
  }
}
