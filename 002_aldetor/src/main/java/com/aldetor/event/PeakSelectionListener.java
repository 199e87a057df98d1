package com.aldetor.event;

/**
 * Called with the graph as source and the selected peak.
 */
public interface PeakSelectionListener {
    
    /* a method for responding to the selection of a peak */
    public void valueChanged(PeakSelectionEvent e);
}
