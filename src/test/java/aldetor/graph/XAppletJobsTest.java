package aldetor.graph;

import static org.junit.Assert.assertEquals;

import java.applet.Applet;
import java.io.File;

import javax.swing.JApplet;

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
        Applet applet = Gui.edt(() -> AppletHost.start("aldetor.XApplet", f.toURI().toString()));
        return (dnaGraph) ((JApplet) applet).getContentPane().getComponent(0);
    }

    static String row(dnaGraph g) {
        StringBuilder b = new StringBuilder();
        for (int c = 1; c < g.seqTable.getColumnCount(); c++) b.append(g.seqTable.getValueAt(0, c));
        return b.toString();
    }

    @Test
    public void showsAnScfFile() throws Exception {
        dnaGraph g = open(Chromat.scf(tmp.newFile("a.scf"), "ACGTTGCA", null, "s1"));
        assertEquals("ACGTTGCA", row(g));
        assertEquals(Chromat.SPACING * 10, g.trace.getTraceLength());
        assertEquals("s1", g.getFile().getSample());
    }
}
