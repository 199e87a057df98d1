/*
 * Shows the details of the current file as collapsible task groups, or a welcome group with
 * instructions when no file is set. setDetails swaps the scroll pane's view between the welcome
 * pane and a details pane. setProperties fills the details pane from the Details object's map of
 * section titles to property maps, putting the main section first. Sample name and comment rows
 * carry edit buttons whose action commands route through actionPerformed to the matching parser
 * type, after which refresh rebuilds the groups. Value labels share the viewer's drop target so
 * that files can still be dropped onto the text.
 */
package com.aldetor.ui;

import com.aldetor.Viewer;
import com.aldetor.event.ErrorHandler;
import com.aldetor.io.AppliedBioParser;
import com.aldetor.io.FASTAParser;
import com.aldetor.io.SCFParser;
import com.aldetor.io.SEQParser;
import com.aldetor.io.TraceParser;
import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

public class FilePanel extends JPanel implements ActionListener, MouseListener {
    /**
     * The file whose details are shown; null means the welcome group is showing.
     */
    private Details subject;
    private JTaskPane taskPane = new JTaskPane();
    /**
     * Holds the detail groups; it is reused and cleared on each rebuild.
     */
    private JTaskPane centerPanel;
    /**
     * Created up front but added to the panel only by setDetails; until then the welcome pane sits
     * in the panel directly.
     */
    private JScrollPane centerScroll;

    public FilePanel() {
        super(new BorderLayout());

        JTaskPaneGroup welcome = new JTaskPaneGroup();
        welcome.setTitle("Welcome to aldeTor Xplorer!");
        welcome.setSpecial(true);
        JTextArea instructions = new JTextArea("To get started viewing chromatograms, drag a chromatogram into the window " +
                "or choose one of the tasks below.");
        instructions.setFont(UIManager.getFont("Panel.font"));
        instructions.setEditable(false);
        instructions.setOpaque(false);
        instructions.setLineWrap(true);
        instructions.setWrapStyleWord(true);
        // Dragging a file onto the instructions is handled by the same drop target as the viewer.
        instructions.setDropTarget(Viewer.getInstance().getDropTarget());
        welcome.add(instructions);
        taskPane.add(welcome);

        centerPanel = new JTaskPane();
        centerScroll = new JScrollPane(taskPane);
        add(taskPane, BorderLayout.CENTER);
    }

    public synchronized void setDetails(Details details) {
        this.subject = details;
        // Clears the panel, which at first holds the welcome pane directly, and then adds the
        // scroll pane with the chosen view.
        removeAll();

        if (subject==null)
            centerScroll.setViewportView(taskPane);
        else {
            centerScroll.setViewportView(centerPanel);

            setProperties();
        }

        add(centerScroll, BorderLayout.CENTER);
        updateUI();
    }

    private void setProperties() {
        // Maps each section title to a LinkedHashMap of property names to String values, so
        // sections and rows keep the order the Details object gave them.
        LinkedHashMap details = subject.getDetails();

        centerPanel.removeAll();

        // The main section goes first and is marked special; the loop below skips it so it is not
        // shown twice.
        if (subject.getMainSection()!=null) {
            JTaskPaneGroup general = getTaskGroup(subject.getMainSection(), (LinkedHashMap)details.get(subject.getMainSection()));
            general.setSpecial(true);
            // Only add the task group if there was data in it
            if (general.getContentPane().getComponentCount()>0)
                centerPanel.add(general);
        }

        Iterator iter = details.keySet().iterator();
        while (iter.hasNext()) {
            String group = (String)iter.next();
            if (group.equals(subject.getMainSection()))
                continue;

            JTaskPaneGroup taskGroup = getTaskGroup(group, (LinkedHashMap)details.get(group));

            // Only add the task group if there was data in it
            if (taskGroup.getContentPane().getComponentCount()>0)
                centerPanel.add(taskGroup);
        }

        // Sequence files also get a Sequence group holding a FASTAPane, added after all the
        // property groups.
        if (subject instanceof FASTAParser || subject instanceof SEQParser) {
            JTaskPaneGroup sequencePanel = new JTaskPaneGroup();
            sequencePanel.setTitle("Sequence");
            FASTAPane fastaPane;
            if (subject instanceof FASTAParser)
                fastaPane = new FASTAPane((FASTAParser)subject);
            else
                fastaPane = new FASTAPane((SEQParser)subject);
            sequencePanel.add(fastaPane);

            centerPanel.add(sequencePanel);
        }

        updateUI();
    }

