/*
 * Shows modal message and yes/no dialogs from any thread. When called off the Swing event thread,
 * each method runs itself again on that thread through EventQueue.invokeAndWait and blocks until
 * the dialog closes. The text is formatted with the values and wrapped in HTML with a blank line
 * below.
 */
package com.telvalia.elixir.ui.composants;

import com.telvalia.elixir.ui.ElxFrame;
import com.telvalia.elixir.ui.graphic.EFactory;
import com.telvalia.elixir.ui.graphic.XIcon;
import com.telvalia.lib.util.LString;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;

public class EDialog {
	
	public static void message(int type, String titre, String msg, Object... values) {
		message(ElxFrame.get(), type, titre, msg, values);
	}
	
	public static void message(Component comp, int type, String titre, String msg, Object... values) {
		if(EventQueue.isDispatchThread())
			JOptionPane.showMessageDialog(comp, "<html>"+LString.format(msg, values)+"<br>&nbsp;", titre, type);
		else try {
			EventQueue.invokeAndWait(() -> {
				message(comp, type, titre, msg, values);
			});
		} catch (Exception ex) {
			// An interruption or a failure inside the dialog is printed, and the call then returns
			// normally.
			ex.printStackTrace();
		}
	}	
	
	//if(yes==TRUE the deafult is Yes.
	public static boolean confirmation(Component comp, boolean yes, XIcon icon, String titre, String msg, Object... values){
	if(EventQueue.isDispatchThread()) {
		String[] buttons = {"OUI","NON"};
		int defBtn = yes ? 0 : 1;
		int index = JOptionPane.showOptionDialog(comp, "<html>"+LString.format(msg, values)+"<br>&nbsp;", titre,
				0, 3, EFactory.getIcon(icon, 2), buttons, buttons[defBtn]);
		// Closing the window gives -1, which counts the same as "NON".
		return index==0;
	}
	else {
		AtomicReference<Boolean> bool = new AtomicReference<>();
		try {
			// The lambda cannot assign a local variable, so the answer comes back through bool.
			EventQueue.invokeAndWait(() -> bool.set(confirmation(comp,yes, icon, titre, msg, values)));
		}
		catch(Exception ex) {
			System.err.println("Erreur en affichage confirmation() !");
			ex.printStackTrace();
		}
		return bool.get();
	}
	}	

}
