/*
 * Fills the colour fields inherited from FlatTheme with a light grey palette. Every value is a
 * ColorUIResource, so Swing treats them as look-and-feel defaults.
 */
package com.telvalia.elixir.ui.graphic;

import javax.swing.plaf.ColorUIResource;

public class ThemeMoyen extends FlatTheme {

	public ThemeMoyen() {
		foreground    = new ColorUIResource(0);
		background    = new ColorUIResource(0xeaeaea);
		selectBack    = new ColorUIResource(0xc4d5f8);

		textBack            = new ColorUIResource(0xf8f8f8);
		// Aliased fields share one Color object, so the hover, disabled and inactive states set
		// this way look the same as their base colour.
		textBackHover       = textBack;
		textBackInact       = new ColorUIResource(0xf2f2f2);
		textBackDisabled    = textBackInact;
		buttonBack          = new ColorUIResource(0xf8f8f8);
		buttonBackHover     = new ColorUIResource(0xf4f4f4);
		buttonBackDisabled  = new ColorUIResource(0xf0f0f0);
		listBack            = new ColorUIResource(0xf4f4f4);
		listBackInact       = new ColorUIResource(0xe0e0e0);

		titleFore           = new ColorUIResource(0x22348e);
		titleBack           = new ColorUIResource(0xd0e0ff);
		titleForeInact      = foreground;
		titleBackInact      = new ColorUIResource(0xdddddd);
		menuFore            = foreground;

		tooltip             = new ColorUIResource(0xfffff4);
		tableHeader         = new ColorUIResource(0xececec);
		tableGrid           = new ColorUIResource(0xd8d8d8);
	}

} // Fin de ThemeMoyen
