/*
 * A table whose first and last rows cannot be selected.
 */
package aldetor.ui;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class ScreenTable extends JTable {

    /* Constructors */
    
    public ScreenTable(TableModel model) {
	super(model);
    }

    /* Operations */
    
    public void changeSelection(int r, int c, boolean t, boolean e) {
	// With 5 rows, only rows 1 to 3 pass; other requests are silently ignored.
	if (r < getRowCount() - 1 && r > 0)
	    super.changeSelection(r, c, t, e);
    }

}
