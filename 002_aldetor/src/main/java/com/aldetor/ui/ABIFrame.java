/*
 * Adds base editing, pattern search, trace toggling and a mutation scan to the chromatogram view
 * built by Frame, on top of the ABIParser passed to it. The constructor adds menu items and
 * toolbar buttons whose action commands all arrive in actionPerformed, which dispatches on the
 * command string and hands unknown commands to super.actionPerformed. The graph, cast to ABIGraph,
 * holds the base selection; this frame listens to it to enable copying and editing, and to mouse
 * drags to scroll. Base numbers from the user or from the scan are mirrored when the graph shows
 * the reverse complement, then passed to setSelection and scrollBaseToVisible. Scan results appear
 * in a left-hand list, and selecting an entry jumps to that base.
 */
package com.aldetor.ui;

import com.aldetor.analysis.MutationResult;
import com.aldetor.analysis.Mutations;
import com.aldetor.event.BaseSelectionEvent;
import com.aldetor.event.BaseSelectionListener;
import com.aldetor.event.ErrorHandler;
import com.aldetor.io.ABIParser;
import com.aldetor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The ABIFrame displays ABI chromatogram files.
 *
 */
public class ABIFrame extends Frame implements ListSelectionListener, MouseMotionListener, BaseSelectionListener {

    /**
     * Same object given to the superclass, kept with its ABIParser type so sequence,
     * edited-sequence and base-offset calls are available here.
     */
    private ABIParser parser;
    /**
     * Null until the first scan that returns results; a new panel is built for every such scan.
     */
    private JPanel leftPanel;
    /**
     * Built from the scan results; this frame is registered as its selection listener, so picking
     * an entry calls valueChanged.
     */
    private JList mutationList;
    /**
     * Kept as fields so selectionChanged can toggle copy, edit and delete, and so a first Find can
     * enable Find again; insert is never disabled here.
     */
    private JMenuItem copy,
            edit,
            delete,
            insert,
            findAgain;
    /**
     * Pattern from the last Find dialog; it prefills the next Find dialog and is reused by Find
     * again. It is null until a Find succeeds in reading input.
     */
    private String lastSearch;

