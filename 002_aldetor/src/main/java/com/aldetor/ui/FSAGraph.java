/*
 * Draws an FSA chromatogram, highlights one selected peak, lets clicks pick peaks and prints a
 * paged report. paintGraph fills the area under the selected peak first, then the base Graph draws
 * traces and guidelines over it. The selection is held in one field, and each change, whether from
 * a click or a setSelectedPeak call, is sent to every registered PeakSelectionListener. print sets
 * a page-fit zoom and start position, draws a header, the chromatogram and one page's slice of the
 * peak table, then restores the view. getPrintablePages uses the same rows-per-page formula, so
 * its page count matches the pages print produces.
 */
package com.aldetor.ui;

import com.aldetor.event.PeakSelectionEvent;
import com.aldetor.event.PeakSelectionListener;
import com.aldetor.io.FSAParser;
import com.aldetor.io.FSAPeak;
import com.aldetor.util.Settings;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.freehep.graphics2d.VectorGraphics;

public class FSAGraph extends Graph implements MouseListener {
	private FSAParser parser;

	/**
	 * The highlighted peak, or null when none is selected.
	 */
	private FSAPeak selected;
	private ArrayList selectionListeners = new ArrayList();
	
	public FSAGraph(FSAParser parser) {
		// An empty setting means the defaults of 40 horizontal and 25 vertical percent; a
		// non-numeric setting throws NumberFormatException.
		this(parser,(Settings.getInstance().get("/xplorer/graph/hzoom").length() > 0) ?
				Integer.parseInt(Settings.getInstance().get("/xplorer/graph/hzoom")) : 40,
				(Settings.getInstance().get("/xplorer/graph/vzoom").length() > 0) ?
						Integer.parseInt(Settings.getInstance().get("/xplorer/graph/vzoom")) : 25);
	}

	public FSAGraph(FSAParser parser, int hPercent, int vPercent) {
		super(parser, hPercent, vPercent);
		this.parser = parser;

		this.addMouseListener(this);

		PRINT_HEADER = 55;
		MAX_HEIGHT = 32000;
	}
	
	public void paintGraph(Graphics g) {
		super.clear(g);
		
		// These are the drawing area left after removing the left and bottom padding from the
		// clip.
		final int width = g.getClipBounds().width - LEFT_PAD;
		final int height = g.getClipBounds().height - BOTTOM_PAD;

		final float xWeight = getHorizontalZoomFactor(g.getClipBounds().width);
		final float yWeight = getVerticalZoomFactor(g.getClipBounds().height);

		// end is the first data point past the visible range. For example, START 100, width 800
		// and xWeight 2.0 give end 500.
		final int end = START + (int)((float)width/(float)xWeight);
		
		// The peak is filled only when its trace is shown and its start or its end lies within
		// [START, end).
		if (selected != null && 
				drawTrace[selected.getTrace() - 1] && (
				(selected.getStart() >= START && selected.getStart() < end) ||
				(selected.getEnd() >= START && selected.getEnd() < end))) {
			// Clips the peak to the visible range so only on-screen samples are fetched.
			final int traceStart = Math.max(selected.getStart(), START);
			final int traceEnd = Math.min(selected.getEnd(), end);
			
			try {
				int[] trace = (displayRawTrace) ? 
						parser.getRawTrace(selected.getTrace(), traceStart, traceEnd - traceStart) :
							parser.getTrace(selected.getTrace(), traceStart, traceEnd - traceStart);

				// The two extra points pin the polygon to the baseline at the clipped start and
				// end. For example, traceStart 100 and traceEnd 110 give 12 points: the baseline
				// at 100, samples 100 to 109, then the baseline at 110.
				int[] x = new int[traceEnd - traceStart + 2],
					  y = new int[traceEnd - traceStart + 2];
				
				y[0] = height;
				x[0] = LEFT_PAD + (int)((traceStart - START) * xWeight);
				y[y.length - 1] = height;
				x[x.length - 1] = LEFT_PAD + (int)((traceEnd - START) * xWeight);
				
				
				// Point i - traceStart takes sample i - 1, and its x is computed from i - 1, so
				// each sample sits at its own data-point position.
				for (int i = traceStart + 1; i < traceEnd + 1; i++) {
					y[i - traceStart] = height - (int)(trace[i - traceStart - 1] * yWeight);
					x[i - traceStart] = LEFT_PAD + (int)((i - START - 1) * xWeight);
				}

				g.setColor(parser.getSelectedTraceColor(selected.getTrace()));
				g.fillPolygon(x, y, traceEnd - traceStart + 2);

			} catch (IOException e) {}
		}
		
		// Traces and guidelines are drawn after the fill so they appear on top of it.
		super.drawTraces(g);
		super.drawGuidelines(g);		
	}
	
