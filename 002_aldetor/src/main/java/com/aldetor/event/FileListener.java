/*
 * Callbacks for a file being saved, changed or opened, each given a FileEvent.
 */
package com.aldetor.event;

public interface FileListener {
 
    public void fileSaved(FileEvent e);
    public void fileChanged(FileEvent e);
    public void fileOpened(FileEvent e);
}
