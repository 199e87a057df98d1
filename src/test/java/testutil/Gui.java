package testutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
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

    /** True when a dialog with this title shows now. */
    public static boolean showing(String title) throws Exception {
        return edt(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return true;
            return false;
        });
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

    /** Clicks the button with this text in the dialog. */
    public static void click(JDialog d, String text) throws Exception {
        run(() -> button(d, text).doClick());
    }

    /** Types text into the dialog's first text field and presses OK. */
    public static void answer(String title, String text) throws Exception {
        JDialog d = dialog(title);
        run(() -> find(d, JTextField.class, f -> true).setText(text));
        click(d, "OK");
        idle();
    }

    /** Lets the event thread finish what is queued. */
    public static void idle() throws Exception {
        run(() -> { });
    }

    /** Disposes every window. */
    public static void closeAll() throws Exception {
        run(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
    }
}
