package com.aldetor.analysis;

import com.aldetor.event.ErrorHandler;
import com.aldetor.io.FSAParser;
import com.aldetor.io.FSAPeak;
import com.aldetor.ui.IconManager;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Static routines that detect peaks in every trace of an FSA file and size them against a size
 * standard.
 */
public class Peaks {

	/**
    * Identifies peaks in a given FSA file. Peaks are calculated for every
    * trace and stored within the given file. If <code>useStandard</code>
    * is true, the peaks of the standard trace are detected with a
    * sensitivity adjusted to fit the size standard.
    * <p>
    * Peak generation happens on a per-trace basis, where each trace will
    * have its peaks calculated before any other trace's peaks are have sizes
    * calculated.
    * 
    * @param owner the Component from which messages and dialogs
    *              originate, may be null
    * @param file the files containing the trace data for the peak calculation
	 * @param peakAlgorithm the algorithm used to detect peaks
	 * @param slopeAlgorithm the algorithm used to calculate slopes in peaks
    * @param standardTrace the standard to use (1-based trace number)
    * @param useStandard a boolean indicating if the standard should be used
    *                   to re-calculate slopes
    * @param standard the size standard to use, may be null
    *
    * @return a boolean indicating if the peak identification was successful
	 *
	 * @throws IOException for usual reasons
    */
	public static boolean generatePeaks ( Component owner, FSAParser file, PeakAlgorithm peakAlgorithm, SlopeAlgorithm slopeAlgorithm, int standardTrace, boolean useStandard, String standard ) throws IOException {
		// All traces get their peaks before any sizing. The standard trace is fitted only when
		// useStandard is set and slopeAlgorithm extends AbstractSlopeAlgorithm.
		for ( int i=0; i<file.getNumberOfTraces(); i++ ) {
			FSAPeak[] peaks = i+1 == standardTrace && useStandard && slopeAlgorithm instanceof AbstractSlopeAlgorithm
			                ? fitStandardPeaks ( owner, file, peakAlgorithm, (AbstractSlopeAlgorithm)slopeAlgorithm, standardTrace )
								 : peakAlgorithm.getPeaks ( file, i+1 );
			// On a null result every trace's peaks are cleared, so no partial set remains.
			if ( peaks == null ) {
				ErrorHandler.alert( owner, "Unable to generate peak information." );
				for ( int j=0; j<file.getNumberOfTraces(); j++ ) {
					file.setPeaks ( j+1, null );
				}
				return false;
			}
			file.setPeaks( i+1, peaks );
		}
		
		// now deal with the returned peak slopes (size)
		FSAPeak[] stdPeaks = file.getPeak ( standardTrace, 0, file.getPeakLength(standardTrace) );
		int matchedStandard = slopeAlgorithm.getSlope( file, stdPeaks, standard );

		// Here slopeAlgorithm must be an AbstractSlopeAlgorithm. The user is prompted only when no
		// standard is loaded, and the slope is retried once.
		if ( ((AbstractSlopeAlgorithm)slopeAlgorithm).getStandardLength() == 0 && (matchedStandard == SlopeAlgorithm.SIZE_STD_NOT_FOUND || matchedStandard == SlopeAlgorithm.SIZE_STD_UNKNOWN) ) {
			standard = promptForSizeStandard ( owner );
			if ( standard == null ) {
				return false;
			}
			matchedStandard = slopeAlgorithm.getSlope ( file, file.getPeak ( standardTrace, 0, file.getPeakLength(standardTrace) ), standard );
		}

		// Any result other than success clears every trace that has peaks.
		if (matchedStandard != SlopeAlgorithm.SLOPE_CALC_SUCCESS) {
			ErrorHandler.alert( owner, "Unable to match size standard.\nTry lowering detection sensitivity." );
			for (int i=0; i<file.getNumberOfTraces(); i++) {
				if (file.getPeakLength(i+1) != 0) {
					file.setPeaks( i+1, null );
				}
			}
			return false;
		}
		
		// if the algorithm alters the peak information for the standard
		// (eg. re-calculates the peaks for good fit), then this has to be
		// set for output to be maximum
		if ( slopeAlgorithm instanceof LocalSouthernSlopeAlgorithm ) {
				// The trimmed peaks replace the detected ones, so the standard trace holds exactly
				// the peaks matched to sizes.
				file.setPeaks( standardTrace, ((LocalSouthernSlopeAlgorithm)slopeAlgorithm).getStandardPeaks() );
		}

		for (int i=0; i<file.getNumberOfTraces(); i++) {

			// get all the peaks and their sizes
			// we may create a different array if we removed results
			FSAPeak[] peaks = file.getPeak( i+1, 0, file.getPeakLength(i+1) );
			ArrayList<FSAPeak> newPeaks = new ArrayList<FSAPeak>();
			for (int j=0; j<peaks.length; j++) {
			  float length = slopeAlgorithm.getSize (peaks[j]);
			  // Peaks sized at 0 or below, including -1 past the standard, are discarded.
			  // Standard-trace sizes round to whole bases, e.g. 99.6 becomes 100.
			  if (length > 0) {
					if ( i+1 == standardTrace ) {
						length = Math.round(length);
					}
				  peaks[j].setSize (length);
				  newPeaks.add ( peaks[j] );
			  }
			}
			peaks = new FSAPeak [ newPeaks.size() ];
			for (int j=0; j<newPeaks.size(); j++) {
				peaks[j] = newPeaks.get ( j );
			}
			file.setPeaks ( i+1, peaks );
		}
		
		return true;
	}

