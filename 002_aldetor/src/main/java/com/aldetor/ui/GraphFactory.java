/*
 * Picks the graph or frame subclass matching the parser's concrete type using instanceof checks in
 * a fixed order. Any other parser gets the base Graph or Frame. FrameManager.activate uses
 * getFrame to open new windows.
 */
package com.aldetor.ui;

import com.aldetor.io.ABIParser;
import com.aldetor.io.FSAParser;
import com.aldetor.io.SCFParser;
import com.aldetor.io.TraceParser;

public class GraphFactory {
    public static Graph getGraph(TraceParser parser) {
        if (parser instanceof ABIParser) {
            return new ABIGraph((ABIParser) parser);
        } else if (parser instanceof FSAParser) {
            return new FSAGraph((FSAParser) parser);
        } else if (parser instanceof SCFParser) {
            return new SCFGraph((SCFParser) parser);
        }

        return new Graph(parser);
    }

    /**
     * Mirrors getGraph, so each parser type gets a frame subclass of the same family.
     */
    public static Frame getFrame(TraceParser parser) {
        if (parser instanceof ABIParser) {
            return new ABIFrame((ABIParser) parser);
        } else if (parser instanceof FSAParser) {
            return new FSAFrame((FSAParser) parser);
        } else if (parser instanceof SCFParser) {
            return new SCFFrame((SCFParser) parser);
        }

        return new Frame(parser);
    }
}
