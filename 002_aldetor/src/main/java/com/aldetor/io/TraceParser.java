package com.aldetor.io;

import java.awt.Color;
import java.io.IOException;

/**
 * Channels are numbered from 1: 1 is A, 2 is C, 3 is G and 4 is T. Raw traces hold the data as
 * stored; edited traces may differ in length after edits.
 */
public interface TraceParser extends Parser {

    /**
     * Gets the amount of channels in the trace file
     */
    public int getNumberOfTraces();

    /**
     * Gets the length of the base caller file trace array.
     * @param traceID the channel ID of the trace
     */
    public int getRawTraceLength(int traceID);

    /**
     * Gets the length of the edited channel flow data array - may differ from getRawTraceLength
     * depending on edits.
     * @param traceID the channel ID of the trace
     * @return the length of the section
     */
    public int getTraceLength(int traceID);

    /**
     * Fetches a section of a trace of the channel flow data.
     * 1 is the A trace, 2 the C trace, 3 the G trace and 4 the T trace.
     * @param traceID one of the traces A,C,G or T in integer representation
     * @param start the position in the trace of the section to obtain
     * @param length the length of the section to obtain measured from start
     * @return the specified trace
     * @throws IOException
     */
    public int[] getTrace(int traceID, int start, int length) throws IOException;

    /**
     * Fetches the raw trace flow data of the channel. 1 is the A trace, 2 the C trace,
     * 3 the G trace and 4 the T trace.
     * @param trace one of the traces A,C,G or T in integer representation
     * @param start the position in the trace of the section to obtain
     * @param length the length of the section to obtain measured from start
     * @return the specified trace
     * @throws IOException
     */
    public int[] getRawTrace(int trace, int start, int length) throws IOException;

    /**
     * Gets the color that should be used when painting trace trace.
     * Common assignments are 1 - Green, 2 - Blue, 3 - Black,
     * 4 - Red.
     */
    public Color getTraceColor(int trace);

    /**
     * Returns the name of this parser, might be the absolute path to the file or only the filename.
     */
    public String getFileName();
}
