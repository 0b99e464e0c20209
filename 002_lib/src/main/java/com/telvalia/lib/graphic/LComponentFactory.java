package com.telvalia.lib.graphic;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Classe statique pour la creation de composants graphiques.<br />
 *
 */
public abstract class LComponentFactory {
	public static final int
		DEFAULT_ICON_SIZE = 18;

	public static final Font
		POLICE_MONOSPACE = new Font(Font.MONOSPACED, Font.BOLD, 12);

	// Cache des ImageIcons (il serait tout aussi interressant avec le cache des images
	// a redimensionner et a filtrer
	private static FileFilter fileFilterImage;
	private static int adjustSize;
	/**
	 * Cache of scaled and filtered icons, keyed on file name, size and filter; it never grows past
	 * MAX_ICONS entries.
	 */
	private static final Map<IconKey,ImageIcon> mapIcon = new HashMap<IconKey,ImageIcon>();
	private static final int MAX_ICONS = 400;
	/**
	 * Two keys are equal when their key strings match; index is left out of equals and hashCode,
	 * so it only orders entries for eviction.
	 */
	public static class IconKey {
		public static int numIndex = 0;
		public String key;
		public int index;
		public IconKey(IconFace icon, int taille, Filtre filt) {
			// The size is already adjusted here, so the same icon at 18 and at -18 can give two
			// different entries.
			this.key = icon.getFileName() + taille + (filt == null ? "" : filt.name());
			index = -1;
		}
		public void updateIndex() {
			// The counter is shared by all keys and is only incremented inside the synchronized
			// block in getIcon.
			index = numIndex++;
		}
		@Override
		public boolean equals(Object ik) {
			if (this == ik) return true;
			if (!(ik instanceof IconKey)) return false;
			return key.equals( ((IconKey)ik).key );
		}
		@Override
		public int hashCode() {
			return key.hashCode();
		}
	}
	/**
	 * Counters: total is every getIcon call, creat is every image actually loaded, size is the
	 * cache size after the last call.
	 */
	public static class StatIcon {
		public int total, creat, size;
	}
	public static StatIcon statIcon = new StatIcon();

	/**
	 * Mise a jour d'un composant AbstractButton (JButton ou JToggleButton)
	 * @param b le composant AbstractButton
	 * @param type l'icone
	 * @param t la taille de l'icone
	 * @param text le texte du bouton
	 * @return le composant mis a jour
	 */
	public static AbstractButton initButton(AbstractButton b, IconFace type, int t, String text) {
		b.setText(text);
		setButtonIcon(b, type, t, null, Filtre.CONTRAST);
		b.setFocusable(false);
		return b;
	}
	
	/**
	 * Definition des icones (normale et survol) d'un composant AbstractButton
	 * @param b le composant AbstractButton
	 * @param type l'icone
	 * @param t la taille de l'icone
	 * @param filtNorm le filtre de l'icone normale
	 * @param filtRoll le filtre de l'icone de survol
	 */
	public static void setButtonIcon(AbstractButton b, IconFace type, int t, Filtre filtNorm, Filtre filtRoll) {
		b.setIcon(getIcon(type, t, filtNorm));
		b.setRolloverIcon(getIcon(type, t, filtRoll));
	}

	/**
	 * Creation d'un composant (AbstractButton -> JButton ou JToggleButton)
	 * @param type l'icone
	 * @param t la taille de l'icone
	 * @param text
	 * @return le JButton
	 */
	public static JButton createButton(IconFace type, int t, String text) {
		return (JButton)initButton(new JButton(), type, t, text);
	}

	/**
	 * Creation d'un composant (AbstractButton -> JButton ou JToggleButton)
	 * Fonction surchargee en fonction de la sortie attendue
	 * (pour eviter de repeter la taille de l'icone)
	 * @param type l'icone
	 * @return le JButton
	 */
	public static JButton createButton(IconFace type, String text) {
		return createButton(type, DEFAULT_ICON_SIZE, text);
	}
	