	public void addPeakSelectionListener(PeakSelectionListener psl) {
		selectionListeners.add(psl);
	}

	public void removePeakSelectionListener(PeakSelectionListener psl) {
		selectionListeners.remove(psl);
	}

	/**
	 * The field is set before notifying, and every listener is told even when the peak is null or
	 * unchanged.
	 */
	public void setSelectedPeak(FSAPeak peak) {
		selected = peak;

		for(int i = 0; i < selectionListeners.size(); i++) {
			((PeakSelectionListener)selectionListeners.get(i)).valueChanged(
					new PeakSelectionEvent(this, peak));
		}
	}

	public int getPercentToFit(int width) {
		// The ternary is of type float, so the division is in floating point. For example, a width
		// of 500 over 2000 points gives floor(0.25 * 20) = 5.
		return (int)Math.floor((width/
				((displayRawTrace) ? (float)parser.getRawTraceLength(1) : parser.getTraceLength(1)))*20);
	}

	public void setVerticalZoom(int percent){
		// Calls setDirty, as other callers do before repainting, so the new zoom is picked up.
		V_ZOOM_PCT = percent;
		setDirty();
	}

	public void mouseClicked(MouseEvent me) {
		final float xWeight = getHorizontalZoomFactor(this.getWidth());
		final float yWeight = getVerticalZoomFactor(this.getHeight());

		// Inverts the mapping used in painting. With START 100, LEFT_PAD 50 and xWeight 2, a click
		// at x 250 gives data point 100 + 200/2 = 200. y becomes an amplitude above the bottom
		// padding. Unlike paintGraph, this uses the component size rather than the clip bounds.
		final int x = START + (int)((me.getPoint().x - LEFT_PAD)/xWeight);
		final int y = (int)((this.getHeight() - BOTTOM_PAD - me.getPoint().y)/yWeight);

		final FSAPeak peak = parser.getPeakAt(new Point(x,y));

		// A click on empty space or on a peak of a hidden trace keeps the old selection, but the
		// graph is repainted either way.
		if (peak != null && drawTrace[peak.getTrace() - 1])
			setSelectedPeak(peak);

		setDirty();
		repaint();
	}

	public void mouseEntered(MouseEvent me) {}
	public void mouseExited(MouseEvent me)  {}
	public void mousePressed(MouseEvent me) {}
	public void mouseReleased(MouseEvent me){}

