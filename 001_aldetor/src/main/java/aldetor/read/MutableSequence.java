package aldetor.read;

import aldetor.graph.DisplayAttributes;

public class MutableSequence extends Sequence{
	
	private DisplayAttributes attributes;
	
	public MutableSequence() {
		super();
	}
	
	public MutableSequence(Sequence s) {
		this();
		// This copies what s.getSequence() returns. For a MutableSequence with attributes set,
		// that is the reversed or complemented view, not its stored array.
		sequence = new char[s.getSequence().length];
		System.arraycopy(s.getSequence(), 0, sequence, 0, sequence.length);
		if (s.getEdited() != null) {
			edited = new char[s.getEdited().length];
			System.arraycopy(s.getEdited(), 0, edited, 0, edited.length);
		}
	}
	
	public void setAttributes(DisplayAttributes attributes) {
		this.attributes = attributes;
	}
	
	public DisplayAttributes getAttributes() {
		return attributes;
	}

	// returns viewing version of sequence based on config
	public char[] getEdited() {
		if (edited == null) return null;
		// Reverse is applied before complement. With neither set, the stored array itself is
		// returned rather than a copy.
		char[] arr = edited;

		// set direction
		if (attributes != null && attributes.isReverse())
			arr = reverse(arr);

		// check for complement setting
		if (attributes != null && attributes.isComplement())
			arr = complement(arr);

		return arr;
	}
	
	// returns viewing version of sequence based on config
	public char[] getSequence() {
		char[] arr = sequence;

		// set direction
		if (attributes != null && attributes.isReverse())
			arr = reverse(arr);

		// check for complement setting
		if (attributes != null && attributes.isComplement())
			arr = complement(arr);

		return arr;
	}
	
	// handles utility of getting whichever one is displayed
	public char[] getFinal(){
		// The edited array is shown only when the attributes ask for it; otherwise the original
		// sequence is used.
		if (attributes != null && edited != null && attributes.isEdited())
			return getEdited();
		return getSequence();
	}
	
	/**
	 * Attributes are ignored here: the stored edited array is returned if one exists, even when
	 * the display shows the original.
	 */
	public char[] getFinalRaw() {
		if (edited != null) return edited;
		return sequence;
	}

	public char charAt(int i) {
		return getFinal()[i];
	}

	public void setValue(char c, int x) {
		// x is a position in displayed order. Under reverse it maps to length - x - 1, so length
		// 10 and x 2 write index 7. c is stored as given, without complementing. Without attributes
		// the edited array is written in stored order.
		if (edited != null && (attributes == null || attributes.isEdited())) {
			if (attributes != null && attributes.isReverse())
				edited[edited.length - x - 1] = c;
			else
				edited[x] = c;
		} else if (edited == null) {
			// The first edit copies the sequence and switches the display to edited before
			// writing.
			edited = new char[sequence.length];
			System.arraycopy(sequence, 0, edited, 0, sequence.length);
			if (attributes != null) attributes.setEdited(true);
			setValue(c, x);
		}
	}

	// utility functions
	public static char[] reverse(char[] c) {
		return new StringBuffer(new String(c)).reverse().toString()
				.toCharArray();
	}

	public static char[] complement(char[] c) {
		char[] cc = new char[c.length];
		for (int i = 0; i < c.length; i++)
			cc[i] = complement(c[i]);
		return cc;
	}

	/**
	 * Lower-case input returns upper case. Any other character, such as N or a gap, is returned
	 * unchanged.
	 */
	public static char complement(char c) {
		switch (c) {
		case 'A':
		case 'a':
			return 'T';
		case 'C':
		case 'c':
			return 'G';
		case 'G':
		case 'g':
			return 'C';
		case 'T':
		case 't':
			return 'A';
		default:
			return c;
		}
	}

}
