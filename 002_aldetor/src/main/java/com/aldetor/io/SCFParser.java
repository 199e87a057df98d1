package com.aldetor.io;

import com.aldetor.event.ErrorHandler;
import com.aldetor.ui.Details;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * This parser is able to read, write and modify Staden Chemistry File files (SCF).
 * SCFParser is not thread safe.
*/

public class SCFParser extends AbstractParser implements TraceParser, SequenceParser, Writer, Details {

    private SCFIndex index;
    private String filename;

    /**
     * Trace samples per channel, filled on demand. Integer.MIN_VALUE marks a sample not yet read.
     * Samples are masked to unsigned values, so the marker never matches real data.
     */
    private int[] A, C, G, T;
    /** base positions in the traces */
    private short[] base;
    /** base qualities - 4 qualities for each base, one for each channel */
    private int[] confidence;
    /**
     * Set only when the confidences are kept at load time. Otherwise it keeps its earlier value.
     */
    private int highestConfidence;
    private char[] sequence;

    /**
     * Comment keys mapped to values. They are parsed from "key=value" lines and written back in
     * the same form.
     */
    private HashMap comment = new HashMap();

    /** Default constructor required for subclasses. */
    public SCFParser() {
    }

    /**
     * Creates a new instance of SCFParser.
     * @param resource the input channel to read the related file from.
     * @throws IOException if something goes wrong during file reading.
     */
    public SCFParser(ReadResource resource) throws IOException {
        super(resource);
        initialize();
    }

    /**
     * Initializes the parser and reads the file in from the resource. All
     * file related information will be lost!
     * @throws IOException if something goes wrong during file reading.
     */
    protected void initialize() throws IOException {
        // The header is read at the parser's start offset in the resource. All section offsets
        // below are relative to that start.
        index = new SCFIndex(resource, getPosition(resource));

        int start = getPosition(resource);
        // Every base takes 12 bytes in both layouts. Samples take 4 channels times 1 or 2 bytes,
        // so 1000 samples at precision 2 need 8000 bytes. Long arithmetic keeps these products
        // from overflowing.
        checkSection(start, index.getBasePosition(), 12L * index.getBaseSize());
        checkSection(start, index.getSamplePosition(),
                4L * index.getSampleSize() * (index.getPrecision() == 1 ? 1 : 2));
        // An empty comment section is neither checked nor read.
        if (index.getCommentSize() > 0) {
            checkSection(start, index.getCommentPosition(), index.getCommentSize());
        }

        // getSequence() only reads from the file while the field is null. Clearing it first makes
        // revert() drop an edited sequence.
        sequence = null;
        sequence = getSequence();

        // version 3 has the traces compressed; older traces are read again on demand
        if (index.getVersion() >= 3) {
            A = decompress('A');
            C = decompress('C');
            G = decompress('G');
            T = decompress('T');
        } else {
            A = C = G = T = null;
        }

        // get base positions and qualities
        base = new short[index.getBaseSize()];

        // Short.MIN_VALUE marks a position not yet read; getBase fills these in on demand.
        Arrays.fill(base, Short.MIN_VALUE);

        confidence = new int[index.getBaseSize()];

        /* in v3 the confidences are in 4 different arrays, each of length
         * index.getBaseSize(), preceeded by the arrays of the calculated
         * base positions. In v2, every 12 bytes the base position,
         * as well as the confidences are repeated in a tight array.
         */
        for (int i=0; i < confidence.length; i++) {
            char c = Character.toUpperCase(sequence[i]);

            // Any other letter gets confidence 0 and is not looked up.
            if (c != 'A' && c!= 'C' && c != 'G' && c!= 'T') {
                confidence[i] = 0;
            } else {
                int channel = 0;

                switch (c) {
                    case 'A':
                        channel = 0;
                        break;
                    case 'C':
                        channel = 1;
                        break;
                    case 'G':
                        channel = 2;
                        break;
                    case 'T':
                        channel = 3;
                        break;

                }

                // In version 2 there is one 12-byte record per base, with confidences at bytes 4
                // to 7 in A, C, G, T order, so base 2 on G reads offset 24 + 6. In version 3, four
                // confidence arrays of baseSize bytes follow 4*baseSize bytes of positions; with
                // 100 bases the C array starts at 500.
                if (index.getVersion() < 3) {
                    // The byte is signed, so stored values of 128 or more come out negative and
                    // cause all confidences to be dropped below.
                    confidence[i] = resource.getByte(start + index.getBasePosition() + (i * 12) + 4+channel);
                } else {
                    confidence[i] = resource.getByte(start + index.getBasePosition() + ((4+channel) * index.getBaseSize()) + i);
                }
            }
        }

        // Indices of the smallest and largest confidence, starting from element 0.
        int maxconf = 0; int minconf = 0;
        for (int i= 1; i < confidence.length; i++) {
            if (confidence[i] < confidence[minconf]) {minconf = i;}
            if (confidence[i] > confidence[maxconf]) {maxconf = i;}
        }

        // A negative value or a maximum of zero drops all confidences. getConfidenceLength() then
        // returns 0, and the edit methods skip the confidence array.
        if (confidence[maxconf] <= 0 || confidence[minconf] < 0) {
            confidence = new int[0];
        } else {
            this.highestConfidence = confidence[maxconf];
        }

        // get the comments; those set since the last load are dropped
        comment.clear();
        if (index.getCommentSize() > 0) {
            // The last byte of the section is not read; write() puts a '\0' there.
            byte[] comment = new byte[index.getCommentSize()-1];

            resource.seek(getPosition(resource) + index.getCommentPosition());

            resource.get(comment);

            // Decoded with the platform default charset. Each line splits at its first '=', so
            // values may contain '='. Lines without '=' are ignored, and a repeated key keeps its
            // last value.
            String[] cmnt = (new String(comment)).split("\n");

            for (int i= 0; i < cmnt.length; i++) {
                String[] tmp = cmnt[i].split("=",2);

                if (tmp.length == 2) {
                    this.comment.put(tmp[0],tmp[1]);
                }
            }
        }

        // Loading does not count as an edit.
        fileChanged = false;
    }

