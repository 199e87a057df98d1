/*
 * Prints a chromatogram as stacked rows under a header that names the chromat and its base count.
 * Each row is a strip of base letters above a slice of the SeqGraph trace. print composes one page
 * offscreen: for each row it moves graph.start to the row's first trace position, asks the graph
 * to paint, and then restores start. getPrintablePages estimates the page count from the same
 * geometry.
 */
package aldetor.graph;

import aldetor.read.MutableSequence;
import aldetor.read.SeqFileRecord;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

public class GraphPrint extends Component implements Printable {

    SeqFileRecord chromat;
    SeqGraph graph;
    DisplayAttributes attributes;

    static final int TABLE_HEIGHT   = 15;
    static final int HEADER_HEIGHT  = 25;
    static final int PADDING        = 1;

    /* width and height of one printed row (base table plus graph) */
    int PRINT_WIDTH, PRINT_HEIGHT;
    
    /* 
     * pass valid pageformat to get the width of the drawable area right.
     */
    public GraphPrint(SeqFileRecord chromat, SeqGraph graph, 
                      DisplayAttributes attributes, PageFormat pf) {
        this.chromat  = chromat;
        this.graph    = graph;
        this.attributes = attributes;

        // print computes charswide and sizes its row images from this stored width, not from the
        // PageFormat it receives.
        this.PRINT_WIDTH = (int)pf.getImageableWidth();

        // Of each row, TABLE_HEIGHT goes to the letters and PADDING is left below, so the graph
        // gets 91 - 15 - 1 = 75.
        this.PRINT_HEIGHT = 91;
    }

    public int print(Graphics g, PageFormat pf, int page) {

        int start, 
            tracelength, charswide, rowsperpage,
            PRINTPAGE_HEIGHT, i;

        start      = graph.start;
        tracelength = graph.getTrace().getTraceLength();
        // Trace positions per row; for example, a 540-wide area at scale 2 gives 270.
        charswide  = PRINT_WIDTH / graph.HORIZONTAL_SCALE;

        PRINTPAGE_HEIGHT =
            (int)pf.getImageableHeight() - HEADER_HEIGHT;
        // Rows that fit below the header; for example, an imageable height of 700 gives (700 - 25)
        // / 91 = 7.
        rowsperpage = PRINTPAGE_HEIGHT / PRINT_HEIGHT;

        BufferedImage buffgraph = 
            new BufferedImage((int)pf.getImageableWidth(), 
                              (int)pf.getImageableHeight(), 
                              BufferedImage.TYPE_INT_RGB);

        Graphics buffG = buffgraph.createGraphics();
        buffG.setColor(Color.white);
        buffG.fillRect(0, 0, PRINT_WIDTH, (int)pf.getImageableHeight());

        BufferedImage head = 
            new BufferedImage(PRINT_WIDTH, HEADER_HEIGHT, 
                              BufferedImage.TYPE_INT_RGB);

        Graphics headG = head.createGraphics();

        headG.setColor(Color.white);
        headG.fillRect(0, 0, PRINT_WIDTH, HEADER_HEIGHT);

        headG.setColor(Color.black);
        headG.setFont(g.getFont().deriveFont(Font.PLAIN, 12));

        headG.drawString("Chromat: " + chromat.getName(), 0, HEADER_HEIGHT / 2);
        headG.drawString("Total bases: " + 
            chromat.getSequence().getSequence().length, 0, HEADER_HEIGHT - 1);

        buffG.drawImage(head, 0, 0, PRINT_WIDTH, HEADER_HEIGHT, this);

        // First trace position of this page, since every earlier row consumed charswide positions;
        // with 270 per row and 7 rows, page 2 starts at 3780.
        int pagebasepadding = (charswide * rowsperpage) * page;

        i = 0;
        BufferedImage pagebuff = 
            new BufferedImage(PRINT_WIDTH, PRINT_HEIGHT, 
                              BufferedImage.TYPE_INT_RGB);
        Graphics2D pbG = pagebuff.createGraphics();

        while (i < rowsperpage) {

            // A page whose first row already starts past the trace end reports NO_SUCH_PAGE, which
            // stops printing.
            if (pagebasepadding <= tracelength) {

                pbG.setColor(Color.white);
                pbG.fillRect(0, 0, pagebuff.getWidth(), pagebuff.getHeight());

                paintFakeTable(pbG, pagebasepadding, PRINT_WIDTH, TABLE_HEIGHT);

                // SeqGraph paints from its start field, so start is moved here for each row and
                // restored after the loop.
                graph.start = pagebasepadding;

                graph.paintComponent(pbG, 0, TABLE_HEIGHT, 
                                          PRINT_WIDTH, 
                                          PRINT_HEIGHT - TABLE_HEIGHT - PADDING);

                // The post-increment places each row at i * PRINT_HEIGHT + HEADER_HEIGHT.
                buffG.drawImage(pagebuff, 0, 
                                          i++ * PRINT_HEIGHT + HEADER_HEIGHT, this);

                pagebasepadding += charswide;
            } else {
                if (i == 0)
                    return NO_SUCH_PAGE;
                else
                    break;
            }
        }

        g.drawImage(buffgraph, (int)pf.getImageableX(), 
                               (int)pf.getImageableY(), 
                               PRINT_WIDTH, 
                               (int)pf.getImageableHeight(), this);

        graph.start = start;

        return PAGE_EXISTS;
    }

    /**
     * Draws each called base whose trace position falls within the row. Each base gets a light
     * tick and its letter at (position - offset) * HORIZONTAL_SCALE, coloured by
     * SeqGraph.charColor.
     */
    private void paintFakeTable(Graphics g, int start, int width, int height) {

        MutableSequence seq = chromat.getSequence().getMutableSequence();
        seq.setAttributes(attributes);

        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);

        int traceLen = graph.getTrace().getTraceLength();
        int offset;

        /* shift back so the row does not run past the end of the trace */
        if (start + width / graph.HORIZONTAL_SCALE > traceLen)
            offset = traceLen - width / graph.HORIZONTAL_SCALE;
        else
            offset = start;

        int [] base = graph.getTrace().getBase();

        int base_count = width / graph.HORIZONTAL_SCALE;

        // base[i] and getFinal()[i] are read at the same index, so a letter is drawn at its called
        // base's trace position.
        for (int i = 0; i < base.length; i++) {
            int b = base[i];

            if (b >= offset && b < offset + base_count) {
                int x = (b - offset) * graph.HORIZONTAL_SCALE;
                g.setColor(new Color(230, 230, 230));
                g.drawLine(x, 0, x, height);

                g.setFont(g.getFont().deriveFont(Font.PLAIN, 12));
                char base_char = seq.getFinal()[i];
                g.setColor(SeqGraph.charColor(base_char));
                g.drawString(Character.toString(base_char), x, 14);
            }
        }
    }
    public int getPrintablePages(PageFormat pf) {
        // Uses the same geometry as print. For example, a trace length of 10000 at scale 2, a
        // width of 540 and 7 rows give 20000 / 540 / 7 ≈ 5.29, which rounds up to 6 pages.
        int rowsperpage = ((int)pf.getImageableHeight() - HEADER_HEIGHT) / PRINT_HEIGHT;
        double pages = 
            ((double)graph.getTrace().getTraceLength() * graph.HORIZONTAL_SCALE) / 
            PRINT_WIDTH / rowsperpage;

        return (int) Math.ceil(pages);
    }
}
