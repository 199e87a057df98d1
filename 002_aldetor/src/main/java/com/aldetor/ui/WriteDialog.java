package com.aldetor.ui;

import com.aldetor.event.ErrorHandler;
import com.aldetor.io.Parser;
import com.aldetor.io.ParserFactory;
import com.aldetor.io.Writer;

import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * Saves a parser's file: to a file chosen in a save dialog, or back to where it was read from.
 */
public class WriteDialog {

    public WriteDialog(Frame frame, Parser parser, boolean chooseFile) {
        try {
            if (chooseFile) {
                JFileChooser chooser = new JFileChooser();
                chooser.setDialogTitle("Save " + parser.getFileName() + " as...");
                chooser.setFileFilter(ParserFactory.getInstance().getFileFilter(parser));
                if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
                    ((Writer) parser).write(chooser.getSelectedFile());
                }
            } else {
                ((Writer) parser).write();
            }
        } catch (IOException e) {
            ErrorHandler.error(frame, "Unable to save " + parser.getFileName(), e);
        }
    }
}
