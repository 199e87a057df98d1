/*
 * Checks the reading rules under SeqFileRecord and under the mutable sequence and trace. These are
 * the SCF version 2 and 3 sample coding, the contents of an ABI record, right-aligned shorter
 * edited calls, rejection of files that cannot be read, the slope and deviation math, and reverse
 * complement and first edits as DisplayAttributes steers them. Chromat builds each file, either on
 * disk in a temporary folder, read through read, or as bytes read from memory.
 */
package aldetor.read;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import aldetor.graph.DisplayAttributes;
import testutil.Chromat;

/** The rules part 001's reading, editing and reverse complement rest on. */
public class ReadRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static SeqFileRecord read(File f) throws Exception {
        return new SeqFileRecord(new FileInputStream(f), f.getName());
    }

    @Test
    public void scfOneByteSamplesInterleavedOrDeltaCoded() throws Exception {
        // The version 3 samples reach only 60, while the version 2 samples go up to 200. Both read
        // back exactly, with the calls GT at positions 1 and 2.
        int[][] acgt = {{1, 5, 9}, {2, 6, 10}, {3, 7, 11}, {4, 8, 60}};
        byte[] v2 = Chromat.scf2(new int[][] {{1, 5, 9}, {2, 6, 10}, {3, 7, 11}, {4, 8, 200}}, new int[] {1, 2}, "GT");
        SeqFileRecord r = new SeqFileRecord(new ByteArrayInputStream(v2), "v2.scf");
        assertEquals("GT", new String(r.getSequence().getSequence()));
        assertArrayEquals(new int[] {1, 5, 9}, r.getTrace().getATrace());
        assertArrayEquals(new int[] {4, 8, 200}, r.getTrace().getTTrace());
        // getBase(false) gives the call positions as stored.
        assertArrayEquals(new int[] {1, 2}, r.getTrace().getBase(false));
        SeqFileRecord v3 = new SeqFileRecord(new ByteArrayInputStream(Chromat.scf3(acgt, new int[] {1, 2}, "GT")), "v3.scf");
        assertArrayEquals(acgt[3], v3.getTrace().getTTrace());
        assertArrayEquals(new int[] {1, 2}, v3.getTrace().getBase(false));
    }

    @Test
    public void abiRecordsFollowTheDyeOrder() throws Exception {
        File f = Chromat.abi(tmp.newFile("a.ab1"), "ACGTA", null, "ACGTC");
        SeqFileRecord r = read(f);
        assertEquals(SeqFileRecord.TYPE_ABI, r.getType());
        // Index 2 of Chromat.traces is the G channel, and the record's G trace matches it.
        assertArrayEquals(Chromat.traces("ACGTA", null)[2], r.getTrace().getGTrace());
        assertEquals("KB.mob", r.getPrimer());
        // The comment is four copies of a 42-character sentence, 168 characters in all, and it
        // reads back whole.
        assertEquals("a run comment longer than 127 characters. ".repeat(4), r.getComment());
        assertEquals("12", r.getFirstPeak());
        ABIRead read = new ABIRead(r);
        assertEquals(Calendar.MARCH, read.getDate(false).get(Calendar.MONTH));
        assertEquals(5, read.getDate(true).get(Calendar.DAY_OF_MONTH));
        assertEquals(2026, read.getDate(true).get(Calendar.YEAR));
    }

    @Test
    public void shorterEditedCallsAreRightAligned() throws Exception {
        // GTACGT is two shorter than the eight calls, so it gets two leading spaces that line up
        // its end with theirs.
        SeqFileRecord r = read(Chromat.abi(tmp.newFile("a.ab1"), "ACGTACGT", null, "GTACGT"));
        assertEquals("  GTACGT", new String(r.getSequence().getEdited()));
        SeqFileRecord same = read(Chromat.abi(tmp.newFile("b.ab1"), "ACGTACGT", null, "ACGTACGT"));
        // Edited calls that equal the calls leave no edited sequence.
        assertNull(same.getSequence().getEdited());
    }

    @Test
    public void unknownFilesHoldNoGraph() throws Exception {
        SeqFileRecord r = new SeqFileRecord(new ByteArrayInputStream("hello world".getBytes()), "x.txt");
        assertEquals(SeqFileRecord.TYPE_UNKNOWN, r.getType());
        // A text file has no graph data, and neither has an ABI file that lacks its last 100
        // bytes.
        assertFalse(r.loadGraphData());
        // an ABI file cut short before its tag directory
        byte[] abi = Files.readAllBytes(Chromat.abi(tmp.newFile("a.ab1"), "ACGT", null, "ACGT").toPath());
        SeqFileRecord cut = new SeqFileRecord(new ByteArrayInputStream(Arrays.copyOf(abi, abi.length - 100)), "cut.ab1");
        assertFalse(cut.loadGraphData());
    }

    @Test
    public void slopeIsTheSameWhereverTheSamplesLie() {
        int[] a = new int[10000];
        // The ramp 0, 10, 20, 30, 40 lies both at 5 and at 9300 of a 10000-sample trace. Both
        // places give a slope of 10, the rise per sample.
        for (int i = 0; i < 5; i++) a[5 + i] = a[9300 + i] = 10 * i;
        MutableTrace t = new MutableTrace(new Trace(a, a, a, a, new int[] {5}, new int[] {5}));
        assertEquals(10, SeqMath.slope(t, 'A', 5, false));
        assertEquals(10, SeqMath.slope(t, 'A', 9300, false));
    }

    @Test
    public void deviationOfStrongSignals() {
        int[] a = new int[20];
        // Every other sample is 30000 and the rest are 0; the deviation at 5 is 15000, half that
        // swing.
        for (int i = 0; i < a.length; i += 2) a[i] = 30000;
        MutableTrace t = new MutableTrace(new Trace(a, a, a, a, new int[] {5}, new int[] {5}));
        assertEquals(15000, SeqMath.deviation(t, 'A', 5));
    }

    @Test
    public void reverseComplementOfCallsAndTraces() {
        DisplayAttributes da = new DisplayAttributes();
        // The calls end in N, and the edited copy ends in T.
        MutableSequence s = new Sequence("AACGN".toCharArray(), "AACGT".toCharArray()).getMutableSequence();
        s.setAttributes(da);
        MutableTrace t = new MutableTrace(new Trace(new int[] {1, 2, 3, 4}, new int[4], new int[4],
                new int[] {9, 8, 7, 6}, new int[] {0, 1}, new int[] {0, 1}));
        t.setAttributes(da);
        // AACGN turns into NCGTT. The A trace becomes the reversed T trace 6, 7, 8, 9. In a
        // four-sample trace a position p maps to 3 − p, so the calls at 0 and 1 become 2 and 3.
        da.setReverseComplement(true);
        assertEquals("NCGTT", new String(s.getFinal()));
        assertArrayEquals(new int[] {6, 7, 8, 9}, t.getATrace());
        assertArrayEquals(new int[] {2, 3}, t.getBase());
        da.setEdited(true);
        // With Edited on, AACGT is reverse complemented instead, giving ACGTT.
        assertEquals("ACGTT", new String(s.getFinal()));
        // Index 0 of the reversed view is the last raw base, so the raw edited AACGT becomes
        // AACGG.
        s.setValue('G', 0);
        assertEquals("AACGG", new String(s.getFinalRaw()));
    }

    @Test
    public void firstEditCopiesTheCallsAndSwitchesToEdited() {
        DisplayAttributes da = new DisplayAttributes();
        MutableSequence s = new Sequence("ACGT".toCharArray()).getMutableSequence();
        s.setAttributes(da);
        // The first edit copies the calls into an edited sequence, puts T at index 1 and turns
        // Edited on, while the calls stay ACGT.
        s.setValue('T', 1);
        assertEquals("ATGT", new String(s.getFinal()));
        assertEquals("ACGT", new String(s.getSequence()));
        da.setEdited(false);
        assertEquals("ACGT", new String(s.getFinal()));
        // an existing edited copy is left alone while the original is shown
        s.setValue('A', 0);
        assertEquals("ATGT", new String(s.getEdited()));
        assertEquals(Arrays.toString("ATGT".toCharArray()), Arrays.toString(s.getFinalRaw()));
        // a sequence shown without display attributes takes its edits as well
        MutableSequence plain = new Sequence("ACGT".toCharArray()).getMutableSequence();
        // With no DisplayAttributes set, the edit still goes into a new edited copy.
        plain.setValue('T', 1);
        assertEquals("ATGT", new String(plain.getEdited()));
    }
}
