/*
 * Exercises the FSA fragment-analysis frame. Before each test a Chromat fragment file with sample
 * peaks at sizes 120 and 255.5 is opened through the Viewer, and the frame, graph and parser are
 * taken from it; after each test all windows close. scan() runs the peak scan and returns its
 * summary. Most tests start from that scanned state to check the peak table, selection between
 * table and graph, rescan, export, save and reopen, and printing.
 */
package com.aldetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.aldetor.Viewer;
import com.aldetor.ViewerFilesTest;
import com.aldetor.io.FSAParser;
import com.aldetor.io.FSAPeak;

import testutil.Chromat;
import testutil.Gui;

/** The jobs of part 002's FSA frame, run through the host. */
public class FSAJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Viewer viewer;
    FSAFrame frame;
    FSAGraph graph;
    FSAParser parser;
    /**
     * Static, so the count runs on across tests and each test opens a file with its own name.
     */
    static int files;

    @Before
    public void open() throws Exception {
        viewer = ViewerFilesTest.open(Chromat.fsa(tmp.newFile("frag" + files++ + ".fsa"), 120, 255.5));
        frame = (FSAFrame) viewer.frame;
        graph = (FSAGraph) frame.getGraph();
        parser = (FSAParser) graph.getParser();
    }

    @After
    public void close() throws Exception {
        Gui.closeAll();
    }

    /** Begins the scan and returns the text of its summary. */
    String scan() throws Exception {
        // Clicked through Gui.later so the test can go on to find the summary dialog while the
        // click is handled.
        Gui.later(() -> Gui.button(frame, "Begin Scan").doClick());
        JDialog d = Gui.dialog("Peak Scan");
        String text = Gui.find(d, JLabel.class, l -> l.getText() != null && l.getText().contains("Scan Results")).getText();
        Gui.click(d, "OK");
        return text;
    }

    JTable table() {
        return Gui.find(frame, JTable.class, t -> true);
    }

    @Test
    public void automaticScanSizesThePeaksAndGrowsThePage() throws Exception {
        // The page height before any analysis; the scan later grows it to 800.
        assertEquals(470, viewer.getHeight());
        String summary = scan();
        assertTrue(summary, summary.contains("Standard used: GS500") && summary.contains("16/16"));
        JTable t = table();
        // Two blue sample peaks plus the 16 standard peaks make 18 rows, with the standard's last
        // peak at row 17 and size 500.
        assertEquals(18, t.getRowCount());
        assertEquals("B,1", t.getValueAt(0, 0));
        // Sizes are read back as strings and may differ from the built peaks by 1.
        assertEquals(120, Double.parseDouble((String) t.getValueAt(0, 1)), 1);
        assertEquals(255.5, Double.parseDouble((String) t.getValueAt(1, 1)), 1);
        assertEquals("R,16", t.getValueAt(17, 0));
        assertEquals("500", t.getValueAt(17, 1));
        // the finished analysis reached Viewer, which asked the page for 800 pixels
        assertEquals(800, SwingUtilities.getWindowAncestor(viewer).getHeight());
    }

    @Test
    public void manualScanUsesTheChosenStandardSensitivityAndDye() throws Exception {
        // The three combo boxes, in order, pick the mode, the size standard and the standard dye.
        List<JComboBox> boxes = Gui.all(frame, JComboBox.class, b -> true);
        Gui.run(() -> {
            boxes.get(0).setSelectedItem("Manual");
            boxes.get(1).setSelectedItem("GS500");
            Gui.find(frame, JSpinner.class, s -> true).setValue(60);
            boxes.get(2).setSelectedItem("ROX");
        });
        // Manual mode enables the standard choice.
        assertTrue(boxes.get(1).isEnabled());
        String summary = scan();
        assertTrue(summary, summary.contains("Sensitivity: 60") && summary.contains("Standard dye: ROX") && summary.contains("16/16"));
        assertEquals(120, Double.parseDouble((String) table().getValueAt(0, 1)), 1);
        FSAPeakPanel panel = Gui.find(frame, FSAPeakPanel.class, x -> true);
        assertEquals(45, panel.getLastSensitivity());
        assertTrue(panel.getManualMode());
    }

    @Test
    public void peakSelectionFollowsBetweenTableAndGraph() throws Exception {
        scan();
        AtomicReference<FSAPeak> picked = new AtomicReference<>();
        graph.addPeakSelectionListener(e -> picked.set(e.getPeak()));
        JTable t = table();
        Gui.run(() -> t.changeSelection(1, 0, false, false));
        // Selecting row 1 sends the 255.5 peak to listeners, within 2 data points of where Chromat
        // put it. It also scrolls the graph so the peak lies inside [start, end).
        assertEquals(Chromat.point(255.5), picked.get().getPoint(), 2);
        assertTrue(graph.getStart() <= picked.get().getPoint() && picked.get().getPoint() < graph.getEnd());
        // a click on the first blue peak in the graph selects its row
        int point = Chromat.point(120);
        Gui.run(() -> {
            graph.setStart(point - 50);
            // With start at point - 50, the peak is 50 data points into the view; x scales that by
            // the zoom factor, and y sits a height of 500 above the bottom pad.
            int x = graph.LEFT_PAD + (int) ((point - graph.getStart()) * graph.getHorizontalZoomFactor(graph.getWidth()));
            int y = graph.getHeight() - graph.BOTTOM_PAD - (int) (500 * graph.getVerticalZoomFactor(graph.getHeight()));
            graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals(0, t.getSelectedRow());
    }

    @Test
    public void rescanBringsTheScanFormBack() throws Exception {
        scan();
        Gui.run(() -> Gui.item(frame.getJMenuBar(), "Rescan Peaks").doClick());
        assertTrue(Gui.button(frame, "Begin Scan").isShowing());
        // Rescan clears the peaks, so the longest peak length is 0 and Export Peaks is disabled.
        assertEquals(0, parser.getLongestPeakLength());
        assertFalse(Gui.item(frame.getJMenuBar(), "Export Peaks").isEnabled());
    }

    @Test
    public void exportPeaksWritesATabSeparatedFile() throws Exception {
        scan();
        File dir = tmp.newFolder("out");
        Gui.later(() -> Gui.item(frame.getJMenuBar(), "Export Peaks").doClick());
        Gui.choose("Export to...", dir);
        Gui.click(Gui.dialog("Save"), "OK");
        List<String> lines = Files.readAllLines(new File(dir, parser.getFileName() + ".txt").toPath());
        assertEquals("Peak\tSize\tHeight\tArea\tData Point", lines.get(0));
        // A header line plus one line for each of the 18 peaks.
        assertEquals(19, lines.size());
        String[] first = lines.get(1).split("\t");
        assertEquals("B,1", first[0]);
        assertEquals(120, Double.parseDouble(first[1]), 1);
        // Column 4 is the data point, within 2 of where Chromat put the 120 peak.
        assertEquals(Chromat.point(120), Integer.parseInt(first[4]), 2);
    }

    @Test
    public void savedPeaksReopenAsThePeakTable() throws Exception {
        scan();
        File out = new File(tmp.getRoot(), "sized.fsa");
        Gui.later(() -> Gui.item(frame.getJMenuBar(), "Save as...").doClick());
        Gui.choose("Save " + parser.getFileName() + " as...", out);
        // Closing before reopening makes the table below come from the saved file alone.
        Gui.closeAll();
        viewer = ViewerFilesTest.open(out);
        frame = (FSAFrame) viewer.frame;
        JTable t = table();
        // The saved file opens straight to the peak table, with all 18 peaks.
        assertEquals(18, t.getRowCount());
        assertEquals(255.5, Double.parseDouble((String) t.getValueAt(1, 1)), 1);
        // The sample name is the one Chromat wrote into the fragment file.
        assertEquals("frag-01", ((FSAParser) viewer.parser).getSampleName());
    }

    @Test
    public void traceTogglesAndPrint() throws Exception {
        JToggleButton blue = Gui.find(frame, JToggleButton.class, b -> "trace.b".equals(b.getActionCommand()));
        Gui.run(blue::doClick);
        // Action command trace.b is the blue trace, index 0 of drawTrace.
        assertFalse(graph.drawTrace[0]);
        scan();
        PageFormat pf = new PageFormat();
        // Printing must produce as many pages as the graph reports for the same page format.
        assertEquals(graph.getPrintablePages(pf), Gui.printedPages(graph, pf));
    }
}
