package com.aldetor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import com.aldetor.util.Settings;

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
        assertEquals("80", Settings.getInstance().get("/xplorer/graph/hzoom"));
        Gui.run(() -> frame.vSlider.setValue(60));
        assertEquals(60, graph.getVerticalZoom());
        assertEquals("60", Settings.getInstance().get("/xplorer/graph/vzoom"));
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
        // the wheel turns over the graph, and the keys are pressed in it
        Gui.run(() -> graph.dispatchEvent(new MouseWheelEvent(graph, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
        assertEquals(150, graph.getStart());
        key(KeyEvent.VK_LEFT);
        key(KeyEvent.VK_LEFT);
        assertEquals(50, graph.getStart());
        key(KeyEvent.VK_RIGHT);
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
        assertEquals("LA*K-VR*PV", protein());
        menu("Edited Basecalls");
        assertEquals("MA*K-VR*PV", protein());
        assertTrue(((ABIGraph) graph).getDisplayRawSequence());
        menu("Next N");
        assertArrayEquals(new int[] {12}, selection());
    }

    @Test
    public void mutationScanListsSecondaryPeaks() throws Exception {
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
