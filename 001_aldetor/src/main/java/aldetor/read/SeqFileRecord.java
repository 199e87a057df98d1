/*
 * Buffers a whole ABI or SCF sequencing file in memory, tells the two formats apart by the first
 * four bytes, and parses the called bases, any edited bases and the sample name in the
 * constructor. Trace arrays, run dates, machine, primer, comment, dye strengths, tube and first
 * peak are filled only when loadGraphData runs. Most lazy getters trigger it, and it caches the
 * result in a Trace so the reader is built once. Every offset taken from the file is checked
 * against the buffer by checkRange. An IOException during parsing leaves the type unknown, which
 * makes loadGraphData return false. Edits go through setSequence, which marks the record changed
 * and notifies property listeners.
 */
package aldetor.read;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * SeqFileRecord is a class which reads and stores all the relevant data
 * contained in sequencing data files (abi, scf). The data is loaded
 * sequentially, so SeqFileRecord provides quick access to sequence IDs
 * (file name, lookup ID, sample ID), and delays loading of trace graph
 * data for a later time. Trace reading is performed using the SeqRead
 * interface.
 *
 */

public class SeqFileRecord implements FileRecord
{
  /**
   * Taken from the static filenum counter when the record is built, so records get consecutive IDs
   * in creation order.
   */
  private Integer ID;
  private String sample, rundate, enddate, machine, primer, comment;
  private String filename, tube;
  /**
   * Dye strengths keep 0 unless the reader reports a non-negative value; maxval is the largest
   * sample over all four channels, set by loadGraphData.
   */
  private int Asig, Csig, Gsig, Tsig, peak, maxval;
  private Sequence sequence;
  private Trace trace;
  private byte type;
  private boolean changed;

  /**
   * Whole file contents, kept after parsing and handed out by getBuffer.
   */
  private ByteBuffer bb;
  /**
   * Stays null until the first addPropertyChangeListener call, so setSequence fires nothing before
   * then.
   */
  PropertyChangeSupport changeSupport;

  /**
   * Parsing only ever sets UNKNOWN, ABI or SCF; the other codes can only come from setType.
   */
  static final public byte TYPE_UNKNOWN = 0;
  static final public byte TYPE_ABI = 1;
  static final public byte TYPE_SCF = 2;
  static final public byte TYPE_TXT = 3;
  static final public byte TYPE_DB = 4;

  /**
   * Shared by every instance and bumped once per record.
   */
  static public int filenum = 0;

  /**
   * Parsing happens entirely in the constructor; the trace arrays and run metadata are read later,
   * on first demand. A stream that cannot be read or parsed leaves the type unknown, so no graph
   * is loaded from it.
   */
  public SeqFileRecord(InputStream input, String filename)
  {
    this.filename = filename;
    initialize();
    // The catch must reset type because the ABI or SCF branch assigns it before the checks that
    // can fail; sequence and sample may still hold whatever was parsed before the error.
    try {
      parseStream(input);
    }
    catch (IOException e) { type = TYPE_UNKNOWN; }
  }

  /**
   * Initialize the instance.
   */

  private void initialize()
  {
    // ID is read before the increment, so the first record gets 0.
    ID = new Integer(filenum);
    sequence = new Sequence();
    filenum += 1;
    type = TYPE_UNKNOWN;
    changed = false;
  }

  /**
   * Parse the file associated with the stream (abi or scf). Parsing
   * should happen sequentially.
   *
   * @param input InputStream
   * @throws IOException
   */