    /**
     * Verifies that a section described in the header lies within the resource.
     * @throws IOException if the section is out of range.
     */
    private void checkSection(int start, long offset, long length) throws IOException {
        // Sums are done in long so a huge header offset cannot wrap around. The end must still fit
        // the int offsets the resource accepts.
        if (offset < 0 || length < 0 || start + offset + length > Integer.MAX_VALUE) {
            throw new IOException("Invalid SCF file: section out of range");
        }
        if (length > 0) {
            // Reading the last byte of the section proves the whole section lies inside the
            // resource. An out-of-range read comes up as a runtime exception and is turned into an
            // IOException.
            try {
                resource.getByte((int) (start + offset + length - 1));
            } catch (RuntimeException e) {
                throw new IOException("Invalid SCF file: section exceeds file size");
            }
        }
    }

    /**
    * Sets the input channel.
    * @param resource the input channel to read from.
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

    /**
     * Gets the sequence data.
     * @return the sequence.
     * @throws IOException if something goes wrong during file reading.
     */
    private char[] getSequence() throws IOException {
        if (sequence == null) {
            sequence = new char[index.getBaseSize()];
            int position = getPosition(resource);
            resource.seek(position + index.getBasePosition());

            for (int i= 0; i < index.getBaseSize(); i++) {
                if (index.getVersion() < 3) {
                    // Version 2 keeps the base letter at byte 8 of its record. Version 3 keeps all
                    // letters in one array after the positions and confidences, 8*baseSize bytes
                    // in.
                    sequence[i] = (char) resource.getByte(position + index.getBasePosition() + (i*12) + 8);
                } else {
                    sequence[i] = (char) resource.getByte(position + index.getBasePosition() + (index.getBaseSize()*8) + i);
                }
            }
        }

        return sequence;
    }

    public int getSequenceLength() {
        return sequence.length;
    }

    /**
     * Gets the sequence data.
     * @param start the start position (note: not trace position)
     * @param length the length to return from the requested start
     */
    public char[] getSequence(int start, int length) throws IOException {
        // start and length are base indices; a range past the end throws from arraycopy.
        char[] tmp = new char[length];

        System.arraycopy(sequence,start,tmp,0,length);

        return tmp;
    }

