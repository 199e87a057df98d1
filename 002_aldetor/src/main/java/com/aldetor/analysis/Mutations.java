package com.aldetor.analysis;

import com.aldetor.io.ABIParser;

import java.io.IOException;
import java.util.ArrayList;

/*******************************************************************************
 * Provides bindings to detect mutations in ABI files.
 *
 * @see com.aldetor.analysis
 *******************************************************************************/
public class Mutations {
	


	/**
	 * Gathers and returns all mutations found a given abi.
	 */
	public static MutationResult[] scan (ABIParser abi, int start, int end, int percent, int threshold) {

        // A start outside 0..end resets to 0, and end is clamped to the last base. Bases are
        // scanned up to but not including end.
        if (start < 0 || start > end) {
            start = 0;
        }
        if (end < 0 || end > abi.getBaseLength()-1) {
            end = abi.getBaseLength()-1;
        }
        ArrayList<MutationResult> tempResult = new ArrayList<MutationResult>();
        for (int i = start; i < end; i++) {
            // A read failure skips only the current base.
            try {
                int pos = abi.getBase(i,1)[0];
                char base = Character.toUpperCase(abi.getSequence(i, 1)[0]);

                int primaryTrace = -1;

                // get bases found at each trace
                String fwo = abi.contains("FWO_1") ? new String( abi.getCharacterRecord("FWO_1")) : "GATC";

                // find primary trace using base in sequence
                if (fwo.indexOf(base) >= 0) {
                    // Each FWO_1 character labels one trace in order, so index+1 is the trace
                    // number; "GATC" is used when the record is absent.
                    primaryTrace = fwo.indexOf(base);
                }

                // trace is not found by its label (likely a mutation)
                // instead, locate trace based on maximal height
                else {
                    // Traces without a local peak at pos score -1. If none peak, max picks trace
                    // 0.
                    int[] maxes  = new int[abi.getNumberOfTraces()];
                    for (int j = 0; j < abi.getNumberOfTraces(); j++) {
                        // Up to five points before pos on the left, and up to five from pos on the
                        // right.
                        int[] left   = abi.getTrace(j + 1, Math.max(pos - 5, 0), Math.min(pos, 5));
                        int[] right  = abi.getTrace(j + 1, pos, Math.min(abi.getTraceLength(j + 1) - 1 - pos, 5));

                        // this is sufficiently a peak if it is increasing on the left
                        // and decreasing on the right
                        if ( getSlope(left)>0 && getSlope(right)<0) {
                            maxes[j] = abi.getTrace(j + 1, pos, 1)[0];
                        } else {
                            maxes[j] =-1;
                        }
                    }
                    primaryTrace = max(maxes);
                }

                // this is thought to be a base, not just a valley between two (though it
                // could technically be a maximum in a valley between two ... who cares
                if ( primaryTrace < 0 || abi.getTrace(primaryTrace+1, pos, 1 )[0] < threshold) {
                } else {
                    // check each trace
                    for (int j = 0; j < abi.getNumberOfTraces(); j++) {

                        // we're only interested in non-primary, increasing traces
                        if (j != primaryTrace ) {
                            int height = abi.getTrace(j+1, pos, 1)[0];
                            int[] left   = abi.getTrace(j + 1, Math.max(pos - 5, 0), Math.min(pos, 5));
                            int[] right  = abi.getTrace(j + 1, pos, Math.min(abi.getTraceLength(j + 1) - 1 - pos, 5));

                            // this is sufficiently a peak if it is increasing on the left
                            // and decreasing on the right
                            if ( getSlope(left)>0 && getSlope(right)<0 ) {

                                // if it reaches the given percentage of our primary peak, mark it
                                if (height >= abi.getTrace(primaryTrace+1, pos, 1 )[0]*(percent/100f)) {
                                    // The break limits results to one per base. Example: percent
                                    // 30 with a primary of 1000 flags any secondary of 300 or
                                    // more.
                                    MutationResult result = new MutationResult(i, MutationResult.SECONDARY_PEAK);
                                    tempResult.add(result);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (IOException ex) {}
        }
        MutationResult[] result = new MutationResult[tempResult.size()];
        for (int i=0; i<tempResult.size(); i++) {
            result[i] = tempResult.get(i);
        }
		return result;
	}

	/////////////////////////////////////////////////////////////////
	//                PRIVATE METHODS
	/////////////////////////////////////////////////////////////////

    /**
     * Uses the least squares method to determine the slope of the given data points.
     */
    private static float getSlope (int[] data) {
        // x is the array index. Windows under 2 points give NaN, which fails both slope tests.
        float sumXY = 0;
        float sumX = 0;
        float sumX2 = 0;
        float sumY = 0;
        for (int i=0; i<data.length; i++) {
            sumXY += i*data[i];
            sumX  += i;
            sumX2 += (int)Math.pow( i , 2);
            sumY += data[i];
        }

        // Example: {1,2,3} gives (3*8 - 3*6)/(3*5 - 9) = 1.
        return (data.length*sumXY - sumX*sumY) / (data.length*sumX2 - (int)Math.pow(sumX,2));
    }

	/**
	 * Returns the index of the maximum value in an array of integers.
	 */
	private static int max (int[] values) {

		// First index of the largest value; 0 for an empty array.
		int max = 0;
		for (int i=1; i<values.length; i++) {
			if (values[i] > values[max]) {
				max = i;
			}
		}
		return max;
	}
}
