package com.telvalia.elixir.ui.sections;

import static com.telvalia.elixir.Fenetre.*;
import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.elixir.protos.ProtoElx;
import com.telvalia.elixir.protos.Protos;
import com.telvalia.elixir.ui.sections.envoi.ElxFrontal;
import com.telvalia.lib.util.LCrc16;
import com.telvalia.lib.util.LTimeout;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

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
            JComboBox<?> combo = champ(envoi, "comboFrontal");
            assertNotEquals(peer.getLocalPort(), (int) edt(() -> ((ElxFrontal) combo.getSelectedItem()).getPort()),
                    "le frontal choisi ne change qu'à l'enregistrement");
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

    interface Pair {
        void repondre(Socket s) throws Exception;
    }

    /** Envoi vers un pair TCP de cette machine qui lit les trames et y répond, puis trace attendue. */
    void envoyerAuPair(Protos proto, String code, Pair pair, String trace) throws Exception {
        edt(() -> { ((JButton) champ(envoi, "btnRaz")).doClick(); return null; });
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            peer.setSoTimeout(15_000);
            envoyer(peer.getLocalPort(), true, proto, code);
            try (Socket s = peer.accept()) {
                s.setSoTimeout(15_000);
                pair.repondre(s);
                attendreTrace(envoi, trace);
            }
        }
    }

    static byte[] lire(Socket s) throws Exception {
        byte[] buf = new byte[200];
        return Arrays.copyOf(buf, s.getInputStream().read(buf));
    }

    static String txt(byte[] datas, int len) {
        return new String(datas, 0, len, StandardCharsets.ISO_8859_1);
    }

    static String lireTexte(Socket s) throws Exception {
        byte[] t = lire(s);
        return txt(t, t.length);
    }

    /** Bloc HW-Galaxy : en-tête, fonction, données, parité FFh XOR les octets qui précèdent. */
    static String blocGalaxy(byte[] bloc) {
        byte par = (byte) 0xFF;
        for (int i = 0; i < bloc.length - 1; i++) par ^= bloc[i];
        assertEquals(par, bloc[bloc.length - 1], "parité");
        return txt(bloc, bloc.length - 1);
    }

    @Test
    void nouveauxEmetteursAcquittesOuRefusesParUnPair() throws Exception {
        String cid = "9999181699999995";
        envoyerAuPair(Protos.ADETEC, "169999999", s -> {
            byte[] t = lire(s);
            assertEquals("\u000200009999," + cid + "\u0003", txt(t, t.length - 1));
            byte lrc = 0;
            for (int i = 1; i < t.length - 1; i++) lrc ^= t[i];
            assertEquals(lrc, t[t.length - 1], "LRC");
            s.getOutputStream().write(6);
        }, "Réponse : Acquit. OK");
        envoyerAuPair(Protos.ARITECH, "169999998", s -> {
            assertEquals("9999 18 1699 99 998\r", lireTexte(s));
            s.getOutputStream().write(0x15);
        }, "Réponse : NON Acquit.");
        envoyerAuPair(Protos.BELLEDONNE, "987", s -> {
            assertEquals("009999 1987\r", lireTexte(s));
            s.getOutputStream().write(6);
        }, "Réponse : Acquit. OK");
        envoyerAuPair(Protos.BIRDY_BOX, "169999999", s -> {
            assertEquals("{\"id\":\"9999\",\"seq\":1,\"cid\":\"999918169999999\"}\n", lireTexte(s));
            s.getOutputStream().write("{\"seq\":1,\"ack\":1}\n".getBytes());
        }, "Réponse : Acquit. OK");
        envoyerAuPair(Protos.DORO, "169999999", s -> {
            assertEquals("<mrq><ver>01.00</ver><mid>1</mid><cid>9999</cid><stc>169999999</stc></mrq>",
                    lireTexte(s));
            s.getOutputStream().write("<mrs><mid>1</mid><rsc>3</rsc></mrs>".getBytes());
        }, "Réponse : NON Acquit.");
        envoyerAuPair(Protos.FlexC, "169999999", s -> {
            byte[] t = lire(s);
            String data = "00009999|" + cid;
            assertEquals("FC" + (char) 0 + (char) data.length() + (char) 0 + (char) 1 + data, txt(t, t.length - 2));
            int crc = (int) new LCrc16(0, 0xA001).getValue(t, 0, t.length - 2);
            assertEquals(crc, ProtoElx.readInt(t, t.length - 2, 2, false), "CRC");
            s.getOutputStream().write(new byte[] {'F', 'C', 0, 1, 0});
        }, "Réponse : Acquit. OK");

        byte[] acquit = {0x40, '8', (byte) (0xFF ^ 0x40 ^ '8')};
        envoyerAuPair(Protos.HW_GALAXY, "ZZ999999", s -> {
            assertEquals("\u0046#009999", blocGalaxy(lire(s)));
            s.getOutputStream().write(acquit);
            assertEquals("\u0048NZZ999999", blocGalaxy(lire(s)));
            s.getOutputStream().write(acquit);
            assertEquals("\u0040@", blocGalaxy(lire(s)));
            s.getOutputStream().write(acquit);
        }, "Déconnexion");
        // L'acquit du bloc de fin peut arriver avant la fermeture : il est alors tracé aussi.
        assertTrue(traces(envoi).stream().filter(l -> l.contains("Réponse : Acquit. OK")).count() >= 2,
                "blocs acquittés un à un, la liaison fermée après le bloc de fin");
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
