/*
 * Gives each trace-frame test a freshly opened chromatogram and the means to drive it. Before
 * every test it writes a synthetic ABI or SCF file with Chromat, opens it through ViewerFilesTest
 * and keeps the viewer, frame and graph in fields. After every test it closes all windows and
 * blanks the stored graph settings. The helpers work the open frame on the event thread by menu
 * text, by mouse events placed at a base's peak and by key presses, and they read back the
 * selection, sequence and protein row from either graph type.
 */
package com.aldetor.ui;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;

import com.aldetor.Viewer;
import com.aldetor.ViewerFilesTest;
import com.aldetor.io.SequenceParser;
import com.aldetor.util.Settings;

import testutil.Chromat;
import testutil.Gui;

/** Opens an ABI or SCF file in Viewer through the host and drives its frame as a user does. */
public abstract class FrameFixture {
    /**
     * RAW holds the called bases, with N at indices 12 and 13. EDIT differs only at index 12,
     * where it has A. EDIT is what sequence() returns for either kind before any edit: the ABI
     * edited copy, or the SCF calls themselves.
     */
    static final String RAW = "ATGGCCTGAAAGNNCGTACGTTGACCAGTA";
    static final String EDIT = "ATGGCCTGAAAGANCGTACGTTGACCAGTA";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public TestName name = new TestName();

    /**
     * The file extension, "ab1" or "scf". It picks the writer in file() and which sequence
     * sequence() reads.
     */
    final String kind;
    Viewer viewer;
    Frame frame;
    Graph graph;

    FrameFixture(String kind) {
        this.kind = kind;
    }

    boolean abi() {
        return kind.equals("ab1");
    }

    File file(char[] extra) throws Exception {
        // Parameterized test names carry brackets, so non-word characters are stripped: a method
        // running as "foo[scf]" writes "fooscf.scf" into the temporary folder.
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
        // Settings outlive the frame, so these graph keys are blanked after the windows close, so
        // that one test's zoom or protein choices do not reach the next.
        Gui.closeAll();
        for (String s : new String[] {"hzoom", "vzoom", "zoom", "summary", "protein", "ORF"})
            Settings.getInstance().set("/xplorer/graph/" + s, "");
    }

    void menu(String text) throws Exception {
        // This waits for the click to finish, so it suits only items that open no modal dialog.
        Gui.run(() -> Gui.item(frame.getJMenuBar(), text).doClick());
    }

    void menuLater(String text) {
        // This queues the click and returns at once, so an item that opens a modal dialog does not
        // block the test thread, which then answers the dialog through Gui.
        Gui.later(() -> Gui.item(frame.getJMenuBar(), text).doClick());
    }

    int[] selection() {
        // Any graph that is not an ABIGraph is cast to SCFGraph.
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
        // This maps a trace sample point to a pixel column. For example, a start of 0 and a zoom
        // factor of 2 put the peak of base 3 (point 48) at LEFT_PAD plus 96.
        return graph.LEFT_PAD + (int) Math.ceil((point - graph.getStart()) * graph.getHorizontalZoomFactor(graph.getWidth()));
    }

    void mouse(int id, int point, int clicks, int modifiers) throws Exception {
        int x = x(point);
        // The event is queued rather than run and waited on, because a click can open a modal
        // dialog, as Edit Base does after Insert. The y position of 5 sits near the top of the
        // graph.
        Gui.later(() -> graph.dispatchEvent(new MouseEvent(graph, id, 0, modifiers | InputEvent.BUTTON1_DOWN_MASK,
                x, 5, clicks, false, MouseEvent.BUTTON1)));
        // This returns only after the queued event and whatever it queued in turn have run.
        Gui.idle();
    }

    void clickBase(int base, int modifiers) throws Exception {
        mouse(MouseEvent.MOUSE_CLICKED, Chromat.pos(base), 1, modifiers);
    }

    /** Presses a key in the focused graph, as the user's key press arrives. */
    void key(int code) throws Exception {
        // The graph takes focus first, as a real key press would reach only the focused component.
        Gui.run(graph::requestFocusInWindow);
        Gui.later(() -> graph.dispatchEvent(new KeyEvent(graph, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
        Gui.idle();
    }
}
