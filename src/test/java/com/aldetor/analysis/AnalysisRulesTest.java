/*
 * Checks fragment analysis on an FSA file that Chromat writes before each test; as trace 1's
 * sizing shows, 120 and 520 are fragment sizes. DefaultPeakAlgorithm finds the peaks.
 * AbstractSlopeAlgorithm picks a size standard by name and trims peaks down to it, and
 * LocalSouthernSlopeAlgorithm sizes points from the standard peaks. Peaks.generatePeaks runs these
 * steps together and stores the sized peaks in the parser.
 */
package com.aldetor.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.aldetor.io.FSAParser;
import com.aldetor.io.FSAPeak;
import com.aldetor.io.FileResource;

import testutil.Chromat;

/** Peak detection, size standards and sizing by the Local Southern method. */
public class AnalysisRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    FSAParser fsa;

    @Before
    public void open() throws Exception {
        fsa = new FSAParser(new FileResource(Chromat.fsa(tmp.newFile("f.fsa"), 120, 520)));
    }

    static FSAPeak peak(double size) {
        // One peak on trace 1, at the point where Chromat places that size, with height 1000 and
        // the other fields 0.
        return new FSAPeak(1, Chromat.point(size), 1000, 0, 0, 0, 0, 0, 0);
    }

    @Test
    public void detectsPeaksAboveTheSensitivity() throws Exception {
        DefaultPeakAlgorithm algorithm = new DefaultPeakAlgorithm();
        // Trace 4 carries the standard: 16 peaks, each within one point of where Chromat places
        // the GS500 sizes.
        FSAPeak[] standard = algorithm.getPeaks(fsa, 4);
        assertEquals(16, standard.length);
        for (int i = 0; i < 16; i++) assertEquals(Chromat.point(Chromat.GS500[i]), standard[i].getPoint(), 1);
        assertTrue(standard[0].getStart() < standard[0].getPoint() && standard[0].getPoint() < standard[0].getEnd());
        assertEquals(1000, standard[0].getHeight(), 40);
        // the baseline ripple stays under a sensitivity of 50 but not under 1
        assertTrue(algorithm.setSensitivity(1));
        assertTrue(algorithm.getPeaks(fsa, 4).length > 50);
        // 101 is refused, and the sensitivity stays 1.
        assertFalse(algorithm.setSensitivity(101));
        assertEquals(1, algorithm.getSensitivity());
    }

    @Test
    public void standardsAreMatchedByName() {
        AbstractSlopeAlgorithm a = new AbstractSlopeAlgorithm();
        // Names match regardless of case and spacing or a suffix. gs 350-250 gives GS350_250, and
        // GS1200 LIZ gives a 73-peak standard. null falls back to GS500, and ROX400 matches no
        // standard.
        assertTrue(a.getStandard(fsa, "gs 350-250"));
        assertArrayEquals(SlopeAlgorithm.GS350_250, a.standard);
        assertTrue(a.getStandard(fsa, "GS1200 LIZ"));
        assertEquals(73, a.getStandardLength());
        assertTrue(a.getStandard(fsa, null));
        assertEquals("GS500", a.getStandardName());
        assertArrayEquals(SlopeAlgorithm.GS500, a.standard);
        assertFalse(a.getStandard(fsa, "ROX400"));
    }

    @Test
    public void extraPeaksAreTrimmedToTheStandard() {
        AbstractSlopeAlgorithm a = new AbstractSlopeAlgorithm();
        a.getStandard(fsa, "GS120");
        FSAPeak[] peaks = new FSAPeak[11];
        for (int i = 0; i < peaks.length; i++)
            peaks[i] = new FSAPeak(4, 100 * i, i == 3 ? 3000 : 1000, 0, 0, 0, 0, 0, 0);
        FSAPeak[] kept = a.trimPeaksToStandard(peaks);
        // Eleven minus nine is two dropped peaks: the tall one at 300 and the earliest at 0. That
        // leaves 100, 200, 400 and so on.
        assertEquals(9, kept.length);
        // the odd height goes first, then the earliest peaks
        assertEquals(100, kept[0].getPoint());
        assertEquals(400, kept[2].getPoint());
    }

    @Test
    public void localSouthernSizesBetweenStandardPeaks() throws Exception {
        LocalSouthernSlopeAlgorithm ls = new LocalSouthernSlopeAlgorithm();
        // Within the standard, sizes come back within half a base.
        assertEquals(SlopeAlgorithm.SLOPE_CALC_SUCCESS, ls.getSlope(fsa, new DefaultPeakAlgorithm().getPeaks(fsa, 4), "GS500"));
        assertEquals(120, ls.getSize(peak(120)), 0.5);
        assertEquals(345, ls.getSize(peak(345)), 0.5);
        assertEquals(495, ls.getSize(peak(495)), 0.5);
        // before the first standard peak the size is scaled from the origin, past the last none
        assertEquals(Chromat.point(20) * 35f / Chromat.point(35), ls.getSize(peak(20)), 1);
        // 505 lies past the last GS500 size of 500, so it gets -1.
        assertEquals(-1, ls.getSize(peak(505)), 0);
        // with the first two standard peaks missing, the scale comes from the 75 peak
        FSAPeak[] found = new DefaultPeakAlgorithm().getPeaks(fsa, 4);
        LocalSouthernSlopeAlgorithm late = new LocalSouthernSlopeAlgorithm();
        // Dropping the first two found peaks, at 35 and 50, leaves the 75 peak first.
        late.getSlope(fsa, Arrays.copyOfRange(found, 2, found.length), "GS500");
        assertEquals(Chromat.point(60) * 75f / Chromat.point(75), late.getSize(peak(60)), 1);
        // Two peaks are too few for GS500, so the calculation fails.
        assertEquals(SlopeAlgorithm.SLOPE_CALC_FAILED, new LocalSouthernSlopeAlgorithm().getSlope(fsa, new FSAPeak[] {peak(35), peak(50)}, "GS500"));
    }

    @Test
    public void collinearStandardPeaksSizeNothing() {
        LocalSouthernSlopeAlgorithm ls = new LocalSouthernSlopeAlgorithm();
        FSAPeak[] linear = new FSAPeak[16];
        // Each standard peak sits at exactly 10 times its size, so all of them lie on one line.
        // The slope succeeds, but a peak at point 1200 sizes to 0.
        for (int i = 0; i < 16; i++) linear[i] = new FSAPeak(4, 10 * Chromat.GS500[i], 1000, 0, 0, 0, 0, 0, 0);
        assertEquals(SlopeAlgorithm.SLOPE_CALC_SUCCESS, ls.getSlope(fsa, linear, "GS500"));
        assertEquals(0, ls.getSize(new FSAPeak(1, 1200, 1000, 0, 0, 0, 0, 0, 0)), 0);
    }

    @Test
    public void generatePeaksSizesEveryTraceAndDropsUnsizedPeaks() throws Exception {
        // Peaks are found and sized on every trace, and only sized peaks are kept. Trace 1 keeps
        // one, at 120, and the 520 peak past the standard goes. Trace 2 keeps none, and trace 4
        // keeps all 16, the fifth sized 139.
        assertTrue(Peaks.generatePeaks(null, fsa, new DefaultPeakAlgorithm(), new LocalSouthernSlopeAlgorithm(), 4, true, null));
        assertEquals(1, fsa.getPeakLength(1));
        assertEquals(120, fsa.getPeak(1, 0, 1)[0].getSize(), 0.5);
        assertEquals(16, fsa.getPeakLength(4));
        assertEquals(139f, fsa.getPeak(4, 4, 1)[0].getSize(), 0);
        assertEquals(0, fsa.getPeakLength(2));
        // saved peaks, then none found on trace 1: the count follows the new, empty set
        File out = tmp.newFile("peaks.fsa");
        // Peaks written with the file read back, so trace 1 still has one.
        fsa.write(out);
        FSAParser saved = new FSAParser(new FileResource(out));
        assertEquals(1, saved.getPeakLength(1));
        // After an empty array is set, the count follows the new set and getPeak returns nothing.
        saved.setPeaks(1, new FSAPeak[0]);
        assertEquals(0, saved.getPeak(1, 0, saved.getPeakLength(1)).length);
    }
}
