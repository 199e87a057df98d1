package aldetor.ui;

import javax.swing.table.DefaultTableModel;

/**
 * A table model where no cell can be edited.
 */
public class InfoTableModel extends DefaultTableModel {
	
	public InfoTableModel(Object[][] data, Object[] columns) {
		super(data, columns);
	}

	/**
	 * Always false, so the table never opens an editor on any cell.
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
