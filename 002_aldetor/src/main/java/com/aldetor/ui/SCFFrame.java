/*
 * Adds chromatogram controls to the inherited viewer frame: four trace toggles, an info button and
 * a summary toggle on a toolbar, base editing items in the inherited edit menu, and a Search menu.
 * All of these route through actionPerformed by action command, and any command it does not handle
 * falls through to the superclass. The frame also listens to the graph. Drags scroll the view, and
 * selection changes enable or disable Copy, Edit and Delete. Search and copy work on the displayed
 * orientation, reversing and complementing the parser's sequence when the graph shows the reverse
 * complement.
 */
package com.aldetor.ui;

import com.aldetor.Viewer;
import com.aldetor.event.BaseSelectionEvent;
import com.aldetor.event.BaseSelectionListener;
import com.aldetor.event.ErrorHandler;
import com.aldetor.io.SCFParser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/** Frame for SCF chromatogram file viewing, handles extra menus
 *  and toolbar. */

public class SCFFrame extends Frame implements MouseMotionListener, BaseSelectionListener
{
	private SCFParser parser;
	/**
	 * Copy, edit and delete start disabled and are switched by selectionChanged. findAgain is
	 * enabled after the first non-empty Find.
	 */
	private JMenuItem copy, edit, delete, insert, findAgain;
	/**
	 * Set only when the Find dialog returns a non-empty pattern, so it is non-null whenever
	 * findAgain is enabled.
	 */
	private String lastSearch; // for find again
	
	public SCFFrame(SCFParser parser)
	{
		super(parser);
		
		this.parser = parser;
		
		// Set up toolbar
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		
		JToggleButton buttonG = new JToggleButton(IconManager.getInstance().getIcon("toolbar-gb.gif"), true);
		// Each trace command is "trace." plus one letter; actionPerformed reads the letter at
		// index 6.
		buttonG.setActionCommand("trace.g");
		buttonG.addActionListener(this);
		toolbar.add(buttonG);
		
		JToggleButton buttonA = new JToggleButton(IconManager.getInstance().getIcon("toolbar-a.gif"), true);
		buttonA.setActionCommand("trace.a");
		buttonA.addActionListener(this);
		toolbar.add(buttonA);
		
		JToggleButton buttonT = new JToggleButton(IconManager.getInstance().getIcon("toolbar-t.gif"), true);
		buttonT.setActionCommand("trace.t");
		buttonT.addActionListener(this);
		toolbar.add(buttonT);
		
		JToggleButton buttonC = new JToggleButton(IconManager.getInstance().getIcon("toolbar-c.gif"), true);
		buttonC.setActionCommand("trace.c");
		buttonC.addActionListener(this);
		toolbar.add(buttonC);
		
		toolbar.add(Box.createHorizontalStrut(10));
		
		JButton info = new JButton("Chromat Info", IconManager.getInstance().getIcon("info-small.gif"));
		info.setActionCommand("file.info");
		info.addActionListener(this);
		toolbar.add(info);
		
		toolbar.add(Box.createHorizontalStrut(10));
		
		JToggleButton summary = new JToggleButton("Summary", IconManager.getInstance().getIcon("summary.gif"), false);
		summary.setActionCommand("summary");
		summary.addActionListener(this);
		toolbar.add(summary);
		
		getContentPane().add(toolbar, BorderLayout.PAGE_START);
		
		// Add menu items
		final int META_MASK = (Viewer.getInstance() instanceof JApplet ?
							   InputEvent.CTRL_MASK :
							   Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		
		copy = new JMenuItem("Copy Selected Bases");
		copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, META_MASK));
		copy.setActionCommand("edit.copy.bases");
		copy.addActionListener(this);
		copy.setEnabled(false);
		editMenu.add(copy);

		edit = new JMenuItem("Edit Base");
		edit.setActionCommand("edit.base");
		edit.addActionListener(this);
		edit.setEnabled(false);
		editMenu.add(edit);
		
