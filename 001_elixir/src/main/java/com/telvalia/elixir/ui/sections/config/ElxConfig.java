package com.telvalia.elixir.ui.sections.config;

import com.telvalia.elixir.Elixir;
import com.telvalia.elixir.objets.Config;
import com.telvalia.elixir.ui.ElxFrame;
import com.telvalia.elixir.ui.graphic.EFactory;
import com.telvalia.elixir.ui.graphic.EFont;
import com.telvalia.elixir.ui.graphic.ETheme;
import com.telvalia.elixir.ui.graphic.Graphic;
import com.telvalia.elixir.ui.graphic.Msg;
import com.telvalia.elixir.ui.graphic.XIcon;
import com.telvalia.elixir.ui.sections.ChangeFrontauxListener;
import com.telvalia.elixir.ui.sections.PanelMenu;
import com.telvalia.elixir.ui.sections.envoi.ElxFrontal;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.util.LTimerEDT;
import com.telvalia.lib.util.LUty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;

/**
 * Configuration section: display preferences (font and adjustment) plus the editable table of
 * frontaux. Those are reloaded only when the section is activated after a change.
 */
public class ElxConfig extends PanelMenu implements ChangeFrontauxListener {
	/**
	 * Period in milliseconds of the timer that refreshes the buttons and the modification
	 * highlight.
	 */
	private static final long FREQ_REFRESH = 1000;	// 1s

	private final JPanel panelTop          = new JPanel();
	private final JLabel lblFont           = new JLabel("Police");
	private final JSpinner spinFont        = EFactory.getSpinner();
	private final JLabel lblAdjust         = new JLabel("Ajustement");
	private final JSpinner spinAdjust      = EFactory.getSpinner();

	private final JButton btnEnreg         = EFactory.getButton(XIcon.SAVE, "Enreg.");

	private final JPanel panelCenter       = new JPanel();
	private final FrontModel mdlFrontaux	= new FrontModel();
	private final JTable tblFrontaux       = new JTable(mdlFrontaux);
	private final JScrollPane scrollFront  = new JScrollPane(tblFrontaux);

	private final JPanel panelBtn          = new JPanel();
	private final JButton btnUp				= EFactory.getButton(XIcon.UP,     "Monter");
	private final JButton btnDupliq			= EFactory.getButton(XIcon.PASTE,  "Dupliquer");
	private final JButton btnDelete		   = EFactory.getButton(XIcon.DELETE, "Supprimer");

	// Données propres
	// ===============
	private boolean modified = false;
	/** Vrai si la liste des frontaux doit être rechargée. */
	private boolean reloadFrontaux = true;

