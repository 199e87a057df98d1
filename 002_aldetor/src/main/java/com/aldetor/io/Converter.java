/*
 * Static helpers that turn int, short and char arrays into byte arrays, most significant byte
 * first, with a fixed number of bytes per element chosen by each method.
 */
package com.aldetor.io;

public class Converter
{
	public Converter()
	{
		super();
	}

	/*
	 * Integer
	 */
	public static byte[] toByteArray(int i)
	{
		byte[] b = new byte[4];
		// 0x01020304 gives {1, 2, 3, 4}; AppliedBioParser relies on this order when unpacking
		// inline values with ByteBuffer.
		b[0] = (byte) ((i >> 24) & 0xff);
		b[1] = (byte) ((i >> 16) & 0xff);
		b[2] = (byte) ((i >> 8) & 0xff);
		b[3] = (byte) (i & 0xff);

		return b;
	}

	public static byte[] toByteArray(int[] i)
	{
		byte[] b = new byte[4 * i.length];

		for (int j = 0; j < i.length; j++)
		{
			b[j * 4] = (byte) ((i[j] >> 24) & 0xff);
			b[j * 4 + 1] = (byte) ((i[j] >> 16) & 0xff);
			b[j * 4 + 2] = (byte) ((i[j] >> 8) & 0xff);
			b[j * 4 + 3] = (byte) (i[j] & 0xff);
		}

		return b;
	}

	/*
	 * Shorts
	 */
	public static byte[] toByteArray(short[] s)
	{
		byte[] b = new byte[2 * s.length];

		for (int j = 0; j < s.length; j++)
		{
			b[j * 2] = (byte) ((s[j] >> 8) & 0xff);
			b[j * 2 + 1] = (byte) (s[j] & 0xff);
		}

		return b;
	}

	/**
	 * Keeps only the low byte of each short, e.g. 0x0141 becomes 0x41.
	 */
	public static byte[] toSingleByteArray(short[] s)
	{
		byte[] b = new byte[s.length];

		for (int j = 0; j < s.length; j++)
			b[j] = (byte) (s[j] & 0xff);

		return b;
	}

	/*
	 * Chars
	 */
	public static byte[] toByteArray(char[] c)
	{
		// The cast keeps only the low 8 bits of each char.
		byte[] b = new byte[c.length];

		for (int j = 0; j < c.length; j++)
			b[j] = (byte) (c[j]);

		return b;
	}


	/*
	 * Ints to short type
	 */
	public static byte[] toByteShortArray(int[] i)
	{
		// Keeps the low 16 bits of each int, e.g. 70000 (0x11170) becomes 11 70.
		byte[] b = new byte[2 * i.length];

		for (int j = 0; j < i.length; j++)
		{
			b[j * 2] = (byte) ((i[j] >> 8) & 0xff);
			b[j * 2 + 1] = (byte) (i[j] & 0xff);
		}

		return b;
	}

	/*
	 * Shorts to int type
	 */
	public static byte[] toByteIntArray(short[] s)
	{
		// High bytes are zero, not sign-extended, so -1 becomes 00 00 FF FF and reads back as
		// 65535.
		byte[] b = new byte[4 * s.length];

		for (int j = 0; j < s.length; j++)
		{
			b[j * 4] = 0;
			b[j * 4 + 1] = 0;
			b[j * 4 + 2] = (byte) ((s[j] >> 8) & 0xff);
			b[j * 4 + 3] = (byte) (s[j] & 0xff);
		}

		return b;
	}
}
