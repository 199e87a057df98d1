package com.aldetor;

import com.aldetor.event.AnalysisEvent;
import com.aldetor.event.AnalysisListener;
import com.aldetor.event.ErrorHandler;
import com.aldetor.io.Parser;
import com.aldetor.io.ParserFactory;
import com.aldetor.io.SequenceParser;
import com.aldetor.io.StreamResource;
import com.aldetor.io.TraceParser;
import com.aldetor.ui.Details;
import com.aldetor.ui.FSAFrame;
import com.aldetor.ui.FilePanel;
import com.aldetor.ui.Frame;
import com.aldetor.ui.FrameManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

/**
 * A dynamic web client used to display FSA files.
 */
public class Viewer extends JApplet implements AnalysisListener, ComponentListener {

    public static Viewer instance;

    /**
     * The parser containing information about the loaded file.
     */
    public Parser parser;

    /**
     * The viewer frame.
     */
    public Frame frame;

    private JSObject window;
	
    /**
     * Creates and initializes the applet.
     */
    public void init() {
        
        // Static, so the applet initialised most recently is the one getInstance returns.
        instance = this;
        // Handle on the hosting page's window; analysisPerformed uses it to run page script.
        window = JSObject.getWindow ( this );
        
        // set some standard colors
        UIManager.put("aldetor.selectionBackground", new Color(200, 200, 255));
        
        UIManager.put( "TaskPane.useGradient", Boolean.FALSE );
        // These colours are read from the look and feel active now, before setLookAndFeel below.
        // Values put into UIManager this way take precedence over look-and-feel defaults, so the
        // later switch keeps them.
        UIManager.put( "TaskPane.background", UIManager.getColor( "Panel.background" ) );
        UIManager.put( "TaskPaneGroup.background", Color.WHITE );
        UIManager.put( "TaskPaneGroup.titleBackgroundGradientStart", Color.LIGHT_GRAY );
        UIManager.put( "TaskPaneGroup.titleBackgroundGradientEnd", Color.LIGHT_GRAY );
        UIManager.put( "TaskPaneGroup.titleForeground", Color.BLACK );
        UIManager.put( "TaskPaneGroup.specialTitleBackground", UIManager.getColor( "Menu.selectionBackground" ) );
        UIManager.put( "TaskPaneGroup.specialTitleForeground", UIManager.getColor( "Menu.selectionForeground" ) );
        UIManager.put( "TaskPaneGroup.borderColor", Color.LIGHT_GRAY );
        UIManager.put( "TaskPaneGroup.titleOver", Color.GRAY );
        UIManager.put( "TaskPaneGroup.specialTitleOver", UIManager.getColor( "Menu.selectionBackground" ).brighter() );
        
        // we load the fsa from the file specified in the parameters
        try {
			// This shares the try with the file load, so a failure here skips loading and the
			// error label is shown.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            // The FILE parameter is used both as the URL to open and as the resource name. A
            // missing or malformed value throws, is reported, and leaves parser null.
            URL url = new URL(getParameter("FILE"));
            parser = ParserFactory.getInstance().getParser( new StreamResource(url.openStream(), getParameter("FILE")) );
        }  catch (Exception e) {
            ErrorHandler.error("Error loading file: ", e);
        }
        
        // we add the content of the file to the applet
        getContentPane().setLayout(new BorderLayout());
        
        // add the frame
        if ( parser != null && parser instanceof TraceParser ) {
		        // Only trace files get a frame; for sequence files or a failed load, frame stays
		        // null.
		        frame = FrameManager.getInstance().activate( (TraceParser)parser );
            // Only an FSAFrame reports analyses, which is what drives analysisPerformed.
            if ( frame instanceof FSAFrame ) {
                ((FSAFrame)frame).addAnalysisListener(this);
            }
		        getContentPane().add(frame, "Center");
        } else if ( parser != null && parser instanceof SequenceParser ) {
            FilePanel panel = new FilePanel();
            panel.setDetails( (Details)parser );
            getContentPane().add(panel, "Center");
        } else {
            getContentPane().add( new JLabel("<html><b><br><br><font color=red>ERROR:</font> Unable to load chromatogram file.</b></html>", SwingConstants.CENTER ), "Center" );
        }
        
        setVisible(true);
  
		// Component 0 is a JInternalFrame only in the trace case. For the panel or the label the
		// cast throws, and that exception is ignored on purpose.
		try {
			((JInternalFrame)getContentPane().getComponent(0)).setSelected(true);
        }
        catch (Exception e)  { /**/ }
    	
		// Focus lets key events reach processEvent, which forwards them to the frame.
		requestFocusInWindow();
    }

    /**
     * Informs the applet that it is being removed.
     */
    public void destroy() {
        // Tells FrameManager the frame is going away by passing it a synthetic COMPONENT_HIDDEN
        // event. Without a frame (a sequence file or a failed load) there is nothing to tell.
        if (frame != null)
            FrameManager.getInstance().eventDispatched(new ComponentEvent(frame, ComponentEvent.COMPONENT_HIDDEN));
    }

    /**
     * Returns the instance of the running Viewer.
     *
     * @return the running Viewer
     */
    public static Viewer getInstance() {
        return instance;
    }

    /**
     * Returns an array of open files.
     *
     * @param ignoreLoginStatus a boolean indicating if login should be ignored
     * @param checkForNew a boolean indicating if a check should be made for new
     *         files
     *
     * @return an array of open files
     */
    public Parser[] getFiles(boolean ignoreLoginStatus, boolean checkForNew) {
        // Always a one-element array holding parser, which may be null; both flags are ignored.
        return new Parser[]{parser};
    }
	
	/**
	 * <code>AnalysisListener</code> implementation.
	 * Re-sizes the window if needed.
	 */
    public void analysisPerformed (AnalysisEvent evt) {

        // Grows the page only while the applet is at most 500 pixels tall. The page must define a
        // setHeight function.
        if ( getHeight() <= 500 ) {

            window.eval ( "setHeight(800)");
        }
    }

    /**
     * Forwards key events to the frame.
     *
     * @param evt the event
     */
    protected void processEvent(AWTEvent evt) {
        // Every key event goes to the frame, when there is one, instead of the applet's own handling.
        if (evt instanceof KeyEvent && frame != null) {
            frame.dispatchEvent(evt);
        }
        else {
            super.processEvent(evt);
        }
    }

    /**
     * Implements the ComponentListener interface.
     *
     * @param evt the event
     */
    public void componentShown(ComponentEvent evt) {
    }
    /**
     * Implements the ComponentListener interface.
     */
    public void componentResized(ComponentEvent evt) {
    }
    /**
     * Implements the ComponentListener interface.
     */
    public void componentMoved(ComponentEvent evt) {
    }
    /**
     * Implements the ComponentListener interface to request the focus.
     */
    public void componentHidden(ComponentEvent evt) {
		requestFocus();
    }
}