	public int print(Graphics g, PageFormat pf, int pageIndex) {
		if (printMonitor != null) {
			printMonitor.setNote("Printing page " + (pageIndex + 1) + "...");
			printMonitor.setProgress(pageIndex);
			if (printMonitor.isCanceled()) return NO_SUCH_PAGE;	
		}        

		// Wrap in VectorGraphics for output
		VectorGraphics epsg = VectorGraphics.create(g);

		// Calculate number of data rows per page
		int buffer = TOP_PAD + 75;
		FontMetrics fm = this.getFontMetrics(new Font(this.getFont().getName(), Font.PLAIN, 10));
		// The rows of 10-point text that fit below the header and graph band, less one for the
		// column header row. If 550 units remain and a line is 13 high, 550/13 - 1 = 41.3, so 41
		// rows fit.
		final int printDataRows = (int)Math.floor(((pf.getImageableHeight() - PRINT_HEADER - buffer)/(fm.getHeight())) - 1);

		epsg.setFont(new Font(this.getFont().getName(), Font.BOLD, 12));
		fm = this.getFontMetrics(epsg.getFont());
		// Total peak count across all traces; an IOException leaves the partial sum counted so
		// far.
		int peaksMax = 0;
		try {
			for (int i = 0; i < parser.getNumberOfTraces(); i++)
				peaksMax += parser.getPeakLength(i+1);
		} catch (IOException e) {}

		// Page 0 always prints, even with no peaks, so the graph still appears. A later page needs
		// rows of its own.
		if (pageIndex > 0 && printDataRows*pageIndex >= peaksMax) return NO_SUCH_PAGE;

		epsg.translate((int)pf.getImageableX(), (int)pf.getImageableY());

		// Paint white background
		epsg.setColor(Color.WHITE);
		epsg.fillRect(0, 0, epsg.getClipBounds().width, epsg.getClipBounds().height);
		epsg.setColor(Color.BLACK);

		// Print graph header
		epsg.drawString(parser.getFileName(), 0, fm.getHeight());

		final Image img = IconManager.getInstance().getIcon("xplorer.gif").getImage();
		// Waits until the logo is fully loaded so drawImage has pixels to draw; an interruption is
		// ignored.
		try {
			MediaTracker mt = new MediaTracker(this);
			mt.addImage(img, 0);
			mt.waitForID(0);
		} catch (InterruptedException ie) {}

		final String title = "aldeTor Xplorer";

		epsg.drawString(title, 
				(int)(pf.getImageableWidth() - fm.stringWidth(title) - 10), fm.getHeight());
		epsg.drawImage(img, (int)(pf.getImageableWidth() - fm.stringWidth(title) - 28), 3, 16, 16, Color.WHITE, this);

		// Divider line
		epsg.drawLine(0, fm.getHeight() + 5, (int)pf.getImageableWidth(), fm.getHeight() + 5);

		// Header
		epsg.setFont(new Font(epsg.getFont().getName(), Font.PLAIN, 10));
		// The header goes into a sub-area below the reserved title band, and the page total comes
		// from getPrintablePages.
		printHeader(epsg.create(0, PRINT_HEADER_RESERVED, (int)pf.getImageableWidth(), PRINT_HEADER - PRINT_HEADER_RESERVED), 
				pageIndex+1, this.getPrintablePages(pf));

		// -- Chromatogram --
		final int origStart = getStart();
		
		final int origH = getHorizontalZoom();
		final int origV = getVerticalZoom();
		setHorizontalZoom(getPercentToFit((int)pf.getImageableWidth()));
		setVerticalZoom(10);
		
		setStart(0);
		// The chromatogram fills a band that is buffer units high, directly under the header.
		this.paintComponent(epsg.create(0, PRINT_HEADER, (int)pf.getImageableWidth(), buffer));

		epsg.setColor(Color.BLACK);
		if (peaksMax == 0) {
			final String buf = "No peak information found.";
			epsg.drawString(buf, 
					(int)(pf.getImageableWidth()/2 - fm.stringWidth(buf)/2),
					PRINT_HEADER + buffer + fm.getHeight()*2);
		} else {
			epsg.setFont(new Font(epsg.getFont().getName(), Font.PLAIN, 10));
			fm = epsg.getFontMetrics();

			// Draw text
			int count = 0;
			// Five equal columns, one for each header field.
			final int colWidth = (int)(pf.getImageableWidth()/5);
			final String[] headerRow = {"Dye/Sample Peak", "Size", "Height", "Area",
			"Data Point"};
			for (int i = 0; i < headerRow.length; i++)
				epsg.drawString(headerRow[i], (colWidth)*i, PRINT_HEADER + buffer + fm.getHeight());

			try {
				int index = PRINT_HEADER + buffer + fm.getHeight()*2;
				NumberFormat nf = NumberFormat.getNumberInstance(); 
				nf.setMaximumFractionDigits(2);

				for (int i = 0; i < parser.getNumberOfTraces(); i++) {
					// count is the running row index across all traces. A trace whose peaks all
					// belong to earlier pages is skipped whole. With 41 rows per page, on page 1 a
					// trace of 30 peaks is skipped (count becomes 30), and printing starts at the
					// 12th peak of the next trace.
					if (count + parser.getPeakLength(i+1) < pageIndex*printDataRows)
						count+= parser.getPeakLength(i+1);

					else {
						FSAPeak[] peaks = parser.getPeak(i+1, 0, parser.getPeakLength(i+1));

						for (int j = 0; j < peaks.length; j++) {
							// Within a trace, advances past rows belonging to earlier pages and
							// stops once this page's last row is drawn.
							if (count < pageIndex*printDataRows) count++;
							else if (count >= (pageIndex*printDataRows + printDataRows))
								break;
							else {
								epsg.setColor(Color.LIGHT_GRAY);
								epsg.drawLine(0, index + 3, (int)pf.getImageableWidth(), index + 3);
								epsg.setColor(Color.BLACK);

								String dye;

								switch(i) {
								case 0:
									dye = "B,";
									break;
								case 1:
									dye = "G,";
									break;
								case 2:
									dye = "Y,";
									break;
								case 3:
									dye = "R,";
									break;
								case 4:
									dye = "O,";
									break;
								default:
									dye = "X,";
								break;
								}

								final String[] row = {dye + (j+1), 
										nf.format(peaks[j].getSize()),
										Integer.toString(peaks[j].getHeight()),
										Integer.toString(peaks[j].getArea()),
										Integer.toString(peaks[j].getPoint())};

								for (int f = 0; f < row.length; f++)
									epsg.drawString(row[f], (colWidth)*f, index);

								index += fm.getHeight();
								count++;
							}
						}
					}
				}
			} catch (IOException e) { /* Error getting peak information */}
		}
	
		// Restores the on-screen view saved before printing.
		setStart(origStart);
		setHorizontalZoom(origH);
		setVerticalZoom(origV);
		return PAGE_EXISTS;   
	}

