/*
 * Holds a series of numeric rows with running extremes of row index, low and high, plus two block
 * indexes that find the lowest low or highest high over a row range without scanning every row.
 * Each new or replaced row goes through updateBounds, which widens the extremes and has
 * updateMinSide and updateMaxSide file the row into its block, kept in ascending-low or
 * descending-high order. The state arrays carry the previous row between calls, so chaining works
 * only when rows arrive in index order. Bulk replacement clears all index state and replays every
 * row.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ChartDataSeries
{
  public final RollingDoubleBuffer data;
  public String name;

  public ChartDataSeries(String name)
  {
    this.name = name;
    this.data = new RollingDoubleBuffer();
    recomputeBounds();
  }

  /**
   * The row is indexed under size() - 1, its position after appending; an empty values array
   * throws from arrayMin.
   */
  public synchronized void append(double... values)
  {
    data.appendRow(values);
    updateBounds(size() - 1, arrayMin(values), arrayMax(values));
  }

  public final synchronized int size()
  {
    return data.getCount();
  }

  /**
   * Slot 0 is minIndexTree.minBetween over start..end while cachedMax still holds
   * -Double.MAX_VALUE, otherwise cachedMax itself; slot 1 pairs cachedMin with
   * maxIndexTree.maxBetween the same way.
   */
  public synchronized double[] computeRange(int start, int end)
  {
    if (cachedMax == -Double.MAX_VALUE) {
      result[0] = this.minIndexTree.minBetween(start, end);
    } else {
      result[0] = cachedMax;
    }

    if (cachedMin == Double.MAX_VALUE) {
      result[1] = this.maxIndexTree.maxBetween(start, end);
    } else {
      result[1] = cachedMin;
    }

    // The same result array comes back from every call and is overwritten by the next, so callers
    // must copy it to keep the values.
    return result;
  }

  public String getName()
  {
    return name;
  }

  public final RollingDoubleBuffer getData()
  {
    return data;
  }

  /**
   * The indexes are cleared first because recomputeBounds replays every row through updateBounds
   * and would otherwise add each row a second time.
   */
  public synchronized void replaceFrom(int position, double[]... newData)
  {
    maxState = new double[4];
    minState = new double[4];

    minIndexTree.clear();
    maxIndexTree.clear();

    data.restore(position, newData);

    recomputeBounds();
  }

  /**
   * Same reset as replaceFrom, but every row is replaced.
   */
  public synchronized void replaceAll(double[]... newData)
  {
    maxState = new double[4];
    minState = new double[4];

    minIndexTree.clear();
    maxIndexTree.clear();

    data.setRows(newData);

    recomputeBounds();
  }

  public double minIndex = Double.MAX_VALUE;
  public double maxIndex = -Double.MAX_VALUE;
  public double minValue = Double.MAX_VALUE;
  public double maxValue = -Double.MAX_VALUE;

  /**
   * Memory of the last row each side handled: [0] row index, [1] value, [2] tree position it went
   * to, [3] a flag where on the max side -1 marks a row left out of the index and 1 one that beat
   * its predecessor, the min side uses the opposite signs, and 0 means no predecessor was
   * compared.
   */
  public double[] maxState = new double[4];
  public double[] minState = new double[4];

  /**
   * updateAt uses this field to address tree blocks, so it must equal the trees' own block size;
   * changing it later does not resize them.
   */
  public int blockSize = 150;
  public final BlockIndex minIndexTree = new BlockIndex(150);
  /**
   * Initializers run in textual order, so blockSize is already 150 here, and they run before the
   * constructor body, so recomputeBounds finds both trees in place.
   */
  public final BlockIndex maxIndexTree = new BlockIndex(blockSize);

  public final double lowestValue = -Double.MAX_VALUE;
  public final double highestValue = Double.MAX_VALUE;

  public double cachedMax = -Double.MAX_VALUE;
  public double cachedMin = Double.MAX_VALUE;

  public final void recomputeBounds() {
    minIndex = Double.MAX_VALUE;
    maxIndex = -Double.MAX_VALUE;
    minValue = Double.MAX_VALUE;
    maxValue = -Double.MAX_VALUE;

    int size = size();

    for (int k = 0; k < size; k++) {
      updateBounds(k, data.minAt(k), data.maxAt(k));
    }
  }

  /**
   * pos leaves both trees; then, unless pos opens a block, the previous row is re-indexed on any
   * side that lost it, and pos is indexed again through updateBounds.
   */
  public synchronized void updateAt(int pos, double... newValues)
  {
    data.setColumn(pos, newValues);
    // Integer.valueOf selects ArrayList.remove by value; an int would remove by position.
    maxIndexTree.removeValue(Integer.valueOf(pos));
    minIndexTree.removeValue(Integer.valueOf(pos));
    int prev = pos - 1;
    if ((prev >= 0) && (pos % blockSize != 0)) {
      // The previous row's entry may have been displaced by this row, so it is put back.
      Integer prevRow = Integer.valueOf(prev);
      if (!maxIndexTree.blocks.get(prev / blockSize).contains(prevRow)) {
        // -2 never equals prev - 1, so updateMaxSide treats prev as unchained and inserts it
        // instead of only remembering it.
        maxState[0] = -2.0D;
        updateMaxSide(prev, data.maxAt(prev));
      }
      if (!minIndexTree.blocks.get(prev / blockSize).contains(prevRow)) {
        minState[0] = -2.0D;
        updateMinSide(prev, data.minAt(prev));
      }
    }
    updateBounds(pos, arrayMin(newValues), arrayMax(newValues));
    minState[3] = 0.0D;
    maxState[3] = 0.0D;
  }

  public synchronized void replaceLast(double... newValues)
  {
    int size = size();
    if (size > 0) {
      updateAt(size - 1, newValues);
    } else {
      append(newValues);
    }
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Files row newIndex into its block of maxIndexTree, ordered by high from largest down. When the
   * last call handled newIndex - 1, a high that does not beat it is only remembered, and one that
   * beats it evicts that row's entry first, except at a block's first row. The binary search finds
   * the first position whose high is not above newHigh: with highs 9 and 4 at positions 150 and
   * 151, newHigh 6 for row 152 probes 150 (go right), then 151 (go left), and inserts at 151.
   */
  public final void updateMaxSide(int newIndex, double newHigh) {
    int indexInBlock = newIndex % blockSize;

    if (maxState[0] == newIndex - 1) {
      if (maxState[1] < newHigh) {
        // Nothing is evicted when the previous row was never indexed, or when newIndex opens a
        // block and the previous entry belongs to the block before.
        if ((maxState[3] != -1.0D) && (indexInBlock != 0)) {
          maxIndexTree.removeAt((int)maxState[2]);
        }
        maxState[3] = 1.0D;
      } else {
        maxState[3] = -1.0D;
        if (indexInBlock != 0) {
          // no new high inside the block: only remember the point
          maxState[0] = newIndex;
          maxState[1] = newHigh;
          return;
        }
      }
    } else {
      maxState[3] = 0.0D;
    }

    // start and end are tree positions, not row numbers; block k starts at position k * blockSize,
    // so they bound the current entries of this row's block.
    int start = maxIndexTree.blockStart(newIndex);
    int end = maxIndexTree.lastIndexOf(newIndex);

    if (indexInBlock == 0)
    {
      maxIndexTree.add(Integer.valueOf(newIndex));
    } else {
      int index = start;
      while (start <= end) {
        index = (end - start) / 2 + start;

        double indexHigh = data.maxAt(maxIndexTree.get(index).intValue());

        if (newHigh < indexHigh) {
          index++;
          start = index;
        } else {
          end = index - 1;
        }
      }
      maxIndexTree.addAt(index, Integer.valueOf(newIndex));
      start = index;
    }

    maxState[0] = newIndex;
    maxState[1] = newHigh;
    maxState[2] = start;
  }

  /**
   * Mirror of updateMaxSide for lows: minIndexTree blocks run from smallest low up, and a chained
   * row is indexed only when its low is below the previous row's, evicting that row's entry.
   */
  public final void updateMinSide(int newIndex, double newLow) {
    int indexInBlock = newIndex % blockSize;

    if (minState[0] == newIndex - 1) {
      if (minState[1] > newLow) {
        if ((minState[3] != 1.0D) && (indexInBlock != 0)) {
          minIndexTree.removeAt((int)minState[2]);
        }
        minState[3] = -1.0D;
      } else {
        minState[3] = 1.0D;
        if (indexInBlock != 0) {
          // no new low inside the block: only remember the point
          minState[0] = newIndex;
          minState[1] = newLow;
          return;
        }
      }
    } else {
      minState[3] = 0.0D;
    }

    int start = minIndexTree.blockStart(newIndex);
    int end = minIndexTree.lastIndexOf(newIndex);

    if (indexInBlock == 0)
    {
      minIndexTree.add(Integer.valueOf(newIndex));
    } else {
      int index = start;
      while (start <= end) {
        index = (end - start) / 2 + start;

        double indexLow = data.minAt(minIndexTree.get(index).intValue());

        if (newLow > indexLow) {
          index++;
          start = index;
        } else {
          end = index - 1;
        }
      }
      minIndexTree.addAt(index, Integer.valueOf(newIndex));
      start = index;
    }

    minState[0] = newIndex;
    minState[1] = newLow;
    minState[2] = start;
  }

  /**
   * Rows must be fed in increasing index order for the state arrays to chain one row to the next.
   */
  public final void updateBounds(int newIndex, double newLow, double newHigh) {
    minIndex = Math.min(minIndex, newIndex);
    maxIndex = Math.max(maxIndex, newIndex);
    minValue = Math.min(minValue, newLow);
    maxValue = Math.max(maxValue, newHigh);
    // Row 0 resets both state arrays so nothing from earlier rows chains into it; the side updates
    // then add it as block 0's first entry.
    if (newIndex == 0)
    {
      minState[0] = 0.0D;
      minState[1] = newLow;
      minState[2] = 0.0D;
      minState[3] = 1.0D;

      maxState[0] = 0.0D;
      maxState[1] = newHigh;
      maxState[2] = 0.0D;
      maxState[3] = -1.0D;
    }

    updateMinSide(newIndex, newLow);
    updateMaxSide(newIndex, newHigh);
  }

  public double[] result = new double[2];

  /**
   * Starts from arr[0], so an empty array throws ArrayIndexOutOfBoundsException; arrayMin follows
   * the same rule.
   */
  public static final double arrayMax(double[] arr) { double max = arr[0];
    for (double value : arr) max = max < value ? value : max;
    return max; }

  public static final double arrayMin(double[] arr)
  {
    double min = arr[0];
    for (double value : arr) min = min > value ? value : min;
    return min;
  }

  /**
   * Row numbers grouped into blocks, where flat position p means offset p % blockSize in block p /
   * blockSize; position 305 with blockSize 150 is offset 5 of block 2. As an inner class it reads
   * row values from the enclosing series. Edits mark blocks dirty, and the next range query
   * re-sorts those blocks in both orderings before walking them.
   */
  public class BlockIndex {
    public double rangeMin;
    public double rangeMax;
    public ArrayList<ArrayList<Integer>> blocks = new ArrayList();
    /**
     * Block numbers ordered by their first entry's high, largest first; sortedByMin orders by the
     * first entry's low, smallest first.
     */
    public ArrayList<Integer> sortedByMax = new ArrayList();
    public ArrayList<Integer> sortedByMin = new ArrayList();
    public Set<Integer> dirtyBlocks = new HashSet();

    public int count = 0;
    public double[] empty = { 0.0D, 0.0D };
    public int blockSize;

    public BlockIndex(int blockSize) {
      this.blockSize = blockSize;
    }

    /**
     * A missing block is appended to the list, so it lines up only when it is the next block
     * number.
     */
    public synchronized void addAt(int position, Integer value) {
      int blockIndex = position / blockSize;

      ArrayList block = null;
      if (blocks.size() <= blockIndex) {
        block = new ArrayList();
        blocks.add(block);
      } else {
        block = blocks.get(blockIndex);
      }
      block.add(position % blockSize, value);

      count += 1;

      dirtyBlocks.add(Integer.valueOf(blockIndex));
    }

    public synchronized void add(Integer value) {
      int blockIndex = value.intValue() / blockSize;

      ArrayList block = null;
      if (blocks.size() <= blockIndex) {
        block = new ArrayList();
        blocks.add(block);
      } else {
        block = blocks.get(blockIndex);
      }
      block.add(value);

      count += 1;
      dirtyBlocks.add(Integer.valueOf(blockIndex));
    }

    /**
     * blockStart is a block number, blockMax its first row and blockEnd one past its last row.
     * Slot 0 ends as -Double.MAX_VALUE when the block and start..end miss, blockSize when the
     * range covers the block or lies inside it, and blockSize / 2 otherwise. With blockSize 150,
     * block 1 spans rows 150 to 299: query 100..400 covers it and yields its first entry's high,
     * while 200..250 lies inside and takes the partial search.
     */
    public final synchronized double[] maxInRange(int blockStart, int start, int end, double[] output)
    {
      int blockMax = blockStart * blockSize;

      output[0] = -Double.MAX_VALUE;

      if (end < blockMax)
        return output;
      ArrayList<Integer> block = blocks.get(blockStart);
      int blockEnd = blockMax + blockSize;
      if (start > blockEnd) {
        return output;
      }

      if ((start <= blockMax) && (blockEnd <= end)) {
        output[0] = blockSize;
        output[1] = data.maxAt(block.get(0).intValue());
        return output;
      }

      // A partial overlap checks the range's two end rows, start clamped at 0, plus the block's
      // first entry that falls in range, which is its highest indexed row there.
      double overMax = Math.max(data.maxAt(Math.max(0, start)), data.maxAt(end));

      int overMin = -1;
      for (int i : block) {
        if ((start <= i) && (end >= i)) {
          overMin = i;
          break;
        }
      }

      double bestMax = overMin != -1 ? Math.max(data.maxAt(overMin), overMax) : overMax;

      if ((start >= blockMax) && (end <= blockEnd))
        output[0] = blockSize;
      else {
        output[0] = (blockSize / 2);
      }

      output[1] = bestMax;

      return output;
    }

    /**
     * Mirror of maxInRange for lows, with Double.MAX_VALUE as the no-overlap marker.
     */
    public final synchronized double[] minInRange(int blockStart, int start, int end, double[] output)
    {
      int blockMax = blockStart * blockSize;

      output[0] = Double.MAX_VALUE;

      if (end < blockMax)
        return output;
      ArrayList<Integer> block = blocks.get(blockStart);
      int blockEnd = blockMax + blockSize;
      if (start > blockEnd) {
        return output;
      }

      if ((start <= blockMax) && (blockEnd <= end)) {
        output[0] = blockSize;
        output[1] = data.minAt(block.get(0).intValue());
        return output;
      }

      double overMin = Math.min(data.minAt(Math.max(0, start)), data.minAt(end));

      int overMax = -1;
      for (int p : block) {
        if ((start <= p) && (end >= p)) {
          overMax = p;
          break;
        }
      }

      double bestMin = overMax != -1 ? Math.min(data.minAt(overMax), overMin) : overMin;

      if ((start >= blockMax) && (end <= blockEnd))
        output[0] = blockSize;
      else
        output[0] = (blockSize / 2);
      output[1] = bestMin;

      return output;
    }

    public synchronized void clear() {
      count = 0;
      blocks.clear();
      sortedByMax.clear();
      sortedByMin.clear();
      dirtyBlocks.clear();
    }

    public synchronized Integer get(int index) {
      return blocks.get(index / blockSize).get(index % blockSize);
    }

    /**
     * Flat position of the last entry in value's block, or the block's first position when the
     * list ends just before that block; value 305 with blockSize 150 and four entries in block 2
     * gives 300 + 3 = 303.
     */
    public synchronized int lastIndexOf(int value) {
      int block = value / blockSize;
      int myBlocks = blocks.size();

      int position = myBlocks == block ? 0 : ((ArrayList)blocks.get(value / blockSize)).size() - 1;

      return value - value % blockSize + position;
    }

    /**
     * Re-sorts dirty blocks, then visits blocks from highest leading high down, keeping the
     * largest value found and stopping at the first that reports blockSize; returns
     * -Double.MAX_VALUE when no block overlaps. minBetween walks sortedByMin the same way.
     */
    public synchronized double maxBetween(int start, int end)
    {
      if (dirtyBlocks.size() > 0) {
        Iterator dirtyIterator = dirtyBlocks.iterator();
        while (dirtyIterator.hasNext()) { int dirty = ((Integer)dirtyIterator.next()).intValue();
          reorderByMin(Integer.valueOf(dirty));
          reorderByMax(Integer.valueOf(dirty));
        }
        dirtyBlocks.clear();
      }
      rangeMax = -Double.MAX_VALUE;
      empty[0] = -Double.MAX_VALUE;
      empty[1] = -Double.MAX_VALUE;

      for (Iterator blockIterator = sortedByMax.iterator(); blockIterator.hasNext(); ) { int subsetIndex = ((Integer)blockIterator.next()).intValue();
        empty = maxInRange(subsetIndex, start, end, empty);

        if (empty[0] != -Double.MAX_VALUE)
        {
          rangeMax = Math.max(rangeMax, empty[1]);

          if (empty[0] == blockSize)
            break;
        }
      }
      return rangeMax; }

    public synchronized double minBetween(int start, int end) {
      if (dirtyBlocks.size() > 0) {
        Iterator dirtyIterator = dirtyBlocks.iterator();
        while (dirtyIterator.hasNext()) { int dirty = ((Integer)dirtyIterator.next()).intValue();
          reorderByMin(Integer.valueOf(dirty));
          reorderByMax(Integer.valueOf(dirty));
        }
        dirtyBlocks.clear();
      }
      rangeMin = Double.MAX_VALUE;
      empty[0] = Double.MAX_VALUE;
      empty[1] = Double.MAX_VALUE;

      for (Iterator blockIterator = sortedByMin.iterator(); blockIterator.hasNext(); ) { int subsetIndex = ((Integer)blockIterator.next()).intValue();
        empty = minInRange(subsetIndex, start, end, empty);

        if (empty[0] != Double.MAX_VALUE)
        {
          rangeMin = Math.min(rangeMin, empty[1]);

          if (empty[0] == blockSize)
            break;
        }
      }
      return rangeMin;
    }

    public synchronized int blockStart(int index) {
      return index - index % blockSize;
    }

    /**
     * value is an Integer, so the raw list removes it by value rather than by position.
     */
    public synchronized void removeValue(Integer value) {
      int blockIndex = value.intValue() / blockSize;
      ArrayList block = blocks.get(blockIndex);
      block.remove(value);
      dirtyBlocks.add(Integer.valueOf(blockIndex));
      count -= 1;
    }

    public synchronized void removeAt(int position) {
      int blockIndex = position / blockSize;
      ArrayList block = blocks.get(blockIndex);
      block.remove(position % blockSize);
      dirtyBlocks.add(Integer.valueOf(blockIndex));
      count -= 1;
    }

    /**
     * Takes blockIndex out of sortedByMax and binary-searches it back in by its first entry's
     * high, largest first; passing an Integer makes remove drop the value, not a position.
     * reorderByMin mirrors this with lows, smallest first.
     */
    public final synchronized void reorderByMax(Integer blockIndex) {
      ArrayList<Integer> block = blocks.get(blockIndex);
      sortedByMax.remove(blockIndex);

      int right = sortedByMax.size() - 1;
      int left = 0;
      int index = 0;

      if (block.size() == 0) {
        sortedByMax.add(blockIndex);
        return;
      }

      double blockValue = data.maxAt(block.get(0).intValue());

      if (right < 0) {
        sortedByMax.add(blockIndex);
      } else {
        while (left <= right) {
          index = (right - left) / 2 + left;

          ArrayList<Integer> children = blocks.get(sortedByMax.get(index));
          double indexValue = data.maxAt(children.get(0).intValue());

          if (blockValue < indexValue) {
            index++;
            left = index;
          } else {
            right = index - 1;
          }
        }
        sortedByMax.add(index, blockIndex);
      }
    }

    public final synchronized void reorderByMin(Integer blockIndex) {
      ArrayList<Integer> block = blocks.get(blockIndex);
      sortedByMin.remove(blockIndex);

      int right = sortedByMin.size() - 1;
      int left = 0;
      int index = 0;

      if (block.size() == 0) {
        sortedByMin.add(blockIndex);
        return;
      }

      double blockValue = data.minAt(block.get(0).intValue());

      if (right < 0) {
        sortedByMin.add(blockIndex);
      } else {
        while (left <= right) {
          index = (right - left) / 2 + left;

          ArrayList<Integer> children = blocks.get(sortedByMin.get(index));
          double indexValue = data.minAt(children.get(0).intValue());

          if (blockValue > indexValue) {
            index++;
            left = index;
          } else {
            right = index - 1;
          }
        }
        sortedByMin.add(index, blockIndex);
      }
    }
  }
}
