/*
 * Shows either a peak-scan options form or, when the parser already holds peaks, a colour-coded
 * table of every peak in every trace, and turns user actions into peak scans and table selections.
 * A scan runs Peaks.generatePeaks with the chosen method, sensitivity, size standard and dye. It
 * then rebuilds the table, replaces the form with it, notifies analysis listeners and reports the
 * settings in a dialog. Table rows hold the peaks of trace 1, then trace 2 and so on, so
 * getPeakByRow and setSelectedPeak convert between a flat row index and a trace plus position by
 * summing per-trace peak counts. Selection listeners are kept in a list so they can be attached to
 * each table as it is created.
 */
package com.aldetor.ui;

import com.aldetor.analysis.AbstractSlopeAlgorithm;
import com.aldetor.analysis.DefaultPeakAlgorithm;
import com.aldetor.analysis.LocalSouthernSlopeAlgorithm;
import com.aldetor.analysis.PeakAlgorithm;
import com.aldetor.analysis.Peaks;
import com.aldetor.event.AnalysisEvent;
import com.aldetor.event.AnalysisListener;
import com.aldetor.event.ErrorHandler;
import com.aldetor.io.FSAParser;
import com.aldetor.io.FSAPeak;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class encapsulates a peak table and provides functionality for performing peak scans, displaying
 * details about peak scan settings and results, and for selecting individual peaks by changing selection in the table.
 */
public class FSAPeakPanel extends JPanel implements ActionListener {
    private FSAParser parser;
    /**
     * Kept so that listeners registered before a table exists, or before a scan replaces the
     * table, are attached to each new table in createPeakTable.
     */
    private ArrayList selectionListeners = new ArrayList();
    /**
     * Notified with an AnalysisEvent for the parser after each scan that Peaks.generatePeaks
     * reports as successful.
     */
    private ArrayList analysisListeners = new ArrayList();
    private JComboBox std, stdDye;
    private JComboBox method;
    private JSpinner sensitivity;
    private JLabel stdLabel;
    private JLabel sensLabel;
    private JLabel dyeLabel;
    private JLabel lastSens, detected;
    private JPanel scanOptions;
    private JTable peakTable;
    /**
     * Holds the algorithm's sensitivity, not the spinner value; the two are related by spinner =
     * 105 - sensitivity. A value of 0 or less means there is no previous scan to show.
     */
    private int lastUsedSensitivity = -1;
    /**
     * Records whether the last successful scan was manual; it also preselects the Manual method
     * and enables the manual controls when the form is built.
     */
    private boolean manualMode = false;

    public FSAPeakPanel(FSAParser parser) throws IOException {
        this(parser, -1, false);
    }

