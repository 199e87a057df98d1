package com.aldetor.io;

import java.io.IOException;

/**
* <p><code>SCFIndex</code> is a class for storing index information on the
* contents of an SCF file.
*/

public class SCFIndex {

  private int sampleSize;
  private int samplePos;
  private int baseSize;
  private int basePos;
  private int commentSize;
  private int commentPos;
  private byte version;
  private byte samplePrecision;

  /**
  * Constructor - Populates an <code>SCFIndex</code> using index fields within
  * the SCF file.
  */

  public SCFIndex(ReadResource resrc, int offset) throws IOException {
    // Each field is read at a fixed offset from offset, with one positioned read per field. Bytes
    // 0 to 3 and 16 to 23 are not read.
    sampleSize = resrc.getInt(offset + 4);
    samplePos = resrc.getInt(offset + 8);
    baseSize = resrc.getInt(offset + 12);
    basePos = resrc.getInt(offset + 24);
    commentSize = resrc.getInt(offset + 28);
    commentPos = resrc.getInt(offset + 32);
    // The stored byte is a character digit converted to its numeric value, so '3' gives 3. A
    // non-digit throws NumberFormatException.
    version = Byte.parseByte(Character.toString((char)resrc.getByte(offset + 36)));
    // Precision is stored as a 4-byte int and narrowed to a byte, which keeps only its low 8 bits.
    samplePrecision = (byte)resrc.getInt(offset + 40);
  }

  /**
  * Get the sample size (in samples).
  * @return the sample size (in samples).
  */

  public int getSampleSize() { return sampleSize; }

  /**
  * Get the sample start position (in file offset).
  * @return the sample start position (in file offset).
  */

  public int getSamplePosition() { return samplePos; }

  /**
  * Set the sample start position (in file offset).
  * @param pos the sample start position to set (in file offset).
  */

  public void setSamplePosition(int pos) { samplePos = pos; }

  /**
  * Get the base size (in bases).
  * @return the base size (in bases).
  */

  public int getBaseSize() { return baseSize; }

  /**
  * Get the base start position (in file offset).
  * @return the base start position (in file offset).
  */

  public int getBasePosition() { return basePos; }

  /**
  * Set the base start position (in file offset).
  * @param pos the base start position (in file offset).
  */

  public void setBasePosition(int pos) { basePos = pos; }

  /**
  * Get the comment size (in bytes).
  * @return the comment size (in bytes).
  */

  public int getCommentSize() { return commentSize; }

  /**
  * Get the comment start position (in file offset).
  * @return the comment start position (in file offset).
  */

  public int getCommentPosition() { return commentPos; }

  /**
  * Set the comment start position (in file offset).
  * @param pos the comment start position (in file offset).
  */

  public void setCommentPosition(int pos) { commentPos = pos; }

  /**
  * Get the version of the index structure for this SCF file.
  * @return the version of the index structure for this SCF file.
  */

  public byte getVersion() { return version; }

  /**
  * Set the version of the index structure for this SCF file.
  * @param v the version of the index structure for this SCF file.
  */

  public void setVersion(byte v) { version = v; }

  /**
  * Get the precision of the samples within this file.
  * @return the precision of the samples within this file.
  */

  public byte getPrecision() { return samplePrecision; }

}
