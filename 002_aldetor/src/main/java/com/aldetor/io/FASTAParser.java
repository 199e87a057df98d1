package com.aldetor.io;

import com.aldetor.event.FileEvent;
import com.aldetor.event.FileListener;
import com.aldetor.ui.Details;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * FASTA is an NCBI file format for storing accession numbers, a comment, and a DNA or protein sequence. FASTA sequences are saved to disk as files with the suffix .fasta.
 */
public class FASTAParser extends AbstractParser implements SequenceParser, Writer, Details {

	// The sequence in the file
	private char[] sequence;

	// File name set manually, overriding the resource's name
	private String filename;

	// The comment line in the file
	private String comments;

	// True if this file is a member of a fasta database (not valid FASTA)
	// Used to change getFileName()
	private boolean DBmember = false;

	/**
	 * Create a new FASTAFile with no backing resource.
	 */
	public FASTAParser() {

		super();
	}

	/**
	 * Create an FASTAFile with the supplied resource.
	 * 
	 * @param resource
	 *            The resource to read data from.
	 * @throws IOException
	 */
	public FASTAParser(ReadResource resource) throws IOException {

		super(resource);

		// Get the sequence and comments from the file
		sequence = readSequence();
		comments = readComments();
	}

	/**
	 * Reads sequence from file.
	 * 
	 * @throws IOException
	 */
	private char[] readSequence() throws IOException {

		// Move past the opening comment line
		resource.seek(getPosition(resource));
		// The header is skipped here and read by readComments. Both seek to the record start, so
		// they can run in either order.
		resource.getLine();

		// Read each line
		String line;
		StringBuffer sequence = new StringBuffer();
		while ((line = resource.getLine()) != null) {
			// Digits, spaces and other symbols are dropped afterwards, e.g. "AC GT*" becomes
			// "ACGT". Case is kept.
			sequence.append(line);
		}

		// Keep only letters and gaps
		return sequence.toString().replaceAll("[^A-Za-z-]", "").toCharArray();
	}

	private String readComments() throws IOException {

		// Make sure we are at the right position, then return the comment line
		// minus the opening '>'
		resource.seek(getPosition(resource));
		// Drops the leading '>' and surrounding whitespace, so ">  seq1 " gives "seq1".
		// write(FileWriter) puts the '>' back.
		return resource.getLine().substring(1).trim();
	}

	/**
	 * Implements SequenceParser interface.
	 */
	public char[] getSequence(int index, int length) {
		char[] sequence = new char[length];
		// index + length must lie within the sequence, else arraycopy throws
		// IndexOutOfBoundsException. The result is a new array.
		System.arraycopy(this.sequence, index, sequence, 0, length);
		return sequence;
	}

	/**
	 * Implements SequenceParser interface.
	 */
	public int getSequenceLength() {
		return sequence.length;
	}

	/**
	 * Implements SequenceParser interface (no edited sequence in FASTA files).
	 */
	public int getEditedSequenceLength() {
		// FASTA has no edited sequence: its length is zero, and setEditedSequence replaces the
		// plain sequence instead.
		return 0;
	}

	/**
	 * Implements SequenceParser interface (no edited sequence in FASTA files).
	 */
	public char[] getEditedSequence(int index, int length) {
		return null;
	}

	/**
	 * Implements SequenceParser interface.
	 */
	public void setSequence(char[] sequence) {
		this.sequence = sequence;
		fireFileChangedEvent();
	}

	/**
	 * Implements SequenceParser interface (no edited sequence in FASTA files).
	 */
	public void setEditedSequence(char[] editedSeq) {

		setSequence(editedSeq);
	}

	/**
	 * @return Returns the comment.
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * Set a new comment.
	 * 
	 * @param comments
	 *            The comment string to change the comment to. Should not include the leading '>'.
	 */
	public void setComments(String comments) {

		this.comments = comments;
		fireFileChangedEvent();
	}

	/**
	 * Set if this file is a member of a database (not valid FASTA) - used to split the output file back into individual files after editing.
	 * 
	 * @param DBmember
	 *            True if this file is a member of a decompressed DB.
	 */
	public void setDBMember(boolean DBmember) {

		this.DBmember = DBmember;
	}

	/**
	 * Set the file's resource (used if a change is made to the resource's location, as this affects the position record).
	 * 
	 * @param resource
	 *            The new resource.
	 */
	public void setResource(ReadResource resource) {
		this.resource = resource;
	}

	/**
	 * Set the file name manually, which will override the name returned by the resource.
	 * 
	 * @param fileName
	 *            The new file name.
	 */
	public void setFileName(String fileName) {

		filename = fileName;
	}

