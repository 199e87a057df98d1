package testutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives Swing from the tests: runs code on the event thread, waits for the dialogs it opens and
 * answers them as a user would.
 */
public class Gui {

    public static <T> T edt(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    public static void run(Runnable r) throws Exception {
        edt(() -> { r.run(); return null; });
    }

    /** Starts an action that opens a modal dialog; it returns once the dialog has closed. */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** Waits for a showing dialog with this title. */
    public static JDialog dialog(String title) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JDialog d = edt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                        return (JDialog) w;
                return null;
            });
            if (d != null) return d;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog \"" + title + "\"");
    }

    public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> p) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && p.test(type.cast(c))) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type, p));
        }
        return found;
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
        List<T> found = all(root, type, p);
        if (found.isEmpty()) throw new AssertionError("no " + type.getSimpleName() + " found");
        return found.get(0);
    }

    public static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** The menu item with this text anywhere in the menu bar. */
    public static JMenuItem item(JMenuBar bar, String text) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenuItem found = item(bar.getMenu(i), text);
            if (found != null) return found;
        }
        throw new AssertionError("no menu item " + text);
    }

    private static JMenuItem item(JMenu menu, String text) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
            if (c instanceof JMenu && item((JMenu) c, text) != null) return item((JMenu) c, text);
        }
        return null;
    }

    /** Clicks the button with this text in the dialog. */
    public static void click(JDialog d, String text) throws Exception {
        run(() -> button(d, text).doClick());
        idle();
    }

    /** Types text into the dialog's first text field and presses OK. */
    public static void answer(String title, String text) throws Exception {
        JDialog d = dialog(title);
        run(() -> find(d, JTextField.class, f -> true).setText(text));
        click(d, "OK");
        idle();
    }

    /** Picks the file in the chooser of the dialog with this title and approves it. */
    public static void choose(String title, File file) throws Exception {
        JDialog d = dialog(title);
        run(() -> {
            JFileChooser chooser = find(d, JFileChooser.class, c -> true);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        idle();
    }

    /** Renders every page a Printable gives for the format and returns how many there were. */
    public static int printedPages(Printable printable, PageFormat pf) throws Exception {
        int pages = 0;
        while (pages < 100) {
            BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = page.createGraphics();
            // a printer job clips to the imageable area
            g.setClip((int) pf.getImageableX(), (int) pf.getImageableY(), (int) pf.getImageableWidth(), (int) pf.getImageableHeight());
            int index = pages;
            if (edt(() -> printable.print(g, pf, index)) != Printable.PAGE_EXISTS) break;
            pages++;
        }
        return pages;
    }

    /** Lets the event thread finish what is queued. */
    public static void idle() throws Exception {
        run(() -> { });
    }

    /**
     * Closes every window as a user would, so the host stops and destroys its applet; the next
     * applet gets a key focus manager of its own, as each applet page had in the plug-in.
     */
    public static void closeAll() throws Exception {
        run(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isDisplayable()) w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                w.dispose();
            }
            KeyboardFocusManager.setCurrentKeyboardFocusManager(null);
        });
    }
}
