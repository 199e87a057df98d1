package com.aldetor.event;

/*
 * Base selection listener interface
 */

public interface BaseSelectionListener {
    
    /* a method for responding to a change in the base selection of the 
       currently viewed electropherogram file 
     */
    public void selectionChanged(BaseSelectionEvent e);
}
