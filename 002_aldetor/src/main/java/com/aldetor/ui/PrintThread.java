/*
 * Prepares and runs a print job for a graph off the event thread while a progress monitor is
 * shown. The graph is both the printable and the source of the page count, and it gets the monitor
 * for the length of the job. In the finally block the monitor is taken back and closed, whether
 * the user cancels, the print succeeds or a PrinterException is reported.
 */
package com.aldetor.ui;

import com.aldetor.event.ErrorHandler;
import com.aldetor.io.FSAParser;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.ProgressMonitor;

/** Background thread to handle printing, displaying a progress dialog
 *  while preparing print job. */
public class PrintThread extends Thread
{
	private Graph graph;
	private ProgressMonitor monitor;
	
	public PrintThread(Graph graph, ProgressMonitor monitor)
	{
		// A zero delay makes the progress dialog pop up at once rather than after the monitor's
		// usual wait.
		monitor.setMillisToDecideToPopup(0);
		monitor.setMillisToPopup(0);
		
		this.graph = graph;
		this.monitor = monitor;
	}
	
	public void run()
	{	
		monitor.setNote("Preparing print job");
		graph.setPrintMonitor(monitor);
		
		PrinterJob job = PrinterJob.getPrinterJob();
		
		job.setJobName(graph.getParser().getFileName() +
					   ": aldeTor Xplorer");
		
		PageFormat format = job.defaultPage();
		
		// Every parser type except FSAParser prints landscape.
		if (!(graph.getParser() instanceof FSAParser))
			format.setOrientation(PageFormat.LANDSCAPE);
		
		Paper paper = format.getPaper();
		// Paper units are points, at 72 per inch, so 36 gives a half-inch margin on every edge.
		int borderSize = 72/2;
		
		paper.setImageableArea(borderSize,
							   borderSize,
							   paper.getWidth() - borderSize*2,
							   paper.getHeight() - borderSize*2); 
		
		format.setPaper(paper);
		Book book = new Book();
		
		// The page count must come from the same format that was just set up, because margins and
		// orientation change how many pages the graph needs.
		book.append(graph, format, graph.getPrintablePages(format));
		
		job.setPageable(book);
		
		try
		{	
			if (job.printDialog())
			{
				// Progress moves only once the user confirms the dialog; cancelling skips printing
				// and goes straight to cleanup.
				monitor.setProgress(1);
				job.print();
			}
		}
		
		catch (PrinterException e)
		{
			ErrorHandler.error(graph,
							   "Unable to print " + graph.getParser().getFileName(),
							   e);
		}
		
		finally
		{
			graph.setPrintMonitor(null);
			monitor.close();
		}
	}
}
