package netscape.javascript;

import java.applet.Applet;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Stand-in for the web page's window object that the browser's Java plug-in hands to an applet.
 * The one page function the applet calls, setHeight(n), sets the height of the host window that
 * holds the applet; any other script is printed.
 */
public class JSObject {

    private final Applet applet;

    private JSObject(Applet applet) {
        this.applet = applet;
    }

    public static JSObject getWindow(Applet applet) {
        return new JSObject(applet);
    }

    public Object eval(String script) {
        String s = script.trim();
        if (s.startsWith("setHeight(") && s.endsWith(")")) {
            int height = Integer.parseInt(s.substring("setHeight(".length(), s.length() - 1).trim());
            Window window = SwingUtilities.getWindowAncestor(applet);
            if (window != null) {
                window.setSize(window.getWidth(), height);
                window.validate();
            }
        } else {
            System.out.println("page script: " + s);
        }
        return null;
    }
}