	/**
	 * Puts sample name and comment on the left half, lane and position on the right half, and the
	 * page number at top right.
	 */
	protected void printHeader(Graphics epsg, int page, int pages) {
		FontMetrics fm = this.getFontMetrics(epsg.getFont());
		epsg.setColor(Color.BLACK);

		try {
			epsg.drawString("Sample name: " + parser.getSampleName(), 
					0, fm.getHeight());

			String comment = "Comments: " + parser.getComment();

			// Truncate the comment to half the width
			if (fm.stringWidth(comment) >= epsg.getClipBounds().width/2) {
				int length = fm.stringWidth("...");

				int x;
				for (x = 0; x < comment.length(); x++) {
					length += fm.charWidth(comment.charAt(x));
					if (length >= epsg.getClipBounds().width/2) break;
				}

				comment = comment.substring(0, x - 1) + "...";
			}

			epsg.drawString(comment, 0, fm.getHeight()*2);

			// Shows the first value of the LANE1 and NLNE1 records; a null well ID prints as
			// empty.
			epsg.drawString("Lane: " + parser.getShortRecord("LANE1")[0] + " / " + parser.getShortRecord("NLNE1")[0],
					epsg.getClipBounds().width/2, fm.getHeight());
			epsg.drawString("Position: " + ((parser.getWellID() == null) ? "" : parser.getWellID()),
					epsg.getClipBounds().width/2, fm.getHeight()*2);
		} catch (IOException e) {}
			
		String pageString = "Page " + page + " of " + pages;

		epsg.drawString(pageString, 
				epsg.getClipBounds().width - fm.stringWidth(pageString) - 10, fm.getHeight());
	}

	public int getPrintablePages(PageFormat pf) {    	
		int buffer = TOP_PAD + 75;
		FontMetrics fm = this.getFontMetrics(new Font(this.getFont().getName(), Font.PLAIN, 10));
		final int printDataRows = (int)Math.floor(((pf.getImageableHeight() - PRINT_HEADER - buffer)/(fm.getHeight())) - 1);
		int peaksMax = 0;
		try {
			for (int i = 0; i < parser.getNumberOfTraces(); i++)
				peaksMax += parser.getPeakLength(i+1);
		} catch (IOException e) {}
		// Pages are peaks divided by rows, rounded up, with a minimum of 1 to match print's
		// always-printed first page. For example, 100 peaks at 41 rows per page gives 3 pages.
		return (int)Math.max(Math.ceil((float)peaksMax/printDataRows), 1);
	}
}
