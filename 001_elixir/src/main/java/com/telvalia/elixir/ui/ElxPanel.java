/*
 * Builds the main window content: a top banner with logos, title, day, date and hour; a west
 * column with the menu list and an internet status line; and a CardLayout centre with one card per
 * MenuLig. The constructor lays out the components, and initPanels must then be called once to add
 * the cards, select the first entry and start a once-per-second timer. Each tick refreshes the
 * clock on the event thread and, when the timeout has run out, launches an internet check whose
 * result is posted back to the event thread. The class also persists the selected menu and the
 * fields of the ENVOI and RECEP panels, and relays frontaux-change signals between registered
 * listeners.
 */
package com.telvalia.elixir.ui;

import com.telvalia.elixir.ElxInit;
import com.telvalia.elixir.objets.CheckInet;
import com.telvalia.elixir.ui.composants.EList;
import com.telvalia.elixir.ui.graphic.EFont;
import com.telvalia.elixir.ui.graphic.ETheme;
import com.telvalia.elixir.ui.graphic.Graphic;
import com.telvalia.elixir.ui.graphic.Logos;
import com.telvalia.elixir.ui.sections.ChangeFrontauxListener;
import com.telvalia.elixir.ui.sections.MenuLig;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.graphic.LGraphic;
import com.telvalia.lib.util.LFormatDate;
import com.telvalia.lib.util.LTimeout;
import com.telvalia.lib.util.LTimer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * panneau principal de l'application
 */
public class ElxPanel extends JPanel implements ListSelectionListener {
    /**
     * Box passed to Graphic.dimension, against which each of the three logos is scaled by
     * getImage.
     */
    private static final int MAX_LOGOS_WIDTH = 200;
    private static final int TOP_HEIGHT = 36;

    private final JPanel panelTop = new JPanel();
    private final JLabel lblLogoClient = new JLabel();
    private final JLabel lblLogoElixir = new JLabel();
    private final JLabel lblTitre = new JLabel();
    private final JLabel lblLogoTelvalia = new JLabel();
    private final JLabel lblDate = new JLabel();
    private final JLabel lblHour = new JLabel();
    private final JLabel lblJour = new JLabel();

    private final JPanel panelWest = new JPanel();
    /**
     * One entry per MenuLig constant; entries 0 and 1 are the two that saveFields and
     * restoreFields switch between.
     */
    private final EList<MenuLig> listMenu = new EList<>(MenuLig.values());
    private final JPanel panelEtat = new JPanel();
    private final JLabel lblEtat = new JLabel();

    private final JPanel panelCenter = new JPanel();

    private final JPanel panelBottom = new JPanel();

    private final LFormatDate formatSem = new LFormatDate(2);
    private final LFormatDate formatDate = new LFormatDate(12288);
    private final LFormatDate formatHour = new LFormatDate(3072);

    /**
     * Each card is registered under its MenuLig's toString(), the same key valueChanged passes to
     * show().
     */
    private final CardLayout cardMenu;
    /**
     * Menu whose panel is currently active; it is null until the first selection, and it is
     * deactivated before another menu is shown.
     */
    private MenuLig activMenu;

    /**
     * Gates the internet check: the timer tests isOut each tick. initPanels forces it to 500 ms
     * for an early first check, and checkInternet forces it to 99999 ms and restarts it only after
     * the result is shown, so ticks do not start a second check while one is running.
     */
    private final LTimeout toCheckInternet = new LTimeout(10000L);

    /**
     * Panels told by signalChangeFrontaux, all except the one that raised the signal.
     */
    private final List<ChangeFrontauxListener> listeChangeFrontaux = new ArrayList<>();

    private final CheckInet checkInet = new CheckInet();

