package com.aldetor.io;

import com.aldetor.event.ErrorHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
* This class contains static methods for instantiating <code>Parser</code>
* subclasses. Supported <code>Parser</code> subclasses are listed in the
* parser-list configuration file. If a <code>Parser</code> ever needs to be
* added or removed, this is the place to do it. The static method <code>getInstance()</code>
* should always be used instead of calling the constructor.
* The only exception to this would be when attempting to instantiate a custom
* Parser that is not registered in the parser-list configuration file.
* @see com.aldetor.io.SCFParser
* @see com.aldetor.io.FASTAParser
* @see com.aldetor.io.ABIParser
* @see com.aldetor.io.SEQParser
*/

public class ParserFactory {

  /**
   * Created lazily by getInstance; the constructor also stores itself here.
   */
  private static ParserFactory factory;
  private Parser[] parsers;

  private ParserFactory() {

    // Read the parsers from the parser stream configuration file

    InputStream is = getClass().getResourceAsStream("/com/aldetor/parser-list");
    // The parser list is a class-path resource, and getResourceAsStream returns null when it is
    // absent.
    if(is == null) ErrorHandler.alert("Failed to generate parser stream. Please re-install the application if this problem persists.");
    // Without the list no parser is registered.
    BufferedReader br = new BufferedReader(new InputStreamReader(is == null ? InputStream.nullInputStream() : is));

    List list = new ArrayList();
    // The catch surrounds the whole loop, so one bad class name stops loading; parsers listed
    // before it are kept and later ones are dropped.
    try {
      String line = null;
      while((line = br.readLine()) != null) {
        line = line.trim();
        // Every other line must be the fully qualified name of a Parser class with a public
        // no-argument constructor. Line order sets probe order in getParser.
        if(line.length() == 0 || line.startsWith("//")) continue; // a blank line or a comment
        // These instances serve only as probes and filter sources; getParser builds a new parser
        // for each resource.
        list.add((Parser)Class.forName(line).newInstance());
      }
    } catch(Exception e) { ErrorHandler.error("Error initializing file parsers.", e); }
    try { br.close(); } catch(IOException e) { }
    parsers = new Parser[list.size()];
    for(int i = 0; i < list.size(); i++)
      parsers[i] = (Parser)list.get(i);
    ParserFactory.factory = this;

  }

  /**
  * Get the only instance of <code>ParserFactory</code> for this
  * virtual machine.
  * @return the only the instance of <code>ParserFactory</code> for this
  * virtual machine.
  */

  public static ParserFactory getInstance() {
    if(factory == null)
      factory = new ParserFactory();
    return factory;
  }

  /**
  * Instantiate and return an instance of the first registered parser that
  * supports the given resource.
  * @return an instance of the correct object to parse the file with, or null
  * if no file parser can be found.
  */

  public Parser getParser(ReadResource resource) {
    // The first parser in list order that accepts the resource is used. A later one is tried only
    // when constructing an earlier match throws.
    for(int i = 0; i < parsers.length; i++) {
      if(parsers[i].isFileSupported(resource)) {
        try {
          // Each parser class needs a public constructor taking a ReadResource. It receives the
          // same resource object the probe just read.
          return (Parser)parsers[i].getClass().getConstructor(ReadResource.class).newInstance(resource);
        } catch(Exception e) { ErrorHandler.error("Unable to open file:\n"+resource.getFileName(), e); }
      }
    }
    // Null when no parser accepts the resource or every matching parser failed to construct.
    return null;
  }

  /**
  * Create an SCF representation of the opened ABI file.
  */

