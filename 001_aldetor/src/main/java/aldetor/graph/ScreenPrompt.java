package aldetor.graph;

import aldetor.read.MutableTrace;
import aldetor.read.SeqFileRecord;
import aldetor.read.SeqMath;
import aldetor.snp.SNPVector;
import aldetor.ui.ScreenCellRenderer;
import aldetor.ui.ScreenTable;
import aldetor.ui.ScreenTableModel;
import aldetor.ui.SizableColumnModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog used both to choose the screen options and to show the
 * results of a screen.
 *
 */
public class ScreenPrompt
   extends JDialog
   implements ActionListener , ListSelectionListener
{
   JButton start;
   JButton cancel;
   JCheckBox sec;
   JCheckBox slope;
   JCheckBox dev;
   JCheckBox noise;
   JCheckBox lockEnd;
   JTextField beginField;
   JTextField endField;
   JTextField secField; // % to maximum
   JTextField slopeField; // slope sigma greater than _
   JTextField devField; // std dev sigma greater than _
   JTable result;
   DefaultTableModel resultModel;
   int length;
   boolean startClicked;
   ScreenConditions sc;
   dnaGraph parent;

   /**
    * Create a new <tt>ScreenPrompt</tt> using the specified parent
    * window and sequence length.
    *
    * @param owner parent frame to whom the dialog belongs
    * @param len   length of the sequence being screened
    */
   public ScreenPrompt(Frame owner, int len)
   {
      // Modal, so show() in showScreenDialog blocks until actionPerformed hides the dialog.
      super(owner, "Screen Options", true);
      setResizable(false);

      sc = ScreenConditions.SC_DEFAULT;
      length = len;
      startClicked = false;
      getContentPane().setLayout(new BorderLayout());

      // position
      JPanel pos = new JPanel(new GridLayout(2, 1));
      pos.setBorder(BorderFactory.createTitledBorder("Screen Position"));
      JPanel beolp = new JPanel(new FlowLayout(FlowLayout.LEFT));
      beginField = new JTextField(Integer.toString(sc.begin), 3);
      JLabel bel = new JLabel("Beginning Base");
      beolp.add(beginField);
      beolp.add(bel);
      pos.add(beolp);
      JPanel eolp = new JPanel(new FlowLayout(FlowLayout.LEFT));
      // With the lock on, the field shows the full sequence length; otherwise the stored end,
      // capped so it never exceeds this sequence's length.
      endField = new JTextField(
         sc.lockEnd
         ? Integer.toString(length)
         : Integer.toString(Math.min(sc.end, length)),
         3);
      endField.setEnabled(!sc.lockEnd);
      JLabel eel = new JLabel("Ending Base");
      lockEnd = new JCheckBox("Lock to end of sequence", sc.lockEnd);
      lockEnd.addActionListener(this);
      eolp.add(endField);
      eolp.add(eel);
      eolp.add(lockEnd);
      pos.add(eolp);

      // select mode
      JPanel mode = new JPanel(new GridLayout(4, 1));
      mode.setBorder(BorderFactory.createTitledBorder("Screen Mode"));
      sec = new JCheckBox("Secondary Peak: ", sc.secSel);
      JPanel sp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      // The stored threshold is a fraction shown as a whole percent, e.g. 0.25 becomes "25"; the
      // cast truncates any remainder.
      secField = new JTextField(
         Integer.toString((int) (sc.sec * 100.0)), 2);
      JLabel spl = new JLabel("% of Peak");
      sp.add(sec);
      sp.add(secField);
      sp.add(spl);
      mode.add(sp);
      slope = new JCheckBox("Slope: ", sc.slopeSel);
      slopeField = new JTextField(Integer.toString(sc.slope), 3);
      JLabel sll = new JLabel("Greater Than ");
      JPanel slp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      slp.add(slope);
      slp.add(sll);
      slp.add(slopeField);
      mode.add(slp);
      dev = new JCheckBox("Standard Deviation: ", sc.devSel);
      devField = new JTextField(Integer.toString(sc.dev), 3);
      JLabel dvl = new JLabel("Greater Than ");
      JPanel dvp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      dvp.add(dev);
      dvp.add(dvl);
      dvp.add(devField);
      mode.add(dvp);
      noise = new JCheckBox("Noise Filter", sc.noiseSel);
      mode.add(noise);

      // buttons
      JPanel btns = new JPanel(new FlowLayout(FlowLayout.LEFT));
      start = new JButton("Start");
      start.addActionListener(this);
      cancel = new JButton("Cancel");
      cancel.addActionListener(this);
      btns.add(start);
      btns.add(cancel);

      // add components
      getContentPane().add(pos, BorderLayout.NORTH);
      getContentPane().add(mode, BorderLayout.CENTER);
      getContentPane().add(btns, BorderLayout.SOUTH);

      setSize(350, 300);
      setLocationRelativeTo(owner);
   }

   /**
    * Creates a new <tt>ScreenPrompt</tt> to display the results.
    * @param owner parent frame to whom the dialog belongs
    * @param par the graph that is being screened
    */
   public ScreenPrompt(Frame owner, dnaGraph par)
   {
      // Not modal, so processAndShow regains control at once and fills the table while the dialog
      // is already visible.
      super(owner, "Screen Results");
      setResizable(false);
      parent = par;
      getContentPane().setLayout(new BorderLayout());
      resultModel = new ScreenTableModel(1, 2);
      result = new ScreenTable(resultModel);
      result.setShowHorizontalLines(false);
      result.setTableHeader(null);
      result.setIntercellSpacing(new Dimension(0, 0));
      result.setColumnSelectionAllowed(false);
      // Clicking a row calls valueChanged, which moves the graph to that site.
      result.getSelectionModel().addListSelectionListener(this);
      SizableColumnModel dtcm = new SizableColumnModel(2);
	  
      dtcm.setColumnWidths(0, 100, 150, 550);
      dtcm.setColumnWidths(1, 35, 50, 50);
      // The sizable model must be installed before createDefaultColumnsFromModel so that the
      // generated columns land in it.
      result.setColumnModel(dtcm);
      // Registering for Object makes this renderer apply to every column.
      result.setDefaultRenderer(Object.class, new ScreenCellRenderer());
      result.createDefaultColumnsFromModel();
      JScrollPane rp = new JScrollPane(result);
      rp.setBackground(Color.white);
      rp.getViewport().setBackground(Color.white);
      getContentPane().add(rp, BorderLayout.CENTER);
      setSize(200, 150);
      setLocationRelativeTo(parent);
   }

   /**
    * Returns the <tt>ScreenConditions</tt> wrapper object for the
    * conditions selected by the user.
    *
    * @return conditions wrapper, or null if cancelled
    */
   public ScreenConditions getScreenConditions()
   {
      // Closing the window without Start leaves the flag false, which gives null just like Cancel.
      if(startClicked)
      {
         // Non-numeric field text makes parseInt throw NumberFormatException. Begin is raised to
         // at least 1 and end lowered to at most the sequence length.
         return new ScreenConditions(
            sec.isSelected(), slope.isSelected(), dev.isSelected() ,
            noise.isSelected() , Math.max(1 , Integer.parseInt(beginField.getText())),
            Math.min(length, Integer.parseInt(endField.getText())),
            lockEnd.isSelected(),
            Integer.parseInt(secField.getText()) ,
            Integer.parseInt(slopeField.getText()),
            Integer.parseInt(devField.getText()));
      }
      else
      {
         return null;
      }
   }

   /**
    * Synchronize to the base pair being selected in the result window.
    * @param e a selection event
    */
   public void valueChanged(ListSelectionEvent e)
   {
      int row = result.getSelectedRow();
      if(row < 0)
      {
         // Row -1 means nothing is selected.
         return; // selection cleared
      }
      // Column 1 holds the matched base number as an Integer; the completion row holds an empty
      // string and is ignored.
      Object value = resultModel.getValueAt(row , 1);
      if(!(value instanceof Integer))
      {
         return; // rows without a position, such as the completion row
      }
      int pos = ((Integer) value).intValue();
      // Highlight first, then scroll; the scroll target is clamped so base 1 does not move to -1.
      parent.highlight(pos); // highlighted and on-screen
      parent.moveTo(Math.max(0, pos - 1));
   }

   /**
    * Create a new <tt>ScreenPrompt</tt> using the specified frame and
    * sequence length as parameters. The method will return the
    * conditions selected by the user, or <tt>null</tt> if the dialog
    * was cancelled.
    *
    * @param frame the frame to which this dialog belongs
    * @param len   the length of the sequence being screened
    *
    * @return a copy of the screen conditions established by the user,
    * or <tt>null</tt> if cancelled
    */
   public static ScreenConditions showScreenDialog(Frame frame, int len)
   {
      ScreenPrompt sp = new ScreenPrompt(frame, len);
      sp.show();
      // The fields are still read after dispose(), which releases only the native window
      // resources.
      sp.dispose();
      return sp.getScreenConditions();
   }

   /**
    * Shows a result dialog, runs the screen on the specified graph with
    * the specified conditions and adds every match to the result
    * table. Nothing will be returned from this method.
    *
    * @param f              a reference to the parent frame
    * @param g              the graph on which to screen
    * @param sc             the screen conditions
    */
   public static void processAndShow(Frame f, dnaGraph g,
                                     ScreenConditions sc)
   {
      // display results
      ScreenPrompt sp = new ScreenPrompt(f, g);
      sp.show();
      // Runs on the caller's thread after the dialog is shown, so rows appear only once the whole
      // screen has finished.
      SNPVector found = process(g.getFile() , g.getTrace() , sc);
      for(int j = 0; j < found.size(); ++j)
      {
         Integer site = (Integer) found.get(j);
         Object[] row = {"Screen match:", site};
         sp.getResultModel().addRow(row);
      }
      // Column 1 is left non-Integer so that selecting this row does not move the graph.
      Object[] row = {"Screen completed.", ""};
      sp.getResultModel().addRow(row);
   }

   /**
    * Process the screen with the specified conditions. The screening
    * process tries to pick out features in the <tt>Trace</tt> that
    * indicate heterozygous mutations. The "conditions" they must meet
    * are specified in the parameter. This method will return a
    * <tt>SNPVector</tt> that contains all of the positions along
    * the trace that meet the conditions set in the screen dialog box.
    *
    * @param seq  The sequence to process
    * @param tr   The trace to process
    * @param sc   A wrapper object of the screening options desired
    *
    * @return the sites that match the criteria
    */
   public static SNPVector process(SeqFileRecord seq,
                                                   MutableTrace tr,
                                                   ScreenConditions sc)
   {
      final int LEN = seq.getSequence().getFinal().length;
      // An out-of-range begin falls back to base 1 and an out-of-range end to the sequence length.
      // Bases are 1-based, and the loop screens begin through end, the ending base included.
      int begin = (sc.begin > 0 && sc.begin < LEN) ? sc.begin : 1;
      int end = (sc.end > 0 && sc.end < LEN) ? sc.end : LEN;

      // analyze the area within the section of trace selected
      SNPVector sites = new SNPVector();

      // sort all of these to find the absolute max
      int[] vals = new int[4];

      char c;
      int max; // location of maximum signal
      int lv;
      int rv;
      int secval;

      // traverse through all of the bases
      for(int bn = begin; bn <= end; ++bn)
      {
         // Each enabled test adds 1 to conds and, when it passes, 1 to total; a base matches only
         // when every enabled test passes. With no test enabled, both stay 0 and every base in the
         // range matches.
         int conds = 0; // if total reaches conds, add to sites
         int total = 0;
         max = 0;
         int pos = tr.getBase(bn);
         vals[0] = tr.getTraceChunk('A', pos, 1)[0];
         vals[1] = tr.getTraceChunk('C', pos, 1)[0];
         vals[2] = tr.getTraceChunk('G', pos, 1)[0];
         vals[3] = tr.getTraceChunk('T', pos, 1)[0];
         // Bases are numbered from 1, so base bn is character bn - 1 of the called sequence.
         c = seq.getSequence().getFinal()[bn - 1];

         // secondary peak
         if(sc.secSel)
         {
            // SeqMath.max returns the index of the strongest channel, 0 to 3 for A, C, G, T.
            max = SeqMath.max(vals); // find max of those four
            // E.g. a primary peak of 800 with sec 0.3 gives a threshold of 240.
            secval = (int) (vals[max] * sc.sec);

            // find if there are any other peaks greater than secval
            boolean maxed = false;
            for(int j = 0; j < vals.length; ++j)
            {
               if(j != max && maxed == false)
               {
                  // With the noise filter on, a primary peak under 100 rules out every secondary
                  // candidate, so this test cannot pass for the base.
                  if(sc.noiseSel && vals[max] < 100) continue;
                  if(vals[j] >= secval)
                  {
                     // the secondary peak must rise on the left side and
                     // fall on the right side
                     int ls = 0;
                     int rs = 0;
                     switch(j)
                     {
                        case 0:
                           ls = SeqMath.slope(tr, 'A', pos, true);
                           rs = SeqMath.slope(tr, 'A', pos, false);
                           break;
                        case 1:
                           ls = SeqMath.slope(tr, 'C', pos, true);
                           rs = SeqMath.slope(tr, 'C', pos, false);
                           break;
                        case 2:
                           ls = SeqMath.slope(tr, 'G', pos, true);
                           rs = SeqMath.slope(tr, 'G', pos, false);
                           break;
                        case 3:
                           ls = SeqMath.slope(tr, 'T', pos, true);
                           rs = SeqMath.slope(tr, 'T', pos, false);
                           break;
                     }
                     // A qualifying peak must rise into pos from the left and fall after it. At
                     // most one secondary peak is counted, so total rises by 1 at most here.
                     if(ls > 0 && rs < 0)
                     {
                        maxed = true; // stop searching through the peaks
                        ++total;
                     }
                  }
               }
            }
         }

         // slope and standard deviation
         if(sc.slopeSel || sc.devSel)
         {
            // get primary base to retrieve amplitude at location
            int whichmax = -1;
            // For a call other than A, C, G or T, the strongest channel stands in as the primary
            // base.
            if((c != 'A') && (c != 'C') && (c != 'G') && (c != 'T'))
            {
               whichmax = SeqMath.max(vals);
               switch(whichmax)
               {
                  case 0:
                     c = 'A';
                     break;
                  case 1:
                     c = 'C';
                     break;
                  case 2:
                     c = 'G';
                     break;
                  case 3:
                     c = 'T';
                     break;
               }
            }
            int amplitude = tr.getTraceChunk(c, pos, 1)[0];

            // if less than the perceived minimum skip this base
            if(sc.noiseSel && amplitude < 100) continue;

            // check slope?
            if(sc.slopeSel)
            {
               // left and right slope of the primary base
               lv = SeqMath.slope(tr, c, pos, true);
               rv = SeqMath.slope(tr, c, pos, false);

               // if both slopes are greater than set conditions
               if((Math.abs(lv) > sc.slope) && (Math.abs(rv) > sc.slope))
               {
                  ++total;
               }
            }

            // check std dev?
            if(sc.devSel)
            {
               int currentdev = SeqMath.deviation(tr, c, pos);
               if(currentdev > sc.dev)
               {
                  ++total;
               }
            }
         }

         if(sc.secSel)
         {
            ++conds; // secondary structure condition to be met
         }
         if(sc.slopeSel)
         {
            ++conds; // slope conditions to be met
         }
         if(sc.devSel)
         {
            ++conds; // Std Dev conditions to be met
         }

         if(total == conds)
         {
            sites.add(new Integer(bn)); // add if all conditions are met
         }
      }
      return sites;
   }

   /**
    * Checking the button to see whether to produce the result or get
    * the hell out of there.
    *
    * @param e an event from this dialog's components
    */
   public void actionPerformed(ActionEvent e)
   {
      // Start and Cancel both hide the dialog, which releases the modal show(); only Start marks
      // the result as wanted.
      if(e.getSource() == start || e.getSource() == cancel)
      {
         if(e.getSource() == start)
         {
            startClicked = true;
         }
         this.setVisible(false);
      }
      else if(e.getSource() == lockEnd)
      {
         endField.setEnabled(!lockEnd.isSelected());
         if(lockEnd.isSelected())
         {
            endField.setText(Integer.toString(length));
         }
         else
         {
            // Unlocking restores the stored end, capped to this sequence's length.
            endField.setText(Integer.toString(Math.min(length, sc.end)));
         }
      }
   }

   /**
    * Returns a reference to the model of the results table.
    *
    * @return the result table model
    */
   public DefaultTableModel getResultModel()
   {
      return resultModel;
   }
}
