package com.telvalia.elixir.ui.sections;

import static com.telvalia.elixir.Fenetre.*;
import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.elixir.protos.Protos;
import com.telvalia.lib.util.LTimeout;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Envoi d'alarmes de test vers des récepteurs de cette machine, traces, et Réception d'Elixir.
 */
class EnvoiRecepTest {

    PanelMenu envoi;
    PanelMenu recep;

    @BeforeEach
    void demarrerProgramme() throws Exception {
        demarrer();
        envoi = edt(MenuLig.ENVOI::getPanel);
        recep = edt(MenuLig.RECEP::getPanel);
        edt(() -> { ((JButton) champ(envoi, "btnRaz")).doClick(); return null; });
    }

    void envoyer(int port, boolean tcp, Protos proto, String code) throws Exception {
        edt(() -> {
            ((JTextField) champ(envoi, "txtAdresse")).setText("127.0.0.1");
            ((JTextField) champ(envoi, "txtPort")).setText(String.valueOf(port));
            ((JComboBox<?>) champ(envoi, "comboTcpUdp")).setSelectedIndex(tcp ? 0 : 1);
            ((JComboBox<?>) champ(envoi, "comboProto")).setSelectedItem(proto);
            ((JComboBox<?>) champ(envoi, "comboCode")).setSelectedItem(code);
            // Le délai de 10 s entre deux envois est passé : le bouton se réactive au rafraîchissement.
            ((LTimeout) champ(envoi, "toLimitEnvois")).force();
            return null;
        });
        JButton btnEnvoi = champ(envoi, "btnEnvoi");
        attendre(btnEnvoi::isEnabled, "bouton Envoi actif");
        edt(() -> { btnEnvoi.doClick(); return null; });
    }

    @Test
    void envoiAcquitteTcpRefuseUdpEtCopieDesTraces() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            peer.setSoTimeout(15_000);
            envoyer(peer.getLocalPort(), true, Protos.TEXECOM, "169999998");
            try (Socket s = peer.accept()) {
                InputStream in = s.getInputStream();
                byte[] buf = new byte[100];
                int n = in.read(buf);
                assertEquals("200999918169999998", new String(buf, 0, n - 3));
                s.getOutputStream().write(new byte[] {6, '\r', '\n'});
                attendreTrace(envoi, "Réponse : Acquit. OK");
            }
        }
        assertTrue(String.join("\n", traces(envoi)).contains("Demande connexion (TCP 127.0.0.1:"));

        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            peer.setSoTimeout(15_000);
            envoyer(peer.getLocalPort(), false, Protos.TIL, "169999999");
            DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
            peer.receive(p);
            assertTrue(new String(p.getData(), 0, p.getLength()).contains("<trid>9999</trid>"));
            byte[] rep = "<ack value=\"0\"/>".getBytes();
            peer.send(new DatagramPacket(rep, rep.length, p.getSocketAddress()));
            attendreTrace(envoi, "Réponse : NON Acquit.");
        }

        edt(() -> { ((JButton) champ(envoi, "btnCopie")).doClick(); return null; });
        String copie = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertTrue(copie.contains("Réponse : Acquit. OK\r\n"), copie);
        edt(() -> { ((JButton) champ(envoi, "btnRaz")).doClick(); return null; });
        assertTrue(traces(envoi).isEmpty());
    }

    @Test
    void receptionTcpEtUdpSansReponse() throws Exception {
        int port;
        try (ServerSocket libre = new ServerSocket(0)) { port = libre.getLocalPort(); }
        for (boolean tcp : new boolean[] {true, false}) {
            final int p = port;
            JButton btnGo = champ(recep, "btnGo");
            attendre(btnGo::isEnabled, "serveur arrêté, bouton Réception actif");
            edt(() -> {
                ((JButton) champ(recep, "btnRaz")).doClick();
                ((JTextField) champ(recep, "txtPort")).setText(String.valueOf(p));
                ((JComboBox<?>) champ(recep, "comboTcpUdp")).setSelectedIndex(tcp ? 0 : 1);
                ((JButton) champ(recep, "btnGo")).doClick();
                return null;
            });
            attendreTrace(recep, "Serveur IP lancé - " + (tcp ? "TCP" : "UDP") + " port " + port);

            envoyer(port, tcp, Protos.SIA_DC09, "169999999");
            attendreTrace(recep, "Connexion : 127.0.0.1");
            attendreTrace(recep, "R0L0#9999[#9999|1699 99 999][IElixir]<0D>]");
            attendreTrace(envoi, "Aucune réponse");

            edt(() -> { ((JButton) champ(recep, "btnStop")).doClick(); return null; });
            attendreTrace(recep, "Serveur IP fermé");
        }
    }
}
