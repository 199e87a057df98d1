package com.aldetor.io;

import com.aldetor.ui.Details;

import java.awt.Color;
import java.awt.Point;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * FSA is an AppliedBiosystems file format that stores fluorescence trace data and peak records from an ABI instrument.
 * FSA files are based on AppliedBiosystems' ABIF binary format.
 */
public class FSAParser extends AppliedBioParser implements TraceParser, Details {

	// The fluorescence signal intensity traces
	private int[] blueTrace;

	private int[] yellowTrace;

	private int[] greenTrace;

	private int[] redTrace;

	private int[] orangeTrace;

	private int[] rawBlueTrace;

	private int[] rawYellowTrace;

	private int[] rawGreenTrace;

	private int[] rawRedTrace;

	private int[] rawOrangeTrace;

	// Array of the peaks for each trace
	private FSAPeak[] bluePeaks;

	private FSAPeak[] yellowPeaks;

	private FSAPeak[] greenPeaks;

	private FSAPeak[] redPeaks;

	private FSAPeak[] orangePeaks;

	/**
	 * Creates an empty FSAParser.
	 */
	public FSAParser() {

		super();
	}

	/**
	 * Creates FSAParser with the supplied resource.
	 * 
	 * @param resource
	 *            The resource to read data from.
	 * @throws IOException
	 */
	public FSAParser(ReadResource resource) throws IOException {

		super(resource);

		// Sets all data as not loaded
		initialize();
	}

	/**
	 * Initialize data, set all data as not loaded
	 * 
	 * @throws IOException
	 */
	protected void initialize() throws IOException {

		// Every trace and peak array starts null, so each loads on first request. Calling this
		// again drops cached data.
		super.initialize();

		// Flag that all data is not loaded
		blueTrace = null;
		greenTrace = null;
		yellowTrace = null;
		redTrace = null;
		orangeTrace = null;
		rawBlueTrace = null;
		rawGreenTrace = null;
		rawYellowTrace = null;
		rawRedTrace = null;
		rawOrangeTrace = null;
		bluePeaks = null;
		greenPeaks = null;
		yellowPeaks = null;
		redPeaks = null;
		orangePeaks = null;
	}

	/**
	 * Finds and returns a given data record.
	 * 
	 * @param trace
	 *            The name of the trace to return.
	 * @param index
	 *            The index to begin reading from.
	 * @param length
	 *            The number of records to retrieve.
	 */
	public int[] getTrace(char trace, int index, int length) throws IOException {

		// Find the data
		String traces = "BGYR";
		// The trace letter maps to its record by position: B, G, Y, R read DATA9 to DATA12. 'O' is
		// not listed, so the orange trace returns null here.
		int i = traces.indexOf(trace);
		if (i < 0)
			return null;

		// Make sure this trace has already been loaded
		int[] t = null;
		switch (traces.charAt(i)) {
		case 'B':
			t = blueTrace;
			break;
		case 'G':
			t = greenTrace;
			break;
		case 'R':
			t = redTrace;
			break;
		case 'Y':
			t = yellowTrace;
			break;
		default:
			break;
		}

		// If we haven't loaded this trace, create an array of
		// unloaded data
		if (t == null) {
			// All traces share getTraceLength(). index + length must not pass it.
			t = new int[getTraceLength()];
			// Flag empty data
			Arrays.fill(t, Integer.MIN_VALUE);
			switch (traces.charAt(i)) {
			case 'B':
				blueTrace = t;
				break;
			case 'G':
				greenTrace = t;
				break;
			case 'R':
				redTrace = t;
				break;
			case 'Y':
				yellowTrace = t;
				break;
			default:
				break;
			}
		}

		// Load any unloaded data from disk
		for (int x = 0; x < length; x++) {
			// Integer.MIN_VALUE marks a sample not yet read. Stored samples come from shorts, so
			// they never equal it. On the first gap the rest of the request (length - x values) is
			// read in one call, which fills later slots so the loop skips them.
			if (t[index + x] == Integer.MIN_VALUE) {
				short[] trace2 = getShortRecord("DATA" + (9+i), index + x, length - x);
				for (int y = 0; y < trace2.length; y++) {
					t[y + index + x] = trace2[y];
				}
			}
		}

		// Copy just the data requested
		int[] temp = new int[length];
		System.arraycopy(t, index, temp, 0, length);

		return temp;
	}