	/**
	 * Creation d'un composant (JToggleButton)
	 * @param type l'icone
	 * @param t la taille de l'icone
	 * @param text
	 * @return le JToggleButton
	 */
	public static JToggleButton createToggleButton(IconFace type, int t, String text) {
		return (JToggleButton)initButton(new JToggleButton(), type, t, text);
	}

	/**
	 * Creation d'un composant (JToggleButton)
	 * Fonction surchargee en fonction de la sortie attendue
	 * (pour eviter de repeter la taille de l'icone)
	 * @param type l'icone
	 * @return le JToggleButton
	 */
	public static JToggleButton createToggleButton(IconFace type, String text) {
		return createToggleButton(type, DEFAULT_ICON_SIZE, text);
	}
	
	public static ImageIcon getIcon(IconFace icon) {
		return getIcon(icon, DEFAULT_ICON_SIZE, null);
	}
	public static ImageIcon getIcon(IconFace icon, Filtre f) {
		return getIcon(icon, DEFAULT_ICON_SIZE, f);
	}

	/**
	 * Chargement d'une icone dans la taille desiree
	 * @param icon l'icone
	 * @param taille la taille desiree
	 * @param filt le filtre eventuel
	 * @return l'ImageIcon redimensionne
	 */
	public static ImageIcon getIcon(IconFace icon, int taille, Filtre filt) {
		// A null icon gives a null result, and nothing is counted.
		if (icon == null) return null;
		statIcon.total++;
		// Negative sizes are absolute; positive sizes are scaled by adjustSize.
		taille = getIconSize(taille);
		IconKey iconKey = new IconKey(icon, taille, filt);
		// This lookup is made outside the lock, so two threads can load the same icon twice.
		ImageIcon imgicn = mapIcon.get(iconKey);
		if (imgicn == null) {
			try {
				URL u = icon.getFileUrl();
				if (u == null) {
					return null;
				}
				BufferedImage tmp = ImageIO.read(u);
				if (tmp == null) {
					return null;
				}
				// A width of -1 keeps the aspect ratio, so only the height is fixed to taille.
				Image scaled = tmp.getScaledInstance(-1, taille, Image.SCALE_SMOOTH);
				if (filt == null) {
					imgicn = new ImageIcon(scaled);
				} else {
					// The scaled image is drawn into an ARGB buffer because the filter works on a
					// BufferedImage.
					BufferedImage buffImg = new BufferedImage(scaled.getWidth(null), scaled.getHeight(null), BufferedImage.TYPE_INT_ARGB);
					Graphics g = buffImg.getGraphics();
					g.drawImage(scaled, 0 , 0 , null);
					g.dispose();
		
					imgicn = new ImageIcon(filt.filtreImage(buffImg));
				}
				statIcon.creat++;
			} catch (Exception e) {
			}
		}

		synchronized(mapIcon) {
			// Even a cache hit gets a new index, so eviction removes the least recently used
			// entry, not the oldest one created.
			iconKey.updateIndex();
			mapIcon.put(iconKey, imgicn);

			// Suppression de l'entree la plus ancienne si le cache est plein
			if (mapIcon.size() > MAX_ICONS) {
				IconKey mini = null;
				// Linear scan for the smallest index; it costs O(MAX_ICONS) on each insert once
				// the cache is full.
				for (Map.Entry<IconKey,ImageIcon> entry : mapIcon.entrySet()) {
					if (mini != null && entry.getKey().index >= mini.index)
						continue;
					mini = entry.getKey();
				}
				mapIcon.remove(mini);
			}
		}
		statIcon.size = mapIcon.size();
		
		return imgicn;
	}
	
	/**
	 * Renvoi la taille demandee ajustee, ou si negatif renvoi le negatif (taille absolue)
	 */
	public static int getIconSize(int taille) {
		// A negative size is returned as its absolute value with no adjustment, for example -16
		// gives 16.
		if (taille < 0) return -taille;
		// This uses a divisor of 120, not the 100 used by getAdjustedSize: with adjustSize 24, 18
		// gives (int)(18 * 1.2) = 21.
		return (int)(  taille * (1.0 + adjustSize / 120.0)  );
	}

