/*
 * Holds the edited, reverse and complement display flags and notifies registered DisplayListener
 * objects when one changes. Each setter fires only if the stored value actually differs. It sends
 * a DisplayChangeEvent tagged with one of the DISPLAY_ constants and the new state. Listeners run
 * synchronously on the setter's thread.
 */
package aldetor.graph;

import aldetor.event.DisplayChangeEvent;
import aldetor.event.DisplayListener;

import javax.swing.event.EventListenerList;

public class DisplayAttributes {

    /**
     * All three flags start false: reverse through its initialiser, the other two in the
     * constructor.
     */
    private boolean edited, complement, reverse=false;
    private EventListenerList listeners;
    /**
     * Keeps the most recently fired event; it is replaced before each fire.
     */
    private DisplayChangeEvent event;

    public static final byte DISPLAY_EDITED     = 0 ;
    public static final byte DISPLAY_REVERSE    = 1 ;
    public static final byte DISPLAY_COMPLEMENT = 2 ;
    public static final byte DISPLAY_REVCOMP    = 3 ;

    public DisplayAttributes() {
        this.complement = false;
        this.edited = false;
        listeners = new EventListenerList();
    }

    public boolean isEdited() {
        return edited;
    }
    public boolean isReverse() {
        return reverse;
    }
    public boolean isComplement() {
        return complement;
    }
    /**
     * True only when both flags are set; the combined mode has no stored state of its own.
     */
    public boolean isReverseComplement() {
        return reverse && complement;
    }
    public void setEdited(boolean state) {
        if (edited != state) {
            edited = state;
            event  = new DisplayChangeEvent(this, DISPLAY_EDITED, state);
            fireDisplayChange(event);
        }
    }
    public void setReverse(boolean state) {
        if (reverse != state) {
            reverse = state;
            event   = new DisplayChangeEvent(this, DISPLAY_REVERSE, state);
            fireDisplayChange(event);
        }
    }
    public void setComplement(boolean state) {
        if (complement != state) {
            complement = state;
            event      = new DisplayChangeEvent(this, DISPLAY_COMPLEMENT, state);
            fireDisplayChange(event);
        }
    }
    public void setReverseComplement(boolean state) {
        // Fires a single DISPLAY_REVCOMP event if either flag differs, rather than separate
        // reverse and complement events. For example, with reverse true and complement false,
        // setReverseComplement(true) sets both flags and fires once.
        if (reverse != state || complement != state) {
            reverse    = state;
            complement = state;
            event      = new DisplayChangeEvent(this, DISPLAY_REVCOMP, state);
            fireDisplayChange(event);
        }
    }
    public void addDisplayListener(DisplayListener listener) {
        listeners.add(DisplayListener.class, listener);
    }
    public void removeDisplayListener(DisplayListener listener) {
        listeners.remove(DisplayListener.class, listener);
    }
    private void fireDisplayChange(DisplayChangeEvent dce) {
        Object [] listeners = this.listeners.getListenerList();
        // EventListenerList stores alternating class and listener entries, so stepping back by two
        // from the end visits listeners in reverse order of registration.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i]==DisplayListener.class) {
                ((DisplayListener)listeners[i+1]).displayChanged(dce);
            }
        }
    }
}
