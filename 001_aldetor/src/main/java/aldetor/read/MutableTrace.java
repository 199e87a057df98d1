/*
 * MutableTrace presents a Trace's four channel arrays and base-call positions as they should be
 * displayed under a DisplayAttributes setting. Complement swaps the A and T channels and the C and
 * G channels, and reverse returns reversed copies; base positions are also mirrored within the A
 * trace length. getBase(), getBase(int) and baseAt call attributes directly, so setAttributes must
 * be called before them.
 */
package aldetor.read;

import aldetor.graph.DisplayAttributes;

public class MutableTrace extends Trace {

	public MutableTrace(Trace t) {
		super(t.getATrace(), t.getCTrace(), t.getGTrace(), t.getTTrace(), t
				.getBase(false), t.getBase(true));
	}

	private DisplayAttributes attributes;

	public void setAttributes(DisplayAttributes attributes) {
		this.attributes = attributes;
	}

	public DisplayAttributes getAttributes() {
		return attributes;
	}

	public int[] getATrace() {
		// Under complement, the A view of the trace is the T channel.
		int[] arr = (attributes != null && attributes.isComplement()) ? T : A;
		if (attributes != null && attributes.isReverse()) {
			int[] b = new int[arr.length];
			System.arraycopy(arr, 0, b, 0, arr.length);
			arr = reverse(b, false);
		}
		return arr;
	}

	public int[] getCTrace() {
		int[] arr = (attributes != null && attributes.isComplement()) ? G : C;
		if (attributes != null && attributes.isReverse()) {
			int[] b = new int[arr.length];
			System.arraycopy(arr, 0, b, 0, arr.length);
			arr = reverse(b, false);
		}
		return arr;
	}

	public int[] getGTrace() {
		int[] arr = (attributes != null && attributes.isComplement()) ? C : G;
		if (attributes != null && attributes.isReverse()) {
			int[] b = new int[arr.length];
			System.arraycopy(arr, 0, b, 0, arr.length);
			arr = reverse(b, false);
		}
		return arr;
	}

	public int[] getTTrace() {
		int[] arr = (attributes != null && attributes.isComplement()) ? A : T;
		if (attributes != null && attributes.isReverse()) {
			int[] b = new int[arr.length];
			System.arraycopy(arr, 0, b, 0, arr.length);
			arr = reverse(b, false);
		}
		return arr;
	}

	public int[] getBase() {
		if (attributes.isReverse())
			return reverse(base, true);
		return base;
	}

	public int[] getBase(boolean e) {
		if (attributes != null && attributes.isReverse())
			return reverse(super.getBase(e), true);
		return super.getBase(e);
	}

	public int getBase(int i) {
		return getBase()[i - 1]; // because index starts @ 1
	}

	// get base at specified trace position
	public int baseAt(int num) {
		if (num < 0)
			return -1; // don't allow negative numbers
		// find which base it exists in
		for (int i = 0; i < base.length; i++) {
			// deal with reverse traces
			int b = (attributes.isReverse()) ? base[base.length - 1]
					- base[base.length - 1 - i] : base[i];
			// This finds the first base whose position lies past num, or else the last base. For
			// base {10, 20, 30} and num 15, i = 0 gives -5 and i = 1 gives 5, so 1 is returned.
			// Under reverse, positions are measured back from the last base and the result is
			// shifted down by one.
			if (b - num > 0 || i == base.length - 1) {
				return (attributes.isReverse()) ? i - 1 : i;
			}
		}
		return -1;
	}

	// get 'length' number of points starting at 'origin'
	public int[] getTraceChunk(char nchar, int origin, int length) {
		int[] chunk = new int[length];
		int[] trace = new int[getTraceLength()];
		// An unrecognised nchar leaves trace as the freshly allocated zero array, so the chunk is
		// all zeros.
		switch (nchar) {
		case 'A':
		case 'a':
			trace = (attributes != null && attributes.isComplement()) ? T : A;
			break;
		case 'C':
		case 'c':
			trace = (attributes != null && attributes.isComplement()) ? G : C;
			break;
		case 'G':
		case 'g':
			trace = (attributes != null && attributes.isComplement()) ? C : G;
			break;
		case 'T':
		case 't':
			trace = (attributes != null && attributes.isComplement()) ? A : T;
			break;
		default:
			break;
		}
		if (attributes != null && attributes.isReverse())
			trace = reverse(trace, false);
		System.arraycopy(trace, origin, chunk, 0, length);

		return chunk;
	}

	// returns a reversed copy; base positions are also mirrored within the trace length
	public int[] reverse(int[] arr, boolean isBase) {
		int[] reverse = new int[arr.length];
		int last = arr.length - 1;
		for (int i = 0; i < arr.length; i++)
			if (isBase) reverse[i] = A.length - arr[last - i] - 1;
			else reverse[i] = arr[last - i];
		return reverse;
	}
}
