/*
 * Event raised by an FSAGraph when a peak is selected; getSource gives the graph and getPeak the
 * chosen peak.
 */
package com.aldetor.event;

import com.aldetor.io.FSAPeak;
import com.aldetor.ui.FSAGraph;

import java.util.EventObject;

public class PeakSelectionEvent extends EventObject  {

    private FSAPeak peak;

    public PeakSelectionEvent(FSAGraph source, FSAPeak peak) {
        super(source);
    	this.peak = peak;
    }

    public FSAPeak getPeak(){
        return peak;
    }
}
