/*
 * Shows an information panel with the application version and build date, the install and Java
 * folders, the public, gateway and local network addresses, and a read-only HTML support note. The
 * constructor lays the widgets out on one GridBag grid and wires the buttons. On each activation,
 * loadInfos fills the static fields once and then hands loadAddresses to Ressources.nouvelleTache.
 * The network lookups write their results back through EventQueue.invokeLater. lastVersion colours
 * the latest-version field, and the first click on the update button lazily builds a separate
 * update window that shares the ElxUpdateCtrl created in the constructor.
 */
package com.telvalia.elixir.ui.sections.infos;

import com.telvalia.elixir.Elixir;
import com.telvalia.elixir.ElxInit;
import com.telvalia.elixir.objets.CheckInet;
import com.telvalia.elixir.ui.ElxFrame;
import com.telvalia.elixir.ui.composants.EDialog;
import com.telvalia.elixir.ui.graphic.EFactory;
import com.telvalia.elixir.ui.graphic.EFont;
import com.telvalia.elixir.ui.graphic.FlatTheme;
import com.telvalia.elixir.ui.graphic.Graphic;
import com.telvalia.elixir.ui.graphic.Msg;
import com.telvalia.elixir.ui.graphic.XIcon;
import com.telvalia.elixir.ui.sections.PanelMenu;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.graphic.LComponentFactory;
import com.telvalia.lib.util.LFormatDate;
import com.telvalia.lib.util.LString;
import com.telvalia.lib.util.LUty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.JarURLConnection;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class ElxInfos extends PanelMenu
{
   /**
    * Service whose response body is read as one line holding the public IP address;
    * getPublicAddress also puts it in the field's tooltip.
    */
   private static final String       CHECK_IP_SITE = "http://checkip.amazonaws.com";

   private final JPanel              panelCenter   = new JPanel();

   private final JLabel              lblElixirVer  = new JLabel("Version Elixir");
   private final JTextField          txtElixirVer  = EFactory.getTextFieldDisabled();
   private final JLabel              lblLastVersion= new JLabel("Dernière version");
   private final JTextField          txtLastVersion= EFactory.getTextFieldDisabled();
   private final JButton             btnUpdate     = EFactory.getButton(XIcon.UPDATE, "Mise à jour");
   private final JLabel              lblDossier    = new JLabel("Dossier Elixir");
   private final JTextField          txtDossierElixir= EFactory.getTextFieldDisabled();
   private final JButton             btnOpenElixir = EFactory.getButton(XIcon.OPEN, "Ouvrir");

   private final JLabel              lblVersionJava= new JLabel("Version Java");
   private final JTextField          txtJava       = EFactory.getTextFieldDisabled();
   private final JLabel              lblDossierJava= new JLabel("Dossier Java");
   private final JTextField          txtDossierJava= EFactory.getTextFieldDisabled();

   private final JLabel              lblPasserelle = new JLabel("Passerelle");
   private final JTextField          txtPasserelle = EFactory.getTextFieldDisabled();
   private final JButton             btnOpenGate   = EFactory.getButton(XIcon.BROWSER, "Page Web");

   private final JLabel              lblAdresse    = new JLabel("Adresse publique");
   private final JTextField          txtAdresse    = EFactory.getTextFieldDisabled();
   private final JButton             btnOpenNet    = EFactory.getButton(XIcon.CONFIGURE, "Config. réseau");

   private final JLabel              lblLocale     = new JLabel("Adresse(s) poste");
   private final DefaultListModel<String> modelAddr   = new DefaultListModel<>();
   private final JList<String>        listAddr      = new JList<>(modelAddr);
   private final JScrollPane         scrollAddr    = new JScrollPane();

   private final JScrollPane scrollSupp = new JScrollPane();
   private final JTextPane txtSupport = new JTextPane();

   /**
    * Set on the first loadInfos call so the version, folder and Java fields are filled only once,
    * while the addresses are refreshed on every activation.
    */
   private boolean                   loaded;

   /**
    * Created at the end of the constructor with this panel, and given the update frame and its
    * content later in initUpdateFrame.
    */
   private final ElxUpdateCtrl       updateCtl;
   /**
    * Stays null until the update button is first clicked; updateElixir then reuses the same window
    * on later clicks.
    */
   private JFrame                    frameUpdate = null;

   public ElxInfos()
   {
      setLayout(new BorderLayout());
      add(panelCenter, BorderLayout.CENTER);
      panelCenter.setBorder(Graphic.emptyBorder5555);

      GridBagLayout gridCenter       = new GridBagLayout();
      gridCenter.columnWidths        = new int[] {0, 0, 0, 0};
      // Nine content rows (0 to 8) plus the trailing MIN_VALUE slot; only row 8, the support text,
      // has weight 1.0, so it takes all the spare height.
      gridCenter.rowHeights          = new int[] {0, 0, 0, 0,  0, 0, 0, 0,  0, 0};
      gridCenter.columnWeights       = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
      gridCenter.rowWeights          = new double[] { 0.0, 0.0, 0.0, 0.0,  0.0, 0.0, 0.0, 0.0,  1.0, Double.MIN_VALUE };
      panelCenter.setLayout(gridCenter);

      Insets insetB5 = Graphic.insets55;
      // A 15-pixel bottom inset, used on the last row of each group (install folder, Java folder,
      // local addresses), visually separates the three sections.
      Insets insetB15 = Graphic.insets(0,0,15,5);

      int gridY = 0;
      panelCenter.add(lblElixirVer,     new GridBagConstraints(0, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,      0, insetB5, 0, 0 ) );
      txtElixirVer.setToolTipText("Version actuelle d'Elixir (et date/heure de production)");
      panelCenter.add(txtElixirVer,     new GridBagConstraints(1, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,    GridBagConstraints.HORIZONTAL, insetB5, 0, 0 ) );

      gridY++;
      panelCenter.add(lblLastVersion,  new GridBagConstraints(0, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,      0, insetB5, 0, 0 ) );
      txtLastVersion.setToolTipText("Dernière version d'Elixir disponible en mise à jour");
      panelCenter.add(txtLastVersion,  new GridBagConstraints(1, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,    GridBagConstraints.HORIZONTAL, insetB5, 0, 0 ) );
      btnUpdate.setToolTipText("<html>Télécharger la dernière mise à jour d'Elixir<br>sur le serveur web de Korvane");
      panelCenter.add(btnUpdate,     new GridBagConstraints(2, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,       0, insetB5, 0, 0 ) );

      gridY++;
      panelCenter.add(lblDossier,      new GridBagConstraints(0, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,      0, insetB15, 0, 0 ) );
      txtDossierElixir.setColumns(32);
      txtDossierElixir.setToolTipText("Dossier d'installation d'Elixir");
      panelCenter.add(txtDossierElixir, new GridBagConstraints(1, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,    GridBagConstraints.HORIZONTAL, insetB15, 0, 0 ) );
      btnOpenElixir.setToolTipText("Ouvrir le dossier d'Elixir dans l'explorateur de fichier");
      panelCenter.add(btnOpenElixir,   new GridBagConstraints(2, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,      0, insetB15, 0, 0 ) );

      gridY++;
      panelCenter.add(lblVersionJava,  new GridBagConstraints(0, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,      0, insetB5, 0, 0 ) );
      panelCenter.add(txtJava,          new GridBagConstraints(1, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,    GridBagConstraints.HORIZONTAL, insetB5, 0, 0 ) );
      gridY++;
      panelCenter.add(lblDossierJava,  new GridBagConstraints(0, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,      0, insetB15, 0, 0 ) );
      panelCenter.add(txtDossierJava,   new GridBagConstraints(1, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,    GridBagConstraints.HORIZONTAL, insetB15, 0, 0 ) );

      gridY++;
      panelCenter.add(lblAdresse,      new GridBagConstraints(0, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,      0, insetB5, 0, 0 ) );
      panelCenter.add(txtAdresse,      new GridBagConstraints(1, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,    GridBagConstraints.HORIZONTAL, insetB5, 0, 0 ) );

      gridY++;
      panelCenter.add(lblPasserelle,   new GridBagConstraints(0, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,      0, insetB5, 0, 0 ) );
      txtPasserelle.setToolTipText("Adresse IP de la passerelle par défaut pour l'accès à internet");
      panelCenter.add(txtPasserelle, new GridBagConstraints(1, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,    GridBagConstraints.HORIZONTAL, insetB5, 0, 0 ) );
      btnOpenGate.setToolTipText("<html>Ouvrir la page web d'administration de la passerelle - routeur/firewall.<br><i>N.B : Ne fonctionne pas avec tous les équipements.");
      panelCenter.add(btnOpenGate,     new GridBagConstraints(2, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,      0, insetB5, 0, 0 ) );

      gridY++;
      panelCenter.add(lblLocale,       new GridBagConstraints(0, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,      0, insetB15, 0, 0 ) );
      // The list scroll is sized small and fills its cell (BOTH), so its height follows the row's
      // and extra addresses scroll instead of growing the panel.
      scrollAddr.setPreferredSize(Graphic.dimension(2,70));
      listAddr.setToolTipText("Liste des adresses IP affectées aux cartes réseau de ce poste");
      listAddr.setBackground(new Color(15790320));
      scrollAddr.setBorder(FlatTheme.getBorder());
      scrollAddr.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      scrollAddr.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollAddr.setViewportView(listAddr);
      panelCenter.add(scrollAddr,    new GridBagConstraints(1, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insetB15, 0, 0 ) );
      btnOpenNet.setToolTipText("Ouvrir la configuration des cartes réseau de cet ordinateur");
      panelCenter.add(btnOpenNet,    new GridBagConstraints(2, gridY, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,      0, insetB15, 0, 0 ) );

      gridY++;

      txtSupport.setContentType("text/html");
      txtSupport.setBackground(txtElixirVer.getBackground());
      // Makes the HTML pane render with the component font set just below, rather than the HTML
      // default font.
      txtSupport.putClientProperty( "JEditorPane.honorDisplayProperties", true );
      txtSupport.setFont(EFont.getFont());

      txtSupport.setText(
              "<html>" +
              "<b>Elixir</b> est fourni gracieusement afin de vous apporter une solution pratique et accessible. " +
              "Cependant, dans le cadre de cette gratuité, notre support technique est réservé aux clients ayant souscrit un contrat " +
              "de maintenance pour notre frontal de réception IP : " +
              "<a href=\"https://vendor.example/frontal-ip\">eLipse</a>." +
              "<br><br>" +
              "Si vous disposez de ce contrat, n’hésitez pas à nous contacter pour toute assistance." +
              "<br><br>" +
              "Pour les autres utilisateurs, nous vous encourageons à consulter notre documentation ou à demander conseil auprès de spécialistes en informatique ou de raccordement d'alarme (distributeurs, télésurveilleurs...)." +
              "<br><br>" +
              "Merci de votre compréhension et de votre confiance." +
              "<br><br>" +
              "Cordialement," +
              "<br>" +
              "L’équipe <a href=\"https://vendor.example\">Korvane</a>." +
              "</html>" +
              "");
      txtSupport.setEditable(false);
      // The pane is not editable and has no HyperlinkListener, so link clicks are resolved by hand
      // in HyperlinkMouseListener.
      txtSupport.addMouseListener(new HyperlinkMouseListener());

      scrollSupp.setPreferredSize(Graphic.dimension(200,10));
      scrollSupp.setViewportView(txtSupport);
      // Spans columns 1 and 2 so the note lines up under both the text fields and the buttons.
      panelCenter.add(scrollSupp,   new GridBagConstraints(1, gridY, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,    GridBagConstraints.BOTH, insetB5, 0, 0 ) );
      // Moves the caret to the document start so the scroll pane opens at the top of the text and
      // not at its end.
      txtSupport.setCaretPosition(0);

      Font font = txtElixirVer.getFont().deriveFont(Font.BOLD);
      txtElixirVer.setFont(font);
      txtLastVersion.setFont(font);
      txtDossierElixir.setFont(font);
      txtJava.setFont(font);
      txtDossierJava.setFont(font);
      txtAdresse.setFont(font);
      txtPasserelle.setFont(font);

      btnUpdate.addActionListener(e-> updateElixir());
      btnOpenElixir.addActionListener(e-> openFolder(txtDossierElixir.getText()));
      btnOpenGate.addActionListener(e-> openGateway());
      btnOpenNet.addActionListener(e-> openNetConfig());

      // Constructed last, after every widget is built and laid out.
      updateCtl = new ElxUpdateCtrl(this);
   }

   /**
    * Opens the href of a clicked link in the desktop browser, by mapping the click point to a
    * document position and reading the anchor attributes of the character there.
    */
   private static final class HyperlinkMouseListener extends MouseAdapter
   {
      @Override
      public void mouseClicked(MouseEvent e)
      {
         // Only the primary button (MouseEvent.BUTTON1 == 1) follows a link; right or middle
         // clicks are ignored.
         if (e.getButton()!=1) return;
         final Element h = getHyperlinkElement(e);
         if (h==null) return;
         // In an HTMLDocument, an anchor's attributes are stored as a nested AttributeSet under
         // the HTML.Tag.A key, so the href is one level down.
         Object attribute = h.getAttributes().getAttribute(HTML.Tag.A);
         if (!(attribute instanceof AttributeSet set)) return;
         String href = (String) set.getAttribute(javax.swing.text.html.HTML.Attribute.HREF);
         if (href == null) return;
         try
         {
            // Failures such as a malformed URI or no desktop browse support are swallowed, so a
            // bad link click does nothing.
            Desktop.getDesktop().browse(new URI(href));
         }
         catch (Exception ignored) {}
      }

      /**
       * Returns the character element under the mouse only if it lies inside an anchor; a negative
       * model position or a non-HTML document gives null.
       */
      private Element getHyperlinkElement(MouseEvent event)
      {
         final JEditorPane editor = (JEditorPane) event.getSource();
         final int pos = editor.getUI().viewToModel(editor, event.getPoint());
         if (pos >= 0 && editor.getDocument() instanceof HTMLDocument hdoc)
         {
            Element elem = hdoc.getCharacterElement(pos);
            if (elem.getAttributes().getAttribute(HTML.Tag.A) != null) return elem;
         }
         return null;
      }
   }

   @Override
   public void eventActivation()
   {
      loadInfos();
   }

   /**
    * Called by eventActivation each time the section is shown; the address lookup that follows
    * does network I/O, so it is queued as a task rather than run inline.
    */
   public void loadInfos()
   {
      if (!loaded)
      {
         loaded = true;
         Date dateComp = null;
         // getBuildTime throws when the class was not loaded from a jar (for example from a class
         // directory), and the date then shows as ???.
         try {dateComp = new Date(getBuildTime(Elixir.class));}
         catch (Exception ignored) { }
         String affDate = dateComp == null ? "???" : LFormatDate.fmt(14336, dateComp);

         txtElixirVer.setText("1.01.22" + "   (" + affDate + ')');
         txtDossierElixir.setText(ElxInit.getFolder());

         txtJava.setText(System.getProperty("java.version") + " ("+ System.getProperty("java.vendor") + ')');
         txtDossierJava.setText(System.getProperty("java.home"));
      }
      // Outside the loaded guard on purpose: addresses can change between visits, so they are
      // reloaded every time.
      Ressources.nouvelleTache(this::loadAddresses);
   }

   /**
    * Runs the three lookups in turn (public address, gateway, local list) and posts each result to
    * the Swing event thread separately, so each field updates as soon as its value is known.
    */
   private void loadAddresses()
   {
      getPublicAddress();

      boolean okGate = false;
      String gate;
      try
      {
         InetAddress addr = CheckInet.getDefaultGateway(true);
         // A missing gateway and a lookup error both leave the web-page button disabled; only a
         // found address enables it.
         gate = addr == null ? "Non trouvée !" : addr.getHostAddress();
         okGate = addr != null;
      }
      catch (Exception e) { gate = "Erreur : " + e.getMessage(); }

      // Copied into effectively final locals because the lambda cannot capture gate and okGate,
      // which are reassigned.
      String fGate = gate;
      boolean fOk = okGate;
      EventQueue.invokeLater(()-> { txtPasserelle.setText(fGate); btnOpenGate.setEnabled(fOk); });

      List<String> addr = getLocalAddresses();
      // The model is cleared before adding, so repeated activations replace the list instead of
      // appending duplicates.
      EventQueue.invokeLater(()-> { modelAddr.clear(); modelAddr.addAll(addr); });
   }

   /**
    * Any failure, including an empty response where readLine returns null and trim throws, is
    * caught and shown as ??? followed by the exception, with the exception text as tooltip.
    */
   private void getPublicAddress()
   {
      String text;
      String hint;
      try
      {
         URL whatismyip = new URL(CHECK_IP_SITE);
         try (BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream())))
         {
            text = in.readLine().trim();
            hint = "<html>Adresse IP publique.<br><font color=#666>(déterminée via le service : " + CHECK_IP_SITE + ')';
         }
      }
      catch (Exception ex)
      {
         text = "??? " + ex;
         hint = ex.toString();
      }

      String finalText = text;
      String finalHint = hint;
      EventQueue.invokeLater(()-> { txtAdresse.setText(finalText); txtAdresse.setToolTipText(finalHint); });
   }

   /**
    * Colours the latest-version text from a semi-transparent tint mixed with the text field
    * foreground: red when the value does not start with a digit, green when it differs from the
    * running version, white when it matches.
    */
   public void lastVersion(String last)
   {
      txtLastVersion.setText(last);
      Color color = new Color(0x80FF0000, true);
      if (Character.isDigit(last.charAt(0)))
      {
         boolean update = !last.equals("1.01.22");
         color = new Color(update ? 0x8000FF00 : 0x80FFFFFF, true);
      }
      txtLastVersion.setForeground(LUty.colorMix("TextField.foreground", color));
   }

   /**
    * Uses the manifest entry's timestamp inside the jar that holds the class as the build time,
    * found by turning the class name into a resource path.
    */
   public static Long getBuildTime(Class<?> cl) throws Exception
   {
      // For example, a class a.b.C becomes the resource path a/b/C.class.
      String rn = cl.getName().replace('.', '/') + ".class";
      JarURLConnection j = (JarURLConnection) cl.getClassLoader().getResource(rn).openConnection();
      return j.getJarFile().getEntry("META-INF/MANIFEST.MF").getTime();
   }

   /**
    * Restores a minimized window to NORMAL and raises it, so a second click brings back an update
    * window that is already open.
    */
   private void updateElixir()
   {
      if (frameUpdate==null) initUpdateFrame();
      frameUpdate.setVisible(true);
      frameUpdate.setState(Frame.NORMAL);
      frameUpdate.toFront();
   }

   /**
    * Builds the update window at 80% of the main frame's size, for example 1000x800 giving
    * 800x640, and centres it on the main frame.
    */
   private void initUpdateFrame()
   {
      frameUpdate = new JFrame();
      frameUpdate.setTitle("Elixir - Mise à Jour");
      frameUpdate.setIconImages(LComponentFactory.getIcons(XIcon.UPDATE, null));
      Dimension dimMain = ElxFrame.get().getSize();
      dimMain.height = (int)(dimMain.height * 0.8);
      dimMain.width = (int)(dimMain.width * 0.8);
      frameUpdate.setSize(dimMain);
      ElxUpdate elxUpdate = new ElxUpdate();
      elxUpdate.setPreferredSize(dimMain);
      // The controller receives the frame and content before the latest version is pushed into the
      // content on the last line.
      updateCtl.setComponent(frameUpdate, elxUpdate);
      frameUpdate.setContentPane(elxUpdate);
      // pack sizes the frame from the content's preferred size set just above, so the scaled
      // dimensions take effect after the earlier setSize.
      frameUpdate.pack();
      frameUpdate.setLocationRelativeTo(ElxFrame.get());

      elxUpdate.setLastVersion(updateCtl.getLastVersion(), updateCtl.getLastMajFile());
   }

   /**
    * An empty folder path is silently ignored; only an IOException from the desktop open is
    * reported in a dialog.
    */
   private void openFolder(String folder)
   {
      try
      {
         if (!LString.isEmpty(folder)) Desktop.getDesktop().open(new File(folder));
      }
      catch (IOException ex) { EDialog.message(0, "Erreur ouverture", "Erreur ouverture dossier : " + ex); }
   }

   /**
    * Looks the gateway up again instead of reading the text field, and opens its plain-HTTP
    * address; no gateway found means nothing happens.
    */
   private void openGateway()
   {
      try
      {
         InetAddress addr = CheckInet.getDefaultGateway(true);
         if (addr==null) return;
         Desktop.getDesktop().browse(new URI("http://" + addr.getHostAddress()));
      }
      catch (Exception ex) { EDialog.message(0, "Erreur ouverture", "Erreur ouverture page web : " + ex); }
   }

   /**
    * Launches the Windows network connections control panel through cmd.exe, so this only works on
    * Windows.
    */
   private void openNetConfig()
   {
      try { Runtime.getRuntime().exec("cmd.exe /c ncpa.cpl"); }
      catch (IOException e) { Msg.exception("Erreur en exécution de la commande", e); }
   }

   /**
    * Builds one HTML list entry per physical, active interface, showing its chosen address in bold
    * and its display name; the default outgoing interface is drawn in black and the others in
    * grey.
    */
   private List<String> getLocalAddresses()
   {
      List<String> listLib = new ArrayList<>();
      InetAddress addrDef = getDefaultNetworkInterface();
      try
      {
         Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
         while (en.hasMoreElements())
         {
            NetworkInterface net = en.nextElement();
            // Loopback, virtual, point-to-point and down interfaces are skipped, and interfaces
            // without a hardware address are dropped too.
            if (net.isLoopback() || net.isVirtual() || net.isPointToPoint() || !net.isUp()) continue;
            if (net.getHardwareAddress()==null) continue;
            InterfaceAddress addr = null;
            // Prefer the first IPv4 address, otherwise keep the last one seen
            for (InterfaceAddress ia : net.getInterfaceAddresses())
            {
               // For example, an interface listing an IPv6 then an IPv4 address yields the IPv4
               // one, while one with only two IPv6 addresses yields the second.
               addr = ia;
               if (addr.getAddress() instanceof Inet4Address) break;
            }
            // An interface with no addresses at all has nothing to show and is skipped.
            if (addr==null) continue;
            // equals returns false when addrDef is null, so when the default lookup fails every
            // entry is grey.
            String color = addr.getAddress().equals(addrDef) ? "000" : "888";
            listLib.add(String.format("<html><font color=#%s><b>%s</b> - %s",
                    color, addr.getAddress().getHostAddress(), net.getDisplayName()));
         }
      }
      catch (Exception ignored) {}
      // An exception while enumerating stops the scan and returns only the entries collected so
      // far, possibly an empty list.
      return listLib;
   }


   /**
    * Finds the local address the OS would use to reach an outside host, which identifies the
    * default interface for getLocalAddresses.
    */
   private InetAddress getDefaultNetworkInterface()
   {
      try
      {
         InetAddress remoteAddress = InetAddress.getByName("1.1.1.1");
         if (remoteAddress == null) return null;

         // Connecting a UDP socket sends nothing; it only selects the local outgoing address
         try (DatagramSocket s = new DatagramSocket())
         {
            s.connect(remoteAddress, 80);
            // After a successful connect this is the local source address picked by the routing
            // table; any failure along the way returns null.
            return s.getLocalAddress();
         }
      }
      catch (Exception ignored) {}
      return null;
   }
}
