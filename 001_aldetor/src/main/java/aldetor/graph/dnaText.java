/*
 * Shows a chromat's sequence as wrapping text, under a button bar with the Utilities menu, Next N
 * and Find. If the sequence already carries DisplayAttributes they are reused, so toggling edited
 * or reverse complement here or in another view that shares them rewrites the text through
 * displayChanged. Searches run on the text area's own contents and show each match as a text
 * selection.
 */
package aldetor.graph;

import aldetor.event.DisplayChangeEvent;
import aldetor.event.DisplayListener;
import aldetor.read.MutableSequence;
import aldetor.read.SeqFileRecord;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class dnaText extends dnaDisplay 
implements ActionListener, DisplayListener, PopupMenuListener{
  
  // standard attributes for all dnaDisplays
  SeqFileRecord chromat; 
  MutableSequence sequence;
  DisplayAttributes attributes;  
  
  JTextArea display;
  
  JCheckBoxMenuItem edited;
  JCheckBoxMenuItem revcomp;
  JPopupMenu cmenu;
  JButton nextn;
  JButton find;
  JToggleButton cbutton;

  JPanel buttons;
  // the positions of the strongly predicted SNPs
  int[] snp;

  public dnaText(SeqFileRecord chromat, MutableSequence s, boolean editable){
    this.chromat = chromat;
    sequence = s;

    // Creates and attaches attributes only when the sequence has none. Opened from dnaGraph, the
    // view therefore shares the graph's attributes.
    if (sequence.getAttributes() == null){
      attributes = new DisplayAttributes();
      sequence.setAttributes(attributes);
    }
    else
      attributes = sequence.getAttributes();

    attributes.addDisplayListener(this);

    display = new JTextArea();
    display.setLineWrap(true);
    display.setEditable(editable);
    display.setFont(new Font("Courier New", Font.PLAIN, 12));

    display.setText(new String(sequence.getFinal()).trim());    
    
    JScrollPane scroll = new JScrollPane(display, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    
    Insets margin = new Insets(0,5,0,5);
    
    buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    
    cbutton = new JToggleButton("Utilities");
    cbutton.setMargin(margin);
    cbutton.addActionListener(this); 

    // construct the popup menu
    cmenu = new JPopupMenu();
    cmenu.addPopupMenuListener(this);

    edited = new JCheckBoxMenuItem("Edited Sequence");
    if (sequence.getEdited() != null)
      edited.setEnabled(true);
    else
      edited.setEnabled(false);
    // The initial check states follow the shared attributes rather than fixed defaults.
    edited.setSelected(attributes.isEdited());
    edited.addActionListener(this);
    cmenu.add(edited);

    revcomp = new JCheckBoxMenuItem("Reverse Complement");
    revcomp.setSelected(attributes.isReverseComplement());
    revcomp.addActionListener(this);
    cmenu.add(revcomp);

    String fractitle = chromat.getName() + " (" + chromat.getSample() + ")";
    
    // A title longer than 30 characters is cut to 27 plus "...", which makes 30 in all, and the
    // tooltip keeps the full text.
    JLabel title = new JLabel((fractitle.length() > 30)? fractitle.substring(0,27) + "..." : fractitle);
    title.setToolTipText(fractitle);
    title.setBorder(BorderFactory.createEmptyBorder(0,0,0,20));

    buttons.add(title);
    buttons.add(cbutton);
    
    nextn = new JButton("Next N");
    nextn.setMargin(margin);
    nextn.addActionListener(this);
    buttons.add(nextn);

    find = new JButton("Find...");
    find.setMargin(margin);
    find.addActionListener(this);
    buttons.add(find); 
     
    setLayout(new BorderLayout()); 
    
    add(buttons, BorderLayout.NORTH);  
    add(scroll, BorderLayout.CENTER);
    
    setMinimumSize(new Dimension(0,100));
  }  
    
  public void actionPerformed(ActionEvent ae){    
    if (ae.getSource() == cbutton){
      if (cbutton.isSelected() && !cmenu.isVisible())
	cmenu.show(buttons, cbutton.getLocation().x, cbutton.getLocation().y+cbutton.getSize().height);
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
    else if (ae.getSource() == edited){
      attributes.setEdited(edited.isSelected());
    }
    else if (ae.getSource() == revcomp){
      attributes.setReverseComplement(revcomp.isSelected());
    }    
  }

  public void displayChanged(DisplayChangeEvent e){
    // Edited availability is read again on every change, and the text is replaced by the current
    // final sequence.
    edited.setEnabled(sequence.getEdited() != null);
    edited.setSelected(attributes.isEdited());
    revcomp.setSelected(attributes.isReverseComplement());

    // show the appropriate sequence
    display.setText(new String(sequence.getFinal()).trim());
  }

  /**
   * Searches from the end of the current selection, so repeated Find or Next N steps past the last
   * match, and wraps to the beginning when nothing follows. A match is selected across the
   * pattern's full length.
   */
  public boolean moveTo(String s){  
    s = s.toUpperCase();

    int index = display.getSelectionEnd(); 

    index = display.getText().indexOf(s, index);
    index = (index < 0)? display.getText().indexOf(s) : index;

    if (index >= 0){
      display.select(index, index+s.length());
      display.requestFocus();
      return true;
    }

    return false; // i.e., not found
  }

  /**
   * Treats i as 1-based and selects the single character before it: 1 selects the first character.
   */
  public boolean moveTo(int i){  
    display.select(i-1, i);
    display.requestFocus();
    return true;
  }

  public void setSNP(int[] s){
    snp = s;
  }

  public int[] getSNP(){
    return snp;
  }

  public String getText(){
    return display.getText();
  }

  public SeqFileRecord getFile(){
    return chromat;
  }

  public boolean isText(){ return true; }

  public void popupMenuCanceled(PopupMenuEvent pme){}
  public void popupMenuWillBecomeVisible(PopupMenuEvent pme){}
  /**
   * Releases the toggle when the menu closes, and the resulting action event leaves the menu shut.
   */
  public void popupMenuWillBecomeInvisible(PopupMenuEvent pme){
    cbutton.doClick();
  }
}
