/*
 * Renders the cells of a base data table right-aligned, with grey headings, a lighter grey band
 * from column 12 on, and a text colour per row.
 */
package aldetor.graph;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class DataCellRenderer extends DefaultTableCellRenderer {

    public DataCellRenderer() {
        super();
        this.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public Component 
    getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
                                  boolean hasFocus, int row, int column) {

        Component comp = super.getTableCellRendererComponent(table, value, 
            isSelected, hasFocus, row, column);

        // Null cells, such as positions before the trace start in DataTableModel, keep the default
        // colours.
        if (value == null) return comp;

        if (column == 0 || row == 0) 
            comp.setBackground(Color.lightGray);
        else if (column >= 12) 
            comp.setBackground(new Color(230, 230, 230));
        else
            comp.setBackground(Color.white);

        // Rows 0 and 1 are black and rows 2 to 4 are green, red and blue; any other row keeps the
        // foreground the superclass set.
        switch (row) {
        case 0: 
        case 1: comp.setForeground(Color.black); break;
        case 2: comp.setForeground(new Color(0, 150, 0)); break;
        case 3: comp.setForeground(Color.red); break;
        case 4: comp.setForeground(Color.blue); break;
        }

        return comp;
    }
}