	/**
	 * Returns null when no standard can be loaded or the trace cannot be read.
	 */
	private static FSAPeak[] fitStandardPeaks ( Component owner, FSAParser file, PeakAlgorithm peakAlgorithm, AbstractSlopeAlgorithm slopeAlgorithm, int standardTrace ) {

		if ( !slopeAlgorithm.getStandard ( file, null ) ) {
			String standard = promptForSizeStandard ( owner );
			if ( standard == null || !slopeAlgorithm.getStandard ( file, standard ) ) {
				return null;
			}
		}
		
		int stdLength = slopeAlgorithm.getStandardLength();
		FSAPeak[] stdPeaks = null;

		// when re-calculating the peaks based on the standard,
		// we have to consider the different sensitivity of peak detection
		// ... we start off with the default
		try {
			// Always starts from 50, whatever the caller had set.
			peakAlgorithm.setSensitivity( 50 );
			stdPeaks = peakAlgorithm.getPeaks( file, standardTrace );

			// is this the good fit?
			if ( stdPeaks.length != stdLength ) {

				// no, we'll adjust the sensitivity, more peaks are found with smaller
				// sensitivities; stop as soon as the fit gets worse
				int lastSens = 0;
				FSAPeak[] newPeaks = stdPeaks;
				int diff;
				do {
					stdPeaks = newPeaks;
					diff = Math.abs(stdPeaks.length - stdLength);
					int prevSens = lastSens;
					lastSens = peakAlgorithm.getSensitivity();
					// The step is +10 when too many peaks are found and -10 when too few. Example:
					// 20 peaks for a 16-size standard moves 50 to 60. The search stops on an exact
					// fit, a value outside 1..100, or a return to the value from two steps back.
					if ( diff == 0 || !peakAlgorithm.setSensitivity( peakAlgorithm.getSensitivity()+( diff/(stdPeaks.length - stdLength) )*10) || peakAlgorithm.getSensitivity() == prevSens ) {
						break;
					}
					newPeaks = peakAlgorithm.getPeaks( file, standardTrace );
				} while ( newPeaks.length>0 && Math.abs(newPeaks.length - stdLength ) <= diff );
				// Restores the sensitivity that produced the returned peaks.
				peakAlgorithm.setSensitivity ( lastSens );
			}
		}
		catch ( IOException e ) {
			return null;
		}
		
		return stdPeaks;
	}
	
	private static String promptForSizeStandard ( Component owner ) {

		String[] labels = getSupportedSizeStandards();
		// Returns null when the dialog is cancelled; callers treat that as failure.
		return (String)ErrorHandler.showInputDialog( owner, "Unable to detect size standard.\nPlease select from the list below:", "Size Standard", JOptionPane.QUESTION_MESSAGE, IconManager.getInstance().getIcon( "info.gif"), labels, null);
	}
	
	/**
	 * Return a String array of supported size standards.
	 * 
	 * @return the supported size standards (only as labels)
	 */
	public static String[] getSupportedSizeStandards ( ) {

		// The chosen label is passed to AbstractSlopeAlgorithm.getStandard for matching.
		return new String[] { "GS120", "GS350", "GS350-250", "GS400", "GS500", "GS500-250", "GS600", "GS1200",
		                      "TAMRA400", "TAMRA500", "ROX400" };
 	}
}
