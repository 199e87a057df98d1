package aldetor.graph;

import aldetor.event.DisplayChangeEvent;
import aldetor.event.DisplayListener;
import aldetor.read.MutableTrace;
import aldetor.read.SeqFileRecord;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * SeqGraph is the actual Trace graphing class. It paints itself to a
 * JPanel so that it can be attached to a JScrollPane. The A, C, G and T
 * traces are drawn as polylines, one arc per base call, with a
 * gridline after each base and a base number every fifth base.
 */
public class SeqGraph
   extends JPanel
   implements MouseListener, DisplayListener
{
   private SeqFileRecord record;
   private int[] aTrace;
   private int[] cTrace;
   private int[] gTrace;
   private int[] tTrace;
   private int[] base;
   private String sample;
   private String filename;
   private MutableTrace trace;
   private DisplayAttributes attributes;

   public int start;
   public int highlight;
   public byte HORIZONTAL_SCALE;
   public byte VERTICAL_SCALE;
   public static final byte DEFAULT_HSCALE = 2;
   public static final byte DEFAULT_VSCALE = 4;
   public static final int MIN_HEIGHT = 75; // minimum for image to be visible

   /**
    * Default constructor; does nothing.
    */
   public SeqGraph()
   {
      // do nothing
   }

   /**
    * Creates a new graph using the specified input file.
    *
    * @param record the input file to load the graph from
    * @param tr     the trace object to get this representation's data
    * @param da     an interface to the display attributes
    */
   public SeqGraph(SeqFileRecord record, MutableTrace tr,
                   DisplayAttributes da)
   {
      super(true); // double buffered
      highlight = -1;
      setMinimumSize(new Dimension(0, MIN_HEIGHT));
      HORIZONTAL_SCALE = DEFAULT_HSCALE;
      VERTICAL_SCALE = DEFAULT_VSCALE;
      this.filename = record.getName();
      this.record = record;
      this.start = 0;
      attributes = da;
      attributes.addDisplayListener(this);
      this.trace = tr;
      setArrays();
      this.sample = this.record.getSample();
      addMouseListener(this);
   }

   /**
    * Update the base call and trace arrays.
    */
   protected void setArrays()
   {
      base = trace.getBase(attributes.isEdited());
      aTrace = trace.getATrace();
      cTrace = trace.getCTrace();
      gTrace = trace.getGTrace();
      tTrace = trace.getTTrace();
   }

   /**
    * Paint the component to the specified graphics object, covering
    * the whole size of the panel.
    *
    * @param g a graphics <tt>Object</tt> to use when painting the component
    */
   public void paint(Graphics g)
   {
      super.paint(g);
      // Always repaints the full panel instead of only the clip area.
      paintComponent(g, 0, 0, getSize().width, getSize().height);
   }

   /**
    * The means by which to paint the components. Permits partial
    * refreshes. Will accepts two paramaters: the graphics object to
    * paint to, and the size and dimensions of the rectangular clip area
    * within which to confine any painting that takes place.
    *
    * @param graphics a graphics <tt>Object</tt> to use when painting the component
    * @param x x-location within the graphics object for painting to start
    * @param y y-location within the graphics object for painting to start
    * @param width maximum width to confine the painting within
    * @param height maximum height to confine the painting within
    */
   protected void paintComponent(Graphics graphics, int x, int y, int width,
                                 int height)
   {
      Graphics2D g2 = (Graphics2D) graphics;

      // use nice rendering hints
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                          RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                          RenderingHints.VALUE_STROKE_PURE);
      g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                          RenderingHints.VALUE_RENDER_QUALITY);

      // find max index of the graph to draw
      int maxindex = width / HORIZONTAL_SCALE;

      // paint new white background (for the additions)
      g2.setColor(Color.white);
      g2.fillRect(x, y, width, height);
      int sx = x; // start x location

      // .1 calculate first arc of trace, from 0 -- base[0]
      int initial = 0; // 0 -> base[0]
      int arclen;
      int[] a;
      int[] c;
      int[] g;
      int[] t;
      int[] ix;
      // The arc before the first base call is drawn only when the view starts at scan 0.
      if(start == 0)
      {
         // find relative x, y values of polyline
         arclen = base[initial];
         a = new int[(arclen + 1)];
         c = new int[(arclen + 1)];
         g = new int[(arclen + 1)];
         t = new int[(arclen + 1)];
         ix = new int[(arclen + 1)];
         for(int j = initial; j <= (initial + arclen); j++)
         {
            if(j < aTrace.length)
            {
               // Screen y grows downward, so signal is subtracted from the bottom edge; peaks
               // taller than the panel are clamped to the top. E.g. y 0, height 200, scale 4 and
               // signal 1000 gives -50, which is drawn at y.
               a[j - initial] = Math.max(y + height - aTrace[j] / VERTICAL_SCALE, y);
               c[j - initial] = Math.max(y + height - cTrace[j] / VERTICAL_SCALE, y);
               g[j - initial] = Math.max(y + height - gTrace[j] / VERTICAL_SCALE, y);
               t[j - initial] = Math.max(y + height - tTrace[j] / VERTICAL_SCALE, y);
               ix[j - initial] = sx + (j - initial) * HORIZONTAL_SCALE;
            }
         }

         // plot the polyline
         // vertical gridline after the first arc
         g2.setColor(new Color(230, 230, 230));
         g2.drawLine(ix[ix.length - 1] - 1, y, ix[ix.length - 1] - 1, y + height);

         // trace lines
         g2.setColor(charColor('A'));
         g2.drawPolyline(ix, a, a.length);
         g2.setColor(charColor('C'));
         g2.drawPolyline(ix, c, c.length);
         g2.setColor(charColor('G'));
         g2.drawPolyline(ix, g, g.length);
         g2.setColor(charColor('T'));
         g2.drawPolyline(ix, t, t.length);
         // Highlight 0 marks the lead-in arc; highlight i + 1 marks the arc that starts at
         // base[i].
         if(highlight == 0)
         {
            g2.setColor((Color) UIManager.get("Table.selectionBackground"));
            g2.fillRect(x, y, HORIZONTAL_SCALE, height);
         }

         sx += arclen * HORIZONTAL_SCALE;
      }

      // .2 repeat for all arcs of the chromatogram from *each*
      // base[] to base[]++
      for(int i = 0; i < base.length; i++)
      {
         initial = 0; // base[i] -> base[i]++
         // Arcs that start before the scrolled position are skipped and do not advance sx.
         if(base[i] >= start)
         {
            if(base[i] > (start + maxindex))
            {
               break;
            }

            // length of arc; the last arc runs to the end of the trace
            if((i + 1) < base.length)
            {
               arclen = (base[i + 1] - base[i]);
            }
            else
            {
               // The last arc runs to the final trace scan.
               arclen = (aTrace.length - base[base.length - 1] - 1);
            }

            // A zero-length arc, as when two calls share a position, draws nothing and leaves sx
            // unchanged.
            if((base[i] + arclen) >= start && (arclen > 0))
            {
               // paint new white background (for the additions)
               g2.setColor(Color.white);
               g2.fillRect(sx, y, (arclen * HORIZONTAL_SCALE), height);

               // find relative x, y values of polyline
               initial = base[i];
               a = new int[(arclen + 1)];
               c = new int[(arclen + 1)];
               g = new int[(arclen + 1)];
               t = new int[(arclen + 1)];
               ix = new int[(arclen + 1)];
               for(int j = initial; j <= (initial + arclen); j++)
               {
                  if(j < aTrace.length)
                  {
                     a[j - initial] = Math.max(y + height - aTrace[j] / VERTICAL_SCALE, y);
                     c[j - initial] = Math.max(y + height - cTrace[j] / VERTICAL_SCALE, y);
                     g[j - initial] = Math.max(y + height - gTrace[j] / VERTICAL_SCALE, y);
                     t[j - initial] = Math.max(y + height - tTrace[j] / VERTICAL_SCALE, y);
                     ix[j - initial] = sx + (j - initial) * HORIZONTAL_SCALE;
                  }
               }

               // if highlighted, draw highlighted graph selection
               if(highlight == (i + 1))
               {
                  g2.setColor((Color) UIManager.get("Table.selectionBackground"));
                  g2.fillRect(sx, y, HORIZONTAL_SCALE, height);
               }

               // vertical gridlines separating around each base
               g2.setColor(new Color(230, 230, 230));
               g2.drawLine(sx + (arclen * HORIZONTAL_SCALE) - 1, y,
                           sx + (arclen * HORIZONTAL_SCALE) - 1, y + height);

               // output to the polyline
               g2.setColor(charColor('A'));
               g2.drawPolyline(ix, a, a.length);
               g2.setColor(charColor('C'));
               g2.drawPolyline(ix, c, c.length);
               g2.setColor(charColor('G'));
               g2.drawPolyline(ix, g, g.length);
               g2.setColor(charColor('T'));
               g2.drawPolyline(ix, t, t.length);

               // print a number every 5
               if((i + 1) % 5 == 0)
               {
                  g2.setFont(g2.getFont().deriveFont(Font.PLAIN, 10));
                  g2.setColor(Color.black);
                  g2.drawString(Integer.toString(i + 1), sx, y + 10);
               }
               sx += arclen * HORIZONTAL_SCALE;
            }
         }
      }
      revalidate();
   }

   /**
    * Returns the color used for the specified base.
    *
    * @param c a base in the sequence
    * @return the color of the base
    */
   public static Color charColor(char c)
   {
      // Case-insensitive; any other character is drawn black, the same as G.
      switch(Character.toUpperCase(c))
      {
         case 'A':
            return new Color(0, 150, 0); // green
         case 'C':
            return Color.blue; // blue
         case 'G':
            return Color.black; // black
         case 'T':
            return Color.red; // red
      }

      return Color.black;
   }

   /**
    * Returns the trace positions of the base calls.
    *
    * @return an integer vector of calls
    */
   public int[] getBaseCalls()
   {
      return base;
   }

   /**
    * Gets a pointer to the horizontal scale of this graph object.
    *
    * @return the horizontal scale as a <tt>byte</tt>
    */
   public byte getHorizScale()
   {
      return HORIZONTAL_SCALE;
   }

   // MouseListener implementation

   /**
    * When the user clicks in the graph panel, activate the base
    * nearest to the click.
    *
    * @param e the mouse press event instance
    */
   public void mouseClicked(MouseEvent e)
   {
      // Converts the pixel offset to a scan index, e.g. x 40 at scale 2 with start 100 gives scan
      // 120.
      int pos = e.getPoint().x / HORIZONTAL_SCALE + start;
      int bas = trace.baseAt(pos);
      // A click that maps to no base selects base 0.
      if(bas < 0)
      {
         bas = 0;
      }
      ((dnaGraph)getParent().getParent()).highlight(bas);
   }

   /**
    * Repaint when an edit is made or retracted.
    *
    * @param e a state event
    */
   public void displayChanged(DisplayChangeEvent e)
   {
      setArrays();
      repaint();
   }

   /**
    * Get the length of the trace.
    *
    * @return the number of scans
    */
   public int getLength()
   {
      return trace.getTraceLength();
   }

   /**
    * Get the encapsulated trace.
    *
    * @return the trace model
    */
   public MutableTrace getTrace()
   {
      return trace;
   }

   /** Not used. @param e an event */
   public void mouseEntered(MouseEvent e)
   {}
   /** Not used. @param e an event */
   public void mouseExited(MouseEvent e)
   {}
   /** Not used. @param e an event */
   public void mousePressed(MouseEvent e)
   {}
   /** Not used. @param e an event */
   public void mouseReleased(MouseEvent e)
   {}
}