    public int getEditedSequenceLength() {
        return 0;
    }

    public char[] getEditedSequence(int start, int length) throws IOException {
        return null;
    }

    /**
     * Convenience method that calls setSequence.
     * @see #setSequence(char[])
     */
    public void setEditedSequence(char[] sequence) {
        setSequence(sequence);
    }

    /**
     * Replaces the sequence with another one.
     * @param sequence the sequence to replace the current sequence with.
     */
    public void setSequence(char[] sequence) {
        // Fires no change event and leaves base positions and confidences alone.
        this.sequence = sequence;
    }

    /**
     * Gets an array of the base with a given start position and length.
     * @param start the start position (note: not trace position)
     * @param length the count of elements in the result array
     * @return an array where every element denotes the position in the traces (high resolution)
     * @throws IOException if something goes wrong during file reading.
     */
    public short[] getBase(int start, int length) throws IOException {

        for (int i= 0; i < length; i++) {
            // Each position is read only once. Version 2 takes the int at byte 0 of the base
            // record, version 3 the i-th 4-byte int. The cast to short keeps only the low 16 bits.
            if (base[start+i] == Short.MIN_VALUE) {
                int position = getPosition(resource);

                if (index.getVersion() < 3) {
                    base[start+i] = (short) resource.getInt(position + index.getBasePosition() + ((start+i)*12));
                } else {
                    base[start+i] = (short) resource.getInt(position + index.getBasePosition() + ((start+i)*4));
                }
            }
        }

        // The caller gets a copy, so changing it does not touch the cache.
        short[] tmp = new short[length];
        System.arraycopy(base,start,tmp,0,length);
        return tmp;
    }

    /**
     * Replaces the current base array with the given one.
     * @param base the new base array to replace the current base array with.
     */
    public void setBase(short[] base) {
        // Unlike setBase(int, char), this fires no change event.
        this.base = base;
    }

    /**
    * Change a base in the chromatogram to the value specified by newBase.
    * @param basePosition the position of the base to change (NOTE: not trace position)
    * @param newBase the new base
    */
    public void setBase(int basePosition, char newBase) {
        // Only the letter changes; its position and confidence stay.
        this.sequence[basePosition] = newBase;
        fireFileChangedEvent();
    }

    /**
     * Removes a base from the chromatogram
     * @param basePosition the position of the base that should be removed
     */
    public void removeBase(int basePosition) {
        StringBuffer sb = new StringBuffer(new String(sequence));
        sb.deleteCharAt(basePosition);
        sequence = sb.toString().toCharArray();

        try {
            // All positions must be read before shifting. Unread slots are fetched by index from
            // the file, and after the shift an index no longer matches its file record.
            getBase(0,getBaseLength());
            short[] tmp = new short[base.length - 1];
            System.arraycopy(base, 0, tmp, 0, basePosition);
            System.arraycopy(base, basePosition + 1, tmp, basePosition, base.length - basePosition - 1);
            base = tmp;

            // Skipped when confidences were dropped at load time.
            if (getConfidenceLength() > 0) {
                getConfidence(0,getConfidenceLength());
                int[] tmp2 = new int[confidence.length - 1];
                System.arraycopy(confidence, 0, tmp2, 0, basePosition);
                System.arraycopy(confidence, basePosition + 1, tmp2, basePosition, confidence.length - basePosition - 1);
                confidence = tmp2;
            }
        } catch (Exception e) {
            // The message counts bases from 1.
            ErrorHandler.error("Error while removing base " + (basePosition + 1) + ":", e);
        }
        fireFileChangedEvent();
    }

