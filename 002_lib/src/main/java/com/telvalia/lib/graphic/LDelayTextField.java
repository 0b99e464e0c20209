/*
 * Keeps a delay in a text field and converts it both ways through an LFormatDelay. Numeric text
 * passed to setText or setDelay is shown formatted. On focus change or Enter, refresh re-parses
 * the typed text, tints the background red if it is invalid, and otherwise rewrites it in
 * formatted form.
 */
package com.telvalia.lib.graphic;

import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.util.LFormatDelay;
import com.telvalia.lib.util.LUty;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.UIManager;

public class LDelayTextField extends JTextField implements FocusListener, ActionListener {
	private final LFormatDelay fmt;
	private boolean reent;

	public LDelayTextField() {
		setColumns(8);
		fmt = new LFormatDelay();
		addFocusListener(this);
		addActionListener(this);
	}
	
	@Override public void setText(String txt) {
		try {
			// Text that is not a plain integer, null included, throws NumberFormatException and
			// empties the field.
			Integer value = Integer.valueOf(txt);
			setDelay( value.intValue() );
		} catch (NumberFormatException e) {
			super.setText("");
		}
	}

	public void setDelay(int delay) {
		fmt.setValue(delay);
		if (!reent) {
			reent = true;
			super.setText(fmt.getText());
			reent = false;
		}
	}
	
	public int getDelay() throws ExceptionValeurInvalide {
		Color colBack = UIManager.getDefaults().getColor("TextField.background");
		String text = getText();
		boolean ok = fmt.setValue(text);
		if (!ok) {
			setBackground( LUty.colorMix(colBack, new Color(0xff, 0, 0, 60)) );
			throw new ExceptionValeurInvalide("D\u00e9lai invalide");
		}
		setBackground(colBack);
		String ft = fmt.getText();
		// The field is rewritten only when formatting changed the text, so input already in
		// formatted form stays as typed.
		if (!ft.equals(text) && !reent) {
			reent = true;
			super.setText( ft );
			reent = false;
		}
		return fmt.getValue();
	}

	@Override public void focusGained(FocusEvent e) {
		refresh();
	}
	@Override public void focusLost(FocusEvent e) {
		refresh();
	}
	@Override public void actionPerformed(ActionEvent e) {
		refresh();
	}
	
	public void refresh() {
		// The exception is dropped here, so the background colour set by getDelay is the only sign
		// of invalid input.
		try {
			getDelay();
		} catch (ExceptionValeurInvalide ele) {
		}
	}
}
