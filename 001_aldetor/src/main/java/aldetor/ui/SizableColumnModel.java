/*
 * A column model that stores minimum, maximum and preferred widths per model index and applies
 * them to each column as it is added. Widths must be set before the columns are added, since later
 * calls don't change existing columns.
 */
package aldetor.ui;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class SizableColumnModel extends DefaultTableColumnModel {
    
    /**
     * Maps a model index to a three-element vector of min, max and preferred width.
     */
    HashMap sizes;
    
    public SizableColumnModel(int estCols) {
	sizes = new HashMap(estCols);
    }
    
    public void addColumn(TableColumn column) {
	Integer mi = new Integer(column.getModelIndex());
	
	if (sizes.get(mi) != null) {
	    Vector v = (Vector) sizes.get(mi);
	    
	    if (v.get(0) != null) column.setMinWidth(((Integer) v.get(0)).intValue());
	    if (v.get(1) != null) column.setMaxWidth(((Integer) v.get(1)).intValue());
	    if (v.get(2) != null) column.setPreferredWidth(((Integer) v.get(2)).intValue());
	}
	
	super.addColumn(column);
    }
    
    public void setColumnWidths(int modelIndex, int min, int max, int pref) {
	Integer mi = new Integer(modelIndex);
	Vector v = new Vector(3);
	
	v.add(new Integer(min));
	v.add(new Integer(max));
	v.add(new Integer(pref));
	
	// A second call for the same index replaces the earlier widths.
	sizes.put(mi, v);
    }
    
}
