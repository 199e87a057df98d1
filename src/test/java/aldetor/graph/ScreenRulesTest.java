/*
 * Checks the screening rules of ScreenPrompt.process on small ABI chromatograms that Chromat.abi
 * writes into a temporary folder. load writes the file, reads it back as a SeqFileRecord and takes
 * its mutable trace with new display attributes. screen then runs process with one set of
 * conditions and prints the hits as text such as "[5]", so a whole result is checked by one
 * assertion. load must run before screen, because screen reads the record and trace fields that
 * load sets.
 */
package aldetor.graph;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import aldetor.read.MutableTrace;
import aldetor.read.SeqFileRecord;
import testutil.Chromat;

/** The screening rules of ScreenPrompt.process. */
public class ScreenRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    SeqFileRecord record;
    MutableTrace trace;

    void load(String seq, char[] extra) throws Exception {
        // The same sequence is passed as the calls and as the edited calls; extra gives, by
        // zero-based index, the letter of a second peak under a base, or none when null.
        File f = Chromat.abi(tmp.newFile(), seq, extra, seq);
        record = new SeqFileRecord(new FileInputStream(f), f.getName());
        trace = record.getTrace().getMutableTrace();
        trace.setAttributes(new DisplayAttributes());
    }

    /**
     * The arguments go in order into ScreenConditions: the secondary, slope, deviation and noise
     * switches, the base range begin to end, a false flag, then the three thresholds.
     */
    String screen(boolean sec, boolean slope, boolean dev, boolean noise, int begin, int end, int secPct, int slopeMin, int devMin) {
        return Arrays.toString(ScreenPrompt.process(record, trace,
                new ScreenConditions(sec, slope, dev, noise, begin, end, false, secPct, slopeMin, devMin)).toIntArray());
    }

    @Test
    public void secondaryPeaksAboveTheThreshold() throws Exception {
        char[] extra = new char[12];
        // A second T peak under index 4 shows up as a hit at base 5, so hits count bases from 1.
        extra[4] = 'T';
        load("ACGACGACGACG", extra);
        // the second peak is 600 of 1000: found at 40 %, not at 70 %
        assertEquals("[5]", screen(true, false, false, true, 1, 100, 40, 0, 0));
        assertEquals("[]", screen(true, false, false, true, 1, 100, 70, 0, 0));
        // range: bases 1 to 4 leave base 5 out
        assertEquals("[]", screen(true, false, false, true, 1, 4, 40, 0, 0));
    }

    @Test
    public void everyEnabledTestMustPass() throws Exception {
        // Ten bases screened from base 2 give the nine hits 2 to 10 when every base passes.
        load("ACGTACGTAC", null);
        // sharp peaks: slope over 5 samples is about 190, deviation about 290
        assertEquals("[2, 3, 4, 5, 6, 7, 8, 9, 10]", screen(false, true, false, false, 2, 100, 0, 150, 0));
        // The minimum of 250 is above the slope of about 190 at every peak, so no base passes.
        assertEquals("[]", screen(false, true, false, false, 2, 100, 0, 250, 0));
        assertEquals("[2, 3, 4, 5, 6, 7, 8, 9, 10]", screen(false, false, true, false, 2, 100, 0, 0, 250));
        // Slope passes at 150 but deviation fails at 400, so no base passes both.
        assertEquals("[]", screen(false, true, true, false, 2, 100, 0, 150, 400));
        // No base here has a second peak, so the secondary test fails every base even though slope
        // passes.
        assertEquals("[]", screen(true, true, false, false, 2, 100, 40, 150, 0));
    }

    @Test
    public void noiseFilterSkipsWeakBases() throws Exception {
        load("ACGTACGT", null);
        // Each channel drops to a twentieth, so a slope of about 190 becomes about 9.5, which
        // still passes the minimum of 5.
        for (int[] t : new int[][] {trace.getATrace(), trace.getCTrace(), trace.getGTrace(), trace.getTTrace()})
            for (int i = 0; i < t.length; i++) t[i] /= 20;
        assertEquals("[2, 3, 4, 5, 6, 7, 8]", screen(false, true, false, false, 2, 100, 0, 5, 0));
        assertEquals("[]", screen(false, true, false, true, 2, 100, 0, 5, 0));
    }
}