	/**
	 * Finds and returns a given data record. This trace is the raw data and needs processing.
	 * 
	 * @param trace
	 *            The name of the trace to return.
	 * @param index
	 *            The index to begin reading from.
	 * @param length
	 *            The number of records to retrieve.
	 */
	public int[] getRawTrace(char trace, int index, int length) throws IOException {

		// Find the data
		String traces = "BGYRO";
		// Raw records are DATA1 to DATA4 for B, G, Y, R, and DATA105 for O.
		int i = traces.indexOf(trace);
		if (i < 0)
			return null;

		// Make sure this trace has already been loaded
		int[] t = null;
		switch (traces.charAt(i)) {
		case 'B':
			t = rawBlueTrace;
			break;
		case 'G':
			t = rawGreenTrace;
			break;
		case 'O':
			t = rawOrangeTrace;
			break;
		case 'R':
			t = rawRedTrace;
			break;
		case 'Y':
			t = rawYellowTrace;
			break;
		default:
			break;
		}

		// If we haven't loaded this trace, create an array of
		// unloaded data
		if (t == null) {
			t = new int[getRawTraceLength()];
			// Flag empty data
			Arrays.fill(t, Integer.MIN_VALUE);
			switch (traces.charAt(i)) {
			case 'B':
				rawBlueTrace = t;
				break;
			case 'G':
				rawGreenTrace = t;
				break;
			case 'O':
				rawOrangeTrace = t;
				break;
			case 'R':
				rawRedTrace = t;
				break;
			case 'Y':
				rawYellowTrace = t;
				break;
			default:
				break;
			}
		}

		// Load any unloaded data from disk
		for (int x = 0; x < length; x++) {
			if (t[index + x] == Integer.MIN_VALUE) {
				short[] trace2 = getShortRecord("DATA" + (i == 4 ? 105 : i + 1), index + x, length - x);
				for (int y = index + x; y - index < length; y++) {
					t[y] = trace2[y - index - x];
				}
			}
		}

		// Copy just the data requested
		int[] temp = new int[length];
		System.arraycopy(t, index, temp, 0, length);

		return temp;
	}

	/**
	 * Returns the peak index entry count
	 * 
	 * @param traceNumber
	 *            1 = DATA9, 2 = DATA10, etc.
	 * @return The number of peak index records
	 */
	public int getPeakLength(int traceNumber) throws IOException {

		// Check if program already has peak data loaded for this trace; -1 means none is
		int i = -1;
		switch (traceNumber) {
		case 1:
			if (bluePeaks != null)
				i = bluePeaks.length;
			break;
		case 2:
			if (greenPeaks != null)
				i = greenPeaks.length;
			break;
		case 3:
			if (yellowPeaks != null)
				i = yellowPeaks.length;
			break;
		case 4:
			if (redPeaks != null)
				i = redPeaks.length;
			break;
		case 5:
			if (orangePeaks != null)
				i = orangePeaks.length;
			break;
		default:
			break;
		}
		// With no cached peaks the count is the first short of the PK_# record, or 0 if that record
		// is absent. An empty cached array counts 0.
		if (i < 0) {
			i = index.contains("PK_#" + traceNumber) ? getShortRecord("PK_#" + traceNumber)[0] : 0;
		}

		return i;
	}

	/**
	 * Returns the largest peak index entry count of all traces
	 * 
	 * @return The number of peak index records
	 */
	public int getLongestPeakLength() throws IOException {

		// Starts at trace 1 and keeps whichever trace has more peaks. Returns that count, not the
		// trace number.
		int longest = 1;
		for (int i = 0; i < getNumberOfTraces(); i++) {

			if (getPeakLength(i + 1) > getPeakLength(longest))
				longest = i + 1;
		}
		return getPeakLength(longest);
	}

