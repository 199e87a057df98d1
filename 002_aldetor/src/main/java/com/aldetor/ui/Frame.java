/*
 * Shows one trace file in an internal window: a graph of the trace, a horizontal scroll bar over
 * its samples, a collapsible zoom panel and a menu bar built to fit what the parser supports. The
 * frame implements the listener interfaces itself, so scroll, slider, menu, wheel and arrow-key
 * input all arrive here and act on the shared graph and scroll bar, usually ending in a redraw.
 * Layout choices (zoom panel shown, summary mode, protein settings, window position) are read from
 * Settings at construction and written back as the user changes them. Closing goes through
 * internalFrameClosing, which offers to save a changed file before hiding the frame.
 */
package com.aldetor.ui;

import com.aldetor.Viewer;
import com.aldetor.event.ErrorHandler;
import com.aldetor.event.FileEvent;
import com.aldetor.event.FileListener;
import com.aldetor.io.SequenceParser;
import com.aldetor.io.TraceParser;
import com.aldetor.io.Writer;
import com.aldetor.util.Settings;
import com.aldetor.versioning.Version;

import info.clearthought.layout.TableLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.text.JTextComponent;

/**
 * One object serves as the listener for its own scroll bar, sliders, menu items, zoom button,
 * wheel, component and frame events, for file events from the parser and for key events from the
 * focus manager; the handlers tell sources apart by action command or by slider name.
 */
public class Frame extends JInternalFrame implements AdjustmentListener, ActionListener, ChangeListener, ComponentListener, FileListener, InternalFrameListener, MouseWheelListener, KeyEventDispatcher
{
	/**
	 * Built from the parser by GraphFactory and used by nearly every handler; the parser is later
	 * reached through graph.getParser().
	 */
	protected Graph graph;
	/**
	 * Its value is the first sample shown; its visible amount is recomputed whenever zoom or the
	 * graph's width can change.
	 */
	protected JScrollBar scroll;
	protected JMenuBar menuBar;
	protected JMenu fileMenu, editMenu, viewMenu, helpMenu;
	/**
	 * These groups keep the protein and reading-frame radio items mutually exclusive; they stay
	 * null when the parser is not a SequenceParser.
	 */
	protected ButtonGroup proteinGroup;
	protected ButtonGroup ORFGroup;
	/**
	 * zoomFrame holds zoomPanel plus the hide/show button, and the number of components it holds
	 * is how the "min.max" action tells whether the panel is showing.
	 */
	protected JPanel zoomFrame, zoomPanel, graphPanel;
	protected ImageIcon arrowLeft, arrowRight;
	/**
	 * Both sliders range from 1 to 100 and are told apart in stateChanged by the names set on them
	 * below.
	 */
	protected JSlider hSlider, vSlider;

