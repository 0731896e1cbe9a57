/*
 * Static helpers over int arrays that work on runs of equal neighbouring values: one numbers each
 * run, the other collapses each run to one value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Integer Array Utilities
 *
 */

public abstract class IntArrayUtils
{

	/**
	 * Gives each position the zero-based number of its run, so [5,5,7,7,5] gives [0,0,1,1,2].
	 */
	public static int[] toRunIndices(int[] vals)
	{
		int[] indices = new int[vals.length];
		if (vals.length == 0)
		{
			return indices;
		}

		int currentVal = vals[0];
		int currentIndex = 0;
		indices[0] = 0;
		for (int i = 1; i < vals.length; i++)
		{
			if (vals[i] != currentVal)
			{
				currentIndex++;
			}
			indices[i] = currentIndex;
			currentVal = vals[i];
		}

		return indices;
	}

	/**
	 * Keeps the first value of each run, so [5,5,7,7,5] gives [5,7,5]; the isEmpty check keeps the
	 * first value even when it equals the -1 seed.
	 */
	public static int[] removeConsecutiveDuplicates(int[] vals)
	{
		List<Integer> newVals = new ArrayList<Integer>();
		int currentVal = -1;
		for (Integer i : vals)
		{
			if (newVals.isEmpty() || currentVal != i)
			{
				newVals.add(i);
			}
			currentVal = i;
		}

		int[] returnVals = new int[newVals.size()];
		for (int x = 0; x < newVals.size(); x++)
		{
			returnVals[x] = newVals.get(x);
		}

		return returnVals;
	}

}
