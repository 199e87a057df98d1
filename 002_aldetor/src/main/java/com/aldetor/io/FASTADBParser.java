package com.aldetor.io;

import com.aldetor.event.ErrorHandler;
import com.aldetor.event.FileEvent;
import com.aldetor.event.FileListener;
import com.aldetor.ui.Details;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * FASTA database files consist of multiple NCBI FASTA files in a text file.
 */
public class FASTADBParser extends AbstractParser implements Writer, FileListener, Details {

	// The files in the database
	private List files;

	/**
	 * Creates DBFile without a resource (for writing).
	 */
	public FASTADBParser() {

		files = new ArrayList();
	}

	/**
	 * Creates DBFile with the supplied resource.
	 * 
	 * @param resource
	 *            The resource to read from.
	 */
	public FASTADBParser(ReadResource resource) throws IOException {

		super(resource);
		files = new ArrayList();

		// If there is metadata in the resource, don't include it
		if (getPosition(resource) != 0)
			this.resource = new PartialFileResource(new File(this.resource.getAbsoluteFileName()), getPosition(resource));

		String line;
		int start = 0;
		int end = 0;

		// Remember where this record starts
		int initialPosition = getPosition(resource);

		// Parse through the database
		this.resource.seek(0);
		while ((line = this.resource.getLine()) != null) {

			// If the line is a FASTA header and this isn't the first header,
			// create a file
			if (line.length() > 0 && line.charAt(0) == '>') {
				// A header closes the previous record only once a sequence line has set end, so
				// the first header adds nothing. Each record spans start to end, and
				// initialPosition shifts these back to offsets in the whole file.
				if (end != 0) {
					FASTAParser file = new FASTAParser(new PartialFileResource(new File(this.resource
							.getAbsoluteFileName()), initialPosition + start, initialPosition + end));
					file.setDBMember(true);
					file.addFileListener(this);
					files.add(file);
				}
				// The next record begins where the last sequence line ended, which is where this
				// header line starts.
				start = end;
			} else {
				end = (int) this.resource.position();
			}
		}

		// Add the last record
		if (end > 0) {
			FASTAParser file = new FASTAParser(new PartialFileResource(new File(this.resource.getAbsoluteFileName()),
					initialPosition + start));
			file.setDBMember(true);
			file.addFileListener(this);
			files.add(file);
		}
	}

	/**
	 * @return Returns the files.
	 */
	public Parser[] getFiles() {
		Parser[] temp;
		temp = new Parser[files.size()];
		for (int i = 0; i < files.size(); i++) {
			temp[i] = (Parser) files.get(i);
		}
		return temp;
	}

	public void setFiles(FASTAParser[] files) {
		this.files.clear();
		for (int i = 0; i < files.length; i++) {
			files[i].setDBMember(true);
			files[i].addFileListener(this);
			this.files.add(files[i]);
		}
	}

	public void setResource(ReadResource resource) {
		this.resource = resource;
		// Every member is given the same resource object as the database.
		for (int i = 0; i < files.size(); i++) {
			((FASTAParser) files.get(i)).setResource(this.resource);
		}
	}

	/**
	 * Get details for this database of FASTA files.
	 */
	public LinkedHashMap getDetails() {

		LinkedHashMap details = new LinkedHashMap();
		details.put("File name", getFileName());
		details.put("File type", "NCBI FASTA Database");
		String filesString = "";
		for (int i = 0; i < files.size(); i++) {
			// Members are database members, so toString gives their comment line, one per line.
			filesString += files.get(i);
			if (i < files.size() - 1) {
				filesString += "\n";
			}
		}
		details.put("FASTA records", filesString);
		LinkedHashMap fullDetails = new LinkedHashMap();
		fullDetails.put(getFileName(), details);
		return fullDetails;
	}

	public String getMainSection() {

		return getFileName();
	}

	public boolean isFileSupported(ReadResource resource) {
		try {
			if (resource.getByte(getPosition(resource)) != '>')
				return false;
			String line;
			StringBuffer content = new StringBuffer();
			while ((line = resource.getLine()) != null) {
				content.append(line);
			}
			// At least two '>' characters are needed, so a single-record file is left to
			// FASTAParser, whose check is the reverse.
			if (content.indexOf(">") == content.lastIndexOf(">"))
				return false;
			return true;
		} catch (IOException ioe) {
			return false;
		}
	}

	public String getDescription() {

		return "FASTA Databases (*.fasta)";
	}

	public String getExtensions() {

		return "*.fasta";
	}

	/**
	 * Writes the database when one of its FASTA records is saved, to the event's source file if one is given.
	 */
	public void fileSaved(FileEvent e) {

		// A member's write(File) sends the target file as the event source, so the whole database
		// is rewritten there. A null source means writing back to the input file.
		try {
			if (e.getSource() != null) {
				write((File) e.getSource());
			} else {
				write();
			}
		} catch (IOException ioe) {
			ErrorHandler.error("Unable to save FASTA DB: " + getFileName(), ioe);
		}
	}

	/**
	 * If a FASTA file is changed, mark the database as changed.
	 */
	public void fileChanged(FileEvent e) {

		fileChanged = true;
	}

	/**
	 * Ignore this event.
	 */
	public void fileOpened(FileEvent e) {
	}

	/**
	 * Return true if anything in the database has changed.
	 */
	public boolean isChanged() {

		return fileChanged;
	}

	/**
	 * Revert all FASTA files in this database to their previous versions on disk.
	 */
	public void revert() throws IOException {

		for (int i = 0; i < files.size(); i++) {
			((FASTAParser) files.get(i)).revert();
		}
		fileChanged = false;
	}

	/**
	 * Return the input file for this database, assuming the resource is a FileResource.
	 */
	public File getInputFile() {

		if (resource instanceof FileResource)
			return new File(getAbsoluteFileName());
		return null;
	}

	/**
	 * Write changes to this database to the original file.
	 * 
	 * @throws IOException
	 */
	public void write() throws IOException {

		write(getInputFile());
	}

	/**
	 * Write the database to the supplied file.
	 * 
	 * @throws IOException
	 */
	public void write(File file) throws IOException {

		FileWriter writer = new FileWriter(file, false);
		for (int i = 0; i < files.size(); i++) {
			((FASTAParser) files.get(i)).write(writer);
			// Adds a blank line after each record. Reparsing counts it as part of the preceding
			// record.
			writer.write('\n');
		}
		writer.close();
		fileChanged = false;
		fireFileSavedEvent();
	}
}
