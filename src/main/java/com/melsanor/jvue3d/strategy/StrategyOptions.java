package com.melsanor.jvue3d.strategy;

import com.melsanor.util.Profile;

/**
* <code>StrategyOptions</code> is a helper class to manage reading,
* and caching of options in the profile.  The <code>loadOptions</code>
* method loads the options from the profile passed into the
* <code>setProfile</code> method.  Most options are read only on the
* first call to <code>loadOptions</code>; the mesh resolution and the
* preferred frame rate are read again on every call.
*
* The following options are read from the profile:
*
* <p><ul>
* <li>3DPolicyManager
* <li>MinPolygonRequest
* <li>MaxPolygonRequest
* <li>MaxDownloadTime
* <li>UseMeshCache
* <li>MemoryMaxSize
* <li>TriStripMinNumPolygons
* <li>LowPriority
* <li>PMILowPriority
* <li>DefaultMeshResolution
* <li>PreferredFrameRate
* </ul>
*/
public class StrategyOptions {

  /**
  * Specifies the number of polygons allocated to each hidden
  * entity below this root that are active and being downloaded in
  * the background (so that they are readily available when prioritized
  * for display).
  */
  public static final int defaultLowPriority = 25;
  /**
  * Specifies the number of polygons allocated to each hidden
  * entity below this root that are active and being downloaded in
  * the background for PMI nodes only (so that they are readily available when prioritized
  * for display).
  */
  public static final int defaultPmiLowPriority = 4;
  /** Specifies the maximum number of polygons to request at a time */
  static final int defaultMaxPolygonRequest = 5000;
  /** Specifies the minimum number of polygons to request at a time */
  static final int defaultMinPolygonRequest = 100;
  /**
  * Specifies a set of resolution thresholds.  The thresholds specify the maximum
  * number of polygons per mesh for the associated level.
  */
  static final int[] resolutionThresholds = {
    1, 1000, 20000, 100000, 200000
  };
  /**
  * Specifies the absolute maximum number of polygons allowed
  * active in the 3D window at a time.
  */
  static final int defaultMaxPolygonLimit = 5000;
  /** Specifies the maximum amount of time in seconds to download any entity. */
  public static final int defaultMaxDownloadTime = 5;
  /**
   * Not read from the profile and only declared here, so its effect rests with the classes that
   * refer to it.
   */
  public static final int defaultSubdivisionLimit = 25;
  /**
   * The mesh resolution bounds derive from this value: with 3 levels the default resolution is 2
   * and the maximum is 5.
   */
  static final int defaultViewLevels = 3;
  /** Specifies the maximum mesh resolution. */
  static final int maxMeshResolution = defaultViewLevels+2;
  /** Specifies the default mesh resolution. */
  static final int defaultMeshResolution = defaultViewLevels-1;
  /** Specifies the minimum number of triangles required to construct a triangle strip. */
  static final int defaultTriStripMinPolygons = 32;
  /** Specifies the maximum heap size used for paged objects in memory. */
  static final int defaultMemoryMaxSize = Integer.MAX_VALUE;
  /** Specifies whether objects are to be cached on disk. */
  static final boolean defaultCacheEnabled = false;
  /** Specifies the upper bound on the number of frames per second. */
  static final int defaultPreferredFrameRate = 0;
  /** Specifies the number of image chunks downloaded *after* a requeue request. */
  static final int defaultDepthLimit = 3;
  /** Specifies number of image chunks downloaded *before* a requeue request. */
  static final int defaultQueueLimit = 7;
  /**
   * Specifies the minimum coverage of total screen area used to infer
   * goodness of fit of a mesh resolution (0..1).
   */
  public static final double minCoverageRatio = 0.01;

  /**
   * These fields hold the defaults until loadOptions runs with a profile set, and any setter may
   * replace them afterwards.
   */
  private int meshResolution = defaultMeshResolution;
  private int memoryMaxSize = defaultMemoryMaxSize;
  private boolean useMeshCache = defaultCacheEnabled;
  private int triStripMinPolygons = defaultTriStripMinPolygons;
  private int maxPolygonRequest = defaultMaxPolygonRequest;
  private int minPolygonRequest = defaultMinPolygonRequest;
  private boolean policyManager3D = false;
  private int maxDownloadTime = defaultMaxDownloadTime;
  private int resolutionOverride = -1;
  /**
   * Starts at 5, not defaultPreferredFrameRate, so the two differ until loadOptions reads
   * PreferredFrameRate.
   */
  private int frameRateLimit = 5;
  /**
   * -1 is the unset value for this override, as it is for resolutionOverride.
   */
  private int frameRateOverride = -1;

  private Profile profile = null;
  /**
   * Set before the first read, so the one-time options are never read again, even if setProfile
   * later supplies a different profile.
   */
  private boolean optionsLoaded = false;
  /**
   * Static and shared by every instance; -1 marks it as not yet read from the runtime.
   */
  private static long cachedMaxMemory = -1;
  private int lowPriority = defaultLowPriority;
  private int pmiLowPriority = defaultPmiLowPriority;

