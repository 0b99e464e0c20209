/*
 * Builds and runs a Swing panel that sends one frame at a time to a receiving frontal and shows
 * the exchange as timestamped traces. A frontal chosen in comboFrontal fills the fields through
 * changeFrontal, and a protocol chosen in comboProto makes a fresh ProtoElx through
 * changeProtocole, which also refills the info codes. envoiInfo turns the fields into an
 * ElxFrontal with updateDatas, hands it to protoElx, builds an IpClient with
 * InetComm.factoryMedia, runs it on its own thread and then starts the wait in toLimitEnvois.
 * refresh runs from a one-second timer and after each action to set the buttons, tooltips and
 * visible fields. The frontal list is reloaded on activation only after changeFrontaux has set
 * reloadFrontaux.
 */
package com.telvalia.elixir.ui.sections.envoi;

import com.telvalia.elixir.Elixir;
import com.telvalia.elixir.objets.Config;
import com.telvalia.elixir.protos.FmtElx;
import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Protos;
import com.telvalia.elixir.transport.CnxElx;
import com.telvalia.elixir.transport.InetComm;
import com.telvalia.elixir.transport.IpClient;
import com.telvalia.elixir.ui.ElxFrame;
import com.telvalia.elixir.ui.composants.EDialog;
import com.telvalia.elixir.ui.composants.EList;
import com.telvalia.elixir.ui.graphic.EFactory;
import com.telvalia.elixir.ui.graphic.EFont;
import com.telvalia.elixir.ui.graphic.Graphic;
import com.telvalia.elixir.ui.graphic.Msg;
import com.telvalia.elixir.ui.graphic.XIcon;
import com.telvalia.elixir.ui.sections.ChangeFrontauxListener;
import com.telvalia.elixir.ui.sections.PanelMenu;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.util.LClipboard;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LTimeout;
import com.telvalia.lib.util.LTimerEDT;
import com.telvalia.lib.util.LUty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Panneau d'envoi de trames (SIA-DC09, etc.) à un frontal de réception.<br>
 * Il comporte 3 zones :
 * <ul>
 * <li>List/combo des frontaux définis
 * <li>Panel des paramètres d'envoi
 * <li>Panel des traces reçues/émises
 * </ul>
 * Plusieurs protocoles sont supportés, chacun est une classe dérivée de "ProtoElx".<br>
 * Ils sont définis dans l'énumération "Protos".
 */
