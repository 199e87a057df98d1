package com.aldetor.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
* <p><code>FileResource</code> wraps a <code>RandomAccessFile</code> as an
* <code>ReadResource</code>.
*/

public class FileResource implements ReadResource {

  /**
   * Protected so subclasses can move this same file pointer directly, bypassing their own
   * overridden seek.
   */
  protected RandomAccessFile raf;
  private String fileName;
  private String absoluteFileName;

  /**
  * Constructor - Builds a read-only resource from the specified file.
  */

  public FileResource(File file) throws FileNotFoundException {
    // Mode "r" throws FileNotFoundException when the file does not exist or cannot be read.
    this.raf = new RandomAccessFile(file, "r");
    this.fileName = file.getName();
    this.absoluteFileName = file.getAbsolutePath();
  }

  /**
  * Set the current file position to the desired position.
  */

  public void seek(int position) throws IOException {
    raf.seek(position);
  }

  /**
  * Get the current position within this file.
  * @return the current position within this file.
  */

  public long position() throws IOException {
    return raf.getFilePointer();
  }

  /**
  * Skip the desired number of bytes within the current file.
  */

  public void skipBytes(int bytes) throws IOException {
    raf.skipBytes(bytes);
  }

  /**
  * Get the block of bytes of equivalent size starting from the current
  * position within the file.
  */

  public void get(byte[] buffer) throws IOException {
    // read may fill fewer than buffer.length bytes near end of file. The count is discarded, so
    // unfilled bytes keep their previous contents.
    raf.read(buffer);
  }

  /**
  * Get one byte from the current position within the file.
  * @return one byte from the current position within the file.
  */

  public byte getByte() throws IOException {
    return raf.readByte();
  }

  /**
  * Get one byte from the specified position within the file.
  * @param pos the desired position within the file to fetch a byte from.
  * @return one byte from the specified position within the file.
  */

  public byte getByte(int pos) throws IOException {
    // Positioned reads move the file pointer, so a following unpositioned read continues right
    // after this value.
    raf.seek(pos);
    return raf.readByte();
  }

  /**
  * Get one short from the current position within the file.
  * @return one short from the current position within the file.
  */

  public short getShort() throws IOException {
    // RandomAccessFile reads multi-byte values big-endian.
    return raf.readShort();
  }

  /**
  * Get one short from the specified position within the file.
  * @param pos the desired position within the file to fetch a byte from.
  * @return one short from the specified position within the file.
  */

  public short getShort(int pos) throws IOException {
    raf.seek(pos);
    return raf.readShort();
  }

  /**
  * Get one integer from the current position within the file.
  * @return one integer from the current position within the file.
  */

  public int getInt() throws IOException {
    return raf.readInt();
  }

  /**
  * Get one integer from the specified position within the file.
  * @param pos the desired position within the file to fetch a byte from.
  * @return one integer from the specified position within the file.
  */

  public int getInt(int pos) throws IOException {
    raf.seek(pos);
    return raf.readInt();
  }

  /**
  * Get one float from the current position within the file.
  * @return one float from the current position within the file.
  */

  public float getFloat() throws IOException {
    return raf.readFloat();
  }

  /**
  * Get one float from the specified position within the file.
  * @param pos the desired position within the file to fetch a byte from.
  * @return one float from the specified position within the file.
  */

  public float getFloat(int pos) throws IOException {
    raf.seek(pos);
    return raf.readFloat();
  }

  /**
  * Get one line from the current position within the file.
  */

  public String getLine() throws IOException {
    // readLine turns each byte into one char without charset decoding, and returns null at end of
    // file.
    return raf.readLine();
  }

  /**
  * Close the underlying file resource.
  */

  public void close() throws IOException {
    raf.getChannel().close();
    raf.close();
  }

  /**
  * @return the file name for this resource
  */

  public String getFileName() {
    return fileName;
  }

  /**
  * @return the absolute file name for this resource
  */

  public String getAbsoluteFileName() {
    return absoluteFileName;
  }

  /**
   * Opens a separate stream on the absolute path, so seek has no effect on it; the caller must
   * close it. Returns null when the file cannot be opened.
   */
  public InputStream getInputStream() {
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(new File(absoluteFileName));
    } catch(FileNotFoundException e) { }
    return fis;
  }

}
