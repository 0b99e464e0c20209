package com.telvalia.lib.graphic;

import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LUty;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * Un Jtext Field avec Hint actif (ie : texte semi-translucide (définissable ainsi que le texte désactivant le hint) prêsent
 * dans le JTextField tant qu'aucune valeur n'y est insêrée
 *
 */
public class HintTextField extends JTextField implements FocusListener {
	private Color hintColor;
	private final Color normalColor;
	private boolean hintActiv;
	private String hintText;

	/**
	 * Création d'une instance possedant un texte vide en hint
	 */
	public HintTextField() {
		this("");
	}

	/**
	 * Création d'une instance possédant @param hint en déroulé.
	 *
	 * @param hint le hint à afficher
	 */
	public HintTextField(String hint) {
		super();
		addFocusListener(this);
		normalColor = getForeground();
		// The hint color is the normal foreground mixed with a translucent white.
		hintColor = LUty.colorMix(normalColor, new Color(255, 255, 255, 176));
		setHint(hint);
	}

	/**
	 * Focus clears the hint so the user types into an empty field.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		if(hintActiv) {
			hintActiv = false;
			// super.setText is called so the override's hint handling does not run again.
			super.setText(null);
			setForeground(normalColor);
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Calls getText() here, so a hint already showing reads as empty and stays on.
		hintActiv = getText().isEmpty();
		if(hintActiv) {
			setForeground(hintColor);
			// Set after the color so the hint shows in hint color.
			super.setText(hintText);
		}
	}

	/**
	 * Défini le hint porté sur le textfield
	 *
	 * @param hint le hint à afficher
	 */
	public void setHint(String hint) {
		this.hintText = hint;
		// Shows the new hint at once if the field is empty; the event may be null.
		focusLost(null);
	}

	/**
	 * Défini la couleur du hint
	 *
	 * @param c la couleur du hint
	 */
	public void setHintColor(Color c) {
		hintColor = c;
	}

	/**
	 * Leaves the hint alone while focused so what the user types is not replaced.
	 */
	@Override
	public void setText(String text) {
		super.setText(text);
		if(isFocusOwner()) {
			return;
		}
		if(LString.isEmpty(text)) {
			focusLost(null);
		} else {
			// A non-empty value turns the hint off and restores the normal color.
			hintActiv = false;
			setForeground(normalColor);
		}
	}
	/**
	 * Callers never get the hint text, only "" while it is showing.
	 */
	@Override
	public String getText() {
		return hintActiv ? "" : super.getText();
	}
}
