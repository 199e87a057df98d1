package com.aldetor.analysis;

import com.aldetor.io.FSAParser;
import com.aldetor.io.FSAPeak;

/**
 * An implementation of <code>SlopeAlgorithm</code> that
 * applies the Local Southern method to predict total bases (size)
 * based on a size standard trace. 
 * <P>
 * @see com.aldetor.io.FSAParser
 */
public class LocalSouthernSlopeAlgorithm extends AbstractSlopeAlgorithm {

	private float[][] peakSlopes;
	private FSAPeak[] peaks;

	public int getSlope(FSAParser file, FSAPeak[] stdPeaks, String std) {
		// Once a standard is loaded, later calls ignore std.
		if (standard == null && !getStandard (file, std)) {
			return SIZE_STD_UNKNOWN;
		}

		stdPeaks = trimPeaksToStandard(stdPeaks);
		peaks    = stdPeaks;

		// Peaks align with the end of the standard: peaks[k] pairs with standard[k+offset].
		// Example: 16 sizes and 14 peaks gives offset 2.
		int offset = standard.length - peaks.length;

		// safety check to not overflow below
		if (peaks.length < 3) {
			return SLOPE_CALC_FAILED;
		}

		// Each consecutive triple of (point, size) is fitted to size = [0]/(point-[2]) + [1]. When
		// bottom is 0 the row stays all zeros.
		peakSlopes = new float[peaks.length-2][3];
		for (int i=0; i<peaks.length-2; i++) {
			double x1 = peaks[i+0].getPoint();
			double y1 = standard[i+offset+0];
			double x2 = peaks[i+1].getPoint();
			double y2 = standard[i+offset+1];
			double x3 = peaks[i+2].getPoint();
			double y3 = standard[i+offset+2];

			double bottom = (-(y1*x3) + (y2*x3) - (y2*x1) + (x2*y1) - (x2*y3) + (x1*y3));
			if (bottom != 0.0) {
				peakSlopes[i][0] = (float) (-(-x3 + x2) * (-x3 + x1) * (x1 - x2) * (-y3 + y2) * (y1 - y3) * (-y2 + y1) / Math.pow(bottom,2));
				peakSlopes[i][1] = (float) (-(-(y1*x1*y3) + (y1*y3*x3) - (y2*x2*y1) + (y2*x2*y3) - (y2*y3*x3) + (y2*y1*x1)) / bottom);
				peakSlopes[i][2] = (float)( (-(y2*x2*x1) + (y2*x2*x3) - (y1*x1*x3) + (x1*y3*x3) - (x2*y3*x3) + (x2*y1*x1)) / bottom);
			}
		}

		return SLOPE_CALC_SUCCESS;
	}

	public float getSize(FSAPeak peak) {

		int offset = standard.length - peaks.length;

		// identify where this peak lies within given standard peaks
		int index = -1;
		// index ends as the last standard peak strictly before the point, or -1 if there is none.
		for ( int i=0; i<peaks.length; i++ ) {
			if ( peaks [ i ].getPoint() >= peak.getPoint() ) {
				break;
			}
			index = i;
		}

		// Before the first standard peak the size is scaled linearly from the origin, against the
		// size paired with that peak.
		if ( index == -1 ) {
			// crude, at best
			return peak.getPoint() * ((float)standard[offset]/peaks[0].getPoint());
		}
		if ( index == 0 )  {
			return peakSlopes[0][0] / ( peak.getPoint() - peakSlopes[0][2] ) + peakSlopes[0][1];
		}
		if ( index == peaks.length-2 ) {
			return peakSlopes[peakSlopes.length-1][0] / ( peak.getPoint() - peakSlopes[peakSlopes.length-1][2] ) + peakSlopes[peakSlopes.length-1][1];
		}
		// Past the last standard peak this returns -1; Peaks drops sizes that are not positive.
		if ( index == peaks.length-1 ) {
			return -1;
		}

		// Interior points average the two overlapping fits. A zero from an all-zero row defers to
		// the other fit.
		float a = peakSlopes[index][0] / (peak.getPoint() - peakSlopes[index][2]) + peakSlopes[index][1];
		float b = peakSlopes[index-1][0] / (peak.getPoint() - peakSlopes[index-1][2]) + peakSlopes[index-1][1];

		if ( a == 0 ) {
			return b;
		}
		if ( b == 0 ) {
			return a;
		}
		return (a+b)/2;
	}

	/**
	 * Returns actual peak points used as a standard.
	 */
	public FSAPeak[] getStandardPeaks () {

		return peaks;
	}
}