	/**
	 * Finds and returns a given peak record.
	 * 
	 * @param traceNumber
	 *            1 = DATA9, 2 = DATA10, etc.
	 * @param index
	 *            The index to begin reading from.
	 * @param length
	 *            The number of records to retrieve.
	 */
	public FSAPeak[] getPeak(int traceNumber, int index, int length) throws IOException {

		// No peaks for this trace
		if (getPeakLength(traceNumber) == 0)
			return new FSAPeak[0];

		// Make sure this trace has already been loaded
		FSAPeak[] p = null;
		switch (traceNumber) {
		case 1:
			p = bluePeaks;
			break;
		case 2:
			p = greenPeaks;
			break;
		case 3:
			p = yellowPeaks;
			break;
		case 4:
			p = redPeaks;
			break;
		case 5:
			p = orangePeaks;
			break;
		default:
			break;
		}

		// If we haven't loaded this trace, create an array of unloaded peaks
		if (p == null) {
			p = new FSAPeak[getPeakLength(traceNumber)];
			switch (traceNumber) {
			case 1:
				bluePeaks = p;
				break;
			case 2:
				greenPeaks = p;
				break;
			case 3:
				yellowPeaks = p;
				break;
			case 4:
				redPeaks = p;
				break;
			case 5:
				orangePeaks = p;
				break;
			default:
				break;
			}
		}

		// Load any unloaded peaks
		for (int i = 0; i < length; i++) {
			if (p[index + i] == null) {
				// Peaks are 96 bytes each, so peak n starts 96 * n bytes into the PEAK record,
				// e.g. peak 3 at 288. The record position is also shifted by
				// getPosition(resource). this.index is written out because the parameter index
				// hides the field.
				p[index + i] = new FSAPeak(resource, traceNumber, getPosition(resource)
						+ this.index.getRecordPosition("PEAK" + traceNumber) + 96 * (index + i));
			}
		}

		// Copy just the data requested
		FSAPeak[] temp = new FSAPeak[length];
		System.arraycopy(p, index, temp, 0, length);

		return temp;
	}

	/**
	 * Finds the closest peak around the supplied point on the chromatogram.
	 * 
	 * @param point
	 *            The point on the axes.
	 * @return The closest peak.
	 */
	public FSAPeak getPeakAt(Point point) {

		FSAPeak[] p = new FSAPeak[getNumberOfTraces()];
		for (int i = 0; i < getNumberOfTraces(); i++) {
			// A trace that fails to load offers no candidate.
			try {
				// Get a bunch of peaks
				FSAPeak[] temp = getPeak(i + 1, 0, getPeakLength(i + 1));
				// Look for the closest peak on the x-axis for each trace -
				// First make sure the click is between the peak's start and end
				int nearest = -1;
				for (int x = 0; x < temp.length; x++) {
					// Only peaks whose start-to-end span holds point.x count. Among them the apex
					// closest in x wins, with ties going to the later peak.
					if (temp[x].getEnd() >= point.x && temp[x].getStart() <= point.x) {
						if (nearest < 0
								|| Math.abs(point.x - temp[nearest].getPoint()) >= Math.abs(point.x
										- temp[x].getPoint()))
							nearest = x;
					}
				}
				if (nearest >= 0)
					p[i] = temp[nearest];
			} catch (IOException e) {
			}
		}

		// Look for the nearest peak on the y-axis
		int nearest = 0;
		// Peaks above the click are preferred. A candidate wins if the current one is null, if it
		// is above point.y while the current is below, or if it is above and closer in height. The
		// result is the lowest peak still above point.y, else the first trace's candidate. It is
		// null when no peak's span holds point.x.
		for (int i = 0; i < p.length; i++) {
			if (p[i] != null) {
				if (p[nearest] == null)
					nearest = i;
				else if (p[i].getHeight() > point.y && p[nearest].getHeight() < point.y)
					nearest = i;
				else if (p[i].getHeight() > point.y
						&& Math.abs(point.y - p[i].getHeight()) < Math.abs(point.y - p[nearest].getHeight()))
					nearest = i;
			}
		}

		return p[nearest];
	}

