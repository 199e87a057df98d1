/*
 * Reuses the default cell rendering and changes only the border of the returned component.
 */
package aldetor.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders table cells with a one-pixel empty border.
 */
public class ScreenCellRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {

		// The superclass returns this renderer itself, so the cast below holds; the empty border
		// replaces any focus border set for a focused cell.
		Component cell = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);

		((DefaultTableCellRenderer) cell).setBorder(new EmptyBorder(1, 1, 1, 1));

		return cell;
	}
}