    /**
     * Callers can pass back getLastSensitivity and getManualMode from an earlier panel so the form
     * reopens with the previous settings.
     */
    public FSAPeakPanel(FSAParser parser, int lastUsedSensitivity, boolean manualMode) throws IOException {
        super(new BorderLayout());
        // Only the height of 130 matters here; the width is whatever getWidth returns while the
        // panel is still being constructed.
        setPreferredSize(new Dimension(getWidth(), 130));
        
        this.parser = parser;
        this.lastUsedSensitivity = lastUsedSensitivity;
        this.manualMode = manualMode;

        // When getLongestPeakLength reports 0 the scan form is built; otherwise the existing peaks
        // are shown in the table and no scan controls are created.
        if (this.parser.getLongestPeakLength() == 0) {
            double fill = TableLayout.FILL;
            double pref = TableLayout.PREFERRED;
            // Columns are the method label, the method combo, a 30-pixel gap that holds the
            // vertical separator, the manual-only labels, their inputs, and a filler column for
            // the detected and last-used notes; the three rows hold the three control rows.
            double[][] constraints = {{pref, pref, 30, pref, pref, fill}, {pref, pref, fill}};
            JPanel scanPanel = new JPanel(new TableLayout(constraints));
            scanPanel.setBorder(BorderFactory.createTitledBorder("Peak Scan"));

            // Row 1
            int y = 0;
            JLabel methodLabel = new JLabel("Scan Method:");
            scanPanel.add(methodLabel, "0, "+y+", l, c");

            method = new JComboBox(new String[] {"Automatic", "Manual"});
            if (manualMode)
                method.setSelectedIndex(1);
            method.setActionCommand("method");
            method.addActionListener(this);
            scanPanel.add(method, "1, "+y+", l, c");

            stdLabel = new JLabel("Size Standard:");
            // Each manual-only control starts enabled or disabled to match manualMode;
            // actionPerformed toggles the same set when the method changes.
            stdLabel.setEnabled(manualMode);
            scanPanel.add(stdLabel, "3, "+y+", l, c");

            std = new JComboBox(Peaks.getSupportedSizeStandards());
            std.setEnabled(manualMode);
            scanPanel.add(std, "4, "+y+", f, c");
            // When the file has a StdF1 string record, its text is shown beside the standard combo
            // as the detected standard.
            if (this.parser.getStringRecord("StdF1") != null) {
                detected = new JLabel(" Detected: " + this.parser.getStringRecord("StdF1"));
                detected.setEnabled(manualMode);
                scanPanel.add(detected, "5, "+y+", l, c");
            }

            // Row 2
            y++;
            JButton scan = new JButton("Begin Scan", IconManager.getInstance().getIcon("toolbar-find.gif"));
            scan.setActionCommand("scan");
            scan.addActionListener(this);
            scanPanel.add(scan, "0, "+y+", 1, "+y+", l, c");

            sensLabel = new JLabel("Sensitivity:");
            sensLabel.setEnabled(manualMode);
            scanPanel.add(sensLabel, "3, "+y+", l, c");
            // The spinner shows 105 minus the stored algorithm sensitivity, so a stored 55 appears
            // as 50; with no previous scan it starts at 50. Its range of 5..100 in steps of 5 maps
            // back to algorithm values 100..5.
            int lastSensInt = lastUsedSensitivity > 0 ? 105 - lastUsedSensitivity : 50;
            sensitivity = new JSpinner(new SpinnerNumberModel(lastSensInt, 5, 100, 5));
            sensitivity.setEnabled(manualMode);
            scanPanel.add(sensitivity, "4, "+y+", f, c");
            if (this.lastUsedSensitivity > 0) {
                lastSens = new JLabel(" Last used: " + (105 - this.lastUsedSensitivity));
                lastSens.setEnabled(manualMode);
                scanPanel.add(lastSens, "5, "+y+", l, c");
            }

            // Row 3
            y++;
            dyeLabel = new JLabel("Standard Dye:");
            dyeLabel.setEnabled(manualMode);
            ArrayList dyes = new ArrayList();
            try {
                // The first short of the Dye#1 record gives the dye count. Names come from DyeN1,
                // DyeN2 and so on, and a blank or missing name becomes "Dye n" with n counting
                // from 1.
                int numDyes = this.parser.getShortRecord("Dye#1")[0];
                for (int k = 0; k<numDyes; k++) {
                    String dyeName = this.parser.getStringRecord("DyeN"+(k+1));
                    if (dyeName == null || dyeName.length() == 0)
                        dyes.add("Dye " + (k+1));
                    else
                        dyes.add(dyeName);
                }
            } catch (IOException e) {
                // Can occur in cases where dye names don't exist in FSA file.
            }
            // If no dye names could be read, the dye row is left out and stdDye stays null, which
            // actionPerformed checks before using it.
            if (dyes.size() > 0) {
                String[] dyeArray = new String[dyes.size()];
                for (int k=0; k<dyes.size(); k++)
                    dyeArray[k] = (String)dyes.get(k);

                stdDye = new JComboBox(dyeArray);
                // The last dye is preselected, matching the automatic scan, which uses the Dye#1
                // count as its dye number.
                stdDye.setSelectedIndex(stdDye.getItemCount()-1);
                stdDye.setEnabled(manualMode);
                scanPanel.add(dyeLabel, "3, "+y+", l, t");
                scanPanel.add(stdDye, "4, "+y+", f, t");
            }

            // Add divider
            scanPanel.add(new JSeparator(JSeparator.VERTICAL), "2, 0, 2, "+y+", c, f");

            add(scanPanel, BorderLayout.CENTER);
        } else {
            try {
                peakTable = createPeakTable();
                add(new JScrollPane(peakTable), BorderLayout.CENTER);
            } catch (IOException e) {
                ErrorHandler.error("Unable to create peak table.", e);
            }
        }
    }

