package com.aldetor.io;

import java.io.IOException;

/**
 * A parser that allows generic access to sequences in a specific file format. In addition to "normal"
 * sequences there is also a concept of edited sequences that allow to store edits on a sequence.
 */
public interface SequenceParser extends Parser {

    /**
     * Gets the section of the sequence starting at position start
     * and having length characters.
     */
    public char[] getSequence(int start, int length) throws IOException;

    /**
     * Gets the length of the sequence.
     */
    public int getSequenceLength();

    /**
     * Gets an edited sequence, that is a sequence including edits.
     */
    public char[] getEditedSequence(int start, int length) throws IOException;

    /**
     * Gets the length of the edited sequence (compression).
     * @return the length of the sequence after the edits got applied.
     */
    public int getEditedSequenceLength();

    /**
     * Set the sequence with included edits.
     */
    public void setEditedSequence(char[] sequence);
}
