package aldetor.read;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * SCF SeqRead implementation for reading the SCF file format. Versions below
 * 3.0 and version 3.0 sample layouts are handled.
 * 
 * @see SeqRead
 */

public class SCFRead implements SeqRead {

	private int[] baseCalls;
	private int[] A, C, G, T;
	private String machine, primer, converter;
	private Calendar runDate, runEnd;
	private FileRecord fr;
	private int sampleNum, sampleLoc, sampleSize, baseNum, baseLoc;
	private float scfv;

	/**
	 * Creates an SCFRead.
	 * 
	 * @param fr
	 *            FileRecord containing file information.
	 */

	public SCFRead(FileRecord fr) {
		// Unlike ABIRead, exceptions from reading reach the caller.
		this.fr = fr;
		read(this.fr.getBuffer());
	}

	private void read(ByteBuffer buffer) {
		// skip magic # which is 4 bytes long, go right to
		// # samples
		buffer.position(4);
		// Header fields are: sample count at byte 4, sample offset at 8, base count at 12, base
		// offset at 24, version text at 36 and sample size at 40.
		sampleNum = buffer.getInt();
		sampleLoc = buffer.getInt();
		baseNum = buffer.getInt();
		buffer.position(buffer.position() + 8);
		baseLoc = buffer.getInt();
		// read 'version' field
		char[] version = new char[4];
		for (int i = 0; i < version.length; i++) {
			buffer.position(36 + i);
			version[i] = (char) (buffer.get() & 0xFF);
		}
		// The four version characters are parsed as a number, so "3.00" gives 3.0. Non-numeric
		// text throws NumberFormatException.
		scfv = Float.parseFloat(new String(version));
		buffer.position(40);
		sampleSize = buffer.getInt();
		readSamples(buffer);
		readBases(buffer);
	}

	private void readSamples(ByteBuffer buffer) {
		// These are the bytes for one sample across all four traces: 4 for one-byte samples,
		// otherwise 8. For example, 1000 two-byte samples need 8000 bytes from sampleLoc.
		long bytesPerSample = (sampleSize == 1) ? 4 : 8;
		// The check runs before the arrays are allocated, so a negative or oversized count throws
		// BufferUnderflowException first.
		checkExtent(buffer, sampleLoc, sampleNum, bytesPerSample);
		A = new int[sampleNum];
		C = new int[sampleNum];
		G = new int[sampleNum];
		T = new int[sampleNum];
		buffer.position(sampleLoc);
		// older versions interleave the four traces
		if (scfv < 3.0) {
			// 1 byte or 2 byte data?
			if (sampleSize == 1)
				for (int i = 0; i < sampleNum; i++) {
					// Masking with 0xFF keeps one-byte samples in the range 0 to 255.
					A[i] = buffer.get() & 0xFF;
					C[i] = buffer.get() & 0xFF;
					G[i] = buffer.get() & 0xFF;
					T[i] = buffer.get() & 0xFF;
				}
			else
				for (int i = 0; i < sampleNum; i++) {
					// The two bytes combine high byte first, and the short cast makes values above
					// 32767 negative; bytes 0xFF, 0xFE give -2.
					A[i] = (short) (((buffer.get() & 0xFF) << 8) | (buffer.get() & 0xFF));
					C[i] = (short) (((buffer.get() & 0xFF) << 8) | (buffer.get() & 0xFF));
					G[i] = (short) (((buffer.get() & 0xFF) << 8) | (buffer.get() & 0xFF));
					T[i] = (short) (((buffer.get() & 0xFF) << 8) | (buffer.get() & 0xFF));
				}
		} else {
			// version 3 stores each trace in turn, delta encoded, in one or two bytes a sample
			for (int i = 0; i < sampleNum; i++)
				A[i] = (sampleSize == 1) ? buffer.get() : buffer.getShort();
			A = deltaSamples(A);
			for (int i = 0; i < sampleNum; i++)
				C[i] = (sampleSize == 1) ? buffer.get() : buffer.getShort();
			C = deltaSamples(C);
			for (int i = 0; i < sampleNum; i++)
				G[i] = (sampleSize == 1) ? buffer.get() : buffer.getShort();
			G = deltaSamples(G);
			for (int i = 0; i < sampleNum; i++)
				T[i] = (sampleSize == 1) ? buffer.get() : buffer.getShort();
			T = deltaSamples(T);
		}
	}

	// undoes two levels of delta encoding in place
	private int[] deltaSamples(int[] data) {
		// Two running sums are applied in turn: stored 1, 1, 1 become 1, 2, 3 and then 1, 3, 6.
		// The sums are kept as int.
		for (int i = 0, last = 0; i < data.length; i++) {
			data[i] += last;
			last = data[i];
		}
		for (int i = 0, last = 0; i < data.length; i++) {
			data[i] += last;
			last = data[i];
		}
		return data;
	}

	private void readBases(ByteBuffer buffer) {
		// Older base records are 12 bytes each, with the peak position in the first 4. Version 3
		// keeps the positions as a block of 4-byte ints. Only the positions are read here.
		checkExtent(buffer, baseLoc, baseNum, (scfv < 3.0) ? 12 : 4);
		baseCalls = new int[baseNum];
		if (scfv < 3.0) {
			for (int i = 0; i < baseNum; i++) {
				buffer.position(baseLoc + i * 12);
				baseCalls[i] = buffer.getInt();
			}
		} else {
			for (int i = 0; i < baseNum; i++) {
				buffer.position(baseLoc + i * 4);
				baseCalls[i] = buffer.getInt();
			}
		}
	}