    /**
     * Create the panel.
     */
    public ElxPanel() throws MalformedURLException {
		setLayout(new BorderLayout(0, 0));

        Dimension dimLogos = Graphic.dimension(MAX_LOGOS_WIDTH, TOP_HEIGHT);

        add(panelTop, BorderLayout.NORTH);
        panelTop.setBorder(new CompoundBorder(
                new LineBorder(new Color(192, 192, 192)),
                Graphic.emptyBorder(3, 5, 3, 5)));
        GridBagLayout gbl_panelTop = new GridBagLayout();
        gbl_panelTop.columnWidths = new int[]{0, 0, 0, 0, 0, 0, 0};
        gbl_panelTop.rowHeights = new int[]{0, 0, 0};
        // Columns 1 and 3 take the spare width, pushing the Elixir and Telvalia logos apart;
        // MIN_VALUE closes the trailing column.
        gbl_panelTop.columnWeights = new double[]{0.0, 1.0, 0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
        gbl_panelTop.rowWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
        panelTop.setLayout(gbl_panelTop);

        // The client logo comes from Logo.png in the ElxInit folder; if it is missing or
        // unreadable, getImage returns null and the label shows no icon.
        URL urlClient = Path.of(ElxInit.getFolder() + "Logo.png").toUri().toURL();
        lblLogoClient.setIcon(getImage(urlClient, dimLogos));
        lblLogoClient.setToolTipText("Notre client préféré !");
        // The logos and title span both rows (gridheight 2), while day, date and hour use rows 0
        // and 1 separately.
        panelTop.add(lblLogoClient, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, Graphic.insets5, 0, 0));

        lblLogoElixir.setIcon(getImage(Logos.ELIXIR.getFileUrl(), dimLogos));
        lblLogoElixir.setToolTipText("Le meilleur logiciel de tests");
        panelTop.add(lblLogoElixir, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, Graphic.insets10, 0, 0));
		String titre = "<html>Elixir v1.01 &nbsp;© Norbel Soft";
		lblTitre.setText(titre);
        lblTitre.setFont(EFont.getFont(Font.BOLD, 1.15f));
        panelTop.add(lblTitre, new GridBagConstraints(2, 0, 1, 2, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, Graphic.insets5, 0, 0));

        lblLogoTelvalia.setIcon(getImage(Logos.TELVALIA.getFileUrl(), dimLogos));
        lblLogoTelvalia.setToolTipText("<html>Le concepteur d'Elixir.<br>Présent depuis 1994...");
        panelTop.add(lblLogoTelvalia, new GridBagConstraints(3, 0, 1, 2, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, Graphic.insets10, 0, 0));