    /**
     * Inserts the given base at a specified position in the trace.
     * Note that this will insert the base not in the sequence but at the correct
     * position in the underlying trace.
     * @param tracePosition the position in the trace array where the base should be inserted.
     * @param newBase the base to be inserted.
     */
    public void insertBase(short tracePosition, char newBase) {
        try {
            // As in removeBase, all positions are loaded before they are searched and moved to
            // new indices.
            getBase(0, getBaseLength());
            // binarySearch needs base sorted in ascending order. For a missing key it returns
            // -(insertion point) - 1, so abs(result + 1) is the insertion point: base {10, 20, 30}
            // with tracePosition 25 gives -3, then index 2. An equal position goes in after it.
            int searchedInsertPos = Math.abs(Arrays.binarySearch(base, tracePosition) + 1);
            sequence = new StringBuffer(new String(sequence)).insert(searchedInsertPos, newBase).toString().toCharArray();
            short[] tmp = new short[base.length + 1];
            System.arraycopy(base, 0, tmp, 0, searchedInsertPos);
            tmp[searchedInsertPos] = tracePosition;
            System.arraycopy(base, searchedInsertPos, tmp, searchedInsertPos + 1, base.length - searchedInsertPos);
            base = tmp;

            if (getConfidenceLength() > 0) {
                getConfidence(0, getConfidenceLength());
                int[] tmp2 = new int[confidence.length + 1];
                System.arraycopy(confidence, 0, tmp2, 0, searchedInsertPos);
                // The inserted base gets confidence 0.
                tmp2[searchedInsertPos] = 0;
                System.arraycopy(confidence, searchedInsertPos, tmp2, searchedInsertPos + 1, confidence.length - searchedInsertPos);
                confidence = tmp2;
            }
        } catch (IOException ioe) {
            ErrorHandler.error("Error while inserting base at trace position " + tracePosition + ":", ioe);
        }

        fireFileChangedEvent();
    }

    /**
     * Gets the length of the base array.
     * @return the length of the base array
     */
    public int getBaseLength() {
        return base.length;
    }

    /**
     * The base index is a position that maps to a trace element that
     * denotes the position of a base in the trace. This method returns
     * the base index that relates to a taceIndex.
     * @param traceIndex the index in the trace arrays
     * @return returns the base index or base position that relates to the given trace index
     */
    public int getBaseAt(short traceIndex) {
        // All positions are read first, so the search never meets an unread marker.
        try {
            getBase(0, getBaseLength());
        } catch (IOException e) {
            ErrorHandler.error("Error while reading the base positions:", e);
        }
        //perhaps slightly slow
        int i = Arrays.binarySearch(base, traceIndex);

        // Without an exact hit, the nearer of the two neighbours is taken and ties go to the later
        // base. With base {10, 20, 30}, traceIndex 14 gives 0 and 16 gives 1. Before the first
        // position the result is 0, and beyond the last it is -1.
        if (i < 0) {
            i = -i - 1;
            if (i >= getBaseLength()) {i = -1;}
            else if (i > 0) {
                if (Math.abs(traceIndex - base[i-1]) < Math.abs(traceIndex - base[i])) {
                    i--;
                }
            }
        }
        return i;
    }
    /**
     * Gets the length of the quality array.
     * @return the length of the quality array
     */
    public int getConfidenceLength() {
        return confidence.length;
    }

    /**
     * Returns the quality values of the bases.
     * @param start the start position (note: not trace position)
     * @param length the count of elements in the result array
     * @return the quality values of the bases
     */
    public int[] getConfidence(int start, int length) throws IOException{
        int[] tmp = new int[length];
        // Returns a copy, or an empty array when confidences were dropped.
        System.arraycopy(confidence, start, tmp, 0, length);
        return tmp;
    }

    /**
    * Returns the highest Phred score of all bases in the chromatogram.
    */
    public int getHighestConfidence() {
        return highestConfidence;
    }

    public String getComment(String key) {
        // Returns null for a missing key.
        return (String) comment.get(key);
    }

    public void setComment(String key, String value) {
        // No change event is fired.
        comment.put(key,value);
    }

