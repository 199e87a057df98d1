/*
 * Bundles screening criteria: which checks are selected, a begin and end range, whether the end is
 * locked, and the sec, slope and dev thresholds.
 */
package aldetor.graph;

public class ScreenConditions {

    public boolean secSel, slopeSel, devSel, noiseSel, lockEnd;
    public int begin, end;
    public int slope, dev;
    public double sec;

    public static final ScreenConditions SC_DEFAULT =
        new ScreenConditions(true, false, false, true, 1, Integer.MAX_VALUE, true, 40, 120, 200);

    public ScreenConditions(boolean secSel, boolean slopeSel, boolean devSel, boolean noiseSel,
                            int begin, int end, boolean lockEnd,
                            int sec, int slope, int dev) {
        this.secSel  = secSel;
        this.slopeSel= slopeSel;
        this.devSel  = devSel;
        this.noiseSel= noiseSel;
        this.begin   = begin;
        this.end     = end;
        this.lockEnd = lockEnd;
        // sec is passed as a percentage and stored as a fraction, so SC_DEFAULT's 40 becomes 0.4.
        this.sec     = ((double)sec) / 100.0;
        this.slope   = slope;
        this.dev     = dev;
    }
}
