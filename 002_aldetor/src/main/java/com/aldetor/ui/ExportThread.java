/*
 * Writes parsed files into a folder as SCF, FASTA or SEQ files, or merges sequences into one FASTA
 * database, on a background thread that updates a ProgressMonitor. The constructor stores the
 * monitor and the caller's flags. run handles the formats in a fixed order: SCF from ABIParser
 * files, then either one FASTA per SequenceParser or a single merged db.fasta, then SEQ per
 * SequenceParser. A shared counter goes up by one before each file is written, and cancellation is
 * checked between files. An IOException stops the export and is reported through ErrorHandler.
 */
package com.aldetor.ui;

import com.aldetor.Viewer;
import com.aldetor.event.ErrorHandler;
import com.aldetor.io.ABIParser;
import com.aldetor.io.FASTADBParser;
import com.aldetor.io.FASTAParser;
import com.aldetor.io.FileResource;
import com.aldetor.io.Parser;
import com.aldetor.io.ParserFactory;
import com.aldetor.io.SCFParser;
import com.aldetor.io.SEQParser;
import com.aldetor.io.SequenceParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

/**
 * A thread for exporting files in different formats
 */
public class ExportThread extends Thread {

  private ProgressMonitor monitor;
  private Parser[] files;
  private File dir;
  /**
   * fastaDB takes precedence: when it is true, the per-file FASTA loop is skipped even if
   * fastaFormat is also true.
   */
  private boolean subdirs, scfFormat, fastaFormat, fastaDB, seqFormat;

  /**
   * Creates a new export thread
   * @param monitor the progress monitor
   * @param files the files
   * @param dir the directory
   * @param subdirs create sub-directories based on the file format
   * @param scfFormat export to the Staden Chromat File format
   * @param fastaFormat export to NCBI FASTA format
   * @param fastaDB creates a single FASTA database file instead of individual FASTA files
   * @param seqFormat export to sequence file format
   */
  public ExportThread(ProgressMonitor monitor, Parser[] files, File dir, boolean subdirs, boolean scfFormat, boolean fastaFormat, boolean fastaDB, boolean seqFormat) {
    // Zero delays make the monitor decide at once and pop up on the first setProgress call instead
    // of waiting for its default delays.
    monitor.setMillisToPopup(0);
    monitor.setMillisToDecideToPopup(0);
    this.monitor = monitor;
    this.files = files;
    this.dir = dir;
    this.subdirs = subdirs;
    this.scfFormat = scfFormat;
    this.fastaFormat = fastaFormat;
    this.fastaDB = fastaDB;
    this.seqFormat = seqFormat;
  }
  
  public void run() {
    // count is shared by all three sections, so the progress value keeps rising across formats
    // toward the maximum the caller set.
    int count = 0;
    File scf = null;
    File fasta = null;
    File seq = null;
    // The sub-folder File objects are built only here. Every later use of scf, fasta or seq is
    // guarded by subdirs, so they stay null otherwise.
    if (subdirs) {
      scf = new File(dir + File.separator + "SCF");
      fasta = new File(dir + File.separator + "FASTA");
      seq = new File(dir + File.separator + "SEQ");
    }
    try {
      // Cancellation is checked before each section and before each file, so a cancel takes effect
      // after the file in progress. Files already written stay on disk.
      if (scfFormat && !monitor.isCanceled()) {
        if (subdirs && !scf.exists())
          scf.mkdir();
        for (int i=0; i<files.length && !monitor.isCanceled(); i++) {
          if (files[i] instanceof ABIParser) {
            monitor.setNote("Generating SCF for " + files[i].getFileName());
            // Progress is raised before the write, so the monitor shows n as soon as the nth file
            // starts.
            monitor.setProgress(++count);
            // The output name comes from the created SCFParser, not from the source file.
            SCFParser parser = ParserFactory.createSCF((ABIParser)files[i]);
            File file;
            if (subdirs)
              file = new File(scf + File.separator + parser.getFileName());
            else
              file = new File(dir + File.separator + parser.getFileName());
            // A missing target is first created empty. The parser is then bound to it as its
            // resource and writes into it; an existing file of that name is reused.
            if (!file.exists())
              file.createNewFile();
            parser.setResource(new FileResource(file));
            parser.write(file);
          }
        }
      }
      if (fastaFormat && !fastaDB && !monitor.isCanceled()) {
        if (subdirs && !fasta.exists())
          fasta.mkdir();
        for (int i=0; i<files.length && !monitor.isCanceled(); i++) {
          FASTAParser parser = null;
          if (files[i] instanceof SequenceParser)
            parser = ParserFactory.createFASTA((SequenceParser)files[i]);
          if (parser != null) {
            monitor.setNote("Generating FASTA for " + files[i].getFileName());
            monitor.setProgress(++count);
            File file;
            if (subdirs)
              file = new File(fasta + File.separator + parser.getFileName());
            else
              file = new File(dir + File.separator + parser.getFileName());
            if (!file.exists())
              file.createNewFile();
            parser.setResource(new FileResource(file));
            parser.write(file);
          }
        }
      } else if (fastaDB) {
        if (!monitor.isCanceled()) {
          if (subdirs && !fasta.exists())
            fasta.mkdir();
          ArrayList sequences = new ArrayList();
          // This gathering loop does not check cancellation. If no file is a SequenceParser,
          // nothing is written and the counter does not move.
          for (int i=0; i<files.length; i++) {
            if (files[i] instanceof SequenceParser)
              sequences.add(files[i]);
          }
          if (sequences.size()>0) {
            monitor.setNote("Generating FASTA DB");
            // The whole database counts as one progress step, however many sequences it holds.
            monitor.setProgress(++count);
            SequenceParser[] seqs = new SequenceParser[sequences.size()];
            for (int i=0; i<sequences.size(); i++)
              seqs[i] = (SequenceParser)sequences.get(i);
            FASTADBParser parser = ParserFactory.createFASTADB(seqs);
            File file;
            // The merged file always has the fixed name db.fasta, placed in the FASTA sub-folder
            // or directly in dir.
            if (subdirs)
              file = new File(fasta + File.separator + "db.fasta");
            else
              file = new File(dir + File.separator + "db.fasta");
            if (!file.exists())
              file.createNewFile();
            parser.setResource(new FileResource(file));
            parser.write(file);
          }
        }
      }
      if (seqFormat && !monitor.isCanceled()) {
        if (subdirs && !seq.exists())
          seq.mkdir();
        for (int i=0; i<files.length && !monitor.isCanceled(); i++) {
          SEQParser parser = null;
          if (files[i] instanceof SequenceParser)
            parser = ParserFactory.createSEQ((SequenceParser)files[i]);
          if (parser != null) {
            monitor.setNote("Generating SEQ for " + files[i].getFileName());
            monitor.setProgress(++count);
            File file;
            if (subdirs)
              file = new File(seq + File.separator + parser.getFileName());
            else
              file = new File(dir + File.separator + parser.getFileName());
            if (!file.exists())
              file.createNewFile();
            parser.setResource(new FileResource(file));
            parser.write(file);
          }
        }
      }
      // Reached whenever no IOException occurred, including after a cancel, so the success message
      // appears in that case too.
      monitor.close();
      ErrorHandler.showMessageDialog(Viewer.getInstance(), "Export successful!", "Export", JOptionPane.INFORMATION_MESSAGE, IconManager.getInstance().getIcon("save.gif"));
    } catch (IOException e) {
      // Only IOException is caught here. The monitor is closed before the error is shown.
      monitor.close();
      ErrorHandler.error("Export failed.", e);
    }
  }
  
}
