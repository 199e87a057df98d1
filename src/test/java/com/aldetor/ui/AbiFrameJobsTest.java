/*
 * Drives an ABI chromatogram frame through its menus, sliders, keys and dialogs, using the frame,
 * graph and viewer that FrameFixture opens for the "ab1" type. Each test acts on the UI through
 * Gui.run, or through Gui.later and menuLater where a dialog is then picked up with Gui.dialog. It
 * then checks the graph's state, the Settings store, the clipboard or painted pixels. Tests that
 * need other data close the open windows first and open a file built by Chromat.
 */
package com.aldetor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import com.aldetor.ViewerFilesTest;
import com.aldetor.util.Settings;

import testutil.Chromat;
import testutil.Gui;

/**
 * The jobs all in Frame and Graph, run once on an ABI file through the host, and the jobs only
 * the ABI frame has.
 */
public class AbiFrameJobsTest extends FrameFixture {
    public AbiFrameJobsTest() {
        super("ab1");
    }

    @Test
    public void zoomSliders() throws Exception {
        Gui.run(() -> frame.hSlider.setValue(80));
        assertEquals(80, graph.getHorizontalZoom());
        // Zoom values are stored as strings under the graph's settings keys.
        assertEquals("80", Settings.getInstance().get("/xplorer/graph/hzoom"));
        Gui.run(() -> frame.vSlider.setValue(60));
        assertEquals(60, graph.getVerticalZoom());
        assertEquals("60", Settings.getInstance().get("/xplorer/graph/vzoom"));
    }

    @Test
    public void hideAndShowTheZoomPanel() throws Exception {
        // The arrow button has no text, so it is picked out by its tooltip.
        AbstractButton arrow = Gui.find(frame.zoomFrame, AbstractButton.class, b -> "Hide zoom panel".equals(b.getToolTipText()));
        Gui.run(arrow::doClick);
        assertFalse(frame.zoomPanel.isShowing());
        // Hiding the panel is recorded in the settings as well as on screen.
        assertEquals("false", Settings.getInstance().get("/xplorer/graph/zoom"));
        Gui.run(arrow::doClick);
        assertTrue(frame.zoomPanel.isShowing());
    }

    @Test
    public void scrollBarWheelAndArrowKeys() throws Exception {
        Gui.run(() -> frame.hSlider.setValue(80));
        Gui.run(() -> frame.scroll.setValue(100));
        assertEquals(100, graph.getStart());
        // the wheel turns over the graph, and the keys are pressed in it
        Gui.run(() -> graph.dispatchEvent(new MouseWheelEvent(graph, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
        // One wheel unit moves the start by 50, from 100 to 150. Each arrow key moves it by the
        // same step, so two lefts give 50 and one right gives 100 again.
        assertEquals(150, graph.getStart());
        key(KeyEvent.VK_LEFT);
        key(KeyEvent.VK_LEFT);
        assertEquals(50, graph.getStart());
        key(KeyEvent.VK_RIGHT);
        assertEquals(100, graph.getStart());
        // an arrow typed in a text field moves its caret, not the graph
        menuLater("Go to base...");
        JDialog go = Gui.dialog("Go to base");
        JTextField field = Gui.find(go, JTextField.class, f -> true);
        Gui.run(() -> field.setText("12"));
        Gui.run(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED)));
        // setText leaves the caret at the end, position 2, so one left arrow puts it at 1 and the
        // graph's start stays put.
        assertEquals(1, field.getCaretPosition());
        Gui.click(go, "Cancel");
        // Cancel leaves the graph where the keys put it.
        assertEquals(100, graph.getStart());
        // a closed frame no longer scrolls
        menu("Close");
        Gui.run(() -> viewer.dispatchEvent(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED)));
        assertEquals(100, graph.getStart());
    }

    @Test
    public void analyzedDataSwitchesToTheRawTrace() throws Exception {
        assertFalse(graph.getDisplayRawTrace());
        menu("Analyzed Data");
        assertTrue(graph.getDisplayRawTrace());
    }

    @Test
    public void copyGraphPutsTheImageOnTheClipboard() throws Exception {
        Gui.run(() -> frame.hSlider.setValue(80));
        // Painting into a throwaway 10 by 10 image makes the graph fill its offscreen buffer,
        // whose pixels are what Copy Graph should copy.
        Gui.run(() -> graph.paintComponent(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics()));
        int[] shown = pixels(graph.getOffscreenBuffer());
        menu("Copy Graph");
        // what was copied stays, though the graph is scrolled and redrawn
        Gui.run(() -> frame.scroll.setValue(100));
        Gui.run(() -> graph.paintComponent(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics()));
        // The redraw changed the buffer, so a match with the clipboard below cannot come from the
        // current buffer.
        assertFalse(Arrays.equals(shown, pixels(graph.getOffscreenBuffer())));
        Image image = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
        assertArrayEquals(shown, pixels(image));
    }

    /**
     * Draws any Image onto an RGB image of the same size and returns its pixels row by row, so a
     * clipboard image and the offscreen buffer compare as int arrays.
     */
    static int[] pixels(Image image) {
        BufferedImage b = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        b.getGraphics().drawImage(image, 0, 0, null);
        return b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
    }

