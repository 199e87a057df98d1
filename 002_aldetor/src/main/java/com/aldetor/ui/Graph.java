/*
 * Plots a parser's numbered traces as coloured polylines with axes. On screen it draws through a
 * cached offscreen image; for printing it implements Printable and Doc. paintComponent rebuilds
 * the image only after setDirty or a size change, then copies it to the screen; VectorGraphics
 * targets skip the buffer. paintGraph clears the area, draws the traces and then the axes, and
 * both drawing steps take their pixel scale from the two zoom-factor methods applied to the clip
 * bounds. print temporarily changes START and the zoom levels so it can stack many rows per page,
 * then restores them.
 */
package com.aldetor.ui;

import com.aldetor.event.SettingsEvent;
import com.aldetor.event.SettingsListener;
import com.aldetor.io.TraceParser;
import com.aldetor.util.Settings;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Arrays;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.attribute.DocAttributeSet;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;

import org.freehep.graphics2d.VectorGraphics;

public class Graph extends JPanel
    implements MouseMotionListener, Printable, Doc, SettingsListener {
    protected TraceParser parser;
    protected FontMetrics metrics;
    /**
     * Margins around the plot area: the left one holds the intensity labels, the bottom one the
     * tick marks and sample numbers.
     */
    protected int LEFT_PAD = 45;
    protected int RIGHT_PAD = 0;
    protected int BOTTOM_PAD = 25;
    protected int TOP_PAD = 0;
    /**
     * Used as a divisor, not a percentage of pixels: the screen width shows traceLength /
     * H_ZOOM_PCT samples, so 40 shows a fortieth of the trace and 1 shows all of it.
     */
    protected int H_ZOOM_PCT;
    /**
     * Interpolates the intensity range shown over the plot height, from MAX_HEIGHT at 0 down to
     * MIN_HEIGHT at 100.
     */
    protected int V_ZOOM_PCT;
    /**
     * Space above the printed rows; the band below PRINT_HEADER_RESERVED holds the page header.
     */
    protected int PRINT_HEADER = 40;
    protected int PRINT_HEADER_RESERVED = 20;
    protected int MAX_HEIGHT = 1600;
    protected int MIN_HEIGHT = 400;
    protected Point mousePosition;
    /**
     * Index of the sample drawn at the left edge of the plot. In reverse-complement mode it counts
     * from the trace's end.
     */
    protected int START = 0;
    protected boolean displayRawTrace = false;
    protected boolean drawTraceNumbers = true;
    protected boolean reverseComplement = false;
    /**
     * One flag per trace, indexed by trace number minus one.
     */
    protected boolean[] drawTrace;
    protected BufferedImage offscreen;
    private boolean isDirty = false;
    /**
     * While set, paintComponent keeps showing the old buffer instead of rebuilding it.
     */
    protected ProgressMonitor printMonitor;

    public Graph(TraceParser parser) {
        // The summary setting forces zoom 1 so the whole trace fits; otherwise stored zooms apply,
        // with defaults 40 and 25. A non-numeric stored value makes parseInt throw.
        this(parser,
            Settings.getInstance().getBoolean("/xplorer/graph/summary", false)
                ? 1
                : (Settings.getInstance().get("/xplorer/graph/hzoom").length() > 0)
                    ? Integer.parseInt(Settings.getInstance().get("/xplorer/graph/hzoom")) : 40,
            (Settings.getInstance().get("/xplorer/graph/vzoom").length() > 0)
                ? Integer.parseInt(Settings.getInstance().get("/xplorer/graph/vzoom")) : 25);
    }

    public Graph(TraceParser parser, int hZoom, int vZoom) {
        //Double Buffered
        super(true);
        addMouseMotionListener(this);

        this.parser = parser;

        // Trace 1's length stands for every trace; if the processed data is empty, raw data is
        // shown instead.
        if (this.parser.getTraceLength(1) == 0) {
            displayRawTrace = true;
        }

        drawTrace = new boolean[this.parser.getNumberOfTraces()];
        Arrays.fill(drawTrace, true);

        // Uses the component's font as it is at construction; axis labels are measured with these
        // metrics from then on.
        metrics = getFontMetrics(getFont());
        setHorizontalZoom(hZoom);
        setVerticalZoom(vZoom);
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        setFocusable(true);
        setLayout(null);
        Settings.getInstance().addSettingsListener(this);
    }

    /**
     * Displays a graphical representation of a sequence.  If given
     * a VectorGraphics object, draws the graph and axes.  If given
     * any other object creates-if neccessary-and uses the buffered
     * graphic offscreen to draw itself.
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Size of the area inside the insets, compared with the buffer to detect a resize.
        int xSize = getWidth() - getInsets().left - getInsets().right;
        int ySize = getHeight() - getInsets().top - getInsets().bottom;

        //Nothing to draw.
        if ((parser == null) || (getHeight() == 0) || (getWidth() == 0)) {
            super.paintComponent(g);

            return;
        }

        if (g instanceof VectorGraphics) {
            paintGraph(g);
        } else {
            //Calculate the graph's dimensions and repaint the offscreen buffer.
            if ((printMonitor == null) &&
                (isDirty || (offscreen == null) || (ySize != offscreen.getHeight()) ||
                    (xSize != offscreen.getWidth()))) {
                repaintBuffer();
            }

            g.drawImage(offscreen, 0, 0, this);
        }
    }

    protected void paintGraph(Graphics g) {
        //Clear the background.
        clear(g);

        //Draw the traces.
        this.drawTraces(g);

        //Draw the axes.
        this.drawGuidelines(g);
        paintChildren(g);
    }

    private void repaintBuffer() {
        // Cleared before the early return, so a zero-size repaint still consumes the dirty flag.
        isDirty = false;

        //Nothing to paint.
        if ((parser == null) || (this.getHeight() == 0) || (this.getWidth() == 0)) {
            return;
        }

        //Calculate the size of the graph.
        int imageWidth = this.getWidth() - this.getInsets().left - this.getInsets().right;
        int imageHeight = this.getHeight() - this.getInsets().top -
            this.getInsets().bottom;

        //Create a new buffer if needed.
        if ((offscreen == null) || (offscreen.getWidth() != imageWidth) ||
            (offscreen.getHeight() != imageHeight)) {
            // The image has no alpha channel; clear paints it white before any drawing.
            offscreen = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        }

        //Paint the offscreen image.
        Graphics offGraphics = offscreen.createGraphics();
        // The drawing methods size everything from the clip bounds, so the clip must equal the
        // buffer size.
        offGraphics.setClip(0, 0, imageWidth, imageHeight);
        paintGraph(offGraphics);
        offGraphics.dispose();
    }

    protected void clear(Graphics g) {
        super.paintComponent(g);

        //clear the graph
        g.setColor(Color.WHITE);
        // Fills from the origin to the clip size, so on a row created by Graphics.create only that
        // row is cleared.
        g.fillRect(0, 0, g.getClipBounds().width, g.getClipBounds().height);
    }

    protected void drawTraces(Graphics g) {
        //The maximum length of a trace we can fit on the screen.
        int clipWidth = g.getClipBounds().width - LEFT_PAD - RIGHT_PAD;
        int clipHeight = g.getClipBounds().height - BOTTOM_PAD - TOP_PAD;
        int traceLength = displayRawTrace ? parser.getRawTraceLength(1)
                                          : parser.getTraceLength(1);

        //Size of n : 1
        float xZoomFactor = this.getHorizontalZoomFactor(g.getClipBounds().width);
        float yZoomFactor = this.getVerticalZoomFactor(g.getClipBounds().height);

        // Samples to draw: those that fit the width plus one, capped by those left after START.
        // Example: clip 645, plot width 600, 8000 samples, zoom 40 gives factor 3.0, so min(201,
        // 7999) = 201.
        int maxTraceLength = (int) Math.min(Math.ceil(clipWidth / xZoomFactor) + 1,
                traceLength - 1 - START);

        // Negative when START lies past the end of the trace.
        if (maxTraceLength < 0) {
            return;
        }

        //determine how many points to sample between at
        float sampling = Math.max(1, (float) maxTraceLength / (float) clipWidth);

        // Polyline point count, never more than the plot width in pixels.
        int spots = Math.min(maxTraceLength, (clipWidth));

        //maximum number of screen points each graph
        int[][] yTab = new int[parser.getNumberOfTraces()][];
        int[][] xTab = new int[parser.getNumberOfTraces()][];

        int[] buffer;

        for (int i = 0; i < yTab.length; i++) {
            if (!drawTrace[i]) {
                continue;
            }

            yTab[i] = new int[spots];
            xTab[i] = new int[spots];

            try {
                buffer = null;

                // Parser trace numbers start at 1, while the array index starts at 0.
                if (!reverseComplement) {
                    buffer = displayRawTrace
                        ? parser.getRawTrace(i + 1, START, maxTraceLength)
                        : parser.getTrace(i + 1, START, maxTraceLength);
                } else {
                    // Reads the mirrored window from the end and then reverses it. With 8000
                    // samples, START 0 and 201 points, it reads samples 7799 to 7999 and plots
                    // them last-first.
                    buffer = displayRawTrace
                        ? parser.getRawTrace(i + 1,
                            (traceLength - START - maxTraceLength), maxTraceLength)
                        : parser.getTrace(i + 1, (traceLength - START - maxTraceLength),
                            maxTraceLength);

                    int[] reverseBuffer = new int[buffer.length];
                    for (int j = buffer.length - 1, k = 0; j >= 0; j--, k++) {
                        reverseBuffer[k] = buffer[j];
                    }

                    buffer = reverseBuffer;
                }

                for (int x = 0; x < yTab[i].length; x++) {
                    //If we are zoomed out too much, we can't sample this point.
                    if (buffer.length <= (x * sampling)) {
                        continue;
                    }

                    //Draw the spot.
                    yTab[i][x] = Math.max(TOP_PAD,
                            (TOP_PAD + clipHeight) -
                            (int) (buffer[(int) (x * sampling)] * yZoomFactor));

                    // Horizontal position is the sample offset times pixels per sample, so with
                    // sampling above 1 the points still span the plot width.
                    xTab[i][x] = LEFT_PAD + (int) (x * sampling * xZoomFactor);
                }
            } catch (IOException e) {
                // If the read fails, the trace is drawn as a flat line along the top edge.
                Arrays.fill(yTab[i], 0);

                for (int x = 0; x < xTab[i].length; x++) {
                    xTab[i][x] = (int) (x * xZoomFactor);
                }
            }
        }

        //Render the tracefiles to the graph.
        for (int i = 0; i < yTab.length; i++) {
            if (!drawTrace[i]) {
                continue;
            }

            g.setColor(parser.getTraceColor(i + 1));
            g.drawPolyline(xTab[i], yTab[i], yTab[i].length);
        }

        //Length of the trace is less than what can be displayed.
        if (maxTraceLength < Math.ceil(clipWidth / xZoomFactor)) {
            g.setColor(Color.BLACK);
            g.fillRect(LEFT_PAD + (int) (maxTraceLength * xZoomFactor), TOP_PAD, 2, clipHeight);
        }
    }

    protected void drawGuidelines(Graphics g) {
        //Clip dimensions.
        int clipWidth = g.getClipBounds().width - LEFT_PAD - RIGHT_PAD;
        int clipHeight = g.getClipBounds().height - BOTTOM_PAD - TOP_PAD;

        float xZoomFactor = this.getHorizontalZoomFactor(g.getClipBounds().width);
        float yZoomFactor = this.getVerticalZoomFactor(g.getClipBounds().height);

        int traceLength = displayRawTrace ? parser.getRawTraceLength(1)
                                          : parser.getTraceLength(1);
        // From here on this holds the number of samples visible, not the trace length.
        traceLength = (int) Math.min(Math.ceil(clipWidth / xZoomFactor), traceLength - 1);

        //Draw the axis lines.
        g.setColor(Color.BLACK);

        //The vertical and the horizontal axis.
        g.drawLine(LEFT_PAD, TOP_PAD, LEFT_PAD, TOP_PAD + clipHeight);
        g.drawLine(LEFT_PAD, TOP_PAD + clipHeight, LEFT_PAD + clipWidth, TOP_PAD + clipHeight);

        //Spacing between the tick marks on the horizontal axis.
        int xGridSpacing = (1000 / H_ZOOM_PCT);
        int markLength = 5;

        // First multiple of the spacing at or after START, so labels stay on round numbers: START
        // 130 with spacing 25 starts at 150.
        int start = (int) Math.ceil((float) START / (float) xGridSpacing) * xGridSpacing;

        if (drawTraceNumbers) {
            for (int x = start; x < (START + traceLength); x += xGridSpacing) {
                int xVal = (int) (LEFT_PAD + ((x - START) * xZoomFactor));
                g.drawLine(xVal, TOP_PAD + clipHeight, xVal, TOP_PAD + clipHeight + markLength);

                String xLabel = Integer.toString(x);
                g.drawString(xLabel, xVal - (metrics.stringWidth(xLabel) / 2),
                    TOP_PAD + clipHeight + markLength + metrics.getHeight());
            }
        }

        //Draw the Vertical measures, as above.
        //Total amount to display based on the vertical Zoom.
        int realM = V_ZOOM_PCT < 25
            ? MAX_HEIGHT / 5
            : (V_ZOOM_PCT < 50)
                ? MAX_HEIGHT / 10
                : (V_ZOOM_PCT < 75) ? MAX_HEIGHT / 20
                                    : (V_ZOOM_PCT < 95) ? MAX_HEIGHT / 40
                                                        : (V_ZOOM_PCT < 97) ? MAX_HEIGHT / 75
                                                                            : MAX_HEIGHT / 150;

        int yGridSpacing;

        if (realM < 1000) {
            // Rounds up to whole hundreds, or whole thousands from 1000 upward: 160 becomes 200.
            yGridSpacing = (int) (Math.ceil(realM / 100.0f) * 100);
        } else {
            yGridSpacing = (int) (Math.ceil(realM / 1000.0f) * 1000);
        }

        int yStart = 0;
        // Intensity at the top of the plot. At vertical zoom 25 the range is 400 + 0.75 × 1200 =
        // 1300, so labels run 0, 200, … up to 1200.
        int yDisplay = (int) (clipHeight / yZoomFactor);

        for (int y = yStart; y < yDisplay; y += yGridSpacing) {
            int yVal = (TOP_PAD + clipHeight) - (int) (y * yZoomFactor);
            g.drawLine(LEFT_PAD - markLength, yVal, LEFT_PAD, yVal);

            String yLabel = Integer.toString(y);
            // Right-aligned 3 pixels left of the tick, with the baseline lowered so the text sits
            // roughly centred on it.
            g.drawString(yLabel, LEFT_PAD - markLength -
                metrics.stringWidth(yLabel) - 3, yVal + (int) (metrics.getHeight() / 2.5));
        }
    }

    public void setDirty() {
        isDirty = true;
    }

    public void setHorizontalZoom(int pct) {
        H_ZOOM_PCT = pct;
        setDirty();
    }

    public void setVerticalZoom(int pct) {
        V_ZOOM_PCT = pct;
        setDirty();
    }

    public int getVerticalZoom() {
        return V_ZOOM_PCT;
    }

    public int getHorizontalZoom() {
        return H_ZOOM_PCT;
    }

    public void setStart(int start) {
        START = start;
        setDirty();
    }

    public int getStart() {
        return START;
    }

    /**
     * Uses the full component width rather than the inset-adjusted size used for painting.
     */
    public int getEnd() {
        //Clip dimensions.
        int clipWidth = this.getWidth() - LEFT_PAD - RIGHT_PAD;
        float xZoomFactor = this.getHorizontalZoomFactor(getWidth());

        return (int) (START + (clipWidth / xZoomFactor));
    }

    public TraceParser getParser() {
        return parser;
    }

    public void setDisplayRawTrace(boolean flag) {
        //Can't do this now.
        if (flag && (parser.getRawTraceLength(1) == 0)) {
            return;
        }

        if (!flag && (parser.getTraceLength(1) == 0)) {
            return;
        }

        displayRawTrace = flag;
    }

    public static char complement(char ch) {
        // Case-insensitive: 'a' gives 'T'. Any other character comes back unchanged, in its
        // original case.
        switch (Character.toUpperCase(ch)) {
        case 'A':
            return 'T';

        case 'T':
            return 'A';

        case 'C':
            return 'G';

        case 'G':
            return 'C';

        default:
            return ch;
        }
    }

    public void setReverseComplement(boolean flag) {
        reverseComplement = flag;
        setDirty();
    }

    public boolean getReverseComplement() {
        return reverseComplement;
    }

    public boolean getDisplayRawTrace() {
        return displayRawTrace;
    }

    /**
     * traceType starts at 1, matching the parser's trace numbers.
     */
    public void setDisplayTrace(int traceType, boolean flag) {
        drawTrace[traceType - 1] = flag;
    }

    public Image getOffscreenBuffer() {
        return offscreen;
    }

    public void mouseDragged(MouseEvent me) {
    }

    public void mouseMoved(MouseEvent me) {
        Point oldPoint = mousePosition;
        mousePosition = me.getPoint();

        float xZoomFactor = this.getHorizontalZoomFactor(getWidth());
        float yZoomFactor = this.getVerticalZoomFactor(getHeight());

        // Inverts the drawing transform: with START 0 and factor 3.0, pointer x 345 gives sample
        // (345 − 45) / 3 = 100.
        int x = START + (int) ((mousePosition.x - LEFT_PAD) / xZoomFactor);
        int y = (int) ((getHeight() - BOTTOM_PAD - mousePosition.y) / yZoomFactor);

        this.setToolTipText(x + ", " + y);

        // Repaint redraws the cached buffer unless something set the dirty flag.
        repaint();
    }

    public void setPrintMonitor(ProgressMonitor monitor) {
        printMonitor = monitor;
    }

    /**
     * Pixels per sample. traceLength / H_ZOOM_PCT is integer division done before the float
     * conversion: 600 / (8000 / 40) = 3.0.
     */
    protected float getHorizontalZoomFactor(int x) {
        //The maximum traceLength we can fit on the screen.
        int traceLength = displayRawTrace ? parser.getRawTraceLength(1)
                                          : parser.getTraceLength(1);

        int clipWidth = x - LEFT_PAD - RIGHT_PAD;

        //Pixels per base pair;
        return clipWidth / (float) (traceLength / H_ZOOM_PCT);
    }

    protected float getVerticalZoomFactor(int y) {
        //Vertical zoom.
        float ph = MIN_HEIGHT + (((float) (100.0 - V_ZOOM_PCT) / (float) 100.0) *
            (MAX_HEIGHT - MIN_HEIGHT));

        return (y - TOP_PAD - BOTTOM_PAD) / ph;
    }

    public int print(Graphics g, PageFormat pf, int pageIndex) {
        //Print spooling monitor.
        if (printMonitor != null) {
            printMonitor
                .setNote("Spooling page " + (pageIndex + 1) + "...");
            printMonitor.setProgress(pageIndex);

            // Cancelling the monitor ends the job by reporting that the page does not exist.
            if (printMonitor.isCanceled()) {
                return Printable.NO_SUCH_PAGE;
            }
        }

        VectorGraphics vg = VectorGraphics.create(g);

        // Height of one printed row; with TOP_PAD 0 it is 75.
        int TRACE_HEIGHT = TOP_PAD + 75;

        //Save the zoom and offset, set things for the printer.
        int TMP_START = this.getStart();
        int TMP_HORIZ_ZOOM = this.getHorizontalZoom();
        int TMP_VERT_ZOOM = this.getVerticalZoom();

        //Very low zoom for printing.
        this.setHorizontalZoom(25);
        this.setVerticalZoom(10);

        float xZoomFactor = this.getHorizontalZoomFactor(vg.getClipBounds().width);
        float yZoomFactor = this.getVerticalZoomFactor(vg.getClipBounds().height);

        //Rows per page and bases per row.
        int rPerPage = (int) Math.floor((pf.getImageableHeight() - PRINT_HEADER) / TRACE_HEIGHT);
        // Samples per row rather than per page; when the clip width equals the imageable width,
        // this is about traceLength / 25.
        int bpPerPage = (int) Math.floor((pf.getImageableWidth() - LEFT_PAD) / xZoomFactor);

        // A page exists only while its first sample lies within the trace.
        if ((pageIndex * rPerPage) * bpPerPage >
                (displayRawTrace ? parser.getRawTraceLength(1)
                                 : parser.getTraceLength(1))) {
            this.setHorizontalZoom(TMP_HORIZ_ZOOM);
            this.setVerticalZoom(TMP_VERT_ZOOM);

            return Printable.NO_SUCH_PAGE;
        }

        //Translate to the correct start coordinates.
        vg.translate((int) pf.getImageableX(), (int) pf.getImageableY());

        //Clear the area of the traces.
        vg.setColor(Color.WHITE);
        vg.fillRect(0, 0, vg.getClipBounds().width, vg.getClipBounds().height);

        vg.setColor(Color.BLACK);
        vg.setFont(new Font(vg.getFont().getName(), Font.BOLD, 12));

        FontMetrics m = this.getFontMetrics(vg.getFont());
        vg.drawString(parser.getFileName(), 0, m.getHeight());

        //Draw the logo.
        Image logo = IconManager.getInstance().getIcon("xplorer.gif").getImage();

        try {
            MediaTracker mt = new MediaTracker(this);
            mt.addImage(logo, 0);
            // Blocks until the logo has loaded so that it appears in the vector output; an
            // interruption is ignored and drawing continues.
            mt.waitForID(0);
        } catch (java.lang.InterruptedException e) {
        }

        String xplorer = "aldeTor Xplorer";
        vg.drawString(xplorer,
            (int) (pf.getImageableWidth() - m.stringWidth(xplorer) - 10), m.getHeight());
        vg.drawImage(logo, (int) (pf.getImageableWidth() - m.stringWidth(xplorer) - 28),
            3, 16, 16, Color.WHITE, this);

        vg.drawLine(0, m.getHeight() + 5, (int) pf.getImageableWidth(), m.getHeight() + 5);

        vg.setFont(new Font(vg.getFont().getName(), Font.PLAIN, 10));
        // The header goes in the band between 20 and 40 points below the top, under the title
        // line.
        printHeader(vg.create(0, PRINT_HEADER_RESERVED, (int) pf.getImageableWidth(),
                PRINT_HEADER - PRINT_HEADER_RESERVED), pageIndex + 1, this.getPrintablePages(pf));

        int YPOS = PRINT_HEADER;
        int bpPos = ((pageIndex * rPerPage) * bpPerPage);
        int traceLength = displayRawTrace ? parser.getRawTraceLength(1)
                                          : parser.getTraceLength(1);

        //Iterate a page.
        for (int i = 0;
                (i < rPerPage) && ((bpPos + (bpPerPage * i)) <= traceLength);
                i++) {
            this.setStart(bpPos + (bpPerPage * i));
            Graphics row = vg.create(0, YPOS, (int) pf.getImageableWidth(), TRACE_HEIGHT);
            paintGraph(row);
            row.dispose();
            YPOS += TRACE_HEIGHT;
        }

        this.setStart(TMP_START);
        this.setHorizontalZoom(TMP_HORIZ_ZOOM);
        this.setVerticalZoom(TMP_VERT_ZOOM);

        return Printable.PAGE_EXISTS;
    }

    protected void printHeader(Graphics g, int pageNumber, int numPages) {
        FontMetrics m = this.getFontMetrics(g.getFont());

        //Draw a header
        g.setColor(Color.BLACK);

        int traceLength = displayRawTrace ? parser.getRawTraceLength(1)
                                          : parser.getTraceLength(1);

        g.drawString("Trace length: " + traceLength,
            0, m.getHeight());

        String pageNum = "Page " + pageNumber + " of " + numPages;
        g.drawString(pageNum, g.getClipBounds().width - m.stringWidth(pageNum) - 10,
            m.getHeight());
    }

    public int getPrintablePages(PageFormat pf) {
        //The vertical size of a trace (the plot and text) in a printed page.
        int TRACE_HEIGHT = TOP_PAD + 75;

        int maxSize = (displayRawTrace ? parser.getRawTraceLength(1)
                                       : parser.getTraceLength(1));
        // Row and width arithmetic matches print, so the page count agrees with the pages print
        // accepts.
        int recordsPerPage = (int) Math.floor((pf.getImageableHeight() - PRINT_HEADER) /
                TRACE_HEIGHT);

        //Count the number of bases per printed line.
        int savedHorizontalZoom = this.getHorizontalZoom();
        // Zoom 25 as in print; restoring it leaves the dirty flag set.
        this.setHorizontalZoom(25);

        float xZoomFactor = this.getHorizontalZoomFactor((int) pf.getImageableWidth());
        int mm = (int) Math.floor((pf.getImageableWidth() - LEFT_PAD) / xZoomFactor);

        this.setHorizontalZoom(savedHorizontalZoom);

        // Example: 8000 samples, 320 per row and 8 rows gives ceil(8000 / 320 / 8) = ceil(3.125) =
        // 4 pages.
        return (int) Math.ceil((double) maxSize / mm / recordsPerPage);
    }

    public void windowClosing(WindowEvent e) {
    }

    public void settingChanged(SettingsEvent e) {
    }

    //Doc implementation.
    public DocAttributeSet getAttributes() {
        return null;
    }

    /*
     * This is how we are implementing the Doc interface.
     */
    public DocFlavor getDocFlavor() {
        // Returning this flavor with getPrintData as this makes a print service call print() page
        // by page.
        return DocFlavor.SERVICE_FORMATTED.PRINTABLE;
    }

    public Object getPrintData() {
        return this;
    }

    public Reader getReaderForText() {
        return null;
    }

    public InputStream getStreamForBytes() {
        return null;
    }
}