		insert = new JMenuItem("Insert Base");
        if (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0)
            insert.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, META_MASK));
        else
            insert.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
		insert.setActionCommand("edit.insert");
		insert.addActionListener(this);
		// Unlike copy, edit and delete, insert is never disabled and selectionChanged does not
		// touch it.
		editMenu.add(insert);

		delete = new JMenuItem("Delete Base");
        if (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0)
            delete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, META_MASK));
        else
            delete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		delete.setActionCommand("edit.delete");
		delete.addActionListener(this);
		delete.setEnabled(false);
		editMenu.add(delete);
		
		JMenu searchMenu = new JMenu("Search");
		JMenuItem find = new JMenuItem("Find...", IconManager.getInstance().getIcon("toolbar-find.gif"));
		find.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, META_MASK));
		find.setActionCommand("search.find");
		find.addActionListener(this);
		searchMenu.add(find);
		
		findAgain = new JMenuItem("Find again");
		findAgain.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
		findAgain.setActionCommand("search.again");
		findAgain.addActionListener(this);
		findAgain.setEnabled(false);
		searchMenu.add(findAgain);
		
		// Shortcut to jump to next N
		JMenuItem findNextN = new JMenuItem("Next N");
		findNextN.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, META_MASK));
		findNextN.setActionCommand("search.nextn");
		findNextN.addActionListener(this);
		searchMenu.add(findNextN);
		
		JMenuItem goToBase = new JMenuItem("Go to base...");
		goToBase.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, META_MASK));
		goToBase.setActionCommand("search.goto");
		goToBase.addActionListener(this);
		searchMenu.add(goToBase);
		
		// Inserts Search just before whatever menu is currently last in the inherited bar.
		menuBar.add(searchMenu, menuBar.getMenuCount() - 1); // before the last menu
		
		graph.addMouseMotionListener(this); // for drag and scroll
		((SCFGraph) graph).addBaseSelectionListener(this); // for enabling copy of selected bases
	}
	
	/** Perform actions. */
	public void actionPerformed(ActionEvent e)
	{
        if (e.getActionCommand().equals("search.goto"))
        {
            Object in =
                ErrorHandler.showInputDialog(this,
                                             "Enter base number:",
                                             "Go to base",
                                             JOptionPane.QUESTION_MESSAGE,
                                             IconManager.getInstance().getIcon("find.gif"),
                                             null,
                                             null);

            if (in != null)
            {
                // The value -1 survives a parse failure, so the alert is shown and no selection or
                // scroll follows.
                int position = -1;

                try
                {
                    position = Integer.parseInt((String)in);
                }

                catch (NumberFormatException f)
                {
                    ErrorHandler.alert(this, "Invalid base number: " + in);
                }

                if (position >= 0)
                {
					// The user types a 1-based base number. With reverse complement on, it is
					// mirrored: with 100 bases, entering 5 gives index 4, which becomes 100-1-4 =
					// 95.
					--position;
					
					if (graph.getReverseComplement())
					{
						position = parser.getBaseLength() - 1 - position;
					}
					
					((SCFGraph) graph).setSelection(position, 1);
					scrollBaseToVisible(((SCFGraph) graph).getSelection()[0]);
				}
            }
        }
            
        else if (e.getActionCommand().equals("search.find") ||
				 e.getActionCommand().equals("search.nextn") ||
				 e.getActionCommand().equals("search.again"))
        {
            String target = null;
			
			if (e.getActionCommand().equals("search.find"))
			{
				JPanel panel = new JPanel();
				panel.setLayout(new BorderLayout());
				panel.add(new JLabel("Enter pattern to search for:",
									 SwingConstants.LEFT),
						  BorderLayout.NORTH);
							
				JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				southPanel.add(new JLabel("(IUB codes accepted)"));
							
				JButton iub = new JButton(IconManager.getInstance().getIcon("question_mark.gif"));
				iub.setActionCommand("IUB");
				iub.addActionListener(this);
				iub.setMargin(new Insets(0,0,0,0));
				iub.setBorder(null);
				southPanel.add(iub);
							
				panel.add(southPanel, BorderLayout.SOUTH);
							
				target = (String) ErrorHandler.showInputDialog(this,
															   panel,
															   "Find...",
															   JOptionPane.INFORMATION_MESSAGE,
															   IconManager.getInstance().getIcon("find.gif"),
															   null,
															   lastSearch);
							
				if (target == null || target.length() == 0) return;
							
				lastSearch = target;
				findAgain.setEnabled(true);
			}
			
			else if (e.getActionCommand().equals("search.again"))
			{
				target = lastSearch;
			}
			
			else
			{
				target = "N";
			}
			
			String search = null;
			
			try
			{
				// The whole sequence is read so the regex can span any range. In reverse
				// complement view it is reversed and each base complemented, so match offsets are
				// display positions.
				char[] sequence = parser.getSequence(0, parser.getSequenceLength());
				search = new String(sequence);
				
				if (graph.getReverseComplement())
				{
					StringBuffer reverse = new StringBuffer(search);
					reverse.reverse();
					
					for (int s=0;s<reverse.length();s++)
					{
						reverse.setCharAt(s, graph.complement(reverse.charAt(s)));
					}
									
					search = reverse.toString();
				}
				
			}
			
			catch (IOException f)
			{
				// reported below as unreadable sequence
			}
			
			// An IOException leaves search null, so a read failure and an empty sequence both end
			// here.
			if (search == null || search.length() == 0)
			{
				ErrorHandler.alert(this, "Unable to read sequence information.");
				return;
			}

			// Matching ignores case. The target is turned into a regex by getIUBRegex, so IUB
			// codes can match several bases.
			Pattern pattern = Pattern.compile(getIUBRegex(target), Pattern.CASE_INSENSITIVE);
			Matcher m = pattern.matcher(search);
			int found = -1;
			int start = 0;
			
			if (((SCFGraph) graph).getSelection().length > 0)
			{
				start = Math.max(((SCFGraph) graph).getSelection()[0], 0);
			}
			
			// The search starts one past the first selected base, so repeating a search moves on
			// rather than finding the same hit. If nothing follows, it restarts at 0. For example,
			// with the selection at 10 and the only match at 5, find(11) fails, find(0) returns 5,
			// and since 5 <= 10 the wrap notice is shown.
			if (m.find(start+1) || m.find(0))
			{
				found = m.start();
			}
			
			if (found < 0)
			{
				ErrorHandler.showMessageDialog(this,
											   "Pattern \"" + target + "\" not found.",
											   "Find",
											   JOptionPane.INFORMATION_MESSAGE,
											   IconManager.getInstance().getIcon("find.gif"));
				return;
			}
			
			((SCFGraph) graph).setSelection(found, target.length());
			
			scrollBaseToVisible(found);
			
			if (found <= start)
			{
				// wrapped
				ErrorHandler.showMessageDialog(this,
											   "Search wrapped.",
											   "Find",
											   JOptionPane.INFORMATION_MESSAGE,
											   IconManager.getInstance().getIcon("find.gif"));
			}
        }
		
		else if (e.getActionCommand().startsWith("trace"))
		{
			// Letters map to trace indices a=1, c=2, g=3, t=4. The toolbar adds the toggles in the
			// order G, A, T, C, which differs from the index order.
			switch (e.getActionCommand().charAt(6))
			{
				case 'a':
				graph.setDisplayTrace(1,
									  ((JToggleButton) e.getSource()).isSelected());
				
				break;
				case 'c':
				graph.setDisplayTrace(2,
									  ((JToggleButton) e.getSource()).isSelected());
				
				break;
				case 'g':
				graph.setDisplayTrace(3,
									  ((JToggleButton) e.getSource()).isSelected());
				
				break;
				case 't':
				graph.setDisplayTrace(4,
									  ((JToggleButton) e.getSource()).isSelected());			
				
				break;
			}
			
			// setDirty comes before repaint; scrollBaseToVisible uses the same order.
			graph.setDirty();
			graph.repaint();
		}
		
		else if (e.getActionCommand().equals("edit.copy.bases"))
		{
			try
			{
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				
				int[] selection = ((SCFGraph) graph).getSelection();
				char[] sequence = null;
				
				// Copy is enabled only while the selection is non-empty, so selection[0] exists
				// when the command comes from the menu. The start index and length are treated as
				// one contiguous run.
				if (!graph.getReverseComplement())
				{				
					sequence = parser.getSequence(selection[0], selection.length);
				}				
				else
				{
					// Display index d maps to original index length-1-d. With 100 bases and 3
					// selected from display index 10, original bases 87 to 89 are read and then
					// reversed and complemented, giving display bases 10 to 12.
					sequence = parser.getSequence(parser.getSequenceLength() - selection.length - selection[0],
												  selection.length);
					
					StringBuffer reverse = new StringBuffer(new String(sequence));
					reverse.reverse();
					
					for (int s=0;s<reverse.length();s++)
					{
						reverse.setCharAt(s, graph.complement(reverse.charAt(s)));
					}
									
					sequence = reverse.toString().toCharArray();
				}
				
				StringSelection contents = new StringSelection(new String(sequence));
				// StringSelection is also a ClipboardOwner, so it is passed as both the contents
				// and the owner.
				clipboard.setContents(contents, contents);
			}
			
			catch (IOException f)
			{
				ErrorHandler.alert(this, "Copy failed.");
			}
		}
		
		else if (e.getActionCommand().equals("edit.base"))
		{
			((SCFGraph) graph).enterPressed();
		}
		
		else if (e.getActionCommand().equals("edit.insert"))
		{
			((SCFGraph) graph).insertPressed();
		}
		
		else if (e.getActionCommand().equals("edit.delete"))
		{
			((SCFGraph) graph).deletePressed();
		}
        
		else super.actionPerformed(e);
	}
	
	/** Catches drag events to scroll the view. */
	public void mouseMoved(MouseEvent e)
	{
	}
	
	public void mouseDragged(MouseEvent e)
	{
		// A drag past the left padding or past the graph's right edge moves the scroll bar 10
		// units per drag event, clamped to 0 and to the maximum.
		if (e.getX() < graph.LEFT_PAD)
		{
			scroll.setValue(Math.max(0, scroll.getValue() - 10));
		}
		
		else if (e.getX() > graph.getWidth())
		{
			scroll.setValue(Math.min(scroll.getMaximum(), scroll.getValue() + 10));
		}
	}
	
	/** Catches events fired when the selection changes, so it can change
	 *  the enabled state of Copy, Edit and Delete. */
	public void selectionChanged(BaseSelectionEvent evt)
	{
		// All three items share one rule: they are enabled exactly when at least one base is
		// selected.
		copy.setEnabled(evt.getSelection().length > 0);
		edit.setEnabled(evt.getSelection().length > 0);
		delete.setEnabled(evt.getSelection().length > 0);
	}
	
	/** Scroll view to ensure given base is visible. Base numbering
	 *  is assumed to be 1-based. */
	public void scrollBaseToVisible(int position)
	{
		// Converts to 0-based, then clamps into 0 to baseLength-1, so out-of-range input scrolls
		// to the first or last base.
		position--;
		
		if (position < 0)
		{
			position = 0;
		}
		
		else if (position >= parser.getBaseLength())
		{
			position = parser.getBaseLength() - 1;
		}
		
		try
		{
			// The first value getBase returns for the base is used as the scroll position.
			int posn = parser.getBase(position, 1)[0];
			
			if (graph.getReverseComplement())
			{
				// In reverse complement view the mirrored base's position is measured from the end
				// of raw trace 1. For example, with a trace length of 8000 and the mirrored base
				// at 3000, the scroll value is 5000.
				posn = parser.getRawTraceLength(1)
					   - parser.getBase(parser.getBaseLength() - 1 - position,
										1)[0];
			}
			
			scroll.setValue(posn);
		}
			
		catch (IOException f)
		{
			// Ignore and do nothing
		}
		
		// The graph is marked dirty and repainted even when reading the base failed and the scroll
		// value was left unchanged.
		graph.setDirty();
		graph.repaint();
	}
}