  public static SCFParser createSCF(ABIParser abip) {
    SCFParser scfp = new SCFParser();
    try {
      // SCF trace slots 1 to 4 are filled in A, C, G, T order, each over the full ABI trace
      // length.
      scfp.setTrace(1, abip.getTrace('A', 0, abip.getTraceLength()));
      scfp.setTrace(2, abip.getTrace('C', 0, abip.getTraceLength()));
      scfp.setTrace(3, abip.getTrace('G', 0, abip.getTraceLength()));
      scfp.setTrace(4, abip.getTrace('T', 0, abip.getTraceLength()));
      scfp.setBase(abip.getBase(0, abip.getBaseLength()));
      // The edited sequence is used whenever it is non-empty; otherwise the original sequence is
      // used.
      scfp.setSequence(abip.getEditedSequenceLength() > 0 ?
                       abip.getEditedSequence(0, abip.getEditedSequenceLength()) :
                       abip.getSequence(0, abip.getSequenceLength()));
      if(abip.getSampleName() != null)
        scfp.setComment("NAME", abip.getSampleName());
      if(abip.getMachine() != null)
        scfp.setComment("MACH", abip.getMachine());
      // Indices 1, 3, 0 and 2 are written as A, C, G and T, so the record holds G, A, T, C in that
      // order.
      short[] signal = abip.getShortRecord("S/N%1");
      if(signal != null)
        scfp.setComment("SIGN", "A-"+signal[1]+",C-"+signal[3]+",G-"+signal[0]+",T-"+signal[2]);
      if(abip.getRunStartString() != null)
        scfp.setComment("STRT", abip.getRunStartString());
      if(abip.getRunEndString() != null)
        scfp.setComment("STOP", abip.getRunEndString());
      if(abip.getStringRecord("PDMF1") != null)
        scfp.setComment("DYEP", abip.getStringRecord("PDMF1"));
      // Formatted as lane/NLNE1 value plus an optional well ID; for example 3, 96 and A01 give
      // "3/96 (A01)".
      if(abip.getShortRecord("LANE1") != null && abip.getShortRecord("NLNE1") != null)
        scfp.setComment("LANE", abip.getShortRecord("LANE1")[0]+"/"+abip.getShortRecord("NLNE1")[0]+(abip.getWellID() == null ? "" : " ("+abip.getWellID()+")"));
      if(abip.getComment() != null) scfp.setComment("COMM", abip.getComment());
      scfp.setComment("CONV", "aldeTor Xplorer");
      // Replaces everything after the last dot, so /data/run1.ab1 becomes /data/run1.scf. The path
      // must contain a dot, because otherwise substring throws StringIndexOutOfBoundsException,
      // which this catch does not handle.
      scfp.setFileName(abip.getAbsoluteFileName().substring(0, abip.getAbsoluteFileName().lastIndexOf('.'))+".scf");
      return scfp;
    } catch(IOException e) { ErrorHandler.error("Error creating SCF file.", e); }
    return null;
  }

  /**
  * Create a FASTA representation of a <code>SequenceParser</code> object.
  */

  public static FASTAParser createFASTA(SequenceParser sp) {
    FASTAParser fastap = new FASTAParser();
    try {
      fastap.setSequence(sp.getEditedSequenceLength() > 0 ?
                         sp.getEditedSequence(0, sp.getEditedSequenceLength()) :
                         sp.getSequence(0, sp.getSequenceLength()));
      String comment = sp.getFileName();
      // The header is the ABI sample name or the SCF NAME comment; a null or empty value falls
      // back to the short file name.
      if(sp instanceof ABIParser) {
          String sampleName = ((ABIParser)sp).getSampleName();
          if(sampleName != null && !sampleName.equals(""))
            comment = sampleName;
      }
      else if(sp instanceof SCFParser) {
          comment = ((SCFParser)sp).getComment("NAME");
          if(comment == null || comment.equals(""))
            comment = sp.getFileName();
      }
      fastap.setComments(comment);
      fastap.setFileName(sp.getAbsoluteFileName().substring(0, sp.getAbsoluteFileName().lastIndexOf('.'))+".fasta");
      return fastap;
    } catch(IOException e) { ErrorHandler.error("Error creating FASTA file.", e); }
    return null;
  }

