package aldetor.read;

public class SeqMath
{
  /**
   * Integer mean, truncated toward zero; an empty array throws ArithmeticException.
   */
  static public int mean(int[] values)
  {
    int mean = 0;

    for (int i=0; i < values.length; i++)
      mean += values[i];

    return mean/values.length;
  }

  static public int deviation(MutableTrace mt, char t, int x) {

    // Uses a 10-sample window starting 5 before x, clamped at 0, and computes sqrt(mean of squares
    // minus squared mean) on integer means. The squares are summed as long, so intensities in the
    // tens of thousands cannot overflow.
    int[] tBase = mt.getTraceChunk(t,Math.max(0,x-5),10);
    long tE2 = 0;

    for (int i=0; i < tBase.length; i++) {
      tE2 += (long)tBase[i]*tBase[i];
    }

    int tBaseMean = mean(tBase);
    double tBaseBar = Math.pow(tBaseMean,2);
    int tStandardDeviation = (int)Math.sqrt((double)(tE2/tBase.length)-tBaseBar);

    return tStandardDeviation;
  }

  /**
   * Least-squares slope over 5 samples, truncated to int; offset moves the window back up to 5
   * samples.
   */
  static public int slope(MutableTrace t, char s, int x, boolean offset)
  {
    int[] trace = t.getTraceChunk(s,(offset) ? Math.max(0,x-5) : x,5);

    double xy = 0, x1 = 0, x2 = 0, y = 0;

    for (int i=0; i < trace.length; i++) {
      xy += (x+i)*trace[i];
      x1 += x+i;
      x2 += (int)Math.pow((x+i),2);
      y += trace[i];
    }

    return (int)(((double)trace.length*xy-x1*y)/
      ((double)trace.length*x2-Math.pow(x1,2)));
  }

  /**
   * Returns the index of the first maximum, and 0 for an empty array.
   */
  static public int max(int[] values)
  {
    int maxIndex = 0;

    for (int i=0; i < values.length; i++)
      if (values[i] > values[maxIndex]) maxIndex = i;

    return maxIndex;
  }

  static public int min(int[] values)
  {
    int minIndex = 0;

    for (int i=0; i < values.length; i++)
      if (values[i] < values[minIndex]) minIndex = i;

    return minIndex;
  }
}
