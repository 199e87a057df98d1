/*
 * Builds a modal export dialog that gathers which files to export and which formats to write, then
 * asks for a target folder and passes the work to an ExportThread. The constructor lays out three
 * panels and uses the Viewer's file lists to decide which source choices are available.
 * actionPerformed keeps the format checkboxes in step with each other. On Export it counts the
 * steps for a ProgressMonitor and starts the thread with flags built from the same tests as that
 * count.
 */
package com.aldetor.ui;

import com.aldetor.Viewer;
import com.aldetor.io.ABIParser;
import com.aldetor.io.Parser;
import com.aldetor.io.SequenceParser;
import com.l2fprod.common.swing.JDirectoryChooser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ProgressMonitor;

public class ExportDialog extends JDialog implements ActionListener {
  /**
   * The ButtonGroup lets only one of the three be selected at a time, and All files is the
   * default.
   */
  private JRadioButton allFiles, selectedFiles, projectFiles;
  /**
   * While allFormats is checked, the single-format boxes are disabled and every export flag is
   * ORed with it. fastaDB is enabled only while fastaFormat is checked.
   */
  private JCheckBox allFormats, scfFormat, fastaFormat, fastaDB, seqFormat, qualFormat, subFolder;

  public ExportDialog() {
    // Passes the Viewer's frame as the owner and true for modality, so this dialog blocks input to
    // that frame while it is shown.
    super(JOptionPane.getFrameForComponent(Viewer.getInstance()), "Export", true);
    
    // define layout
    getContentPane().setLayout(new BorderLayout());
    
    // Export
    JPanel pnlExport = new JPanel(new GridLayout(3,1));
    pnlExport.setBorder(BorderFactory.createTitledBorder("Export"));
    ButtonGroup bg = new ButtonGroup();
    allFiles = new JRadioButton("All files", true);
    bg.add(allFiles);
    pnlExport.add(allFiles);
    selectedFiles = new JRadioButton("Selected files", false);
    // Selected files is greyed out when getFiles(false, true) returns an empty array.
    if (Viewer.getInstance().getFiles(false, true).length==0)
      selectedFiles.setEnabled(false);
    bg.add(selectedFiles);
    pnlExport.add(selectedFiles);
    projectFiles = new JRadioButton("Project files", false);
    // Project files is greyed out when getFiles(false, false) and getFiles(true, false) return the
    // same number of files.
    if (Viewer.getInstance().getFiles(false, false).length==Viewer.getInstance().getFiles(true, false).length)
      projectFiles.setEnabled(false);
    bg.add(projectFiles);
    pnlExport.add(projectFiles);
    getContentPane().add(pnlExport, BorderLayout.NORTH);
    
    // Formats
    JPanel pnlFormat = new JPanel(new GridLayout(7,1));
    pnlFormat.setBorder(BorderFactory.createTitledBorder("Format"));
    allFormats = new JCheckBox("All available formats", true);
    allFormats.addActionListener(this);
    pnlFormat.add(allFormats);
    scfFormat = new JCheckBox("Staden Chromat File (*.scf)", false);
    // The 30-pixel left margin indents the single formats under All available formats, and the
    // database box gets 60 to sit under FASTA.
    scfFormat.setMargin(new Insets(0,30,0,0));
    // These boxes start disabled because All available formats starts checked.
    scfFormat.setEnabled(false);
    pnlFormat.add(scfFormat);
    fastaFormat = new JCheckBox("NCBI FASTA (*.fasta)", false);
    fastaFormat.setMargin(new Insets(0,30,0,0));
    fastaFormat.addActionListener(this);
    fastaFormat.setEnabled(false);
    pnlFormat.add(fastaFormat);
    fastaDB = new JCheckBox("Merge to FASTA database", false);
    fastaDB.setMargin(new Insets(0,60,0,0));
    fastaDB.setEnabled(false);
    pnlFormat.add(fastaDB);
    seqFormat = new JCheckBox("Sequence File (*.seq)", false);
    seqFormat.setMargin(new Insets(0,30,0,0));
    seqFormat.setEnabled(false);
    pnlFormat.add(seqFormat);
    subFolder = new JCheckBox("Create sub-folders based on file type", true);
    pnlFormat.add(subFolder);
    getContentPane().add(pnlFormat, BorderLayout.CENTER);
    
    // Buttons
    JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton button = new JButton("Export");    
    button.setActionCommand("export");
    button.addActionListener(this);
    pnlButtons.add(button);
    button = new JButton("Cancel");
    button.setActionCommand("cancel");
    button.addActionListener(this);
    pnlButtons.add(button);
    getContentPane().add(pnlButtons, BorderLayout.SOUTH);
    
    setSize(300,300);
    setLocationRelativeTo(Viewer.getInstance());
  }
  
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == allFormats) {
      // Checking All formats again disables these boxes but keeps their checked state. The export
      // then ignores that state because each flag is ORed with allFormats and merge requires it
      // unchecked.
      scfFormat.setEnabled(!allFormats.isSelected());
      fastaFormat.setEnabled(!allFormats.isSelected());
      seqFormat.setEnabled(!allFormats.isSelected());
    } else if (e.getSource() == fastaFormat) {
      fastaDB.setEnabled(fastaFormat.isSelected());
    } else if (e.getActionCommand().equals("cancel")) {
      setVisible(false);
    } else if (e.getActionCommand().equals("export")) {
      // The dialog is hidden before the folder chooser opens. If the chooser is cancelled, the
      // export ends with nothing written.
      setVisible(false);
      JDirectoryChooser jdir = new JDirectoryChooser();
      jdir.setDialogTitle("Export to...");
      if (jdir.showSaveDialog(this)==JFileChooser.APPROVE_OPTION) {
        File dir = jdir.getSelectedFile();
        // The first argument is true unless Project files is chosen, and the second is true only
        // for Selected files. These are the same calls used above to enable those buttons.
        Parser[] files = Viewer.getInstance().getFiles(!projectFiles.isSelected(), selectedFiles.isSelected());
        // The monitor's maximum counts one step for each SCF, single FASTA or SEQ file to write.
        // One more step is added for the merged database, which is made only from the FASTA
        // export with "All available formats" unchecked.
        boolean merge = !allFormats.isSelected() && fastaFormat.isSelected() && fastaDB.isSelected();
        // For example, with All formats unchecked and FASTA plus merge checked, four
        // SequenceParser files give a maximum of 1. With unmerged FASTA and SEQ checked instead,
        // they give 8.
        int progress = 0;
        for (int i=0; i<files.length; i++) {
          if (files[i] instanceof ABIParser && (allFormats.isSelected() || scfFormat.isSelected()))
            progress++;
          if (files[i] instanceof SequenceParser && !merge && (allFormats.isSelected() || fastaFormat.isSelected()))
            progress++;
          if (files[i] instanceof SequenceParser && (allFormats.isSelected() || seqFormat.isSelected()))
            progress++;
        }
        if (merge)
          progress++;
        ProgressMonitor pmFiles = new ProgressMonitor(this, "Exporting...", "", 0, progress);
        // With all formats, separate FASTA files are written instead of the merged database.
        ExportThread export = new ExportThread(pmFiles, files, dir, subFolder.isSelected(), allFormats.isSelected() || scfFormat.isSelected(), allFormats.isSelected() || fastaFormat.isSelected(), merge, allFormats.isSelected() || seqFormat.isSelected());
        // The export runs on its own thread so the event thread stays free to repaint the progress
        // monitor while files are written.
        export.start();
      }
    }
  }
  
}
