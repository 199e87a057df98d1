/*
 * Abstract base panel for the display types that gives each query and setter a neutral default: no
 * file, no SNP array, offset 0, not maximized, moves that report false, text mode true, and print
 * returning NO_SUCH_PAGE so nothing is printed unless a subclass overrides it.
 */
package aldetor.graph;

import aldetor.read.SeqFileRecord;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JPanel;

public abstract class dnaDisplay
	extends JPanel
	implements Printable { //Class to hold all the different type of displays
	public dnaDisplay() {}
	public boolean isText() {
		return true;
	}
	public int print(Graphics g, PageFormat pgFmt, int pageIndex) {
		return Printable.NO_SUCH_PAGE;
	}
	public SeqFileRecord getFile() {
		return null;
	}
	public boolean moveTo(String letter) {
		return false;
	}
	public boolean isMaximized() {
		return false;
	}
	public boolean moveTo(int value) {
		return false;
	}
	public void setOffset(int offset) {}
	public int getOffset() {
		return 0;
	}
	public int[] getSNP() {
		return null;
	}
	public void setSNP(int[] setArray) {}
}