	public void setPeaks(int traceNumber, FSAPeak[] p) {

		// Store the peaks for this trace
		switch (traceNumber) {
		case 1:
			bluePeaks = p;
			break;
		case 2:
			greenPeaks = p;
			break;
		case 3:
			yellowPeaks = p;
			break;
		case 4:
			redPeaks = p;
			break;
		case 5:
			orangePeaks = p;
			break;
		default:
			// Unknown trace numbers change nothing and fire no event.
			return;
		}

		// If the supplied array isn't null, make sure index has pointer to
		// PEAK#
		if (p != null) {

			// Check for PK_# record in the index
			if (!index.contains("PK_#" + traceNumber)) {
				// Index entries are added only when missing. An existing PEAK entry keeps its old
				// sizes, and getRecordLength gives the real length at write time.
				index.setRecord("PK_#" + traceNumber, new Integer[] { new Integer(4), new Integer(1), new Integer(0),
						new Integer(2), new Integer(2) });
			}

			// Check for PEAK record in the index
			if (!index.contains("PEAK" + traceNumber)) {
				// A new PEAK entry is sized at 96 bytes a peak, e.g. 10 peaks make 960 bytes.
				index.setRecord("PEAK" + traceNumber, new Integer[] { new Integer(1024), new Integer(p.length),
						new Integer(0), new Integer(96 * p.length), new Integer(96) });
			}
		} else {
			// Remove PK_# record
			if (index.contains("PK_#" + traceNumber))
				index.removeRecord("PK_#" + traceNumber);

			// Remove PEAK record
			if (index.contains("PEAK" + traceNumber))
				index.removeRecord("PEAK" + traceNumber);
		}

		fireFileChangedEvent();
	}

	public LinkedHashMap getDetails() {

		// Get all the details for this AB1 file
		LinkedHashMap rootDetails = super.getDetails();

		// Add unique FSA details (peak information)
		LinkedHashMap details = (LinkedHashMap) rootDetails.get("Run Information");
		StringBuffer peakList = new StringBuffer();
		for (int i = 0; i < getNumberOfTraces(); i++) {
			int length = 0;
			try {
				length = getPeakLength(i + 1);
			} catch (Exception e) {
			}
			if (length != 0) {
				if (peakList.length() > 0)
					peakList.append(", ");
				switch (i) {
				case 0:
					peakList.append("B-");
					break;
				case 1:
					peakList.append("G-");
					break;
				case 2:
					peakList.append("Y-");
					break;
				case 3:
					peakList.append("R-");
					break;
				case 4:
					peakList.append("O-");
					break;
				default:
					break;
				}
				peakList.append(Integer.toString(length));
			}
		}
		// Lists traces as e.g. "B-12, G-7", or "None" when no trace has peaks. A length that fails
		// to read counts as zero.
		details.put("Peak records", peakList.length() > 0 ? peakList.toString() : "None");

		// Change the file type
		LinkedHashMap fileDetails = (LinkedHashMap) rootDetails.get(getFileName());
		fileDetails.put("File type", "AppliedBiosystems FSA");
		rootDetails.put(getFileName(), fileDetails);
		rootDetails.put("Run Information", details);

		return rootDetails;
	}

	public String getMainSection() {

		return getFileName();
	}