  private void parseStream(InputStream input) throws IOException
  {
    int fileType;
    DataInputStream dis;
    ByteArrayOutputStream baos;
    byte[] byteblock;

    dis = new DataInputStream(input);
    baos = new ByteArrayOutputStream();
    byteblock = new byte[1024];

    int bytesread = 0;
    // Reads to end of stream in 1 KB blocks; the stream is not closed here.
    while ((bytesread = dis.read(byteblock)) != -1) {
      baos.write(byteblock,0,bytesread);
    }

    bb = ByteBuffer.wrap(baos.toByteArray());
    // Fewer than four bytes makes checkRange throw, ending the parse with an unknown type.
    checkRange(0, 4);
    // ByteBuffer reads big-endian by default, so the signature and every header field below are
    // big-endian.
    fileType = bb.getInt();

    if (fileType == 1094863174) {
      type = TYPE_ABI;

      // The tag count is an int at 18 and the tag directory offset an int at 26, so 30 bytes must
      // exist.
      checkRange(0, 30);
      bb.position(18);
      int numTags = bb.getInt();
      bb.position(26);
      int tagBase = bb.getInt();
      // Each directory entry is 28 bytes; the long product keeps a large count from overflowing,
      // and a negative count fails the check.
      checkRange(tagBase, (long) numTags * 28);
      byte[] ctag = new byte[4];
      int dataLength, dataOffset;
      String tagName;

      int PLOC = 0;

      for (int i=0; i < numTags; i++) {
        bb.position(tagBase+(i*28));
        bb.get(ctag);
        int tagNum = bb.getInt();
        // The key is the four name bytes followed by the decimal tag number, e.g. name PBAS with
        // number 2 gives PBAS2.
        tagName = new String(ctag) + tagNum;

        if (tagName.equals("PBAS2")) {
          // From the number, the entry is read as 4 skipped bytes, the length, 4 more skipped
          // bytes, then the data offset.
          bb.position(bb.position()+4);
          dataLength = bb.getInt();
          bb.position(bb.position()+4);
          dataOffset = bb.getInt();
          checkRange(dataOffset, dataLength);
          bb.position(dataOffset);
          // Each byte is masked to 0..255 before widening, so high bytes do not become negative
          // chars.
          char[] ap = new char[dataLength];
          for (int j=0; j < dataLength; j++)
            ap[j] = (char) (bb.get()&0xFF);

          sequence.setSequence(ap);
        } else if (tagName.equals("PBAS1")) {
          bb.position(bb.position()+4);
          dataLength = bb.getInt();
          bb.position(bb.position()+4);
          dataOffset = bb.getInt();
          checkRange(dataOffset, dataLength);
          bb.position(dataOffset);
          char[] ap = new char[dataLength];
          for (int j=0; j < dataLength; j++)
            ap[j] = (char) (bb.get()&0xFF);
          // setEdited drops this array when it equals whatever called sequence is set at that
          // moment.
          sequence.setEdited(ap);
        }
        else if (tagName.equals("SMPL1")) {
          bb.position(bb.position()+4);
          // The stored length is reduced by one, and for string data the start moves one byte past
          // the offset, so the first byte of the block is skipped.
          int length = bb.getInt()-1;
          bb.position(bb.position()+4);
          if (length > 3) {  // must be string
            int sampleStart = bb.getInt()+1;
            checkRange(sampleStart, length);
            bb.position(sampleStart);

            char[] sample = new char[length];
            for (int j=0; j < length; j++)
              sample[j] = (char) (bb.get()&0xFF);
            this.sample = new String(sample);
          } else { // otherwise, is a number and must convert to proper char
            // With length 3 or less the name sits in the offset field itself: the int becomes its
            // minimal two's-complement bytes, the first is skipped and the next length bytes form
            // the name, e.g. length 2 with a four-byte array uses bytes 1 and 2.
            int sampleNumber = bb.getInt();
            BigInteger binaryNumber = new BigInteger("" + sampleNumber);
            ByteBuffer bb2 = ByteBuffer.wrap(binaryNumber.toByteArray());
            if (length < 0 || length > bb2.remaining() - 1)
              throw new IOException("Invalid sample name length");
            char[] samplenum = new char[length];
            bb2.position(bb2.position()+1);
            for (int j=0; j < length; j++)
              samplenum[j] = (char)(bb2.get()&0xFF);
            this.sample = new String(samplenum);
          }
        }
        else if (tagName.equals("PLOC1")) {
          bb.position(bb.position()+4);
          // The offset field is taken as the value itself and used only in the edited-length
          // comparison below.
          PLOC = bb.getInt();
        }
      }
      // check for alignment errors
      int seqlen = sequence.getSequence().length;
      int eseqlen = (sequence.getEdited() != null) ? sequence.getEdited().length : 0;

      if ((sequence.getEdited() != null) && (eseqlen != seqlen)) {
        // decide if it's weird or it's ploc
        if ((PLOC != 0) && (eseqlen == PLOC)) {
          // edited length matches PLOC1, leave it as is
        } else {
          // A shorter edited sequence not matching PLOC1 is right-aligned by front-padding with
          // spaces: seqlen 5 and eseqlen 3 give diff 2, so positions 0 and 1 are spaces and 2..4
          // hold edited 0..2; a longer one (negative diff) is left as is.
          int diff = seqlen - eseqlen;
          char[] orig = sequence.getEdited();
          if (diff > 0) {
            char[] nonalign = new char[seqlen];
            for (int i=0; i<seqlen; i++) {
              if (i<diff) {
                nonalign[i] = ' ';
              } else {
                nonalign[i] = orig[i-diff];
              }
            }
            sequence.setEdited(nonalign);
          }
        }
      }

    } else if (fileType == 779314022) {
      type = TYPE_SCF;
      checkRange(0, 40);
      char[] vchars = new char[4];
      for (int i=0; i < vchars.length; i++) {
        bb.position(36+i);
        vchars[i] = (char) (bb.get()&0xFF);
      }
      // The four bytes at 36..39 are parsed as a decimal, e.g. text 3.00 gives 3.0, which selects
      // the later layout.
      float version = Float.parseFloat(new String(vchars));

      bb.position(12);
      int numBases = bb.getInt();
      bb.position(24);
      int bases = bb.getInt();
      bb.position(28);
      int commentLength = bb.getInt();
      bb.position(32);
      int commentOffset = bb.getInt();

      // Before version 3 each base is a 12-byte record with the call byte at offset 8; from 3 on,
      // the calls are single bytes after numBases*8 bytes, so 9 bytes per base cover the region.
      checkRange(bases, (long) numBases * ((version < 3.0) ? 12 : 9));
      checkRange(commentOffset, commentLength);

      char[] ap = new char[numBases];

      if (version < 3.0) {
        for (int i=0; i < numBases; i++) {
          bb.position(bases+(i*12)+8);
          ap[i] = (char) (bb.get()&0xFF);
        }
      } else {
        for (int i=0; i < numBases; i++) {
          bb.position(bases+(numBases*8)+i);
          ap[i] = (char) (bb.get()&0xFF);
        }
      }

      sequence.setSequence(ap);

      char[] ch = new char[commentLength];
      int i = 0;
      bb.position(commentOffset);
      for (i=0; i < commentLength; i++)
        ch[i] = (char) (bb.get()&0xFF);

      String s = new String(ch);

      String[] data = s.split("\n");

      for (i=0; i < data.length; i++) {
        // A comment line starting with NAME and longer than four characters supplies the sample
        // minus the one character after the key, e.g. NAME=X1 gives X1.
        if ((data[i].length()>4)&&data[i].substring(0,4).equals("NAME"))
          sample = data[i].substring(5,data[i].length());
      }
    }
  }