        // Day and date sit on row 0 anchored SOUTH and the hour on row 1 anchored NORTH, so the
        // two lines close up around the middle of the banner.
        panelTop.add(lblJour, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.SOUTH, GridBagConstraints.NONE, Graphic.insets5, 0, 0));
        panelTop.add(lblDate, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.SOUTH, GridBagConstraints.NONE, Graphic.insets0, 0, 0));
        panelTop.add(lblHour, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.NONE, Graphic.insets0, 0, 0));
        Font fontDate = EFont.getFont(Font.BOLD, 1.0f);
        lblJour.setFont(fontDate);
        lblDate.setFont(fontDate);
        lblHour.setFont(fontDate);

        GridBagLayout gblPanelWest = new GridBagLayout();
        gblPanelWest.columnWidths = new int[]{0, 0};
        gblPanelWest.rowHeights = new int[]{0, 0, 0};
        gblPanelWest.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        // Row 0, the menu list, takes all the extra height, which keeps the status line at its
        // preferred height at the bottom.
        gblPanelWest.rowWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
        panelWest.setLayout(gblPanelWest);
        panelWest.setBorder(new MatteBorder(0, 0, 0, 1, ETheme.COLOR_GRILLE));
        add(panelWest, BorderLayout.WEST);

        listMenu.setFont(EFont.getFont(Font.BOLD, 1.1f));
        listMenu.setCellRenderer(new MenuRenderer());
        panelWest.add(listMenu, new GridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, Graphic.insets0, 0, 0));

        GridBagLayout gblEtat = new GridBagLayout();
        gblEtat.columnWidths = new int[]{0, 0};
        gblEtat.rowHeights = new int[]{0, 0};
        gblEtat.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        gblEtat.rowWeights = new double[]{1.0, Double.MIN_VALUE};
        panelEtat.setLayout(gblEtat);
        panelEtat.setBorder(new MatteBorder(1, 0, 0, 0, ETheme.COLOR_GRILLE));
        panelWest.add(panelEtat, new GridBagConstraints(
                0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, Graphic.insets0, 0, 0));
        panelEtat.add(lblEtat, new GridBagConstraints(
                0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, Graphic.insets(5, 5, 5, 5), 0, 0));

        // Bottom panel is laid out but receives no components in this class.
        add(panelBottom, BorderLayout.SOUTH);
        GridBagLayout gbl_panelBottom = new GridBagLayout();
        gbl_panelBottom.columnWidths = new int[]{0};
        gbl_panelBottom.rowHeights = new int[]{0};
        gbl_panelBottom.columnWeights = new double[]{Double.MIN_VALUE};
        gbl_panelBottom.rowWeights = new double[]{Double.MIN_VALUE};
        panelBottom.setLayout(gbl_panelBottom);

        cardMenu = new CardLayout(0, 0);
        panelCenter.setLayout(cardMenu);
        panelCenter.setBorder(null);
        add(panelCenter, BorderLayout.CENTER);
    }

    /**
     * Adds one card per menu, then attaches the listener before selecting index 0, so that the
     * first selection runs valueChanged and activates and shows the first panel.
     */
    public void initPanels() {
        for (MenuLig m : MenuLig.values()) {
            panelCenter.add(m.getPanel(), m.toString());
        }
        listMenu.addListSelectionListener(this);
        listMenu.setSelectedIndex(0);
        // Placeholder status, shown until the first check reports.
        affInetStatus("???", "777", "En cours de test...", null);
        toCheckInternet.force(500L);
        // premier déclenchement calé sur le début de la seconde suivante
        long delay = 1000L - (new Date().getTime() % 1000L);
        LTimer timer = new LTimer("Elixir-timerMainPanel", delay, 1000L, this::timer);
        timer.setFixedRate(true);
    }

    /**
     * Scales the image to the size getMaxedDimension computes against max. Any failure gives null,
     * including an unreadable URL or a format ImageIO cannot decode, where read returns null and
     * the next call throws.
     */
    private ImageIcon getImage(URL url, Dimension max) {
        try {
            BufferedImage image = ImageIO.read(url);
            Dimension dim = LGraphic.getMaxedDimension(image, max);
            return new ImageIcon(image.getScaledInstance(dim.width, dim.height, Image.SCALE_SMOOTH));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Runs on the timer's thread; label updates are posted to the event thread, and the network
     * check is handed to Ressources.nouvelleTache instead of running inside the tick.
     */
    private void timer() {
        EventQueue.invokeLater(this::affDatim);
        if (toCheckInternet.isOut())
            Ressources.nouvelleTache(this::checkInternet);
    }

    /**
     * Turns the check result into a short label, a text colour, a hint and an optional background:
     * OK has no background, ERR_DNS a yellow background, and every other state shows "H.S." with a
     * hint that depends on whether no gateway was found, the gateway answers, or it does not.
     */
    private void checkInternet() {
        String lib;
        String fore;
        String hint;
        Color back = null;

        toCheckInternet.force(99999L);
        CheckInet.Etat etat = checkInet.check();
        if (etat == CheckInet.Etat.OK) {
            lib = "OK";
            hint = "Accès internet OK !";
            fore = "080";
        } else if (etat == CheckInet.Etat.ERR_DNS) {
            lib = "Err. DNS";
            hint = "<html>Accès internet sur adresses IP directes OK,<br>mais sans noms de domaines (erreur DNS)";
            fore = "660";
            back = new Color(0xFFFF80);
        } else {
            lib = "H.S.";
            fore = "800";
            back = new Color(0xFFE0E0);
            if (etat == CheckInet.Etat.NO_GATE) {
                hint = "Adresse de passerelle IP non trouvée !";
            } else {
                // If looking up the gateway address fails, the hint shows "???" in its place.
                String gate = "???";
                try {
                    gate = CheckInet.getDefaultGateway(false).getHostAddress();
                } catch (Exception ignored) {}
                if (etat == CheckInet.Etat.GATE_OK) {
                    hint = "Mais passerelle IP (" + gate + " - box internet, routeur...) OK";
                } else {
                    hint = "Passerelle IP (" + gate + " - box internet, routeur...) non joignable";
                }
            }
        }
        // Copies into final locals because the lambda below can only capture effectively final
        // variables.
        final String finalLib = lib;
        final String finalFore = fore;
        final String finalHint = hint;
        final Color finalBack = back;
        // Swing labels are updated on the event thread; the timeout restarts only after the result
        // is displayed, so the next check is counted from that moment.
        EventQueue.invokeLater(() -> {
            affInetStatus(finalLib, finalFore, finalHint, finalBack);
            toCheckInternet.restart();
        });
    }

    /**
     * fore is inserted after "#" as a short HTML colour, e.g. "080" gives #080; a null back makes
     * the panel transparent so its parent shows through, and any other value makes it opaque in
     * that colour.
     */
    private void affInetStatus(String lib, String fore, String hint, Color back) {
        lblEtat.setText("<html>Internet : <b><font color=#" + fore + ">" + lib);
        lblEtat.setToolTipText(hint);
        panelEtat.setOpaque(back != null);
        panelEtat.setBackground(back);
    }

    /**
     * All three labels are formatted from the same Date, so day, date and hour always agree.
     */
    private void affDatim() {
        Date dt = new Date();
        lblJour.setText(formatSem.formatte(dt));
        lblDate.setText(formatDate.formatte(dt));
        lblHour.setText(formatHour.formatte(dt));
    }
    
    public void saveFields() {
        final Preferences pref;
        pref = Ressources.getPreferences();
        // Stores true unless entry 1 is selected, so entry 0, no selection (-1) or any later entry
        // are all restored as entry 0.
        pref.putBoolean("menuEnv", listMenu.getSelectedIndex() != 1);
        MenuLig.ENVOI.getPanel().saveFields();
        MenuLig.RECEP.getPanel().saveFields();
    }

    public void restoreFields() {
        // A missing key defaults to true and selects entry 0; changing the selection fires
        // valueChanged, which switches the card.
        listMenu.setSelectedIndex(Ressources.getPreferences().getBoolean("menuEnv", true) ? 0 : 1);
        MenuLig.ENVOI.getPanel().restoreFields();
        MenuLig.RECEP.getPanel().restoreFields();
    }

    /**
     * Sends eventDesactivation to every menu panel, whether or not it is the active one.
     */
    public void close() {
        ListModel<MenuLig> model = listMenu.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            model.getElementAt(i).getPanel().eventDesactivation();
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Ignores intermediate events while the selection is still being adjusted, so each change
        // is handled once.
        if(e.getValueIsAdjusting()) // juste ajust
            return;
        
        MenuLig ele = listMenu.getSelectedValue();
        // The selection can be cleared; the current card and active menu then stay as they are.
        if(ele == null)
            return;
        // The old panel is deactivated before the new one is activated and its card shown.
        if(activMenu != null) {
            activMenu.getPanel().eventDesactivation();
        }
        activMenu = ele;
        ele.getPanel().eventActivation();
        
        cardMenu.show(panelCenter, ele.toString());
    }


    // Gestion commune au deux panels

    public void addChangeFrontaux(ChangeFrontauxListener chg) {
        listeChangeFrontaux.add(chg);
    }

    /**
     * The sender is skipped by identity; passing null notifies every listener.
     */
    public void signalChangeFrontaux(ChangeFrontauxListener orig) {
        for (ChangeFrontauxListener chg : listeChangeFrontaux) {
            if (chg != orig)  // on ne prévient pas l'émetteur du signal
                chg.changeFrontaux();
        }
    }
}
