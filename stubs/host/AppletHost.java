package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Stand-in for the browser's Java plug-in, which hosts both applets: it creates the applet, hands
 * it the FILE parameter as it was given, shows it in a window and runs its life cycle.
 * Usage: AppletHost &lt;applet class&gt; &lt;FILE url&gt;
 */
public class AppletHost implements AppletStub {

    private final String file;
    private final JFrame frame;

    private AppletHost(String file, JFrame frame) {
        this.file = file;
        this.frame = frame;
    }

    /** Creates the applet, sets it up in a window and calls init() then start(). */
    public static Applet start(String appletClass, String fileUrl) throws Exception {
        Applet applet = (Applet) Class.forName(appletClass).getDeclaredConstructor().newInstance();
        JFrame frame = new JFrame(appletClass + " - " + fileUrl);
        applet.setStub(new AppletHost(fileUrl, frame));
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // as the plug-in does, a failure in the applet's teardown goes to the console
                try {
                    applet.stop();
                    applet.destroy();
                } catch (RuntimeException failure) {
                    System.err.println("applet teardown: " + failure);
                }
            }
        });
        frame.getContentPane().add(applet);
        frame.setSize(900, 500);
        // the page gives the applet its size before init, as the plug-in does
        applet.setSize(900, 470);
        frame.setVisible(true);
        applet.init();
        applet.start();
        frame.validate();
        return applet;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: AppletHost <applet class> <FILE url>");
            System.exit(2);
        }
        SwingUtilities.invokeAndWait(() -> {
            try {
                start(args[0], args[1]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    public boolean isActive() { return frame.isDisplayable(); }

    public URL getDocumentBase() { return getCodeBase(); }

    /** The folder of FILE, where FILE parses as a URL; null where it does not. */
    public URL getCodeBase() {
        try {
            return new URL(new URL(file), ".");
        } catch (Exception e) {
            return null;
        }
    }

    public String getParameter(String name) {
        return "FILE".equalsIgnoreCase(name) ? file : null;
    }

    public AppletContext getAppletContext() { return null; }

    public void appletResize(int width, int height) {
        frame.setSize(width, height);
    }
}
