package com.aldetor.io;

import java.io.File;
import java.io.IOException;

/**
 * A file that can be saved. isChanged() reports unsaved edits, and revert() drops them by
 * reloading.
 */
public interface Writer {

    /**
     * Gets the java file object associated with this parser.
     * @return the java file object of this chromatogram.
     */
    public File getInputFile();

    /**
     * Saves the file to its original position.
     */
    public void write() throws IOException;

    /**
     * Saves the file to a different location and resets
     * the file to unchanged, i.e. the original file will
     * not get rewritten!
     * @param file the file that it will get written to
     */
    public void write(File file) throws IOException;

    public boolean isChanged();

    public void revert() throws IOException;
}
