package com.aldetor.event;

/**
 * Callback receiving an AnalysisEvent, which carries only a parser.
 */
public interface AnalysisListener {
    
    /* a method for responding to a performed analysis */
    public void analysisPerformed(AnalysisEvent e);
}
