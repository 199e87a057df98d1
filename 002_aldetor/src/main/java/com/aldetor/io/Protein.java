/*
 * Translates a parser's bases into one-letter amino acids. Codon tables are read once from an XML
 * resource into a codon-to-residue map, and the translation string is rebuilt by every setter that
 * changes the frame, source, strand or code, and on each file change. getTranslation only reads
 * the cached result, so tables must be loaded before setCode runs.
 */
package com.aldetor.io;

import com.aldetor.event.ErrorHandler;
import com.aldetor.event.FileEvent;
import com.aldetor.event.FileListener;
import com.aldetor.ui.Graph;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
* <p><code>Protein</code> translates the sequence of a
* <code>SequenceParser</code> into amino acids using an NCBI translation table,
* and translates again whenever the file changes.
*/

public class Protein implements FileListener {

  public static final int NCBI_STANDARD = 1;
  public static final int NCBI_VERTEBRATE_MITOCHONDRIAL = 2;
  public static final int NCBI_YEAST_MITOCHONDRIAL = 3;
  public static final int NCBI_PROTOZOAN_MITOCHONDRIAL = 4;
  public static final int NCBI_INVERTEBRATE_MITOCHONDRIAL = 5;
  public static final int NCBI_CILIATE_NUCLEAR = 6;
  public static final int NCBI_FLATWORM_MITOCHONDRIAL = 9;
  public static final int NCBI_EUPLOTID_NUCLEAR = 10;
  public static final int NCBI_ALTERNATIVE_YEAST_NUCLEAR = 12;
  public static final int NCBI_ASCIDIAN_MITOCHONDRIAL = 13;
  public static final int NCBI_ALTERNATIVE_FLATWORM_MITOCHONDRIAL = 14;
  public static final int NCBI_BLEPHARISMA_NUCLEAR = 15;

  private SequenceParser parser;
  private String translation;
  /**
   * Maps each three-letter codon to its residue text for the current code.
   */
  private HashMap taxonomy;
  private Document tables;

  private int frame;
  private int code;
  private boolean raw;
  private boolean complement;

  /**
  * Constructor - Builds a <code>Protein</code> using the editted sequence from the
  * <code>SequenceParser</code>,
  * @param parser the <code>SequenceParser</code> to retrieve data from for expression.
  */

  public Protein(SequenceParser parser) {
    this.taxonomy = new HashMap();
    this.frame = 0;
    this.code = NCBI_STANDARD;
    this.raw = false;
    this.complement = false;

    this.parser = parser;
    // With no edited sequence, the original bases are translated instead.
    if(this.parser.getEditedSequenceLength() == 0) this.raw = true;
    this.parser.addFileListener(this);
    try {
      SAXReader xmlReader = new SAXReader();
      this.tables = xmlReader.read(getClass().getResourceAsStream("/com/aldetor/TranslationTables.xml"));
    } catch(Exception e) { ErrorHandler.error("Unable to load protein taxonomy.", e); }
    // setCode reads the tables field, so it must come after the XML is loaded.
    setCode(NCBI_STANDARD);
    translate();
  }

  private void parseTaxonomy(int code) {
    // Uses put, so a later table replaces standard entries for the same codon.
    List codons = tables.selectSingleNode("/tables/table[@NCBI='"+code+"']").selectNodes("translate");
    for(int i = 0; i < codons.size(); i++) {
      Node cn = (Node)codons.get(i);
      this.taxonomy.put(cn.valueOf("@from"), cn.valueOf("@to"));
    }
  }

  public int getReadingFrame() {
    return this.frame;
  }

  public void setReadingFrame(int frame) {
    this.frame = frame;
    translate();
  }

  public void setRawSequence(boolean raw) {
    if(this.raw != raw) {
      this.raw = raw;
      translate();
    }
  }

  public void setReverseComplement(boolean complement) {
    if(this.complement != complement) {
      this.complement = complement;
      translate();
    }
  }

  private void translate() {
    String sequence = "";
    try {
      // If reading fails, the sequence stays empty and the translation becomes empty.
      sequence = new String(this.raw ? parser.getSequence(0, parser.getSequenceLength()) : parser.getEditedSequence(0, parser.getEditedSequenceLength()));
      if(this.complement) {
        StringBuffer r = new StringBuffer(sequence);
        // The sequence is reversed first and then each base is complemented, giving the opposite
        // strand read in its own direction.
        r.reverse();
        for(int i = 0; i < r.length(); i++)
          r.setCharAt(i, Graph.complement(r.charAt(i)));
        sequence = r.toString();
      }
    } catch(IOException e) { }
    StringBuffer translation = new StringBuffer();
    // Only whole codons are used: with 10 bases and frame 1, codons start at 1, 4 and 7, and base
    // 0 is skipped.
    for(int i = this.frame; i <= sequence.length()-3; i+=3) {
      String codon = sequence.substring(i, i+3);
      // Codons missing from the map, such as ones holding gaps or ambiguous bases, become '-'.
      if(this.taxonomy.get(codon) != null)
        translation.append(this.taxonomy.get(codon));
      else
        translation.append('-');
    }
    this.translation = translation.toString();
  }

  public char[] getTranslation() {
    return this.translation.toCharArray();
  }

  public void setCode(int code) {
    this.code = code;
    this.taxonomy.clear();
    // The standard table is always loaded first; any other code then overlays only the codons it
    // lists.
    parseTaxonomy(NCBI_STANDARD);
    if(code > NCBI_STANDARD) parseTaxonomy(code);
    translate();
  }

  public int getCode() {
    return this.code;
  }

  /**
   * Edits to the parser's sequence are picked up here, keeping the cached translation current.
   */
  public void fileChanged(FileEvent e) {
    translate();
  }

  public void fileSaved(FileEvent e) { }
  public void fileOpened(FileEvent e) { }

}