  /**
   * Values are widened to long so offset+length cannot wrap; failures surface as IOException,
   * which the constructor turns into TYPE_UNKNOWN.
   */
  private void checkRange(long offset, long length) throws IOException
  {
    if (offset < 0 || length < 0 || offset + length > bb.limit())
      throw new IOException("Invalid offset or length in sequence file");
  }

  /**
   * Load the trace graph data associated with this FileRecord. Returns true
   * if successful, false otherwise.
   *
   * @return boolean
   */

  public boolean loadGraphData() {
    // A cached trace means everything was already read, so later calls do no work.
    if (trace != null)
      return true;
    else if ((trace == null) && ((type == TYPE_ABI)||(type == TYPE_SCF))) {
      // The reader is chosen by the parsed type; any other type returns false and leaves the trace
      // and metadata null.
      SeqRead read = (type == TYPE_ABI) ? new ABIRead(this) : new SCFRead(this);

      trace = new Trace(read.getATrace(), read.getCTrace(),
        read.getGTrace(), read.getTTrace(), read.getBaseCalls(false), read.getBaseCalls(true));

      rundate = read.getStartDate();
      enddate = read.getEndDate();
      machine = read.getMachine();
      primer = read.getPrimer();
      comment = read.getComment();

      // Negative strengths from the reader are ignored, leaving the earlier value, 0 by default.
      if (read.getAStrength() >= 0) Asig = read.getAStrength();
      if (read.getCStrength() >= 0) Csig = read.getCStrength();
      if (read.getGStrength() >= 0) Gsig = read.getGStrength();
      if (read.getTStrength() >= 0) Tsig = read.getTStrength();

      if (read.getTube() != null) tube = read.getTube();

      peak = read.getFirstPeak();

      int maxVals[] = new int[4];
      // SeqMath.max returns the index of the largest sample, so each entry is that channel's peak
      // height; e.g. peaks 900, 1200, 300, 800 make maxval 1200.
      maxVals[0] = trace.getATrace()[SeqMath.max(trace.getATrace())];
      maxVals[1] = trace.getCTrace()[SeqMath.max(trace.getCTrace())];
      maxVals[2] = trace.getGTrace()[SeqMath.max(trace.getGTrace())];
      maxVals[3] = trace.getTTrace()[SeqMath.max(trace.getTTrace())];

      maxval = maxVals[SeqMath.max(maxVals)];

      return true;
    } else return false;
  }

  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    if (changeSupport == null)
      changeSupport = new SwingPropertyChangeSupport(this);
    changeSupport.addPropertyChangeListener(propertyName, listener);
  }

  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    // Removing before any listener was added does nothing.
    if (changeSupport != null)
      changeSupport.removePropertyChangeListener(propertyName, listener);
  }

  // getters

  public byte getType() { return type; }
  public Integer getID() { return ID; }
  public String getName() { return filename; }
  public String getSample() { return sample; }
  public Sequence getSequence() { return sequence; }

  public void setSequence(char[] newsequence)
  {
    // Goes to the edited slot, leaving the original calls intact; changed is set even when
    // Sequence ignores an array equal to the original.
    sequence.setEdited(newsequence);

    changed = true;

    if (changeSupport != null) {
      // Old and new values are always false and true here, since changed was just set.
      changeSupport.firePropertyChange("sequence", !changed, changed);
    }
  }

  public boolean getChanged() { return changed; }
  public void setChanged(boolean b) { changed = b; }

  // delayed loading getters

  public void setType(byte newType) { type = newType; }
  public Trace getTrace() { loadGraphData(); return trace; }
  public String getMachine() { loadGraphData(); return machine; }
  public String getPrimer() { loadGraphData(); return primer; }
  public String getComment() { loadGraphData(); return comment; }
  public int getAStrength() { loadGraphData(); return Asig; }
  public int getCStrength() { loadGraphData(); return Csig; }
  public int getGStrength() { loadGraphData(); return Gsig; }
  public int getTStrength() { loadGraphData(); return Tsig; }
  /**
   * Non-positive peaks read as Unknown, including when no graph could be loaded and peak kept 0.
   */
  public String getFirstPeak() { loadGraphData(); if (peak <= 0) return "Unknown"; else return Integer.toString(peak); }
  public String getStartDate() { loadGraphData(); return rundate; }
  public String getEndDate() { loadGraphData(); return enddate; }

  public ByteBuffer getBuffer() { return bb; }
  /**
   * Unlike the getters above, these two do not call loadGraphData, so they return 0 and null until
   * something else has loaded it.
   */
  public int getMaxVal() { return maxval; }
  public String getTube() { return tube; }
}
