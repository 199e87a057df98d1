/*
 * Round-trips chromatogram files through the ABI and SCF parsers. Each test builds an input with
 * Chromat in its own temporary folder, then reads or edits it through a parser over a
 * FileResource. It writes the result and reopens the output with a new parser to check what was
 * kept. Edits change the edited calls and positions while the raw calls stay; a write clears the
 * changed flag, and revert drops unsaved values. The last tests cover SCF version 2 samples, an
 * SCF inside an AppleSingle wrapper, and which bytes a PartialFileResource reads.
 */
package com.aldetor.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Chromat;

/** Reading, editing and writing ABI and SCF files in part 002. */
public class ParserRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fourteen bases; the edit traces below start from this sequence.
     */
    static final String SEQ = "ACGTACGTACGTAC";

    /**
     * Maps base indexes to the trace positions Chromat gives them, narrowed to short to match the
     * parsers' base arrays; positions(0, 1) is {pos(0), pos(1)}.
     */
    static short[] positions(int... bases) {
        short[] p = new short[bases.length];
        for (int i = 0; i < bases.length; i++) p[i] = (short) Chromat.pos(bases[i]);
        return p;
    }

    @Test
    public void abiEditsAndStringsSurviveAWrite() throws Exception {
        File in = Chromat.abi(tmp.newFile("in.ab1"), SEQ, null, SEQ);
        ABIParser p = new ABIParser(new FileResource(in));
        assertEquals(12.5f, p.getFloatRecord("SPAC1")[0], 0);
        p.getBase(0, p.getBaseLength());
        // Position pos(0)+5 counts as base 0 and pos(0)+7 as base 1, so an insert at pos(0)+6
        // lands between them, at index 1.
        assertEquals(0, p.getBaseAt((short) (Chromat.pos(0) + 5)));
        assertEquals(1, p.getBaseAt((short) (Chromat.pos(0) + 7)));
        // the edited positions are not read yet when the base goes in
        p.insertBase((short) (Chromat.pos(0) + 6), 'G');
        // Trace of the edits: inserting G at index 1 gives AGCGTACGTACGTAC, removing index 3 drops
        // a G to give AGCTACGTACGTAC, and setting base 0 to T gives TGCTACGTACGTAC, as asserted
        // after the reopen.
        p.removeBase(3);
        p.setBase(0, 'T');
        p.setSampleName("a much longer sample name");
        p.setComment("ok");
        assertTrue(p.isChanged());
        File out = new File(tmp.getRoot(), "out.ab1");
        p.write(out);
        assertFalse(p.isChanged());

        ABIParser r = new ABIParser(new FileResource(out));
        assertEquals("TGCTACGTACGTAC", new String(r.getEditedSequence(0, r.getEditedSequenceLength())));
        // Only the edited calls change; the raw sequence reads back exactly as it was written.
        assertEquals(SEQ, new String(r.getSequence(0, r.getSequenceLength())));
        short[] edited = r.getEditedBase(0, r.getEditedBaseLength());
        // The edited positions go from pos(0..13) to pos(0), pos(0)+6, pos(1), pos(2), pos(3)...
        // and then lose pos(2), so index 3 holds pos(3).
        assertEquals(Chromat.pos(0) + 6, edited[1]);
        assertEquals(Chromat.pos(3), edited[3]);
        assertArrayEquals(positions(0, 1, 2, 3), r.getBase(0, 4));
        assertEquals("a much longer sample name", r.getSampleName());
        assertEquals("ok", r.getComment());
        assertEquals("A01", r.getWellID());
        // Base 2 of SEQ is G, and the G trace at that base's position reads 1000 in the written
        // file.
        assertEquals(1000, r.getTrace('G', Chromat.pos(2), 1)[0]);
        // a reverted file drops an unsaved well and lane
        r.setWellID("B07");
        r.setLane(9);
        r.revert();
        assertEquals("A01", r.getWellID());
        assertEquals(3, r.getLane());
    }

    @Test
    public void scfVersion3EditsAndTracesSurviveAWrite() throws Exception {
        File in = Chromat.scf(tmp.newFile("in.scf"), SEQ, null, "n1");
        SCFParser fresh = new SCFParser(new FileResource(in));
        // positions not read yet are looked up and inserted at, here right after a called base
        assertEquals(3, fresh.getBaseAt((short) Chromat.pos(3)));
        // A new parser again, so the insert below also meets positions that have not been read.
        fresh = new SCFParser(new FileResource(in));
        fresh.insertBase((short) Chromat.pos(0), 'T');
        // The T goes in after base 0, at index 1, and takes base 0's position pos(0).
        assertEquals("AT" + SEQ.substring(1), new String(fresh.getSequence(0, fresh.getSequenceLength())));
        assertEquals(Chromat.pos(0), fresh.getBase(1, 1)[0]);
        SCFParser p = new SCFParser(new FileResource(in));
        int[][] t = Chromat.traces(SEQ, null);
        // Raw trace channels count from 1 while Chromat's arrays count from 0, so channel 2
        // matches t[1] and channel 4 matches t[3].
        assertArrayEquals(t[1], p.getRawTrace(2, 0, p.getRawTraceLength(2)));
        assertEquals(30, p.getConfidence(0, 1)[0]);
        p.removeBase(0);
        // After base 0 is removed the sequence is CGTACGTACGTAC, with pos(4) and pos(5) at indexes
        // 3 and 4. pos(4)+6 falls between them, so T goes in at index 4, and setting base 0 to G
        // yields GGTATCGTACGTAC.
        p.insertBase((short) (Chromat.pos(4) + 6), 'T');
        p.setBase(0, 'G');
        File out = new File(tmp.getRoot(), "out.scf");
        p.write(out);

        SCFParser r = new SCFParser(new FileResource(out));
        assertEquals("GGTATCGTACGTAC", new String(r.getSequence(0, r.getSequenceLength())));
        assertEquals(Chromat.pos(4) + 6, r.getBase(4, 1)[0]);
        assertEquals("n1", r.getComment("NAME"));
        assertArrayEquals(t[3], r.getRawTrace(4, 0, r.getRawTraceLength(4)));
        // qualities are saved; the inserted base has none
        assertEquals(0, r.getConfidence(4, 1)[0]);
        assertEquals(30, r.getConfidence(5, 1)[0]);
    }

    @Test
    public void scfVersion2Samples() throws Exception {
        File f = tmp.newFile("v2.scf");
        Files.write(f.toPath(), Chromat.scf2(new int[][] {{1, 5, 9}, {2, 6, 10}, {3, 7, 11}, {4, 8, 200}}, new int[] {1, 2}, "GT"));
        SCFParser p = new SCFParser(new FileResource(f));
        assertEquals("GT", new String(p.getSequence(0, 2)));
        assertArrayEquals(new int[] {4, 8, 200}, p.getRawTrace(4, 0, 3));
        assertArrayEquals(new short[] {1, 2}, p.getBase(0, 2));
        assertEquals(30, p.getConfidence(0, 1)[0]);
    }

    @Test
    public void scfAfterABinaryHeaderReadsItsQualitiesThere() throws Exception {
        byte[] scf = Chromat.scf2(new int[][] {{1, 5, 9}, {2, 6, 10}, {3, 7, 11}, {4, 8, 200}}, new int[] {1, 2}, "GT");
        // an AppleSingle header whose entry 1, the data fork, holds the SCF file
        ByteBuffer wrapped = ByteBuffer.allocate(38 + scf.length).putInt(0x00051600).putInt(0x00020000);
        wrapped.position(24);
        // At offset 24 comes the entry count 1, then one entry: id 1, data at offset 38 (26 header
        // bytes plus this 12-byte entry) and the SCF's length, followed by the SCF itself.
        wrapped.putShort((short) 1).putInt(1).putInt(38).putInt(scf.length).put(scf);
        File f = tmp.newFile("wrapped.scf");
        Files.write(f.toPath(), wrapped.array());
        SCFParser p = new SCFParser(new FileResource(f));
        assertEquals("GT", new String(p.getSequence(0, 2)));
        // Both quality values come from the embedded SCF 38 bytes in, not from the start of the
        // file.
        assertEquals(30, p.getConfidence(0, 1)[0]);
        assertEquals(40, p.getConfidence(1, 1)[0]);
    }

    @Test
    public void fileResourcesReadOnlyTheirOwnBytes() throws Exception {
        File missing = new File(tmp.getRoot(), "missing.ab1");
        try {
            new FileResource(missing);
            fail("a missing file opened");
        } catch (FileNotFoundException e) {
            // The failed open does not create the file.
            assertFalse(missing.exists());
        }
        File f = tmp.newFile("two.fasta");
        Files.write(f.toPath(), ">a\nACGTACGT\n>b\n".getBytes());
        // a block ending inside the second line stops there
        PartialFileResource block = new PartialFileResource(f, 0, 5);
        assertEquals(">a", block.getLine());
        assertEquals("ACG", block.getLine());
        assertNull(block.getLine());
    }
}
