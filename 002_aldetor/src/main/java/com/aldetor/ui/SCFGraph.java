/*
 * Draws an SCF chromatogram's base letters, quality bars, optional protein translation and base
 * numbers in bands above the traces that Graph draws. It also turns mouse and key input into base
 * selection and editing. The constructor sizes TOP_PAD from those bands and binds the keys, and
 * paintGraph lays out every band relative to TOP_PAD. Presses, drags and clicks map an x pixel to
 * a trace point and then, through the parser, to a base index; setSelection clamps that index and
 * notifies BaseSelectionListeners. Edits pass through an input dialog to parser.setBase,
 * insertBase or removeBase. In reverse-complement mode, positions and indices are mirrored and
 * letters complemented.
 */
package com.aldetor.ui;

import com.aldetor.event.BaseSelectionEvent;
import com.aldetor.event.BaseSelectionListener;
import com.aldetor.event.ErrorHandler;
import com.aldetor.event.SettingsEvent;
import com.aldetor.io.Protein;
import com.aldetor.io.SCFParser;
import com.aldetor.util.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * <code>SCFGraph</code> is a <code>Graph</code> which displays SCF
 * chromatogram trace data with base calls and provides base selection
 * and some limited editing functions.
 */ 
 
public class SCFGraph extends Graph implements MouseListener {
	
	private SCFParser parser;
	/**
	 * Null while translation is switched off; paintGraph, setReverseComplement and settingChanged
	 * all test for null before using it.
	 */
	private Protein protein;
	
	/**
	 * Base index, in displayed order, where the current mouse press landed; -1 between presses,
	 * which stops mouseDragged from changing the selection.
	 */
	private int dragStart = -1;
	/**
	 * X pixel where an M opened a reading-frame bar in zoomed-out drawing; -1 or 0 means no bar is
	 * open. Being a field, it carries over from one paint call to the next.
	 */
	private int frameStart = -1;
	/**
	 * Consecutive ascending base indices built by setSelection, which paintGraph's binarySearch
	 * depends on; the placeholder {-1} means nothing is selected yet.
	 */
	private int[] selection = { -1 };
	/**
	 * Set by insertPressed and cleared by escPressed or by the next click once edit has run; edit
	 * reads it to choose between inserting and replacing a base.
	 */
	private boolean insertActive = false;
	
	protected int BASE_PAD = metrics.getHeight() + 5;
	/**
	 * Stays zero without a translation, so the TOP_PAD sums below add nothing for the protein
	 * band.
	 */
	protected int PROTEIN_PAD = 0;
	
	private List baseSelectionListeners = new ArrayList();
	
	
	/**
	 * Empty settings give 40% horizontal and 25% vertical zoom; a non-numeric value makes parseInt
	 * throw.
	 */
	public SCFGraph(SCFParser parser) {
		this(parser,
				 Settings.getInstance().get("/xplorer/graph/hzoom").length() > 0 ? 
				 Integer.parseInt(Settings.getInstance().get("/xplorer/graph/hzoom")) : 40,
				 Settings.getInstance().get("/xplorer/graph/vzoom").length() > 0 ? 
				 Integer.parseInt(Settings.getInstance().get("/xplorer/graph/vzoom")) : 25);
	}
	
