/*
 * Displays a model with light grey grid lines, keeping column 0 between 50 and 100 pixels wide;
 * widths are registered before the columns are created, because they apply only when columns are
 * added.
 */
package aldetor.ui;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class InfoTable extends JTable {
    
    /* Constructors */
    
    public InfoTable(TableModel model) {
	super(model);

	setGridColor(new Color(230, 230, 230));

	SizableColumnModel cm = new SizableColumnModel(2);

	cm.setColumnWidths(0, 50, 100, 100);

	setColumnModel(cm);

	createDefaultColumnsFromModel();
    }

}
