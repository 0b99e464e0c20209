package com.telvalia.lib.graphic;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class LGraphic {
	/**
	 * Conversion d'une icone en image
	 * @param icon
	 */
	public static BufferedImage getImageFromIcon(Icon icon) {

		// image qui contiendra l'icône
		BufferedImage bi = new BufferedImage(
				icon.getIconWidth(),
				icon.getIconHeight(),
				BufferedImage.TYPE_INT_ARGB);

		// Components such as JLabel accept a null Component in paintIcon; other icons may need
		// one.
		Graphics g = bi.createGraphics();
		// on dessine l'icône dans l'image
		icon.paintIcon(null, g, 0, 0);

		g.dispose();

		return bi;
	}

	/**
	 * Conversion de type d'image : Image --> BufferedImage
	 * @param img
	 * @return l'image demandee
	 */
	public static BufferedImage getBufferedImage(Image img) {
		if (img instanceof BufferedImage) {
			return (BufferedImage)img;
		}

		// Recuperation des dimensions de l'image
		int bimgHeight = img.getHeight(null);
		int bimgWidth = img.getWidth(null);

		// Creation de l'image
		BufferedImage bimage = new BufferedImage(bimgWidth, bimgHeight, BufferedImage.TYPE_INT_ARGB);
		// Dessin de l'image d'origine dans la nouvelle image
		Graphics2D bGr = bimage.createGraphics();
		bGr.drawImage(img, 0, 0, null);
		bGr.dispose();

		return bimage;
	}

	/**
	 * Lecture d'une image a partir de son contenu binaire
	 * @param datas
	 * @throws IOException
	 */
	public static BufferedImage getBufferedImage(final byte[] datas) throws IOException {
		final InputStream in = new ByteArrayInputStream(datas);
		// Returns null when no ImageIO reader knows the format.
		return ImageIO.read(in);
	}

	/**
	 * Recuperation des dimensions d'un texte
	 * @param comp Composant de reference
	 * @return Les dimensions (au pixel pres)
	 */
	public static Dimension getPixelFontSize(JComponent comp) {

		Font font = comp.getFont();

		// Creation d'un objet graphique
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setFont(font);

		// Recuperation des dimensions
		return new Dimension(
			g.getFontMetrics().stringWidth("1") + 1,
			(int)( (g.getFontMetrics().getHeight() + 2) * 1.25));
	}

	/**
	 * Redefinition de la taille d'un composant en fonction
	 * de la police du composant et du nombre de caracteres
	 * @param comp Composant de reference
	 * @param min Nombre de caracteres minimum
	 * @param max Nombre de caracteres maximum
	 */
	public static void sizeComponent(JComponent comp, int min, int max) {
		Dimension dim = getPixelFontSize(comp);
		int w = dim.width;

		// Renseignement de la taille preferee
		dim.width = w * (max + 1) + 4;
		comp.setPreferredSize(dim);

		// Renseignement de la taille minimum
		Dimension dimMini = new Dimension(dim);
		dimMini.width = w * min;
		comp.setMinimumSize(dimMini);

		if (comp instanceof JTextField) {
			((JTextField)comp).setColumns(0);
		}
	}

	/**
	 * Capture une image de l'ecran
	 * @return l'image de l'ecran
	 */
	public static BufferedImage getScreenShot() throws AWTException {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		return new Robot().createScreenCapture( new Rectangle(0, 0, (int)dim.getWidth(), (int)dim.getHeight()) );
	}

	/**
	 * Capture une image d'un component
	 * @param component le component
	 * @return l'image du component
	 */
	public static BufferedImage getScreenShot(Component component) {
		// si width ou height == 0, IllegalArgumentException
		BufferedImage image = new BufferedImage( component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		// appel de la methode (BufferedImage herite de Image)
		component.paint( image.getGraphics() );
		return image;
	}

	/**
	 * Calcul de la taille desiree a partir d'une taille max (et en gardant les proportions)
	 * @param img
	 * @param maxSize
	 */
	public static Dimension getMaxedDimension(Image img, Dimension maxSize) {
		return getMaxedDimension( new Dimension(img.getWidth(null), img.getHeight(null)), maxSize);
	}

	/**
	 * Calcul de la taille desiree a partir d'une taille initiale et max
	 * @param imgSize
	 * @param maxSize
	 */
	public static Dimension getMaxedDimension(Dimension imgSize, Dimension maxSize) {
		if (maxSize == null) return imgSize;
		int imgWid = imgSize.width;
		int imgHei = imgSize.height;
		int maxWid = maxSize.width;
		int maxHei = maxSize.height;
		int wid = imgWid;
		int hei = imgHei;

		// The width is limited first, then the height; the proportions are kept. For example,
		// 800x600 in a 400x400 box gives 400x300, and 300x900 in the same box gives 133x400.
		if (imgWid > maxWid) {
			wid = maxWid;
			// Integer division, truncated; an image with width or height 0 is only a problem when
			// it is larger than the bound.
			hei = (wid * imgHei) / imgWid;
		}

		if (hei > maxHei) {
			hei = maxHei;
			wid = (hei * imgWid) / imgHei;
		}
		return new Dimension(wid, hei);
	}
}
