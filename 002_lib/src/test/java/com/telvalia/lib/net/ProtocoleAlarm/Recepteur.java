package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.bdd.Bdd;
import com.telvalia.lib.metier.objets.Voie;
import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.net.transport.IOFactory;
import com.telvalia.lib.net.transport.IOFactoryTCPClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Une voie de réception comme un appelant la monte : transport, HandlerAlarme qui garde les alarmes
 * reçues, protocole ; le test joue le transmetteur à l'autre bout.
 */
public class Recepteur implements AutoCloseable {

    /**
     * Alarms land here from the voie's output thread and are read by the test thread, so a
     * blocking queue hands them over. An empty poll means nothing arrived.
     */
    public final BlockingQueue<MessageMax> alarmes = new LinkedBlockingQueue<>();
    public final ByteArrayOutputStream traces = new ByteArrayOutputStream();
    /** Durée (ms) pendant laquelle le HandlerAlarme retient chaque alarme reçue. */
    public volatile long retenue;
    public Voie voie;
    public ProtoAlarm proto;
    ServerSocket serveur;
    public Socket transmetteur;
    public InputStream in;
    public OutputStream out;

    /** Voie en client TCP vers un transmetteur joué par le test sur 127.0.0.1. */
    public static Recepteur tcp(Function<Voie, ProtoAlarm> protocole) throws Exception {
        Recepteur r = new Recepteur();
        // Port 0 picks a free port, and the socket listens on loopback only. The test is the
        // server here because the voie under test connects as a TCP client.
        r.serveur = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        r.serveur.setSoTimeout(10_000);
        r.demarrer(new IOFactoryTCPClient("127.0.0.1", r.serveur.getLocalPort()), protocole);
        // The voie connects during demarrer, so accept comes after it. It waits 10 s at most.
        r.transmetteur = r.serveur.accept();
        r.transmetteur.setSoTimeout(5_000);
        r.in = r.transmetteur.getInputStream();
        r.out = r.transmetteur.getOutputStream();
        return r;
    }

    public void demarrer(IOFactory factory, Function<Voie, ProtoAlarm> protocole) throws Exception {
        Bdd.init("EtatTempo");
        voie = new Voie();
        voie.setId(9);
        voie.setNom("test");
        voie.initEtat();
        voie.setLogOutputStream(traces);
        voie.setFactory(factory);
        voie.setSortie(m -> {
            // Seules les infos reçues du transmetteur (pas les alertes générées ni les trames diverses).
            if (m.getParametre(ProtoAlarm.Params.etatInfo) == ProtoAlarm.EtatRecep.INFO
                    && m.getData().getChamp(ProtoAlarm.Fields.modeRecep) == null) {
                alarmes.add(m);
                // The alarm is queued before the pause, so the test sees it while the handler is
                // still held.
                try { Thread.sleep(retenue); } catch (InterruptedException e) { }
            }
        });
        // Built last, so the voie given to the protocol already has its factory, log stream and
        // output.
        proto = protocole.apply(voie);
        voie.setProtocole(proto);
    }

    public void envoyer(byte[] trame) throws Exception {
        out.write(trame);
        out.flush();
    }

    public MessageMax alarme() throws Exception {
        // Returns null after 5 s without an alarm.
        return alarmes.poll(5, TimeUnit.SECONDS);
    }

    /** Lit ce que le récepteur renvoie jusqu'à n octets ou une pause. */
    public byte[] reponse(int n) throws Exception {
        ByteArrayOutputStream rep = new ByteArrayOutputStream();
        try {
            // Stops at n bytes, end of stream, or the socket read timeout. A refused frame with no
            // reply gives a short or empty array instead of an exception.
            while (rep.size() < n) {
                int b = in.read();
                if (b < 0) break;
                rep.write(b);
            }
        } catch (java.net.SocketTimeoutException e) { }
        return rep.toByteArray();
    }

    /** Lit ce qui revient jusqu'à trouver attendu (5 s au plus) ; rend tout ce qui a été lu. */
    public String recoit(String attendu) throws Exception {
        StringBuilder lu = new StringBuilder();
        long fin = System.currentTimeMillis() + 5_000;
        try {
            // The deadline is only checked between reads, so one blocked read can run past it.
            while (!lu.toString().contains(attendu) && System.currentTimeMillis() < fin) {
                int b = in.read();
                if (b < 0) break;
                // Each byte maps to the same code point, matching the ISO-8859-1 frames the tests
                // build.
                lu.append((char) b);
            }
        } catch (java.net.SocketTimeoutException e) { }
        return lu.toString();
    }

    public static String champ(MessageMax m, String cle) {
        Object o = m.getData().getChamp(cle);
        return o == null ? null : o.toString();
    }

    @Override
    public void close() throws Exception {
        voie.setConnect(false);
        // Null checks are needed because callers other than tcp() may leave these unset.
        if (transmetteur != null) transmetteur.close();
        if (serveur != null) serveur.close();
    }
}
