/*
 * Runs each frame job once per file kind, on a file opened fresh by FrameFixture before every
 * test. The jobs are the summary view, trace buttons, info dialog, printing, saving, mouse
 * selection and copying, base editing, the sequence view, protein rows and reverse complement,
 * finding and navigation. Each one drives the frame the way a user would and then checks what the
 * graph reports.
 */
package com.aldetor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import com.aldetor.ViewerFilesTest;
import com.aldetor.util.Settings;

import testutil.Chromat;
import testutil.Gui;

/**
 * The jobs of part 002's trace frames that reach ABIFrame/ABIGraph or SCFFrame/SCFGraph, run on
 * each kind of file through the host.
 */
@RunWith(Parameterized.class)
public class FrameJobsTest extends FrameFixture {
    /**
     * The "{0}" name adds "[ab1]" or "[scf]" to each test name, which FrameFixture.file strips out
     * of file names.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> kinds() {
        return Arrays.asList(new Object[][] {{"ab1"}, {"scf"}});
    }

    public FrameJobsTest(String kind) {
        super(kind);
    }

    @Test
    public void summaryShowsTheWholeTraceEvenReversed() throws Exception {
        // a trace longer than the graph is wide
        Gui.closeAll();
        // The fixture's file was closed just before. This one has 90 bases, so its trace is 12 ×
        // 92 = 1104 samples long and wider than the graph.
        File f = new File(tmp.getRoot(), "long." + kind);
        viewer = ViewerFilesTest.open(abi() ? Chromat.abi(f, RAW.repeat(3), null, EDIT.repeat(3)) : Chromat.scf(f, EDIT.repeat(3), null, "s"));
        frame = viewer.frame;
        graph = frame.getGraph();
        JToggleButton summary = (JToggleButton) Gui.button(frame, "Summary");
        Gui.run(summary::doClick);
        // Summary fits the whole trace at zoom 1, so no horizontal scrolling is needed.
        assertEquals(1, graph.getHorizontalZoom());
        assertFalse(frame.scroll.isShowing());
        menu("Reverse Complement");
        // After the reverse, the graph is painted into an off-screen image of its own size so its
        // pixels can be checked.
        BufferedImage image = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
        Gui.run(() -> {
            graph.setDirty();
            graph.paintComponent(image.getGraphics());
        });
        // the traces are drawn to the right end of the plot
        int coloured = 0;
        // Only the rightmost tenth of the width is scanned, between the top and bottom pads, where
        // the reversed trace should still reach.
        for (int x = graph.getWidth() * 9 / 10; x < graph.getWidth(); x++)
            for (int y = graph.TOP_PAD; y < graph.getHeight() - graph.BOTTOM_PAD; y++) {
                Color c = new Color(image.getRGB(x, y));
                // A pixel counts as trace colour when its channels spread by more than 100. Pure
                // red (255, 0, 0) spreads by 255 and counts, while grey (128, 128, 128) spreads by
                // 0 and does not, so black axes, text and a white background are all ignored.
                if (Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue())) - Math.min(c.getRed(), Math.min(c.getGreen(), c.getBlue())) > 100) coloured++;
            }
        assertTrue(coloured > 50);
        Gui.run(summary::doClick);
        // Turning Summary off brings back the scroll bar and the zoom slider.
        assertTrue(frame.scroll.isShowing());
        assertTrue(frame.hSlider.isEnabled());
    }

    @Test
    public void traceToggleButtonsHideATrace() throws Exception {
        JToggleButton g = Gui.find(frame, JToggleButton.class, b -> "trace.g".equals(b.getActionCommand()));
        Gui.run(g::doClick);
        // G's flag index follows each file's channel order: the ABI file lists dyes as GATC, so G
        // is 0, while SCF keeps ACGT order, so G is 2.
        assertFalse(graph.drawTrace[abi() ? 0 : 2]);
        // Of the four flags, only the clicked one is turned off.
        assertEquals(3, countTrue(graph.drawTrace));
        Gui.run(g::doClick);
        assertEquals(4, countTrue(graph.drawTrace));
    }

    static int countTrue(boolean[] b) {
        int n = 0;
        for (boolean v : b) if (v) n++;
        return n;
    }

    @Test
    public void chromatInfoShowsTheDetails() throws Exception {
        // The info dialog is modal, so the click is queued and the test waits for the dialog by
        // its title.
        Gui.later(() -> Gui.button(frame, "Chromat Info").doClick());
        JDialog d = Gui.dialog("Chromat Info");
        // The sample name comes from the ABI SMPL record or from the SCF NAME comment that the
        // fixture writes as "s1". The "30" is the base count of EDIT.
        Gui.find(d, JTextComponent.class, t -> (abi() ? "sample-7" : "s1").equals(t.getText()));
        Gui.find(d, JTextComponent.class, t -> "30".equals(t.getText()));
        if (abi()) {
            // These are the run start and end stamps built from the file's RUND and RUNT records.
            Gui.find(d, JTextComponent.class, t -> "2026-03-04 09:30:00 AM".equals(t.getText()));
            Gui.find(d, JTextComponent.class, t -> "2026-03-05 04:15:00 PM".equals(t.getText()));
        }
        Gui.run(d::dispose);
    }

    @Test
    public void printRendersEveryPage() throws Exception {
        PageFormat pf = new PageFormat();
        pf.setOrientation(PageFormat.LANDSCAPE);
        int pages = graph.getPrintablePages(pf);
        assertTrue(pages >= 1);
        // Each page counted up front must render, and rendering must stop at that same count.
        assertEquals(pages, Gui.printedPages(graph, pf));
    }

    @Test
    public void saveAsWritesTheEditedFile() throws Exception {
        clickBase(0, 0);
        menuLater("Edit Base");
        Gui.answer("Edit Base", "C");
        File out = new File(tmp.getRoot(), "saved." + kind);
        menuLater("Save as...");
        Gui.choose("Save " + graph.getParser().getFileName() + " as...", out);
        // Closing everything first makes the saved file open in a new viewer rather than the
        // edited one.
        Gui.closeAll();
        viewer = ViewerFilesTest.open(out);
        frame = viewer.frame;
        graph = frame.getGraph();
        // Only the edited base differs after the reload, for both formats.
        assertEquals("C" + EDIT.substring(1), sequence());
    }

    @Test
    public void selectWithTheMouseAndCopyTheBases() throws Exception {
        clickBase(3, 0);
        // A plain click selects the single base under it.
        assertArrayEquals(new int[] {3}, selection());
        clickBase(6, InputEvent.SHIFT_DOWN_MASK);
        // A shift-click on base 6 extends the selection from base 3, giving 3 to 5.
        assertArrayEquals(new int[] {3, 4, 5}, selection());
        mouse(MouseEvent.MOUSE_PRESSED, Chromat.pos(10), 1, 0);
        mouse(MouseEvent.MOUSE_DRAGGED, Chromat.pos(12), 0, 0);
        // Pressing at base 10 and dragging to base 12 selects bases 10 and 11.
        assertArrayEquals(new int[] {10, 11}, selection());
        menu("Copy Selected Bases");
        // EDIT holds A at 10 and G at 11, so the clipboard reads "AG".
        assertEquals("AG", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    public void editInsertAndDeleteBases() throws Exception {
        // Enter before any base is selected edits nothing
        Gui.run(graph::requestFocusInWindow);
        // This is dispatched synchronously, since no dialog should open while nothing is selected.
        Gui.run(() -> graph.dispatchEvent(new KeyEvent(graph, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED)));
        assertEquals(EDIT, sequence());
        clickBase(0, 0);
        menuLater("Edit Base");
        Gui.answer("Edit Base", "C");
        assertEquals("C" + EDIT.substring(1), sequence());
        // the Enter, Insert and Delete keys do as the menu items do
        key(KeyEvent.VK_ENTER);
        Gui.answer("Edit Base", "G");
        assertEquals("G" + EDIT.substring(1), sequence());
        key(KeyEvent.VK_INSERT);
        // After Insert, a click half a spacing past base 0's peak, between bases 0 and 1, asks for
        // the new base. T goes in after G.
        mouse(MouseEvent.MOUSE_CLICKED, Chromat.pos(0) + 6, 1, 0);
        Gui.answer("Edit Base", "T");
        assertEquals("GT" + EDIT.substring(1), sequence());
        clickBase(0, 0);
        // With G selected, Delete Base leaves "T" followed by the rest of EDIT.
        menu("Delete Base");
        assertEquals("T" + EDIT.substring(1), sequence());
        clickBase(0, 0);
        key(KeyEvent.VK_DELETE);
        // The Delete key then removes that T too, which restores EDIT without its first base.
        assertEquals(EDIT.substring(1), sequence());
    }

    @Test
    public void viewSequenceShowsTheCalls() throws Exception {
        menuLater("View Sequence");
        // The sequence dialog is titled with the file's name.
        JDialog d = Gui.dialog(graph.getParser().getFileName());
        assertEquals(EDIT, Gui.find(d, FASTAPane.class, p -> true).getText());
        Gui.run(d::dispose);
    }

    @Test
    public void reverseComplementAndProteinRow() throws Exception {
        // The standard code read in frame 1 gives ATG GCC TGA AAG ANC GTA CGT TGA CCA GTA as M A *
        // K - V R * P V, where a codon holding N becomes "-".
        assertEquals("MA*K-VR*PV", protein());
        // table 2 reads TGA as W and AGA as a stop
        menu("Vertebrate Mitochondrial");
        assertEquals("MAWK-VRWPV", protein());
        // Frame "2" starts one base in: TGG CCT GAA AGA NCG TAC GTT GAC CAG. Table 2 reads its AGA
        // as a stop.
        menu("2");
        assertEquals("WPE*-YVDQ", protein());
        menu("Standard");
        assertEquals("WPER-YVDQ", protein());
        menu("1");
        menu("Reverse Complement");
        assertTrue(graph.getReverseComplement());
        // The reverse complement TAC TGG TCA ACG TAC GNT CTT TCA GGC CAT reads, under the standard
        // code, as YWSTY-LSGH.
        assertEquals("YWSTY-LSGH", protein());
        // the stored settings turn the row off and on again with their code and frame
        Gui.run(() -> Settings.getInstance().set("/xplorer/graph/protein", "0"));
        Gui.run(() -> Settings.getInstance().set("/xplorer/graph/ORF", "2"));
        Gui.run(() -> Settings.getInstance().set("/xplorer/graph/protein", "2"));
        // Stored ORF "2" starts two bases into the reversed strand: CTG GTC AAC GTA CGN TCT TTC
        // AGG CCA. Its AGG shows as a stop, so protein "2" brings back table 2.
        assertEquals("LVNV-SF*P", protein());
        Gui.run(() -> Settings.getInstance().set("/xplorer/graph/ORF", "1"));
        // Stored ORF "1" starts one base in, the same frame that the menu item "2" gives.
        assertEquals("TGQRT-FQA", protein());
    }

    @Test
    public void findWithIubCodesFindAgainAndNotFound() throws Exception {
        menuLater("Find...");
        Gui.answer("Find...", "GR");
        // R matches A or G, so "GR" first matches the GG at indices 2 and 3.
        assertArrayEquals(new int[] {2, 3}, selection());
        menu("Find again");
        // The search continues past the last match, to the GA at indices 7 and 8.
        assertArrayEquals(new int[] {7, 8}, selection());
        menuLater("Find...");
        Gui.answer("Find...", "TTTT");
        JDialog notFound = Gui.dialog("Find");
        Gui.find(notFound, JLabel.class, l -> "Pattern \"TTTT\" not found.".equals(l.getText()));
        Gui.click(notFound, "OK");
    }

    @Test
    public void nextNGoToBaseAndIubHelp() throws Exception {
        menu("Next N");
        // Index 12 is A in EDIT, so the first N is at 13.
        assertArrayEquals(new int[] {13}, selection());
        menuLater("Go to base...");
        Gui.answer("Go to base", "5");
        // The base number typed is 1-based, so 5 selects index 4.
        assertArrayEquals(new int[] {4}, selection());
        // reversed, base 5 is shown near the end of the trace
        Gui.run(() -> frame.hSlider.setValue(80));
        menu("Reverse Complement");
        menuLater("Go to base...");
        Gui.answer("Go to base", "5");
        // The 90-base trace has 12 × 32 = 384 samples, so the value is 384 − 72 = 312. That equals
        // pos(25), the peak of the original base that reads fifth on the reversed strand.
        assertEquals(Chromat.SPACING * 32 - Chromat.pos(5), frame.scroll.getValue());
        // "IUB" is sent straight to the frame's action handler and queued, since it opens a modal
        // dialog.
        Gui.later(() -> frame.actionPerformed(new java.awt.event.ActionEvent(frame, 0, "IUB")));
        Gui.click(Gui.dialog("IUB Codes"), "OK");
    }
}
