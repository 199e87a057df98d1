package com.aldetor.ui.fasta;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.ViewFactory;
import javax.swing.text.WrappedPlainView;

/**
 * Editor kit for sequence text: the view wraps the text at the pane's width.
 */
public class FASTAEditorKit extends DefaultEditorKit {

    public ViewFactory getViewFactory() {
        return WrappedPlainView::new;
    }
}
