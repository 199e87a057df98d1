/*
 * A model with no editable cells whose row 0 holds a "Screen results:" heading; it needs at least
 * one row and two columns.
 */
package aldetor.ui;

import javax.swing.table.DefaultTableModel;

public class ScreenTableModel extends DefaultTableModel {

    /* Constructors */
    
    public ScreenTableModel(int rows, int cols) {
	super(rows, cols);

	setValueAt("Screen results:", 0, 0);
	setValueAt("", 0, 1);
    }

    public boolean isCellEditable(int r, int c) {
	return false;
    }

}