  /**
  * Create a FASTADB representation of a <code>SequenceParser[]</code> array.
  */

  public static FASTADBParser createFASTADB(SequenceParser[] sp) {
    FASTADBParser fastadbp = new FASTADBParser();
    FASTAParser[] fastap = new FASTAParser[sp.length];
    // A failed conversion leaves a null entry in the array passed to setFiles.
    for(int i = 0; i < sp.length; i++)
      fastap[i] = createFASTA(sp[i]);
    fastadbp.setFiles(fastap);
    return fastadbp;
  }

  /**
  * Create a SEQ representation of a <code>SequenceParser</code> object.
  */

  public static SEQParser createSEQ(SequenceParser sp) {
    SEQParser seqp = new SEQParser();
    try {
      seqp.setSequence(sp.getEditedSequenceLength() > 0 ?
                         sp.getEditedSequence(0, sp.getEditedSequenceLength()) :
                         sp.getSequence(0, sp.getSequenceLength()));
      seqp.setFileName(sp.getAbsoluteFileName().substring(0, sp.getAbsoluteFileName().lastIndexOf('.'))+".seq");
      return seqp;
    } catch(IOException e) { ErrorHandler.error("Error creating SEQ file.", e); }
    return null;
  }

  /**
  * Get a single file filter that accepts all readable file formats for use in
  * a <code>JFileChooser</code>.
  */

  public FileFilter getSingleFileFilter() {
    // Accepts a file when any registered parser accepts it.
    return new ParserFilter(parsers);
  }

  /**
  * Get the <code>FileFilter</code> for the particular <code>Parser</code>.
  */

  public ParserFilter getFileFilter(Parser p) {
    return new ParserFilter(p);
  }

  /**
  * Get all available <code>FileFilter</code>s for this <code>ParserFactory</code> for
  * use in a <code>JFileChooser</code>.
  */

  public FileFilter[] getAllFileFilters() {
    FileFilter[] filters = new FileFilter[parsers.length];
    for(int i = 0; i < parsers.length; i++)
      filters[i] = new ParserFilter(parsers[i]);
    return filters;
  }

  /**
  * <code>FileFilter</code> for all supported file types. Can be used with
  * <code>JFileChooser</code> for file selection given all available file formats.:
  * <pre>
  * JFileChooser jfc = new JFileChooser();
  * jfc.setMultiSelectionEnabled(true);
  * jfc.addChoosableFileFilter(ParserFactory.getInstance().getSingleFileFilter());
  * jfc.setFileFilter(ParserFactory.getInstance().getSingleFileFilter());
  * jfc.showOpenDialog(this);
  * // Get all selected files
  * File[] files = jfc.getSelectedFiles();
  * </pre>.
  */

  public class ParserFilter extends FileFilter implements java.io.FileFilter {

    Parser[] parser;

    public ParserFilter(Parser p) { parser = new Parser[] { p }; }
    public ParserFilter(Parser[] p) { parser = p; }

    public boolean accept(File f) {
      // Directories are always accepted so the chooser can navigate into them.
      if(f.isDirectory()) return true;
      boolean supported = false;
      for(int i = 0; i < parser.length; i++) {
        try {
          // Each parser probes its own new resource, so every probe starts at a fresh file
          // position. Any exception, including an unopenable file, counts as unsupported.
          FileResource rrc = new FileResource(f);
          if(parser[i].isFileSupported(rrc)) supported = true;
          rrc.close();
        } catch(Exception e) { }
      }
      return supported;
    }

    public String getDescription() {
      // With extensions "scf" and "fasta" this gives "All Supported Formats (scf,fasta)"; the
      // substring drops the trailing comma.
      if(parser.length > 1) {
        String description = "All Supported Formats (";
        for(int i = 0; i < parser.length; i++)
          description += parser[i].getExtensions() + ",";
        return description.substring(0, description.length() - 1)+")";
      }
      else return parser[0].getDescription();
    }

  }

}
