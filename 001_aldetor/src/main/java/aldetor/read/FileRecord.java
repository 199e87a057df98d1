package aldetor.read;

import java.nio.ByteBuffer;

/**
 * Can load the data from a file in a ByteBuffer and store it.
 */

public interface FileRecord {

	/**
	 * Returns the contents of the file in a ByteBuffer.
	 * @return bytebuffer read from file
	 */
	
	public ByteBuffer getBuffer();
	
	/**
	 * Gets the name of the source file.
	 * @return String containing the file name
	 */
	
	public String getName();
	
	/**
	 * Gets the sequence name.
	 * @return String containing sequence name.
	 */
	
	public String getSample();
	
	/**
	 * Sets whether or not the sequence has been changed.
	 * @param val Boolean signifying changed status of sequence.
	 */
	
	public void setChanged(boolean val);
	
	/**
	 * Gets the sequence.
	 * @return sequence data.
	 */
	
	public Sequence getSequence();
}
