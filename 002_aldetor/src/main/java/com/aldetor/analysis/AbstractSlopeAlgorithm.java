package com.aldetor.analysis;

import com.aldetor.io.FSAParser;
import com.aldetor.io.FSAPeak;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A helper class to aid development of SlopeAlgorithms.
 * 
 * AbstractSlopeAlgorithm provides a partial implementation
 * of the <code>getSlope()</code> method. It should be overridden
 * in most cases to provide a separate implementation
 * of <code>getSize()</code>.
 */
public class AbstractSlopeAlgorithm implements SlopeAlgorithm {

	/**
	 * trimPeaksToStandard compares this by identity with the shared standard arrays, so it must
	 * hold one of those arrays itself.
	 */
	protected int[] standard;
	protected String standardName;
	
	public float getSize ( FSAPeak peak ) {
		return 0;
	}
	
	public int getSlope ( FSAParser file, FSAPeak[] stdPeaks, String std ) {
		// Peaks treats any result other than SLOPE_CALC_SUCCESS as a failed match. It prompts for a
		// standard only on SIZE_STD_NOT_FOUND or SIZE_STD_UNKNOWN.
		return SLOPE_CALC_FAILED;
	}
	
	/**
	 * Loads the SizeStandard definition that matches
	 * the given value into the protected <code>standard</code>
	 * array. If no value is given, the standard named in the
	 * file is used.
	 */
	protected boolean getStandard ( FSAParser file, String std ) {
		
		// load the standard label from the given value, or file
		if ( std == null || std.trim().length() == 0 ) {
			// An IOException leaves std null, so the method returns false with standardName and
			// standard unchanged.
			try {
				std = file.getStringRecord( "StdF1" );
			} catch (IOException e) { /**/ }
			if ( std == null ) {
				return false;
			}
			standardName = std;
		} else {
			standardName = std;
		}
		
		// load the proper size standard 
		std = std.replaceAll( " ", "" ).toUpperCase();
		// Order matters: "GS1200" contains "GS120", and the "-250" variant must be tested before
		// plain GS350. Example: "gs 350-250" becomes "GS350-250", which selects GS350_250.
		if ( std.indexOf("GS1200") >= 0 ) {
			standard = GS1200;
			return true;
		}
		if ( std.indexOf("GS120") >= 0 ) {
			standard = GS120;
			return true;
		}
		if ( std.indexOf("GS350") >= 0 && std.indexOf("250") >= 0 ) {
			standard = GS350_250;
			return true;
		}
		if ( std.indexOf("GS350") >= 0 ) {
			standard = GS350;
			return true;
		}
		if ( std.indexOf("GS400") >= 0 ) {
			standard = GS400;
			return true;
		}
		if ( std.indexOf("GS500") >= 0 ) {
			standard = std.indexOf( "250" ) >= 0
					 ? GS500_250
					 :GS500;
			return true;
		}
		if ( std.indexOf("GS600") >= 0 ) {
			standard = GS600;
			return true;
		}
		if ( std.indexOf("TAMRA") >= 0 && std.indexOf("350") >= 0 ) {
			standard = TAMRA350;
			return true;
		}
		if ( std.indexOf("TAMRA") >= 0 && std.indexOf("500") >= 0 ) {
			standard = TAMRA500;
			return true;
		}
		return false;
	}
	
	/**
	 * Removes peaks that do not fit the standard, so that no more
	 * peaks remain than the standard defines.
	 */
	protected FSAPeak[] trimPeaksToStandard ( FSAPeak[] stdPeaks ) {

		// For the -250 standards one detected peak is dropped: index length-8 for GS500_250, index
		// length-4 for GS350_250. Example: 17 peaks keeps 0..8 and 10..16. This requires at least
		// 8 (or 4) peaks.
		if ( standard == GS500_250 ) {
			FSAPeak[] newPeaks = new FSAPeak[stdPeaks.length-1];
			System.arraycopy(stdPeaks, 0, newPeaks, 0, stdPeaks.length-8);
			System.arraycopy(stdPeaks, stdPeaks.length-7, newPeaks, newPeaks.length-7, 7);
			stdPeaks = newPeaks;
		} else if ( standard == GS350_250 ) {
			FSAPeak[] newPeaks = new FSAPeak[stdPeaks.length-1];
			System.arraycopy(stdPeaks, 0, newPeaks, 0, stdPeaks.length-4);
			System.arraycopy(stdPeaks, stdPeaks.length-3, newPeaks, newPeaks.length-3, 3);
			stdPeaks = newPeaks;
		}

		// Walking back from the last peak, a peak is kept only if its height is within a third of
		// the last kept peak. Example: 900 keeps heights 601 through 1199.
		if ( stdPeaks.length > standard.length ) {
			ArrayList<FSAPeak> list = new ArrayList<FSAPeak>();
			float lastHeight = stdPeaks [ stdPeaks.length-1 ].getHeight();

			for ( int i=stdPeaks.length-1; i>=0; i-- ) {
				if ( Math.abs( lastHeight - stdPeaks [ i ].getHeight() ) < lastHeight/3 ) {
					lastHeight = stdPeaks [ i ].getHeight();
					list.add( 0, stdPeaks [ i ] );
				}
			}
			stdPeaks = new FSAPeak [ list.size() ];
			for ( int i=0; i<list.size(); i++ ) {
				stdPeaks [ i ] = list.get( i );
			}
		}

		// Any surplus is then removed from the front, so the latest peaks are the ones that
		// survive.
		while ( stdPeaks.length > standard.length ) {
			FSAPeak[] newPeaks = new FSAPeak[stdPeaks.length-1];
			for ( int i=0; i<newPeaks.length; i++ ) {
				newPeaks[i] = stdPeaks[i+1];
		  }
			stdPeaks = newPeaks;
		}
		return stdPeaks;
	}

	/**
	 * Returns the number of points defined in the standard being used.
	 * Not applicable to all Peak Algorithm sub-classes.
	 *
	 * @return an int indicating the number of points in the standard
	 */
	public int getStandardLength () {

		// 0 means no standard is loaded; Peaks relies on this to decide whether to prompt.
		return standard == null ? 0 : standard.length;
	}

	/**
	 * Returns the size standard name being used.
	 * Not applicable to all Peak Algorithm sub-classes.
	 *
	 * @return the name of the size standard
	 */
	public String getStandardName () {

		return standardName;
	}

}
