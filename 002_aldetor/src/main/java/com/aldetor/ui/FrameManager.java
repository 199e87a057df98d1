/*
 * Keeps one window per trace file name by listening to every component shown and hidden event on
 * the AWT toolkit. activate either opens a new frame through GraphFactory or focuses the frame
 * already registered for the parser's file name. activate does not register the frame itself. The
 * COMPONENT_SHOWN event fired by setVisible adds it to the map, and COMPONENT_HIDDEN removes it,
 * so the map follows what is on screen. All callers share one lazily created instance.
 */
package com.aldetor.ui;

import com.aldetor.io.TraceParser;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.util.HashMap;

public class FrameManager implements AWTEventListener {
    /**
     * Created on the first getInstance call; getInstance does no locking.
     */
    private static FrameManager manager;
    /**
     * Keyed by the file name of the frame's graph parser, which is the same value isCreated and
     * getFrame compare against.
     */
    private HashMap<String, Frame> frames;

    private FrameManager() {
        super();
        frames = new HashMap<>();
        // The toolkit delivers component events from every component in the application, which is
        // why eventDispatched first checks that the source is a Frame.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.COMPONENT_EVENT_MASK);
    }

    public static FrameManager getInstance() {
        if (manager == null) {
            manager = new FrameManager();
        }

        return manager;
    }

    public boolean isCreated(TraceParser parser) {
        for (String id : frames.keySet()) {
            if (id.equals(parser.getFileName())) {
                return true;
            }
        }

        return false;
    }

    private Frame getFrame(TraceParser parser) {
        for (Frame f : frames.values()) {
            // Matches on the file name, as isCreated does, so another parser for the same file finds
            // the open frame.
            if (f.getGraph().getParser().getFileName().equals(parser.getFileName())) {
                return f;
            }
        }

        return null;
    }

    /**
     * Returns either a new frame or the registered one, so a second parser for an already-open
     * file reuses that file's window.
     */
    public Frame activate(TraceParser parser) {
        Frame window = null;

        if (!isCreated(parser)) {
            // The new frame is not stored here; becoming visible fires COMPONENT_SHOWN, and
            // eventDispatched registers it then.
            window = GraphFactory.getFrame(parser);
            window.setVisible(true);
        } else {
            window = getFrame(parser);
            window.requestFocus();
        }

        return window;
    }

    public void eventDispatched(AWTEvent event) {
        if (!(event.getSource() instanceof Frame)) {
            return;
        }

        if (event.getID() == ComponentEvent.COMPONENT_SHOWN) {
            Frame f = (Frame) event.getSource();

            // Frames without a graph have no file name to key on, so they are never tracked.
            if (f.getGraph() == null) {
                return;
            }

            // When two frames for one file are shown, the first one registered stays in the map.
            if (!frames.containsKey(f.getGraph().getParser().getFileName())) {
                frames.put(f.getGraph().getParser().getFileName(), f);
            }
        } else if (event.getID() == ComponentEvent.COMPONENT_HIDDEN) {
            Frame f = (Frame) event.getSource();

            if (f.getGraph() == null) {
                return;
            }

            // Removes the entry for the hidden frame's file name without comparing the stored
            // frame to the hidden one.
            if (frames.containsKey(f.getGraph().getParser().getFileName())) {
                frames.remove(f.getGraph().getParser().getFileName());
            }
        }
    }
}
