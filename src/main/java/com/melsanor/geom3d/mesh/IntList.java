package com.melsanor.geom3d.mesh;

/**
 * List of integer values.
 */

class IntList
{
  /**
   * Creates a new list of default capacity. List will grow by default value when it is necessary
   * to increase its capacity.
   */
  public IntList()
  {
    this(DEFAULT_CAPACITY, DEFAULT_CAPACITY);
  }

  /**
   * Creates a new list of specified capacity. List will expand by specified number of items when
   * it is necessary to increase its capacity.
   */
  public IntList(int size, int bias)
  {
    // A bias of 0 or less means a full list cannot grow, and add() then throws
    // ArrayIndexOutOfBoundsException.
    array = new int[size];
    increment = bias;
    index = 0;
  }

  /**
   * Adds new item to the end of this list.
   * 
   * @param value
   *          new item to add
   * @return <code>true</code> if new integer added successfully
   */
  public boolean add(int value)
  {
    if (index >= array.length)
    {
      // Grow the array when it is full
      int[] values = new int[array.length + increment];
      System.arraycopy(array, 0, values, 0, index);
      array = values;
    }
    array[index] = value;
    ++index;
    return true;
  }

  /**
   * Gets item by specified idx.
   * 
   * @param idx
   *          integer idx
   * @return idx'th element of this list or <code>0</code> if idx is out of range
   */
  public int get(int idx)
  {
    // An index out of range returns 0, which cannot be told apart from a stored 0.
    return idx >= 0 && idx < index ? array[idx] : 0;
  }

  /**
   * Gets number of items in this list.
   * 
   * @return number of items in this list
   */
  public int size()
  {
    return index;
  }

  private static final int DEFAULT_CAPACITY = 11;

  private int increment;
  private int[] array;
  private int index;
}
