/*
 * Swing panel that opens a TCP or UDP listening server on a port typed by the user and appends
 * each block of received bytes, timestamped and dumped, to a scrolling trace list. The Réception
 * button checks the port and starts waitConnexion on a background task, which builds the server
 * with this panel as its IpConnect and blocks in its run until it closes. Each connection handed
 * to connect is read in a loop until ten seconds pass without data. A one-second event-thread
 * timer re-runs refresh so the buttons follow the shared server field, and log moves every trace
 * onto the event thread.
 */
package com.telvalia.elixir.ui.sections.recep;

import com.telvalia.elixir.transport.InetComm;
import com.telvalia.elixir.transport.IpConnect;
import com.telvalia.elixir.transport.IpServer;
import com.telvalia.elixir.transport.TcpServer;
import com.telvalia.elixir.transport.UdpServer;
import com.telvalia.elixir.ui.composants.EList;
import com.telvalia.elixir.ui.graphic.EFactory;
import com.telvalia.elixir.ui.graphic.EFont;
import com.telvalia.elixir.ui.graphic.Graphic;
import com.telvalia.elixir.ui.graphic.Msg;
import com.telvalia.elixir.ui.graphic.XIcon;
import com.telvalia.elixir.ui.sections.PanelMenu;
import com.telvalia.lib.bdd.Ressources;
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
import java.net.BindException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

//# +---------------------------------------------------------------------------+ #
//# | Gestion réception de DATAs en IP                                                   | #
//# +---------------------------------------------------------------------------+ #
public class ElxRecep extends PanelMenu implements IpConnect
{
 /**
  * Idle limit in milliseconds for a connection: connect ends it once this long passes with no data
  * read.
  */
 private static final long TIMOUT_RECEP = 10_000;

 /**
  * SimpleDateFormat is not thread-safe, so it is only used inside the invokeLater block of log,
  * where all formatting runs on the event thread.
  */
 private static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss.SSS");

 //=== Panel TOP
 private final JPanel   panelTop  = new JPanel();
 private final JLabel   lblPort     = new JLabel("Port");
 private final JTextField txtPort  = EFactory.getTextField(5);
 private final JComboBox<String> comboTcpUdp = new JComboBox<>();
 private final JButton  btnGo    = EFactory.getButton(XIcon.ENTREE,"Réception");
 private final JButton  btnRaz    = EFactory.getButton(XIcon.DELETE,"Effacer");
 private final JButton  btnStop    = EFactory.getButton(XIcon.CANCEL,"Stop");

 //=== Panel Centre : Traces
 private final JPanel   panelTraces  = new JPanel();
 private final DefaultListModel<String> modelTraces= new DefaultListModel<>();
 private final JList<String>     listTraces    = new JList<>(modelTraces);
 private final JScrollPane     scrollTraces  = new JScrollPane(listTraces);

 /**
  * Restarted when a connection opens and after each successful read, so 10 000 ms of silence in a
  * row ends the connection.
  */
 private final LTimeout  toRecep 	   = new LTimeout(TIMOUT_RECEP);

 /**
  * Set by the background task in waitConnexion and read on the event thread by refresh and
  * stopServer.
  */
 private IpServer server = null;
 /**
  * The connection being read. connect sets it and clears it after closing it.
  */
 private InetComm comm = null;

 public ElxRecep()
 {
  setLayout(new BorderLayout(0, 0));
  setBorder(Graphic.emptyBorder5555);

  //=== Panel TOP
  {
   panelTop.setBorder(Graphic.emptyBorder(0, 0, 5, 5));
   add(panelTop, BorderLayout.NORTH);

   GridBagLayout gbl_panelCenter = new GridBagLayout();
   gbl_panelCenter.columnWidths = new int[] { 0, 0, 0, 0, 0, 0, 0 };
   gbl_panelCenter.rowHeights = new int[] { 0, 0 };
   // Only column 4 (Effacer) has weight 1. It takes all the extra width, which keeps Stop at the
   // right edge.
   gbl_panelCenter.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE };
   gbl_panelCenter.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
   panelTop.setLayout(gbl_panelCenter);

   panelTop.add(lblPort, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, Graphic.insets5, 0, 0));