    /**
     * The constructor, which calls super-class constructor and then creates Menu items
     * that are unique to the ABIFrame.
     */
    public ABIFrame(ABIParser parser) {
        super(parser);
        this.parser = parser;

        // Platform menu modifier, combined with letter keys below for the copy, find, next-N and
        // go-to shortcuts.
        int shortcutKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        copy = new JMenuItem("Copy Selected Bases");
        copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, shortcutKey));
        copy.setActionCommand("edit.copy.bases");
        copy.addActionListener(this);
        // Starts disabled and is only enabled by selectionChanged once the graph reports a
        // non-empty selection.
        copy.setEnabled(false);
        editMenu.add(copy);

        edit = new JMenuItem("Edit Base");
        edit.setActionCommand("edit.base");
        edit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        edit.addActionListener(this);
        edit.setEnabled(false);
        editMenu.add(edit);

        insert = new JMenuItem("Insert Base");
        // On Mac the shortcut is modifier+I; elsewhere the plain Insert key is used.
        if (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0) {
            insert.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, shortcutKey));
        } else { // other platforms
            insert.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
        }
        insert.setActionCommand("edit.insert");
        insert.addActionListener(this);
        editMenu.add(insert);

        delete = new JMenuItem("Delete Base");
        if (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0) {
            // On Mac plain Backspace deletes; elsewhere the Delete key does.
            delete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
        } else { // other platforms
            delete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        }
        delete.setActionCommand("edit.delete");
        delete.addActionListener(this);
        delete.setEnabled(false);
        editMenu.add(delete);

        JMenu searchMenu = new JMenu("Search");

        JMenuItem find = new JMenuItem("Find...",
                IconManager.getInstance().getIcon("toolbar-find.gif"));
        find.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, shortcutKey));
        find.setActionCommand("search.find");
        find.addActionListener(this);
        searchMenu.add(find);

        findAgain = new JMenuItem("Find again");
        findAgain.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        findAgain.setActionCommand("search.again");
        findAgain.addActionListener(this);
        // Disabled until a Find stores lastSearch, so the search.again branch is not reached with
        // a null pattern.
        findAgain.setEnabled(false);
        searchMenu.add(findAgain);

        JMenuItem nextN = new JMenuItem("Next N");
        nextN.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, shortcutKey));
        nextN.setActionCommand("search.nextn");
        nextN.addActionListener(this);
        searchMenu.add(nextN);

        JMenuItem goToBase = new JMenuItem("Go to base...");
        goToBase.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, shortcutKey));
        goToBase.setActionCommand("search.goto");
        goToBase.addActionListener(this);
        searchMenu.add(goToBase);

        JMenuItem scanMenuItem = new JMenuItem("Mutation Scan");
        scanMenuItem.setActionCommand("search.mutation");
        scanMenuItem.addActionListener(this);
        searchMenu.add(scanMenuItem);

        // Index getMenuCount() - 1 places Search just before the last existing menu rather than at
        // the end.
        menuBar.add(searchMenu, menuBar.getMenuCount() - 1);

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);

        // The four trace toggles start selected; the letter after "trace." in each command picks
        // the trace index in actionPerformed.
        JToggleButton gButton = new JToggleButton(IconManager.getInstance().getIcon("toolbar-gb.gif"), true);
        gButton.setActionCommand("trace.g");
        gButton.addActionListener(this);
        toolBar.add(gButton);

        JToggleButton aButton = new JToggleButton(IconManager.getInstance().getIcon("toolbar-a.gif"), true);
        aButton.setActionCommand("trace.a");
        aButton.addActionListener(this);
        toolBar.add(aButton);

        JToggleButton tButton = new JToggleButton(IconManager.getInstance().getIcon("toolbar-t.gif"), true);
        tButton.setActionCommand("trace.t");
        tButton.addActionListener(this);
        toolBar.add(tButton);

        JToggleButton cButton = new JToggleButton(IconManager.getInstance().getIcon("toolbar-c.gif"), true);
        cButton.setActionCommand("trace.c");
        cButton.addActionListener(this);
        toolBar.add(cButton);

        toolBar.add(Box.createHorizontalStrut(10));

        JButton infoButton = new JButton("Chromat Info",
                IconManager.getInstance().getIcon("info-small.gif"));
        // No branch below matches "file.info" or "summary", so these buttons reach
        // super.actionPerformed.
        infoButton.setActionCommand("file.info");
        infoButton.addActionListener(this);
        toolBar.add(infoButton);

        toolBar.add(Box.createHorizontalStrut(10));

        JToggleButton summaryButton = new JToggleButton("Summary", IconManager.getInstance().getIcon("summary.gif"), false);
        summaryButton.setActionCommand("summary");
        summaryButton.addActionListener(this);
        toolBar.add(summaryButton);

        getContentPane().add(toolBar, BorderLayout.PAGE_START);

        // Drag events drive edge scrolling in mouseDragged; base selection events drive
        // selectionChanged.
        graph.addMouseMotionListener(this);
        ((ABIGraph) graph).addBaseSelectionListener(this);
    }

    /**
     * Handles the actions specific to the ABIFrame and passes the rest on to Frame.
     */
    public void actionPerformed(ActionEvent e) {
        // Go to base: the user types a 1-based base number in the orientation currently displayed.
        if (e.getActionCommand().equals("search.goto")) {
            Object result = ErrorHandler.showInputDialog(this,
                    "Enter base number:",
                    "Go to base",
                    JOptionPane.QUESTION_MESSAGE,
                    IconManager.getInstance().getIcon("find.gif"),
                    null, null);
            // A cancelled dialog returns null and nothing changes.
            if (result == null) {
                return;
            }

            // Non-numeric input leaves pos at -1, so the dialog closes without moving the
            // selection.
            int pos = -1;
            try {
                pos = Integer.parseInt((String) result);
            } catch (NumberFormatException nfe) {
            }

            if (pos >= 0) {
                // Converts 1-based input to a 0-based index; 0 is accepted and treated as the
                // first base. Example: entering 10 selects index 9.
                if (pos > 0) {
                    pos--;
                }
                if (graph.getReverseComplement()) {
                    // Mirrors into display order: with 500 bases, index 9 becomes 490.
                    pos = parser.getBaseLength() - 1 - pos;
                }
                ((ABIGraph) graph).setSelection(pos, 1);
                scrollBaseToVisible(pos);
            }
        } else if (e.getActionCommand().equals("search.find") ||
                e.getActionCommand().equals("search.nextn") ||
                e.getActionCommand().equals("search.again")) {
            // Find, Find again and Next N share one search path and differ only in where the
            // pattern comes from.
            String search = null;
            // Find and Find again
            if (e.getActionCommand().equals("search.find")) {
                JPanel p = new JPanel();
                p.setLayout(new BorderLayout());
                p.add(new JLabel("Enter pattern to search for:", JLabel.LEFT), BorderLayout.NORTH);
                JPanel s = new JPanel(new FlowLayout(FlowLayout.LEFT));
                s.add(new JLabel("(IUB codes accepted)"));

                JButton iubButton = new JButton(IconManager.getInstance().getIcon("question_mark.gif"));
                iubButton.setActionCommand("IUB");
                iubButton.addActionListener(this);
                iubButton.setMargin(new Insets(0, 0, 0, 0));
                iubButton.setBorder(null);
                s.add(iubButton);

                p.add(s, BorderLayout.SOUTH);
                Object result = ErrorHandler.showInputDialog(this,
                        p,
                        "Find...",
                        JOptionPane.INFORMATION_MESSAGE,
                        IconManager.getInstance().getIcon("find.gif"),
                        null, lastSearch);
                // Cancel or an empty entry returns early and leaves lastSearch and the Find again
                // item as they were.
                if ((result == null) ||
                        (((String) result).length() == 0)) {
                    return;
                }
                search = (String) result;
                lastSearch = search;
                findAgain.setEnabled(true);
            } else if (e.getActionCommand().equals("search.again")) {
                search = lastSearch;
            } else { // find next N
                // Next N searches for the single letter N through the same IUB-aware matching.
                search = "N";
            }
            String sequence = null;
            try {
                // Searches the raw or the edited sequence, matching whichever the graph is
                // currently displaying.
                char[] seq = ((ABIGraph) graph).getDisplayRawSequence() ?
                        parser.getSequence(0, parser.getSequenceLength()) :
                        parser.getEditedSequence(0, parser.getEditedSequenceLength());

                sequence = new String(seq);
                // Reversing and complementing the text makes match positions display indices, the
                // same coordinates the graph selection uses.
                if (graph.getReverseComplement()) { // reverse and complement the sequence
                    StringBuffer buffy = new StringBuffer(sequence);
                    buffy.reverse();
                    for (int i = 0; i < buffy.length(); i++) {
                        buffy.setCharAt(i, Graph.complement(buffy.charAt(i)));
                    }
                    sequence = buffy.toString();
                }
            } catch (IOException ioe) {
            }
            // A read failure is caught above and leaves sequence null, so it ends up in this
            // alert.
            if ((sequence == null) ||
                    (sequence.length() == 0)) {
                ErrorHandler.alert(this, "Unable to read sequence information.");
                return;
            }
            // getIUBRegex turns the pattern, which may contain IUB codes, into a regular
            // expression; matching ignores case.
            Pattern pattern = Pattern.compile(
                    getIUBRegex(search),
                    Pattern.CASE_INSENSITIVE);
            Matcher m = pattern.matcher(sequence);
            int pos =  -1;
            // The search starts one past the start of the current selection, so repeating Find
            // moves on to the next hit instead of finding the selected one again.
            int crtSelection = 0;
            if (((ABIGraph) graph).getSelection().length > 0) {
                crtSelection = Math.max(((ABIGraph) graph).getSelection()[0], 0);
            }
            // If nothing matches after the start point, find(0) restarts the search from the
            // beginning of the sequence.
            if (m.find(crtSelection + 1) || m.find(0)) {
                pos = m.start();
            }
            if (pos < 0) {
                ErrorHandler.showMessageDialog(this,
                        "Pattern \"" + search + "\" not found.",
                        "Find",
                        JOptionPane.INFORMATION_MESSAGE,
                        IconManager.getInstance().getIcon("find.gif"));
                return;
            } else {
                ((ABIGraph) graph).setSelection(pos, search.length());
                scrollBaseToVisible(pos);
                // was this search wrapped over the end of the sequence?
                if (pos <= crtSelection) {
                    ErrorHandler.showMessageDialog(this,
                            "Search wrapped.",
                            "Find",
                            JOptionPane.INFORMATION_MESSAGE,
                            IconManager.getInstance().getIcon("find.gif"));
                }
            }
        } else if (e.getActionCommand().equals("search.mutation")) {
            // Mutation scan dialog: range choice at the top, peak thresholds below.
            JPanel panel = new JPanel(new BorderLayout());

            JPanel area = new JPanel(new GridLayout(2, 1));
            area.setBorder(BorderFactory.createTitledBorder("Scan Location"));

            ButtonGroup group = new ButtonGroup();
            JRadioButton entireFileButton = new JRadioButton("Entire file", true);
            group.add(entireFileButton);
            area.add(entireFileButton);
            JPanel rbPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            rbPanel.setBorder(BorderFactory.createEmptyBorder());
            JRadioButton rb = new JRadioButton("Bases  ");
            group.add(rb);
            rbPanel.add(rb);
            JTextField start = new JTextField("1", 3);
            rbPanel.add(start);
            rbPanel.add(new JLabel("  to  "));
            // The end field is prefilled with the base count, so the default range covers every
            // base in 1-based numbers.
            JTextField end = new JTextField(Integer.toString(parser.getBaseLength()), 3);
            rbPanel.add(end);
            area.add(rbPanel);

            JPanel area2 = new JPanel(new GridLayout(2, 1));
            area2.setBorder(BorderFactory.createTitledBorder("Scan Settings"));
            JPanel settings = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            settings.add(new JLabel("Secondary peaks "));
            // The stored percent is used unless it is empty, in which case 40 is shown.
            String prefillPercent =
                    Settings.getInstance().get("/xplorer/graph/mutation/percent").equals("") ?
                            "40" : Settings.getInstance().get("/xplorer/graph/mutation/percent");
            JTextField percent = new JTextField(prefillPercent, 2);
            settings.add(percent);
            settings.add(new JLabel("% of called peak height"));
            area2.add(settings);
            JPanel settings2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            // The box is ticked unless the stored ignore value is exactly "0"; an empty setting
            // therefore leaves it ticked with 100 shown in the field.
            JCheckBox ignoreLow =
                    new JCheckBox("Ignore peaks with height < ",
                            !Settings.getInstance().get("/xplorer/graph/mutation/ignore").equals("0"));
            String ignore = (Settings.getInstance().get("/xplorer/graph/mutation/ignore").equals("") ||
                    Settings.getInstance().get("/xplorer/graph/mutation/ignore").equals("0")) ?
                    "100" : Settings.getInstance().get("/xplorer/graph/mutation/ignore");
            JTextField ignoreLowValue = new JTextField(ignore, 3);
            settings2.add(ignoreLow);
            settings2.add(ignoreLowValue);
            area2.add(settings2);

            panel.add(area, BorderLayout.NORTH);
            panel.add(area2, BorderLayout.CENTER);

            int option = JOptionPane.showOptionDialog(this,
                    panel,
                    "Mutation Scan",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    IconManager.getInstance().getIcon("find.gif"),
                    null,
                    null);
            // Closing the dialog or pressing Cancel skips the scan and leaves the stored settings
            // unchanged.
            if (option == JOptionPane.OK_OPTION) {
                // Defaults describe a scan of the entire file, indices 0 to length - 1.
                int startBase = 0,
                        endBase = parser.getBaseLength() - 1;
                int percentValue = 40;
                int ignoreValue = 0;
                // Fields are parsed in order; the first bad number stops parsing, and it and every
                // later value keep their defaults. Example: percent "abc" gives 40, and ignore
                // stays 0 even with the box ticked.
                try {
                    // The range counts only when "Bases" is chosen. The dialog shows 1-based base
                    // numbers. The scan takes 0-based indices, so "1 to 500" becomes 0..499.
                    startBase = rb.isSelected() ? Integer.parseInt(start.getText()) - 1 : startBase;
                    endBase = rb.isSelected() ? Integer.parseInt(end.getText()) - 1 : endBase;
                    percentValue = Integer.parseInt(percent.getText());
                    ignoreValue = ignoreLow.isSelected() ? Integer.parseInt(ignoreLowValue.getText()) : 0;
                } catch (NumberFormatException nfe) {
                }

                // Remember the settings
                Settings.getInstance().set("/xplorer/graph/mutation/percent",
                        Integer.toString(percentValue));
                // An unticked box stores 0, which makes the next dialog open with the box
                // unticked. Settings are saved even when the scan finds nothing.
                Settings.getInstance().set("/xplorer/graph/mutation/ignore",
                        Integer.toString(ignoreValue));

                // Do scan
                MutationResult results[] =
                        Mutations.scan(parser, startBase, endBase, percentValue, ignoreValue);

                // A null or empty result array only shows a warning and leaves any earlier results
                // panel in place.
                if ((results != null) && (results.length > 0)) {
                    // Removing the previous panel before adding a new one keeps repeated scans
                    // from stacking panels in the WEST slot.
                    if (getContentPane().isAncestorOf(leftPanel)) {
                        getContentPane().remove(leftPanel);
                    }
                    leftPanel = new JPanel(new BorderLayout());
                    // Fixed 125-pixel width, as tall as the frame when the scan finished.
                    leftPanel.setPreferredSize(new Dimension(125, getHeight()));

                    JPanel header = new JPanel(new BorderLayout());
                    header.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
                    JButton close = new JButton(IconManager.getInstance().getIcon("close.gif"));
                    close.setMargin(new Insets(0, 0, 0, 0));
                    close.setBorder(null);
                    close.setActionCommand("mutation.close");
                    close.addActionListener(this);
                    header.add(close, BorderLayout.EAST);
                    JLabel label = new JLabel("Mutations");
                    label.setFont(label.getFont().deriveFont(Font.BOLD));
                    header.add(label, BorderLayout.CENTER);
                    leftPanel.add(header, BorderLayout.NORTH);

                    // Single selection means valueChanged only ever has one entry to jump to.
                    mutationList = new JList(results);
                    mutationList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    mutationList.getSelectionModel().addListSelectionListener(this);
                    leftPanel.add(new JScrollPane(mutationList), BorderLayout.CENTER);
                    getContentPane().add(leftPanel, BorderLayout.WEST);
                    // Validation lays out the new panel, which narrows the graph before its width
                    // is read below.
                    getContentPane().validate();

                    // Trace points that fit in the narrowed graph: drawable width divided by the
                    // zoom factor. Example: width 800, pads summing to 40, zoom 2.0 gives 380.
                    int visible =
                            (int) ((graph.getWidth() - graph.LEFT_PAD - graph.RIGHT_PAD) /
                                    graph.getHorizontalZoomFactor(graph.getWidth()));
                    // Capped at the scrollbar maximum so the visible amount never exceeds the
                    // scroll range.
                    scroll.setVisibleAmount(Math.min(visible, scroll.getMaximum()));

                } else {
                    ErrorHandler.showMessageDialog(this,
                            "No results found!",
                            "Mutation Scan",
                            JOptionPane.WARNING_MESSAGE,
                            IconManager.getInstance().getIcon("alert.gif"));
                }
            }
        } else if (e.getActionCommand().equals("mutation.close")) {
            // Only removes the panel from the layout; the panel and list objects stay, and the
            // next scan checks isAncestorOf before removing again.
            getContentPane().remove(leftPanel);
            getContentPane().validate();
        } else if (e.getActionCommand().startsWith("trace")) {
            // Toggle Specific trace
            switch (e.getActionCommand().charAt(6)) {
                case ('g'):
                    graph.setDisplayTrace(1, ((JToggleButton) e.getSource()).isSelected());
                    break;
                case ('a'):
                    graph.setDisplayTrace(2, ((JToggleButton) e.getSource()).isSelected());
                    break;
                case ('t'):
                    graph.setDisplayTrace(3, ((JToggleButton) e.getSource()).isSelected());
                    break;
                case ('c'):
                    graph.setDisplayTrace(4, ((JToggleButton) e.getSource()).isSelected());
                    break;
            }
            // Marking the graph dirty before repainting makes it redraw with the new trace
            // visibility instead of reusing its previous drawing.
            graph.setDirty();
            graph.repaint();
        } else if (e.getActionCommand().equals("edit.copy.bases")) {
            try {
                String seq;
                char[] sequence;
                Clipboard systemClip = Toolkit.getDefaultToolkit().getSystemClipboard();

                // Element 0 is used as the first selected display index and the array length as
                // the base count. Copy is only enabled when the selection is non-empty, so element
                // 0 exists.
                int[] selection = ((ABIGraph) graph).getSelection();

                if (!graph.getReverseComplement()) {
                    sequence = ((ABIGraph) graph).getDisplayRawSequence() ?
                            parser.getSequence(selection[0], selection.length) :
                            parser.getEditedSequence(selection[0], selection.length);
                } else {
                    // Maps the display range back to forward order: with 500 bases, display
                    // indices 10 to 14 (5 bases) start at 500 - 5 - 10 = 485, so 485 to 489 are
                    // read, then reversed and complemented.
                    sequence = ((ABIGraph) graph).getDisplayRawSequence() ?
                            parser.getSequence(
                                    parser.getSequenceLength() - selection.length - selection[0],
                                    selection.length) :
                            parser.getEditedSequence(
                                    parser.getEditedSequenceLength() - selection.length - selection[0],
                                    selection.length);

                    StringBuffer b = new StringBuffer(new String(sequence));
                    b.reverse();
                    for (int i = 0; i < b.length(); i++) {
                        b.setCharAt(i, Graph.complement(b.charAt(i)));
                    }
                    sequence = b.toString().toCharArray();
                }
                seq = new String(sequence);
                StringSelection selected = new StringSelection(seq);
                // The StringSelection is given as both the contents and the clipboard owner.
                systemClip.setContents(selected, selected);
            } catch (IOException ioe) {
                // A read failure from the parser copies nothing and shows this alert.
                ErrorHandler.alert(this, "Copy failed.");
            }
        } else if (e.getActionCommand().equals("edit.base")) {
            ((ABIGraph) graph).enterPressed();
        } else if (e.getActionCommand().equals("edit.insert")) {
            ((ABIGraph) graph).insertPressed();
        } else if (e.getActionCommand().equals("edit.delete")) {
            ((ABIGraph) graph).deletePressed();
        } else {
            // Commands not handled here, including file.info and summary, go to Frame.
            super.actionPerformed(e);
        }
    }

    /**
     * Method required by ListSelectionListener.
     */
    public void valueChanged(ListSelectionEvent event) {
        // Selection events can arrive while the list is empty or nothing is selected, and there
        // is then nothing to jump to.
        if (mutationList.getModel().getSize() == 0 || mutationList.getSelectedIndex() < 0) {
            return;
        }

        MutationResult result =
                (MutationResult) mutationList.getModel().getElementAt(mutationList.getSelectedIndex());
        // Scan results are forward-orientation indices and are mirrored like Go to base when the
        // reverse complement is shown.
        int base = result.getBase();
        if (graph.getReverseComplement()) {
            base = parser.getBaseLength() - 1 - base;
        }
        ((ABIGraph) graph).setSelection(base, 1);
        scrollBaseToVisible(base);
    }

    /**
     * Scroll the display so that the given base is visible.
     */
    public void scrollBaseToVisible(int mid) {
        // The view is positioned from the base before the requested one; a position below 0 or
        // past the end is clamped into the base range.
        int pos = --mid; // start one base before the requested one

        if (pos < 0) {
            pos = 0;
        } else if (pos >= parser.getBaseLength()) {
            pos = parser.getBaseLength() - 1;
        }

        try {
            // Element 0 of getBase for this base is used as its position in the trace, which is
            // what the scrollbar value measures.
            int traceOffset = parser.getBase(pos, 1)[0];
            if (graph.getReverseComplement()) {
                // In reverse-complement view the trace is drawn mirrored, so the offset is counted
                // back from the end of trace 1. Example: trace length 10000 and mirrored base at
                // 9000 gives 1000.
                traceOffset =
                        parser.getTraceLength(1) -
                                parser.getBase(parser.getBaseLength() - 1 - pos, 1)[0];
            }
            scroll.setValue(traceOffset);
        } catch (IOException ioe) {
        }
        // Repaints even if the offset lookup failed and the scroll position stayed the same.
        graph.setDirty();
        graph.repaint();
    }

    /**
     * Method required for MouseMotionListener.
     */
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Method required for MouseMotionListener.
     */
    public void mouseDragged(MouseEvent e) {
        // Dragging left of the padding scrolls back 10 trace points per event, clamped at 0;
        // dragging past the right edge scrolls forward 10, clamped at the maximum.
        if (e.getX() < graph.LEFT_PAD) { // scroll window if dragging off edge of screen
            scroll.setValue(Math.max(0, scroll.getValue() - 10));
        } else if (e.getX() > graph.getWidth()) {
            scroll.setValue(Math.min(scroll.getMaximum(),
                    scroll.getValue() + 10));
        }
    }

    /**
     * Copy, edit and delete are enabled exactly when the new selection has at least one base;
     * insert stays enabled regardless.
     */
    public void selectionChanged(BaseSelectionEvent evt) {
        copy.setEnabled(evt.getSelection().length > 0);
        edit.setEnabled(evt.getSelection().length > 0);
        delete.setEnabled(evt.getSelection().length > 0);
    }
}
