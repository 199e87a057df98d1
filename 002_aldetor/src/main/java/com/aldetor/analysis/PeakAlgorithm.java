package com.aldetor.analysis;

import com.aldetor.io.FSAParser;
import com.aldetor.io.FSAPeak;

import java.io.IOException;

/**
 * Determines the location of peaks from trace data.
 * <p>
 * This algorithm takes a set of raw trace data and
 * determines the beginning/ending points of each trace, as well
 * as how best to make peaks with what points. Each implementation of peaks
 * should be designed to work with any chromatograph, but should
 * concentrate on large peaks (ie. peaks with more than 1000, say).
 * <p>
 * In order to evaluate SlopeAlgorithms, PeakAlgorithms are better
 * to identify more peaks, even those that are not part of the size standard,
 * so that the algorithm can match them to the standard themselves. The
 * PeakAlgorithm should never try to match peaks with the size standard, since
 * that is SlopeAlgorithm's job.
 * 
 * @see com.aldetor.io.FSAParser
 * @see com.aldetor.io.FSAPeak
 */
public interface PeakAlgorithm {

	/**
	 * Returns an array of Peaks indicating where the trace data pertaining
	 * to this peak starts, ends and peaks.
	 * 
	 * @param file the FSA file containing the trace data
	 * @param trace the trace id to load (1-based indexing)
	 *
	 * @return the array of FSAPeaks for the trace
	 *
	 * @throws IOException for usual reasons
	 */
	public FSAPeak[] getPeaks(FSAParser file, int trace) throws IOException;

	/**
	 * Sets the sensitivity of peak detection. Sensitivity must be between
	 * 1 and 100, inclusive. The sensitivity determines how many peaks are
	 * eventually found; lower values increase the likeliness of
	 * a peak being identified in a trace.
	 *
	 * @param value the sensitivity, between 1 and 100
	 *
	 * @return a boolean indicating if setting the sensitivity was successful
	 */
	public boolean setSensitivity(int value);

	/**
	 * Returns the current sensitivity of peak detection.
	 *
	 * @return an int indicating the sensitivity of the peak detection
	 */
	public int getSensitivity ( );
}
