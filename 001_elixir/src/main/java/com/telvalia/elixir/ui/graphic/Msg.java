/*
 * Shows modal option dialogs over ElxFrame.get(), with HTML bodies built from LString.format(msg,
 * values) and ending in a blank line. Each method checks whether it runs on the event dispatch
 * thread. If not, it calls itself again through EventQueue.invokeAndWait, so the caller blocks
 * until the user closes the dialog.
 */
package com.telvalia.elixir.ui.graphic;

import com.telvalia.elixir.ui.ElxFrame;
import com.telvalia.lib.graphic.LComponentFactory;
import com.telvalia.lib.util.LString;

import java.awt.EventQueue;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;

/**
 * Réalise divers affichages standards
 * dans des MessageDialog, à appeler de préférence
 * dans le EDT (il y a la gestion s'il ne l'est pas).
 */
public class Msg {

	/**
	 * A null exception message is appended as the text "null". The stack trace goes to standard
	 * error before the dialog blocks.
	 */
	public static void exception(String lib, Exception ex) {
		StringBuilder msg = new StringBuilder();
		msg.append("EXCEPTION - ").append(lib)
				.append(" :<br>&emsp;").append(ex.getMessage());
		ex.printStackTrace();
		message(JOptionPane.ERROR_MESSAGE,
				"Exception !", msg.toString());
	}

	// Messages
	// ========

	public static void message(String msg, Object... values) {
		message(JOptionPane.INFORMATION_MESSAGE, null, msg, values);
	}
	public static void message(int type, String titre, String msg, Object... values) {
		if (EventQueue.isDispatchThread())
			JOptionPane.showMessageDialog(ElxFrame.get(),
					"<html>" + LString.format(msg, values) + "<br>&nbsp;",
					titre, type);
		else
			try {
				// If the hand-off to the EDT fails, the error is printed and swallowed, and the
				// caller returns as if the dialog had been shown.
				EventQueue.invokeAndWait(() -> message(type, titre, msg, values));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}

	public static boolean confirmation(XIcon icon, String titre, String msg, Object... values) {
		// The boxed result comes from Boolean.valueOf, so an identity check against Boolean.TRUE
		// holds. A null result maps to false.
		return confirmation(false, icon, titre, msg, values) == Boolean.TRUE;
	}
	public static Boolean confirmation(boolean cancel, XIcon icon, String titre, String msg, Object... values) {
		if (EventQueue.isDispatchThread()) {
			int index = JOptionPane.showConfirmDialog(ElxFrame.get(),
					"<html>" + LString.format(msg, values) + "<br>&nbsp;",
					titre, cancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					LComponentFactory.getIcon(icon, 22, null));
			// Only the cancel button yields null. Closing the window returns CLOSED_OPTION, which
			// falls through to false.
			if (index == JOptionPane.CANCEL_OPTION)
				return null;
			return index == JOptionPane.YES_OPTION;
		} else {
			AtomicReference<Boolean> bool = new AtomicReference<>();
			try {
				EventQueue.invokeAndWait(() -> bool.set(confirmation(cancel, icon, titre, msg, values)));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return bool.get();
		}
	}

} // Fin de Msg
