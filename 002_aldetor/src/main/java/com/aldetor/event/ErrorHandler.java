/*
 * Shows modal Swing message, input and confirm dialogs through static helpers. The error and alert
 * overloads without a parent use the Viewer singleton as parent. Each show method builds a
 * JOptionPane, makes a dialog from it, registers Viewer as its component listener, shows it,
 * disposes it once closed, then reads the user's answer from the pane.
 */
package com.aldetor.event;

import com.aldetor.Viewer;
import com.aldetor.ui.IconManager;
import com.aldetor.util.JMessage;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ErrorHandler {

	public static void error(Component parent, String message, Throwable t) {
		// Error dialogs go through JMessage with the error icon and the throwable, while alerts
		// use showMessageDialog below.
		JMessage.showMessageDialog(parent,
															 message,
															 "Xplorer error",
															 JOptionPane.ERROR_MESSAGE,
															 -1,
															 -1,
															 IconManager.getInstance().getIcon("error.gif"),
															 t, null, null, null, null);
	}

	public static void error(String message, Throwable t) {
		error(Viewer.getInstance(), message, t);
	}

	public static void alert(Component parent, String message) {
		showMessageDialog(parent,
											message,
											"Xplorer alert",
											JOptionPane.WARNING_MESSAGE,
											IconManager.getInstance().getIcon("alert.gif"));
	}

	public static void alert(String message) {
		alert(Viewer.getInstance(), message);
	}

	public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType, Icon icon) {

		JDialog dialog = (new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION, icon)).createDialog(parentComponent, title);
		dialog.addComponentListener(Viewer.getInstance());
		// The dialog from createDialog is modal, so show returns only after the user closes it,
		// and dispose runs afterwards.
		dialog.show();
		dialog.dispose();

	}

	public static Object showInputDialog(Component parentComponent,
																			 Object message,
																			 String title,
																			 int messageType,
																			 Icon icon,
																			 Object[] selectionValues,
																			 Object initialSelectionValue) {

		JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.OK_CANCEL_OPTION, icon);
		pane.setWantsInput(true);
		pane.setSelectionValues(selectionValues);
		pane.setInitialSelectionValue(initialSelectionValue);

		JDialog dialog = pane.createDialog(parentComponent, title);

		pane.selectInitialValue();
		dialog.addComponentListener(Viewer.getInstance());
		dialog.show();
		dialog.dispose();

		Object selectedValue = pane.getInputValue();
		// The pane's unset sentinel is turned into null, so callers only need to test for null.
		if (selectedValue == JOptionPane.UNINITIALIZED_VALUE) return null;

		return selectedValue;
	}

	public static int showConfirmDialog(Component parentComponent, Object message, String title, int messageType, Icon icon) {

		JOptionPane optionPane = new JOptionPane(message, messageType, JOptionPane.YES_NO_CANCEL_OPTION, icon);
		JDialog dialog = optionPane.createDialog(parentComponent, title);
		dialog.addComponentListener(Viewer.getInstance());
		dialog.show();
		dialog.dispose();

		Object selectedValue = optionPane.getValue();

		// A pressed button leaves an Integer such as YES_OPTION, which is 0. Closing the window
		// leaves no Integer, and -1 is returned, the value of JOptionPane.CLOSED_OPTION.
		if (selectedValue instanceof Integer) {
			return ((Integer) selectedValue).intValue();
		}

		return -1;
	}

}