    public int[] getTrace(char c, int start, int length) throws IOException {

        int[] trace = null;
        int channel = 0;

        switch (Character.toUpperCase(c)) {
            case 'A':
                trace = A;
                channel = 0;
                break;
            case 'C':
                trace = C;
                channel = 1;
                break;
            case 'G':
                trace = G;
                channel = 2;
                break;
            case 'T':
                trace = T;
                channel = 3;
                break;
        }

        // On first access to a channel, its cache is allocated and filled with the not-yet-read
        // marker.
        if (trace == null) {
            trace = new int[index.getSampleSize()];

            Arrays.fill(trace, Integer.MIN_VALUE);

            switch (Character.toUpperCase(c)) {
                case 'A':
                    A = trace;
                    break;
                case 'C':
                    C = trace;
                    break;
                case 'G':
                    G = trace;
                    break;
                case 'T':
                    T = trace;
                    break;
            }
        }

        for (int i= 0; i < length; i++) {
            if (trace[start + i] == Integer.MIN_VALUE) {
                int position = getPosition(resource);

                // Samples are interleaved by sample point, 4 bytes per point at precision 1 and 8
                // at precision 2. At precision 2, sample 10 on G lies at offset 80 + 4. The mask
                // yields unsigned values.
                if (index.getPrecision() == 1) {
                    resource.seek(position + index.getSamplePosition() + ((start + i) * 4) + channel);
                    trace[start + i] = resource.getByte() & 0xFF;
                } else {
                    resource.seek(position + index.getSamplePosition() + ((start + i) *8) + (channel * 2));
                    trace[start + i] = resource.getShort() & 0xFFFF;
                }
            }
        }

        int[] tmp = new int[length];
        System.arraycopy(trace, start, tmp, 0, length);
        return tmp;
    }

    public void setTrace(int channel, int[] data) {
        // Channels are numbered 1 to 4 for A, C, G, T; any other number is ignored.
        switch (channel) {
            case 1:
                A = data;
                break;
            case 2:
                C = data;
                break;
            case 3:
                G = data;
                break;
            case 4:
                T = data;
                break;
            default:
                return;
        }
    }

    /**
     * Reads one whole version 3 channel. Channels lie one after another, each holding sampleSize
     * samples of 1 or 2 bytes. Values stay signed because they are differences.
     */
    public int[] decompress(char c) throws IOException {

        int size = index.getSampleSize();
        int[] trace = new int[size];
        int channel = 0;

        switch (Character.toUpperCase(c)) {
            case 'A':
                channel = 0;
                break;
            case 'C':
                channel = 1;
                break;
            case 'G':
                channel = 2;
                break;
            case 'T':
                channel = 3;
                break;
        }

        int position = getPosition(resource);

       for (int i= 0; i < size; i++) {
            if (index.getPrecision() == 1) {
                resource.seek(position + index.getSamplePosition() + (channel*index.getSampleSize()) + i);
                trace[i] = resource.getByte();
            } else {
                resource.seek(position + index.getSamplePosition() + ((channel*index.getSampleSize()*2)) + (i*2));
                trace[i] = resource.getShort();
            }
        }

        // Two running sums undo the two rounds of differences made by compress(). Stored values 5,
        // -3, 3 become 5, 2, 5 and then 5, 7, 12.
        int prev = 0;

        // decompress first by adding the n-1 array element to the n. element

        for (int i= 0; i < size; i++) {
            trace[i] += prev;
            prev = trace[i];
        }

        // decompress the second time in the same fashion

        prev = 0;

        for (int i= 0; i < size; i++) {
            trace[i] += prev;
            prev = trace[i];
        }

        return trace;
    }

    /**
     * Changes the given array in place and returns it. write() passes a copy from getRawTrace, so
     * the cache keeps plain samples. For example, 5, 7, 12 becomes 5, 2, 5 and then 5, -3, 3.
     */
    public int[] compress(int[] trace) {
        int prev = 0;
        int tmp = 0;

        // compress first by subtracting the n-1 array element from the n. element

        for (int i= 0; i < trace.length; i++) {
            tmp = trace[i];
            trace[i] -= prev;
            prev = tmp;
        }

        // compress the second time in the same fashion
        prev = 0;

        for (int i= 0; i < trace.length; i++) {
            tmp = trace[i];
            trace[i] -= prev;
            prev = tmp;
        }

        return trace;
    }

    /**
     * Returns a map that includes all details of the opened scf file.
     * @return a map of file details and chromatogram statistics
     */