	public Frame(TraceParser parser)
	{
		// The file name becomes the frame title; the frame registers for the parser's file events
		// so fileChanged can redraw.
		super(parser.getFileName());
		parser.addFileListener(this);
		setFrameIcon(IconManager.getInstance().getIcon("xplorer.gif"));

		// Create scroll bar
		graph = GraphFactory.getGraph(parser);
		// The scroll range runs over the sample indices of trace 1, raw or analyzed as the graph
		// shows it. A length of 10001 gives a maximum of 10000 and a starting thumb of 10000/25 =
		// 400. An empty trace gives a maximum of 0.
		int offset = Math.max(0, (graph.getDisplayRawTrace()) ? parser.getRawTraceLength(1)-1 : parser.getTraceLength(1)-1);
		// The arguments are orientation, value, extent, minimum and maximum, so the thumb starts
		// at 0 covering one twenty-fifth of the range.
		scroll = new JScrollBar(JScrollBar.HORIZONTAL, 0, offset/25, 0, offset);
		scroll.addAdjustmentListener(this);

		graphPanel=new JPanel(new BorderLayout());
		graphPanel.add(graph,BorderLayout.CENTER);
		// In summary mode the whole trace fits the graph, so the scroll bar is left out; the
		// "summary" action adds or removes it later.
		if(!Settings.getInstance().getBoolean("/xplorer/graph/summary", false)) graphPanel.add(scroll, BorderLayout.SOUTH);

		// Zoom panel frame
		zoomFrame=new JPanel(new BorderLayout());

		// Create zoom panel sliders
		double size[][]= { {55, TableLayout.FILL}, // columns
			{30, 75, 25, 10, 25, TableLayout.FILL} }; // rows
		// Columns are 55 pixels and the rest; rows are a 30-pixel title, 75-pixel sliders,
		// 25-pixel labels, a 10-pixel separator, 25 pixels and the rest.
		zoomPanel=new JPanel(new TableLayout(size));
		// On systems whose name contains "mac" the panel is 125 pixels wide instead of 100.
		zoomPanel.setPreferredSize(new Dimension(System.getProperty("os.name").toLowerCase().indexOf("mac")>=0?125:100, 175));
		zoomPanel.setBorder(new PartialEtchedBorder(true, false, false, false));

		int row=0;
		// The constraint "0, r, 1, r, c, b" spans both columns in one row, centred horizontally
		// and aligned to the bottom.
		zoomPanel.add(new JLabel("<html><b><u>Zoom Control</u></b></html>"), "0, "+row+", 1, "+(row)+", c, b");
		row++;

		hSlider=new JSlider(JSlider.HORIZONTAL, 1, 100, graph.getHorizontalZoom());
		hSlider.setName("horizontal");
		// Horizontal zoom is fixed at 1 in summary mode, so the slider starts disabled there.
		hSlider.setEnabled(!Settings.getInstance().getBoolean("/xplorer/graph/summary", false));
		hSlider.addChangeListener(this);
		zoomPanel.add(hSlider, "0, "+row+", c, c");

		vSlider=new JSlider(JSlider.VERTICAL, 1, 100, graph.getVerticalZoom());
		vSlider.setName("vertical");
		vSlider.addChangeListener(this);
		zoomPanel.add(vSlider, "1, "+row+", c, t");
		row++;

		// Horizontal label
		JLabel label=new JLabel("H.Zoom");
		label.setFont(label.getFont().deriveFont(Font.PLAIN, 10f));
		zoomPanel.add(label, "0, "+row+", c, t");

		// Vertical label
		label=new JLabel("V.Zoom");
		label.setFont(label.getFont().deriveFont(Font.PLAIN, 10f));
		zoomPanel.add(label, "1, "+row+", l, t");
		row++;

		// Add separator
		JSeparator sep=new JSeparator(JSeparator.HORIZONTAL);
		sep.setPreferredSize(new Dimension(75, sep.getPreferredSize().height));
		zoomPanel.add(sep, "0, "+row+", 1, "+row+", c, t");
		row++;

		arrowLeft=IconManager.getInstance().getIcon("arrow-left.gif");
		arrowRight=IconManager.getInstance().getIcon("arrow-right.gif");
		JButton b=new JButton(arrowRight);
		b.setToolTipText("Hide zoom panel");
		b.setActionCommand("min.max");
		b.addActionListener(this);
		// In the WEST slot BorderLayout stretches the button to the panel's height, so only the
		// 24-pixel width matters.
		b.setPreferredSize(new Dimension(24, getHeight()));

		zoomFrame.add(zoomPanel, BorderLayout.CENTER);
		zoomFrame.add(b, BorderLayout.WEST);
		getContentPane().add(graphPanel, BorderLayout.CENTER);
		getContentPane().add(zoomFrame, BorderLayout.EAST);

		// Clicking runs the "min.max" action, which finds both components in zoomFrame and removes
		// the panel, so the saved collapsed state is restored. This must come after zoomFrame is
		// filled.
		if(Settings.getInstance().get("/xplorer/graph/zoom").equals("false")) b.doClick();

		// Create menus
		menuBar = new JMenuBar();
		fileMenu = new JMenu("File");
		editMenu = new JMenu("Edit");
		viewMenu = new JMenu("View");
		helpMenu = new JMenu("Help");
		// Inside an applet Ctrl is always used; otherwise the platform's menu key, such as Command
		// on macOS.
		int menuShortcutKeyMask=(Viewer.getInstance() instanceof JApplet)?InputEvent.CTRL_MASK:Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

		// File menuBar items
		JMenuItem saveFile, info, printGraph, close;
		// Saving is offered only when the parser can also write.
		if(parser instanceof Writer)
		{
			saveFile = new JMenuItem("Save as...");
			// Shift plus the menu key plus S; the masks are distinct bits, so adding them equals
			// or-ing them.
			saveFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_MASK+menuShortcutKeyMask));
			saveFile.setActionCommand("file.save.as");
			saveFile.addActionListener(this);
			fileMenu.add(saveFile);
		}

		JMenuItem export = new JMenuItem("Export...");
		export.setActionCommand("file.export");
		export.addActionListener(this);
		fileMenu.add(export);

		// Info
		info = new JMenuItem("Chromat Info");
		info.setActionCommand("file.info");
		info.addActionListener(this);
		fileMenu.add(info);

		// Print
		printGraph = new JMenuItem("Print", IconManager.getInstance().getIcon("toolbar-print.gif"));
		printGraph.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, menuShortcutKeyMask));
		printGraph.setActionCommand("file.print");
		printGraph.addActionListener(this);
		fileMenu.add(printGraph);

		// Close
		close = new JMenuItem("Close");
		close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, menuShortcutKeyMask));
		close.setActionCommand("file.close");
		close.addActionListener(this);
		fileMenu.add(close);

		JMenuItem copyGraph=new JMenuItem("Copy Graph", IconManager.getInstance().getIcon("toolbar-copy.gif"));
		copyGraph.setActionCommand("edit.copy");
		copyGraph.addActionListener(this);
		editMenu.add(copyGraph);

		if(parser instanceof SequenceParser)
		{
			// Allow user to see sequence
			JMenuItem viewSeq = new JMenuItem("View Sequence");
			viewSeq.setActionCommand("view.sequence");
			viewSeq.addActionListener(this);
			viewMenu.add(viewSeq);

			// Allow user to toggle between raw and edited sequences
			if(((SequenceParser)parser).getEditedSequenceLength()>0)
			{
				JCheckBoxMenuItem viewEdited = new JCheckBoxMenuItem("Edited Basecalls", true);
				viewEdited.setActionCommand("view.base");
				viewEdited.addActionListener(this);
				viewMenu.add(viewEdited);
			}

			// Reverse trace
			JCheckBoxMenuItem reverse = new JCheckBoxMenuItem("Reverse Complement", false);
			reverse.setActionCommand("view.reverse");
			reverse.addActionListener(this);
			viewMenu.add(reverse);

			// Protein taxa
			JMenu proteinMenu=new JMenu("Protein Taxonomy");
			proteinGroup=new ButtonGroup();
			// Each radio item's action command is "protein." plus the number passed, for example
			// "protein.12"; actionPerformed parses that number back and hands it to the graph's
			// protein.
			proteinMenu.add(makeMenuItem("Standard", "protein", proteinGroup, 1));
			proteinMenu.add(makeMenuItem("Vertebrate Mitochondrial", "protein", proteinGroup, 2));
			proteinMenu.add(makeMenuItem("Yeast Mitochondrial", "protein", proteinGroup, 3));
			proteinMenu.add(makeMenuItem("Mold, Protozoan, Coelenterate Mitochondrial", "protein", proteinGroup, 4));
			proteinMenu.add(makeMenuItem("Invertebrate Mitochondrial", "protein", proteinGroup, 5));
			proteinMenu.add(makeMenuItem("Ciliate, Dasycladacean, Hexamita Nuclear", "protein", proteinGroup, 6));
			proteinMenu.add(makeMenuItem("Echinoderm, Flatworm Mitochondrial", "protein", proteinGroup, 9));
			proteinMenu.add(makeMenuItem("Euplotid Nuclear", "protein", proteinGroup, 10));
			proteinMenu.add(makeMenuItem("Alternative Yeast Nuclear", "protein", proteinGroup, 12));
			proteinMenu.add(makeMenuItem("Ascidian Mitochondrial", "protein", proteinGroup, 13));
			proteinMenu.add(makeMenuItem("Alternative Flatworm Mitochondrial", "protein", proteinGroup, 14));
			proteinMenu.add(makeMenuItem("Belpharisma Nuclear", "protein", proteinGroup, 15));
			// A protein setting of "0" disables both protein menus; no item uses 0, so none is
			// then selected either.
			proteinMenu.setEnabled(!Settings.getInstance().get("/xplorer/graph/protein").equals("0"));
			viewMenu.add(proteinMenu);

			// Reading frame
			JMenu orfMenu=new JMenu("Protein Reading Frame");
			ORFGroup=new ButtonGroup();
			// Reading frames are labelled 1 to 3 but carry values 0 to 2, so "ORF.0" is frame 1.
			orfMenu.add(makeMenuItem("1", "ORF", ORFGroup, 0));
			orfMenu.add(makeMenuItem("2", "ORF", ORFGroup, 1));
			orfMenu.add(makeMenuItem("3", "ORF", ORFGroup, 2));
			orfMenu.setEnabled(!Settings.getInstance().get("/xplorer/graph/protein").equals("0"));
			viewMenu.add(orfMenu);
		}

		// The analyzed-data toggle appears only when trace 1 has analyzed samples.
		if(parser.getTraceLength(1)>0)
		{
			// Allow user to toggle between processed and raw data
			JCheckBoxMenuItem viewAbi = new JCheckBoxMenuItem("Analyzed Data", !graph.getDisplayRawTrace());
			viewAbi.setActionCommand("view.analyzed");
			viewAbi.addActionListener(this);
			// When the view menu already has items the toggle is inserted second, just after "View
			// Sequence"; otherwise it becomes the first item.
			viewMenu.add(viewAbi, viewMenu.getItemCount()>0?1:0);
		}

		// Help items
		JMenuItem about = new JMenuItem("About");
		about.setActionCommand("about");
		about.addActionListener(this);
		helpMenu.add(about);

		// Add menuBar items to menuBar bar
		menuBar.add(fileMenu);
		menuBar.add(editMenu);
		// A parser with no view options and no analyzed trace gets no View menu at all.
		if(viewMenu.getItemCount()>0) menuBar.add(viewMenu);
		menuBar.add(helpMenu);

		// Add listeners
		setJMenuBar(menuBar);
		setSize(800, 350);
		// Position comes from the values stored by componentMoved; an empty setting means 0, and a
		// non-numeric one makes Integer.parseInt throw NumberFormatException out of the
		// constructor.
		setLocation((Settings.getInstance().get("/xplorer/graph/xpos").length()>0)?Integer.parseInt(Settings.getInstance().get("/xplorer/graph/xpos")):0, (Settings.getInstance().get("/xplorer/graph/ypos").length()>0)?Integer.parseInt(Settings.getInstance().get("/xplorer/graph/ypos")):0);
		addComponentListener(this);
		addInternalFrameListener(this);
		// The key event dispatcher is registered with the focus manager while the frame is shown;
		// see componentShown and componentHidden.
		getContentPane().addMouseWheelListener(this);
		// The close button then only fires internalFrameClosing, which decides whether to hide the
		// frame or stay open for an unsaved file.
		setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Builds one radio item whose selection mirrors the stored setting for its type. With no
	 * stored setting the defaults are protein code 1 and reading frame value 0; with setting "9"
	 * only the item with v 9 starts selected.
	 */
	private JRadioButtonMenuItem makeMenuItem(String text, String type, ButtonGroup group, int v)
	{
		JRadioButtonMenuItem i=new JRadioButtonMenuItem(text, Settings.getInstance().get("/xplorer/graph/"+type).equals(Integer.toString(v)));
		if(type.equals("protein") && Settings.getInstance().get("/xplorer/graph/protein").equals("") && v==1) i.setSelected(true);
		if(type.equals("ORF") && Settings.getInstance().get("/xplorer/graph/ORF").equals("") && v==0) i.setSelected(true);
		i.setActionCommand(type+"."+v);
		i.addActionListener(this);
		group.add(i);

		return(i);
	}

	/**
	 * Every change of the scroll value lands here, including those made by the wheel, the arrow
	 * keys and the summary toggle through setValue.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		graph.setStart(e.getValue());
		graph.setDirty();
		graph.repaint();
	}

	public void stateChanged(ChangeEvent e)
	{
		JSlider slider=(JSlider)e.getSource();
		// Saves the zoom the graph reports back rather than the raw slider value.
		if(slider.getName().equals("horizontal"))
		{
			graph.setHorizontalZoom(slider.getValue());
			Settings.getInstance().set("/xplorer/graph/hzoom", Integer.toString(graph.getHorizontalZoom()));
			// Wider zoom shows fewer samples, so the thumb is resized: the drawable width, less
			// both pads, divided by the zoom factor. With 600 drawable pixels and a factor of 2.0
			// this gives 300 samples, capped at the scroll maximum, so an empty trace gets 0.
			int offset=(int)((graph.getWidth()-graph.LEFT_PAD-graph.RIGHT_PAD)/graph.getHorizontalZoomFactor(graph.getWidth()));
			scroll.setVisibleAmount(Math.min(offset, scroll.getMaximum()));
		}
		else
		{
			graph.setVerticalZoom(slider.getValue());
			Settings.getInstance().set("/xplorer/graph/vzoom", Integer.toString(graph.getVerticalZoom()));
		}
		graph.setDirty();
		graph.repaint();
	}

	public void actionPerformed(ActionEvent e)
	{
		// Menu close takes the same path as the window's close button, so the unsaved-changes
		// check also applies; the event id 0 is not read there.
		if(e.getActionCommand().equals("file.close")) internalFrameClosing(new InternalFrameEvent(this, 0));
		else if(e.getActionCommand().equals("file.save")) new WriteDialog(this, graph.getParser(), false);
		else if(e.getActionCommand().equals("file.save.as")) new WriteDialog(this, graph.getParser(), true);
		else if(e.getActionCommand().equals("file.export")) new ExportDialog().setVisible(true);
		else if(e.getActionCommand().equals("view.analyzed"))
		{
			// Unchecking "Analyzed Data" switches the graph to the raw trace.
			graph.setDisplayRawTrace(!((JCheckBoxMenuItem)e.getSource()).isSelected());
			graph.setDirty();
			graph.repaint();
		}
		else if(e.getActionCommand().equals("view.sequence"))
		{
			FASTAPane pane=new FASTAPane((SequenceParser)graph.getParser(), graph.getReverseComplement());
			pane.setEditable(false);
			JDialog dialog=new JDialog(JOptionPane.getFrameForComponent(this), graph.getParser().getFileName(), true);
			dialog.getContentPane().setLayout(new BorderLayout());
			dialog.getContentPane().add(new JScrollPane(pane), BorderLayout.CENTER);
			dialog.setSize(500, 300);
			dialog.setLocationRelativeTo(this);
			dialog.addComponentListener(Viewer.getInstance());
			// The dialog is modal, so this call returns only after the user closes it.
			dialog.setVisible(true);
		}
		else if(e.getActionCommand().equals("view.base"))
		{
			if(graph instanceof ABIGraph)
			{
				ABIGraph g=(ABIGraph)graph;
				// One checkbox drives both the raw sequence and raw base display; graphs other
				// than ABIGraph ignore it.
				g.setDisplayRawSequence(!((JCheckBoxMenuItem)e.getSource()).isSelected());
				g.setDisplayRawBase(!((JCheckBoxMenuItem)e.getSource()).isSelected());
				g.setDirty();
				g.repaint();
			}
		}
		else if(e.getActionCommand().equals("min.max"))
		{
			// Two components means the panel is showing, so it is removed and the arrow flips; one
			// means it is hidden and is added back.
			if(zoomFrame.getComponentCount()>1)
			{
				zoomFrame.remove(zoomPanel);
				((JButton)e.getSource()).setIcon(arrowLeft);
				((JButton)e.getSource()).setToolTipText("Show zoom panel");
				Settings.getInstance().set("/xplorer/graph/zoom", "false");
			}
			else
			{
				zoomFrame.add(zoomPanel, BorderLayout.CENTER);
				((JButton)e.getSource()).setIcon(arrowRight);
				((JButton)e.getSource()).setToolTipText("Hide zoom panel");
				Settings.getInstance().set("/xplorer/graph/zoom", "true");
			}
			// The layout must be validated first so the graph has its new width before the visible
			// amount is computed from it.
			getContentPane().validate();
			int offset=(int)((graph.getWidth()-graph.LEFT_PAD-graph.RIGHT_PAD)/graph.getHorizontalZoomFactor(graph.getWidth()));
			scroll.setVisibleAmount(Math.min(offset, scroll.getMaximum()));
		}
		else if(e.getActionCommand().equals("file.print"))
		{
			// The monitor's maximum is the page count for the default page format; PrintThread is
			// started with the monitor to do the printing and report progress.
			ProgressMonitor monitor=new ProgressMonitor(this, "Printing "+graph.getParser().getFileName(), "", 0, graph.getPrintablePages(PrinterJob.getPrinterJob().defaultPage()));
			(new PrintThread(graph, monitor)).start();
		}
		else if(e.getActionCommand().equals("edit.copy")) Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(graph.getOffscreenBuffer()), null);
		else if(e.getActionCommand().equals("summary"))
		{
			// Selected means summary mode: the whole trace at zoom 1 with no scroll bar;
			// deselected restores the slider's zoom and the bar.
			JToggleButton btn=(JToggleButton)e.getSource();
			hSlider.setEnabled(!btn.isSelected());
			// The scroll bar resets to the first sample, since in summary mode the whole trace is
			// drawn from the start.
			scroll.setValue(0);
			graph.setHorizontalZoom(btn.isSelected()?1:hSlider.getValue());
			if(btn.isSelected())
			{
				graphPanel.remove(scroll);
				graphPanel.revalidate();
			}
			else
			{
				// The bar is added back only if it is missing, which guards against adding it
				// twice.
				if(!graphPanel.isAncestorOf(scroll)) graphPanel.add(scroll, BorderLayout.SOUTH);
				int offset=(int)((graph.getWidth()-graph.LEFT_PAD-graph.RIGHT_PAD)/graph.getHorizontalZoomFactor(graph.getWidth()));
				scroll.setVisibleAmount(Math.min(offset, scroll.getMaximum()));
				graphPanel.revalidate();
			}
			// The stored value decides at the next construction whether the bar is added and the
			// slider enabled.
			Settings.getInstance().set("/xplorer/graph/summary", Boolean.toString(btn.isSelected()));
		}
		else if(e.getActionCommand().equals("view.reverse"))
		{
			graph.setReverseComplement(((JCheckBoxMenuItem)e.getSource()).isSelected());
			graph.repaint();
		}
		else if(e.getActionCommand().startsWith("protein"))
		{
			// The code is the text after "protein.", so "protein.12" gives 12. Graphs that are not
			// ABIGraph or SCFGraph, or have no protein, just redraw.
			int code=Integer.parseInt(e.getActionCommand().substring("protein".length()+1));
			if(graph instanceof ABIGraph && ((ABIGraph)graph).getProtein()!=null) ((ABIGraph)graph).getProtein().setCode(code);
			else if(graph instanceof SCFGraph && ((SCFGraph)graph).getProtein()!=null) ((SCFGraph)graph).getProtein().setCode(code);
			graph.setDirty();
			graph.repaint();
		}
		else if(e.getActionCommand().startsWith("ORF"))
		{
			// The action command "ORF.2" gives reading frame value 2.
			int orf=Integer.parseInt(e.getActionCommand().substring("ORF".length()+1));
			if(graph instanceof ABIGraph && ((ABIGraph)graph).getProtein()!=null) ((ABIGraph)graph).getProtein().setReadingFrame(orf);
			else if(graph instanceof SCFGraph && ((SCFGraph)graph).getProtein()!=null) ((SCFGraph)graph).getProtein().setReadingFrame(orf);
			graph.setDirty();
			graph.repaint();
		}
		else if(e.getActionCommand().equals("about")) ErrorHandler.showMessageDialog(this, "<html><b>Xplorer Applet v"+Version.getVersionString()+"</b>"+
							"<br>Developed by Sample Genomics Co.<br><br>"+
							"<b>System information:</b><br>OS: "+System.getProperty("os.name")+" v"+System.getProperty("os.version")+
							"<br>Java version: "+System.getProperty("java.version")+"</html>", "About", JOptionPane.INFORMATION_MESSAGE, IconManager.getInstance().getIcon("xplorer.gif", 32, 32));
		else if(e.getActionCommand().equals("file.info"))
		{
			JDialog dialog=new JDialog(JOptionPane.getFrameForComponent(this), "Chromat Info", true);
			dialog.getContentPane().setLayout(new BorderLayout());
			FilePanel panel=new FilePanel();
			// The parser must implement Details, or the cast throws ClassCastException.
			panel.setDetails((Details)graph.getParser());
			dialog.getContentPane().add(panel, BorderLayout.CENTER);
			dialog.setSize(400, 400);
			dialog.setLocationRelativeTo(this);
			dialog.addComponentListener(Viewer.getInstance());
			dialog.setVisible(true);
		}
		else if(e.getActionCommand().equals("IUB")) ErrorHandler.showMessageDialog(this, "<html>"+
									"<table cellpadding=\"0\" cellspacing=\"0\">"+
									"<tr><td width=75><u><b>IUB Code</b></u></td><td><u><b>Matches</b></u></td></tr>"+
									"<tr><td>M</td><td>A or C</td></tr>"+
									"<tr><td>R</td><td>A or G</td></tr>"+
									"<tr><td>W</td><td>A or T</td></tr>"+
									"<tr><td>S</td><td>C or G</td></tr>"+
									"<tr><td>Y</td><td>C or T</td></tr>"+
									"<tr><td>K</td><td>G or T</td></tr>"+
									"<tr><td>V</td><td>A or C or G</td></tr>"+
									"<tr><td>H</td><td>A or C or T</td></tr>"+
									"<tr><td>D</td><td>A or G or T</td></tr>"+
									"<tr><td>B</td><td>C or G or T</td></tr>"+
									"<tr><td>X</td><td>A or C or G or T</td></tr>"+
									"<tr><td>*</td><td>Any basecall</td></tr></table></html>", "IUB Codes", JOptionPane.INFORMATION_MESSAGE, IconManager.getInstance().getIcon("info.gif"));
	}

	public Graph getGraph()
	{
		return(graph);
	}

	/**
	 * Turns an IUB pattern into a regular expression one character at a time, for example "MRX" to
	 * "[AC][AG][ACGT]" and "*" to ".{1}", any one character. Every other character, including
	 * lowercase letters and regex symbols, is copied unchanged.
	 */
	protected static String getIUBRegex(String s)
	{
		char c[]=s.toCharArray();
		StringBuffer b=new StringBuffer();
		for(int i=0; i<c.length; i++)
		{
			switch(c[i])
			{
				case 'M':
					b.append("[AC]");
					break;
				case 'R':
					b.append("[AG]");
					break;
				case 'W':
					b.append("[AT]");
					break;
				case 'S':
					b.append("[CG]");
					break;
				case 'Y':
					b.append("[CT]");
					break;
				case 'K':
					b.append("[GT]");
					break;
				case 'V':
					b.append("[ACG]");
					break;
				case 'H':
					b.append("[ACT]");
					break;
				case 'D':
					b.append("[AGT]");
					break;
				case 'B':
					b.append("[CGT]");
					break;
				case 'X':
					b.append("[ACGT]");
					break;
				case '*':
					b.append(".{1}");
					break;
				default:
					b.append(c[i]);
					break;
			}
		}

		return(b.toString());
	}

	public void internalFrameClosing(InternalFrameEvent e)
	{
		// Tell graph parent has closed
		graph.windowClosing(new WindowEvent(JOptionPane.getFrameForComponent(this), 0));

		// Check if file has been changed, if so give option to save
		TraceParser parser=graph.getParser();
		// Only a writable parser that reports changes triggers the question; all other files hide
		// straight away.
		if(parser instanceof Writer && ((Writer)parser).isChanged())
		{
			// The parser's toString names the file in the message.
			int ret=ErrorHandler.showConfirmDialog(this, parser+" has been modified. Save changes?",
								"Save File",
								JOptionPane.OK_CANCEL_OPTION,
								IconManager.getInstance().getIcon("alert.gif"));
			// YES_OPTION and OK_OPTION share the same value, so OK opens the save dialog. Closing
			// the question without an answer cancels as Cancel does.
			if(ret==JOptionPane.CANCEL_OPTION || ret==JOptionPane.CLOSED_OPTION) return;
			else if(ret==JOptionPane.YES_OPTION)
			{
				new WriteDialog(this, graph.getParser(), true);
				// Once the file is saved the frame is hidden, not disposed; a cancelled or failed
				// save keeps it open.
				if(!((Writer)parser).isChanged()) setVisible(false);
			}
			else setVisible(false);
		}
		else setVisible(false);
	}

	public void internalFrameActivated(InternalFrameEvent e){}
	public void internalFrameClosed(InternalFrameEvent e){}
	public void internalFrameDeactivated(InternalFrameEvent e){}
	public void internalFrameDeiconified(InternalFrameEvent e){}
	public void internalFrameIconified(InternalFrameEvent e){}
	public void internalFrameOpened(InternalFrameEvent e){}

	/**
	 * The dispatcher is removed on hide and added on show, so a hidden frame does not consume
	 * arrow keys.
	 */
	public void componentHidden(ComponentEvent e)
	{
		// A closed frame no longer takes the arrow keys.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
	}
	public void componentShown(ComponentEvent e)
	{
		// A dispatcher on the focus manager receives key events for the whole application, not
		// just this frame; dispatchKeyEvent picks out the keys meant for it.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
		// Set visible amount on the scroll
		int offset=(int)((graph.getWidth()-graph.LEFT_PAD-graph.RIGHT_PAD)/graph.getHorizontalZoomFactor(graph.getWidth()));
		// Same computation as in stateChanged; it runs on show because the graph has its real
		// width only then.
		scroll.setVisibleAmount(Math.min(offset, scroll.getMaximum()));
	}
	public void componentResized(ComponentEvent e){}
	/**
	 * The stored position is read back by the constructor for the next frame.
	 */
	public void componentMoved(ComponentEvent e)
	{
		// Store pos in settings
		Settings.getInstance().set("/xplorer/graph/xpos", Integer.toString(e.getComponent().getLocation().x));
		Settings.getInstance().set("/xplorer/graph/ypos", Integer.toString(e.getComponent().getLocation().y));
	}

	public void fileSaved(FileEvent e){}
	public void fileChanged(FileEvent e)
	{
		// Changes raised by the graph itself are skipped; changes from other sources make the
		// graph redraw.
		if(e.getSource()!=graph)
		{
			graph.setDirty();
			graph.repaint();
		}
	}
	public void fileOpened(FileEvent e){}

	public void processEvent(AWTEvent e)
	{
		super.processEvent(e);
	}

	public void mouseWheelMoved(MouseWheelEvent e)
	{
		// One wheel notch moves 50 samples, negative rotation to the left; setValue clamps, so
		// with a maximum of 10000 and a visible amount of 400, value 9580 plus one notch stops at
		// 9600.
		scroll.setValue(scroll.getValue()+50*e.getWheelRotation());
	}

	// Allow for left and right key control
	public boolean dispatchKeyEvent(KeyEvent e)
	{
		// Returning false lets every other key pass on. Only the left and right arrows are
		// consumed, each moving 50 samples, when pressed in this frame or in the applet around
		// it, and not in a text field.
		if(e.getID()!=KeyEvent.KEY_PRESSED) return(false);
		if(e.getKeyCode()!=KeyEvent.VK_LEFT && e.getKeyCode()!=KeyEvent.VK_RIGHT) return(false);
		// Keys typed in text components are left alone so the arrows still move the caret there.
		if(e.getComponent() instanceof JTextComponent || !(SwingUtilities.isDescendingFrom(e.getComponent(), this) || SwingUtilities.isDescendingFrom(this, e.getComponent()))) return(false);
		int direction=(e.getKeyCode()==KeyEvent.VK_LEFT)?-1:1;
		// The value is clamped by the scroll model and the move reaches adjustmentValueChanged,
		// which redraws the graph.
		scroll.setValue(scroll.getValue()+50*direction);

		return(true);
	}
}
