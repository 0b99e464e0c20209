package com.telvalia.elixir.ui.graphic;

import com.telvalia.lib.util.LCompare;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

public final class EFont {
	
	/**
	 * setDefaultFont must run before any getFont call, or those calls throw NullPointerException.
	 */
	private static Font defFont;
	private static int defSize;
	
	public static void setDefaultFont(Font font) {
		defFont = font;
		defSize = font.getSize();
	}
	
	public static Font getFont() {
		return defFont;
	}

	public static Font getFont(int style, float ratio) {
		return defFont.deriveFont(style, (float) (defSize * ratio));
	}
	
	public static Font getFont(String name, int style, float ratio) {
		// Unlike the ratio overload, this one truncates the size to an int.
		return new Font(name, style, (int) (defSize * ratio));
	}

	public static float getDefaultAdjust(int size) {
		// on prend la font de taille 15 comme base : tailles de reference
		Font font = getFont().deriveFont(15f);
		int defWidth = getFontWidth(font);
		// la largeur de la font avec la taille recherchee
		int width = getFontWidth(font.deriveFont((float) size));
		// Example: a width of 120 against 100 gives 1.2, then 20%, then *1.5 gives 30; a result of
		// -20% becomes -17. The result is clamped to [-50, 500].
		float adjust = (float) width / defWidth;
		adjust = (adjust - 1) * 100;// on veut un nombre en pourcentage.
		adjust *= (adjust < 0) ? 0.85 : 1.5;
		return ((Float) LCompare.bornes(-50f, adjust, 500f)).floatValue();
	}
	
	public static int getFontWidth(Font font) {
		// A fixed date and time sample, so widths are compared on the same text.
		String text = "14/10 15:00:00";
		FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
		return (int) font.getStringBounds(text, frc).getWidth();
	}
}
