package com.aldetor.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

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
        assertEquals("A[AG][CT][ACGT].{1}N[AC][AT][CG][GT][ACG][ACT][AGT][CGT]", Frame.getIUBRegex("ARYX*NMWSKVHDB"));
    }

    static final String BASES = "TCAG";
    static final String STANDARD = "FFLLSSSSYY**CC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG";

    @Test
    public void everyTableTranslatesAllCodons() {
        String[][] differences = {{"1", ""}, {"2", "AGA*AGG*ATAMTGAW"}, {"3", "ATAMCTTTCTCTCTATCTGTTGAW"},
            {"4", "TGAW"}, {"5", "AGASAGGSATAMTGAW"}, {"6", "TAAQTAGQ"}, {"9", "AAANAGASAGGSTGAW"},
            {"10", "TGAC"}, {"12", "CTGS"}, {"13", "AGAGAGGGATAMTGAW"}, {"14", "AAANAGASAGGSTAAYTGAW"}, {"15", "TAGQ"}};
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < 64; i++)
            all.append(BASES.charAt(i / 16)).append(BASES.charAt(i / 4 % 4)).append(BASES.charAt(i % 4));
        SEQParser parser = new SEQParser();
        parser.setSequence(all.toString().toCharArray());
        Protein protein = new Protein(parser);
        for (String[] table : differences) {
            Map<String, Character> code = new HashMap<>();
            for (int i = 0; i < 64; i++) code.put(all.substring(3 * i, 3 * i + 3), STANDARD.charAt(i));
            for (int i = 0; i < table[1].length(); i += 4) code.put(table[1].substring(i, i + 3), table[1].charAt(i + 3));
            StringBuilder expected = new StringBuilder();
            for (int i = 0; i < 64; i++) expected.append(code.get(all.substring(3 * i, 3 * i + 3)));
            protein.setCode(Integer.parseInt(table[0]));
            assertEquals("table " + table[0], expected.toString(), new String(protein.getTranslation()));
        }
    }

    @Test
    public void readingFramesReverseComplementAndEdits() {
        SEQParser parser = new SEQParser();
        parser.setSequence("ATGAAATGGTAAN".toCharArray());
        Protein protein = new Protein(parser);
        assertEquals("MKW*", new String(protein.getTranslation()));
        protein.setReadingFrame(1);
        assertEquals("*NG-", new String(protein.getTranslation()));
        protein.setReadingFrame(2);
        assertEquals("EMV", new String(protein.getTranslation()));
        protein.setReadingFrame(0);
        protein.setReverseComplement(true);
        assertEquals("-TIS", new String(protein.getTranslation()));
        parser.setSequence("TTTCCC".toCharArray());
        assertEquals("GK", new String(protein.getTranslation()));
    }

    @Test
    public void mutationScanFindsSecondaryPeaks() throws Exception {
        char[] extra = new char[12];
        extra[5] = 'T';
        String seq = "ACGACGACGACG";
        File f = Chromat.abi(tmp.newFile("m.ab1"), seq, extra, seq);
        ABIParser abi = new ABIParser(new FileResource(f));
        assertEquals("[Secondary Peak: 6]", str(Mutations.scan(abi, 0, 11, 40, 0)));
        assertEquals("[]", str(Mutations.scan(abi, 0, 11, 70, 0)));
        assertEquals("[]", str(Mutations.scan(abi, 0, 11, 40, 1001)));
        assertEquals("[]", str(Mutations.scan(abi, 0, 5, 40, 0)));
        // out-of-range bounds fall back to the whole file
        assertEquals("[Secondary Peak: 6]", str(Mutations.scan(abi, -1, 99, 40, 0)));
    }

    static String str(MutationResult[] results) {
        return java.util.Arrays.toString(results);
    }
}
