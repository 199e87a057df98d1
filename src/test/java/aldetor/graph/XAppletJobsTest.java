/*
 * Drives the dnaGraph viewer end to end. Each test writes an SCF or ABI chromatogram with Chromat
 * and starts aldetor.XApplet on the file's URI through AppletHost. It then uses the graph's
 * buttons, combo boxes and table on the event thread through the Gui helpers, and checks the
 * table, the scroll position, the dialogs or a printed page. open casts the applet's first content
 * component to dnaGraph, and row reads the calls from row 0 of the sequence table. Windows are
 * closed after each test, so a lookup by dialog title does not find a window left over from an
 * earlier test.
 */
package aldetor.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import host.AppletHost;
import testutil.Chromat;
import testutil.Gui;

/** Part 001's jobs, each started through the plug-in host as a user starts them. */
public class XAppletJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void close() throws Exception {
        Gui.closeAll();
    }

    static dnaGraph open(File f) throws Exception {
        // The applet is started on the event thread; the graph must be component 0 of the content
        // pane for the cast to hold.
        Applet applet = Gui.edt(() -> AppletHost.start("aldetor.XApplet", f.toURI().toString()));
        return (dnaGraph) ((JApplet) applet).getContentPane().getComponent(0);
    }

    static String row(dnaGraph g) throws Exception {
        return Gui.edt(() -> {
            StringBuilder b = new StringBuilder();
            // Column 0 is the lead-in before the first call, as reverseComplementsTheView checks
            // through its width. Each later column holds one base, so eight bases read back as
            // eight letters.
            for (int c = 1; c < g.seqTable.getColumnCount(); c++) b.append(g.seqTable.getValueAt(0, c));
            return b.toString();
        });
    }

    dnaGraph abi(String seq, String edited) throws Exception {
        // The file gets no extra peaks; edited is written as the edited calls.
        return open(Chromat.abi(tmp.newFile("a.ab1"), seq, null, edited));
    }

    @Test
    public void showsAnScfFile() throws Exception {
        dnaGraph g = open(Chromat.scf(tmp.newFile("a.scf"), "ACGTTGCA", null, "s1"));
        assertEquals("ACGTTGCA", row(g));
        // Eight bases give a trace ten spacings long.
        assertEquals(Chromat.SPACING * 10, g.trace.getTraceLength());
        assertEquals("s1", g.getFile().getSample());
    }

    @Test
    public void showsAnAbiFileOnItsEditedCalls() throws Exception {
        // The calls have N at base 5, where the edited calls have C; the viewer opens on the
        // edited calls with Edited selected.
        dnaGraph g = abi("ACGTNACGTA", "ACGTCACGTA");
        assertEquals("ACGTCACGTA", row(g));
        assertTrue(g.edited.isSelected());
        assertEquals("sample-7", g.getFile().getSample());
    }

    @Test
    public void scrollsAndScales() throws Exception {
        String seq = "ACGT".repeat(25);
        dnaGraph g = abi(seq, seq);
        // A scrollbar value of 10 starts the graph at Chromat.pos(9), the tenth base, so the
        // scrollbar counts bases from 1.
        Gui.run(() -> g.graphScroll.setValue(10));
        assertEquals(Chromat.pos(9), g.graph.start);
        // Index 2 of the horizontal box is scale 3, and a base column widens to the spacing times
        // the scale.
        Gui.run(() -> g.hscale.setSelectedIndex(2));
        assertEquals(3, g.graph.HORIZONTAL_SCALE);
        assertEquals(Chromat.SPACING * 3, g.seqTable.getColumnModel().getColumn(5).getWidth());
        // Index 0 of the vertical box is scale 10.
        Gui.run(() -> g.vscale.setSelectedIndex(0));
        assertEquals(10, g.graph.VERTICAL_SCALE);
    }

    @Test
    public void switchesBetweenEditedAndOriginalCalls() throws Exception {
        dnaGraph g = abi("ACGTNACGTA", "ACGTCACGTA");
        // Each click on Edited switches between the original calls (N at base 5) and the edited
        // ones (C).
        Gui.run(() -> g.edited.doClick());
        assertEquals("ACGTNACGTA", row(g));
        Gui.run(() -> g.edited.doClick());
        assertEquals("ACGTCACGTA", row(g));
    }

    @Test
    public void summaryViewAndBackAtTheClickedPlace() throws Exception {
        dnaGraph g = abi("ACGTACGTACGTACGTACGTACGTACGTACGTACGTACGT", "ACGTACGTACGTACGTACGTACGTACGTACGTACGTACGT");
        // In the summary view the overview replaces the graph, and Find is disabled.
        Gui.run(() -> g.over.doClick());
        assertTrue(g.isAncestorOf(g.overview));
        assertFalse(g.find.isEnabled());
        Gui.run(() -> {
            // The overview is sized and painted offscreen first, so drawPx is set before the
            // click. The pixel is then pos(20) / drawPx, the peak of base 21.
            g.overview.setSize(Chromat.SPACING * 42, 100);
            g.overview.paint(new BufferedImage(600, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
            int x = (int) (Chromat.pos(20) / g.overview.drawPx);
            // A double click (click count 2) at that pixel goes back to the graph, scrolled to
            // base 21.
            g.overview.dispatchEvent(new MouseEvent(g.overview, MouseEvent.MOUSE_CLICKED, 0, 0, x, 50, 2, false));
        });
        assertTrue(g.isAncestorOf(g.subGraphPanel));
        assertEquals(21, g.graphScroll.getValue());
        // the file has no edited sequence, so Edited stays off until the first edit
        assertFalse(g.edited.isEnabled());
    }

    @Test
    public void reverseComplementsTheView() throws Exception {
        dnaGraph g = abi("AACGTTTG", "AACGTTTG");
        // AACGTTTG reversed is GTTTGCAA, and its complement is CAAACGTT.
        Gui.run(() -> g.revcomp.doClick());
        assertEquals("CAAACGTT", row(g));
        // each drawn call stands on the peak of its own (complemented) letter
        int[] at = g.graph.getBaseCalls();
        // At each drawn call position the trace of that call's letter reads the full peak of 1000,
        // so the peaks moved with their complemented letters.
        for (int i = 0; i < at.length; i++)
            assertEquals(1000, g.trace.getTraceChunk("CAAACGTT".charAt(i), at[i], 1)[0]);
        // The lead-in column is the first call's position times the horizontal scale wide.
        assertEquals(at[0] * g.graph.HORIZONTAL_SCALE, g.seqTable.getColumnModel().getColumn(0).getWidth());
    }

    @Test
    public void viewTextWithItsOwnSearchAndToggles() throws Exception {
        dnaGraph g = abi("ACGTNACGTA", "ACGTCACGTA");
        // View opens a Sequence View dialog whose dnaText has its own toggles and search on its
        // text area.
        Gui.run(() -> g.view.doClick());
        JDialog d = Gui.dialog("Sequence View");
        dnaText text = Gui.find(d, dnaText.class, t -> true);
        JTextArea area = text.display;
        assertEquals("ACGTCACGTA", area.getText());
        Gui.run(() -> text.edited.doClick());
        assertEquals("ACGTNACGTA", area.getText());
        // In ACGTNACGTA the N is at offset 4.
        Gui.run(() -> text.nextn.doClick());
        assertEquals(4, area.getSelectionStart());
        // Find is started with later because it blocks in a modal input dialog, which answer fills
        // with cgt. The search goes past the selection at 4, and the lower-case pattern still
        // matches the CGT at offset 6.
        Gui.later(() -> text.find.doClick());
        Gui.answer("Input", "cgt");
        assertEquals(6, area.getSelectionStart());
        Gui.run(() -> text.edited.doClick());
        assertEquals("ACGTCACGTA", area.getText());
        // ACGTCACGTA reversed is ATGCACTGCA, which complements to TACGTGACGT. The text's toggle
        // also selects the graph's revcomp.
        Gui.run(() -> text.revcomp.doClick());
        assertEquals("TACGTGACGT", area.getText());
        assertTrue(g.revcomp.isSelected());
    }

    @Test
    public void chromatInfoListsTheSample() throws Exception {
        dnaGraph g = abi("ACGTNACGTA", "ACGTCACGTA");
        Gui.run(() -> g.info.doClick());
        // The table's second column holds the values that Chromat writes; row 6 lists a value for
        // each letter.
        JTable t = Gui.find(Gui.dialog("Sample Information"), JTable.class, x -> true);
        assertEquals("sample-7", t.getValueAt(0, 1));
        assertEquals("bench-3", t.getValueAt(5, 1));
        assertEquals("A-20,C-40,G-10,T-30", t.getValueAt(6, 1));
        assertEquals("A01", t.getValueAt(8, 1));
    }

    @Test
    public void printsEveryPageOfTheTrace() throws Exception {
        dnaGraph g = abi("ACGTACGTACGTACGTACGTACGTACGTACGTACGTACGT", "ACGTACGTACGTACGTACGTACGTACGTACGTACGTACGT");
        // The page format is the default one; the graph is printed from the file, graph and
        // attributes of the open viewer.
        PageFormat pf = new PageFormat();
        GraphPrint print = new GraphPrint(g.getFile(), g.graph, g.attributes, pf);
        int pages = print.getPrintablePages(pf);
        // 504 points at scale 2 over 468 points of width: 3 rows, all on one page
        assertEquals(1, pages);
        BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D pg = page.createGraphics();
        // print runs on the event thread: page 0 exists and page 1 does not.
        assertEquals(Printable.PAGE_EXISTS, (int) Gui.edt(() -> print.print(pg, pf, 0)));
        assertEquals(Printable.NO_SUCH_PAGE, (int) Gui.edt(() -> print.print(pg, pf, 1)));
        // Printing leaves the graph's start at 0.
        assertEquals(0, g.graph.start);
        // three rows of trace; the lead-in before the first call sits on the same baseline
        int top = (int) pf.getImageableY() + 25, left = (int) pf.getImageableX();
        // Rows start 25 below the imageable top and lie 91 apart. The third row holds only 1008 −
        // 2 × 468 = 72 points of the trace, and at x = 40 its lowest ink lies more than 60 below
        // the row top.
        assertTrue(lowestInk(page, left + 40, top + 2 * 91) > top + 2 * 91 + 60);
        // The lead-in at x = 6 and a point at x = 100 have their lowest ink on the same line.
        assertEquals(lowestInk(page, left + 100, top), lowestInk(page, left + 6, top));
    }

    static int lowestInk(BufferedImage page, int x, int rowTop) {
        // Scans upward from 90 below the row top and returns the first y that is neither white nor
        // 0xE6E6E6, or -1 if the column holds neither.
        for (int y = rowTop + 90; y > rowTop; y--) {
            int rgb = page.getRGB(x, y) & 0xFFFFFF;
            if (rgb != 0xFFFFFF && rgb != 0xE6E6E6) return y;
        }
        return -1;
    }

    @Test
    public void nextNAndFind() throws Exception {
        // The N calls are at indexes 4 and 14. Because column 0 is the lead-in, nextn selects
        // column 5 and then column 15.
        dnaGraph g = abi("ACGTNACGTAACGTNA", "ACGTNACGTAACGTNA");
        Gui.run(() -> g.nextn.doClick());
        assertEquals(5, g.seqTable.getSelectedColumn());
        Gui.run(() -> g.nextn.doClick());
        assertEquals(15, g.seqTable.getSelectedColumn());
        Gui.later(() -> g.find.doClick());
        // TAA starts at index 8, which is column 9; the lower-case pattern still matches.
        Gui.answer("Input", "taa");
        assertEquals(9, g.seqTable.getSelectedColumn());
        Gui.later(() -> g.find.doClick());
        // A pattern with no match shows "Pattern not found!" and leaves the selection at column 9.
        Gui.answer("Input", "GGG");
        JDialog notFound = Gui.dialog("Message");
        Gui.find(notFound, JLabel.class, l -> "Pattern not found!".equals(l.getText()));
        Gui.click(notFound, "OK");
        assertEquals(9, g.seqTable.getSelectedColumn());
    }

    @Test
    public void dataShowsTheIntensitiesAroundTheSelectedBase() throws Exception {
        dnaGraph g = abi("ACGTACGT", "ACGTACGT");
        // Column 3 is the third base, G.
        Gui.run(() -> g.seqTable.changeSelection(0, 3, false, false));
        Gui.run(() -> g.data.doClick());
        JDialog d = Gui.dialog("Data View: Base 3 (G)");
        JTable t = Gui.find(d, JTable.class, x -> true);
        assertEquals("G", t.getValueAt(1, 0).toString());
        // The G row reads 1000 in column 6, and the next row reads 0 there.
        assertEquals(1000, t.getValueAt(1, 6));
        assertEquals(0, t.getValueAt(2, 6));
    }

    @Test
    public void screensForSecondaryPeaksAndJumpsToAHit() throws Exception {
        // Sixty bases of ACG, with a second T peak under index 20, which is base 21.
        String seq = "ACG".repeat(20);
        char[] extra = new char[60];
        extra[20] = 'T';
        dnaGraph g = open(Chromat.abi(tmp.newFile("s.ab1"), seq, extra, seq));
        // Screen opens the modal Screen Options dialog, so it is clicked with later, and Start is
        // pressed from the test thread.
        Gui.later(() -> g.screen.doClick());
        Gui.click(Gui.dialog("Screen Options"), "Start");
        JDialog results = Gui.dialog("Screen Results");
        JTable t = Gui.find(results, JTable.class, x -> true);
        Gui.idle();
        assertEquals(3, t.getRowCount());
        // The hit in row 1 is base 21.
        assertEquals(21, t.getValueAt(1, 1));
        // Selecting the row selects column 21 and scrolls to 20, so the graph starts one base
        // before the hit.
        Gui.run(() -> t.changeSelection(1, 0, false, false));
        assertEquals(21, g.seqTable.getSelectedColumn());
        assertEquals(20, g.graphScroll.getValue());
    }

    @Test
    public void editingACallMakesItTheEditedSequence() throws Exception {
        // An SCF file with no edited calls, so Edited starts disabled.
        dnaGraph g = open(Chromat.scf(tmp.newFile("e.scf"), "ACGTTGCA", null, "s1"));
        assertFalse(g.edited.isEnabled());
        // Putting G in column 2 changes the second base from C to G.
        Gui.run(() -> g.seqTable.setValueAt("G", 0, 2));
        assertEquals("AGGTTGCA", row(g));
        // a cleared cell keeps its base
        Gui.run(() -> g.seqTable.setValueAt("", 0, 3));
        assertEquals("AGGTTGCA", row(g));
        // The first edit makes an edited copy, then enables and selects Edited, while the original
        // calls stay ACGTTGCA.
        assertTrue(g.edited.isEnabled() && g.edited.isSelected());
        assertEquals("ACGTTGCA", new String(g.sequence.getSequence()));
    }
}
