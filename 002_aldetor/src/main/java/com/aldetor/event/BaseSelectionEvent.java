/*
 * Swing event carrying a base selection change as the old and new int selection arrays, stored as
 * given without copying.
 */
package com.aldetor.event;

import java.awt.AWTEvent;

public class BaseSelectionEvent extends AWTEvent {
    
     private int [] oldSelection;
     private int [] newSelection;
     
    /** Creates a new instance of BaseSelectionEvent */
    public BaseSelectionEvent(Object source, int [] previousSelection, int [] newSelection) {
        // The AWTEvent id argument is fixed at 0 for every instance.
        super(source, 0);
        this.oldSelection = previousSelection;
        this.newSelection = newSelection;
    }
    
     public int [] getSelection() {
        return newSelection;
     }
     
     public int [] getPreviousSelection(){
        return oldSelection;
     }
}
