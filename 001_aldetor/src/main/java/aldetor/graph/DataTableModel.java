/*
 * Presents a fixed 5 by 15 read-only table of trace values around one base location. Row 0 holds
 * the column headings and column 0 holds the bases G, A, T, C. Columns 1 to 11 hold trace values
 * from five positions before the location to five after it. The last three columns hold the left
 * slope, the right slope and the deviation from SeqMath. Slopes and deviations are computed once
 * in the constructor, while trace values are read anew on each getValueAt call.
 */
package aldetor.graph;

import aldetor.read.MutableTrace;
import aldetor.read.SeqMath;

import javax.swing.table.AbstractTableModel;

public class DataTableModel extends AbstractTableModel {

    MutableTrace trace;
    int loc;
    int[][] slopes;
    int[] deviation;

    String [] colnames = {
        null, "-5", "-4", "-3", "-2", "-1", "Base", "1", "2", "3", "4", "5",
        "L.Slope", "R.Slope", "Deviation"
    };

    public DataTableModel(MutableTrace trace, int loc) {
        super();
        this.trace = trace; 
        this.loc = loc;

        // Indexed as [base][side] in G, A, T, C order, where side 0 comes from slope(..., true)
        // and side 1 from false; getValueAt maps column 12 to side 0 and column 13 to side 1.
        slopes = new int [4][2];

        slopes[0][0] = SeqMath.slope(this.trace, 'G', this.loc, true);
        slopes[0][1] = SeqMath.slope(this.trace, 'G', this.loc, false);
        slopes[1][0] = SeqMath.slope(this.trace, 'A', this.loc, true);
        slopes[1][1] = SeqMath.slope(this.trace, 'A', this.loc, false);
        slopes[2][0] = SeqMath.slope(this.trace, 'T', this.loc, true);
        slopes[2][1] = SeqMath.slope(this.trace, 'T', this.loc, false);
        slopes[3][0] = SeqMath.slope(this.trace, 'C', this.loc, true);
        slopes[3][1] = SeqMath.slope(this.trace, 'C', this.loc, false);

        deviation = new int[4];

        deviation[0] = SeqMath.deviation(this.trace, 'G', this.loc);
        deviation[1] = SeqMath.deviation(this.trace, 'A', this.loc);
        deviation[2] = SeqMath.deviation(this.trace, 'T', this.loc);
        deviation[3] = SeqMath.deviation(this.trace, 'C', this.loc);
    }

    public int getRowCount() {
        return 5;
    }
    public int getColumnCount() {
        return 15;
    }
    public Object getValueAt(int row, int column) {

        Character [] bases = { 
            new Character('G'), new Character('A'), 
            new Character('T'), new Character('C')
        };

        // Row 0 always returns a heading, so the corner cell at column 0 yields null.
        if (row == 0) return colnames[column];
        if (column == 0) return bases[row - 1];

        if (column == 14) return new Integer(deviation[row - 1]);
        if (column >= 12) 
            return new Integer(slopes[row -1][column == 12 ? 0 : 1]);

        // Column 6 is the location itself. For loc 3, column 1 maps to position -2 and falls
        // through to null, while column 11 reads position 8.
        if (loc + column - 6 >= 0) {

            int base_num = loc + column - 6;

            switch (row - 1) {
            case 0: 
                return new Integer(trace.getTraceChunk('G', base_num, 1)[0]);
            case 1: 
                return new Integer(trace.getTraceChunk('A', base_num, 1)[0]);
            case 2: 
                return new Integer(trace.getTraceChunk('T', base_num, 1)[0]);
            case 3: 
                return new Integer(trace.getTraceChunk('C', base_num, 1)[0]);
            }
        }
        return null;
    }
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