    private JTaskPaneGroup getTaskGroup(String title, LinkedHashMap data) {
        JTaskPaneGroup taskGroup = new JTaskPaneGroup();
        taskGroup.setTitle(title);

        Iterator subIter = data.keySet().iterator();
        while (subIter.hasNext()) {
            String name = (String)subIter.next();
            String value = (String)data.get(name);

            // Each property is a one-row layout with a 170-pixel bold name column and a value
            // column that takes the remaining width.
            JPanel taskPanel = new JPanel(new TableLayout(new double[][] {{170, TableLayout.FILL},
                                                                               {TableLayout.MINIMUM}}));
            taskPanel.setOpaque(false);
            JTextComponent property = getLabel(name+":", false);
            property.setFont(new Font(property.getFont().getName(), Font.BOLD, property.getFont().getSize()));
            taskPanel.add(property, "0, 0, f, t");

            JComponent propValue = null;
            // These properties can hold long text, so they use a wrapping text area; all others
            // use a one-line field.
            if (name.equals("FASTA records") || name.equals("Project files") || name.equals("Project description"))
                propValue = getLabel(value, true);
            else
                propValue = getLabel(value, false);

            // Editable properties get an edit button whose action command is the property name,
            // which actionPerformed matches to pick the field to change.
            if (name.equals("Sample name") || name.equals("Comments")) {
                JButton editButton = new JButton(IconManager.getInstance().getIcon("edit.gif"));
                editButton.setBorder(null);
                editButton.setActionCommand(name);
                editButton.setToolTipText("Edit "+name.toLowerCase());
                editButton.addMouseListener(this);
                editButton.addActionListener(this);

                JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
                panel.setOpaque(false);
                panel.add(propValue);
                panel.add(editButton);

                propValue = panel;
            }
            taskPanel.add(propValue, "1, 0, f, t");
            taskGroup.add(taskPanel);
        }
        return taskGroup;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("view.graph")) {
            FrameManager.getInstance().activate((TraceParser)subject);
        } else if (e.getActionCommand().equals("Sample name")) {
            // Starts empty, so the dialog still opens if the subject has no sample name or the
            // read fails.
            String value = "";
            try {
                if (subject instanceof AppliedBioParser)
                    value = ((AppliedBioParser)subject).getSampleName();
                else if (subject instanceof SCFParser)
                    value = ((SCFParser)subject).getComment("NAME");
            } catch (IOException f) {
            }

            String newVal = (String)ErrorHandler.showInputDialog(this, "Enter a new name for this sample:", "Edit Sample Name", JOptionPane.INFORMATION_MESSAGE, IconManager.getInstance().getIcon("info.gif"), null, value);
            // A null result from a cancelled dialog leaves the file unchanged. Otherwise the value
            // is written to whichever parser type the subject is, and the groups are rebuilt to
            // show it.
            if (newVal!=null) {
                if (subject instanceof AppliedBioParser)
                    ((AppliedBioParser)subject).setSampleName(newVal);
                else if (subject instanceof SCFParser)
                    ((SCFParser)subject).setComment("NAME", newVal);

                refresh();
            }
        } else if (e.getActionCommand().equals("Comments")) {
            String value = "";

            try {
                if (subject instanceof AppliedBioParser)
                    value = ((AppliedBioParser)subject).getComment();
                else if (subject instanceof SCFParser)
                    value = ((SCFParser)subject).getComment("COMM");
                else if (subject instanceof FASTAParser)
                    value = ((FASTAParser)subject).getComments();
            } catch (IOException f) {
            }

            String newVal = (String)ErrorHandler.showInputDialog(this, "Enter new comments:", "Edit Comments", JOptionPane.INFORMATION_MESSAGE, IconManager.getInstance().getIcon("info.gif"), null, value);
            if (newVal!=null) {
                if (subject instanceof AppliedBioParser)
                    ((AppliedBioParser)subject).setComment(newVal);
                else if (subject instanceof SCFParser)
                    ((SCFParser)subject).setComment("COMM", newVal);
                else if (subject instanceof FASTAParser)
                    ((FASTAParser)subject).setComments(newVal);

                refresh();
            }
        }
    }

    /**
     * multiLine chooses a word-wrapping text area over a single-line field. Putting the caret at 0
     * keeps the start of long text in view, and the shared drop target lets drops onto the text
     * reach the viewer.
     */
    private JTextComponent getLabel(String text, boolean multiLine) {
        JTextComponent label = null;
        if (multiLine) {
            label = new JTextArea(text);
            ((JTextArea)label).setLineWrap(true);
            ((JTextArea)label).setWrapStyleWord(true);
        } else
            label = new JTextField(text);

        label.setOpaque(false);
        label.setEditable(false);
        label.setBorder(null);
        label.setCaretPosition(0);
        label.setDropTarget(Viewer.getInstance().getDropTarget());

        return label;
    }

    /**
     * Rebuilds the groups from subject, so it needs the non-null subject that setDetails sets.
     */
    public void refresh() {
        setProperties();
    }

    /**
     * Within this class only the edit buttons register this listener, so the source is cast to
     * JButton. The hand cursor shows while the pointer is over a button, and mouseExited restores
     * the default.
     */
    public void mouseEntered(MouseEvent e) {
        ((JButton)e.getSource()).setCursor(new Cursor(Cursor.HAND_CURSOR));

    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {

    }

    public void mouseReleased(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {
        ((JButton)e.getSource()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
}
