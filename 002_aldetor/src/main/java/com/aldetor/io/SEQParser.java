package com.aldetor.io;

import com.aldetor.ui.Details;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Plain sequence text: the whole file is one sequence, and it is written back as bare letters.
 */
public class SEQParser extends AbstractParser implements SequenceParser, Writer, Details {

    private String filename;
    private char[] sequence;

    public SEQParser() {
    }

    public SEQParser(ReadResource resource) throws IOException {
        super(resource);
        sequence = readSequence();
    }

    /**
     * Lines are joined without separators, and everything except letters and '-' is dropped, so
     * "ac gt\n12 N-" becomes "acgtN-". Case is kept.
     */
    private char[] readSequence() throws IOException {
        resource.seek(getPosition(resource));
        String line;
        StringBuffer sb = new StringBuffer();

        while ((line = resource.getLine()) != null) {
            sb.append(line);
        }
        return sb.toString().replaceAll("[^A-Za-z-]", "").toCharArray();
    }

    /**
     * Gets the section of the sequence starting at position start
     * and having length characters.
     */
    public char[] getSequence(int start, int length) {
        char[] seq = new char[length];
        // start and length index the sequence; a range past the end throws from arraycopy.
        System.arraycopy(sequence,start,seq,0,length);
        return seq;
    }

    /**
     * Gets the length of the sequence.
     */
    public int getSequenceLength() {
        return sequence.length;
    }

    public char[] getEditedSequence(int start, int length) {
        return null;
    }

    /**
     * Gets the length of the edited sequence (compression).
     * @return the length of the sequence after the edits got applied.
     */
    public int getEditedSequenceLength() {
        return 0;
    }

    /**
     * Replaces the sequence with another one.
     * @param seq the sequence to replace the current sequence with.
     */
    public void setSequence(char[] seq) {
        // Unlike SCFParser, replacing the sequence here fires a change event.
        sequence = seq;
        fireFileChangedEvent();
    }

    /**
     * Set the sequence with included edits.
     */
    public void setEditedSequence(char[] sequence) {
        setSequence(sequence);
    }

    /**
     * Set the file resource - like URL or local file to use.
     */
    public void setResource(ReadResource resource) {
        this.resource = resource;
    }


    /**
     * Sets the file name associated with this parser. If set, the return value of getFileName() is the name
     * of the file and not of the associated FileChannel. This is useful for temporary files.
     * @param fileName name of the associated file.
     */
    public void setFileName(String fileName) {
        this.filename = fileName;
    }

    public boolean isFileSupported(ReadResource resource) {
        try {
            // Checks the first four bytes. A file is accepted when its first letter, uppercased,
            // is A, C, G, T, N or '-'. A header of exactly "ABIF" is rejected even though it
            // passes the 'A' test. Only an IOException means unsupported.
            String header = new String(Converter.toByteArray(resource.getInt(getPosition(resource)))).toUpperCase();
            if (header.charAt(0) == 'A' || header.charAt(0) == 'C' || header.charAt(0) == 'G' || header.charAt(0) == 'T' ||
                    header.charAt(0) == 'N' || header.charAt(0) == '-') {
                if (header.equals("ABIF")) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        } catch (IOException ioe) {
            return false;
        }
    }

    /**
     * Returns a description of this parser. This description can be shown to the user as information
     * about the files type.
     */
    public String getDescription() {
        return "Sequence Files (*.seq)";
    }

    /**
     * Returns the extensions supported by this parser.
     */
    public String getExtensions() {
        return "*.seq";
    }

    /**
     * Returns the name of the associated file.
     */
    public String getFileName() {
        if (filename != null) {
            return filename.substring(filename.lastIndexOf(File.separator) + 1);
        }
        return resource.getFileName();
    }

    public String getAbsoluteFileName() {
        if (filename != null) {
            return filename;
        } else {
            return resource.getAbsoluteFileName();
        }
    }

    public LinkedHashMap getDetails() {

        LinkedHashMap map = new LinkedHashMap();

        /* general informations */
        map.put("File name", getFileName());
        map.put("File type", "Sequence File");
        map.put("Sequence length", Integer.toString(getSequenceLength()));

        LinkedHashMap tmp = new LinkedHashMap();
        tmp.put(getFileName(), map);

        return tmp;
    }

    public String getMainSection() {
        return getFileName();
    }

    /**
     * Is the sequence dirty and needs to be saved?
     */
    public boolean isChanged() {
        return fileChanged;
    }

    /**
     * Reloads the sequence from the resource and resets it
     * to it's original state.
     */
    public void revert() throws IOException {
        // No event is fired when the flag is reset here.
        sequence = readSequence();
        fileChanged = false;
    }

    /**
     * Gets the java file object for this sequence.
     * @return the java file object of this sequence, or null if the
     * resource is not a local file.
     */
    public File getInputFile() {
        if (resource instanceof FileResource) {
            return new File(getAbsoluteFileName());
        } else {
            return null;
        }
    }

    /**
     * Saves the file to its original position.
     */
    public void write() throws IOException {
        write(getInputFile());
    }

    /**
     * Saves the file to a different location and resets
     * the file to unchanged, i.e. the original file will
     * not get rewritten!
     * @param file the file that it will get written to
     */
    public void write(File file) throws IOException {
        // Overwrites the file with the letters only, with no line breaks, in the platform default
        // encoding.
        FileWriter writer = new FileWriter(file, false);
        try {
            writer.write(sequence);
        } finally {
            writer.close();
        }
        fileChanged = false;
        fireFileSavedEvent();
    }
}
