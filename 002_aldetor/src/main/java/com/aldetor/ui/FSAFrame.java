/*
 * Builds a chromatogram viewer on top of Frame by rebuilding the content pane into a toolbar above
 * a vertical split, with the graph and zoom area on top and a peak table below. It wires the graph
 * and the table to each other. A row chosen in the table becomes the graph's selected peak, and
 * the view scrolls when needed. A peak chosen in the graph comes back through
 * valueChanged(PeakSelectionEvent) and is marked in the table. Rescan discards the stored peaks
 * and builds a new table with the same sensitivity and mode. The rescan and export controls stay
 * disabled until the table reports an analysis, which is then passed on to this frame's own
 * analysis listeners.
 */
package com.aldetor.ui;

import com.aldetor.event.AnalysisEvent;
import com.aldetor.event.AnalysisListener;
import com.aldetor.event.ErrorHandler;
import com.aldetor.event.PeakSelectionEvent;
import com.aldetor.event.PeakSelectionListener;
import com.aldetor.io.FSAParser;
import com.aldetor.io.FSAPeak;
import com.l2fprod.common.swing.JDirectoryChooser;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FSAFrame extends Frame implements ListSelectionListener, PeakSelectionListener, AnalysisListener {
	private FSAParser parser;
	private FSAPeakPanel peakPanel;
	private JMenuItem fileScan;
	private JMenuItem peakExport;
	private JSplitPane split;
	private JButton rescan;
	/**
	 * Raw list holding AnalysisListener objects; fireAnalysisEvent calls them in the order they
	 * were added.
	 */
	private ArrayList analysisListeners = new ArrayList();

	public FSAFrame(FSAParser parser) {
		super(parser);
		this.parser = parser;
		((FSAGraph)graph).addPeakSelectionListener(this);

		// Empties what the superclass put in the content pane so graphPanel and zoomFrame can be
		// placed in underView and then in the split below.
		getContentPane().removeAll();

		JPanel underView = new JPanel(new BorderLayout());
		underView.add(graphPanel, BorderLayout.CENTER);
		underView.add(zoomFrame, BorderLayout.EAST);

		try {
			peakPanel = new FSAPeakPanel(parser);
			peakPanel.addListSelectionListener(this);
			peakPanel.addAnalysisListener(this);

			this.setSize(800, 500);

			// RESCAN PEAKS MENU
			fileScan = new JMenuItem("Rescan Peaks");
			fileScan.setActionCommand("file.rescan");
			fileScan.addActionListener(this);
			// The peak controls start enabled only if the parser already holds at least one peak;
			// otherwise analysisPerformed enables them later.
			fileScan.setEnabled(this.parser.getLongestPeakLength() > 0);
			// Inserting at getItemCount() - 1 places each new item just before the file menu's
			// last existing item.
			fileMenu.add(fileScan, fileMenu.getItemCount() - 1);

			peakExport = new JMenuItem("Export Peaks");
			peakExport.setActionCommand("file.pexport");
			peakExport.addActionListener(this);
			peakExport.setEnabled(this.parser.getLongestPeakLength() > 0);
			fileMenu.add(peakExport, fileMenu.getItemCount() - 1);

			rescan = new JButton("Rescan Peaks");
			rescan.setActionCommand("file.rescan");
			rescan.addActionListener(this);
			rescan.setEnabled(this.parser.getLongestPeakLength() > 0);
			zoomPanel.add(rescan, "0, 5, 1, 5, f, t");
		} catch (IOException e) {}

		// TOOLBAR BUTTONS
		final JToolBar tb = new JToolBar();
		tb.setFloatable(false);

		// Each trace toggle starts pressed; the seventh character of its action command selects
		// the trace number in actionPerformed.
		final JToggleButton bBlue = new JToggleButton(
				IconManager.getInstance().getIcon("toolbar-b.gif"), true);
		bBlue.setActionCommand("trace.b");
		bBlue.addActionListener(this);
		tb.add(bBlue);

		final JToggleButton bGreen = new JToggleButton(
				IconManager.getInstance().getIcon("toolbar-g.gif"), true);
		bGreen.setActionCommand("trace.g");
		bGreen.addActionListener(this);
		tb.add(bGreen);

		final JToggleButton bYellow = new JToggleButton(
				IconManager.getInstance().getIcon("toolbar-y.gif"), true);
		bYellow.setActionCommand("trace.y");
		bYellow.addActionListener(this);
		tb.add(bYellow);

		final JToggleButton bRed = new JToggleButton(
				IconManager.getInstance().getIcon("toolbar-r.gif"), true);
		bRed.setActionCommand("trace.r");
		bRed.addActionListener(this);
		tb.add(bRed);
		
		// The orange toggle is added only for five-trace files, so other files get the four
		// toggles above.
		if (this.parser.getNumberOfTraces() == 5) {
			final JToggleButton bOrange = new JToggleButton(
					IconManager.getInstance().getIcon("toolbar-o.gif"), true);
			bOrange.setActionCommand("trace.o");
			bOrange.addActionListener(this);
			tb.add(bOrange);	
		}

		tb.add(Box.createHorizontalStrut(10));
		
		final JButton chromatInfo = new JButton("Chromat Info", 
				IconManager.getInstance().getIcon("info-small.gif"));
		chromatInfo.setActionCommand("file.info");
		chromatInfo.addActionListener(this);
		tb.add(chromatInfo);
		
		tb.add(Box.createHorizontalStrut(10));

		final JToggleButton bSum = new JToggleButton("Summary", 
				IconManager.getInstance().getIcon("summary.gif"), false);
		bSum.setActionCommand("summary");
		bSum.addActionListener(this);
		tb.add(bSum);
		
		getContentPane().add(tb, BorderLayout.PAGE_START);

		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false, underView, peakPanel);
		split.setDividerSize(3);
		split.setDividerLocation(300);

		getContentPane().add(split, BorderLayout.CENTER);
	}

	/**
	 * Called by the peak table when an analysis finishes. It re-enables the three controls that a
	 * rescan disables and forwards the same event to this frame's listeners.
	 */
	public void analysisPerformed(AnalysisEvent ae) {
		fileScan.setEnabled(true);
		rescan.setEnabled(true);
		peakExport.setEnabled(true);
		fireAnalysisEvent(ae);
	}

	public void valueChanged(ListSelectionEvent lse) {
		ListSelectionModel source = (ListSelectionModel)lse.getSource();

		if (!source.isSelectionEmpty()) {
			int index;
			// Uses the last index if it is still selected, else the first. For example, moving
			// from row 2 to row 7 reports 2 and 7, and 7 is selected, so the index is 7. Moving
			// from 7 to 2 reports the same pair, but 7 is no longer selected, so the index is 2.
			if (source.isSelectedIndex(lse.getLastIndex()))
				index = lse.getLastIndex();
			else index = lse.getFirstIndex();

			// Notify PeakSelectionListeners to move to found position
			final FSAPeak peak = peakPanel.getPeakByRow(index);
			
			((FSAGraph)graph).setSelectedPeak(peak);

			// If the peak is not wholly inside the visible range, scrolls so the view starts 25
			// points before it, clamped at zero. A peak starting at 400 gives 375, and one at 10
			// gives 0. Otherwise it only repaints to show the highlight.
			if (graph.getStart() > peak.getStart() ||
					graph.getEnd() < peak.getEnd())
				scroll.setValue(Math.max(peak.getStart() - 25, 0));
			else {
				graph.setDirty();
				graph.repaint();
			}
		}
	}
	
	public void addAnalysisListener(AnalysisListener al) {
		analysisListeners.add(al);
	}

	public void fireAnalysisEvent(AnalysisEvent ae) {
		for(int i = 0; i < analysisListeners.size(); i++) 
			((AnalysisListener)analysisListeners.get(i)).analysisPerformed(ae);
	}

	/**
	 * Mirrors a selection made in the graph, including the one this frame sets in valueChanged
	 * above, onto the table.
	 */
	public void valueChanged(PeakSelectionEvent pse) {
		peakPanel.setSelectedPeak(pse.getPeak());
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("file.rescan")) { // Rescan peaks
			// Sensitivity and mode are read before the old table is discarded so the new table
			// reuses them.
			int sens = peakPanel.getLastSensitivity();
			boolean manual = peakPanel.getManualMode();

			// Clears the stored peaks of every trace; trace numbers run from 1.
			for (int i = 0; i < parser.getNumberOfTraces(); i++)
				parser.setPeaks(i+1, null);

			try {
				// The new table is a fresh object, so both listeners must be attached again before
				// it goes into the split.
				split.remove(peakPanel);
				peakPanel = new FSAPeakPanel(parser, sens, manual);
				peakPanel.addListSelectionListener(this);
				peakPanel.addAnalysisListener(this);
				split.setRightComponent(peakPanel);
				split.setDividerLocation(300);

			} catch (IOException ex) { ErrorHandler.error("Unable to create peak table.", ex); }

			// The controls stay off until the new table fires analysisPerformed.
			fileScan.setEnabled(false);
			rescan.setEnabled(false);
			peakExport.setEnabled(false);
			((FSAGraph)graph).setSelectedPeak(null);
			graph.setDirty();
			graph.repaint();

		} else if (e.getActionCommand().equals("file.pexport")) { // Export peaks
			final JDirectoryChooser fd = new JDirectoryChooser();
			fd.setDialogTitle("Export to...");
			
			if (fd.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				// The file is named after the parser's file name plus ".txt" inside the chosen
				// directory; FileWriter overwrites an existing file of that name.
				final File outFile = new File(fd.getSelectedFile() + 
						File.separator + parser.getFileName() + ".txt");

				try {
					final FileWriter writer = new FileWriter(outFile);

					final NumberFormat nf = NumberFormat.getNumberInstance(); 
					nf.setMaximumFractionDigits(2);

					// One tab-separated row per peak. The first column is the dye letter and the
					// peak's 1-based index within its trace, so the third peak of trace 2 is
					// "G,3".
					writer.write("Peak\tSize\tHeight\tArea\tData Point\n");
					for (int i = 0; i < parser.getNumberOfTraces(); i++) {
						FSAPeak[] peaks = parser.getPeak(i+1, 0, parser.getPeakLength(i+1));

						for (int j = 0; j < peaks.length; j++) {
							String dye;

							// The zero-based trace index maps to B, G, Y, R and O; any index above
							// 4 is labelled X.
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

							writer.write(dye + (j+1) + "\t");
							writer.write(nf.format(peaks[j].getSize()) + "\t");
							writer.write(Integer.toString(peaks[j].getHeight()) + "\t");
							writer.write(Integer.toString(peaks[j].getArea()) + "\t");
							writer.write(Integer.toString(peaks[j].getPoint()) + "\n");
						}
					}
					writer.close();

					ErrorHandler.showMessageDialog(this, outFile.getName() + " saved successfully!", 
							"Save", JOptionPane.INFORMATION_MESSAGE,
							IconManager.getInstance().getIcon("save.gif"));
				} catch (IOException ioe) {ErrorHandler.alert(this, "Unable to write file."); }
			}

		} else if (e.getActionCommand().startsWith("trace")) { // Toolbar -- show traces
			// Character 6 is the letter after "trace." and maps to trace numbers 1 to 5. An
			// unknown letter changes no trace but still triggers the repaint below.
			switch(e.getActionCommand().charAt(6)) {
			case 'b':
				graph.setDisplayTrace(1, ((JToggleButton)e.getSource()).isSelected());
				break;

			case 'g':
				graph.setDisplayTrace(2, ((JToggleButton)e.getSource()).isSelected());
				break;

			case 'y':
				graph.setDisplayTrace(3, ((JToggleButton)e.getSource()).isSelected());
				break;

			case 'r':
				graph.setDisplayTrace(4, ((JToggleButton)e.getSource()).isSelected());
				break;
				
			case 'o':
				graph.setDisplayTrace(5, ((JToggleButton)e.getSource()).isSelected());
				break;
			}

			graph.setDirty();
			graph.repaint();

		} else super.actionPerformed(e);
	}
}
