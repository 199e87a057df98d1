/*
 * Starts com.aldetor.Viewer through AppletHost on a file's URI for each format and checks what it
 * builds. A chromatogram gets an ABIFrame, SCFFrame or FSAFrame, sequence text gets a FilePanel
 * with a FASTAPane, and a file that does not load gets an error dialog and a label. open runs the
 * start on the event thread and returns the Viewer; sequenceShown reads the text of the first
 * FASTAPane under the content pane. Windows are closed after each test.
 */
package com.aldetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.aldetor.io.ABIParser;
import com.aldetor.ui.ABIFrame;
import com.aldetor.ui.ABIGraph;
import com.aldetor.ui.FASTAPane;
import com.aldetor.ui.FSAFrame;
import com.aldetor.ui.FSAPeakPanel;
import com.aldetor.ui.FilePanel;
import com.aldetor.ui.SCFFrame;

import host.AppletHost;
import testutil.Chromat;
import testutil.Gui;

/** Viewer opens every kind of file it reads, started through the plug-in host. */
public class ViewerFilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void close() throws Exception {
        Gui.closeAll();
    }

    public static Viewer open(File f) throws Exception {
        return (Viewer) Gui.edt(() -> AppletHost.start("com.aldetor.Viewer", f.toURI().toString()));
    }

    static String sequenceShown(Viewer v) {
        return Gui.find(v.getContentPane(), FASTAPane.class, p -> true).getText();
    }

    @Test
    public void abiOpensInAnAbiFrameWithBasesAndProtein() throws Exception {
        // ATGGCCTTTAAA splits into the codons ATG, GCC, TTT and AAA, which translate to M, A, F
        // and K.
        File f = Chromat.abi(tmp.newFile("a.ab1"), "ATGGCCTTTAAA", null, "ATGGCCTTTAAA");
        Viewer v = open(f);
        assertTrue(v.frame instanceof ABIFrame);
        ABIParser p = (ABIParser) v.parser;
        assertEquals("ATGGCCTTTAAA", new String(p.getSequence(0, p.getSequenceLength())));
        // The parser's A trace at the first base's position equals the value that Chromat wrote
        // there.
        assertEquals(Chromat.traces("ATGGCCTTTAAA", null)[0][Chromat.pos(0)], p.getTrace('A', Chromat.pos(0), 1)[0]);
        assertEquals("MAFK", new String(((ABIGraph) v.frame.getGraph()).getProtein().getTranslation()));
        // the file's open frame is the one a second page on the same file gets
        assertSame(v.frame, open(f).frame);
    }

    @Test
    public void scfOpensInAnScfFrame() throws Exception {
        Viewer v = open(Chromat.scf(tmp.newFile("a.scf"), "ACGTTGCA", null, "s1"));
        assertTrue(v.frame instanceof SCFFrame);
        // Eight bases give trace 1 a raw length of ten spacings.
        assertEquals(Chromat.SPACING * 10, v.frame.getGraph().getParser().getRawTraceLength(1));
        // a trace without samples still opens
        File empty = tmp.newFile("empty.scf");
        // An SCF version 2 file with four empty sample arrays but two calls.
        Files.write(empty.toPath(), Chromat.scf2(new int[4][0], new int[] {1, 2}, "GT"));
        assertTrue(open(empty).frame instanceof SCFFrame);
    }

    @Test
    public void fsaOpensInAnFsaFrameWithItsPeakScanForm() throws Exception {
        Viewer v = open(Chromat.fsa(tmp.newFile("f.fsa"), 120));
        assertTrue(v.frame instanceof FSAFrame);
        FSAPeakPanel panel = Gui.find(v.frame, FSAPeakPanel.class, x -> true);
        assertTrue(Gui.button(panel, "Begin Scan").isShowing());
        assertTrue(Gui.find(panel, JLabel.class, l -> " Detected: GS500".equals(l.getText())).isShowing());
    }

    @Test
    public void fastaOpensInAFilePanel() throws Exception {
        File f = tmp.newFile("one.fasta");
        Files.write(f.toPath(), ">s1 a test\nATGGCC\nTTTAAA\n".getBytes());
        Viewer v = open(f);
        // FASTA text opens with no frame.
        assertNull(v.frame);
        Gui.find(v.getContentPane(), FilePanel.class, x -> true);
        // The two sequence lines are joined without the newline, and the header after > shows in
        // its own text component.
        assertEquals("ATGGCCTTTAAA", sequenceShown(v));
        Gui.find(v.getContentPane(), JTextComponent.class, t -> "s1 a test".equals(t.getText()));
        // with no frame, keys reach the applet and the page can remove it
        Gui.run(() -> v.dispatchEvent(new KeyEvent(v, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED)));
        Gui.run(v::destroy);
    }

    @Test
    public void seqOpensInAFilePanel() throws Exception {
        File f = tmp.newFile("s.seq");
        Files.write(f.toPath(), "acgtn\nACG-T\n".getBytes());
        // Case, N and - are kept as written; only the newline is dropped.
        assertEquals("acgtnACG-T", sequenceShown(open(f)));
    }

    @Test
    public void aMissingFileIsReportedThenTheLabelShown() throws Exception {
        // a FILE naming no file, and a FILE that is no URL at all
        for (String file : new String[] {new File(tmp.getRoot(), "missing.ab1").toURI().toString(), "notaurl"}) {
            // The start runs through later because the modal error dialog would block run.
            Gui.later(() -> {
                try {
                    AppletHost.start("com.aldetor.Viewer", file);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            JDialog error = Gui.dialog("Xplorer error");
            Gui.find(error, JLabel.class, l -> "Error loading file: ".equals(l.getText()));
            Gui.click(error, "OK");
            // getInstance returns the Viewer just started, which holds no parser after the
            // failure.
            Viewer v = Viewer.getInstance();
            assertNull(v.parser);
            Gui.find(v.getContentPane(), JLabel.class, l -> l.getText().contains("Unable to load chromatogram file"));
            // Windows are closed before the next FILE value, so the next lookup finds the new
            // error dialog.
            Gui.closeAll();
        }
    }

    @Test
    public void anythingElseShowsTheUnableToLoadLabel() throws Exception {
        File f = tmp.newFile("x.txt");
        Files.write(f.toPath(), "xyz, no chromatogram".getBytes());
        Viewer v = open(f);
        // Text that is no chromatogram leaves parser null and shows the label.
        assertNull(v.parser);
        Gui.find(v.getContentPane(), JLabel.class, l -> l.getText().contains("Unable to load chromatogram file"));
    }
}