   txtPort.setMinimumSize(new Dimension(20, 20));
   txtPort.setToolTipText("Numéro de port à ouvrir en écoute");
   txtPort.setColumns(5);
   panelTop.add(txtPort, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, Graphic.insets5, 0, 0));

   comboTcpUdp.setFocusable(false);
   comboTcpUdp.setModel(new DefaultComboBoxModel<String>(new String[] { "TCP", "UDP" }));
   panelTop.add(comboTcpUdp, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, Graphic.insets(0, 0, 0, 20), 0, 0));

   btnGo.setToolTipText("Ouvre le serveur IP de réception et affiche les données reçues");
   panelTop.add(btnGo, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, Graphic.insets0, 0, 0));

   btnRaz.setToolTipText("Efface les traces");
   panelTop.add(btnRaz, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, Graphic.insets0, 0, 0));

   btnStop.setToolTipText("Arrête la réception");
   panelTop.add(btnStop, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, Graphic.insets0, 0, 0));
  }

  //=== Panel Centre : Traces
  {
   panelTraces.setBorder(new CompoundBorder(new MatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY), new EmptyBorder(Graphic.insets(5, 0, 0, 0))));
   add(panelTraces, BorderLayout.CENTER);

   GridBagLayout gbl_panelTraces = new GridBagLayout();
   gbl_panelTraces.columnWidths = new int[] { 0, 0 };
   gbl_panelTraces.rowHeights = new int[] { 0, 0 };
   gbl_panelTraces.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
   gbl_panelTraces.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
   panelTraces.setLayout(gbl_panelTraces);

   scrollTraces.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
   // The layout sets weight 1 on the single row and column. With BOTH fill, the list grows with
   // the panel even though the constraint weights are zero.
   panelTraces.add(scrollTraces, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, Graphic.insets0, 0, 0));

   listTraces.setFont(EFont.getFont(Font.MONOSPACED, Font.BOLD, 1f));
  }

  //####> Actions <####
  btnGo.addActionListener(  e -> openServer() );
  btnRaz.addActionListener( e -> modelTraces.clear() );
  btnStop.addActionListener(  e -> stopServer() );

  // Sets the button states once before the timer's first tick.
  refresh();

  // Polling is needed because the server can close on its own thread, and nothing else tells the
  // panel. The timer re-checks every 1000 ms.
  new LTimerEDT("Elixir-Recep-refresh", 1000, this::refresh);
 }

 private void refresh()
 {
  // Counts as closed when no server has been created yet or the last one reports itself closed.
  boolean closed = isServerClosed();
  LUty.setLabelForEnabled(lblPort, closed);
  comboTcpUdp.setEnabled(closed);
  btnGo.setEnabled(closed);
  btnRaz.setEnabled(!modelTraces.isEmpty());
  btnStop.setEnabled(!closed);
 }

 private void openServer()
 {
  int port = getPort();
   // Rejects a port outside 1 to 65535 before any socket is opened.
   if (!LCompare.isCreneau(1, port, 65535))
   {
    Msg.message(0, "Erreur !", "N° de port invalide (doit être entre 1 et 65535)");
    return;
   }

   // Runs on a separate task because server.run blocks until the server closes, which would freeze
   // the event thread.
   Ressources.nouvelleTache(() -> waitConnexion(isTcp(), port));
 }

 private void waitConnexion(boolean tcp, int port)
 {
  try
  {
   // The field is assigned before run blocks, so refresh sees the server as open and enables Stop
   // while it listens.
   server = tcp ? new TcpServer(port, this) : new UdpServer(port, this);
   log("Serveur IP lancé - " + (tcp ? "TCP" : "UDP") + " port " + port);
   server.run();
   log("Serveur IP fermé");
  }
  catch (Exception ex)
  {
   log("Erreur serveur IP : " + ex.getMessage());
   // A port already in use shows up as the cause of the caught exception, not the exception
   // itself. That case gets a specific message, and anything else gets the generic exception
   // dialog.
   if (ex.getCause() instanceof BindException)
    Msg.message(0, "Erreur N° Port", "Ce n° de port (%d) est déjà utilisé sur ce poste !", port);
   else
    Msg.exception("Erreur serveur IP !", ex);
  }
 }

 @Override
 public void connect(InetComm comm)
 {
  // Stored in the field so that tache can read from it.
  this.comm = comm;
  try
  {
   log("Connexion : " + comm.getAddress().getHostAddress());
   toRecep.restart();
   do
   {
    // Throwing is the only way out of this loop. The catch below logs the reason, closes the
    // connection and clears the field, whether the cause is a timeout or a read failure.
    if (toRecep.isOut()) throw new Exception("Dépassement durée attente réception");
    tache();
   }
   while (true);
  }
  catch (Exception ex)
  {
   log("Connexion fermée : " +ex.getMessage());
   comm.close();
   this.comm = null;
  }
 }

 private void tache() throws Exception
 {
  try
  {
   // A SocketTimeoutException from read is swallowed, so the loop runs again and re-checks
   // toRecep. Any other exception propagates to connect and ends the connection.
   byte[] datas = comm.read();
   // The length is padded to three characters: a 5-byte block logs as "  5:[...]" followed by its
   // byte dump.
   log("%3d:[%s]", datas.length, LString.dumpBytes(datas, null));
   toRecep.restart();   // on relance le timeout de réception
  }
  catch (SocketTimeoutException e)
  {}
 }

 @Override
 public void errConnect(Exception ex)
 {
  log("Erreur de connexion : " + ex.getMessage());
 }

 /**
  * Every index except 1 (UDP) counts as TCP, including -1 when nothing is selected.
  */
 private boolean isTcp()               { return comboTcpUdp.getSelectedIndex() != 1; }
 private int getPort()                 { return (int) LUty.convExactNumber(txtPort.getText()); }

 private boolean isServerClosed()      { return (server == null || server.isClosed()); }


 //##################################################################################################

 public void log(String fmt, Object... args)
 {
  EventQueue.invokeLater(() ->
  {
   // An empty format string adds a single-space line as a visual separator instead of a
   // timestamped entry.
   if (fmt.isEmpty())
    modelTraces.addElement(" ");
   else
   {
    String build = FORMAT_TIME.format(new Date()) + " : " + LString.format(fmt, args) + "\n";
    modelTraces.addElement(build);
   }
   // Scrolls after each append so the newest trace stays visible.
   EList.scrollEnd(listTraces);
  });
 }

 private void stopServer()
 {
  // Returns early when there is no server or it is already closed.
  if (isServerClosed()) return;
  try
  {
   // A failure while closing is ignored. The next refresh tick shows whatever state the server
   // ends up in.
   server.close("stop");
  }
  catch (Exception e)
  {}
 }

 @Override
 public void saveFields()
 {
  Preferences pref = Ressources.getPreferences();
  pref.put("RecPort", txtPort.getText());
  pref.putBoolean("RecTcp", isTcp());
 }

 @Override
 public void restoreFields()
 {
  Preferences pref = Ressources.getPreferences();
  txtPort.setText(pref.get("RecPort", ""));
  // If nothing has been saved yet, the default true selects TCP (index 0).
  comboTcpUdp.setSelectedIndex(pref.getBoolean("RecTcp", true) ? 0 : 1);
 }

}
// EOC