    public LinkedHashMap getDetails() {

        // The result nests maps: a general section keyed by the file name, then run and trace
        // sections. Missing NAME and COMM show as empty strings, and run entries appear only when
        // their key exists.
        LinkedHashMap map = new LinkedHashMap();

        /* general informations */
        map.put("File name", getFileName());
        map.put("File type", "Staden SCF");
        map.put("Sample name", getComment("NAME") == null ? "" : getComment("NAME"));
        map.put("Comments" , getComment("COMM") == null ? "" : getComment("COMM"));

        LinkedHashMap run = new LinkedHashMap();

        if (getComment("STRT") != null) {
            run.put("Run start", getComment("STRT"));
        }
        if (getComment("STOP") != null) {
            run.put("Run stop", getComment("STOP"));
        }
        if (getComment("MACH") != null) {
            run.put("Machine", getComment("MACH"));
        }
        if (getComment("LANE") != null) {
            run.put("Lane", getComment("LANE"));
        }

        /* traces */

        LinkedHashMap traces = new LinkedHashMap();
        traces.put("Base calls", Integer.toString(getBaseLength()));
        traces.put("Sequence length", Integer.toString(getSequenceLength()));

        if (getComment("SIGN") != null) {
            traces.put("Avg. Intensity", getComment("SIGN"));
        }

        LinkedHashMap details = new LinkedHashMap();
        details.put(getFileName(), map);
        details.put("Run Information", run);
        details.put("Trace Information", traces);

        return details;
    }

    public String getMainSection() {
        return getFileName();
    }

    public int getNumberOfTraces() {
        return 4;
    }

    /**
     * The argument is ignored; all channels share one length, taken from the header when there is
     * one.
     */
    public int getRawTraceLength(int trace) {
        if (index != null) {
            return index.getSampleSize();
        } else if (A != null) {
            return A.length;
        } else {
            return 0;
        }
    }

    public int getTraceLength(int trace) {
        return 0;
    }

    public int[] getTrace(int trace, int start, int length) throws IOException {
        return null;
    }

    /**
     * Fetches a section of a trace of the channel flow data.
     * 1 is the A trace, 2 the C trace, 3 the G trace and 4 the T trace.
     * @param trace one of the traces A,C,G or T in integer representation.
     * @param start the position in the trace of the section to obtain.
     * @param length the length of the section to obtain measured from start
     * @return the specified trace, or null for an unknown trace.
     * @throws IOException
     */
    public int[] getRawTrace(int trace, int start, int length) throws IOException {
        switch (trace) {
            case 1:
                return getTrace('A', start, length);
            case 2:
                return getTrace('C', start, length);
            case 3:
                return getTrace('G', start, length);
            case 4:
                return getTrace('T', start, length);
            default:
                return null;
        }
    }


    /**
     * Uses the same channel numbering as getRawTrace; unknown numbers are drawn in black.
     */
    public Color getTraceColor(int trace) {

        switch (trace) {
            case 1:
                return new Color(0, 150, 0);
            case 2:
                return Color.BLUE;
            case 3:
                return Color.BLACK;
            case 4:
                return Color.RED;
            default:
                return Color.BLACK;
        }
    }

