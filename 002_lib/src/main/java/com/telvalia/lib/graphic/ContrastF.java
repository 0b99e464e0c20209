/*
 * Contrast filter with brightness and contrast fixed when it is built.
 */
package com.telvalia.lib.graphic;

import com.jhlabs.image.ContrastFilter;

/**
 * Filtre ajustant le contraste
 *
 */
class ContrastF extends ContrastFilter {
	public ContrastF(float b, float c) {
		super();
		setBrightness(b);
		setContrast(c);
	}
}