    /**
     * Adds a list selection listener to the contained table.
     *
     * @param listener a ListSelectionListener
     */
    public void addListSelectionListener(ListSelectionListener listener) {
        // Stored as well as attached, so the listener also reaches tables that a scan creates
        // later.
        selectionListeners.add(listener);
        if (peakTable!=null)
            peakTable.getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * Adds an analysis listener, which will be notified whenever an analysis is performed.
     *
     * @param listener
     */
    public void addAnalysisListener(AnalysisListener listener) {
        analysisListeners.add(listener);
    }

    /**
     * Creates the peak table component, populating it with data extracted from the parser, and
     * adding any selection listeners.
     *
     * @return the generated peak table
     * @throws IOException
     */
    public JTable createPeakTable() throws IOException {
        // Each trace contributes its peaks in order, so the row count is the sum of getPeakLength
        // over traces 1..getNumberOfTraces.
        int rows = 0;
        for (int i=0; i<parser.getNumberOfTraces(); i++)
            rows+=parser.getPeakLength(i+1);

        Object[][] tableData = new Object[rows][5];

        int count = 0;

        // Sizes get at most two decimal places in the default locale's format; for example,
        // 123.456 is shown as 123.46 in an English locale.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);

        for (int k=0; k<parser.getNumberOfTraces(); k++) {
            FSAPeak[] peaks = parser.getPeak(k+1, 0, parser.getPeakLength(k+1));

            String colour;
            // Trace number k+1 is mapped to a colour letter that the cell renderer reads back from
            // the first character of column 0. Traces beyond the fifth get X and render white.
            switch(k) {
                case 0:
                    colour = "B,";
                    break;
                case 1:
                    colour = "G,";
                    break;
                case 2:
                    colour = "Y,";
                    break;
                case 3:
                    colour = "R,";
                    break;
                case 4:
                    colour = "O,";
                    break;
                default:
                    colour = "X,";
            }

            for (int j=0; j<peaks.length; j++) {
                // Labels read like G,3 for the third peak of trace 2; the index restarts at 1 for
                // each trace.
                tableData[count][0] = colour+(j+1);
                tableData[count][1] = format.format(peaks[j].getSize());
                tableData[count][2] = new Integer(peaks[j].getHeight());
                tableData[count][3] = new Integer(peaks[j].getArea());
                tableData[count][4] = new Integer(peaks[j].getPoint());

                count++;
            }
        }

        String[] colHeads = {"Dye/Sample Peak", "Size", "Height", "Area", "Data Point"};

        // The anonymous subclass makes every cell read-only.
        peakTable = new JTable(tableData, colHeads) {
            public boolean isCellEditable(int x, int y) {
                return false;
            }
        };
        peakTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A JTable built from an array reports Object as the class of every column, so this
        // renderer colours all five columns.
        peakTable.setDefaultRenderer(new Object().getClass(), new FSAPeakCellRenderer());

        // Reattaches every stored selection listener, because the listeners registered on a
        // replaced table stay on that table's selection model.
        for (int k=0; k<selectionListeners.size(); k++)
            peakTable.getSelectionModel().addListSelectionListener((ListSelectionListener)selectionListeners.get(k));

        return peakTable;
    }

    /**
     * Gets the peak at the given table row.
     *
     * @param row the row of interest
     * @return the peak data
     */
    public FSAPeak getPeakByRow(int row) {
        // Without a table, while the scan form is showing, there are no rows to map.
        if (peakTable==null) return null;

        try {
            int sum = 0, trace=0;
            // Walks the per-trace peak counts until the running total passes row. For example,
            // with counts 3 and 4, row 5 skips trace 1 (sum becomes 3) and lands in trace 2 at
            // index 5 - 3 = 2.
            for (int i=0; i<parser.getNumberOfTraces(); i++) {
                if (sum+parser.getPeakLength(i+1)>row) {
                    trace=i+1;
                    break;
                }
                else sum+=parser.getPeakLength(i+1);
            }

            FSAPeak peak = parser.getPeak(trace, row-sum, 1)[0];

            return peak;
        } catch (IOException e) {
            // A read failure yields null, the same result as having no table.
            return null;
        }
    }

    public void actionPerformed(ActionEvent evt) {
        boolean auto = method.getSelectedIndex()==0;

        if (evt.getActionCommand().equals("method")) {
            stdLabel.setEnabled(!auto);
            std.setEnabled(!auto);
            sensLabel.setEnabled(!auto);
            sensitivity.setEnabled(!auto);
            if (dyeLabel!=null) dyeLabel.setEnabled(!auto);
            if (stdDye!=null) stdDye.setEnabled(!auto);
            if (lastSens!=null) lastSens.setEnabled(!auto);
            if (detected!=null) detected.setEnabled(!auto);
        }
        else if (evt.getActionCommand().equals("scan")) {
            try {
                PeakAlgorithm algorithm = new DefaultPeakAlgorithm();
                if (!auto) {
                    // Manual mode converts the spinner back to the algorithm's scale, so a spinner
                    // value of 50 gives a sensitivity of 55; automatic mode keeps the algorithm's
                    // own default.
                    algorithm.setSensitivity(105 - (Integer)sensitivity.getValue());
                }

                String stdName = null;
                AbstractSlopeAlgorithm slopeCalculator = new LocalSouthernSlopeAlgorithm();
                int dyeNum;

                // Dye numbers are 1-based trace numbers: the combo index plus 1 in manual mode,
                // otherwise the Dye#1 count, which is the last dye.
                if (!auto && stdDye!=null)
                    dyeNum = stdDye.getSelectedIndex()+1;
                else
                    dyeNum = parser.getShortRecord("Dye#1")[0];

                // Automatic scans pass no standard name, and the table and listeners are touched
                // only when generatePeaks returns true.
                if (Peaks.generatePeaks(getTopLevelAncestor(), parser, algorithm, slopeCalculator, dyeNum, auto, auto ? null : (String)std.getSelectedItem())) {
                    peakTable = createPeakTable();

                    // Replaces the scan form, or the previous table, with the new table, so after
                    // a successful scan the form is no longer shown.
                    removeAll();
                    add(new JScrollPane(peakTable), BorderLayout.CENTER);

                    for (int k=0; k<analysisListeners.size(); k++)
                        ((AnalysisListener)analysisListeners.get(k)).analysisPerformed(new AnalysisEvent(parser));
                    updateUI();

                    String algorithmName = "Local Southern";

                    // Taken from the algorithm rather than the spinner, so an automatic scan
                    // records the algorithm's default sensitivity.
                    lastUsedSensitivity = algorithm.getSensitivity();
                    manualMode = !auto;

                    // The summary converts sensitivity back to the spinner's scale and compares
                    // the number of peaks now in the standard dye's trace with the standard's
                    // length, shown for example as 16/16.
                    String msg = "<html><b>Scan Settings:</b><div style=\"padding-left: 10\">"+
                        	"Slope calculation: " + algorithmName + "<br>" +
                            "Sensitivity: " + (105 - algorithm.getSensitivity()) + "<br>" + 
                            "Standard dye: " + (stdDye == null ? "Dye " + dyeNum : stdDye.getItemAt(dyeNum-1)) +
                            "</div><br>" + 
                            "<b>Scan Results:</b><div style=\"padding-left: 10\">" + 
                            "Standard used: " + ((AbstractSlopeAlgorithm)slopeCalculator).getStandardName() + "<br>" + 
                            "Standard peaks found: <b>" + parser.getPeakLength(dyeNum) + "/" + ((AbstractSlopeAlgorithm)slopeCalculator).getStandardLength() + "</b>" + 
                            "</div></html>";

                    ErrorHandler.showMessageDialog(getTopLevelAncestor(), msg, "Peak Scan", JOptionPane.INFORMATION_MESSAGE, IconManager.getInstance().getIcon("info.gif"));
                }
            } catch (IOException e) {
                ErrorHandler.error("Unable to create peak table.", e);
            }
        }
    }

    /**
     * Selects the given peak in the table.
     *
     * @param peak the peak to be selected, or null to clear selection
     */
    public void setSelectedPeak(FSAPeak peak) {
        // A null peak clears any selection; for any other peak nothing happens until a table
        // exists.
        if (peak==null) {
            if (peakTable != null)
                peakTable.getSelectionModel().clearSelection();
            return;
        }
        if (peakTable==null) return;

        // rows accumulates the peak counts of earlier traces and then steps through the matching
        // trace. For example, with counts 3 and 4, the second peak of trace 2 is row 3 + 1 = 4.
        int rows = 0;
        for (int k=0; k<parser.getNumberOfTraces(); k++) {
            try {
                if (k+1!=peak.getTrace())
                    rows+=parser.getPeakLength(k+1);
                else {
                    // Matching trace found
                    FSAPeak[] peakArray = parser.getPeak(k+1, 0, parser.getPeakLength(k+1));
                    for (int i=0; i<peakArray.length; i++) {
                        // Peaks are matched by data point, so the first peak in the trace at the
                        // same point is the one selected.
                        if (peakArray[i].getPoint()==peak.getPoint()) {
                            // Matching peak found
                            peakTable.getSelectionModel().setSelectionInterval(rows, rows);
                            peakTable.scrollRectToVisible(peakTable.getCellRect(rows, 0, true));
                            return;
                        } else
                            rows++;
                    }
                }
            } catch (IOException e) {
                // A trace that fails to read is skipped, and the search moves on to the next
                // trace.
                continue;
            }
        }
    }

    /**
     * Gets the last sensitivity used in scanning for peaks.
     *
     * @return previous sensitivity
     */
    public int getLastSensitivity() {
        // Returns the algorithm-scale value, which is what the three-argument constructor expects
        // back.
        return lastUsedSensitivity;
    }

    /**
     * Gets the last-used mode (manual or auto) for scanning for peaks.
     *
     * @return previous boolean mode
     */
    public boolean getManualMode() {
        return manualMode;
    }

    /**
     * Colours each row by its trace, read from the first letter of the row's label in column 0,
     * with a darker shade when the row is selected.
     */
    public class FSAPeakCellRenderer extends DefaultTableCellRenderer {
        char rowChar;

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel comp = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // The label in column 0 is always a String built by createPeakTable, so the cast and
            // charAt(0) hold for every row.
            rowChar = ((String)table.getModel().getValueAt(row, 0)).charAt(0);

            comp.setBackground(getTableColor(rowChar, isSelected));
            // Removes the focus border that would otherwise be drawn around the focused cell.
            comp.setBorder(null);

            return comp;
        }

        public Color getTableColor(char c, boolean isSelected) {
            // The letters match those written by createPeakTable; X and any other letter render
            // white whether selected or not.
            switch (Character.toUpperCase(c)) {
                case 'B':
                    return (isSelected ? new Color(100, 150, 200) : new Color(150, 200, 255));
                case 'Y':
                    return (isSelected ? new Color(200, 200, 150) : new Color(255, 255, 200));
                case 'R':
                    return (isSelected ? new Color(200, 100, 100) : new Color(255, 150, 150));
                case 'G':
                    return (isSelected ? new Color(150, 200, 100) : new Color(200, 255, 150));
                case 'O':
                    return (isSelected ? new Color(200, 150, 50) : new Color(255, 200, 100));
                default:
                    return Color.WHITE;
            }
        }
    }
}
