/*
 * Event with no payload besides its source, signalling a sequence change.
 */
package aldetor.event;

import java.awt.AWTEvent;

public class SequenceChangeEvent extends AWTEvent {

    public SequenceChangeEvent(Object source) {
        super(source, 0);
    }
}