@SuppressWarnings("unchecked")
public class ElxEnvoi
		extends PanelMenu
		implements ChangeFrontauxListener
{
	/**
	 * Period in milliseconds passed to LTimerEDT, so refresh runs about once a second and the send
	 * button comes back on soon after the wait ends.
	 */
	private static final long FREQ_REFRESH = 1_000;

	/**
	 * Time prefix for each trace line. It is used only inside the runnable that log queues on the
	 * event thread, so all calls to it come from that thread.
	 */
	private static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss.SSS");

	private final JPanel panelCenter = new JPanel();
	private final JPanel panelParams = new JPanel();
	private final JLabel lblFrontal = new JLabel("Frontal");
	private final JComboBox<ElxFrontal> comboFrontal = new JComboBox<>();
	private final JButton btnNouveau = EFactory.getButton(XIcon.ADD, "");
	private final JButton btnSupprimer = EFactory.getButton(XIcon.REMOVE, "");
	private final JButton btnEnreg = EFactory.getButton(XIcon.SAVE, "Enreg.");
	private final JLabel lblAdresse = new JLabel("Adresse");
	private final JTextField txtAdresse = EFactory.getTextField(40);
	private final JLabel lblPort = new JLabel("Port");
	private final JTextField txtPort = EFactory.getTextField(5);
	/**
	 * Index 0 is TCP and index 1 is UDP; isTcp, changeFrontal and restoreFields all rely on this
	 * order.
	 */
	private final JComboBox<String> comboTcpUdp = new JComboBox<>();
	/**
	 * Name field for a new frontal. Whether it is visible is the panel's "new entry" mode, which
	 * refresh, getFrontal, enregFrontal, supprFrontal and envoiInfo all check.
	 */
	private final JTextField txtNouveau = EFactory.getTextField(30);
	private final JPanel separator = new JPanel();
	private final JLabel lblProto = new JLabel("Protocole");
	private final JComboBox<Protos> comboProto = new JComboBox<>();
	private final JTextField txtTexte = EFactory.getTextField(64);
	private final JLabel lblCryptKey = new JLabel("Clé");
	private final JTextField txtCryptKey = EFactory.getTextField(64);
	private final JLabel lblNumFrontal = new JLabel("N° Frt");
	private final JTextField txtNumFrontal = EFactory.getTextField(9);
	private final JLabel lblTrans = new JLabel("N° Trans.");
	private final JComboBox<String> comboTrans = new JComboBox<>();
	private final JLabel lblCode = new JLabel("Code Info");
	private final JComboBox<String> comboCode = new JComboBox<>();
	private final JButton btnEnvoi = EFactory.getButton(XIcon.SORTIE, "Envoi");
	private final JButton btnCopie = EFactory.getButton(XIcon.COPY, "Copier");
	private final JButton btnRaz = EFactory.getButton(XIcon.DELETE, "Effacer");
	private final JPanel panelTraces = new JPanel();
	private final DefaultListModel<String> modelTraces = new DefaultListModel<>();
	private final JList<String> listTraces = new JList<>(modelTraces);
	private final JScrollPane scrollTraces = new JScrollPane(listTraces);

	/**
	 * Set only by changeProtocole. It stays null until a protocol is chosen, so refresh returns
	 * early until then, and updateDatas needs it to read the key length.
	 */
	private ProtoElx protoElx;
	/**
	 * Replaced by each send; only the client from the last send is kept.
	 */
	private IpClient client;

	/**
	 * Wait between two sends. Its initial 10_000 ms can be replaced in restoreFields by the value
	 * saved under "toEnvoi".
	 */
	private final LTimeout toLimitEnvois = new LTimeout(10_000L);
	private final ImageIcon iconEnvoi = EFactory.getIcon(XIcon.SORTIE);
	private final ImageIcon iconAttente = EFactory.getIcon(XIcon.UNDO);

	private String ipAdresse;
	private List<ElxFrontal> listeFrontaux;
	/**
	 * Starts as true so the first activation loads the frontals. changeFrontaux sets it again so
	 * the next activation reloads them.
	 */
	private boolean reloadFrontaux = true;


	/**
	 * Constructeur
	 */
	public ElxEnvoi()
	{
		setBorder(Graphic.emptyBorder5555);
		setLayout(new BorderLayout(0, 0));

		GridBagLayout gbl_panelCenter = new GridBagLayout();
		gbl_panelCenter.columnWidths = new int[] {0, 0};
		gbl_panelCenter.rowHeights = new int[] {0, 0, 0};
		gbl_panelCenter.columnWeights = new double[] {1.0, Double.MIN_VALUE};
		gbl_panelCenter.rowWeights = new double[] {0.0, 1.0, Double.MIN_VALUE};
		panelCenter.setLayout(gbl_panelCenter);
		add(panelCenter, BorderLayout.CENTER);

		GridBagLayout gbl_panelParams = new GridBagLayout();
		gbl_panelParams.columnWidths = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_panelParams.rowHeights = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_panelParams.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_panelParams.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		panelParams.setLayout(gbl_panelParams);
		panelCenter.add(panelParams, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, Graphic.insets(0, 0, 5, 0), 0, 0));

		panelParams.add(lblFrontal, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, Graphic.insets55, 0, 0));
		comboFrontal.setMaximumRowCount(15);
		comboFrontal.setFocusable(false);
		panelParams.add(comboFrontal, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, Graphic.insets55, 0, 0));
		btnNouveau.setMargin(Graphic.insets(0, 5, 0, 5));
		btnNouveau.setToolTipText("Ajouter un nouveau frontal de réception");

		panelParams.add(btnNouveau, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.VERTICAL, Graphic.insets55, 0, 0));
		btnSupprimer.setMargin(Graphic.insets(0, 5, 0, 5));
		btnSupprimer.setToolTipText("Supprimer ce frontal de la liste");

		panelParams.add(btnSupprimer, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.VERTICAL, Graphic.insets(0, 0, 5, 10), 0, 0));
		panelParams.add(btnEnreg, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.VERTICAL, Graphic.insets(0, 0, 5, 0), 0, 0));

		panelParams.add(lblAdresse, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, Graphic.insets55, 0, 0));
		txtAdresse.setToolTipText("Entrer l'adresse IP ou le nom de domaine");
		txtAdresse.setMinimumSize(new Dimension(20, 20));
		txtAdresse.setColumns(12);
		panelParams.add(txtAdresse, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, Graphic.insets55, 0, 0));
		comboTcpUdp.setToolTipText("""
				<html>Mode de communication.<br><br>La majorité des centrales sont en <b>TCP</b>.""");
		comboTcpUdp.setFocusable(false);
		comboTcpUdp.setModel(new DefaultComboBoxModel<>(new String[]{"TCP", "<html><font color=#800>UDP"}));

		panelParams.add(comboTcpUdp, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, Graphic.insets(0, 0, 5, 10), 0, 0));
		txtNouveau.setMinimumSize(new Dimension(20, 20));
		txtNouveau.setToolTipText("Entrer le nom du nouveau frontal, et cliquer sur \"Enreg.\"");
		panelParams.add(txtNouveau, new GridBagConstraints(4, 1, 3, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, Graphic.insets(0, 0, 5, 0), 0, 0));

		panelParams.add(lblPort, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, Graphic.insets55, 0, 0));
		txtPort.setMinimumSize(new Dimension(20, 20));
		txtPort.setColumns(5);
		panelParams.add(txtPort, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, Graphic.insets55, 0, 0));

		separator.setForeground(Color.LIGHT_GRAY);
		separator.setBorder(new MatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
		panelParams.add(separator, new GridBagConstraints(0, 3, 7, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, Graphic.insets(2, 0, 0, 0), 0, 0));

		panelParams.add(lblProto, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, Graphic.insets55, 0, 0));
		// The model is set before the listener is added further down, so this line does not run
		// changeProtocole, and protoElx is still null when the constructor ends.
		comboProto.setModel(new DefaultComboBoxModel<>(Protos.values()));
		comboProto.setFocusable(false);
		panelParams.add(comboProto, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, Graphic.insets55, 0, 0));
		txtTexte.setToolTipText("""
				<html>Texte complémentaire à envoyer.<br>Envoyé : "[ELIXIR] - (texte)\"""");
		panelParams.add(txtTexte, new GridBagConstraints(3, 4, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, Graphic.insets55, 0, 0));

		lblCryptKey.setLabelFor(txtCryptKey);
		panelParams.add(lblCryptKey, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, Graphic.insets55, 0, 0));
		txtCryptKey.setMinimumSize(new Dimension(20, 20));
		txtCryptKey.setColumns(24);
		panelParams.add(txtCryptKey, new GridBagConstraints(1, 5, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, Graphic.insets55, 0, 0));

		lblNumFrontal.setLabelFor(txtNumFrontal);
		panelParams.add(lblNumFrontal, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, Graphic.insets(0, 5, 5, 5), 0, 0));
		txtNumFrontal.setToolTipText("N° de frontal destinataire");
		txtNumFrontal.setColumns(8);
		panelParams.add(txtNumFrontal, new GridBagConstraints(5, 5, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, Graphic.insets55, 0, 0));

		lblTrans.setLabelFor(comboTrans);
		panelParams.add(lblTrans, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, Graphic.insets5, 0, 0));
		comboTrans.setFocusable(false);
		// Transmitter numbers are a fixed list from ElxFrontal. Info codes, by contrast, are
		// filled per protocol by changeFormat.
		comboTrans.setModel(new DefaultComboBoxModel<>(ElxFrontal.NUM_TRANS));
		panelParams.add(comboTrans, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, Graphic.insets10, 0, 0));

		lblCode.setLabelFor(comboCode);
		panelParams.add(lblCode, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, Graphic.insets5, 0, 0));
		comboCode.setFocusable(false);
		comboCode.setMaximumRowCount(12);
		comboCode.setModel(new DefaultComboBoxModel<>());
		panelParams.add(comboCode, new GridBagConstraints(3, 6, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, Graphic.insets5, 0, 0));

		panelParams.add(btnEnvoi, new GridBagConstraints(6, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, Graphic.insets0, 0, 0));
		btnCopie.setToolTipText("""
				<html>Copier les traces dans le presse-papier<br>(à reprendre avec Ctrl-V)""");
		panelParams.add(btnCopie, new GridBagConstraints(7, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, Graphic.insets0, 0, 0));
		btnRaz.setToolTipText("Effacer les traces ci-dessous");
		panelParams.add(btnRaz, new GridBagConstraints(8, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, Graphic.insets0, 0, 0));

		panelCenter.add(panelTraces, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, Graphic.insets0, 0, 0));
		GridBagLayout gbl_panelTraces = new GridBagLayout();
		gbl_panelTraces.columnWidths = new int[] {0, 0};
		gbl_panelTraces.rowHeights = new int[] {0, 0};
		gbl_panelTraces.columnWeights = new double[] {1.0, Double.MIN_VALUE};
		gbl_panelTraces.rowWeights = new double[] {1.0, Double.MIN_VALUE};
		panelTraces.setLayout(gbl_panelTraces);
		panelTraces.setBorder(new CompoundBorder(new MatteBorder(1, 0, 0, 0,
				(Color) Color.LIGHT_GRAY), new EmptyBorder(Graphic.insets(3, 0, 0, 0))));

		scrollTraces.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollTraces.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		panelTraces.add(scrollTraces, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, Graphic.insets0, 0, 0));
		listTraces.setFont(EFont.getFont(Font.MONOSPACED, Font.BOLD, 1f));

		//****************************************************************************
		// Evènements/Handlers
		//****************************************************************************
		comboFrontal.addActionListener(e -> changeFrontal());
		comboProto.addActionListener(e -> changeProtocole());
		btnNouveau.addActionListener(e -> toggleNouveau());
		btnEnreg.addActionListener(e -> enregFrontal());
		btnSupprimer.addActionListener(e -> supprFrontal());
		btnEnvoi.addActionListener(e -> envoiInfo());
		btnCopie.addActionListener(e -> copieTraces());
		btnRaz.addActionListener(e -> modelTraces.clear());

		//****************************************************************************
		// Initialisations
		//****************************************************************************
		razNouveau();
		// protoElx is still null here, so this first refresh only sets the buttons and the
		// visibility of txtTexte.
		refresh();
		ElxFrame.getPanel().addChangeFrontaux(this);
		// Timer that runs refresh every FREQ_REFRESH ms, so the send button comes back on once
		// toLimitEnvois runs out without any user action.
		new LTimerEDT("Elixir-Envoi-refresh", FREQ_REFRESH, this::refresh);
	}


	@Override // extends PanelMenu
	public void eventActivation()
	{
		// The list is rebuilt only when flagged, so switching back to this panel keeps the current
		// selection and edited fields.
		if (!reloadFrontaux)
			return;

		reloadFrontaux = false;
		listeFrontaux = Config.getListeFrontaux();
		// With an empty list the combo stays empty, and the message below tells the user how to
		// add a frontal.
		writeComboBox();

		if (listeFrontaux.isEmpty())
			Msg.message(1, "Saisie des frontaux",
					"""
							Aucune connexion à un frontal n'est définie.<br>\
							<br>\
							Pour ajouter un frontal :<br>\
							&emsp;- cliquer sur le bouton [+] pour ajouter<br>\
							&emsp;- entrer les paramètres du frontal<br>\
							&emsp;- cliquer sur [Enregistrer]\
							""");
	}


	/**
	 * Change le frontal courant (sélection dans la liste d'origine).
	 */
	private void changeFrontal()
	{
		try
		{
			// Selecting a frontal always leaves new-entry mode, so the fields that follow describe
			// the stored frontal.
			razNouveau();

			ElxFrontal frt = (ElxFrontal) comboFrontal.getSelectedItem();
			if (frt == null)
				return;

			txtAdresse.setText(frt.getAdresse());
			comboTcpUdp.setSelectedIndex(frt.isTcp() ? 0 : 1);
			txtPort.setText(String.valueOf(frt.getPort()));

			// Changing comboProto's selection fires changeProtocole, which rebuilds comboCode.
			// That is why the code is selected after the protocol and not before.
			comboProto.setSelectedItem(frt.getProto());

			txtTexte.setText(frt.getTexte());
			comboTrans.setSelectedItem(frt.getTrans());
			comboCode.setSelectedItem(frt.getCode());
			txtCryptKey.setText(Config.convCryptKey(frt.getCle()));
			// Zero or a negative number means no frontal number, and the field is left empty. For
			// example, 0 gives "" and 12 gives "12".
			txtNumFrontal.setText(frt.getNumFrt() <= 0 ? "" : String.valueOf(frt.getNumFrt()));

			refresh();
		}
		catch (Exception ex)
		{
			Msg.exception("Erreur en changement frontal !", ex);
		}
	}


	/**
	 * Mise à jour d'un objet frontal à partir des champs.
	 *
	 * @param frt frontal à mettre à jour
	 * @throws Exception erreur quelconque
	 */
	public void updateDatas(ElxFrontal frt)
			throws Exception
	{
		// Copies every field into frt. Port and frontal number go through LUty.convExactNumber and
		// are cast to int, and the key comes from getCryptKey. Any exception from these stops the
		// copy partway, which leaves frt partly updated.
		if (frt == null)
			return;

		frt.setAdresse(txtAdresse.getText());
		frt.setPort((int) LUty.convExactNumber(txtPort.getText()));
		frt.setTcp(isTcp());

		frt.setProto((Protos) comboProto.getSelectedItem());
		frt.setTrans((String) comboTrans.getSelectedItem());
		frt.setCode((String) comboCode.getSelectedItem());
		frt.setTexte(txtTexte.getText());
		// Needs protoElx to be set already, because its key length decides whether the key is
		// empty, optional or required.
		frt.setCle(getCryptKey(protoElx.getCryptLen()));
		frt.setNumFrt((int) LUty.convExactNumber(txtNumFrontal.getText()));
	}


	/**
	 * Modification du protocole d'envoi.
	 */
	private void changeProtocole()
	{
		try
		{
			Protos proto = (Protos) comboProto.getSelectedItem();
			// With no selection, SIA_DC09 is used as the default.
			if (proto == null)
				proto = Protos.SIA_DC09;

			// A new protocol object is built by reflection through its no-argument constructor on
			// each change, so no state carries over from the previous protocol.
			protoElx = (ProtoElx) proto.getProtoClass()
					.getDeclaredConstructor()
					.newInstance();
			protoElx.setPanel(this);

			changeFormat(protoElx.getFormat());
			refresh();
		}
		catch (Exception ex)
		{
			Msg.exception("Erreur en changement protocole !", ex);
		}
	}


	/**
	 * Remplit la liste des codes d'info selon le format du protocole.
	 *
	 * @param format format du protocole
	 */
	private void changeFormat(FmtElx format)
	{
		// Clearing and refilling the combo moves the code selection back to the first code of the
		// new protocol.
		String[] codes = format.getCodes();
		comboCode.removeAllItems();

		for (String c : codes)
			comboCode.addItem(c);
	}


	/**
	 * Enregistre la liste des frontaux.
	 */
	private void saveFrontaux()
	{
		// Config.writeFrontaux is given the panel itself rather than a list.
		Config.writeFrontaux(this);
	}


	/**
	 * Ecriture / réécriture combobox en fin de saisie nouveau
	 */
	private void writeComboBox()
	{
		// The previous selection is restored below. On this non-editable combo, setSelectedItem
		// keeps the current selection when old is no longer in the list, so the first added item
		// stays selected. Removing and adding items can also fire changeFrontal.
		ElxFrontal old = (ElxFrontal) comboFrontal.getSelectedItem();
		comboFrontal.removeAllItems();

		for (ElxFrontal f : listeFrontaux)
			comboFrontal.addItem(f);

		if (old != null)
			comboFrontal.setSelectedItem(old);
	}


	/**
	 * Mise à jour de l'état des boutons et des champs.
	 */
	private void refresh()
	{
		// Désactivation temporaire du bouton d'envoi
		boolean okEnv = toLimitEnvois.isOut();
		// The button stays off while the wait runs; the timer's later refresh calls turn it back
		// on.
		btnEnvoi.setEnabled(okEnv);
		btnEnvoi.setIcon(okEnv ? iconEnvoi : iconAttente);
		btnEnvoi.setToolTipText(okEnv
				? "Envoyer l'info au frontal"
				: "Attente avant l'envoi suivant...");

		// Activation nouveau, et btn enreg et supprimer
		ElxFrontal frontal = (ElxFrontal) comboFrontal.getSelectedItem();
		boolean isFrt = frontal != null;
		// Save and delete are possible when a frontal is selected or a new name is being entered.
		// In new-entry mode, delete only cancels the entry.
		boolean isEnreg = isFrt || txtNouveau.isVisible();
		btnEnreg.setEnabled(isEnreg);
		btnEnreg.setToolTipText(isEnreg
				? "Enregistrer les paramètres du frontal courant"
				: "<html>Cliquer sur le bouton [<b><font color=#0c0>+</font></b>] pour ajouter un frontal");
		btnSupprimer.setEnabled(isEnreg);

		// Boutons traces
		btnCopie.setEnabled(!modelTraces.isEmpty());
		btnRaz.setEnabled(!modelTraces.isEmpty());

		// Visibilité champs, selon protocole
		Protos proto = (Protos) comboProto.getSelectedItem();
		// The free-text field only shows for the TEXTE protocol.
		txtTexte.setVisible(proto == Protos.TEXTE);

		if (protoElx == null)
			return; // tant qu'un protocole n'a pas été défini !

		// Visibilité champs, selon protocole
		boolean genInfo = protoElx.isGenInfo();
		LUty.setLabelForEnabled(lblTrans, genInfo);
		LUty.setLabelForEnabled(lblCode, genInfo);
		comboTrans.setToolTipText(genInfo
				? "N° de transmetteur à générer"
				: "Ce protocole ne permet pas l'envoi d'infos");
		comboCode.setToolTipText(genInfo
				? "Code de l'info à générer"
				: "Ce protocole ne permet pas l'envoi d'infos");

		// Clé de cryptage
		int keySize = protoElx.getCryptLen();
		// A key length of 0 hides the key row, a negative length marks the key as optional, and a
		// positive length makes it required.
		LUty.setLabelForVisible(lblCryptKey, keySize != 0);

		String opt = "";
		if (keySize < 0)
		{
			keySize = -keySize;
			opt = "[Optionnel] ";
		}
		// The length is in bits and each hex digit carries 4 bits. For example, -128 gives
		// "[Optionnel] Clé de chiffrement : 32 car. héxa (128 bits)".
		String tipKey = String.format(
				"""
						<html>%sClé de chiffrement : %d car. héxa (%d bits)\
						""", opt, keySize / 4, keySize);
		if (!txtCryptKey.getText().isEmpty())
			tipKey += "<br>[" + txtCryptKey.getText() + ']';
		txtCryptKey.setToolTipText(tipKey);

		// Numéro de frontal (ou 0)
		int maxFrt = protoElx.getMaxNumFrontal();
		// The frontal-number row is shown only when the protocol allows a number above 0, and the
		// tooltip gives 1 to maxFrt as the range.
		LUty.setLabelForVisible(lblNumFrontal, maxFrt > 0);
		txtNumFrontal.setToolTipText(String.format(
				"N° de frontal destinataire (entre 1 et %d)", maxFrt));

		// Couleur btnEnreg: jaune si modif
		boolean modif = true;
		// Builds a copy from the fields under the selected frontal's name and compares it with the
		// stored frontal. If the fields are invalid (bad port, wrong key length), updateDatas
		// throws and modif stays true, so the button is yellow. In new-entry mode or with no
		// selection it is always yellow.
		if (isFrt && !txtNouveau.isVisible())
		{
			ElxFrontal newFrt = new ElxFrontal(txtNouveau.getText());
			try
			{
				newFrt.setNom(frontal.getNom());
				updateDatas(newFrt);
				modif = !newFrt.equals(frontal);
			}
			catch (Exception ignored) { }
		}
		btnEnreg.setBackground(modif ?
				new Color(Color.YELLOW.getRGB()) :
				btnNouveau.getBackground());
	}


	/**
	 * Activation nouveau ou annulation
	 */
	public void toggleNouveau()
	{
		// The same button starts and cancels new-entry mode; cancelling clears the name.
		if (txtNouveau.isVisible())
			razNouveau();
		else
		{
			txtNouveau.setVisible(true);
			txtNouveau.requestFocusInWindow();
		}
	}


	/**
	 * Enregistrement paramètres du frontal
	 */
	private void enregFrontal()
	{
		try
		{
			// For an existing frontal, getFrontal returns the selected object itself and updates
			// it from the fields, so the stored entry changes here even before the file is
			// written.
			ElxFrontal frt = getFrontal();
			if (frt == null)
				return;

			// Vérification existence domaine éventuel
			ipAdresse = frt.valid();
			if (ipAdresse == null)
				Msg.message(2, "Attention !",
						"""
								Le nom de domaine <b>%s</b> n'a pas été trouvé !<br>\
								<br>\
								Soit ce domaine est invalide, soit une erreur DNS a eu lieu.\
								""", frt.getAdresse());

			// Enregistrement
			if (txtNouveau.isVisible())
				listeFrontaux.add(frt);

			writeComboBox();
			comboFrontal.setSelectedItem(frt);
			saveFrontaux();
			// Leaving new-entry mode last means the combo selection, not the name field, drives
			// later actions.
			razNouveau();
		}
		catch (Exception ex)
		{
			Msg.exception("Erreur enregistrement", ex);
		}
	}


	/**
	 * Retourne le frontal décrit par les paramètres courants.
	 *
	 * @return frontal ou null
	 */
	private ElxFrontal getFrontal()
			throws Exception
	{
		ElxFrontal frt;
		// New-entry mode needs a name. An empty name shows an error, gives focus back to the field
		// and returns null, so callers stop.
		if (txtNouveau.isVisible()) // nouveau ?
		{
			String nom = txtNouveau.getText();
			if (nom.isEmpty())
			{
				EDialog.message(0, "Erreur",
						"Entrer le nom du nouveau frontal !");
				txtNouveau.requestFocusInWindow();
				return null;
			}

			frt = new ElxFrontal(nom);
		}
		else
		{
			frt = (ElxFrontal) comboFrontal.getSelectedItem();

			// With no frontal at all, a placeholder is built so the fields can still be checked
			// and used for a send.
			if (frt == null) // panneau vide ?
				frt = new ElxFrontal("(nom frontal)");
		}

		// Exceptions from reading the fields pass on to the caller, which reports them.
		updateDatas(frt);
		return frt;
	}


	/**
	 * Suppression de la liste du frontal courant
	 */
	private void supprFrontal()
	{
		// In new-entry mode this button only cancels the entry and deletes nothing.
		if (txtNouveau.isVisible())
			razNouveau();
		else
		{
			ElxFrontal frt = (ElxFrontal) comboFrontal.getSelectedItem();
			if (frt == null)
				return;

			if (!Msg.confirmation(XIcon.CANCEL, "Confirmation",
					"Confirmez-vous la suppression du frontal %s ?",
					frt.getNom()))
				return;

			// Removed from the combo and from the list that saveFrontaux() writes, through
			// Config.writeFrontaux() with this panel.
			listeFrontaux.remove(frt);
			comboFrontal.removeItem(frt);
			// After a delete the first remaining frontal is selected, if there is one.
			if (comboFrontal.getItemCount() > 0)
				comboFrontal.setSelectedIndex(0);
			saveFrontaux();
		}
	}


	/**
	 * Remise à zéro du nouveau
	 */
	private void razNouveau()
	{
		txtNouveau.setText("");
		txtNouveau.setVisible(false);
	}


	/**
	 * Envoi de la trame générée par le protocole sélectionné (infos courantes).
	 */
	private void envoiInfo()
	{
		ElxFrontal frt;
		try
		{
			ElxFrontal sel = (ElxFrontal) comboFrontal.getSelectedItem();
			// A new or unsaved frontal comes from getFrontal; an existing one is copied under its
			// name, as the comment below says.
			if (txtNouveau.isVisible() || sel == null)
				frt = getFrontal();
			else
			{
				// Sending uses a copy, so the stored frontal changes only when it is saved.
				frt = new ElxFrontal(sel.getNom());
				updateDatas(frt);
			}
			if (frt == null)
				return;
		}
		catch (Exception ex)
		{
			// Parameter errors return here before the wait starts, so the user can correct the
			// fields and send at once.
			Msg.message(0, "Erreur paramètres",
					"Erreur de vérification des paramètres : <br><b>&emsp;" +
							ex.getMessage());
			return;
		}

		// Checked again here even though refresh also disables the button.
		if (!toLimitEnvois.isOut())
			return; // impossible d'envoyer si timeout avant

		// Lancement envoi
		try
		{
			// Construction de la trame, selon le protocole sélectionné
			protoElx.memoDatas(frt);

			// Construction de la liaison client
			CnxElx runCnx = isTcp() ? CnxElx.TCP : CnxElx.UDP;
			client = InetComm.factoryMedia(
					runCnx,
					frt.getAdresse(),
					frt.getPort(),
					protoElx);
			if (client == null)
				throw new Exception("Media IP inconnu !");

			// Affichage demande connexion
			String affAdr = isDomaine(frt.getAdresse()) ?
					" => " + ipAdresse :
					"";
			// TCP logs the connection request with the " ==> " arrow; UDP passes null, so the line
			// gets a blank prefix.
			Boolean sens = isTcp() ? Boolean.TRUE : null;

			log(sens, "%s %s%s:%d)...",
					isTcp() ? "Demande connexion (TCP" : "Envoi données (UDP",
					frt.getAdresse(), affAdr,
					frt.getPort());

			// Démarrage thread
			new Thread(client, "Elixir-connect").start();

			// Envoi interne
			protoElx.signalEnvoi();
		}
		catch (Exception ex)
		{
			Msg.exception("Erreur action", ex);
		}

		// Lancement timer...
		toLimitEnvois.restart();
		Ressources.getPreferences().putInt("toEnvoi",
				(int) toLimitEnvois.getWaitTime());
		refresh();
	}


	/**
	 * Copie des traces dans le presse-papier
	 */
	private void copieTraces()
	{
		StringBuilder build = new StringBuilder();
		Enumeration<String> liste = modelTraces.elements();

		// Each trace becomes one line ended by CRLF, and an empty list copies an empty string.
		while (liste.hasMoreElements())
			build.append(liste.nextElement())
					.append("\r\n");

		LClipboard.setClipboard(build.toString());
	}


	/**
	 * Retourne true si "adresse" est un nom de domaine : a.b.xx[a]...
	 *
	 * @param adresse adresse IP ou nom de domaine
	 * @return true si nom de domaine
	 */
	public boolean isDomaine(String adresse)
	{
		// matches() needs the whole string to fit the pattern, not just part of it.
		return Elixir.PATTERN_DOMAIN.matcher(adresse).matches();
	}


	/**
	 * Retourne true si "TCP" sélectionné.
	 *
	 * @return true si TCP
	 */
	public boolean isTcp()
	{
		return comboTcpUdp.getSelectedIndex() == 0;
	}


	/**
	 * Retourne la clé de cryptage saisie, vide ou intégrale.
	 *
	 * @param size taille clé selon protocole (0, +/-n)
	 * @return clé (vide si non concernée)
	 * @throws Exception erreur
	 */
	public byte[] getCryptKey(int size)
			throws Exception
	{
		// size follows the protocol's key length in bits: 0 means no key, n means a required key
		// of n bits, and -n means an optional key of n bits. For example, -128 with an empty field
		// returns an empty array; -128 with "ABC" expects 32 hex digits and throws because 3 ≠ 32.
		String key = txtCryptKey.getText();

		// Longueur clé inconnue => selon saisie
		if (size < 0)
			size = key.isEmpty() ? 0 : -size;

		if (size == 0)
			return new byte[0]; // protocole non concerné par cle

		if (key.length() != size / 4)
			throw new Exception(
					"Longueur clé invalide (" + key.length() +
							", attendu : " + size / 4 +
							" chiffres héxa)");
		return Config.convCryptKey(txtCryptKey.getText());
	}


	/**
	 * Ajout à la liste affichée (affichage " ==> " si envoi).
	 *
	 * @param sens true si émission
	 * @param fmt  message à afficher
	 * @param args arguments optionnels du format
	 */
	public void log(Boolean sens, String fmt, Object... args)
	{
		// The model is changed only on the event thread, so protocol or client threads can call
		// log.
		EventQueue.invokeLater(() -> {
			// An empty format adds a one-space line that acts as a separator.
			if (fmt.isEmpty())
				modelTraces.addElement(" ");
			else
			{
				// null gives five spaces, TRUE gives " ==> " and FALSE gives " <== ". This keeps
				// the text after the time aligned.
				String libs = sens == null ?
						"     " :
						sens ? " ==> " : " <== ";
				String build = FORMAT_TIME.format(new Date()) + libs +
						LString.format(fmt, args);
				modelTraces.addElement(build);
			}

			// Scrolls so the newest trace is visible.
			EList.scrollEnd(listTraces);
		});
	}


	/**
	 * Enregistre les valeurs des champs
	 */
	@Override // extends PanelMenu
	public void saveFields()
	{
		Preferences pref = Ressources.getPreferences();

		// Combos are saved by index, so restoreFields has to restore them against lists in the
		// same order.
		pref.putInt("EnvFrt", comboFrontal.getSelectedIndex());
		pref.put("EnvAdr", txtAdresse.getText());
		pref.putBoolean("EnvTcp", isTcp());
		pref.put("EnvPort", txtPort.getText());
		pref.putInt("EnvProto", comboProto.getSelectedIndex());
		pref.put("EnvKey", txtCryptKey.getText());
		pref.put("EnvNfr", txtNumFrontal.getText());
		pref.putInt("EnvTra", comboTrans.getSelectedIndex());
		pref.putInt("EnvCod", comboCode.getSelectedIndex());

		pref.putInt("toEnvoi", (int) toLimitEnvois.getWaitTime());
	}


	/**
	 * Restore les valeurs des champs
	 */
	@Override // extends PanelMenu
	public void restoreFields()
	{
		Preferences pref = Ressources.getPreferences();

		// Selecting the frontal may run changeFrontal and fill the fields. The lines after it then
		// put back the saved field values, so the saved values win.
		restoreCombo(comboFrontal, pref.getInt("EnvFrt", 0));
		txtAdresse.setText(pref.get("EnvAdr", ""));
		comboTcpUdp.setSelectedIndex(pref.getBoolean("EnvTcp", true) ? 0 : 1);
		txtPort.setText(pref.get("EnvPort", ""));
		// The protocol is restored before the code, because comboCode's list depends on the
		// protocol and the saved code index refers to that list.
		restoreCombo(comboProto, pref.getInt("EnvProto", 0));
		txtCryptKey.setText(pref.get("EnvKey", ""));
		txtNumFrontal.setText(pref.get("EnvNfr", ""));
		restoreCombo(comboTrans, pref.getInt("EnvTra", 0));
		restoreCombo(comboCode, pref.getInt("EnvCod", 0));

		// The saved wait is passed through LCompare.bornes with 0 and 10_000 before being forced
		// into toLimitEnvois, so a wait started before closing can carry over.
		int toInit = pref.getInt("toEnvoi", 10_000);
		toInit = LCompare.bornes(0, toInit, 10_000);
		toLimitEnvois.force(toInit);
	}


	/**
	 * Restauration sélection combo box.
	 *
	 * @param combo combo box
	 * @param idx   index sélectionné (évite exception)
	 */
	private void restoreCombo(JComboBox combo, int idx)
	{
		try
		{
			// An index out of range makes setSelectedIndex throw, for example after frontals were
			// deleted or codes changed. The exception is ignored, and the combo keeps its
			// selection.
			combo.setSelectedIndex(idx);
		}
		catch (Exception ignored) { }
	}


	/**
	 * Mise à jour du combo box des frontaux si la/les listes ont changé.
	 */
	@Override // implements ChangeFrontauxListener
	public void changeFrontaux()
	{
		// Only sets the flag. The actual reload waits until eventActivation, so a hidden panel
		// does not rebuild its combo.
		reloadFrontaux = true;
	}
}
