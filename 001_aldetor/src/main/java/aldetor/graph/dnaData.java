/*
 * Builds a panel holding a table of trace data for the trace position of the given base, using
 * DataTableModel and DataCellRenderer, with columns 12 to 14 set to 65 and auto-resize off so
 * those widths hold.
 */
package aldetor.graph;

import aldetor.read.MutableTrace;
import aldetor.ui.SizableColumnModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTable;

public class dnaData
	extends JPanel {
		
	public dnaData(MutableTrace trace, int baseIndex) {
		setLayout(new BorderLayout());	
		int baseNum = trace.getBase(baseIndex);
		DataTableModel model = new DataTableModel(trace, baseNum);
		JTable table = new JTable(model);
		table.setDefaultRenderer(Object.class, new DataCellRenderer());
		SizableColumnModel cm = new SizableColumnModel(15);
		cm.setColumnWidths(12,65, 65, 65);
		cm.setColumnWidths(13,65, 65, 65);
		cm.setColumnWidths(14,65, 65, 65);
		table.setColumnModel(cm);
		table.createDefaultColumnsFromModel();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);					
		add(table, BorderLayout.CENTER);		
	}
}
