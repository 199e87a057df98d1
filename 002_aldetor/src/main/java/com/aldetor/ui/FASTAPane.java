/*
 * Shows a parser's sequence as editable Courier text styled by FASTAEditorKit, optionally
 * reverse-complemented, and stores every edit back into the parser as its edited sequence. The
 * constructor loads the text before registering the pane as its own document listener. After that,
 * each insert or remove copies the whole document text into the parser through setSequence.
 */
package com.aldetor.ui;

import com.aldetor.io.SequenceParser;
import com.aldetor.ui.fasta.FASTAEditorKit;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class FASTAPane extends JEditorPane implements DocumentListener {

  private FontMetrics fm;
  SequenceParser parser;
  
  public FASTAPane(SequenceParser parser) {
    this(parser, false);
  }

  public FASTAPane(SequenceParser parser, boolean rc) {
    this.parser = parser;
    setFont(new Font("Courier New", Font.PLAIN, 12));
    fm = getFontMetrics(getFont());
    setBackground(Color.WHITE);
    setOpaque(true);
    setBorder(BorderFactory.createLineBorder(Color.WHITE, 5));
    setEditorKit(new FASTAEditorKit());
    String sequence = null;
    try {
      // A non-empty edited sequence is preferred; otherwise the original sequence from 0 to its
      // length is shown.
      sequence = new String((this.parser.getEditedSequenceLength()>0 ? this.parser.getEditedSequence(0, this.parser.getEditedSequenceLength()) : this.parser.getSequence(0, this.parser.getSequenceLength())));
      if (rc) {
        // The text is reversed first, and then each character is passed through Graph.complement.
        // For example, ACG becomes GCA before complementing.
        StringBuffer buffer = new StringBuffer(sequence);
        buffer.reverse();
        for (int i=0; i<buffer.length(); i++)
          buffer.setCharAt(i, Graph.complement(buffer.charAt(i)));
        sequence = buffer.toString();
      }
    } catch (Exception e) {}
    // If reading or complementing threw, sequence is still null when it reaches setText.
    setText(sequence);
    // The listener is registered after setText so that loading the initial text is not written
    // back to the parser as an edit.
    getDocument().addDocumentListener(this);
  }
  
  /* (non-Javadoc)
   * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
   */
  public void changedUpdate(DocumentEvent e) {
  }

  /* (non-Javadoc)
   * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
   */
  public void insertUpdate(DocumentEvent e) {
    // Each insertion, even a single typed character, replaces the parser's whole edited sequence
    // with the full document text.
    setSequence(e.getDocument());
  }

  /* (non-Javadoc)
   * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
   */
  public void removeUpdate(DocumentEvent e) {
    setSequence(e.getDocument());
  }
  
  /**
   * Sets the sequence based on the content of the document parameter
   * @param doc a Document
   */
  private void setSequence(Document doc) {
    String text = null;
    try {
      // If reading fails, text stays null and the parser's edited sequence is left unchanged.
      text = doc.getText(0, doc.getLength());
    } catch (BadLocationException e) {}
    if (text != null)
      parser.setEditedSequence(text.toCharArray());
  }
  
}
