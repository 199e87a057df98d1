/*
 * Callback through which DisplayAttributes reports display flag changes.
 */
package aldetor.event;

import java.util.EventListener;

public interface DisplayListener extends EventListener {
    public void displayChanged(DisplayChangeEvent dce);
}
