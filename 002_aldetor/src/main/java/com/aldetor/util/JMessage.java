package com.aldetor.util;

import java.awt.Component;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A modal message dialog that can also show the details of an error: the given text, or else the
 * stack trace of the Throwable, in a scrollable area.
 */
public class JMessage {

    /**
     * A width or height of -1 keeps the dialog's packed size. Options, initial value, details and
     * details title may each be null for none.
     *
     * @return the option chosen, or null when the dialog was closed
     */
    public static Object showMessageDialog(Component parent, Object message, String title, int messageType,
                                           int width, int height, Icon icon, Throwable t,
                                           Object[] options, Object initialValue, String details,
                                           String detailsTitle) {
        Object content = message;
        if (details == null && t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            details = trace.toString();
        }
        if (details != null) {
            JTextArea area = new JTextArea(details, 10, 50);
            area.setEditable(false);
            area.setCaretPosition(0);
            JScrollPane scroll = new JScrollPane(area);
            scroll.setBorder(BorderFactory.createTitledBorder(detailsTitle == null ? "Details" : detailsTitle));
            content = new Object[] {message, scroll};
        }

        JOptionPane pane = new JOptionPane(content, messageType, JOptionPane.DEFAULT_OPTION, icon, options, initialValue);
        JDialog dialog = pane.createDialog(parent, title);
        dialog.setResizable(true);
        if (width != -1 || height != -1) {
            Dimension size = dialog.getSize();
            dialog.setSize(width == -1 ? size.width : width, height == -1 ? size.height : height);
        }
        dialog.setVisible(true);
        dialog.dispose();

        return pane.getValue();
    }
}
