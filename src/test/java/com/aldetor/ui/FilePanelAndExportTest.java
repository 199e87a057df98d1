/*
 * Checks the plain sequence panels and the export dialog through the Viewer. FASTA and SEQ files
 * are opened, edited in their FASTAPane and comment dialogs, and read back through the parser.
 * Chromatograms are exported to SCF, FASTA and SEQ files or merged into one FASTA database, and
 * the results are opened again. shows() and sequence() read what the panel and parser hold,
 * export() walks the Export dialog, and every test closes its windows afterwards.
 */
package com.aldetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.aldetor.Viewer;
import com.aldetor.ViewerFilesTest;
import com.aldetor.io.ABIParser;
import com.aldetor.io.FASTAParser;
import com.aldetor.io.SCFParser;
import com.aldetor.io.SEQParser;
import com.aldetor.io.SequenceParser;

import testutil.Chromat;
import testutil.Gui;

/** The FASTA and SEQ panel's jobs, and exporting a trace file to the other formats. */
public class FilePanelAndExportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void close() throws Exception {
        Gui.closeAll();
    }

    static boolean shows(java.awt.Container c, String text) {
        // True when any text component under c holds exactly this text; a partial match does not
        // count.
        return !Gui.all(c, JTextComponent.class, t -> text.equals(t.getText())).isEmpty();
    }

    static String sequence(SequenceParser p) throws Exception {
        return new String(p.getSequence(0, p.getSequenceLength()));
    }

    @Test
    public void fastaPanelEditsTheSequenceAndTheComments() throws Exception {
        File f = tmp.newFile("edit.fasta");
        Files.write(f.toPath(), ">first comment\nACGT\n".getBytes());
        Viewer v = ViewerFilesTest.open(f);
        FASTAParser p = (FASTAParser) v.parser;
        // The panel names the format and shows the length, 4 bases.
        assertTrue(shows(v.getContentPane(), "NCBI FASTA") && shows(v.getContentPane(), "4"));
        FASTAPane pane = Gui.find(v.getContentPane(), FASTAPane.class, x -> true);
        Gui.run(() -> {
            pane.setCaretPosition(0);
            // Inserting TT at caret 0 goes straight into the parser, giving TTACGT and marking the
            // file changed.
            pane.replaceSelection("TT");
        });
        assertEquals("TTACGT", sequence(p));
        assertTrue(p.isChanged());
        JButton edit = Gui.find(v.getContentPane(), JButton.class, b -> "Comments".equals(b.getActionCommand()));
        Gui.later(edit::doClick);
        // Cancel keeps the old comment.
        Gui.click(Gui.dialog("Edit Comments"), "Cancel");
        assertEquals("first comment", p.getComments());
        Gui.later(edit::doClick);
        Gui.answer("Edit Comments", "second comment");
        assertEquals("second comment", p.getComments());
        assertTrue(shows(v.getContentPane(), "second comment"));
    }

    @Test
    public void seqPanelEditsTheSequence() throws Exception {
        File f = tmp.newFile("edit.seq");
        Files.write(f.toPath(), "ACGT".getBytes());
        Viewer v = ViewerFilesTest.open(f);
        assertTrue(shows(v.getContentPane(), "Sequence File"));
        FASTAPane pane = Gui.find(v.getContentPane(), FASTAPane.class, x -> true);
        Gui.run(() -> {
            // Selecting 1 to 3 covers CG, so deleting it leaves AT.
            pane.select(1, 3);
            pane.replaceSelection("");
        });
        assertEquals("AT", sequence((SEQParser) v.parser));
    }

    @Test
    public void chromatInfoEditsTheSampleName() throws Exception {
        Viewer v = ViewerFilesTest.open(Chromat.abi(tmp.newFile("name.ab1"), "ACGTACGT", null, "ACGTACGT"));
        Gui.later(() -> Gui.item(v.frame.getJMenuBar(), "Chromat Info").doClick());
        JDialog info = Gui.dialog("Chromat Info");
        Gui.later(() -> Gui.find(info, JButton.class, b -> "Sample name".equals(b.getActionCommand())).doClick());
        Gui.answer("Edit Sample Name", "renamed");
        assertEquals("renamed", ((ABIParser) v.parser).getSampleName());
        // The open info dialog also shows the new name.
        assertTrue(shows(info, "renamed"));
        Gui.run(info::dispose);
    }

    void export(Viewer v, File dir, boolean subFolders, boolean database) throws Exception {
        Gui.later(() -> Gui.item(v.frame.getJMenuBar(), "Export...").doClick());
        JDialog d = Gui.dialog("Export");
        Gui.run(() -> {
            if (database) {
                // doClick toggles, so these three clicks flip each box from its starting state;
                // the merge test relies on the result, db.fasta and no FASTA folder.
                Gui.find(d, JCheckBox.class, c -> c.getText().startsWith("All available")).doClick();
                Gui.find(d, JCheckBox.class, c -> c.getText().startsWith("NCBI FASTA")).doClick();
                Gui.find(d, JCheckBox.class, c -> c.getText().startsWith("Merge")).doClick();
            }
            JCheckBox sub = Gui.find(d, JCheckBox.class, c -> c.getText().startsWith("Create sub-folders"));
            // Clicked only when its state differs, so the box ends up matching subFolders whatever
            // state it started in.
            if (sub.isSelected() != subFolders) sub.doClick();
        });
        Gui.later(() -> Gui.button(d, "Export").doClick());
        Gui.choose("Export to...", dir);
        // A second dialog titled Export follows the folder choice and is closed with OK.
        Gui.click(Gui.dialog("Export"), "OK");
    }

    @Test
    public void exportWritesScfFastaAndSeqFilesThatOpenAgain() throws Exception {
        Viewer v = ViewerFilesTest.open(Chromat.abi(tmp.newFile("exp.ab1"), "ACGTNACGTA", null, "ACGTCACGTA"));
        File dir = tmp.newFolder("out");
        export(v, dir, true, false);
        Gui.closeAll();
        Viewer scf = ViewerFilesTest.open(new File(dir, "SCF/exp.scf"));
        // The exported sequence is ACGTCACGTA, the fourth Chromat argument, with C at index 4
        // where the second argument has N.
        assertEquals("ACGTCACGTA", sequence((SCFParser) scf.parser));
        // The sample name Chromat wrote becomes the SCF NAME comment and the FASTA comment line.
        assertEquals("sample-7", ((SCFParser) scf.parser).getComment("NAME"));
        Gui.closeAll();
        Viewer fasta = ViewerFilesTest.open(new File(dir, "FASTA/exp.fasta"));
        assertEquals("ACGTCACGTA", sequence((FASTAParser) fasta.parser));
        assertEquals("sample-7", ((FASTAParser) fasta.parser).getComments());
        Gui.closeAll();
        Viewer seq = ViewerFilesTest.open(new File(dir, "SEQ/exp.seq"));
        assertEquals("ACGTCACGTA", sequence((SEQParser) seq.parser));
    }

    @Test
    public void exportMergesIntoAFastaDatabase() throws Exception {
        Viewer v = ViewerFilesTest.open(Chromat.scf(tmp.newFile("db.scf"), "GGGTTTAAAC", null, "scf-1"));
        File dir = tmp.newFolder("out");
        export(v, dir, false, true);
        // The header is the SCF's NAME comment, scf-1, followed by the sequence and a blank line;
        // the database is named after the source file.
        assertEquals(">scf-1\nGGGTTTAAAC\n\n", new String(Files.readAllBytes(new File(dir, "db.fasta").toPath())));
        // listFiles returns null because no FASTA folder was created.
        assertNull(new File(dir, "FASTA").listFiles());
        Gui.closeAll();
        assertEquals("GGGTTTAAAC", sequence((FASTAParser) ViewerFilesTest.open(new File(dir, "db.fasta")).parser));
    }
}
