/*
 * Checks rules that need no window: the IUB pattern conversion, translation in each reading frame
 * and on the reverse strand, and the secondary-peak scan over a synthetic ABI file.
 */
package com.aldetor.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.aldetor.analysis.MutationResult;
import com.aldetor.analysis.Mutations;
import com.aldetor.io.ABIParser;
import com.aldetor.io.FileResource;
import com.aldetor.io.Protein;
import com.aldetor.io.SEQParser;

import testutil.Chromat;

/** IUB search patterns, protein translation and the mutation scan. */
public class SequenceRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void iubCodesBecomeCharacterClasses() {
        // Each IUB code becomes its set of bases and * becomes a single any-character. X becomes
        // all four bases, while N stays a literal N.
        assertEquals("A[AG][CT][ACGT].{1}N[AC][AT][CG][GT][ACG][ACT][AGT][CGT]", Frame.getIUBRegex("ARYX*NMWSKVHDB"));
    }

    @Test
    public void readingFramesReverseComplementAndEdits() {
        SEQParser parser = new SEQParser();
        parser.setSequence("ATGAAATGGTAAN".toCharArray());
        Protein protein = new Protein(parser);
        // ATG AAA TGG TAA gives MKW*, and the lone trailing N is dropped.
        assertEquals("MKW*", new String(protein.getTranslation()));
        protein.setReadingFrame(1);
        assertEquals("*NG-", new String(protein.getTranslation()));
        protein.setReadingFrame(2);
        assertEquals("EMV", new String(protein.getTranslation()));
        protein.setReadingFrame(0);
        protein.setReverseComplement(true);
        // The reverse complement NTTACCATTTCAT reads as NTT ACC ATT TCA, which gives -TIS.
        assertEquals("-TIS", new String(protein.getTranslation()));
        parser.setSequence("TTTCCC".toCharArray());
        // A sequence replaced after setup is picked up on the next translation: TTTCCC reversed
        // and complemented is GGGAAA, which gives GK.
        assertEquals("GK", new String(protein.getTranslation()));
    }

    @Test
    public void mutationScanFindsSecondaryPeaks() throws Exception {
        char[] extra = new char[12];
        // Base 5 (a G) gets a 600-high T peak under its 1000-high primary peak, which the scan
        // reports as 1-based position 6.
        extra[5] = 'T';
        String seq = "ACGACGACGACG";
        File f = Chromat.abi(tmp.newFile("m.ab1"), seq, extra, seq);
        ABIParser abi = new ABIParser(new FileResource(f));
        assertEquals("[Secondary Peak: 6]", str(Mutations.scan(abi, 0, 11, 40, 0)));
        // The secondary peak is 60 per cent of the primary. A limit of 40 reports it, and 70 does
        // not.
        assertEquals("[]", str(Mutations.scan(abi, 0, 11, 70, 0)));
        // A limit of 1001 is just above the 1000 peak height, and it reports nothing.
        assertEquals("[]", str(Mutations.scan(abi, 0, 11, 40, 1001)));
        // A range ending at 5 does not report the peak at base 5.
        assertEquals("[]", str(Mutations.scan(abi, 0, 5, 40, 0)));
        // out-of-range bounds fall back to the whole file
        assertEquals("[Secondary Peak: 6]", str(Mutations.scan(abi, -1, 99, 40, 0)));
    }

    static String str(MutationResult[] results) {
        return java.util.Arrays.toString(results);
    }
}
