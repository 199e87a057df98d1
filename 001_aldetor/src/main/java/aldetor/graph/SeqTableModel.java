/*
 * Shows a sequence as a single table row: column 0 is an empty, read-only cell and each later
 * column col holds the base at index col-1. Edits are written into the MutableSequence only when
 * its DisplayAttributes report edit mode or no edited copy exists; otherwise a dialog refuses the
 * change.
 */
package aldetor.graph;

import aldetor.event.DisplayChangeEvent;
import aldetor.event.DisplayListener;
import aldetor.read.MutableSequence;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class SeqTableModel
	extends AbstractTableModel
	implements DisplayListener {
	
	MutableSequence sequence;
	DisplayAttributes attributes;
		
	public SeqTableModel() {
	}	
	public SeqTableModel(MutableSequence sequence) {
		this.sequence = sequence;			
		attributes = this.sequence.getAttributes();
	}
	/**
	 * Replaces the edited sequence, switches the attributes to edit mode and redraws every cell.
	 */
	public void setData(char[] c) {
		sequence.setEdited(c);		
		attributes.setEdited(true);
		fireTableDataChanged();
	}
	public MutableSequence getSequence() {
		return sequence;
	}
	public int getColumnCount() {
		return sequence.getFinal().length+1;	
	}
	public int getRowCount(){
		return 1;
	}
	public boolean isCellEditable(int row, int col) {
		return col > 0 ? true : false;
	}
	public String getColumnName(int col) {
		return null;
	}
	public Object getValueAt(int row, int col) {
		if(col == 0) {
			return null;
		}
		else {
			return new Character(sequence.charAt(col-1));
		}
	}
	public void setValueAt(Object val, int row, int col) {		
		// Only the first character of the String is used. A cleared cell keeps its base and redraws it.
		if(((String)val).length() == 0) {
			fireTableCellUpdated(row,col);
			return;
		}
		char c = ((String)val).charAt(0);
		// Refused only when attributes exist, edit mode is off and an edited copy is present; the
		// cell is redrawn in both cases.
		if(attributes!=null && !attributes.isEdited() && sequence.getEdited()!=null) {			
			JOptionPane.showMessageDialog(null, "Cannot edit original sequence!\nClick the Edited button to make changes.");
		}
		else {
			this.sequence.setValue(c, col-1);
		}
		fireTableCellUpdated(row,col);
	}	
	public void displayChanged(DisplayChangeEvent evt) {

	}
}
