package aldetor.read;

/**
 * Signals that something was read that contained more than one sequence.
 */

public class MultipleSequenceException extends Exception {
	
	FileRecord[] records;
	
	/**
	 * Creates a MultipleSequenceException with the files it could not open.
	 * 
	 * @param records FileRecord[] containing the records.
	 */
	
	public MultipleSequenceException(FileRecord[] records) {
		// The given array is stored as is, so later changes to it show through getRecords.
		this.records = records;
	}
	
	/**
	 * Returns the FileRecords holding the files that could not be opened.
	 * 
	 * @return array of FileRecords
	 */
	
	public FileRecord[] getRecords() {
		return records;
	}

}
