package aldetor.graph;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This renderer colors cells by base.
 *
 */
public class SeqCellRenderer
   extends DefaultTableCellRenderer
{
   /**
    * Creates and returns a component that will be used to paint the
    * table. Since SNPs can be highlighted too, and the cell may move,
    * the get() method is a convenient place to both create the
    * component and update its colors therein.
    *
    * @param t
    * @param v
    * @param isSelected
    * @param hasFocus
    * @param row
    * @param col
    */
   public Component getTableCellRendererComponent(JTable t, Object v,
                                                  boolean isSelected,
                                                  boolean hasFocus,
                                                  int row, int col)
   {
      // The superclass returns the same component for every cell, so each colour and tooltip set
      // here must be reset on every call.
      Component c = super.getTableCellRendererComponent(t, v, isSelected,
                                                        hasFocus, row, col);

      // color row
      ((DefaultTableCellRenderer)c).setBorder(new EmptyBorder(1, 1, 1, 1));
      // Selection takes precedence over the SNP highlight.
      if(isSelected)
      {
         c.setBackground((Color) UIManager.get("Table.selectionBackground"));
      }
      else if(highlightSNP(col))
      {
         c.setBackground(new Color(255, 200, 200));
      }
      else
      {
         c.setBackground(Color.white);
      }

      // Non-null values must be Characters, or the cast throws ClassCastException.
      if(v != null)
      {
         // color the font
         c.setForeground(SeqGraph.charColor(((Character) v).charValue()));
         ((JComponent) c).setToolTipText(String.valueOf(((Character) v)
                                                        .charValue()));
      }
      else
      {
         ((JComponent) c).setToolTipText(null);
      }
      return c;
   }

   /**
    * Determines if the specified column should be highlighted to
    * indicate a SNP candidate.
    *
    * @param col a model index
    *
    * @return <tt>true</tt> if the site should be highlighted,
    *         <tt>false</tt> otherwise
    */
   protected boolean highlightSNP(int col)
   {
      // The base class never highlights; subclasses override this to mark candidate columns.
      return false;
   }
}
