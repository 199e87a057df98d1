package aldetor.read;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * ABI SeqRead implementation for reading the sequence ABI/ABIF file format.
 * The whole file is held in a ByteBuffer and the needed records are extracted
 * from it all at once.
 * 
 * @see SeqRead
 */

public class ABIRead implements SeqRead {
	
	/**
	 * baseCalls is filled from PLOC2 and editedBaseCalls from PLOC1, so getBaseCalls(true) returns
	 * the PLOC1 positions.
	 */
	private int[] baseCalls, editedBaseCalls;
	private int[] A, C, G, T;
	private int Asig, Csig, Gsig, Tsig, peak;
	private String machine, primer, comment, tube;
	private Calendar runDate, runEnd;
	private FileRecord fr;

	/**
	 * Keys are the four-character tag followed by the record number in decimal, so tag DATA with
	 * number 10 becomes "DATA10". Directory entries not listed here are skipped.
	 */
	private final String[] wanted = { "TUBE1", "FWO_1", "PLOC1", "PLOC2",
			"MCHN1", "RUND1", "RUND2", "DATA9", "DATA10", "DATA11", "DATA12",
			"PDMF1", "CMNT1", "S/N%1", "ASPt1" };

	/**
	 * Creates an ABIRead.
	 * 
	 * @param fr
	 *            FileRecord reference.
	 */

	public ABIRead(FileRecord fr) {
		this.fr = fr;
		try {
			// If read throws IOException the object is still created, and fields not yet assigned
			// keep null or 0.
			read(this.fr.getBuffer());
		} catch (IOException e) {
		}
	}

	private void read(ByteBuffer buffer) throws IOException {
		// Every record used below except CMNT1 is dereferenced directly, so each must be present
		// in the file.
		HashMap m = getRecords(buffer);
		baseCalls = (int[]) ((ABIRecord) m.get("PLOC2")).getData(ABIRecord.TYPE_INT);
		editedBaseCalls = (int[]) ((ABIRecord) m.get("PLOC1")).getData(ABIRecord.TYPE_INT);
		
		// The i-th letter of FWO_1 names the base whose trace is in DATA(9 + i); for example,
		// order "GATC" puts DATA9 into G and DATA10 into A. A letter other than A, C, G or T
		// leaves that trace null.
		char[] order = (char[]) ((ABIRecord) m.get("FWO_1")).getData(ABIRecord.TYPE_CHAR);
		for (int i = 0; i < order.length; i++) {
			ABIRecord record = (ABIRecord) m.get("DATA" + (9 + i));
			switch (order[i]) {
			case 'A':
				A = (int[]) record.getData(ABIRecord.TYPE_INT);
				break;
			case 'C':
				C = (int[]) record.getData(ABIRecord.TYPE_INT);
				break;
			case 'G':
				G = (int[]) record.getData(ABIRecord.TYPE_INT);
				break;
			case 'T':
				T = (int[]) record.getData(ABIRecord.TYPE_INT);
				break;
			default:
				break;
			}
		}
		
		machine = new String((char[]) ((ABIRecord) m.get("MCHN1")).getData(ABIRecord.TYPE_CHAR));
		primer = new String((char[]) ((ABIRecord) m.get("PDMF1")).getData(ABIRecord.TYPE_CHAR));
		tube = new String((char[]) ((ABIRecord) m.get("TUBE1")).getData(ABIRecord.TYPE_CHAR));
		
		// Signal strengths follow the same FWO_1 order as the traces, so strengths[i] belongs to
		// base order[i].
		int[] strengths = (int[]) ((ABIRecord) m.get("S/N%1")).getData(ABIRecord.TYPE_INT);
		for (int i = 0; i < order.length; i++) {
			switch (order[i]) {
			case 'A':
				Asig = strengths[i];
				break;
			case 'C':
				Csig = strengths[i];
				break;
			case 'G':
				Gsig = strengths[i];
				break;
			case 'T':
				Tsig = strengths[i];
				break;
			default:
				break;
			}
		}
		runDate = (Calendar) ((ABIRecord) m.get("RUND1")).getData(ABIRecord.TYPE_DATE);
		runEnd = (Calendar) ((ABIRecord) m.get("RUND2")).getData(ABIRecord.TYPE_DATE);
		
		// CMNT1 is optional; without it the comment is an empty string.
		ABIRecord record = (ABIRecord) m.get("CMNT1");
		if (record != null) {
			comment = new String((char[]) record.getData(ABIRecord.TYPE_CHAR));
		} else {
			comment = "";
		}
		// Only the first value of ASPt1 is kept.
		peak = ((int[]) ((ABIRecord) m.get("ASPt1")).getData(ABIRecord.TYPE_INT))[0];
	}

