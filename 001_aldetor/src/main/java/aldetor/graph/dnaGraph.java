/*
 * Builds a chromatogram viewer panel: a one-row sequence table in a viewport sits above a trace
 * graph, with a button bar on top and a horizontal scroll bar at the bottom. The scroll bar, the
 * viewport and graph.start are kept in step. Scrolling moves the viewport to a pixel position
 * snapped to HORIZONTAL_SCALE, and each viewport change recomputes graph.start. Menu actions
 * change one DisplayAttributes object that the sequence and trace both hold, and displayChanged
 * copies that state back into the check items. Selecting a table column moves the graph highlight,
 * and the constructor loads the graph data before it builds anything.
 */
package aldetor.graph;

import aldetor.event.DisplayChangeEvent;
import aldetor.event.DisplayListener;
import aldetor.read.MutableSequence;
import aldetor.read.MutableTrace;
import aldetor.read.SeqFileRecord;
import aldetor.ui.InfoTable;
import aldetor.ui.InfoTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Listens to its own scroll bar, table model, column model, column selection, viewport, popup menu
 * and display attributes, and the constructor wires up each of these.
 */
public class dnaGraph extends dnaDisplay implements 
  AdjustmentListener, 
  ActionListener,
  TableModelListener, 
  TableColumnModelListener,
  ChangeListener,
  ListSelectionListener,
  PopupMenuListener,
  DisplayListener{

  /**
   * The value is a base index from 0 to the base count minus one, which adjustmentValueChanged
   * turns into a pixel offset.
   */
  JScrollBar graphScroll;
  /**
   * Holds seqTable in a bare viewport rather than a scroll pane, so its horizontal position is set
   * only from code, and each change also updates graph.start.
   */
  JViewport tableView;

  JButton nextn;
  JButton find;
  JButton data;
  JButton screen;
  JToggleButton cbutton;

  JComboBox hscale;
  JComboBox vscale;

  JCheckBoxMenuItem edited;
  JCheckBoxMenuItem over;
  JCheckBoxMenuItem revcomp;
  JPopupMenu cmenu;
  JMenuItem view;
  JMenuItem info;
  JMenuItem print;
   
  JPanel buttons;
  JPanel subGraphPanel;

  JTable seqTable;
  JTable proTable;

  /**
   * tm wraps the mutable sequence, and cm builds the columns from the trace at the current
   * horizontal scale.
   */
  SeqTableModel tm;
  SeqColumnModel cm;
  SeqCellRenderer cr;

  /**
   * graph.start is the first visible graph unit, that is the viewport x divided by
   * HORIZONTAL_SCALE, and every scroll path below writes it.
   */
  SeqGraph graph;
  /**
   * Created on the first switch to the summary view and reused after that.
   */
  SeqOverview overview;

  SeqFileRecord chromat;
  DisplayAttributes attributes; 
  MutableTrace trace;
  MutableSequence sequence;  

  public dnaGraph(){}

  /**
   * Throws GraphLoadException when loadGraphData fails, before any component is created.
   */
  public dnaGraph(SeqFileRecord chromat, int width) throws GraphLoadException{  
    ToolTipManager.sharedInstance().setInitialDelay(500);
    
    this.chromat = chromat;
    if (!this.chromat.loadGraphData())
      throw new GraphLoadException(this.chromat.getName());

    attributes = new DisplayAttributes();    
    sequence = this.chromat.getSequence().getMutableSequence();
    trace = this.chromat.getTrace().getMutableTrace();
    
    // Sequence and trace share one attributes object, so a toggle of edited or reverse complement
    // reaches both.
    sequence.setAttributes(attributes);
    trace.setAttributes(attributes);

    tm = new SeqTableModel(sequence);

    tm.addTableModelListener(this);
    
    // Columns start at SeqGraph.DEFAULT_HSCALE, and the hscale combo later resets them through
    // changeScale.
    cm = new SeqColumnModel(attributes, trace, SeqGraph.DEFAULT_HSCALE, trace.getTraceLength(),false);
    cm.addColumnModelListener(this);
    cm.getSelectionModel().addListSelectionListener(this);

    cr = new SeqCellRenderer();

    seqTable = new JTable(tm, cm);
    
    // Registering for Object makes cr the renderer for every column.
    seqTable.setDefaultRenderer(Object.class, cr); 

    seqTable.setRowSelectionAllowed(false);
    seqTable.setColumnSelectionAllowed(true);
    seqTable.setCellSelectionEnabled(true);    
    seqTable.setShowHorizontalLines(false);
    seqTable.setGridColor(new Color(230, 230, 230));
    seqTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    seqTable.setIntercellSpacing(new Dimension(1,0)); 
    seqTable.createDefaultColumnsFromModel();
    // Preferred size is pinned to the minimum size so the viewport can scroll across the full
    // column width.
    seqTable.setPreferredSize(seqTable.getMinimumSize());
        
    tableView = new JViewport();
    tableView.setView(seqTable);
    tableView.setScrollMode(JViewport.BLIT_SCROLL_MODE);
    tableView.setPreferredSize(new Dimension(width,seqTable.getMinimumSize().height));
    tableView.addChangeListener(this);  
    
    graph = new SeqGraph(this.chromat, trace, attributes);
    
    // The visible amount is a third of the base count capped at 15: 30 bases gives 10 and 90 gives
    // 15. The maximum is the last base index.
    graphScroll = new JScrollBar(JScrollBar.HORIZONTAL, 0, Math.min(15, trace.getBase().length/3), 0,trace.getBase().length-1);
    graphScroll.addAdjustmentListener(this);

    buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    
    Insets margin = new Insets(0,5,0,5);
    
    cbutton = new JToggleButton("Utilities");
    cbutton.setMargin(margin);
    cbutton.addActionListener(this); 
	
    // construct the popup menu
    cmenu = new JPopupMenu();
    cmenu.addPopupMenuListener(this);
    
    edited = new JCheckBoxMenuItem("Edited Sequence");
    
    // With no edited sequence the item stays disabled; otherwise the edited view is switched on
    // from the start.
    if (this.chromat.getSequence().getEdited() == null){
      edited.setEnabled(false);
    }
    else{
      edited.setSelected(true);
      attributes.setEdited(true);
    }

    edited.addActionListener(this);
    cmenu.add(edited);

    over = new JCheckBoxMenuItem("View Summary");
    over.addActionListener(this);
    cmenu.add(over);

    revcomp = new JCheckBoxMenuItem("Reverse Complement");
    revcomp.addActionListener(this);
    cmenu.add(revcomp);
    
    view = new JMenuItem("View Text");
    view.setHorizontalAlignment(SwingConstants.LEADING);
    view.addActionListener(this);
    cmenu.add(view);   

    cmenu.addSeparator();

    info = new JMenuItem("Chromat Info");
    info.addActionListener(this);
    cmenu.add(info);

    print = new JMenuItem("Print");
    print.addActionListener(this);
    cmenu.add(print);

    buttons.add(cbutton);

    nextn = new JButton("Next N");
    nextn.setMargin(margin);
    nextn.addActionListener(this);
    buttons.add(nextn);

    find = new JButton("Find...");
    find.setMargin(margin);
    find.addActionListener(this);
    buttons.add(find);

    data = new JButton("Data");
    data.setMargin(margin);
    data.addActionListener(this);
    buttons.add(data);
    
    screen = new JButton("Screen");
    screen.setMargin(margin);
    screen.addActionListener(this);
    buttons.add(screen);   

    // Both scale combos share these values, 1 to 5.
    Integer[] nums = new Integer[5];

    for (int i=0; i<5; i++)
      nums[i] = new Integer(i+1);

    JLabel hlab = new JLabel("H");
    hlab.setPreferredSize(new Dimension(20,20));
    hlab.setHorizontalAlignment(SwingConstants.RIGHT);
    buttons.add(hlab);

    hscale = new JComboBox(nums);
    hscale.addActionListener(this);
    // Index 1 selects 2. Because the listener is already attached, the combo fires an action event
    // and changeScale runs during construction.
    hscale.setSelectedIndex(1);
    buttons.add(hscale);

    JLabel vlab = new JLabel("V");
    vlab.setPreferredSize(new Dimension(15,20));
    vlab.setHorizontalAlignment(SwingConstants.RIGHT);
    buttons.add(vlab);

    vscale = new JComboBox(nums);
    vscale.addActionListener(this);
    // Index 3 selects 4, which actionPerformed turns into a VERTICAL_SCALE of (6-4)*2 = 4.
    vscale.setSelectedIndex(3);
    buttons.add(vscale);

    subGraphPanel = new JPanel(new BorderLayout());    
    subGraphPanel.add(tableView, BorderLayout.NORTH);
    subGraphPanel.add(graph, BorderLayout.CENTER);
    
    // Registered only after edited and revcomp exist, since displayChanged touches both.
    attributes.addDisplayListener(this);

    setLayout(new BorderLayout()); 
    
    add(buttons, BorderLayout.NORTH);
    add(subGraphPanel, BorderLayout.CENTER);
    add(graphScroll, BorderLayout.SOUTH);    
    
    // Minimum height is the sum of the three stacked parts.
    setMinimumSize(new Dimension(width, buttons.getMinimumSize().height + subGraphPanel.getMinimumSize().height + graphScroll.getMinimumSize().height));
  }

  /**
   * Turns the base index into the x of its table column. If that would show space past the table's
   * end, x is clamped so the last column meets the viewport's right edge. It is then snapped down
   * to a multiple of HORIZONTAL_SCALE: x 203 at scale 2 becomes 202, and graph.start becomes 101.
   */
  public void adjustmentValueChanged(AdjustmentEvent ae){ 
    int position = ae.getValue();

    int point = (seqTable.getCellRect(0,position,true).x+tableView.getExtentSize().width > seqTable.getMinimumSize().width)? seqTable.getMinimumSize().width-tableView.getExtentSize().width : seqTable.getCellRect(0,position,true).x; 

    point = point-point%graph.HORIZONTAL_SCALE;
    graph.start = point/graph.HORIZONTAL_SCALE;
    graph.repaint();
    // Moving the viewport also fires stateChanged, which derives graph.start again from the same
    // snapped x.
    tableView.setViewPosition(new Point(point,0)); 
  }

  public void actionPerformed(ActionEvent ae){
   // The toggle opens the menu just below itself. When the menu closes,
   // popupMenuWillBecomeInvisible clicks the toggle back.
   if (ae.getSource() == cbutton){
      if (cbutton.isSelected() && !cmenu.isVisible())
	cmenu.show(buttons, cbutton.getLocation().x, cbutton.getLocation().y+cbutton.getSize().height);
    }
    else if (ae.getSource() == over){
      // Toggles between the detail panel and the summary overview. The overview is built once and
      // reused. Controls that act on the table or graph are disabled while the summary is shown;
      // the Edited item comes back only if an edited sequence exists.
      if (isAncestorOf(subGraphPanel)){       
	if (overview == null)
	  overview = new SeqOverview(chromat, trace, attributes);	
	remove(subGraphPanel);
	remove(graphScroll);
	add(overview, BorderLayout.CENTER);
	print.setEnabled(false);
	edited.setEnabled(false);
	hscale.setEnabled(false);
	vscale.setEnabled(false);
        nextn.setEnabled(false);
	find.setEnabled(false);
	data.setEnabled(false);
      }
      else{
	remove(overview);
	add(subGraphPanel, BorderLayout.CENTER);
	add(graphScroll, BorderLayout.SOUTH);
	print.setEnabled(true);
	edited.setEnabled(sequence.getEdited() != null);
	hscale.setEnabled(true);
	vscale.setEnabled(true);
	nextn.setEnabled(true);
	find.setEnabled(true);
	data.setEnabled(true);
      }
      updateUI();
    }
    else if (ae.getSource() == revcomp){
      attributes.setReverseComplement(revcomp.isSelected());
    }
    else if (ae.getSource() == hscale){ 
      // The chosen value, 1 to 5, becomes HORIZONTAL_SCALE directly, and changeScale then rebuilds
      // the columns and keeps the view within range.
      byte hzoom = (byte)(((Integer)hscale.getSelectedItem()).intValue());
      graph.HORIZONTAL_SCALE = hzoom;
      changeScale();
    }
    else if (ae.getSource() == vscale){
      // Vertical scale runs in reverse of the chosen number: 1 gives 10 and 5 gives 2.
      byte vzoom = (byte)((6-((Integer)vscale.getSelectedItem()).intValue())*2);
      graph.VERTICAL_SCALE = vzoom;
      graph.repaint();
    }
    else if (ae.getSource() == edited){
      // Saves and restores the view position so switching between edited and unedited keeps the
      // same region on screen.
      Point p = tableView.getViewPosition();             
      attributes.setEdited(edited.isSelected());
      tableView.setViewPosition(p);
    }  
    else if (ae.getSource() == view){
      JDialog vdlg = new JDialog(JOptionPane.getFrameForComponent(getParent()), "Sequence View");
      vdlg.getContentPane().add(new dnaText(chromat, sequence, false), BorderLayout.CENTER);
      vdlg.setSize(450,300);
      vdlg.setLocationRelativeTo(this);
      vdlg.show();
    }
    else if (ae.getSource() == nextn){
      moveTo("N");
    }
    else if (ae.getSource() == find){
      String search = JOptionPane.showInputDialog(this, "Enter pattern to search for:");
      if (search != null)
	if (moveTo(search.toUpperCase())==false)
	  JOptionPane.showMessageDialog(this, "Pattern not found!","Message", JOptionPane.INFORMATION_MESSAGE);	
    }
    else if (ae.getSource() == data){
      // Falls back to column 1 when no column is selected (-1) or when column 0 is.
      int position = Math.max(seqTable.getSelectedColumn(),1);
      JDialog msdlg = new JDialog(JOptionPane.getFrameForComponent(getParent()), "Data View: Base " + position + " (" + seqTable.getValueAt(0,position) + ")");
      msdlg.getContentPane().add(new dnaData(trace, position), BorderLayout.CENTER);
      msdlg.setSize(700,110);
      msdlg.setLocationRelativeTo(this);
      msdlg.show();
    }
    else if (ae.getSource() == info){
      // Per-base intensities are listed only for ABI chromats. A null tube is shown as empty.
      String[][] data = {{"Sample Name", chromat.getSample()},
			 {"Filename", chromat.getName()},
			 {"Run Start", chromat.getStartDate()},
			 {"Run End", chromat.getEndDate()},
			 {"Dyeset/Primer", chromat.getPrimer()},
			 {"Machine", chromat.getMachine()},
			 {"Avg.Intensity", (chromat.getType() == SeqFileRecord.TYPE_ABI)? "A-" + chromat.getAStrength() + ",C-" + chromat.getCStrength() + ",G-" + chromat.getGStrength() + ",T-" + chromat.getTStrength() : "Unknown"},
			 {"Initial Peak", chromat.getFirstPeak()},
			 {"Tube", (chromat.getTube() == null)? "" : chromat.getTube()},
			 {"Comment", chromat.getComment()}
      };

      // The header count equals the row width, two, so the headers are just "0" and "1".
      String[] headers = new String[data[0].length];
      
      for (int i=0; i<headers.length; i++)
	headers[i] = Integer.toString(i);

      InfoTableModel itm = new InfoTableModel(data, headers);
      InfoTable itab = new InfoTable(itm);
      JDialog info = new JDialog(JOptionPane.getFrameForComponent(getParent()), "Sample Information");
      info.getContentPane().setLayout(new BorderLayout());
      info.getContentPane().add(itab, BorderLayout.CENTER);
      info.setSize(400,185);
      info.setLocationRelativeTo(this);
      info.show();
    }
    else if (ae.getSource() == screen){
      // The dialog is given the final sequence length, and a null result means nothing is
      // processed.
      ScreenConditions c  = ScreenPrompt.showScreenDialog(JOptionPane.getFrameForComponent(getParent()),chromat.getSequence().getFinal().length);
      if (c!=null){
	ScreenPrompt.processAndShow(JOptionPane.getFrameForComponent(getParent()), this, c);
      }
    }
    else if (ae.getSource() == print){
      // Prints one Book section of GraphPrint pages in a default PageFormat. A PrinterException is
      // shown in a dialog rather than thrown.
      PrinterJob pjob = PrinterJob.getPrinterJob();
      pjob.setJobName("Xplorer: " + chromat.getName());
      Book book = new Book();
      PageFormat pgformat = new PageFormat();
      GraphPrint gprint = new GraphPrint(chromat, graph, attributes, pgformat);
      book.append(gprint, pgformat, gprint.getPrintablePages(pgformat));

      pjob.setPageable(book);
      
      if (pjob.printDialog()){
	try{
	  pjob.print();
	}
	catch(PrinterException pe){ JOptionPane.showMessageDialog(this, "Printing failed: "+pe.getMessage(),"Message", JOptionPane.ERROR_MESSAGE); }
      }
    }
  }

  /**
   * Any change to the table model enables and selects the Edited item, but only while it is still
   * disabled.
   */
  public void tableChanged(TableModelEvent tme){
    if (edited.isEnabled() == false){
      edited.setEnabled(true);
      edited.setSelected(true);
    } 
  }

  /**
   * Snaps the viewport x down to a multiple of the scale. graph.start uses the raw x, but integer
   * division gives the same value: x 205 at scale 2 becomes position 204 and start 102.
   */
  public void stateChanged(ChangeEvent ce){ 
    JViewport v = (JViewport)ce.getSource();
    int x = v.getViewPosition().x;
    v.setViewPosition(new Point(x - x%graph.HORIZONTAL_SCALE, v.getViewPosition().y));
    graph.start = x/graph.HORIZONTAL_SCALE;
    graph.repaint();   
  }

  /**
   * Rebuilds the columns at the new scale and keeps graph.start, unless the panel would then run
   * past the table's end. In that case it backs up so the last page fills the width, never going
   * below 0. Example: a 1000 px table and a 400 px panel at scale 2 give a limit of 500-200 = 300,
   * so a start of 350 becomes 300.
   */
  public void changeScale(){
    ((SeqColumnModel)seqTable.getColumnModel()).setScale(graph.HORIZONTAL_SCALE);   
    seqTable.createDefaultColumnsFromModel();
    seqTable.setPreferredSize(seqTable.getMinimumSize());
    int p = graph.start;
    p = (p+getSize().width/graph.HORIZONTAL_SCALE > seqTable.getMinimumSize().width/graph.HORIZONTAL_SCALE)? Math.max(0, seqTable.getMinimumSize().width/graph.HORIZONTAL_SCALE-getSize().width/graph.HORIZONTAL_SCALE) : p;
    tableView.setViewPosition(new Point(p*graph.HORIZONTAL_SCALE, 0));
    graph.start = p;
    graph.repaint();
  }

  /**
   * Searches the final sequence for the case-folded pattern from the selected column onward. If
   * there is no later match it wraps to the start, then selects the match and scrolls to it.
   */
  public boolean moveTo(String s){
    if (s == null)
      return false;

    s = s.toUpperCase();
    String sequence = new String(tm.getSequence().getFinal());
    // With no selection the column is -1, and String.indexOf treats a negative start as 0.
    int index = sequence.indexOf(s, seqTable.getSelectedColumn());
    index = (index < 0)? sequence.indexOf(s):index;

    if (index >= 0){
      // The table column is one past the string index of the match.
      seqTable.changeSelection(0, index+1, false, false);
      
      // Setting the scroll bar to its current value fires no adjustment event, so the handler is
      // called directly to scroll all the same.
      if (index == graphScroll.getValue())
	adjustmentValueChanged(new AdjustmentEvent(graphScroll, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, index));
      else
	graphScroll.setValue(index);
      return true;
    }

    return false; // i.e., not found    
  }

  /**
   * Clamps the index into 0 to base count minus one, then scrolls the same way moveTo(String)
   * does, and always returns true.
   */
  public boolean moveTo(int i){   
    if (i < 0)
      i = 0;
    else if (i >= trace.getBase().length)
      i = trace.getBase().length-1;

    if (i == graphScroll.getValue())
      adjustmentValueChanged(new AdjustmentEvent(graphScroll, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, i));   
    else
      graphScroll.setValue(i);

    return true;    
 }

  /**
   * Selects the table column at the same x as the graph point, which in turn moves the highlight
   * through valueChanged.
   */
  public void selectFromGraphPoint(int x){
    int selection = seqTable.columnAtPoint(new Point(x, 0));
    seqTable.changeSelection(0, selection, false, false);
  }


  public JTable getTable(){
    return seqTable;
  }

  public SeqFileRecord getFile(){
    return chromat;
  }
  
  public MutableTrace getTrace(){
    return trace;
  }

  /**
   * No selection (-1) becomes 0. Nothing happens until the graph exists.
   */
  public void highlight(int position){
    position = Math.max(0, position);
    if (graph != null){
      graph.highlight = position;
      seqTable.changeSelection(0, position, false, false);
      graph.repaint();
    }
  }

  /**
   * Converts a trace position to a base with trace.baseAt, clamping negatives to 0. It then
   * toggles the summary view through the over item and scrolls to that base.
   */
  public void switchTo(int position){
    // figure out the base we want to be at
    position = Math.max(0, trace.baseAt(position));

    // now do the switch
    over.doClick();
    moveTo(position);
  } 

  public boolean isText(){ return false; }
  public void popupMenuCanceled(PopupMenuEvent pme){}
  public void popupMenuWillBecomeVisible(PopupMenuEvent pme){}
  /**
   * Releases the toggle however the menu closes. The action event this fires finds the toggle
   * unselected, so the menu does not reopen.
   */
  public void popupMenuWillBecomeInvisible(PopupMenuEvent pme){
    cbutton.doClick(); 
  }
  public void columnAdded(TableColumnModelEvent tcme){}
  public void columnMoved(TableColumnModelEvent tcme){}
  public void columnRemoved(TableColumnModelEvent tcme){}
  public void columnSelectionChanged(ListSelectionEvent lse){}   

  /**
   * Column selection in the table drives the graph highlight.
   */
  public void valueChanged(ListSelectionEvent lse){
    highlight(seqTable.getSelectedColumn());  
  }

  // rebuild the columns whenever the margin changes
  public void columnMarginChanged(ChangeEvent tcme){
    seqTable.createDefaultColumnsFromModel();
    seqTable.setPreferredSize(seqTable.getMinimumSize());
  }

  /**
   * Copies the attribute state into the check items, including changes made by any other display
   * that shares these attributes.
   */
  public void displayChanged(DisplayChangeEvent e){
    edited.setSelected(attributes.isEdited());
    revcomp.setSelected(attributes.isReverseComplement());
  }
}
