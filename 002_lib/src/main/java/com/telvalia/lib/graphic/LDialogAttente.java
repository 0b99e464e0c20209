package com.telvalia.lib.graphic;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Waiting dialog with an indeterminate progress bar; all changes to its display are made on the
 * event thread.
 */
public class LDialogAttente extends JDialog {

	private Component parent;
	private final JLabel label;

	/**
	 * @param titre : le titre du dialog et le texte initial du label
	 * @param modal : si le dialog doit etre modal ou non
	 */
	public LDialogAttente(String titre, boolean modal) {
		setModal(modal);
		setLocationByPlatform(true);
		setTitle(titre);
		setSize(350, 135);
		setResizable(false);
		setAlwaysOnTop(true);


		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 0};
		gridBagLayout.rowHeights = new int[] {16, 20, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);

		label = new JLabel(titre);
		getContentPane().add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(25, 25, 0, 0), 0, 0));

		JProgressBar barre = new JProgressBar();
		barre.setIndeterminate(true);
		getContentPane().add(barre, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(20, 10, 0, 10), 0, 0));
	}

	/**
	 * @param parent : le parent (pour le setLocationRelativeTo)
	 */
	public void setParent(Component parent) {
		this.parent = parent;
	}

	/**
     * La repetition de la commande est sans interet (l'affichage est refait)
	 */
	public void debut() {
		// With a modal dialog, setVisible(true) blocks the event thread until fin() is called, and
		// fin() then runs through invokeLater.
		if (EventQueue.isDispatchThread()) {
			setLocationRelativeTo(parent);
			setVisible(true);
		} else {
			// When called from another thread, the call is posted to the event thread and returns
			// at once, before the dialog is shown.
			EventQueue.invokeLater(this::debut);
		}
	}

	/**
	 * La repetition de la commande est sans interet (l'affichage est fait)
	 */
	public void fin() {
		if (EventQueue.isDispatchThread()) {
			setVisible(false);
		} else {
			EventQueue.invokeLater( () -> setVisible(false));
		}
	}

	/**
	 * @param text
	 * @see javax.swing.JLabel#setText
	 */
	public void setLabel(String text) {
		if (EventQueue.isDispatchThread()) {
			label.setText(text);
		} else {
			// The text is captured by the lambda, so only the last value posted is finally shown.
			EventQueue.invokeLater( () -> label.setText(text));
		}
	}

}
