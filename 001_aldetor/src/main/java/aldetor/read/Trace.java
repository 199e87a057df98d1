/*
 * Holds the A, C, G and T channel sample arrays of a read together with original and edited
 * base-call arrays, whose entries are sample positions in those channels. Callers copy windows of
 * one channel with getTraceChunk and map a sample position back to a base index with baseAt.
 */
package aldetor.read;

public class Trace
{
  protected int[] A, C, G, T;
  protected int[] base, editedBase;

  public Trace(int[] A, int[] C, int[] G, int[] T, int[] base, int[] edited)
  {
    this.A = A;
    this.C = C;
    this.G = G;
    this.T = T;
    this.base = base;
    this.editedBase = edited;
  }

  public int[] getATrace() { return A; }
  public int[] getCTrace() { return C; }
  public int[] getGTrace() { return G; }
  public int[] getTTrace() { return T; }
  public int[] getBase(boolean e) { return e ? editedBase : base; }
  /**
   * Base numbers are 1-based here: b of 1 reads element 0.
   */
  public int getBase(boolean e, int b) { return e ? editedBase[b-1] : base[b-1]; }

  public int[] getTraceChunk(char t, int x, int span)
  {
    int[] trace = new int[span];

    switch (t) {
      // An unrecognised channel letter leaves the chunk all zeros; x+span past the channel end
      // makes arraycopy throw.
      case 'a': case 'A': System.arraycopy(A,x,trace,0,span); break;
      case 'c': case 'C': System.arraycopy(C,x,trace,0,span); break;
      case 'g': case 'G': System.arraycopy(G,x,trace,0,span); break;
      case 't': case 'T': System.arraycopy(T,x,trace,0,span); break;
    }

    return trace;
  }

  /**
   * Returns the index of the first call whose position is greater than x, or the last index when
   * none is; calls {10,20,30} give 1 for x 15 and 2 for x 35, while negative x or an empty array
   * gives -1.
   */
  public int baseAt(boolean edit, int x) {
    int[] basecalls = edit ? editedBase : base;
    if (x < 0) {
      return -1;
    } else {
      for (int i = 0; i < basecalls.length; i++) {
        if ((basecalls[i]-x) > 0 || (i == basecalls.length-1)) {
          return i;
        }
      }
    }
    return -1;
  }

  public int getTraceLength()
  {
    return A.length;
  }

  public MutableTrace getMutableTrace() {
    return new MutableTrace(this);
  }
}