	// Constructeur
	public ElxConfig() {
		setLayout(new BorderLayout(0, 0));

		// Configuration générale
		// ----------------------
		add(panelTop, BorderLayout.NORTH);
		panelTop.setBorder(Graphic.emptyBorder5555);
		GridBagLayout gbl_panelTop = new GridBagLayout();
		gbl_panelTop.columnWidths = new int[]{0, 0, 0, 0, 0, 0};
		gbl_panelTop.rowHeights = new int[]{0, 0, 0};
		gbl_panelTop.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		gbl_panelTop.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panelTop.setLayout(gbl_panelTop);
		panelTop.add(lblFont,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,   GridBagConstraints.NONE, Graphic.insets5,  0, 0));
		spinFont.setToolTipText("Taille de la police");
		// Default 15, range 8 to 32. The default must match the one used when reading cfgFont.
		spinFont.setModel(new SpinnerNumberModel(15, 8, 32, 1));
		panelTop.add(spinFont, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,   GridBagConstraints.NONE, Graphic.insets5,  0, 0));
		panelTop.add(lblAdjust,   new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,   GridBagConstraints.NONE, Graphic.insets(0, 10, 0, 5),  0, 0));
		// Percentage from 0 to 300 in steps of 5. Values are stored as an int in cfgAdj.
		spinAdjust.setModel(new SpinnerNumberModel(0, 0, 300, 5));
		spinAdjust.setToolTipText("Pourcentage d'ajustement de la taille des composants graphiques");
		panelTop.add(spinAdjust, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,   GridBagConstraints.NONE, Graphic.insets0, 0, 0));
		btnEnreg.setToolTipText("Enregistre cette configuration");
		panelTop.add(btnEnreg,new GridBagConstraints(4, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, Graphic.insets0, 0, 0));

		// Table des frontaux
		// ------------------
		add(panelCenter, BorderLayout.CENTER);
		panelCenter.setBorder(Graphic.emptyBorder(5, 0, 0, 0));
		panelCenter.setLayout(new BorderLayout(0, 0));
		scrollFront.setBorder(new LineBorder(ETheme.COLOR_GRILLE));
		panelCenter.add(scrollFront , BorderLayout.CENTER);
		// Apparence de la table des frontaux
		FrontRenderer renderer = new FrontRenderer();
		for (int i = 0; i < FrontColonne.getColumnCount(); i++) {
			TableColumn col = tblFrontaux.getColumnModel().getColumn(i);
			int width = FrontColonne.getFor(i).getWidth();
			col.setCellRenderer(renderer);
			col.setPreferredWidth(width);
			// Narrow columns are capped at their preferred width, so only the wide columns absorb
			// the extra space.
			if (width < Graphic.size(90))
				col.setMaxWidth(width);
		}
		// Boutons Montée, Duplication, Suppression
		panelCenter.add(panelBtn, BorderLayout.SOUTH);
		GridBagLayout gbl_panelBtn = new GridBagLayout();
		gbl_panelBtn.columnWidths = new int[]{0, 0, 0, 0};
		gbl_panelBtn.rowHeights = new int[]{0, 0};
		gbl_panelBtn.columnWeights = new double[]{1.0, 1.0, 1.0, Double.MIN_VALUE};
		gbl_panelBtn.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelBtn.setLayout(gbl_panelBtn);
		panelBtn.setBorder(Graphic.emptyBorder5555);
		btnUp.setToolTipText("Monte le frontal courant d'un cran vers le haut");
		panelBtn.add(btnUp,     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,   GridBagConstraints.NONE, Graphic.insets0, 0, 0));
		btnDupliq.setToolTipText("Duplique le frontal courant");
		panelBtn.add(btnDupliq, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, Graphic.insets0, 0, 0));
		btnDelete.setToolTipText("Supprime le frontal courant");
		panelBtn.add(btnDelete, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,   GridBagConstraints.NONE, Graphic.insets0, 0, 0));

		// Listeners
		spinFont.addChangeListener(e -> modifFont());
		// Any adjustment change marks the panel as modified, including the change set
		// programmatically by modifFont.
		spinAdjust.addChangeListener(e -> modified = true);
		tblFrontaux.getSelectionModel().addListSelectionListener(this::selectTable);
		btnEnreg.addActionListener(e -> sauveConfig());
		btnUp.addActionListener(e -> monteFrontal());
		btnDupliq.addActionListener(e -> dupliqueFrontal());
		btnDelete.addActionListener(e -> supprimeFrontal());

		// Chargement de la configuration
		int fontSize = Ressources.getPreferences().getInt("cfgFont", 15);
		int adjust = Ressources.getPreferences().getInt("cfgAdj", 0);
		// Setting the spinners fires modifFont and the adjustment listener, which set modified.
		// That is why modified is reset afterwards.
		spinFont.setValue(fontSize);
		spinAdjust.setValue(adjust);
		// Suivi de la liste des frontaux
		ElxFrame.getPanel().addChangeFrontaux(this);
		// Must come after loading the spinners, or the panel would open flagged as unsaved.
		modified = false;
		// Timer
		new LTimerEDT("Elixir-Envoi-refresh", FREQ_REFRESH, this::refresh);
	} // Fin de Contructeur

	@Override
	public void eventActivation() {
		// Reloads only after construction or after changeFrontaux. This keeps unsaved edits when
		// the user switches back and forth between sections.
		if (!reloadFrontaux)
			return;
		reloadFrontaux = false;
		// Chargement des frontaux à la demande
		mdlFrontaux.setListe(Config.getListeFrontaux());
		refresh();
	}

	/**
	 * Permet de rafraichir le panel à la sélection d'une autre ligne dans la table
	 */
	private void selectTable(ListSelectionEvent ev) {
		// Ignores the intermediate events of a drag-selection.
		if (ev.getValueIsAdjusting()) return;
		refresh();
	}

	/**
	 * Met à jour les boutons et signale les modifications non enregistrées
	 */
	private void refresh() {
		int idx = getCurrIndex();
		// Boutons de manipulation de la configuration frontale
		btnUp.setEnabled(idx > 0);
		btnDupliq.setEnabled(idx >= 0);
		btnDelete.setEnabled(idx >= 0);
		// Met en évidence le panneau du haut et le bouton d'enregistrement s'il y a des modifications
		boolean mod = modified || mdlFrontaux.isModified();
		// Blends a translucent yellow (alpha 0x60) over the panel background. With null, the
		// component inherits the parent colour again.
		Color back = mod ? LUty.colorMix("Panel.background", new Color(0x60ffff00, true)) : null;
		panelTop.setBackground(back);
		panelTop.setToolTipText(
				mod ? "Pensez à enregistrer vos modifications..." : null);
		btnEnreg.setBackground(mod ? new Color(0xffff00) : null);

	}

	/**
	 * Suppression du frontal en cours de la table lors d'un clic sur le bouton de suppression
	 */
	private void supprimeFrontal() {
		int idx = getCurrIndex();
		if (idx < 0)
			return;
		// Commits the open edit first, so the edit does not write into a row that has been removed
		// or shifted.
		if (tblFrontaux.getCellEditor() != null)
			tblFrontaux.getCellEditor().stopCellEditing();
		ElxFrontal frt = mdlFrontaux.getListe().get(idx);
		if (!Msg.confirmation(XIcon.DELETE, "Confirmer suppression",
				"Supprimer le frontal : <b>" + frt.getNom() + "</b> ?"))
			return;
		mdlFrontaux.getListe().remove(idx);
		mdlFrontaux.rowDeleted(idx);
		if (mdlFrontaux.getRowCount() == 0)
			return;
		// After deleting the last row, the selection moves to the new last row. Otherwise the next
		// row slides into the same index.
		if (idx >= mdlFrontaux.getRowCount())
			idx--;
		tblFrontaux.getSelectionModel().setSelectionInterval(idx, idx);
	}

	/**
	 * Duplication du frontal courant dans la table lors d'un clic sur le bouton de duplication
	 */
	private void dupliqueFrontal() {
		int idx = getCurrIndex();
		if (idx < 0)
			return;
		// Le frontal dupliqué est inséré à la suite
		ElxFrontal frt = new ElxFrontal(mdlFrontaux.getListe().get(idx));
		idx++;
		mdlFrontaux.getListe().add(idx, frt);
		mdlFrontaux.rowInserted(idx);
		final int finalIdx = idx;
		// Deferred, so the table has processed the inserted row before the selection and the
		// editor on column 0 are set.
		EventQueue.invokeLater(() -> {
			tblFrontaux.getSelectionModel().setSelectionInterval(finalIdx, finalIdx);
			tblFrontaux.editCellAt(finalIdx, 0);
			tblFrontaux.transferFocus();
		});
	}

	/**
	 * Déplacer le frontal en cours d'un cran vers le haut dans la table : bouton "Monter"
	 */
	private void monteFrontal() {
		int idx = getCurrIndex();
		// The first row (0) and no selection (-1) cannot move up.
		if (idx <= 0)
			return;
		List<ElxFrontal> list = mdlFrontaux.getListe();
		ElxFrontal frt0 = list.get(idx - 1);
		ElxFrontal frt1 = list.get(idx);
		list.set(idx - 1, frt1);
		list.set(idx,     frt0);
		// Both rows are repainted, and the selection then follows the moved frontal.
		mdlFrontaux.rowChanged(idx - 1);
		mdlFrontaux.rowChanged(idx);
		idx--;
		tblFrontaux.getSelectionModel().setSelectionInterval(idx, idx);
	}

	/**
	 * Applique la nouvelle taille de police sur tout le panel lorsque l'on agit sur le spin "Police"
	 */
	private void modifFont() {
		modified = true;
		int size = (int) spinFont.getValue();
		Font font = EFont.getFont().deriveFont((float)size);
		showFont(this, font);
		// Changing the font resets the adjustment to its default for that size, and that also
		// marks the panel modified.
		spinAdjust.setValue((int)EFont.getDefaultAdjust(size));
		EventQueue.invokeLater(spinFont::requestFocusInWindow);
	}

	/**
	 * Applique la police au conteneur et à tous ses sous-composants
	 */
	public void showFont(Container container, Font font) {
		// Recursive walk: nested containers get the font before their parent does.
		for (Component comp : container.getComponents())
			if (comp instanceof Container)
				showFont((Container)comp, font);
		// Apparence
		container.setFont(font);
	}

	/**
	 * Permet de repérer un indice de ligne dans la table des frontaux en cours de sélection
	 *@return La ligne concernée par la sélection
	 */
	private int getCurrIndex() {
		return tblFrontaux.getSelectedRow();
	}

	/**
	 * Enregistre les modifications des frontaux et les préférences d'affichage.
	 */
	private void sauveConfig() {
		// Valide l'édition en cours avant l'enregistrement des frontaux
		if (tblFrontaux.getCellEditor() != null)
			tblFrontaux.getCellEditor().stopCellEditing();
		// Saves the frontaux before the preferences, because sauvePrefs may restart the
		// application.
		Config.writeFrontaux(this);
		// Sauve la config dans les préférences système
		sauvePrefs();
		modified = false;
		mdlFrontaux.razModif();
		// Deferred so the repaint runs after any pending table events.
		EventQueue.invokeLater(this::refresh);
	}

	/**
	 * Enregistre la taille de police et l'ajustement, puis propose de redémarrer Elixir s'ils ont changé
	 */
	private void sauvePrefs() {
		Preferences pref = Ressources.getPreferences();
		// These defaults must stay equal to the ones used in the constructor, or an unset
		// preference would look like a change.
		int oldFont = pref.getInt("cfgFont", 15);
		int oldAdj  = pref.getInt("cfgAdj",  0);
		int font    = (int) spinFont.getValue();
		int adj     = (int)spinAdjust.getValue();
		// Nothing is written and no restart is offered if the values are unchanged.
		if (oldFont == font && oldAdj == adj)
			return;
		pref.putInt("cfgFont", font);
		pref.putInt("cfgAdj",  adj);
		// Redémarrage ?
		if (!Msg.confirmation(XIcon.REFRESH, "Redémarrage ?",
				"Redémarrer Elixir pour appliquer le changement ?"))
			return;
		// Restarts the application. Font and adjustment only take effect at startup.
		Elixir.arret(true);
	}

	@Override
	public void changeFrontaux() {
		// Only sets a flag. The reload happens at the next activation.
		reloadFrontaux = true;
	}

} // Fin de ElxConfig
