/*
 * Draws an ABI chromatogram's base calls, per-base quality bars, an optional amino-acid
 * translation row and base numbers above the traces the superclass paints, and turns mouse and key
 * input into base selection and base edits on the shared ABIParser. Three flags choose between raw
 * and edited base positions, letters and confidences, and every edit path switches them to edited
 * once the parser reports edited data. Mouse handlers turn an x pixel into a trace position
 * through the scroll start and horizontal zoom factor, look up the base there, and mirror both
 * when the reverse complement is shown. The selection is an ascending run of base indices, with
 * {-1} meaning none; setSelection rebuilds it and notifies registered BaseSelectionListeners.
 * TOP_PAD stacks the header rows: letters, 12 pixels of quality bars and a protein row, and
 * settingChanged adds or removes rows as settings change.
 */
package com.aldetor.ui;

import com.aldetor.event.BaseSelectionEvent;
import com.aldetor.event.BaseSelectionListener;
import com.aldetor.event.ErrorHandler;
import com.aldetor.event.SettingsEvent;
import com.aldetor.io.ABIParser;
import com.aldetor.io.Protein;
import com.aldetor.util.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Registers itself as its own mouse listener and as a settings listener in the constructor, so
 * clicks, drags and setting changes all arrive at the handlers below.
 */
public class ABIGraph extends Graph implements MouseListener {
    /**
     * Source of every position, letter, confidence and trace value drawn here, and the target of
     * insert, set and remove edits.
     */
    private ABIParser parser;

    // tracks whether we display the raw data or the edited data
    private boolean displayRawSequence = false;
    /**
     * Chooses raw or edited base positions; forced to raw in the constructor when no edited
     * positions exist, and switched back to edited after an edit once edited positions appear.
     */
    private boolean displayRawBase = false;
    /**
     * Follows displayRawSequence in setDisplayRawSequence rather than having its own setter.
     */
    private boolean displayRawConfidence = false;

    // stores an active base insert
    private boolean insertActive = false;
    
    // stores necessary data for protein translation
    private Protein protein;
    /**
     * Kept ascending and consecutive by setSelection, which paintGraph relies on for its binary
     * search; the one-element {-1} means nothing has been selected yet.
     */
    private int[] selection = {-1};
    /**
     * Base index under the last mouse press, or -1 after release; mouseDragged only changes the
     * selection while it is 0 or more.
     */
    private int dragStart = -1; 
    /**
     * x pixel of an open M at the lowest zoom, or -1 when no open frame; it carries over from one
     * loop iteration to the next until a stop, the last base or the right edge closes it.
     */
    private int frameStart = -1; // required by protein but it fits in here nicely
    /**
     * Height of the base-letter row: one font line plus 5 pixels.
     */
    protected int BASE_PAD = metrics.getHeight() + 5;
    /**
     * Stays 0 while there is no protein row, so the offsets that subtract it in paintGraph
     * collapse onto the letter row.
     */
    protected int PROTEIN_PAD = 0;

    // used in dispatching selection change events
    private List baseSelectionListeners = new ArrayList();
    
    /**
     * Builds a graph object with data from the supplied Parser.
     *
     * @param parser    The data to graph.
     */
    public ABIGraph(ABIParser parser) {
        // The summary setting forces 1 percent horizontal zoom; otherwise an empty hzoom or vzoom
        // setting means 40 or 25 percent, and any other value must parse as an integer or parseInt
        // throws.
        this(parser, Settings.getInstance().getBoolean("/xplorer/graph/summary",
        	false) ? 1 : Settings.getInstance().get("/xplorer/graph/hzoom").length() > 0 ?
        	Integer.parseInt(Settings.getInstance().get("/xplorer/graph/hzoom")) : 40,
        	Settings.getInstance().get("/xplorer/graph/vzoom").length() > 0 ?
        	Integer.parseInt(Settings.getInstance().get("/xplorer/graph/vzoom")) : 25);
    }

    /**
     * Builds a graph object with data from the supplied Parser and zoom levels.
     *
     * @param parser        The data to graph.
     * @param horizontalZoomPercent The horizontal zoom percent.
     * @param verticalZoomPercent   The vertical zoom percent.
     */
    public ABIGraph(ABIParser parser, int horizontalZoomPercent, int verticalZoomPercent) {
        super(parser, horizontalZoomPercent, verticalZoomPercent);
        // Base numbers are drawn by this class instead of trace numbers.
        drawTraceNumbers = false;
        BOTTOM_PAD = 10;
        // The letter row sits directly above the plot; the quality band and protein row are
        // stacked on top of it below.
        TOP_PAD = BASE_PAD;
        // Reserves 12 pixels for quality bars only when some confidence data exists and the
        // quality setting (default on) is set; settingChanged later tests TOP_PAD - PROTEIN_PAD
        // against BASE_PAD to know whether those 12 pixels are present.
        if ((parser.getConfidenceLength() > 0 || parser.getEditedConfidenceLength() > 0) &&
        	Settings.getInstance().getBoolean("/xplorer/graph/quality", true)) TOP_PAD += 12;
        
        // Falls back to raw data for any kind that has no edited entries, so paintGraph never
        // reads an empty edited array while the raw one has content.
        if (parser.getEditedSequenceLength() == 0) displayRawSequence = true;
        if (parser.getEditedBaseLength() == 0) displayRawBase = true;
        if (parser.getEditedConfidenceLength() == 0) displayRawConfidence = true;
        this.parser = parser;
        this.PRINT_HEADER = 70;
        addMouseListener(this);
        // Setting changes reach settingChanged from here on.
        Settings.getInstance().addSettingsListener(this);
        
        // ENTER key should bring up edit base dialog
        AbstractAction enterAction = new AbstractAction() {
	        public void actionPerformed(ActionEvent e) { enterPressed(); } 
        };
        // WHEN_IN_FOCUSED_WINDOW makes these keys fire while any component of the window has
        // focus, not only this graph.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ENTER"), "enterPressed");
        getActionMap().put("enterPressed", enterAction);
        
        // DELETE key should remove bases
        AbstractAction deleteAction = new AbstractAction() {
	        public void actionPerformed(ActionEvent e) { deletePressed(); } 
        };
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("DELETE"), "deletePressed");
        // Backspace is bound to the same delete action as Delete.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("BACK_SPACE"), "deletePressed");
        getActionMap().put("deletePressed", deleteAction);
        