	/**
	 * Recuperation de l'icone en tailles 16, 32 et 48
	 * Possibilite de l'application d'un filtre colorimetrique
	 * @param icon l'icone
	 * @param filt le filtre (Filtre.GRAY, Filtre.NEGATIVE, Filtre.CONTRAST)
	 * @return la liste des images
	 */
	public static List<Image> getIcons(IconFace icon, Filtre filt) {
		List<Image> img = new ArrayList<Image>(3);
		// getIcon can return null here (missing file or unreadable image), and then getImage
		// throws a NullPointerException.
		img.add(getIcon(icon, -16, filt).getImage());
		img.add(getIcon(icon, -32, filt).getImage());
		img.add(getIcon(icon, -48, filt).getImage());
		return img;
	}

	/**
	 * Creation du bouton miniaturise pour la barre de titre des floatingComponent
	 * @param type l'icone
	 * @param autoHide creation d'un bouton invisible (il sera rendu visible au survol de la souris)
	 * @return le bouton miniaturise
	 */
	public static JButton createMiniButton(IconFace type, boolean autoHide) {
		// The button size is scaled with getAdjustedSize, but the icon size 14 goes through
		// getIconSize.
		JButton b = new LMiniBouton(getAdjustedSize(12), autoHide);
		setButtonIcon(b, type, 14, Filtre.GRAY, null);
		return b;
	}	

	/**
	 * Retourne le FileFilter par defaut pour la selection d'image
	 * @return le FileFilter pour selection d'image
	 */
	public static FileFilter getFileFilterImage() {
		// Lazy and unsynchronized; the filter has no state, so creating it twice does no harm.
		if (fileFilterImage == null)
			fileFilterImage = new FileNameExtensionFilter("images", "png", "jpg", "bmp", "gif");
		return fileFilterImage;
	}

	/**
	 * Retourne un JTextPane pour le HTML, correctement parametre.
	 * @return le JTextPane
	 */
	public static JTextPane getTextPane() {
		JTextPane pane = new JTextPane();
		pane.setContentType("text/html");
		pane.setEditable(false); //sans renseigner la police et le style (cela dependra du visual, valeur par defaut)
		// Makes the HTML pane use the component font and colors instead of the HTML defaults.
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		return pane;
	}
	
	public static void setAdjustSize(int adj) {
		adjustSize = adj;
	}

	/**
	 * Ajustement d'un entier en fonction de la definition d'ecran
	 * (l'ajustement doit rester proportionnel pour ne pas deformer l'affichage
	 * @param siz la taille d'origine
	 * @return la taille ajustee
	 */
	public static int getAdjustedSize(int siz) {
		// For example, adjustSize 25 turns 12 into (int)(12 * 1.25) = 15; the result is truncated,
		// not rounded.
		return (int)( siz * (1.0 + adjustSize/100.) );
	}
	/**
	 * Ajustement d'une taille en fonction de la definition d'ecran
	 * (l'ajustement doit rester proportionnel pour ne pas deformer l'affichage
	 * @param siz la taille d'origine
	 * @return la taille ajustee
	 */
	public static int getAdjustedSize(double siz) {
		return (int)( siz * (1.0 + adjustSize/100.) );
	}

	public static Dimension getAdjusted(int lrg, int hau) {
		return new Dimension(getAdjustedSize(lrg), getAdjustedSize(hau));
	}

	public static Insets getAdjustedInsets(int t, int l, int b, int r) {
		return new Insets( getAdjustedSize(t), getAdjustedSize(l), getAdjustedSize(b), getAdjustedSize(r));
	}

	public static Insets getAdjustedInsets(double t, double l, double b, double r) {
		return new Insets( getAdjustedSize(t), getAdjustedSize(l), getAdjustedSize(b), getAdjustedSize(r));
	}
}