	/**
	 * Fire file saved events. Used when saving database files.
	 * 
	 * @param source
	 *            The supplied source file.
	 */
	protected void fireFileSavedEvent(Object source) {

		// Each listener gets a FileEvent whose source is the supplied file, or null. FASTADBParser
		// uses that source to choose where to write.
		for (int i = 0; i < fileListeners.size(); i++) {
			((FileListener) fileListeners.get(i)).fileSaved(new FileEvent(source, this));
		}
	}

	/**
	 * ReadResouce should contain only one FASTA entry.
	 */
	public boolean isFileSupported(ReadResource resource) {
		try {
			if (resource.getByte(getPosition(resource)) != '>')
				return false;
			String line;
			StringBuffer content = new StringBuffer();
			while ((line = resource.getLine()) != null) {
				content.append(line);
			}
			// True for exactly one '>' in the content, the complement of FASTADBParser's check.
			if (content.indexOf(">") == content.lastIndexOf(">"))
				return true;
			else
				return false;
		} catch (IOException ioe) {
			return false;
		}
	}

	public String getDescription() {

		return "FASTA Files (*.fasta)";
	}

	public String getExtensions() {

		return "*.fasta";
	}

	/**
	 * Overrides method in AbstractParser.
	 */
	public String getFileName() {

		// If file is a database member, the file name is the resource file name
		// + ' [' + comments + ']'
		if (DBmember)
			return resource.getFileName() + " [" + comments + "]";

		// If user has changed file name, show changed file name
		if (filename != null)
			return filename.substring(filename.lastIndexOf(File.separator) + 1);

		// A database member's name ignores any manual name. A manual name is shown from after its
		// last File.separator, or whole when it has none.
		return resource.getFileName();
	}

	public String getAbsoluteFileName() {

		// If user has changed file name, show changed file name
		if (filename != null)
			return filename;

		return resource.getAbsoluteFileName();
	}

	public String toString() {

		// If file is a database member, the file name is just the comment
		if (DBmember)
			return comments;

		// A member shows only its comment line, as listed in the database details.
		return getFileName();
	}

	/**
	 * Get details for this FASTA file.
	 */
	public LinkedHashMap getDetails() {

		LinkedHashMap details = new LinkedHashMap();
		details.put("File name", getFileName());
		details.put("File type", "NCBI FASTA");
		details.put("Sequence length", Integer.toString(getSequenceLength()));
		if (getComments() != null)
			details.put("Comments", getComments());
		LinkedHashMap fullDetails = new LinkedHashMap();
		fullDetails.put(getFileName(), details);
		return fullDetails;
	}

	public String getMainSection() {

		return getFileName();
	}

	/**
	 * Return true if sequence or comments have changed.
	 */
	public boolean isChanged() {

		return fileChanged;
	}

	/**
	 * Revert the file on disk.
	 */
	public void revert() throws IOException {

		// Re-reads from the resource, discarding in-memory edits.
		sequence = readSequence();
		comments = readComments();
		fileChanged = false;
	}

	/**
	 * Return the input file for this file, assuming the resource is a FileResource.
	 */
	public File getInputFile() {

		if (resource instanceof FileResource)
			return new File(getAbsoluteFileName());
		return null;
	}

	/**
	 * Write changes to this file to the original file.
	 * 
	 * @throws IOException
	 */
	public void write() throws IOException {

		write(getInputFile());
	}

	/**
	 * Write the file to the supplied file.
	 * 
	 * @throws IOException
	 */
	public void write(File file) throws IOException {

		// A database member never writes itself. The event carries the target file to the owning
		// FASTADBParser, which rewrites every record there. The changed flag is cleared in both
		// cases.
		if (DBmember) {
			fireFileSavedEvent(file);
		} else {
			FileWriter writer = new FileWriter(file, false);
			write(writer);
			writer.close();
			fireFileSavedEvent(null);
		}

		fileChanged = false;
	}

	/**
	 * Write the FASTA file (used by FASTADBParser).
	 * 
	 * @param writer
	 *            The writer to write to.
	 * @throws IOException
	 */
	public void write(FileWriter writer) throws IOException {

		writer.write(">" + comments + "\n");
		// ensure no line is > 80 charaters long
		for (int i = 0; i < sequence.length; i += 80) {
			char[] line = new char[Math.min(sequence.length - i, 80)];
			System.arraycopy(sequence, i, line, 0, Math.min(sequence.length - i, 80));
			writer.write(line);
			writer.write('\n');
		}
	}
}
