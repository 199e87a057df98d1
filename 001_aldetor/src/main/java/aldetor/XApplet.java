/*
 * Loads the chromat named by the page's FILE parameter through a URL and shows it as a graph in
 * the applet's centre. A load failure only prints a stack trace.
 */
package aldetor;

import aldetor.graph.dnaGraph;
import aldetor.read.SeqFileRecord;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.JApplet;

/**
 * XApplet allows a chromat to be viewed inside an HTML page.
 */
public class XApplet extends JApplet {

    public void init() {
        try {
            URL chromatFileURL = new URL(getParameter("FILE"));
            // The record's name is the text after the last slash of the URL path.
            SeqFileRecord chromat = 
                new SeqFileRecord(chromatFileURL.openStream(), 
                                  chromatFileURL.getPath().substring(
                                    chromatFileURL.getPath().lastIndexOf('/') + 1));
            dnaGraph graph = new dnaGraph(chromat, getWidth());
            getContentPane().add(graph, BorderLayout.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