    @Test
    public void closeAsksToSaveAChangedFile() throws Exception {
        // Editing base 0 marks the file as changed, which makes Close ask about saving first.
        clickBase(0, 0);
        menuLater("Edit Base");
        Gui.answer("Edit Base", "C");
        menuLater("Close");
        // Cancel on the question leaves the frame open.
        Gui.click(Gui.dialog("Save File"), "Cancel");
        assertTrue(frame.isVisible());
        // closing the question, or cancelling the save it leads to, keeps the frame and its edit
        menuLater("Close");
        JDialog ask = Gui.dialog("Save File");
        Gui.run(() -> ask.dispatchEvent(new WindowEvent(ask, WindowEvent.WINDOW_CLOSING)));
        Gui.idle();
        assertTrue(frame.isVisible());
        menuLater("Close");
        Gui.click(Gui.dialog("Save File"), "Yes");
        // Yes opens a save chooser titled with the file name, and cancelling it stops the close.
        JDialog save = Gui.dialog("Save " + graph.getParser().getFileName() + " as...");
        Gui.run(() -> Gui.find(save, JFileChooser.class, c -> true).cancelSelection());
        Gui.idle();
        assertTrue(frame.isVisible());
        menuLater("Close");
        // No discards the edit and closes the frame.
        Gui.click(Gui.dialog("Save File"), "No");
        assertFalse(frame.isVisible());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        menuLater("About");
        JDialog d = Gui.dialog("About");
        Gui.find(d, JLabel.class, l -> l.getText() != null && l.getText().contains("v2.4.2"));
        Gui.click(d, "OK");
    }

    @Test
    public void editedBasecallsShowTheOriginalCalls() throws Exception {
        clickBase(0, 0);
        menuLater("Edit Base");
        Gui.answer("Edit Base", "C");
        // Only base 0 was edited, so only the first residue differs between the edited calls and
        // the original calls shown after Edited Basecalls.
        assertEquals("LA*K-VR*PV", protein());
        menu("Edited Basecalls");
        assertEquals("MA*K-VR*PV", protein());
        assertTrue(((ABIGraph) graph).getDisplayRawSequence());
        menu("Next N");
        assertArrayEquals(new int[] {12}, selection());
    }

    @Test
    public void reversedQualityBarsAndDeleteWithoutEditedCalls() throws Exception {
        Gui.closeAll();
        // Every base gets quality 5 except base 0, which gets 60, so one bar stands apart by
        // colour.
        byte[] quality = new byte[RAW.length()];
        Arrays.fill(quality, (byte) 5);
        quality[0] = 60;
        viewer = ViewerFilesTest.open(Chromat.abi(new File(tmp.getRoot(), "q.ab1"), RAW, null, null, quality));
        frame = viewer.frame;
        graph = frame.getGraph();
        Gui.run(() -> frame.hSlider.setValue(1));
        menu("Reverse Complement");
        BufferedImage image = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
        Gui.run(() -> {
            // setDirty forces a full redraw into an image the size of the graph.
            graph.setDirty();
            graph.paintComponent(image.getGraphics());
        });
        // the first base, quality 60, is shown last: its blue bar stands there, red ones elsewhere
        int length = Chromat.SPACING * (RAW.length() + 2), y = graph.TOP_PAD - ((ABIGraph) graph).BASE_PAD - ((ABIGraph) graph).PROTEIN_PAD - 1;
        float zoom = graph.getHorizontalZoomFactor(graph.getWidth());
        assertEquals(new Color(0, 0, 200).getRGB(), image.getRGB((int) (graph.LEFT_PAD + (length - Chromat.pos(0)) * zoom), y));
        assertEquals(new Color(200, 0, 0).getRGB(), image.getRGB((int) (graph.LEFT_PAD + (length - Chromat.pos(RAW.length() - 1)) * zoom), y));
        // Delete on the first shown base removes the last call
        Gui.run(() -> ((ABIGraph) graph).setSelection(0, 1));
        key(KeyEvent.VK_DELETE);
        assertEquals(RAW.substring(0, RAW.length() - 1), sequence());
    }

    @Test
    public void mutationScanListsSecondaryPeaks() throws Exception {
        Gui.closeAll();
        // Only index 20 of the extra calls is set, to A.
        char[] extra = new char[30];
        extra[20] = 'A';
        open(extra);
        menuLater("Mutation Scan");
        // "Entire file" is ticked: a range typed in the fields does not count
        JDialog scan = Gui.dialog("Mutation Scan");
        Gui.run(() -> Gui.all(scan, JTextComponent.class, t -> true).get(1).setText("5"));
        Gui.click(scan, "OK");
        JList<?> list = Gui.find(frame, JList.class, l -> true);
        // The list numbers bases from 1, so index 20 shows as 21; selecting the entry selects base
        // index 20 in the graph.
        assertEquals("Secondary Peak: 21", list.getModel().getElementAt(0).toString());
        Gui.run(() -> list.setSelectedIndex(0));
        assertArrayEquals(new int[] {20}, selection());
    }
}
