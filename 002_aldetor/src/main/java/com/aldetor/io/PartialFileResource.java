package com.aldetor.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
* <p><code>PartialFileResource</code> wraps a <code>RandomAccessFile</code> as an
* <code>ReadResource</code> with accessor methods bounded by specified begin and
* end byte offsets.
*/

public class PartialFileResource extends FileResource {

  /**
   * start and end are absolute file offsets. end is the last readable byte, inclusive.
   */
  private int start;
  private int end;

  /**
  * Constructor - Builds a read-only resource from the specified file.
  * @param file the <code>File</code> to build the resource on.
  * @param start the byte position to begin reading the file.
  * @throws FileNotFoundException
  */

  public PartialFileResource(File file, int start) throws FileNotFoundException {
    // end defaults to the last byte, length minus one. The int cast requires the file to be
    // shorter than 2^31 bytes.
    this(file, start, (int)file.length() - 1);
  }

  /**
  * Constructor - Builds a read-only resource from the specified file.
  * @param file the <code>File</code> to build the resource on.
  * @param start the byte position to begin reading the file.
  * @param end the byte position of the last byte for reading.
  * @throws FileNotFoundException
  */

  public PartialFileResource(File file, int start, int end) throws FileNotFoundException {
    super(file);
    this.start = start;
    this.end = end;
  }

  /**
  * Set the current file position to the desired position.
  */

  public void seek(int position) throws IOException {
    // Positions are relative to start and clamped to end. For example, with start 100 and end 199,
    // seek(150) lands on absolute byte 199.
    raf.seek(Math.min(this.start + position, end));
  }

  /**
  * Get the current position within this file.
  * @return the current position within this file.
  */

  public long position() throws IOException {
    // Reports a position relative to start, matching seek.
    return raf.getFilePointer() - this.start;
  }

  /**
  * Get one byte from the specified position within the file.
  * @param pos the desired position within the file to fetch a byte from.
  * @return one byte from the specified position within the file.
  */

  public byte getByte(int pos) throws IOException {
    // Positioned reads add start but are not clamped to end as seek is. The inherited unpositioned
    // getters and skipBytes are not bounded either.
    raf.seek(pos + this.start);
    return raf.readByte();
  }

  /**
  * Get one short from the specified position within the file.
  * @param pos the desired position within the file to fetch a byte from.
  * @return one short from the specified position within the file.
  */

  public short getShort(int pos) throws IOException {
    raf.seek(pos + this.start);
    return raf.readShort();
  }

  /**
  * Get one integer from the specified position within the file.
  * @param pos the desired position within the file to fetch a byte from.
  * @return one integer from the specified position within the file.
  */

  public int getInt(int pos) throws IOException {
    raf.seek(pos + this.start);
    return raf.readInt();
  }

  /**
  * Get one float from the specified position within the file.
  * @param pos the desired position within the file to fetch a byte from.
  * @return one float from the specified position within the file.
  */

  public float getFloat(int pos) throws IOException {
    raf.seek(pos + this.start);
    return raf.readFloat();
  }

  /**
  * Get one line from the current position within the file.
  * @return one line from the current position within the file.
  */

  public String getLine() throws IOException {
    // Make sure this is still within the block that we are allowed to view
    long lineStart = super.position();
    if(lineStart >= end) return null;

    String line = super.getLine();
    // A line can run past end, because readLine stops only at a line break.
    if(super.position() > end) {
      // The line extends past the end of the block, so it is cut after the byte at end
      if(line == null || line.length() <= 0)
        line = null;
      else
        if(line.length() > end-lineStart+1)
          line = line.substring(0, (int)(end-lineStart+1));
      // Pins the pointer at end, so the check above returns null on the next call.
      super.seek(end);
    }
    return line;
  }

}
