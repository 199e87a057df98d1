package com.aldetor.io;

import java.io.IOException;
import java.io.InputStream;

/**
* <p><code>ReadResource</code> defines the modes of access and reading methods
* for the resource a file parser is reading. This is similar to the
* <code>DataInput</code> interface in its access patterns.
*/

public interface ReadResource {

  /**
  * Set the current file position to the desired position.
  * @param position the position to reside at before the next read access is
  * initiated.
  */

  public void seek(int position) throws IOException;

  /**
  * Get the current position within this file.
  * @return the current position within this file.
  */

  public long position() throws IOException;

  /**
  * Skip the desired number of bytes within the current file.
  */

  public void skipBytes(int bytes) throws IOException;

  /**
  * Get the block of bytes of equivalent size starting from the pre-determined
  * <code>position()</code> within the file.
  */

  public void get(byte[] buffer) throws IOException;

  /**
  * Get one byte from the current position within the file.
  * @return one byte from the current position within the file.
  */

  public byte getByte() throws IOException;

  /**
  * Get one byte from the specified position within the file.
  * @param pos the desired position within the file to fetch a byte from.
  * @return one byte from the specified position within the file.
  */

  public byte getByte(int pos) throws IOException;

  /**
  * Get one short from the current position within the file.
  * @return one short from the current position within the file.
  */

  public short getShort() throws IOException;

  /**
  * Get one short from the specified position within the file.
  * @param pos the desired position within the file to fetch a byte from.
  * @return one short from the specified position within the file.
  */

  public short getShort(int pos) throws IOException;

  /**
  * Get one integer from the current position within the file.
  * @return one integer from the current position within the file.
  */

  public int getInt() throws IOException;

  /**
  * Get one integer from the specified position within the file.
  * @param pos the desired position within the file to fetch a byte from.
  * @return one integer from the specified position within the file.
  */

  public int getInt(int pos) throws IOException;

  /**
  * Get one float from the current position within the file.
  * @return one float from the current position within the file.
  */

  public float getFloat() throws IOException;

  /**
  * Get one float from the specified position within the file.
  * @param pos the desired position within the file to fetch a byte from.
  * @return one float from the specified position within the file.
  */

  public float getFloat(int pos) throws IOException;

  /**
  * Get one line from the current position within the file.
  */

  public String getLine() throws IOException;

  /**
  * Close the underlying file resource.
  */

  public void close() throws IOException;

  /**
  * @return the file name for this resource
  */

  public String getFileName();

  /**
  * @return the absolute file name for this resource
  */

  public String getAbsoluteFileName();

  /**
  * @return a new <code>InputStream</code> for this resource
  */

  public InputStream getInputStream();

}