        // INSERT key should insert a base
        AbstractAction insertAction = new AbstractAction() {
	        public void actionPerformed(ActionEvent e) { insertPressed(); } 
        };
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("INSERT"), "insertPressed");
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.META_MASK), "insertPressed");
        getActionMap().put("insertPressed", insertAction);
        
        // ESC key should abort an insert
        AbstractAction escAction = new AbstractAction() {
	        public void actionPerformed(ActionEvent e) { escPressed(); } 
        };
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "escPressed");
        getActionMap().put("escPressed", escAction);
        
        // Create Protein component if necessary
        if (!Settings.getInstance().get("/xplorer/graph/protein").equals("0")) {
	        protein = new Protein(parser);
	        protein.setRawSequence(displayRawSequence);
	        int code = Settings.getInstance().get("/xplorer/graph/protein").equals("") ? 1 : 
	        	Integer.parseInt(Settings.getInstance().get("/xplorer/graph/protein"));
	        int offset = Settings.getInstance().get("/xplorer/graph/ORF").equals("") ? 0 : 
	        	Integer.parseInt(Settings.getInstance().get("/xplorer/graph/ORF"));
	        protein.setCode(code);
	        protein.setReadingFrame(offset);
	        // The protein row is one font line plus 5 pixels, stacked above the quality band.
	        PROTEIN_PAD = metrics.getHeight() + 5;
	        TOP_PAD += PROTEIN_PAD;
        }
    }

    /**
     * Paints the graph and the traces.
     *
     * @param g The graphics component to draw on.
     */
    public void paintGraph(Graphics g) {
        // Draws the letter row, separators, protein row, quality bars and base numbers, then lets
        // the superclass draw the traces on top.
        super.clear(g);
        // Plot width and height are the clip bounds less the padding on each side.
        int width = g.getClipBounds().width - LEFT_PAD - RIGHT_PAD;
        int height = g.getClipBounds().height - BOTTOM_PAD - TOP_PAD;
        float xZoom = getHorizontalZoomFactor(g.getClipBounds().width);
        getVerticalZoomFactor(g.getClipBounds().height);

        // An IOException from the parser ends the header loop silently; the traces, guidelines and
        // children below are still painted.
        try {
            int i;
	        int j;
            // Channel 1 length is the trace length used to mirror positions when reverse
            // complementing.
            int traceLength = displayRawTrace ? parser.getRawTraceLength(1) :
            	parser.getTraceLength(1);
            // Each entry is the trace sample index of one base call, in call order.
            short[] base = displayRawBase ? parser.getBase(0, parser.getBaseLength()) :
            	parser.getEditedBase(0, parser.getEditedBaseLength());

            // if we're reverse complementing, change base positions to bases from the end
            if (reverseComplement) {
                // The order is reversed and each position p becomes traceLength - p, so the array
                // stays ascending; with trace length 1000, {100, 250, 900} becomes {100, 750,
                // 900}.
                short[] revcomp = new short[base.length];
                for (i = base.length - 1, j = 0; i >= 0; i--, j++) {
                    revcomp[j] = (short) (traceLength - base[i]);
                }
                base = revcomp;
            }

            // clear the header area
            g.setColor(new Color(240, 240, 240));
            // Paints the light grey band of the letter row.
            g.fillRect(LEFT_PAD, TOP_PAD - BASE_PAD, width, BASE_PAD);
            // Marks the boundary above the letter row and quality band with a line at the top of
            // the protein row.
            if (protein != null) g.drawLine(LEFT_PAD, TOP_PAD - BASE_PAD - PROTEIN_PAD,
            	LEFT_PAD + width, TOP_PAD - BASE_PAD - PROTEIN_PAD);
            
            // Base numbers appear every 50 bases below 10 percent zoom, every 5 above 75 percent,
            // and every 10 in between.
            int baseNumInterval = (H_ZOOM_PCT < 10 ? 50 : (H_ZOOM_PCT > 75 ? 5 : 10));

            // Since positions are ascending, bases left of START are skipped and the loop stops at
            // the first position past START + width / xZoom; with START 500, width 800 and xZoom 2
            // the last drawn position is 900.
            for (i = 0; i < base.length; i++) {
                // handle scrolling
                if (base[i] >= START) {
                    if (base[i] > START + width / xZoom) break;
                } else continue;

                // x is the call's pixel: LEFT_PAD plus its distance from START times the zoom
                // factor.
                int x;
                boolean hilite = false;
                // Binary search works because setSelection always builds an ascending run.
                if (Arrays.binarySearch(selection, i) >= 0) hilite = true;

                // draw base separator, center the base label in between the separator
                x = (int) (LEFT_PAD + (base[i] - START) * xZoom);

                // There can be more positions than letters; coff counts the extra slots, and after
                // mirroring they sit at the front.
                int seqLocalLength = displayRawSequence ? parser.getSequenceLength() : parser.getEditedSequenceLength();
                // Under reverse complement slot i takes letter seqLocalLength - 1 + coff - i; with
                // 10 positions and 8 letters, coff is 2, slot 2 shows letter 7 and slot 9 shows
                // letter 0.
                int coff = base.length - (displayRawSequence ? parser.getSequenceLength() : parser.getEditedSequenceLength());
                
                if ((!reverseComplement && i < seqLocalLength) || (reverseComplement && i >= coff)) {
                    // get the base character; we will use this for display
                    char ch = displayRawSequence ? (parser.getSequence(reverseComplement ? seqLocalLength - 1 + coff - i : i, 1)[0]) :
                    	(parser.getEditedSequence(reverseComplement ? seqLocalLength - 1 + coff - i : i, 1)[0]);
                    // complement comes from the superclass and turns the stored letter into its
                    // partner on the opposite strand.
                    if (reverseComplement) ch = complement(ch);
                    int trace = 0;
                    // Letters map to channels G=1, A=2, T=3, C=4; any other letter keeps 0 and is
                    // never hidden, while a hidden channel skips the rest of this base, including
                    // its separator, protein letter, quality bar and number.
                    switch (Character.toUpperCase(ch)) {
                        case 'A': trace = 2; break;
                        case 'C': trace = 4; break;
                        case 'G': trace = 1; break;
                        case 'T': trace = 3; break;
                    }

                    // ignore traces that are not active
                    if (trace > 0 && !drawTrace[trace-1]) continue;
                    
                    // A selected base gets a selection-colour box as wide as its letter; an N gets
                    // a pink box above 10 percent zoom and only a thin line at lower zoom.
                    if (hilite) {
                	    g.setColor(UIManager.getColor("aldetor.selectionBackground"));
                	    g.fillRect(x - metrics.stringWidth(Character.toString(ch)) / 2, TOP_PAD - BASE_PAD,
                	    	metrics.stringWidth(Character.toString(ch)), BASE_PAD);
                    } else if ((Character.toUpperCase(ch) == 'N')) {
                        g.setColor(new Color(255, 150, 150));
                        if (H_ZOOM_PCT > 10)
                            g.fillRect(x - metrics.stringWidth(Character.toString(ch)) / 2, TOP_PAD - BASE_PAD,
                                metrics.stringWidth(Character.toString(ch)), BASE_PAD);
                        else
                            g.drawLine(x, TOP_PAD - BASE_PAD, x, TOP_PAD);
                    }

                    // only display the labels above 10% zoom or when selected
                    if (H_ZOOM_PCT > 10 | hilite) {
                        // Letters take their channel's colour from the parser and are drawn only
                        // above 10 percent zoom or when selected, so small zooms don't pile labels
                        // on top of each other.
                        g.setColor(parser.getTraceColor(trace));
                        g.drawString(Character.toString(ch), x - metrics.stringWidth(Character.toString(ch)) / 2,
                            TOP_PAD - BASE_PAD + metrics.getHeight());
                    }
                }

                // Separator lines run the height of the plot, in the selection colour for selected
                // bases.
                if (H_ZOOM_PCT > 10 | hilite) {
                    g.setColor(hilite ? (UIManager.getColor("aldetor.selectionBackground")) : (new Color(240, 240, 240)));
                    g.drawLine(x, TOP_PAD, x, TOP_PAD + height);
                }
                
                // draw the protein
                if (protein != null && (i - protein.getReadingFrame()) % 3 == 0 &&
                	protein.getTranslation().length > (i - protein.getReadingFrame()) / 3) {
                    // One amino acid sits under the first base of each codon: base i with (i -
                    // frame) divisible by 3 shows translation entry (i - frame) / 3, so with frame
                    // 1 base 7 shows entry 2; bases before the frame give a nonzero remainder and
                    // are skipped.
                    String prot = Character.toString(protein.getTranslation()[(i - protein.getReadingFrame()) / 3]);
                    // Above 1 percent zoom the amino-acid letters are drawn; at 1 percent or less
                    // each open reading frame becomes a green bar instead.
                    if (H_ZOOM_PCT > 1) {
                    	g.setColor(Color.BLACK);
                    	g.drawString(prot, x - metrics.stringWidth(prot) / 2, TOP_PAD - BASE_PAD -
                    		PROTEIN_PAD + metrics.getHeight());
                    } else {
                    	// An M opens a bar at x; a stop '*', the last base, or a next base past
                    	// the right edge closes it, fills from frameStart to x and resets
                    	// frameStart to -1.
                    	if (prot.equals("M")) frameStart = x;
                    	else if (frameStart > 0 && (prot.equals("*") || i == base.length - 1 ||
                    		base[i + 1] > START + width / xZoom)) {
                    		g.setColor(new Color(0, 150, 0));
                    		g.fillRect(frameStart, TOP_PAD - BASE_PAD - PROTEIN_PAD, x - frameStart, PROTEIN_PAD);
                    		frameStart = -1;
                    	}
                    }
                }

				// draw confidence bar; under reverse complement slot i holds call base.length - 1 - i,
				// as for the letters
                int ci = reverseComplement ? base.length - 1 - i : i;
                // A bar is drawn only when the chosen confidence array has an entry at ci and the
                // quality setting is on.
                if ((displayRawConfidence ? parser.getConfidenceLength() > ci :
                	parser.getEditedConfidenceLength() > ci) && 
                	Settings.getInstance().getBoolean("/xplorer/graph/quality", true)) {
                    // The bar is conf / 5 pixels tall and ends just above the protein row, so a
                    // confidence of 40 gives 8 pixels and values up to 60 fit the 12-pixel band.
                    short conf = (displayRawConfidence ? (parser.getConfidence(ci, 1)[0]) :
                    	(parser.getEditedConfidence(ci, 1)[0]));
                    g.setColor(getConfidenceColor(conf));
		            // Bars are 4 pixels wide above 10 percent zoom and 1-pixel lines otherwise.
		            if (H_ZOOM_PCT > 10)
		                g.fillRect(x-2, TOP_PAD - BASE_PAD - PROTEIN_PAD - conf / 5, 4, conf / 5);
                    else
                        g.drawLine(x, TOP_PAD - BASE_PAD - PROTEIN_PAD - conf / 5,
                        	x, TOP_PAD - BASE_PAD - PROTEIN_PAD - 1);
                }

                // Numbers are 1-based: with an interval of 10, slot 9 is labelled "10"; the
                // basenum setting (default on) is read on every paint.
                if ((i + 1) % baseNumInterval == 0 && Settings.getInstance().getBoolean("/xplorer/graph/basenum", true)) {
                    g.setColor(Color.BLACK);
                    String s = Integer.toString(i+1);
                    g.drawString(s, x - metrics.stringWidth(s) / 2, TOP_PAD + 15);
                }
            }

        } catch (IOException e) {
            // do nothing
        }

	    // Traces are painted after the header so they draw over the separator lines.
	    super.drawTraces(g);
        drawGuidelines(g);
        paintChildren(g);
    }

    /**
    * Draws guidelines on the graph.
    */   
    public void drawGuidelines(Graphics g) {
        // Adds a dashed cyan line at y = 8 with an arrow and a "Q20" label when the chosen
        // confidence data exists; with the quality band at the top, a confidence of 20 gives a
        // 4-pixel bar whose top is 12 - 4 = 8.
        super.drawGuidelines(g);
	    if (displayRawConfidence ? parser.getConfidenceLength() > 0 : parser.getEditedConfidenceLength() > 0) {
    		int width = g.getClipBounds().width - LEFT_PAD - RIGHT_PAD;
	        Graphics2D g2d = (Graphics2D) g;
    		g2d.setColor(Color.CYAN);
    	    // A 2-pixel dash followed by an 8-pixel gap.
    	    g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[] {2, 8}, 0));
        	g2d.drawLine(LEFT_PAD, 8, LEFT_PAD + width, 8);
	        g2d.fillPolygon(new Polygon(new int[] {LEFT_PAD - 6, LEFT_PAD - 2, LEFT_PAD - 6},
    			new int[] {4, 8, 12}, 3));
	        g.setColor(Color.BLACK);
		    // Resets the stroke so later drawing on the same graphics is solid.
		    g2d.setStroke(new BasicStroke());
		    g2d.setFont(g.getFont().deriveFont(10f));
    		g2d.drawString("Q20", LEFT_PAD - g.getFontMetrics().stringWidth("Q20") - 8, 12);
        }
    }
   
    /**
     * Below 15 is red, 15 to 24 yellow, and 25 or more blue.
     */
    private Color getConfidenceColor(short confidence) {
	    if (confidence < 15) return(new Color(200, 0, 0));
    	else if (confidence < 25) return(new Color(225, 225, 50));
    	else return (new Color(0, 0, 200));
    }

    /**
     * Toggles the display of raw or edited sequence data.
     */
    public void setDisplayRawSequence(boolean displayRawSeq) {
        // Switching to a side that has no sequence letters is refused and changes nothing; the
        // confidence flag and the protein translation follow the sequence flag.
        if (displayRawSeq && parser.getSequenceLength() == 0) return;
        if (!displayRawSeq && parser.getEditedSequenceLength() == 0) return;
        displayRawSequence = displayRawSeq;
        displayRawConfidence = displayRawSeq;
        if (protein != null) protein.setRawSequence(displayRawSeq);
        setDirty();
    }
    
    /**
     * Returns whether or not raw or edited sequence data is being displayed.
     * 
     * @return Raw sequence data displayed.
     */
    public boolean getDisplayRawSequence() { return(displayRawSequence); }
    
    /**
     * Toggles the display of raw or edited base data.
     */
    public void setDisplayRawBase(boolean displayRawBase) {
        // Switching to a side with no base positions is refused and changes nothing.
        if (displayRawBase && parser.getBaseLength() == 0) return;
        if (!displayRawBase && parser.getEditedBaseLength() == 0) return;
        this.displayRawBase = displayRawBase;
        setDirty();
    }

    /**
     * Returns whether or not raw or edited base data is being displayed.
     * 
     * @return Raw base data displayed.
     */
    public boolean getDisplayRawBase() { return(displayRawBase); }
    
    /**
     * Second argument is a count, not an end index; the start is clamped into the raw base range
     * and the count trimmed so the run ends at the last base, so with 100 bases setSelection(95,
     * 10) gives {95, 96, 97, 98, 99}.
     */
    public void setSelection(int startBase, int endBase) {
        if (startBase < 0) startBase = 0;
        if (startBase >= parser.getBaseLength()) startBase = parser.getBaseLength() - 1;
        if (startBase + endBase >= parser.getBaseLength()) endBase = parser.getBaseLength() - startBase;
	    int[] oldSelection = selection;
	    // With no raw bases the start becomes -1 and the count 1, giving the {-1} placeholder; a
	    // count of 0 gives an empty array.
	    selection = new int[Math.min(endBase,parser.getBaseLength() - startBase)];
        for (int i = 0; i < selection.length; i++) selection[i] = startBase + i;
        setDirty();
        // Listeners are told even when the new run equals the old one.
        fireBaseSelectionChangedEvent(oldSelection, selection);
    }
    
    /** 
     * Returns the currently selected bases
     */
    public int[] getSelection() { return selection; }

    /**
     * Listeners are kept in registration order and called in that order.
     */
    public void addBaseSelectionListener(BaseSelectionListener l) { baseSelectionListeners.add(l); }

    /**
     * Removes only the first entry equal to l and reports whether one was found.
     */
    public boolean removeBaseSelectionListener(BaseSelectionListener l) {
        int index = baseSelectionListeners.indexOf(l);
        if (index < 0) return false;
        baseSelectionListeners.remove(index);
        return true;
    }

    /**
     * Each listener gets its own event object carrying the same old and new arrays.
     */
    protected void fireBaseSelectionChangedEvent(int[] oldSelection, int[] newSelection) {
	    for (int i = 0; i < baseSelectionListeners.size(); i++) {
	        ((BaseSelectionListener) baseSelectionListeners.get(i)).selectionChanged(new BaseSelectionEvent(this, oldSelection, newSelection));
	    }
    }
    
    /**
     * Moves the mouse pointer.  Display the base information if the pointer is over the base area.
     */
    public void mouseMoved(MouseEvent e) {
        // Only the header rows plus one line below TOP_PAD show base tooltips; lower positions go
        // to the superclass.
        if (e.getY() < TOP_PAD + metrics.getHeight() + 5) {
	        float xZoom = getHorizontalZoomFactor(getWidth());
	        // Pixel to trace position: with xZoom 2, a pointer 60 pixels right of LEFT_PAD maps to
	        // START + 30, cast to short.
	        short position = (short) (START + (e.getX() - LEFT_PAD) / xZoom);
	        int traceLength = displayRawTrace ? parser.getRawTraceLength(1) :
	            	parser.getTraceLength(1);
	        int base = displayRawBase ? parser.getBaseAt(reverseComplement ?
	        		(short) (traceLength - position) : position) :
	        	parser.getEditedBaseAt(reverseComplement ? (short) (traceLength - position) :
	        		position);
	        // A position past the last call is clamped to the last base, so the tooltip still
	        // shows it.
	        int lastBase = Math.min((displayRawBase ? parser.getBaseLength() - 1 :
	        	parser.getEditedBaseLength() - 1), base);
	        if (lastBase >= 0 && e.getX() > LEFT_PAD) {
		        try {
	                StringBuffer sb = new StringBuffer();
	                sb.append("<html>");
	                char ch = displayRawSequence ? parser.getSequence(lastBase, 1)[0] :
	                	parser.getEditedSequence(lastBase, 1)[0];
	                if (reverseComplement) ch = complement(ch);
	                // The number shown is the stored index plus one, and the letter is
	                // complemented when the reverse complement is displayed.
	                sb.append("<b>Base " + (lastBase + 1) + " (" + ch + ")</b>");
	                short dataptLong = displayRawBase ? parser.getBase(lastBase, 1)[0] :
	                	parser.getEditedBase(lastBase, 1)[0];
	                sb.append("<br>Data Point: " + dataptLong);
	                // Peak height is read from the trace of the base's own letter at its data
	                // point; a null result shows N/A.
	                int[] peakHeight = displayRawTrace ? parser.getRawTrace(ch, dataptLong, 1) :
	                	parser.getTrace(ch, dataptLong, 1);
		            String s = peakHeight == null ? "N/A" : Integer.toString(peakHeight[0]);
	                sb.append("<br>Peak Height: " + s);
	                if (displayRawConfidence ? parser.getConfidenceLength() > 0 :
	                		parser.getEditedConfidenceLength() > 0) {
	                	short conf = displayRawConfidence ? 
	                		(parser.getConfidence(lastBase, 1)[0]) : 
	                		(parser.getEditedConfidence(lastBase, 1)[0]);
	                	sb.append("<br>Confidence: " + conf);
	                }
	                sb.append("</html>");
	                setToolTipText(sb.toString());
	            } catch (Exception ex) {
	                setToolTipText(null);
	            }
	        } else setToolTipText(null);
	        // Stores the pointer so the repaint can use the new position.
	        mousePosition = e.getPoint();
	        repaint();
	    } else super.mouseMoved(e);
    }
    
    /**
     * Drags the mouse pointer.  Extends or contracts the base selection.
     */
    public void mouseDragged(MouseEvent e) {
        float xZoom = getHorizontalZoomFactor(getWidth());
        short position = (short) (getStart() + (e.getX() - LEFT_PAD) / xZoom);
        int traceLength = displayRawTrace ? parser.getRawTraceLength(1) :
            	parser.getTraceLength(1);
        int base = displayRawBase ? parser.getBaseAt(reverseComplement ? (short) (traceLength - position) :
        		position) : parser.getEditedBaseAt(reverseComplement ? (short) (traceLength - position) :
        			position);
        
        // The looked-up index counts on the forward strand; under reverse complement it is turned
        // into the displayed index, len - 1 - base.
        if (reverseComplement) base = (displayRawBase ? parser.getBaseLength() : parser.getEditedBaseLength()) - 1 - base;
        
        // dragging: if the dragStart and e.getPoint() are within the highlight area, then contract,
        // else expand
        int[] prevSelection;
        if (base >= 0 && dragStart >= 0) {
            prevSelection = getSelection();
            // Past the run's end, or between the anchor and the end, the run starts at the anchor
            // and excludes the pointer's base: anchor 10, base 15 gives {10..14}.
            if (base > prevSelection[prevSelection.length - 1] || (base <= prevSelection[prevSelection.length - 1] && base > dragStart)) {
            	setSelection(dragStart, Math.max(1, base - dragStart));
            } else if (base <= dragStart) setSelection(base, dragStart - base + 1);
            setDirty();
            repaint();
        }
    }
    
    /**
     * Enters the mouse pointer.
     */
    public void mouseEntered(MouseEvent e) { /* do nothing */ }
        
    /**
     * Exits the mouse pointer.
     */
    public void mouseExited(MouseEvent e) { /* do nothing */ }
                
    /**
     * Presses the mouse pointer.
     */
    public void mousePressed(MouseEvent e) {
        // Only records the drag anchor; the selection itself changes on click or drag.
        float xZoom = getHorizontalZoomFactor(getWidth());
        short position = (short) (getStart() + (e.getX() - LEFT_PAD) / xZoom);
        int traceLength = displayRawTrace ? parser.getRawTraceLength(1) :
            	parser.getTraceLength(1);
        dragStart = displayRawBase ? parser.getBaseAt(reverseComplement ?
        		(short) (traceLength - position) : position) :
        	parser.getEditedBaseAt(reverseComplement ? (short) (traceLength - position) : position);

        // looks redundant, but reverse complement was included in the above calculation
        if (reverseComplement) dragStart = (displayRawBase ? parser.getBaseLength() : parser.getEditedBaseLength()) - 1 - dragStart;

        setDirty();
        repaint();
    }
                                
    /**
     * Releases the mouse pointer.
     */
    public void mouseReleased(MouseEvent e) { dragStart = -1; }
    
    /**
     * Clicks the mouse pointer.
     */
    public void mouseClicked(MouseEvent e) {
        // In insert mode the click position is passed as a trace position, not a base index, with
        // N prefilled.
        float xZoom = getHorizontalZoomFactor(getWidth());
        if (insertActive) {
        	setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        	edit('N', (short)(getStart() + (e.getX() - LEFT_PAD) / xZoom));
        	// Insert mode is cleared only after edit returns, because edit reads insertActive to
        	// decide between inserting and replacing.
        	insertActive = false;
        	return;
        }
        short position = (short) (getStart() + (e.getX() - LEFT_PAD) / xZoom);
        int traceLength = displayRawTrace ? parser.getRawTraceLength(1) :
            	parser.getTraceLength(1);
        int base = displayRawBase ? parser.getBaseAt(reverseComplement ? (short) (traceLength - position) : position) :
        	parser.getEditedBaseAt(reverseComplement ? (short) (traceLength - position) : position);
        if (reverseComplement) base = (displayRawBase ? parser.getBaseLength() : parser.getEditedBaseLength()) - 1 - base;
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
	        // Shift-click extends the current run from its first base the same way a drag does
	        // from its anchor; a plain click selects the one base.
	        if (base >= 0 && ((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK)) {
		        int[] prevSelection = getSelection();
		        if (base > prevSelection[prevSelection.length - 1] || 
		        	(base <= prevSelection[prevSelection.length - 1] && base > prevSelection[0]))
		            setSelection(prevSelection[0], Math.max(1, base - prevSelection[0]));
		        else if (base <= prevSelection[0])
		            setSelection(base, prevSelection[0] - base + 1);
	        } else if (base >= 0) setSelection(base, 1);
        } else if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
	        // A double click opens the edit dialog for the displayed base; edit mirrors the index
	        // back to the stored one.
	        edit(base);
        }
        setDirty();
        repaint();
    }
    
    /**
     * Prints a header.
     *
     * @param g The graphics component to draw on.
     * @param pageNum   The page number.
     * @param pages The total number of pages.
     */
    protected void printHeader(Graphics g, int pageNum, int pages) {
        // Measures with the print font, shadowing the inherited metrics.
        FontMetrics metrics = getFontMetrics(g.getFont());
        g.setColor(Color.BLACK);
        
        try {
            g.drawString("Sample name: " + parser.getSampleName(), 0, metrics.getHeight());
            // Lane is the LANE1 record followed by the NLNE1 record.
            g.drawString("Lane: " + parser.getShortRecord("LANE1")[0] + " / " + parser.getShortRecord("NLNE1")[0], 0, metrics.getHeight() * 2);
            g.drawString("Position: " + (parser.getWellID() == null ? "" : parser.getWellID()), 0, metrics.getHeight() * 3);
            short[] data = parser.getShortRecord("S/N%1");
            // The four S/N%1 values are printed in the order G, A, T, C, the same order as
            // channels 1 to 4.
            g.drawString("Avg. intensity: G-" + data[0] + ", A-" + data[1] + ", T-" + data[2] + ", C-" + data[3], g.getClipBounds().width / 3, metrics.getHeight());
            g.drawString("Mobility file: " + (parser.getStringRecord("PDMF1") == null ? "" : parser.getStringRecord("PDMF1")), g.getClipBounds().width / 3, metrics.getHeight() * 2);
    	} catch (IOException e) {
    	}
    	
    	String pageStr = "Page " + pageNum + " of " + pages;
    	// Right-aligned with a 10-pixel margin.
    	g.drawString(pageStr, g.getClipBounds().width - metrics.stringWidth(pageStr) - 10, metrics.getHeight());
    }

    /**
     * The dialog is prefilled with the current letter; cancelling returns null and changes
     * nothing, and only the first character of the answer is used, so "GA" gives G.
     */
    private void edit(char base, int newLoc) {
        String newBase = (String) ErrorHandler.showInputDialog(this, "New base value:", "Edit Base",
        	JOptionPane.QUESTION_MESSAGE, null, null, Character.toString(base));
        if (newBase != null) {
            // In insert mode newLoc is a trace position; under reverse complement the letter is
            // complemented and the position mirrored as trace length - 1 - newLoc, and a blank
            // answer inserts nothing.
            if (insertActive) {
            	if (!newBase.trim().equals("")) {
                	char ch = newBase.charAt(0);
                	if (reverseComplement) {
                		ch = complement(ch);
                		newLoc = parser.getTraceLength() - 1 - newLoc;
               	 	}
                	parser.insertBase((short)newLoc, ch);
            	}
            } else if (!newBase.trim().equals("")) {
	            // Outside insert mode newLoc is a stored base index; a non-blank answer replaces
	            // that base, complemented back when the reverse strand is shown, and a blank
	            // answer removes it.
	            char ch = newBase.charAt(0);
	            if (reverseComplement) ch = complement(ch);
	            parser.setBase(newLoc, ch);
            } else parser.removeBase(newLoc);
            // Any raw flag switches to edited once the parser reports edited data, so the display
            // follows the edited side.
            if (displayRawBase && parser.getEditedBaseLength() > 0) displayRawBase = false;
            if (displayRawSequence && parser.getEditedSequenceLength() > 0)
            	displayRawSequence = false;
            if (displayRawConfidence && parser.getEditedConfidenceLength() > 0)
            	displayRawConfidence = false;
            setDirty();
        }
    }
    
    /**
     * Turns a displayed index into a stored one under reverse complement, counting edited bases
     * when any exist and raw bases otherwise: with 100 edited bases, displayed 3 becomes 96.
     */
    private void edit(int base) {
        // determine what sequence needs to be changed if we're revcomping
        if (reverseComplement) base = parser.getEditedBaseLength() > 0 ? parser.getEditedBaseLength() - 1 - base :
        	parser.getBaseLength() - 1 - base;
        try {
            char ch = displayRawSequence ? (parser.getSequence(base, 1)[0]) :
            	(parser.getEditedSequence(base, 1)[0]);
            if (reverseComplement) ch = complement(ch);
            // The letter is complemented for display here and complemented back inside edit, so
            // the stored letter ends up on the forward strand.
            edit(ch, base);
        } catch (IOException e) {
            // do nothing
        }
    }

    /**
     * Leaves insert mode and restores the crosshair cursor; it does nothing when no insert is
     * pending.
     */
    public void escPressed() {
	    if (insertActive) {
	        insertActive = false;
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	    }
    }
    
    public void enterPressed() {
        // An empty selection, or the {-1} placeholder before any base is selected, is ignored.
        if (selection.length <= 0 || selection[0] < 0) return;
	    // Only the first base of a run is edited.
	    edit(getSelection()[0]);
    }
                
    /**
     * The local copy keeps the run as it was before the setSelection calls below replace the
     * field.
     */
    public void deletePressed() {
        int[] selection = getSelection();
        // if our selection was more than one base, set back to single
        if (selection.length > 1) setSelection(-1, 1);
        // When the run ends at the last base, the selection moves to the base before the run's
        // last one.
        if (selection[selection.length - 1] == (displayRawBase ? parser.getBaseLength() - 1 : 
        	parser.getEditedBaseLength() - 1)) {
	        setSelection(selection[selection.length - 1] - 1, 1);
        }
        // Removes index selection[0] once per selected base; the mirrored index is recomputed from
        // the current count on every pass, and the {-1} placeholder removes nothing.
        for (int i = 0; i < selection.length; i++) {
            // Mirrored against the edited calls, or the original ones while there are none yet.
            if (selection[0] >= 0)
                parser.removeBase(reverseComplement ? (parser.getEditedBaseLength() > 0 ?
                	parser.getEditedBaseLength() : parser.getBaseLength()) - 1 - selection[0] : selection[0]);
        }
        // As after a dialog edit, raw flags switch to edited once edited data exists.
        if (displayRawBase && parser.getEditedBaseLength() > 0) displayRawBase = false;
        if (displayRawSequence && parser.getEditedSequenceLength() > 0)
        	displayRawSequence = false;
	    if (displayRawConfidence && parser.getEditedConfidenceLength() > 0)
	    	displayRawConfidence = false;
        setDirty();
        repaint();
    }
                        
    /**
     * The next click opens the dialog with N at the clicked trace position.
     */
    public void insertPressed() {
        insertActive = true;
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void setReverseComplement(boolean reverse) {
	    // The protein is told about the strand change before the selection is mirrored and the
	    // superclass flag changes.
	    if (protein != null) protein.setReverseComplement(reverse);
        // The selection is mirrored before the flag changes so it keeps covering the same bases:
        // run a..b becomes len-1-b onward with the same length. Example: 100 bases, {10, 11, 12}
        // becomes {87, 88, 89}.
        // The {-1} placeholder of no selection is left as it is.
        int[] selBases = getSelection();
        if (selBases.length > 0 && selBases[0] >= 0) {
            setSelection(parser.getBaseLength() - 1 - selBases[selBases.length - 1],
            	selBases.length);
        }
        // The superclass flag changes last, after the selection has been mirrored.
        super.setReverseComplement(reverse);
    }

    /**
     * Changes a setting in the graph.  Handles /xplorer/graph/protein, /xplorer/graph/ORF,
     * /xplorer/graph/quality and /xplorer/graph/basenum; other settings go to the superclass.
     * 
     * @param e The setting event.
     */
    public void settingChanged(SettingsEvent e) {
    	// Protein and ORF changes rebuild the protein row; quality and basenum are handled here;
    	// all other settings go to the superclass.
    	if (!e.getSetting().equals("/xplorer/graph/protein") && !e.getSetting().equals("/xplorer/graph/ORF")) {
		    if (e.getSetting().equals("/xplorer/graph/quality")) {
			    // Turning quality off removes the 12 pixels only if they are present, turning it
			    // on adds them only if absent: with BASE_PAD 20 and PROTEIN_PAD 20, TOP_PAD moves
			    // between 52 and 40.
			    if (!Boolean.valueOf(e.getValue()).booleanValue() &&
					TOP_PAD - PROTEIN_PAD > BASE_PAD) {
					TOP_PAD -= 12;
					setDirty();
					repaint();
			    } else if (Boolean.valueOf(e.getValue()).booleanValue() &&
			    	TOP_PAD - PROTEIN_PAD == BASE_PAD) {
					TOP_PAD += 12;
					setDirty();
					repaint();
			    }
		    } else if (e.getSetting().equals("/xplorer/graph/basenum")) {
			    // Base numbers read their setting on every paint, so a repaint is enough.
			    setDirty();
			    repaint();
		    } else super.settingChanged(e);
		} else {
        	// A protein setting of "0" drops the row and its height; otherwise a missing row is
        	// created and its height added, both steps reading the current setting.
        	if (protein != null && Settings.getInstance().get("/xplorer/graph/protein").equals("0")) {
        		protein = null;
        		TOP_PAD -= PROTEIN_PAD;
        		PROTEIN_PAD = 0;
        	}
        	if (protein == null && !Settings.getInstance().get("/xplorer/graph/protein").equals("0")) {
        		protein = new Protein(parser);
        		protein.setRawSequence(displayRawSequence);
        		PROTEIN_PAD = metrics.getHeight() + 5;
        		TOP_PAD += PROTEIN_PAD;
        	}
        	// The translation follows the strand shown and the stored code and reading frame, as
        	// in the constructor.
        	if (protein != null) {
        		protein.setReverseComplement(reverseComplement);
        		protein.setCode(Settings.getInstance().get("/xplorer/graph/protein").equals("") ? 1 :
        			Integer.parseInt(Settings.getInstance().get("/xplorer/graph/protein")));
        		protein.setReadingFrame(Settings.getInstance().get("/xplorer/graph/ORF").equals("") ? 0 :
        			Integer.parseInt(Settings.getInstance().get("/xplorer/graph/ORF")));
        	}
            setDirty();
        	repaint();
        }
    }
    
    /**
     * Returns the current translation, or null while the protein row is off.
     */
    public Protein getProtein() { return protein; }
}
