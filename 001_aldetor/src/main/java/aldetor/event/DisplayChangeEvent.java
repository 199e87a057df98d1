/*
 * Carries which display flag changed, and its new value, from DisplayAttributes to its listeners;
 * the AWT event id is always 0.
 */
package aldetor.event;

import java.awt.AWTEvent;

public class DisplayChangeEvent extends AWTEvent {

    private byte flag;
    private boolean value;

    public DisplayChangeEvent(Object source, byte flag, boolean value) {
        super(source, 0);
        this.flag  = flag;
        this.value = value;
    }
    public byte getFlag() {
        return flag;
    }
    public boolean getValue() {
        return value;
    }
}
