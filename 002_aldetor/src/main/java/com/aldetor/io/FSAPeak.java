package com.aldetor.io;

import java.io.IOException;

/**
* <p><code>FSAPeak</code> is a class for storing information on a peak within
* a peak channel. All information is read-only. This comes as a part of the
* ABI file format, and has nothing to do with the SCF format.
*/

public class FSAPeak {

  private int dataPoint;
  private int dataStart;
  private int dataEnd;
  private int peakArea;
  private int trace;
  private int peakHeight;
  private int startHeight;
  private int endHeight;
  private float peakSize;

  /**
  * Constructor - Builds a <code>FSAPeak</code> using index fields within the
  * ABI file.
  */

  public FSAPeak(ReadResource resrc, int trace, int offset) throws IOException {
    // Fields are read in their stored order and each read advances the position, so reordering
    // these lines shifts every later field. The record is 30 bytes long from offset
    // (4+2+4+4+2+2+4+4+4).
    resrc.seek(offset);
    dataPoint = resrc.getInt();       // 4 bytes
    // Heights are stored as 2-byte signed values and widened to int, so they range from -32768 to
    // 32767.
    peakHeight = resrc.getShort();    // 2 bytes
    dataStart = resrc.getInt();       // 4 bytes
    dataEnd = resrc.getInt();         // 4 bytes
    startHeight = resrc.getShort();   // 2 bytes
    endHeight = resrc.getShort();     // 2 bytes
    peakArea = resrc.getInt();        // 4 bytes
    // These 4 bytes lie between the area and the size; skipping them keeps peakSize aligned.
    resrc.skipBytes(4);               // 4 bytes NOT USED
    peakSize = resrc.getFloat();      // 4 bytes
    // The trace channel is not part of the record; the caller supplies it.
    this.trace = trace;
  }

  /**
  * Constructor - Builds a completeley specified <code>FSAPeak</code>.
  */

  public FSAPeak(int trace, int point, int peakHeight, int dataStart,
                 int dataEnd, int startHeight, int endHeight, int peakArea,
                 float peakSize) {
    this.trace = trace;
    this.dataPoint = point;
    this.peakHeight = peakHeight;
    this.dataStart = dataStart;
    this.dataEnd = dataEnd;
    this.startHeight = startHeight;
    this.endHeight = endHeight;
    this.peakArea = peakArea;
    this.peakSize = peakSize;
  }

  /**
  * Get the data point of highest intensity for this peak
  * @return the data point of highest intensity for this peak.
  */

  public int getPoint() { return dataPoint; }

  /**
  * Get the data point at the beginning of this peak.
  * @return the data point at the beginning of this peak.
  */

  public int getStart() { return dataStart; }

  /**
  * Get the data point at the end of this peak.
  * @return the data point at the end of this peak.
  */

  public int getEnd() { return dataEnd; }

  /**
  * Get the height of the peak.
  * @return the height of the peak.
  */

  public int getHeight() { return peakHeight; }

  /**
  * Get the height of the peak at the beginning.
  * @return the height of the peak at the beginning.
  */

  public int getStartHeight() { return startHeight; }

  /**
  * Get the height of the peak at the end.
  * @return the height of the peak at the end.
  */

  public int getEndHeight() { return endHeight; }

  /**
  * Get the area of the peak.
  * @return the area of the peak.
  */

  public int getArea() { return peakArea; }

  /**
  * Get the size of the peak.
  * @return the size of the peak.
  */

  public float getSize() { return peakSize; }

  /**
   * The size is the only field that can change after construction.
   */
  public void setSize(float newSize) { this.peakSize = newSize; }

  /**
  * Get the trace channel associated with the peak.
  * @return the trace channel associated with the peak.
  */

  public int getTrace() { return trace; }

  public String toString() {
    return "PEAK ["+trace+"]["+dataPoint+"]: start="+dataStart+",end="+dataEnd+",height="+peakHeight+",size="+peakSize;
  }

}
