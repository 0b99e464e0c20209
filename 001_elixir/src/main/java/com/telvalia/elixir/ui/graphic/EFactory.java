/*
 * Builds buttons, icons and text fields with shared settings. Icons come from LComponentFactory at
 * a size held in one static field, buttons never take focus, and text fields get a scaled minimum
 * size. The size is read at each call, so icons made before init keep the older size.
 */
package com.telvalia.elixir.ui.graphic;

import com.telvalia.elixir.ui.composants.ETextFilter;
import com.telvalia.lib.graphic.LComponentFactory;
import com.telvalia.lib.util.LUty;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.text.PlainDocument;

public final class EFactory
{
	private static int tailleIcones = 22;	//Taille par defaut.
	
	public static void init(int tailleIcones) {
		EFactory.tailleIcones = tailleIcones;
	}
	
	public static JButton getButton(XIcon icon, String lib) {
		return getButton(getIcon(icon), lib);
	}
	
	public static JButton getButton(ImageIcon image, String lib) {
		JButton button = new JButton(lib,image);
		button.setFocusable(false);
		return button;
	}

	public static JToggleButton getToggleButton(XIcon icon, String lib) {
		JToggleButton button = new JToggleButton(lib,getIcon(icon));
		button.setFocusable(false);
		return button;
	}
	
	public static ImageIcon getIcon(XIcon icon) {
		return LComponentFactory.getIcon(icon, tailleIcones,null);
	}

	public static ImageIcon getIcon(XIcon icon, float adjustTaille) {
		return LComponentFactory.getIcon(icon, getTailleIcones(adjustTaille),null);
	}
	
	public static int getTailleIcones(float adjust) {
		// The product is truncated: the default 22 with adjust 2 gives 44, and with 1.3 gives 28.
		return (int) (tailleIcones * adjust);
	}
	
	public static JTextField getTextField() {
		return (JTextField)initTextField(new JTextField());
	}

	public static JTextField getTextField(int max) {
		JTextField txt = (JTextField)initTextField(new JTextField());
		((PlainDocument)txt.getDocument()).setDocumentFilter(new ETextFilter(max));
		return txt;
	}
	
	public static JTextField getTextFieldDisabled() {
		JTextField text = getTextField();
		// The background is the TextField.background key mixed by LUty.colorMix with black at
		// alpha 0x0C.
		text.setBackground(LUty.colorMix("TextField.background", new Color(0x0C000000, true)));
		text.setEditable(false);
		text.setFocusable(false);
		return text;
	}
	
	public static JSpinner getSpinner() {
		return new JSpinner();
	}
	
	public static JComponent initTextField(JComponent comp) {
		comp.setMinimumSize(Graphic.dimension(40,20));
		return comp;
	}
}
