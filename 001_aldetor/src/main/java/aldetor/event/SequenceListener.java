/*
 * Listener interface that receives a SequenceChangeEvent through sequenceChanged.
 */
package aldetor.event;

import java.util.EventListener;

public interface SequenceListener extends EventListener {
    public void sequenceChanged(SequenceChangeEvent sce);
}