    /**
     * Type-checks if the file associated with input  is a Staden file.
     * @param resource the channel to read (from) the file that needs to be type-checked
     * @return true if this file is supported by this implementation.
     */
    public boolean isFileSupported(ReadResource resource) {
        try {
            // The first four bytes are compared as one int, and any read failure means not
            // supported.
            if (resource.getInt(getPosition(resource)) != 0x2E736366) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns a description of this parser. This description can be shown to the user as information
     * about the files type.
     */
    public String getDescription() {
        return "SCF Files (*.scf)";
    }

    /**
    * Returns the extensions supported by this parser.
    */
    public String getExtensions() {
        return "*.scf";
    }

    /**
     * Returns the name of the associated file.
     */
    public String getFileName() {
        if (filename != null) {
            // Only the part after the last platform separator is returned.
            return filename.substring(filename.lastIndexOf(File.separator) + 1);
        }
        return resource.getFileName();
    }

    /**
     * Is the chromatogram dirty and needs to be saved?
     */
    public boolean isChanged() {
        return fileChanged;
    }

    /**
     * Reloads the chromatogram from the disk and resets the chromatogram
     * to it's original state.
     */
    public void revert() throws IOException {
        // Re-reads everything from the current resource, so all unsaved edits are lost. After
        // write() the current resource is the newly written file.
        initialize();
    }

    /**
     * Gets the java file object for this chromatogram.
     * @return the java file object of this chromatogram, or null if the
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
        // make sure all parts are loaded into memory
        for (int i= 0; i < getNumberOfTraces(); i++) {
            // Every channel and base position is pulled into memory first, because the old
            // resource is closed below. A must also be loaded for the offset computed from
            // A.length.
            getRawTrace(i+1, 0, this.getRawTraceLength(i + 1));
        }

        getBase(0, getBaseLength());

        DataOutputStream outputStream;

        try {
            outputStream = new DataOutputStream(new FileOutputStream(file));
        } catch (FileNotFoundException fnfe) {
            throw new IOException("Unable to write to abstract path: " + file);
        }

        // The header is a fixed 128 bytes: 11 four-byte fields plus 21 zero ints give 44 + 84.
        int position = 128;

        StringBuffer commentSb = new StringBuffer();

        // build comment string
        Iterator iterator = comment.keySet().iterator();
        // Entries are joined with "\n" and the last one ends with '\0', which initialize() leaves
        // unread. An empty map writes no comment bytes. Key order follows HashMap iteration.
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String content = (String) comment.get(key);

            commentSb.append(key + "=" + content);

            if (iterator.hasNext()) {
                commentSb.append("\n");
            } else {
                commentSb.append('\0');
            }
        }

        int traceOffset = position;
        // Samples start at 128 with 4 channels of 2 bytes per sample, then 12 bytes per base, then
        // the comments. With 1000 samples and 300 bases, bases start at 8128 and comments at
        // 11728.
        int baseOffset = traceOffset + A.length * 2 * 4;
        int commentOffset = baseOffset + base.length * 12;

        // write header
        outputStream.writeBytes(".scf"); // 4
        outputStream.writeInt(this.getRawTraceLength(1)); // 8
        outputStream.writeInt(traceOffset); // 12 offset to the trace array
        outputStream.writeInt(getBaseLength()); // 16
        outputStream.writeInt(0); // no left clip
        outputStream.writeInt(0); // no right clip
        outputStream.writeInt(baseOffset); // 28 offset to the base section
        // writeBytes emits one byte per char, so the char count is also the byte count.
        outputStream.writeInt(commentSb.length()); // comment length
        outputStream.writeInt(commentOffset); // offset to the comments
        outputStream.writeBytes("3.00"); // version
        outputStream.writeInt(2); // 2 bytes precision

        for (int i=0; i< 21; i++) {
            outputStream.writeInt(0);
        }

        // Channels are written one after another, A to T, delta coded as decompress() expects.
        for (int i= 0; i < getNumberOfTraces(); i++) {
            //write traces
            outputStream.write(Converter.toByteShortArray(compress(getRawTrace(i+1, 0, this.getRawTraceLength(i + 1)))));
        }

        // write base positions and sequences
        byte[] tmp = new byte[getBaseLength()*12];
        // Positions fill the first 4*bases bytes and letters start at 8*bases. Between them, each
        // confidence goes to the A, C, G or T array of its called letter, as initialize() reads it
        // back; the other confidence bytes and the last 3*bases bytes stay zero. A parser built
        // without a file has no confidences.
        System.arraycopy(Converter.toByteIntArray(base), 0, tmp, 0, base.length * 4);
        for (int i= 0; confidence != null && i < confidence.length && i < sequence.length; i++) {
            int channel = "ACGT".indexOf(Character.toUpperCase(sequence[i]));
            if (channel >= 0) tmp[base.length * (4 + channel) + i] = (byte) confidence[i];
        }
        System.arraycopy(Converter.toByteArray(sequence), 0, tmp, base.length*8, sequence.length);
        outputStream.write(tmp);
        // write comment
        outputStream.writeBytes(commentSb.toString());

        outputStream.close();

        // The cached header is pointed at the new layout so that reads on demand match the new
        // file.
        if (index != null) {
            index.setBasePosition(baseOffset);
            index.setSamplePosition(traceOffset);
            index.setCommentPosition(commentOffset);
            index.setVersion((byte) 3);
        }

        // switch over to the newly created file
        if (resource != null) {
            resource.close();
        }

        // Later reads and revert() use the written file.
        resource = new FileResource(file);

        fileChanged = false;
        fireFileSavedEvent();
    }

}
