package com.aldetor.analysis;

import com.aldetor.io.FSAParser;
import com.aldetor.io.FSAPeak;

import java.io.IOException;
import java.util.ArrayList;

/**
 * An implementation of <code>PeakAlgorithm</code>
 * to indentify peaks in FSA file traces.
 * <P>
 * This algorithm uses a 'detection' approach ;
 * a trace is scanned until a peak is found, then a peak is added
 * and further peaks are not added unless a trough is found,
 * then a peak is added.
 * 
 * @see com.aldetor.io.FSAParser
 * @see com.aldetor.io.FSAParser#getTrace
 */
public class DefaultPeakAlgorithm implements PeakAlgorithm {

	/**
	 * Valid range is 1 to 100; Peaks resets this to 50 before fitting a standard.
	 */
	private int sensitivity = 50;
	
	public DefaultPeakAlgorithm ( ) { }

	/**
	 * trace is 1-based. The analysed trace is used when present, otherwise the raw one.
	 */
	public FSAPeak[] getPeaks(FSAParser file, int traceNumber) throws IOException {

		// make sure we have the trace we need
		int[] trace = file.getTraceLength() > 0
		            ? file.getTrace( traceNumber, 0, file.getTraceLength() )
				: file.getRawTrace( traceNumber, 0, file.getRawTraceLength() );

		// calculate a trace with average values	
		int[] avg = new int [trace.length];

		// Moving average over up to 3 points on each side, narrowing at the ends. Example: i=0
		// averages trace[0..3] over 4 points; mid-trace averages 7 points.
		for (int i=0; i<trace.length; i++) {

			// We need to check that we are not going beyond the 
			// limits of the sample.
			int countA = Math.min(3,  i);
			int countB = Math.min(3, (trace.length -1) -i);

			int sum = 0;

			// Add to the current average
			for (int j=(i-countA); j<=i; j++)
				sum += trace[j];

			// Add to the current average
			for (int j=(i+countB); j>i; j--)
				sum += trace[j];

			//Set up the new point
			avg[i] = sum/(countA+countB+1);
		}

		// Next start detecting peaks
		ArrayList<Integer> peakPoints = new ArrayList<Integer>();
		int rise = 0;
		int fall = 0;
		boolean rising = true;

		for (int i=0; i<avg.length; i++) {

			// Points below twice the sensitivity (100 at 50) are skipped without touching rise or
			// fall.
			if ( avg[i] < sensitivity*2 ) {
				continue;
			}

			// When the rise ends, its top counts as a peak only if it stands more than sensitivity
			// above the last trough. The fall then starts from that top.
			if ( rising && avg[i] > avg[rise] ) {
				rise = i;
			} else if ( !rising && avg[i] < avg[fall] ) {
				fall = i;
			} else if ( rising ) {
				if ( avg[rise] - avg[fall] > sensitivity ) {
					peakPoints.add( new Integer(rise) );
				}
				fall = rise;
				rising = false;
			} else {
				rise = fall;
				rising = true;
			}
		}

		// We have our list of peak points, now add actual points
		FSAPeak[] peaks = new FSAPeak[peakPoints.size()];

		for (int i=0; i<peakPoints.size(); i++) {

			int point = (peakPoints.get(i)).intValue();
			// Bounds move outward while the smoothed trace does not climb. start never goes below
			// 1 unless the peak is at 0.
			int start = point;
			int end   = point;

			/**
			 * scan forward and back until we find a trough
			 */
			for ( int j=point; j > 0 && avg[j] <= avg[start] && avg[j] >= 0; j-- ) {
				start = j;
			}

			for ( int j=point; j < trace.length && avg[j] <= avg[end] && avg[j] >= 0; j++ ) {
				end = j;
			}

			// Find the area of the peak
			int area = 0;

			// Area and heights use the unsmoothed trace.
			for (int j=start; j<=end; j++) {
				area += Math.abs(trace[j]);
			}

			// Set up the new peak
			peaks[i] = new FSAPeak ( traceNumber, point,
									 trace[point], start, end,
									 trace[start], trace[end],
									 area, trace[point] );
		}

		return peaks;
	}

	/**
	 * Sets the sensitivity of peak detection. Sensitivity must be between
	 * 1 and 100, inclusive. Lower values increase the likeliness of
	 * a peak being identified in a trace.
	 *
	 * @param sensitivity the sensitivity
	 *
	 * @return a boolean indicating if setting the sensitivity was successful
	 */
	public boolean setSensitivity ( int sensitivity ) {

		// Out-of-range values are rejected and the current sensitivity is kept.
		if ( sensitivity > 100 || sensitivity < 1 ) {
			return false;
		}
		this.sensitivity = sensitivity;
		return true;
	}

	/**
	 * Returns the current sensitivity setting
	 *
	 * @return an int indicating the sensitivity of the peak detection
	 */
	public int getSensitivity () {

		return sensitivity;
	}
}
