package com.telvalia.lib.graphic;

import java.awt.Component;
import java.awt.Font;

/**
 * Manipulations sur les polices
 */
public class LFont {
	/**
	 * Redefinition (Augmentation ou diminution) de la police (taille)
	 * @param comp Composant graphique
	 * @param adjust Taux d'agrandissement
	 */
	public static void adjustFontSize(Component comp, float adjust) {
		Font font = comp.getFont();
		// The size is multiplied as a float, so an adjust of 1.5 on a 12-point font gives 18.0.
		comp.setFont(font.deriveFont( font.getSize() * adjust) );
	}

	/**
	 * Redefinition du style de la police
	 * @param comp Composant graphique
	 * @param style Nouveau style de police (Font.PLAIN ou Font.BOLD)
	 */
	public static void changeStyle(Component comp, int style) {
		comp.setFont(comp.getFont().deriveFont(style) );
	}

	/**
	 * Redefinition de la police (nom) et du style
	 * @param comp Composant graphique
	 * @param police Nouvelle police (HELVETICA, ARIAL, ...)
	 * @param style Nouveau style de police (Font.PLAIN ou Font.BOLD)
	 */
	public static void changeStyle(Component comp, String police, int style) {
		changeStyle(comp, police, style, 1);
	}

	/**
	 * Redefinition de la police (style) et de la taille
	 * @param comp Composant graphique
	 * @param style Nouveau style de police (Font.PLAIN ou Font.BOLD)
	 * @param adjust Taux d'agrandissement
	 */
	public static void changeStyle(Component comp, int style, float adjust) {
		changeStyle(comp, comp.getFont().getName(), style, adjust);
	}

	/**
	 * Redefinition de la police (nom), du style et de la taille
	 * @param comp Composant graphique
	 * @param police Nouvelle police (HELVETICA, ARIAL, ...)
	 * @param style Nouveau style de police (Font.PLAIN ou Font.BOLD)
	 * @param adjust Taux d'agrandissement
	 */
	public static void changeStyle(Component comp, String police, int style, float adjust) {
		// The size is truncated to an int: 13 * 1.1 = 14.3 gives 14. With adjust 1, the size stays
		// the same.
		comp.setFont(new Font(police, style, (int)(comp.getFont().getSize()*adjust)) );
	}
}
