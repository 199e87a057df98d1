package aldetor.graph;

import aldetor.event.DisplayChangeEvent;
import aldetor.event.DisplayListener;
import aldetor.read.MutableTrace;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Column model that sizes each column to the width of its base in the
 * trace, or to a fixed width when minimized.
 *
 */
public class SeqColumnModel
   extends DefaultTableColumnModel
   implements DisplayListener
{
   int scale;
   int last;
   int[] base;
   boolean minimized;
   DisplayAttributes attributes;
   MutableTrace trace;

   /**
    * Creates a new <tt>SeqColumnModel</tt> that draws the table
    * using the specified trace and scaling access info.
    *
    * @param da an interface to the display attributes
    * @param tr the trace to use to determine the size of each column
    * @param sc the scale (in pixels) per base pair
    * @param ln the length of the trace
    * @param mi <tt>true</tt> if the view is minimized to SNPs
    */
   public SeqColumnModel(DisplayAttributes da, MutableTrace tr, int sc,
                               int ln, boolean mi)
   {
      attributes = da;
      attributes.addDisplayListener(this);
      trace = tr;
      // Column widths come from these base positions, so the array is fetched again whenever the
      // display changes.
      base = trace.getBase(attributes.isEdited()); // get fresh instance
      scale = sc;
      last = ln;
      minimized = mi;
   }

   /**
    * Add a column to the model by setting its size.
    *
    * @param c a column in the case of this class
    */
   public void addColumn(TableColumn c)
   {
      // Width is fixed here, once, as each column is added.
      sizeColumn(c);
      super.addColumn(c);
   }

   /**
    * Sizes the column; this method is called when the column is added
    * to the model. The column's size can be calculated fairly
    * trivially, using the scale times the difference between indexes
    * into the base calls. As pseudo-code:
    * <p>
    * <code>
    * width[i] = scale * (base[i] - base[i - 1])
    * </code>
    * <p>
    * When the view gets minimized each column is always 15 pixels
    * wide.
    *
    * @param c a column in the case of this class
    */
   private void sizeColumn(TableColumn c)
   {
      int col = c.getModelIndex();

      // which size?
      if(minimized)
      {
         c.setMinWidth(15);
         c.setPreferredWidth(15);
         c.setMaxWidth(15);
      }
      else
      {
         int size = 0;
         // Column 0 spans scan 0 to the first base. Column i spans base[i-1] to base[i]; e.g. base
         // positions 10 and 22 at scale 2 give 24 pixels. Any column past the last base runs to
         // the trace length, plus one pixel.
         if(col == 0)
         {
            // very first
            size = base[0] * scale;
         }
         else if(base.length > col)
         {
            // not last
            size = (base[col] - base[col - 1]) * scale;
         }
         else
         {
            // last
            size = (last - base[base.length - 1]) * scale + 1;
         }
         // Setting min, preferred and max to the same value keeps the table from resizing the
         // column.
         c.setMinWidth(size);
         c.setPreferredWidth(size);
         c.setMaxWidth(size);
      }
   }

   /**
    * Sets the size in pixels of each base.
    *
    * @param sc the new scale
    */
   public void setScale(int sc)
   {
      // Only columns sized after this call use the new scale.
      scale = sc;
   }

   /**
    * Fires a column change to everything that listens, which makes all
    * the renderers show the new amount of information.
    *
    * @param ex <tt>true</tt> if this table is in an expanded state,
    *           <tt>false</tt> otherwise
    */
   public void setExpanded(boolean ex)
   {
      minimized = !ex;
      fireColumnMarginChanged();
   }

   // DisplayAttributes listener

   /**
    * Sync this column's width to the new base position.
    *
    * @param e an edit event, ignored
    */
   public void displayChanged(DisplayChangeEvent e)
   {
      base = trace.getBase(attributes.isEdited());
      fireColumnMarginChanged();
   }
}
