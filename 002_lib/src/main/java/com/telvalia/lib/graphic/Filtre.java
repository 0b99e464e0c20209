/*
 * Enum of image filters, each holding one BufferedImageOp created when the enum loads and shared
 * by every caller.
 */
package com.telvalia.lib.graphic;

import com.jhlabs.image.GammaFilter;
import com.jhlabs.image.GaussianFilter;
import com.jhlabs.image.GrayscaleFilter;
import com.jhlabs.image.InvertFilter;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

/**
 * Filtre disponibles
 *
 */
public enum Filtre {
	GRAY(new GrayscaleFilter()),
	CONTRAST(new ContrastF(1.1f, 1.15f)),
	GAMMA(new GammaFilter(2.8f)),
	INVERT(new InvertFilter()),
	BLUR(new GaussianFilter(5));

	private final BufferedImageOp filtre;

	private Filtre(BufferedImageOp f) {
		this.filtre = f;
	}

	public BufferedImageOp getFiltre() {
		return filtre;
	}

	public BufferedImage filtreImage(BufferedImage src) {
		// A null destination makes the op create and return a new image.
		return filtre.filter(src, null);
	}
}
