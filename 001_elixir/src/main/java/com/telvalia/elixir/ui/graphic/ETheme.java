/*
 * Fixed colours shared across the interface; EList uses the menu colours for alternating rows and
 * the table colours for its own text and fill.
 */
package com.telvalia.elixir.ui.graphic;

import com.telvalia.lib.util.LUty;

import java.awt.Color;

public final class ETheme {
	
	public static final Color COLOR_PANEL = new Color(0xFAF7F4);
	public static final Color COLOR_GRILLE = new Color(0xD8D8D8);
	public static final Color COLOR_MENU_SEL = new Color(16767104);
	public static final Color COLOR_MENU_ELE0 = COLOR_PANEL;
	/**
	 * This depends on COLOR_MENU_ELE0, which is declared above it.
	 */
	public static final Color COLOR_MENU_ELE1 = LUty.colorMix(COLOR_MENU_ELE0, new Color(0x08000000, true));
	
	public static final Color COLOR_TABLE_FORE = Color.BLACK;
	public static final Color COLOR_TABLE_BACK = new Color(16776440);
}
