package com.aldetor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import com.aldetor.Viewer;
import com.aldetor.ViewerFilesTest;
import com.aldetor.io.SequenceParser;
import com.aldetor.util.Settings;

import testutil.Chromat;
import testutil.Gui;

/** The jobs of part 002's ABI and SCF frames, run on each kind of file through the host. */
@RunWith(Parameterized.class)
public class FrameJobsTest {
    static final String RAW = "ATGGCCTGAAAGNNCGTACGTTGACCAGTA";
    static final String EDIT = "ATGGCCTGAAAGCNCGTACGTTGACCAGTA";

    @Parameters(name = "{0}")
    public static Collection<Object[]> kinds() {
        return Arrays.asList(new Object[][] {{"ab1"}, {"scf"}});
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public TestName name = new TestName();

    final String kind;
    Viewer viewer;
    Frame frame;
    Graph graph;

    public FrameJobsTest(String kind) {
        this.kind = kind;
    }

    boolean abi() {
        return kind.equals("ab1");
    }

    File file(char[] extra) throws Exception {
        File f = new File(tmp.getRoot(), name.getMethodName().replaceAll("\\W", "") + (extra == null ? "." : "-snp.") + kind);
        return abi() ? Chromat.abi(f, RAW, extra, EDIT) : Chromat.scf(f, EDIT, extra, "s1");
    }

    void open(char[] extra) throws Exception {
        viewer = ViewerFilesTest.open(file(extra));
        frame = viewer.frame;
        graph = frame.getGraph();
        // zoom out so the whole short trace is on screen
        Gui.run(() -> frame.hSlider.setValue(1));
    }

    @Before
    public void start() throws Exception {
        open(null);
    }

    @After
    public void close() throws Exception {
        Gui.closeAll();
        for (String s : new String[] {"hzoom", "vzoom", "zoom", "summary", "protein", "ORF"})
            Settings.getInstance().set("/xplorer/graph/" + s, "");
    }

    void menu(String text) throws Exception {
        Gui.run(() -> Gui.item(frame.getJMenuBar(), text).doClick());
    }

    void menuLater(String text) {
        Gui.later(() -> Gui.item(frame.getJMenuBar(), text).doClick());
    }

    int[] selection() {
        return graph instanceof ABIGraph ? ((ABIGraph) graph).getSelection() : ((SCFGraph) graph).getSelection();
    }

    String sequence() throws Exception {
        SequenceParser p = (SequenceParser) graph.getParser();
        return abi() ? new String(p.getEditedSequence(0, p.getEditedSequenceLength()))
                     : new String(p.getSequence(0, p.getSequenceLength()));
    }

    String protein() {
        return new String((graph instanceof ABIGraph ? ((ABIGraph) graph).getProtein() : ((SCFGraph) graph).getProtein()).getTranslation());
    }

    int x(int point) {
        return graph.LEFT_PAD + (int) Math.ceil((point - graph.getStart()) * graph.getHorizontalZoomFactor(graph.getWidth()));
    }

    void mouse(int id, int point, int clicks, int modifiers) throws Exception {
        int x = x(point);
        Gui.later(() -> graph.dispatchEvent(new MouseEvent(graph, id, 0, modifiers | InputEvent.BUTTON1_DOWN_MASK,
                x, 5, clicks, false, MouseEvent.BUTTON1)));
        Gui.idle();
    }

    void clickBase(int base, int modifiers) throws Exception {
        mouse(MouseEvent.MOUSE_CLICKED, Chromat.pos(base), 1, modifiers);
    }

    @Test
    public void zoomSliders() throws Exception {
        Gui.run(() -> frame.hSlider.setValue(80));
        assertEquals(80, graph.getHorizontalZoom());
        assertEquals("80", Settings.getInstance().get("/xplorer/graph/hzoom"));
        Gui.run(() -> frame.vSlider.setValue(60));
        assertEquals(60, graph.getVerticalZoom());
        assertEquals("60", Settings.getInstance().get("/xplorer/graph/vzoom"));
    }

    @Test
    public void aSettingReachesTheGraphWithItsPathAndValue() throws Exception {
        int top = graph.TOP_PAD;
        Settings.getInstance().set("/xplorer/graph/protein", "0");
        assertEquals(null, graph instanceof ABIGraph ? ((ABIGraph) graph).getProtein() : ((SCFGraph) graph).getProtein());
        assertTrue(graph.TOP_PAD < top);
        Settings.getInstance().set("/xplorer/graph/protein", "1");
        assertEquals(top, graph.TOP_PAD);
        assertEquals("MA*K-VR*PV", protein());
    }

    @Test
    public void hideAndShowTheZoomPanel() throws Exception {
        AbstractButton arrow = Gui.find(frame.zoomFrame, AbstractButton.class, b -> "Hide zoom panel".equals(b.getToolTipText()));
        Gui.run(arrow::doClick);
        assertFalse(frame.zoomPanel.isShowing());
        assertEquals("false", Settings.getInstance().get("/xplorer/graph/zoom"));
        Gui.run(arrow::doClick);
        assertTrue(frame.zoomPanel.isShowing());
    }

    @Test
    public void scrollBarWheelAndArrowKeys() throws Exception {
        Gui.run(() -> frame.hSlider.setValue(80));
        Gui.run(() -> frame.scroll.setValue(100));
        assertEquals(100, graph.getStart());
        Gui.run(() -> frame.mouseWheelMoved(new MouseWheelEvent(graph, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
        assertEquals(150, graph.getStart());
        Gui.run(() -> frame.dispatchKeyEvent(new KeyEvent(graph, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED)));
        assertEquals(100, graph.getStart());
    }

    @Test
    public void summaryShowsTheWholeTraceEvenReversed() throws Exception {
        // a trace longer than the graph is wide
        Gui.closeAll();
        File f = new File(tmp.getRoot(), "long." + kind);
        viewer = ViewerFilesTest.open(abi() ? Chromat.abi(f, RAW.repeat(3), null, EDIT.repeat(3)) : Chromat.scf(f, EDIT.repeat(3), null, "s"));
        frame = viewer.frame;
        graph = frame.getGraph();
        JToggleButton summary = (JToggleButton) Gui.button(frame, "Summary");
        Gui.run(summary::doClick);
        assertEquals(1, graph.getHorizontalZoom());
        assertFalse(frame.scroll.isShowing());
        menu("Reverse Complement");
        BufferedImage image = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
        Gui.run(() -> {
            graph.setDirty();
            graph.paintComponent(image.getGraphics());
        });
        Gui.run(summary::doClick);
        assertTrue(frame.scroll.isShowing());
        assertTrue(frame.hSlider.isEnabled());
    }

    @Test
    public void traceToggleButtonsHideATrace() throws Exception {
        JToggleButton g = Gui.find(frame, JToggleButton.class, b -> "trace.g".equals(b.getActionCommand()));
        Gui.run(g::doClick);
        assertFalse(graph.drawTrace[abi() ? 0 : 2]);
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
    public void analyzedDataSwitchesToTheRawTrace() throws Exception {
        assumeTrue(abi());
        assertFalse(graph.getDisplayRawTrace());
        menu("Analyzed Data");
        assertTrue(graph.getDisplayRawTrace());
    }

    @Test
    public void chromatInfoShowsTheDetails() throws Exception {
        Gui.later(() -> Gui.button(frame, "Chromat Info").doClick());
        JDialog d = Gui.dialog("Chromat Info");
        Gui.find(d, JTextComponent.class, t -> (abi() ? "sample-7" : "s1").equals(t.getText()));
        Gui.find(d, JTextComponent.class, t -> "30".equals(t.getText()));
        if (abi()) {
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
        assertEquals(pages, Gui.printedPages(graph, pf));
    }

    @Test
    public void copyGraphPutsTheImageOnTheClipboard() throws Exception {
        Gui.run(() -> frame.hSlider.setValue(80));
        Gui.run(() -> graph.paintComponent(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics()));
        int[] shown = pixels(graph.getOffscreenBuffer());
        menu("Copy Graph");
        // what was copied stays, though the graph is scrolled and redrawn
        Gui.run(() -> frame.scroll.setValue(100));
        Gui.run(() -> graph.paintComponent(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics()));
        assertFalse(Arrays.equals(shown, pixels(graph.getOffscreenBuffer())));
        Image image = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
        assertArrayEquals(shown, pixels(image));
    }

    static int[] pixels(Image image) {
        BufferedImage b = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        b.getGraphics().drawImage(image, 0, 0, null);
        return b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
    }

    @Test
    public void closeAsksToSaveAChangedFile() throws Exception {
        clickBase(0, 0);
        menuLater("Edit Base");
        Gui.answer("Edit Base", "C");
        menuLater("Close");
        Gui.click(Gui.dialog("Save File"), "Cancel");
        assertTrue(frame.isVisible());
        menuLater("Close");
        Gui.click(Gui.dialog("Save File"), "No");
        assertFalse(frame.isVisible());
    }

    @Test
    public void saveAsWritesTheEditedFile() throws Exception {
        clickBase(0, 0);
        menuLater("Edit Base");
        Gui.answer("Edit Base", "C");
        File out = new File(tmp.getRoot(), "saved." + kind);
        menuLater("Save as...");
        Gui.choose("Save " + graph.getParser().getFileName() + " as...", out);
        Gui.closeAll();
        viewer = ViewerFilesTest.open(out);
        frame = viewer.frame;
        graph = frame.getGraph();
        assertEquals("C" + EDIT.substring(1), sequence());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        menuLater("About");
        JDialog d = Gui.dialog("About");
        Gui.find(d, javax.swing.JLabel.class, l -> l.getText() != null && l.getText().contains("v2.4.2"));
        Gui.click(d, "OK");
    }

    @Test
    public void selectWithTheMouseAndCopyTheBases() throws Exception {
        clickBase(3, 0);
        assertArrayEquals(new int[] {3}, selection());
        clickBase(6, InputEvent.SHIFT_DOWN_MASK);
        assertArrayEquals(new int[] {3, 4, 5}, selection());
        mouse(MouseEvent.MOUSE_PRESSED, Chromat.pos(10), 1, 0);
        mouse(MouseEvent.MOUSE_DRAGGED, Chromat.pos(12), 0, 0);
        assertArrayEquals(new int[] {10, 11}, selection());
        menu("Copy Selected Bases");
        assertEquals("AG", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    public void editInsertAndDeleteBases() throws Exception {
        clickBase(0, 0);
        menuLater("Edit Base");
        Gui.answer("Edit Base", "C");
        assertEquals("C" + EDIT.substring(1), sequence());
        // the Enter key edits the selected base too
        Gui.later(() -> graph.getActionMap().get("enterPressed").actionPerformed(null));
        Gui.answer("Edit Base", "G");
        assertEquals("G" + EDIT.substring(1), sequence());
        menu("Insert Base");
        mouse(MouseEvent.MOUSE_CLICKED, Chromat.pos(0) + 6, 1, 0);
        Gui.answer("Edit Base", "T");
        assertEquals("GT" + EDIT.substring(1), sequence());
        clickBase(0, 0);
        menu("Delete Base");
        assertEquals("T" + EDIT.substring(1), sequence());
    }

    @Test
    public void editedBasecallsShowTheOriginalCalls() throws Exception {
        assumeTrue(abi());
        clickBase(0, 0);
        menuLater("Edit Base");
        Gui.answer("Edit Base", "C");
        assertEquals("LA*K-VR*PV", protein());
        menu("Edited Basecalls");
        assertEquals("MA*K-VR*PV", protein());
        assertTrue(((ABIGraph) graph).getDisplayRawSequence());
        menu("Next N");
        assertArrayEquals(new int[] {12}, selection());
    }

    @Test
    public void viewSequenceShowsTheCalls() throws Exception {
        menuLater("View Sequence");
        JDialog d = Gui.dialog(graph.getParser().getFileName());
        assertEquals(EDIT, Gui.find(d, FASTAPane.class, p -> true).getText());
        Gui.run(d::dispose);
    }

    @Test
    public void reverseComplementAndProteinRow() throws Exception {
        assertEquals("MA*K-VR*PV", protein());
        menu("Vertebrate Mitochondrial");
        assertEquals("MAWK-VRWPV", protein());
        menu("Standard");
        menu("2");
        assertEquals("WPES-YVDQ", protein());
        menu("1");
        menu("Reverse Complement");
        assertTrue(graph.getReverseComplement());
        assertEquals("YWSTY-LSGH", protein());
    }

    @Test
    public void findWithIubCodesFindAgainAndNotFound() throws Exception {
        menuLater("Find...");
        Gui.answer("Find...", "GR");
        assertArrayEquals(new int[] {2, 3}, selection());
        menu("Find again");
        assertArrayEquals(new int[] {7, 8}, selection());
        menuLater("Find...");
        Gui.answer("Find...", "TTTT");
        JDialog notFound = Gui.dialog("Find");
        Gui.find(notFound, javax.swing.JLabel.class, l -> "Pattern \"TTTT\" not found.".equals(l.getText()));
        Gui.click(notFound, "OK");
    }

    @Test
    public void nextNGoToBaseAndIubHelp() throws Exception {
        menu("Next N");
        assertArrayEquals(new int[] {13}, selection());
        menuLater("Go to base...");
        Gui.answer("Go to base", "5");
        assertArrayEquals(new int[] {4}, selection());
        // reversed, base 5 is shown near the end of the trace
        Gui.run(() -> frame.hSlider.setValue(80));
        menu("Reverse Complement");
        menuLater("Go to base...");
        Gui.answer("Go to base", "5");
        assertEquals(Chromat.SPACING * 32 - Chromat.pos(5), frame.scroll.getValue());
        Gui.later(() -> frame.actionPerformed(new java.awt.event.ActionEvent(frame, 0, "IUB")));
        Gui.click(Gui.dialog("IUB Codes"), "OK");
    }

    @Test
    public void mutationScanListsSecondaryPeaks() throws Exception {
        assumeTrue(abi());
        Gui.closeAll();
        char[] extra = new char[30];
        extra[20] = 'A';
        open(extra);
        menuLater("Mutation Scan");
        // "Entire file" is ticked: a range typed in the fields does not count
        JDialog scan = Gui.dialog("Mutation Scan");
        Gui.run(() -> Gui.all(scan, JTextComponent.class, t -> true).get(1).setText("5"));
        Gui.click(scan, "OK");
        JList<?> list = Gui.find(frame, JList.class, l -> true);
        assertEquals("Secondary Peak: 21", list.getModel().getElementAt(0).toString());
        Gui.run(() -> list.setSelectedIndex(0));
        assertArrayEquals(new int[] {20}, selection());
    }
}