	public SCFGraph(SCFParser parser, int hZoomPct, int vZoomPct) {
		super(parser, hZoomPct, vZoomPct);
		this.parser = parser;
		
		// TOP_PAD stacks the bands: base letters, 12 px of quality bars when confidences exist and
		// the setting is on, then the protein band. With a 15 px font that gives 20, 32, then 52.
		TOP_PAD = BASE_PAD;
		if(parser.getConfidenceLength() > 0 && Settings.getInstance().getBoolean("/xplorer/graph/quality", true)) {
			TOP_PAD += 12;
		}
		
		addMouseListener(this);
		Settings.getInstance().addSettingsListener(this);
		
		AbstractAction enterAction = new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				enterPressed();
			}
		};
		// WHEN_IN_FOCUSED_WINDOW fires these keys whenever this graph's window has focus, even if
		// another component inside it holds focus.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ENTER"), "enterPressed");
		getActionMap().put("enterPressed", enterAction);
		
		AbstractAction deleteAction = new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				deletePressed();
			}
		};
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("DELETE"), "deletePressed");
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("BACK_SPACE"), "deletePressed");
		getActionMap().put("deletePressed", deleteAction);
		
		AbstractAction insertAction = new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				insertPressed();
			}
		};
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("INSERT"), "insertPressed");
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.META_MASK), "insertPressed");
		getActionMap().put("insertPressed", insertAction);
		
		
		AbstractAction escAction = new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
			   escPressed();
			}
		};
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "escPressed");
		getActionMap().put("escPressed", escAction);
		
		// optional protein translation
		if(!Settings.getInstance().get("/xplorer/graph/protein").equals("0")) {
			protein = new Protein(this.parser);
			int proteinCode = Settings.getInstance().get("/xplorer/graph/protein").equals("") ? 
								   1 : Integer.parseInt(Settings.getInstance().get("/xplorer/graph/protein"));
			int readingFrame = Settings.getInstance().get("/xplorer/graph/ORF").equals("") ? 
									0 : Integer.parseInt(Settings.getInstance().get("/xplorer/graph/ORF"));
		 
			protein.setCode(proteinCode);
			protein.setReadingFrame(readingFrame);
			
			PROTEIN_PAD = metrics.getHeight() + 5;
			TOP_PAD += PROTEIN_PAD;
			
		}
	}
	
	
	public void paintGraph(Graphics g) {
		
		super.clear(g);
		
		// Width and height come from the clip bounds, minus the pads on each side.
		int usableWidth = g.getClipBounds().width - LEFT_PAD - RIGHT_PAD;
		int usableHeight = g.getClipBounds().height - BOTTOM_PAD - TOP_PAD;
		
		float scaleFactorX = getHorizontalZoomFactor(g.getClipBounds().width);
		float scaleFactorY = getVerticalZoomFactor(g.getClipBounds().height);
		
		long startTime = System.currentTimeMillis();
		
		try {
		    // Each entry is the trace point at which a base call sits, in ascending order.
		    short[] base = parser.getBase(0, parser.getBaseLength());
		    
		    // handle reverse complement
		    if(reverseComplement) {
		    	short[] newBase = new short[base.length];
		    	// Mirrors each point and reverses the order so the array stays ascending. With
		    	// trace length 1000, {100, 400, 900} becomes {100, 600, 900}.
		    	for(int i = base.length - 1, j = 0; i >= 0; i--, j++) {
		    		newBase[j] = (short) (parser.getRawTraceLength(1) - base[i]);
		    	}
		    	base = newBase;
		    }
			
			g.setColor(new Color(240, 240, 240));
			g.fillRect(LEFT_PAD, TOP_PAD - BASE_PAD, usableWidth, metrics.getHeight() + 5);
			
			// if a protein translation is active, draw a divider line
			if(protein != null) {
				g.drawLine(LEFT_PAD, TOP_PAD - BASE_PAD - PROTEIN_PAD, LEFT_PAD + usableWidth, TOP_PAD - BASE_PAD - PROTEIN_PAD);
			}
			
			// Below 10% zoom every 50th base is numbered, above 75% every 5th, otherwise every
			// 10th; at 40%, bases 10, 20, 30 and so on.
			int basenumInterval = H_ZOOM_PCT < 10 ? 50 : H_ZOOM_PCT > 75 ? 5 : 10;
			
			for(int i = 0; i < base.length; i++) {
				// Because positions ascend, bases left of START are skipped and the loop ends at
				// the first base past the right edge, START + usableWidth / scaleFactorX.
				if(base[i] >= START) {
					if(base[i] > START + (usableWidth / scaleFactorX))
						break;
					
					boolean selected = false;
					if(Arrays.binarySearch(selection, i) >= 0) {
						selected = true;
					}
					
					int bx = (int) (LEFT_PAD + ((base[i] - START) * scaleFactorX));
					// Number of base positions beyond the sequence letters; in reverse mode the
					// first offset positions get no letter.
					int offset = base.length - parser.getSequenceLength();
				
					if(!reverseComplement && i < parser.getSequenceLength() || reverseComplement && i >= offset) {
						// In reverse mode the letter index counts down. With 10 positions and 8
						// letters, offset is 2, so i = 2 reads letter 7 and i = 9 reads letter 0.
						char j = parser.getSequence(reverseComplement ? (parser.getSequenceLength() - 1 + offset - i) : i , 1)[0];
						
						if(reverseComplement) {
							j = complement(j);
						}
						
						// trace channels 1-4 are A, C, G, T
						int channel = 0;
						switch(Character.toUpperCase(j)) {
						case 'A': channel = 1; break;
						case 'C': channel = 2; break;
						case 'G': channel = 3; break;
						case 'T': channel = 4; break;
						default: break;
						}
						
						// The continue skips the rest of this base's drawing as well: its
						// guideline, amino acid, quality bar and number.
						if(channel > 0 && !drawTrace[channel - 1]) {
							continue;		// if trace is unchecked, skip the base letter
						}					
											
						// if the base is selected, fill the background with the selection color
						if(selected) {
							g.setColor(UIManager.getColor("aldetor.selectionBackground"));
							g.fillRect(bx - (metrics.stringWidth(Character.toString(j)) / 2), TOP_PAD - BASE_PAD, metrics.stringWidth(Character.toString(j)), BASE_PAD);
						}
						// if the base is N, fill the background in red (if zoom is > 1) or draw a red line (if zoomed out)
						else if(Character.toUpperCase(j) == 'N') {
							g.setColor(new Color(255, 150, 150));
							if(H_ZOOM_PCT > 1)
								g.fillRect(bx - (metrics.stringWidth(Character.toString(j)) / 2), TOP_PAD - BASE_PAD, metrics.stringWidth(Character.toString(j)), BASE_PAD);
							else
								g.drawLine(bx, TOP_PAD - BASE_PAD, bx, TOP_PAD);
						}
						
						// at maximum zoom out, hide the base letters
						if(H_ZOOM_PCT > 1 || selected) {
							g.setColor(parser.getTraceColor(channel));
							g.drawString(Character.toString(j), bx - (metrics.stringWidth(Character.toString(j)) / 2), TOP_PAD - BASE_PAD + metrics.getHeight());
						}
					}
					
					// Vertical guideline through the base, drawn in the selection colour when the
					// base is selected.
					if(H_ZOOM_PCT > 1 || selected) {
						g.setColor(selected ? UIManager.getColor("aldetor.selectionBackground") : new Color(240, 240, 240));
						g.drawLine(bx, TOP_PAD, bx, TOP_PAD + usableHeight);
					}
								
					// amino acid letters, or reading frame bars when zoomed out
					if(protein != null && (i - protein.getReadingFrame()) % 3 == 0 && protein.getTranslation().length > (i - protein.getReadingFrame()) / 3) {
						String j = Character.toString(protein.getTranslation()[(i - protein.getReadingFrame()) / 3]);
						if(H_ZOOM_PCT > 1) {
							g.setColor(Color.BLACK);
							g.drawString(j, bx - (metrics.stringWidth(j) / 2), TOP_PAD - BASE_PAD - PROTEIN_PAD + metrics.getHeight());
						}
						else {
							// When zoomed out, an M opens a bar. A stop, the last base, or a next
							// base past the right edge closes it with a green bar from frameStart
							// to bx.
							if(j.equals("M")) {
								frameStart = bx;
							}
							else if(frameStart > 0 && (j.equals("*") || i == base.length - 1 || base[i + 1] > START + (usableWidth / scaleFactorX))) {
								g.setColor(new Color(0, 150, 0));
								g.fillRect(frameStart, TOP_PAD - BASE_PAD - PROTEIN_PAD, bx - frameStart, PROTEIN_PAD);
								frameStart = -1;
							}
						}
					}
								
					if(parser.getConfidenceLength() > i && Settings.getInstance().getBoolean("/xplorer/graph/quality", true)) {
						int j = parser.getConfidence(i, 1)[0];
						
						// Bar height is scaled so the highest confidence fills 12 px; with a
						// highest confidence of 60, a value of 30 is 6 px tall.
						float scaleFactor = 12 / (float) parser.getHighestConfidence();
						
						g.setColor(getConfidenceColor((short) j));
						
						if(H_ZOOM_PCT > 1)
							g.fillRect(bx - 2, TOP_PAD - BASE_PAD - PROTEIN_PAD - (int) (j * scaleFactor), 4, (int) (j * scaleFactor));
						else
							g.drawLine(bx, TOP_PAD - BASE_PAD - PROTEIN_PAD - (int) (j * scaleFactor), bx, TOP_PAD - BASE_PAD - PROTEIN_PAD - 1);
					}
					
					// label every 5th, 10th or 50th base depending on zoom
					if((i + 1) % basenumInterval == 0 && Settings.getInstance().getBoolean("/xplorer/graph/basenum", true)) {
						g.setColor(Color.BLACK);
						String basenum = Integer.toString(i + 1);
						g.drawString(basenum, bx - (metrics.stringWidth(basenum) / 2), TOP_PAD + 15);
					}
				}
			}
		}
		catch(IOException ioe) { }
		
		
		
		// Traces are drawn after the letter bands and background guidelines, so they lie on top of
		// them.
		super.drawTraces(g);
		
		drawGuidelines(g);
		
		paintChildren(g);
	}
	
	@Override
	public void drawGuidelines(Graphics g) {
		super.drawGuidelines(g);
		
		// Only with confidence data: a dashed cyan line at y 8 (2 px on, 8 px off), a triangle
		// marker and a "Q20" label to the left of it.
		if(parser.getConfidenceLength() > 0) {
			int usableWidth = g.getClipBounds().width - LEFT_PAD - RIGHT_PAD;
			Graphics2D g2d = (Graphics2D) g;
			
			g2d.setColor(Color.CYAN);
			g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[] { 2, 8 }, 0));
			g2d.drawLine(LEFT_PAD, 8, LEFT_PAD + usableWidth, 8);
			
			g2d.fillPolygon(new Polygon(new int[] { LEFT_PAD - 6, LEFT_PAD - 2, LEFT_PAD - 6 }, new int[] { 4, 8, 12 }, 3));
			
			g2d.setColor(Color.BLACK);
			// The stroke is reset so that later drawing on this Graphics is not dashed; g2d is g
			// itself, so the 10 pt font also applies to the label's width measurement.
			g2d.setStroke(new BasicStroke());
			g2d.setFont(g.getFont().deriveFont(10.0f));
			g2d.drawString("Q20", LEFT_PAD - g.getFontMetrics().stringWidth("Q20") - 8, 12);
		}
	}
	
	/**
	 * Below 15 is red, 15 to 24 is yellow, and 25 or more is blue; for example, 20 gives yellow.
	 */
	private Color getConfidenceColor(short value) {
		if(value < 15) {
			 return new Color(200, 0, 0);	
		}
		else if(value < 25) {
			return new Color(225, 225, 50);
		}
		return new Color(0, 0, 200);	 
	}
	
	/**
	 * Clamps index into [0, baseLength - 1], then trims length so the run ends at the last base.
	 * With 100 bases, index 98 and length 5 give {98, 99}; an index of -1 gives index 0.
	 */
	public void setSelection(int index, int length) {
		if(index < 0) {
			index = 0;
		}
		
		if(index >= parser.getBaseLength()) {
			index = parser.getBaseLength() - 1;
		}
		
		if(index + length >= parser.getBaseLength()) {
			length = parser.getBaseLength() - index;
		}
		
		int[] oldSelection = selection;
		selection = new int[Math.min(length, parser.getBaseLength() - index)];
		for(int i = 0; i < selection.length; i++) {
			selection[i] = index + i;
		}
		
		// Marks the graph dirty and then notifies listeners, even when the new selection equals
		// the old one.
		setDirty();
		
		fireBaseSelectionChangedEvent(oldSelection, selection);
	}
	
	/**
	 * Returns the field itself, so a caller that writes into the array changes the live selection.
	 */
	public int[] getSelection() {
		return selection;
	}
	
	public void addBaseSelectionListener(BaseSelectionListener listener) {
		baseSelectionListeners.add(listener);
	}
	
	/**
	 * Removes only the first matching entry and reports whether one was found.
	 */
	public boolean removeBaseSelectionListener(BaseSelectionListener listener) {
		int found = baseSelectionListeners.indexOf(listener);
		if(found < 0)
			return false;
		baseSelectionListeners.remove(found);
		return true;
	}
	
	protected void fireBaseSelectionChangedEvent(int[] oldSelection, int[] newSelection) {
		// Each listener receives its own event carrying both the old and the new array.
		for(int i = 0; i < baseSelectionListeners.size(); i++) {
			((BaseSelectionListener) baseSelectionListeners.get(i)).selectionChanged(new BaseSelectionEvent(this, oldSelection, newSelection));
		}
	}
	
	// mouse-related event handlers
	
	public void mouseMoved(MouseEvent mevt) {
		// Handles only the strip down to a letter height below TOP_PAD; elsewhere the superclass
		// handles the move.
		if(mevt.getY() < TOP_PAD + metrics.getHeight() + 5) {
			float scaleFactor = getHorizontalZoomFactor(getWidth());
			
			// Pixel to trace point: START + (x - LEFT_PAD) / scale. With START 200, x at LEFT_PAD
			// + 80 and scale 0.4, the point is 400.
			short xPos = (short) (START + ((mevt.getX() - LEFT_PAD) / scaleFactor));
			int j = parser.getBaseAt(reverseComplement ? (short) (parser.getRawTraceLength(1) - xPos) : xPos);
			
			j = Math.min(parser.getBaseLength() - 1, j);
			
			if(j >= 0 && mevt.getX() > LEFT_PAD) {
				try {
					StringBuffer buf = new StringBuffer();
					buf.append("<html>");
					
					char base = parser.getSequence(j, 1)[0];
					
					if(reverseComplement) {
						base = complement(base);
					}
					
					buf.append("<b>Base " + (j + 1) + " (" + base + ")</b>");
					short traceIndex = parser.getBase(j, 1)[0];
					buf.append("<br>Data Point: " + traceIndex);
					
					// Looks up the intensity by base letter; a null result is shown as N/A.
					int[] traceIntensity = parser.getTrace(base, traceIndex, 1);
					String traceStr = traceIntensity == null ? "N/A" : Integer.toString(traceIntensity[0]);
					buf.append("<br>Peak Height: " + traceStr);
					
					if(parser.getConfidenceLength() > 0) {
						int confidence = parser.getConfidence(j, 1)[0];
						buf.append("<br>Confidence: " + confidence);
					}
					
					buf.append("</html>");
					setToolTipText(buf.toString());
				}
				catch(Exception e) { setToolTipText(null); }
			}
			else { setToolTipText(null); }
												
			mousePosition = mevt.getPoint();
			repaint();
		}
		else super.mouseMoved(mevt);
	}
	
	public void mouseDragged(MouseEvent mevt) {
		// Maps the pixel as mousePressed does; in reverse mode the found index is turned into a
		// displayed index, baseLength - 1 - j.
		float scaleFactor = getHorizontalZoomFactor(getWidth());
		
		short xPos = (short) (getStart() + ((mevt.getX() - LEFT_PAD) / scaleFactor));
		int j = parser.getBaseAt(reverseComplement ? (short) (parser.getRawTraceLength(1) - xPos) : xPos);
		
		if(reverseComplement) {
			j = parser.getBaseLength() - 1 - j;
		}
		
		if(j >= 0 && dragStart >= 0) {
			int[] selection = getSelection();
			
			// The run is anchored at dragStart. With dragStart 10, j = 14 gives {10..13} and j = 7
			// gives {7..10}.
			if(j > selection[selection.length - 1]) {
				// append
				setSelection(dragStart, Math.max(1, j - dragStart));
			}
			else if(j <= selection[selection.length - 1]) {
				if(j > dragStart) {
					setSelection(dragStart, Math.max(1, j - dragStart));
				}
				else if(j <= dragStart) {
					setSelection(j, (dragStart - j) + 1);
				}
			}
			setDirty();
			repaint();
		}
	}
	
	public void mouseEntered(MouseEvent mevt) { }
	public void mouseExited(MouseEvent mevt) { }
	
	public void mousePressed(MouseEvent mevt) {
		float scaleFactor = getHorizontalZoomFactor(getWidth());
		
		short xPos = (short) (getStart() + ((mevt.getX() - LEFT_PAD) / scaleFactor));
		dragStart = parser.getBaseAt(reverseComplement ? (short) (parser.getRawTraceLength(1) - xPos) : xPos);
		
		if(reverseComplement) {
			dragStart = parser.getBaseLength() - 1 - dragStart;
		}
		
		setDirty();
		repaint();
	}
	
	public void mouseReleased(MouseEvent mevt) {
		dragStart = -1;
	}
	
	public void mouseClicked(MouseEvent mevt) {
		float scaleFactor = getHorizontalZoomFactor(getWidth());
		
		// In insert mode the click's trace point is passed to edit with N as the default letter;
		// insertActive is cleared only afterwards, so edit still sees it as true and inserts.
		if(insertActive) {
			setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			edit('N', (short) (getStart() + ((mevt.getX() - LEFT_PAD) / scaleFactor)));
			insertActive = false;
			return;
		}
		
		short xPos = (short) (getStart() + ((mevt.getX() - LEFT_PAD) / scaleFactor));
		int j = parser.getBaseAt(reverseComplement ? (short) (parser.getRawTraceLength(1) - xPos) : xPos);
		
		if(reverseComplement) {
			j = parser.getBaseLength() - 1 - j;
		}
		
		if(SwingUtilities.isLeftMouseButton(mevt) && mevt.getClickCount() == 1) {
			// Shift-click extends from selection[0] as drag does. With the placeholder {-1} and j
			// = 5, setSelection(-1, 6) clamps to {0..5}.
			if(j >= 0 && (mevt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
				int[] selection = getSelection();
				
				if(j > selection[selection.length - 1]) {
					// append
					setSelection(selection[0], Math.max(1, j - selection[0]));
				}
				else if(j <= selection[selection.length - 1]) {
					if(j > selection[0]) {
						setSelection(selection[0], Math.max(1, j - selection[0]));
					}
					else if(j <= selection[0]) {
						setSelection(j, (selection[0] - j) + 1);
					}
				}
			}
			else if(j >= 0) {
				setSelection(j, 1);
			}
		}
		else if(SwingUtilities.isLeftMouseButton(mevt) && mevt.getClickCount() == 2) {
			// A double click opens the edit dialog for the base under the pointer.
			edit(j);
		}		
	
		setDirty();
		repaint();
	}
	
	
	// base editing
	
	private void edit(char base, int position) {
		// The dialog is prefilled with the current letter; cancel returns null and nothing
		// changes.
		String value = (String) ErrorHandler.showInputDialog(this, "New base value:", "Edit Base", JOptionPane.QUESTION_MESSAGE, null, null, Character.toString(base));
		if(value != null) {
			if(insertActive) {
				// In insert mode, empty input inserts nothing. Otherwise the first character is
				// inserted at a trace point, which is mirrored and complemented in reverse mode.
				if(!value.trim().equals("")) {
					char newBase = value.charAt(0);
					
					if(reverseComplement) {
						newBase = complement(newBase);
						position = parser.getRawTraceLength(1) - 1 - position;
					}
					
					parser.insertBase((short) position, newBase);
				}
			}
			else {
				if(!value.trim().equals("")) {
					char newBase = value.charAt(0);
					if(reverseComplement)
						newBase = complement(newBase);
					
					parser.setBase(position, newBase);
				}
				else {
					// When editing, empty input deletes the base, while any other input replaces
					// it with its first character.
					parser.removeBase(position);
				}
			}
			
			setDirty();
		}
	}
	
	/**
	 * Converts a displayed index into a stored index in reverse mode, and shows the stored letter
	 * complemented. If reading the letter throws IOException, no dialog opens.
	 */
	private void edit(int position) {
		if(reverseComplement) {
			position = parser.getBaseLength() - 1 - position;
		}
		
		try {
			char base = parser.getSequence(position, 1)[0];
			
			if(reverseComplement) {
				base = complement(base);
			}
			
			edit(base, position);
		}
		catch(IOException ioe) { }
	}
	
	// keystroke handlers
	
	public void escPressed() {
		if(insertActive) {
			insertActive = false;
			setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		}
	}
	
	public void enterPressed() {
		// Nothing is edited before a base is selected, while the selection holds {-1}.
		if(selection.length <= 0 || selection[0] < 0) return;
		
		edit(getSelection()[0]);
	}
	
	/**
	 * sel is captured before setSelection, so the removals below use the old selection. A
	 * multi-base selection collapses to base 0, and a selection ending on the last base moves one
	 * base left.
	 */
	public void deletePressed() {
		int[] sel = getSelection();
		
		if(sel.length > 1) {
			setSelection(-1, 1);
		}
		
		if(sel[sel.length - 1] == parser.getBaseLength() - 1) {
			setSelection(sel[sel.length - 1] - 1, 1);
		}
		
		for(int i = 0; i < sel.length; i++) {
			// The guard skips the {-1} placeholder. The same index, sel[0], is removed once per
			// selected base; in reverse mode it is recomputed from getBaseLength on each pass.
			if(sel[0] >= 0) {
				parser.removeBase(reverseComplement ? parser.getBaseLength() - 1 - sel[0] : sel[0]);
			}
		}
		setDirty();
		repaint();
	}
	
	public void insertPressed() {
		insertActive = true;
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	
	public void setReverseComplement(boolean reverseComplement) {
		if(protein != null) {
			protein.setReverseComplement(reverseComplement);
		}
		// The {-1} placeholder of no selection is left as it is.
		if(getSelection().length > 0 && getSelection()[0] >= 0) {
			int[] sel = getSelection();
			// Mirrors the run onto the other strand. With 100 bases, {10, 11, 12} becomes {87, 88,
			// 89}.
			setSelection(parser.getBaseLength() - 1 - sel[sel.length - 1], sel.length);
		}
		super.setReverseComplement(reverseComplement);
	}
	
	public void settingChanged(SettingsEvent event) {
		// Only the protein and ORF settings are handled here; the protein band is added to or
		// taken out of TOP_PAD once, matching what the constructor adds.
		if(event.getSetting().equals("/xplorer/graph/protein") || event.getSetting().equals("/xplorer/graph/ORF")) {
			if(protein != null && Settings.getInstance().get("/xplorer/graph/protein").equals("0")) {
				protein = null;
				TOP_PAD = TOP_PAD - PROTEIN_PAD;
				PROTEIN_PAD = 0;
			}
			
			if(protein == null && !Settings.getInstance().get("/xplorer/graph/protein").equals("0")) {
				protein = new Protein(parser);
				PROTEIN_PAD = metrics.getHeight() + 5;
				TOP_PAD += PROTEIN_PAD;
			}
			
			// The translation follows the strand shown and the stored code and reading frame, as in
			// the constructor.
			if(protein != null) {
				protein.setReverseComplement(reverseComplement);
				protein.setCode(Settings.getInstance().get("/xplorer/graph/protein").equals("") ? 
								1 : Integer.parseInt(Settings.getInstance().get("/xplorer/graph/protein")));
				protein.setReadingFrame(Settings.getInstance().get("/xplorer/graph/ORF").equals("") ? 
								0 : Integer.parseInt(Settings.getInstance().get("/xplorer/graph/ORF")));
			}
			
			setDirty();
		}
		else super.settingChanged(event);
	}
	
	/**
	 * Returns null while translation is off.
	 */
	public Protein getProtein() {
		return protein;
	}
}