  /**
  * Creates options with default values.
  */
  public StrategyOptions() {
  }

  /**
  * The <code>setProfile</code> method sets the profile from which
  * <code>loadOptions</code> reads the options.
  *
  * @param profile The profile object for the application.
  */
  public void setProfile(Profile profile) {
    this.profile = profile;
  }

  /**
  * Returns the profile
  *
  * @return the profile object.
  */
  public Profile getProfile() {
    return profile;
  }

  /**
  * The <code>loadOptions</code> loads required options from the
  * profile, if one is set.
  */
  public void loadOptions() {
    // Without a profile nothing is read and every field keeps its current value.
    if (profile == null) {
      return;
    }

    // Controls which policy manager is to be used.
    if (!optionsLoaded) {
      optionsLoaded = true;
      setPolicyManager3D(profile.getBoolean("Options", "3DPolicyManager", true));
      setMinPolygonRequest(
          profile.getInteger("Options", "MinPolygonRequest", defaultMinPolygonRequest));
      setMaxPolygonRequest(
          profile.getInteger("Options", "MaxPolygonRequest", defaultMaxPolygonRequest));
      setMaxDownloadTime(
          profile.getInteger("Options", "MaxDownloadTime", defaultMaxDownloadTime));
      setUseMeshCache(profile.getBoolean("Options", "UseMeshCache", defaultCacheEnabled));
      // A negative profile value falls back to the default of Integer.MAX_VALUE, which the heap
      // cap below then bounds.
      int memoryMaxSize = profile.getInteger("Options", "MemoryMaxSize", defaultMemoryMaxSize);
      if (memoryMaxSize < 0) {
        memoryMaxSize = defaultMemoryMaxSize;
      }
      // Limit the global max memory size to 60 percent of the maximum heap size.
      setMemoryMaxSize(Math.min(memoryMaxSize, (int)(maxMemory2() * .60)));
      setTriStripMinPolygons(
          profile.getInteger("Options", "TriStripMinNumPolygons", defaultTriStripMinPolygons));
      setLowPriority(
          profile.getInteger("Options", "LowPriority", defaultLowPriority));
      setPmiLowPriority(
          profile.getInteger("Options", "PMILowPriority", defaultPmiLowPriority));
    }
    // Read on every call, so profile changes take effect. Only the upper bound is clamped, for
    // example 9 becomes 5, while values below 1 pass through unchanged.
    int meshResolution = profile.getInteger("Options", "DefaultMeshResolution", defaultMeshResolution);
    setMeshResolution(Math.min(meshResolution, maxMeshResolution));

    // PreferredFrameRate is the upper limit on the number of frames per second.
    setFrameRateLimit(profile.getInteger(
        "Options", "PreferredFrameRate", defaultPreferredFrameRate));
  }

  /** Memory still available within the configured maximum memory size. */
  long availableMemory() {
    // Clamped at 0 once the heap in use exceeds the configured size.
    return Math.max(getMemoryMaxSize() - totalMemory2() + freeMemory2(), 0);
  }

  /** Memory still available within the maximum heap size. */
  static long maxAvailableMemory() {
    // Not clamped, unlike availableMemory.
    return maxMemory2() - totalMemory2() + freeMemory2();
  }

  static long usedMemory() {
    return totalMemory2() - freeMemory2();
  }

  static long freeMemory2() {
    return Runtime.getRuntime().freeMemory();
  }

  static long totalMemory2() {
    return Runtime.getRuntime().totalMemory();
  }

  /**
   * Runtime.maxMemory does not change during a run, so the first answer is kept for all later
   * calls.
   */
  static long maxMemory2() {
    if (cachedMaxMemory == -1) {
      cachedMaxMemory = Runtime.getRuntime().maxMemory();
    }
    return cachedMaxMemory;
  }

  /**
  * Specifies the minimum number of triangles required to construct a triangle
  * strip.
  * @param numPolygons the minimum number of triangles.
  */
  public void setTriStripMinPolygons(int numPolygons) {
    triStripMinPolygons = numPolygons;
  }

  /**
  * Get minimum number of triangles required to construct a triangle
  * strip.
  * @return Minimum number of triangles.
  */
  public int getTriStripMinPolygons() {
    return triStripMinPolygons;
  }

  /**
  * Specifies the maximum number of polygons to request at a time.
  * @param numPolygons the maximum number of polygons.
  */
  public void setMaxPolygonRequest(int numPolygons) {
    maxPolygonRequest = numPolygons;
  }

  /**
  * Get maximum number of polygons to download at a time.
  * @return Maximum number of polygons.
  */
  public int getMaxPolygonRequest() {
    return maxPolygonRequest;
  }

