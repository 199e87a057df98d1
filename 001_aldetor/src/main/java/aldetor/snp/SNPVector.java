package aldetor.snp;

import java.util.Arrays;
import java.util.Vector;

public class SNPVector extends Vector {

	/**
	 * Returns true if this vector contains this integer.
	 * 
	 * @param anInt
	 *            The integer to search for.
	 * @return True if this vector contains this integer; False otherwise.
	 */
	public boolean contains(int anInt) {
		// Only Integer elements match; other number types never equal anInt.
		for (int i = 0; i < elementCount; i++)

			if (elementData[i] instanceof Integer
					&& ((Integer) elementData[i]).intValue() == anInt)
				return true;

		return false;
	}

	/**
	 * Retrieves this vector as an array of integers. Elements in the vector
	 * that are not integers, as well as negative integers, are left out of the
	 * array.
	 * 
	 * @return This vector as an array of integers.
	 */
	public int[] toIntArray() {
		// Sized by capacity, not elementCount; every unused slot stays -1 and is dropped below,
		// e.g. [3, "x", 5] with capacity 10 gives {3, 5}.
		int[] intArray = new int[elementData.length];

		Arrays.fill(intArray, -1);

		for (int i = 0; i < elementCount; i++)
			if (elementData[i] instanceof Integer)
				intArray[i] = ((Integer) elementData[i]).intValue();

		return stripNegative(intArray);
	}

	/**
	 * Removes all of the integers in this array less than 0.
	 * 
	 * @param intArray
	 *            The array of integers to remove negatives from.
	 * @return The array of integers with all negatives removed.
	 */
	public static int[] stripNegative(int[] intArray) {
		int count = 0;
		for (int i = 0; i < intArray.length; i++)
			if (intArray[i] < 0)
				count++;

		if (count > 0) {
			int[] result = new int[intArray.length - count];

			int pos = 0;
			for (int i = 0; i < intArray.length; i++)
				if (intArray[i] >= 0)
					result[pos++] = intArray[i];

			return result;
		} else {
			// With no negatives the argument array itself is returned, not a copy.
			return intArray;
		}
	}

}