	/*
	 * Extracts the record data from the ABI file according to the ABIF format.
	 * 
	 * @param buffer ByteBuffer holding the file
	 * 
	 * @return HashMap containing ABIRecords with all needed data.
	 */

	private HashMap getRecords(ByteBuffer buffer) throws IOException {
		// skip the ABIF and version #, go to beginning of header
		buffer.position(18);
		// The entry count is the int at byte 18; after one skipped int, the directory offset is
		// read from byte 26.
		int records = buffer.getInt();

		buffer.position(buffer.position() + 4); // skip next int
		int directory = buffer.getInt();

		byte[] name = new byte[4];
		HashMap map = new HashMap(wanted.length);

		for (int i = 0; i < records; i++) {

			// set position of first header, and 4 bytes for name
			buffer.position(directory + i * 28);
			// Each directory entry is 28 bytes: a 4-byte tag, a 4-byte record number, then the
			// fields ABIRecord reads from the current position.
			buffer.get(name);

			int num = buffer.getInt(); // record number

			// Tag "PLOC" with number 2 gives "PLOC2". If the same key occurs twice, the later
			// entry replaces the earlier one.
			String testName = new String(name) + num;
			if (isIn(wanted, testName)) {
				// we want this record, so add it
				map.put(testName, new ABIRecord(buffer.position(),
						buffer));
			}
		}

		return map;
	}

	/*
	 * Determines if name is in the array list.
	 */

	private static boolean isIn(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) { // we got a match, return true
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Gets the sequence.
	 * 
	 * @return String containing sequence
	 */

	public String getSequence() {
		// The sequence comes from the FileRecord, not from the records parsed here.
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
	 * @param edited If true, return the edited version of the base calls.
	 * @return integer array containing the base positions
	 */

	public int[] getBaseCalls(boolean edited) {
		// The stored arrays themselves are returned, so changes made by the caller affect this
		// read.
		return (edited) ? editedBaseCalls : baseCalls;
	}
	
	/**
	 * Gets the base position at the specified index.
	 * @param edited If true, find the index in the edited version of the base calls.
	 * @param index The index to find
	 * @return integer containing the base position
	 */

	public int getBase(boolean edited, int index) {
		return (edited) ? editedBaseCalls[index] : baseCalls[index];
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
	 * Gets the sequencing machine used
	 * 
	 * @return sequencing machine used in a String
	 */

	public String getMachine() {
		return machine;
	}

	/**
	 * Gets the primer used
	 * 
	 * @return primer used in a String
	 */

	public String getPrimer() {
		return primer;
	}

	/**
	 * Gets any comments.
	 * 
	 * @return run comments in a String
	 */

	public String getComment() {
		return comment;
	}

	/**
	 * Gets the date object for this read
	 * 
	 * @param after If true, return the run end date, else the run start date.
	 * @return Calendar object specifying the run date
	 */

	public Calendar getDate(boolean after) {
		// The flag selects the run end date from RUND2 instead of the start date from RUND1.
		if (after) {
			return runEnd;
		}
		return runDate;
	}

	/**
	 * Gets the run end date for this read
	 * 
	 * @return String containing the end date
	 */

	public String getEndDate() {
		// Month names follow the default locale.
		return new SimpleDateFormat("MMM d, yyyy").format(runEnd.getTime());
	}

	/**
	 * Gets the run start date for this read
	 * 
	 * @return String containing the start date
	 */

	public String getStartDate() {
		return new SimpleDateFormat("MMM d, yyyy").format(runDate.getTime());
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
	 * Gets the A color signal strength for this read.
	 * 
	 * @return integer containing the peak A trace strength
	 */

	public int getAStrength() {
		return Asig;
	}

	/**
	 * Gets the C color signal strength for this read.
	 * 
	 * @return integer containing the peak C trace strength
	 */

	public int getCStrength() {
		return Csig;
	}

	/**
	 * Gets the G color signal strength for this read.
	 * 
	 * @return integer containing the peak G trace strength
	 */

	public int getGStrength() {
		return Gsig;
	}

	/**
	 * Gets the T color signal strength for this read.
	 * 
	 * @return integer containing the peak T trace strength
	 */

	public int getTStrength() {
		return Tsig;
	}

	/**
	 * Gets the first peak sampling position for this read.
	 * 
	 * @return integer containing the first peak position
	 */

	public int getFirstPeak() {
		return peak;
	}

	/**
	 * Gets the sequencing tube position
	 * 
	 * @return tube location as a String
	 */

	public String getTube() {
		return tube;
	}
	
}
