package com.telvalia.lib.graphic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * Classe de base pour gerer la modification des containers :
 * Le mode ReadOnly : change tous les composants enfants (les enable dans le cas general, et passe le mode d'edition des textfield).
 * L'etat enable : pareil mais avec le changement de la titleBorder.
 * <br>
 *
 */
public class LContainer {

	public static void setEnabled(Container container, boolean enabled) {
		setEnabled(container, enabled, false);
	}

	public static void setEnabled(Container container, boolean enabled, boolean self) {
		if (container instanceof JPanel) {
			Border bord = ((JPanel)container).getBorder();
			if (bord instanceof TitledBorder) {
				// A new Color is built from the RGB value, so the title gets a plain color and not
				// a UIResource from the look and feel.
				Color color = new Color(UIManager.getColor(enabled ? "Label.foreground" : "Label.disabledForeground").getRGB());
				((TitledBorder)bord).setTitleColor(color);
			}
		}

		// Children are always changed; the container itself only changes when self is true, so the
		// top container stays as it is.
		for (Component comp : container.getComponents()) {
			if (comp instanceof Container)
				setEnabled((Container)comp, enabled, true);
		}

		if (self) container.setEnabled(enabled);
	}

	public static void setReadOnly(Container container) {
		// Depth first: the children are handled before the container itself, and the container is
		// always disabled, top level included.
		for (Component comp : container.getComponents()) {
			if (comp instanceof Container)
				setReadOnly((Container)comp);
		}
		setReadOnlyComponent(container);
	}
	public static void setReadOnlyComponent(Component comp) {
		// Text components stay enabled, so they can still be selected and copied, but they cannot
		// be edited.
		if (comp instanceof JTextComponent) {
			((JTextComponent)comp).setEditable(false);
		} else {
			comp.setEnabled(false);
		}
	}
}
