/*
 * Carries the parser an analysis was run on to AnalysisListener callbacks.
 */
package com.aldetor.event;

import com.aldetor.io.Parser;

public class AnalysisEvent {
    
	Parser parser;
    
    public AnalysisEvent(Parser parser) {
    	this.parser = parser;
    }

	public Parser getParser() {
		return parser;
	}
}
