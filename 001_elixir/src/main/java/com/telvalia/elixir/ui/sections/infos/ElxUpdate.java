/*
 * Swing panel for the update workflow: a search button, a version label, download and install
 * buttons, a list of version notes and a download progress area. Button clicks go only to the
 * listener given to setController, which tells them apart by the AC_ action commands. That
 * controller then drives the panel through setLastVersion, setSizeTotal, updateAction and
 * endOfLoading. The download counters and sizes are written by setSizeTotal on the calling thread
 * and are read by event-thread runnables and by the refresh timer. setSizeTotal must come before
 * the updateAction calls of a download, because it resets the file counter, the speed estimate and
 * the progress maximum.
 */
package com.telvalia.elixir.ui.sections.infos;

import com.telvalia.elixir.ui.composants.EDialog;
import com.telvalia.elixir.ui.graphic.EFactory;
import com.telvalia.elixir.ui.graphic.EFont;
import com.telvalia.elixir.ui.graphic.Graphic;
import com.telvalia.elixir.ui.graphic.XIcon;
import com.telvalia.lib.util.LChrono;
import com.telvalia.lib.util.LTimerEDT;
import com.telvalia.lib.util.LUty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ElxUpdate extends JPanel {

	public static final String AC_MAJ_RECH = "acMajRech";
	public static final String AC_MAJ_DOWNLOAD = "acMajDown";
	public static final String AC_MAJ_UPDATE = "acMajUpdate";
	private final JPanel panelBoutons = new JPanel();
	private final JButton btnRechMaj;
	private final JLabel lblVersion;
	private final JButton btnDownload;
	private final JButton btnUpdate;
	private final JPanel panelRech = new JPanel();
	private final JScrollPane scrollPane = new JScrollPane();
	private final JList<String> listPane;
	private final DefaultListModel<String> listModel;
	private final JPanel panelDownload = new JPanel();
	private final JProgressBar progressBar = new JProgressBar();
	private final JTextField txtFichier = new JTextField();
	private final JTextField txtNombre = new JTextField();
	private final JTextField txtSizes = new JTextField();
	private final JTextField txtTemps = new JTextField();
	/**
	 * Number of files announced by setSizeTotal; shown as the denominator of the "n / total"
	 * counter.
	 */
	private int nombreTot;
	/**
	 * Files reported so far; reset by setSizeTotal and pre-incremented by each updateAction.
	 */
	private int numeroF;
	private long sizeTotal;
	/**
	 * Bytes loaded so far, as last passed to updateLoadingEDT; cumulative, not per file.
	 */
	private long sizeProgr;
	private final LChrono chrono = new LChrono();
	/**
	 * Progress and chrono time at the last speed estimate; they move only when refreshLoad
	 * computes a new estimate.
	 */
	private long oldSize;
	private double oldMillis;
	/**
	 * Smoothed speed in bytes per second; a negative value means no estimate has been made yet.
	 */
	private double speedAmort;
	private final LTimerEDT timerRefresh;
	/**
	 * The result dialog of setLastVersion is shown only on the first call; later calls refresh the
	 * panel silently.
	 */
	private boolean majWarning = true;

	/**
	 * Create the panel.
	 */
	public ElxUpdate() {
		setLayout(new BorderLayout(0, 0));
		setBorder(Graphic.emptyBorder5555);
		// Column 0 stretches, and row 1 (the list) takes all extra height while row 0 (the
		// buttons) keeps its preferred size.
		GridBagLayout gbl_panelRech = new GridBagLayout();
		gbl_panelRech.columnWidths = new int[] { 0, 0 };
		gbl_panelRech.rowHeights = new int[] { 0, 0, 0 };
		gbl_panelRech.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_panelRech.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		panelRech.setBorder(new EmptyBorder(2, 2, 2, 2));
		panelRech.setLayout(gbl_panelRech);
		add(panelRech, BorderLayout.CENTER);
		panelRech.add(panelBoutons, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, Graphic.insets(0, 0, 5, 0), 0, 0));
		GridBagLayout gbl_panelBoutons = new GridBagLayout();
		gbl_panelBoutons.columnWidths = new int[] { 0, 0, 0, 0, 0 };
		gbl_panelBoutons.rowHeights = new int[] { 0, 0 };
		// Only column 1 has weight, so the version label sits centred between the search button on
		// the left and the two buttons on the right.
		gbl_panelBoutons.columnWeights = new double[] { 0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelBoutons.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelBoutons.setLayout(gbl_panelBoutons);
		btnRechMaj = EFactory.getButton(XIcon.SEARCH, "Recherche");
		btnRechMaj
				.setToolTipText("Recherche si une mise à jour est disponible (sur le serveur FTP de Exemplis).");
		btnRechMaj.setActionCommand(AC_MAJ_RECH);
		panelBoutons.add(btnRechMaj, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, Graphic.insets5, 0, 0));
		lblVersion = new JLabel();
		lblVersion.setFont(EFont.getFont(Font.BOLD, 1.25f));
		panelBoutons.add(lblVersion, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, Graphic.insets5, 0, 0));
		btnDownload = EFactory.getButton(XIcon.DOWN, "Télécharger");
		btnDownload
				.setToolTipText("Télécharge les fichiers de la mise à jour dans un dossier temporaire");
		btnDownload.setActionCommand(AC_MAJ_DOWNLOAD);
		// Download and update stay disabled until setLastVersion, allowDownload or allowUpdate
		// enable one of them.
		btnDownload.setEnabled(false);
		panelBoutons.add(btnDownload, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, Graphic.insets10, 0, 0));
		btnUpdate = EFactory.getButton(XIcon.UPDATE, "Mise à jour");
		btnUpdate
				.setToolTipText("Sauvegarde les fichiers de la version actuelle et installe la mise à jour.");
		btnUpdate.setActionCommand(AC_MAJ_UPDATE);
		btnUpdate.setEnabled(false);
		panelBoutons.add(btnUpdate, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, Graphic.insets0, 0, 0));
		listModel = new DefaultListModel<>();
		listPane = new JList<>(listModel);
		listPane.setCellRenderer(new ListRenderer());
		listPane.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		listPane.setLayoutOrientation(JList.VERTICAL);
		scrollPane.setViewportView(listPane);
		panelDownload.setBorder(Graphic.emptyBorder5555);
		panelRech.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, Graphic.insets0, 0, 0));
		add(panelDownload, BorderLayout.SOUTH);
		GridBagLayout gbl_panelDownload = new GridBagLayout();
		gbl_panelDownload.columnWidths = new int[] { 0, 0, 0, 0, 0 };
		gbl_panelDownload.rowHeights = new int[] { 0, 0, 0 };
		gbl_panelDownload.columnWeights = new double[] { 1.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelDownload.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		panelDownload.setLayout(gbl_panelDownload);
		progressBar.setPreferredSize(Graphic.dimension(146, 20));
		progressBar.setValue(0);
		progressBar.setVisible(true);
		progressBar.setString(" ");
		progressBar.setStringPainted(false);
		progressBar.setEnabled(false);
		txtFichier.setEditable(false);
		panelDownload.add(progressBar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, Graphic.insets(0, 0, 5, 0), 0, 0));
		panelDownload.add(txtFichier, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, Graphic.insets5, 0, 0));
		txtNombre.setHorizontalAlignment(SwingConstants.CENTER);
		txtNombre.setToolTipText("Nombre de fichiers à télécharger");
		txtNombre.setColumns(6);
		txtNombre.setEditable(false);
		panelDownload.add(txtNombre, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, Graphic.insets5, 0, 0));
		txtSizes.setHorizontalAlignment(SwingConstants.CENTER);
		txtSizes.setToolTipText("Taille totale des fichiers à télécharger");
		txtSizes.setColumns(10);
		txtSizes.setEditable(false);
		panelDownload.add(txtSizes, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, Graphic.insets5, 0, 0));
		txtTemps.setToolTipText("Temps estimé restant");
		txtTemps.setColumns(6);
		txtTemps.setHorizontalAlignment(SwingConstants.TRAILING);
		txtTemps.setEditable(false);
		panelDownload.add(txtTemps, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, Graphic.insets0, 0, 0));

		// The timer is created idle and calls refreshLoad; setSizeTotal starts it and endOfLoading
		// stops it.
		timerRefresh = new LTimerEDT("Timer MàJ", 0L, this::refreshLoad);
	}

	/**
	 * The same listener gets all three buttons.
	 */
	public void setController(ActionListener ctrl) {

		btnRechMaj.addActionListener(ctrl);
		btnDownload.addActionListener(ctrl);
		btnUpdate.addActionListener(ctrl);
	}

	public void setVersion(String version) {

		lblVersion.setText(version);
	}

	public void setInfos(String majDir, String tmpDir) {

		btnRechMaj.setToolTipText(String.format("<html>Recherche si une mise à jour est disponible.<br>(dossier Elixir : %s)<br>(dossier tempo : %s)",
			 majDir, tmpDir));
	}
	
	/**
	 * Enabling download always disables update, and allowUpdate does the opposite, so at most one
	 * of the two is clickable.
	 */
	public void allowDownload(boolean enable) {

		btnDownload.setEnabled(enable);
		btnUpdate.setEnabled(false);
	}

	public void allowUpdate(boolean enable) {

		btnDownload.setEnabled(false);
		btnUpdate.setEnabled(enable);
	}
	
	/**
	 * Posted to the event thread so any thread may call it; a non-null string also turns on text
	 * painting in the progress bar.
	 */
	public void setMessage(String prog, String fich) {

		EventQueue.invokeLater(() -> {
			progressBar.setString(prog);
			progressBar.setStringPainted(true);
			txtFichier.setText(fich);
			LUty.sleep(99L);
		});
	}

	public void setLastVersion(String lastVer, String texte) {

		// Any latest version that differs from the version built into this code counts as an
		// update, whether it is older or newer.
		boolean update = !"1.01.22".equals(lastVer);
		EventQueue.invokeLater(() -> {

			allowDownload(update);
			endOfLoading();
			String ver = "Version 1.01.22";
			if (update)
				ver += " => " + lastVer;
			lblVersion.setText(ver);
			setMessage(" ", "Liste des versions chargée...");
			listModel.clear();
			// Splits on CRLF only, then drops empty lines and lines starting with "//".
			String[] lignes = texte.split("\\r\\n");
			for (String s : lignes) {
				if (!s.isEmpty() && !s.startsWith("//")) {
					listModel.addElement(s);
				}
			}
			// Selects and scrolls to the last entry; with an empty list nbr is -1 and nothing is
			// selected.
			int nbr = listModel.getSize() - 1;
			if (nbr >= 0) {
				listPane.getSelectionModel().setSelectionInterval(nbr, nbr);
				Rectangle cellRect = listPane.getCellBounds(nbr, nbr);
				listPane.scrollRectToVisible(cellRect);
			}

			if (majWarning) {
				majWarning = false;
				EDialog.message(this, 1, "Mise à jour", !update
					? "Votre version d'Elixir est déjà la dernière disponible."
					: "Nouvelle version d'eLipse disponible.<br><br>Pour mettre à jour :<br>&emsp;cliquer sur le bouton [Télécharger], puis [Mise à jour]");
			}
		});
	}

	/**
	 * Starts a download: resets counters and the speed estimate, starts the chrono and the
	 * periodic refresh, then sets up the progress bar on the event thread.
	 */
	public void setSizeTotal(int nbr, long size) {

		nombreTot = nbr;
		sizeTotal = size;
		numeroF = 0;

		oldSize = 0;
		oldMillis = 0;
		speedAmort = -1;
		chrono.start();
		timerRefresh.schedule(99L, 300L);

		EventQueue.invokeLater(() -> {

			progressBar.setEnabled(true);
			progressBar.setStringPainted(true);
			// The bar works in bytes, so its maximum is the total size.
			progressBar.setMaximum((int) sizeTotal);
			progressBar.setVisible(true);
			txtNombre.setText(String.valueOf(nombreTot));
			updateLoadingEDT(0L);
		});
	}

	/**
	 * size is the cumulative byte count after this file, not the file's own size; it drives the
	 * bar and, on reaching sizeTotal, ends the loading.
	 */
	public void updateAction(String lib, ElxUpdateCtrl.MajFile majF, long size) {

		EventQueue.invokeLater(() -> {

			// A null string makes the progress bar paint its default percentage instead of a
			// message.
			progressBar.setString(null);
			txtFichier.setText(String.format("%s : %s (%s)", lib, majF.getFilePath(), LUty.getSizeLibelle(majF.size)));
			txtNombre.setText(String.format("%d / %d", ++numeroF, nombreTot));
			updateLoadingEDT(size);
		});
	}

	/**
	 * Must run on the event thread. Once progress reaches or passes the total, it shows a last
	 * size and time refresh and then tears down the progress display.
	 */
	private void updateLoadingEDT(long size) {

		sizeProgr = size;
		progressBar.setValue((int) sizeProgr);
		if (sizeProgr >= sizeTotal) {
			refreshLoad();
			endOfLoading();
		}
	}

	/**
	 * Called by the timer and once at completion; always updates the size text, but re-estimates
	 * the remaining time only when progress has advanced and time has passed.
	 */
	private void refreshLoad() {

		txtSizes.setText(LUty.getSizeLibelle(sizeProgr) + " / " + LUty.getSizeLibelle(sizeTotal));

		long sizeBlk = sizeProgr - oldSize;
		double millis = chrono.getMillis();
		double delay = millis - oldMillis;
		// estimate only once more than 2% is loaded; speed smoothed over successive refreshes
		if (sizeBlk > 0 && sizeProgr * 50 > sizeTotal && delay > 0) {

			oldSize = sizeProgr;
			oldMillis = millis;

			double speed = sizeBlk / (delay / 1000d);
			// Exponential smoothing with weights 0.8 and 0.2. Example: total 10,000,000, last
			// estimate at 2,000,000 bytes and 4000 ms, now 3,000,000 at 5000 ms, so speed is
			// 1,000,000/s. A previous value of 800,000 gives 840,000, and 7,000,000 / 840,000
			// rounds to 8 s, shown as "0 : 08".
			speedAmort = speedAmort < 0 ? speed : speedAmort * .80 + speed * .20;
			int nbsec = (int) Math.round((sizeTotal - sizeProgr) / speedAmort);
			txtTemps.setText(String.format("%d : %02d", nbsec / 60, nbsec % 60));
		}
	}

	/**
	 * Always posts to the event thread, even when called from it, so the reset runs after the
	 * current event. It leaves only the total size on screen.
	 */
	public void endOfLoading() {

		EventQueue.invokeLater(() -> {

			timerRefresh.stop();
			txtFichier.setText(null);
			txtSizes.setText(LUty.getSizeLibelle(sizeTotal));
			txtTemps.setText(null);
			progressBar.setStringPainted(false);
			progressBar.setEnabled(false);
		});
	}

	/**
	 * Parses each note line as a 7-character version, one style character, then the text, and
	 * renders it as version, space, text.
	 */
	static class ListRenderer implements ListCellRenderer<String> {

		private final ListCellRenderer<Object> superRenderer = Graphic.getListCellRenderer();

		public ListRenderer() {}

		@Override
		public Component getListCellRendererComponent(
			JList<? extends String> list, String value, int index, boolean isSelected, boolean cellHasFocus
		) {

			// Half-transparent white, mixed into the text colour by default, dims lines too short
			// to parse and versions not newer than the built-in one.
			Color colorVer = new Color(255, 255, 255, 128);
			Color colorEnt = null;
			boolean bold = false;
			boolean italic = false;
			// line format: 7-char version, one style char, then the text
			if (value.length() > 8) {

				int alpha = 30;
				String ver = value.substring(0, 7);
				// String order, not numeric order: only versions that sort after the built-in one
				// keep the normal text colour and get the stronger tint (alpha 100 instead of 30).
				if ("1.01.22".compareTo(ver) < 0) {
					colorVer = null;
					alpha = 100;
				}
				char special = value.charAt(7);
				// An uppercase style character adds bold and then acts like its lowercase form.
				// Example: "1.02.00Rfix" is bold, tinted red, and shows as "1.02.00 fix".
				if (Character.isUpperCase(special)) {
					bold = true;
					special = Character.toLowerCase(special);
				}
				if (special == 'i') {
					italic = true;
				} else if (special == '*') {
					bold = true;
				} else if (special == 'r') {
					colorEnt = new Color(255, 0, 0, alpha);
				} else if (special == 'v') {
					colorEnt = new Color(0, 255, 0, alpha);
				} else if (special == 'b') {
					colorEnt = new Color(0, 0, 255, alpha);
				} else if (special == 'm') {
					colorEnt = new Color(255, 0, 255, alpha);
				}
				value = ver + " " + value.substring(8);
			}
			JLabel label = (JLabel) superRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			Font font = label.getFont();
			if (bold || italic) {
				font = font.deriveFont((bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0));
			}
			// The border is set on every call because the base renderer's label is reused between
			// cells.
			label.setBorder(new EmptyBorder(4, 5, 4, 0));
			label.setFont(font);
			// Version dimming first, then the style tint; a null colour is passed when that step
			// has no tint.
			LUty.foregroundMix(label, colorVer);
			LUty.foregroundMix(label, colorEnt);
			return label;
		}
	}

}
