package com.aldetor.io;

import com.aldetor.event.FileListener;

import java.awt.datatransfer.Transferable;

/**
* <p><code>Parser</code> defines the behavior of all file parsing classes and is
* used for instantiating parsing objects.
*/

public interface Parser extends Transferable {

  /**
  * Verify that the specified file structure can be parsed by the parser.
  * @param resrc a <code>ReadResource</code> containing the file data to be
  * parsed.
  * @return true if the file structure is correct for reading by the parser,
  * otherwise false if the file should not be read.
  */

  public boolean isFileSupported(ReadResource resrc);

  /**
  * Get the description of this file formatting type (i.e. "SCF Files")
  * @return a human-readable description of the file type.
  */

  public String getDescription();

  /**
  * Get the standard file extension for this file type.
  * @return the standard file extension for this file type.
  */

  public String getExtensions();

  /**
  * Get the short file name of the opened file.
  * @return the short file name of the opened file.
  */

  public String getFileName();

  /**
  * Get the absolute file name of the opened file.
  * @return the absolute file name of the opened file.
  */

  public String getAbsoluteFileName();

  /**
   * Object already supplies toString, so this declaration adds no compile-time requirement for
   * implementations.
   */
  public String toString();

  /**
  * Add a <code>FileListener</code> for notificaton when the file is changed,
  * saved, or closed.
  * @param fl the <code>FileListener</code> to be notified of changes.
  */

  public void addFileListener(FileListener fl);

  /**
  * Remove a <code>FileListener</code> from notification lists for this
  * <code>Parser</code>.
  * @param fl the <code>FileListener</code> to remove.
  * @return true if the FileListener is removed correctly, otherwise false.
  */

  public boolean removeFileListener(FileListener fl);

}