  /**
  * Specifies the minimum number of polygons to request at a time.
  * @param numPolygons the minimum number of polygons.
  *
  * @throws IllegalArgumentException if the current minimum is
  * less than or equal to zero.
  */
  public void setMinPolygonRequest(int numPolygons) {
    // This tests the current field, not the argument, so a zero or negative argument is stored and
    // only the next call will throw.
    if (minPolygonRequest <= 0) {
      throw new IllegalArgumentException("Min polygons request must be greater than 0.");
    }
    minPolygonRequest = numPolygons;
  }

  /**
  * Get minimum number of polygons to download at a time.
  * @return min Minimum number of polygons.
  */
  public int getMinPolygonRequest() {
    return minPolygonRequest;
  }

  /**
  * Returns a flag indicating whether to use old or new 3D policy manager.
  *
  * @return <code>true</code> if new policy manager is used.
  */
  public boolean isPolicyManager3D() {
    return policyManager3D;
  }

  /**
   * Method used to switch between 3D policy managers used to
   * regulate downloading of 3D geometry.
   *
   * @param policyManager3D  true or false.
   */
  public void setPolicyManager3D(boolean policyManager3D) {
    this.policyManager3D = policyManager3D;
  }

  /**
  * Set flag indicating whether to use a mesh cache.
  *
  * @param useMeshCache true or false.
  */
  public void setUseMeshCache(boolean useMeshCache) {
    this.useMeshCache = useMeshCache;
  }

  /**
  * Get flag indicating mesh cache is in use.
  *
  * @return true if using mesh cache; otherwise false.
  */
  public boolean isUseMeshCache() {
    return useMeshCache;
  }

  /**
  * Set maximum memory used by mesh cache.
  *
  * @param memoryMaxSize the maximum memory used by the mesh cache.
  */
  public void setMemoryMaxSize(int memoryMaxSize) {
    this.memoryMaxSize = memoryMaxSize;
  }

  /**
  * Get maximum memory used by mesh cache.
  *
  * @return memoryMaxSize the maximum memory used by the mesh cache.
  */
  public int getMemoryMaxSize() {
    return memoryMaxSize;
  }

  /**
  * Set the mesh resolution of the geometry.
  *
  * @param resolution the mesh resolution.
  */
  public void setMeshResolution(int resolution) {
    meshResolution = resolution;
  }

  /**
  * Get the mesh resolution of the geometry.
  *
  * @return resolution the mesh resolution.
  */
  public int getMeshResolution() {
    return meshResolution;
  }

  /**
  * Set the mesh resolution of the geometry to override strategy.
  *
  * @param resolution the mesh resolution.
  */
  public void setResolutionOverride(int resolution) {
    resolutionOverride = resolution;
  }

  /**
  * Get the mesh resolution of the geometry is used to override strategy.
  *
  * @return resolution the mesh resolution.
  */
  public int getResolutionOverride() {
    return resolutionOverride;
  }

  /**
  * Set the maximum download time
  *
  * @param time the download time in seconds
  */
  public void setMaxDownloadTime(int time) {
    maxDownloadTime = time;
  }

  /**
  * Get the maximum download time
  *
  * @return time the download time in seconds
  */
  public int getMaxDownloadTime() {
    return maxDownloadTime;
  }

  /**
  * The <code>setFrameRateLimit</code> method specifies the
  * upper bound for the number of frames per second.
  */
  public void setFrameRateLimit(int frameRateLimit) {
    this.frameRateLimit = frameRateLimit;
  }

  /**
  * The <code>getFrameRateLimit</code> method returns the
  * preferred upper limit on the number of frames per second.
  */
  public int getFrameRateLimit() {
    return frameRateLimit;
  }

  /**
  * Sets override of upper bound for the number of frames per second.
  */
  public void setFrameRateOverride(int frameRateOverride) {
    this.frameRateOverride = frameRateOverride;
  }

  /**
  * Gets override of upper bound for the number of frames per second.
  */
  public int getFrameRateOverride() {
    return frameRateOverride;
  }

  /**
  * Specifies the number of polygons allocated to each hidden
  * geometry below this entity that are active and being downloaded in
  * the background (so that they are readily available when prioritized
  * for display).
  *
  * @param lowPriority number of polygons allocated for hidden geometries.
  */
  public void setLowPriority(int lowPriority) {
    this.lowPriority = lowPriority;
  }

  /**
  * Gets number of polygons allocated to hidden geometry background loading.
  *
  * @return lowPriority number of polygons allocated for hidden geometries.
  */
  public int getLowPriority() {
    return lowPriority;
  }

  /**
  * Specifies the number of polygons allocated to each hidden
  * PMI representation below this entity that are active and being downloaded in
  * the background (so that they are readily available when prioritized
  * for display).
  *
  * @param lowPriority number of polygons allocated for hidden geometries.
  */
  public void setPmiLowPriority(int lowPriority) {
    pmiLowPriority = lowPriority;
  }

  /**
  * Gets number of polygons allocated to hidden PMI representation background loading.
  *
  * @return lowPriority number of polygons allocated for hidden geometries.
  */
  public int getPmiLowPriority() {
    return pmiLowPriority;
  }
}