	// ensures that count entries of bytesEach bytes at offset lie within the buffer
	private static void checkExtent(ByteBuffer buffer, int offset, int count,
			long bytesEach) {
		// offset + count * bytesEach is evaluated as long because bytesEach is long, so a count
		// near Integer.MAX_VALUE is rejected instead of wrapping.
		if (count < 0 || offset < 0
				|| offset + count * bytesEach > buffer.limit()) {
			throw new BufferUnderflowException();
		}
	}

	/**
	 * Gets the sequence.
	 * 
	 * @return String containing sequence
	 */

	public String getSequence() {
		return new String(fr.getSequence().getSequence());
	}

	/**
	 * Gets the sequence name.
	 * 
	 * @return String containing sequence name
	 */

	public String getSample() {
		return fr.getSample();
	}

	/**
	 * Gets the base call position in the sample chromatogram.
	 * 
	 * @param edited
	 *            If true, return the edited version of the base calls.
	 * @return integer array containing the base positions
	 */

	public int[] getBaseCalls(boolean edited) {
		// SCF carries no edited base calls, so an edited view keeps the called positions.
		return baseCalls;
	}

	/**
	 * Gets the base position at the specified index.
	 * 
	 * @param edited
	 *            If true, find the index in the edited version of the base
	 *            calls.
	 * @param index
	 *            The index to find
	 * @return integer containing the base position
	 */

	public int getBase(boolean edited, int index) {
		return (edited) ? 0 : baseCalls[index];
	}

	/**
	 * Gets the A color trace.
	 * 
	 * @return integer array containing the intensities of the A color trace.
	 */

	public int[] getATrace() {
		return A;
	}

	/**
	 * Gets the C color trace.
	 * 
	 * @return integer array containing the intensities of the C color trace.
	 */

	public int[] getCTrace() {
		return C;
	}

	/**
	 * Gets the G color trace.
	 * 
	 * @return integer array containing the intensities of the G color trace.
	 */

	public int[] getGTrace() {
		return G;
	}

	/**
	 * Gets the T color trace.
	 * 
	 * @return integer array containing the intensities of the T color trace.
	 */

	public int[] getTTrace() {
		return T;
	}

	/**
	 * Gets the sequencing machine used, if available.
	 * 
	 * @return sequencing machine used in a String
	 */

	public String getMachine() {
		return (machine != null) ? machine : "Unknown";
	}

	/**
	 * Gets the primer used; not read from SCF files.
	 * 
	 * @return primer used in a String
	 */

	public String getPrimer() {
		return "Unknown";
	}

	/**
	 * Gets any notes about the file, usually what conversions took place, if
	 * any.
	 * 
	 * @return run comments in a String
	 */

	public String getComment() {
		return (converter != null) ? "Converted to SCF by\n   "
				+ converter : "";
	}

	/**
	 * Gets the date object for this read, which is always today's date.
	 * 
	 * @return Calendar object specifying the run date
	 */

	public Calendar getDate(boolean after) {
		// The flag is ignored, and the current time is returned on each call.
		return Calendar.getInstance();
	}

	/**
	 * Gets the run start date for this read, which is not known.
	 * 
	 * @return String containing the start date
	 */

	public String getStartDate() {
		return "Unknown";
	}

	/**
	 * Gets the run end date for this read, which is not known.
	 * 
	 * @return String containing the end date
	 */

	public String getEndDate() {
		return "Unknown";
	}

	/**
	 * Gets the first peak sampling position for this read. SCF files do not
	 * have an indice specifying the beginning of the real sequence, so return
	 * 0.
	 * 
	 * @return integer containing the first peak position
	 */

	public int getFirstPeak() {
		return 0;
	}

	/**
	 * Gets the original filename for this read
	 * 
	 * @return String containing the original filename
	 */

	public String getFileName() {
		return fr.getName();
	}

	/**
	 * Gets the A color signal strength for this read. SCF files do not have an
	 * indice for this so return -1.
	 * 
	 * @return integer containing the peak A trace strength
	 */

	public int getAStrength() {
		return -1;
	}

	/**
	 * Gets the C color signal strength for this read. SCF files do not have an
	 * indice for this so return -1.
	 * 
	 * @return integer containing the peak C trace strength
	 */

	public int getCStrength() {
		return -1;
	}

	/**
	 * Gets the G color signal strength for this read. SCF files do not have an
	 * indice for this so return -1.
	 * 
	 * @return integer containing the peak G trace strength
	 */

	public int getGStrength() {
		return -1;
	}

	/**
	 * Gets the T color signal strength for this read. SCF files do not have an
	 * indice for this so return -1.
	 * 
	 * @return integer containing the peak T trace strength
	 */

	public int getTStrength() {
		return -1;
	}

	/**
	 * Gets the sequencing tube position. SCF files do not have an indice for
	 * this.
	 * 
	 * @return tube location as a String
	 */

	public String getTube() {
		return "";
	}

}