	public boolean isFileSupported(ReadResource resource) {
		try {
			// Both the magic int at the data start and a ".fsa" name in any case are required. Any
			// exception counts as unsupported.
			if (resource.getInt(getPosition(resource)) != 0x41424946 || !resource.getFileName().toLowerCase().endsWith(".fsa"))
				return false;
			else
				return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	public String getDescription() {

		return "FSA Files (*.fsa)";
	}

	public String getExtensions() {

		return "*.fsa";
	}

	public int getNumberOfTraces() {

		// DATA105 holds the raw orange trace, so its presence adds a fifth trace.
		if (index.contains("DATA105"))
			return 5;
		else
			return 4;
	}

	public int getTraceLength(int traceNumber) {

		// Every trace has the same length, so traceNumber is ignored, here and in
		// getRawTraceLength.
		return getTraceLength();
	}

	public int[] getTrace(int traceNumber, int index, int length) throws IOException {

		switch (traceNumber) {
		case 1:
			return getTrace('B', index, length);
		case 2:
			return getTrace('G', index, length);
		case 3:
			return getTrace('Y', index, length);
		case 4:
			return getTrace('R', index, length);
		case 5:
			return getTrace('O', index, length);
		default:
			return null;
		}
	}

	public int[] getRawTrace(int traceNumber, int index, int length) throws IOException {

		switch (traceNumber) {
		case 1:
			return getRawTrace('B', index, length);
		case 2:
			return getRawTrace('G', index, length);
		case 3:
			return getRawTrace('Y', index, length);
		case 4:
			return getRawTrace('R', index, length);
		case 5:
			return getRawTrace('O', index, length);
		default:
			return null;
		}
	}

	public int getRawTraceLength(int traceNumber) {
		return getRawTraceLength();
	}

	public Color getTraceColor(int traceNumber) {
		switch (traceNumber) {
		case 1:
			return Color.BLUE;
		case 2:
			return new Color(0, 150, 0);
		case 3:
			// Yellow is drawn in black.
			return Color.BLACK;
		case 4:
			return Color.RED;
		case 5:
			return Color.ORANGE;
		default:
			return Color.BLACK;
		}
	}

	public Color getSelectedTraceColor(int traceNumber) {
		switch (traceNumber) {
		case 1:
			return new Color(150, 200, 255);
		case 2:
			return new Color(150, 255, 150);
		case 3:
			return new Color(200, 200, 200);
		case 4:
			return new Color(255, 150, 150);
		case 5:
			return new Color(255, 200, 50);
		default:
			return Color.BLACK;
		}
	}

	/**
	 * Write the file to the supplied file.
	 * 
	 * @throws IOException
	 */
	public void write(File file) throws IOException {

		// Load all peak records into memory before writing
		if (getLongestPeakLength() > 0) {
			// Peaks are read lazily from the resource. Loading them all first lets writeRecord
			// take every peak from memory while super.write builds the new file.
			for (int i = 0; i < getNumberOfTraces(); i++) {
				getPeak(i + 1, 0, getPeakLength(i + 1));
			}
		}

		super.write(file);
	}

	protected int getRecordLength(String recordName) throws IOException {
		// Names need at least four characters, and PEAK and PK_# names must end in an integer or
		// parseInt throws. PEAK length is count * 96 and PK_# is 2. With no peaks, both fall back
		// to the index.
		if (recordName.substring(0, 4).equals("PEAK") && getPeakLength(Integer.parseInt(recordName.substring(4))) > 0) {
			return getPeakLength(Integer.parseInt(recordName.substring(4))) * 96;
		} else if (recordName.substring(0, 4).equals("PK_#")
				&& getPeakLength(Integer.parseInt(recordName.substring(4))) > 0) {
			return 2;
		} else
			return super.getRecordLength(recordName);
	}

	protected int writeRecord(String recordName, DataOutputStream dos) throws IOException {

		if (recordName.substring(0, 4).equals("PEAK") && getPeakLength(Integer.parseInt(recordName.substring(4))) > 0) {
			FSAPeak[] peaks = getPeak(Integer.parseInt(recordName.substring(4)), 0, getPeakLength(Integer
					.parseInt(recordName.substring(4))));
			for (int i = 0; i < peaks.length; i++) {
				// Field sizes sum to 96 bytes: 4+2+4+4+2+2+4+4+4, plus 66 zero bytes.
				dos.writeInt(peaks[i].getPoint());
				dos.writeShort(peaks[i].getHeight());
				dos.writeInt(peaks[i].getStart());
				dos.writeInt(peaks[i].getEnd());
				dos.writeShort(peaks[i].getStartHeight());
				dos.writeShort(peaks[i].getEndHeight());
				dos.writeInt(peaks[i].getArea());
				dos.writeInt(0); // unknown3
				dos.writeFloat(peaks[i].getSize());
				dos.write(new byte[66]); // unknown10
			}
			return peaks.length * 96;
		} else
			return super.writeRecord(recordName, dos);
	}

	protected boolean writePointerRecord(String recordName, DataOutputStream dos) throws IOException {

		if (recordName.substring(0, 4).equals("PK_#")) {
			// Writes the peak count and a zero as two shorts. A count above 32767 wraps when cast.
			short[] peak = new short[2];
			peak[0] = (short) getPeakLength(Integer.parseInt(recordName.substring(4)));
			peak[1] = 0;
			dos.writeShort(peak[0]);
			dos.writeShort(peak[1]);
			return true;
		} else
			return super.writePointerRecord(recordName, dos);
	}
}
