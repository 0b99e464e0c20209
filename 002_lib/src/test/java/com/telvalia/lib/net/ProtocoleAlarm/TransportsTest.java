package com.telvalia.lib.net.ProtocoleAlarm;

import static com.telvalia.lib.net.ProtocoleAlarm.DecodeursTest.telvaliaD;
import static com.telvalia.lib.net.ProtocoleAlarm.Recepteur.champ;
import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.net.message.MessageMax;
import com.telvalia.lib.net.transport.IOFactorySSLTCPClient;
import com.telvalia.lib.net.transport.IOFactoryTCPServerCnx;
import com.telvalia.lib.net.transport.SerialInputStream;
import com.telvalia.lib.net.transport.SimpleIOFactory;
import com.telvalia.lib.net.transport.UDPInputStream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import jssc.SerialPort;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Chaque transport porte une trame TelvaliaD jusqu'au HandlerAlarme, et son acquit en retour.
 */
class TransportsTest {

    static final String DATA = "R\tnot:1234\tcod:113001015\tfmt:3";

    static void alarmeEtAcquit(Recepteur r) throws Exception {
        r.envoyer(telvaliaD('\u0002', DATA));
        MessageMax m = r.alarme();
        assertEquals("1234", champ(m, ProtoAlarm.Fields.numTra));
        assertEquals("113001015", champ(m, ProtoAlarm.Fields.codInf));
        byte[] ack = telvaliaD('\u0002', "a" + DATA);
        assertArrayEquals(ack, r.reponse(ack.length));
    }

    @Test
    void tlsAvecCleAutoSignee(@TempDir Path dir) throws Exception {
        Path ks = dir.resolve("test.p12");
        Process p = new ProcessBuilder("keytool", "-genkeypair", "-alias", "srv", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", ks.toString(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
        assertEquals(0, p.waitFor(), new String(p.getInputStream().readAllBytes()));
        System.setProperty("javax.net.ssl.trustStore", ks.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks.toFile())) { store.load(in, "secret".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        try (SSLServerSocket serveur = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            serveur.setSoTimeout(10_000);
            Recepteur r = new Recepteur();
            r.demarrer(new IOFactorySSLTCPClient("127.0.0.1", serveur.getLocalPort()), ProtoTelvaliaD::new);
            r.transmetteur = serveur.accept();
            r.transmetteur.setSoTimeout(5_000);
            r.in = r.transmetteur.getInputStream();
            r.out = r.transmetteur.getOutputStream();
            try (r) {
                alarmeEtAcquit(r);
                // Le transmetteur coupe la liaison : la voie se reconnecte après son délai (10 s).
                r.transmetteur.close();
                serveur.setSoTimeout(20_000);
                r.transmetteur = serveur.accept();
                r.transmetteur.setSoTimeout(5_000);
                r.in = r.transmetteur.getInputStream();
                r.out = r.transmetteur.getOutputStream();
                alarmeEtAcquit(r);
            }
        }
    }

    @Test
    void connexionAccepteeParLeRecepteur() throws Exception {
        try (ServerSocket serveur = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket transmetteur = new Socket(InetAddress.getLoopbackAddress(), serveur.getLocalPort())) {
            Socket accepte = serveur.accept();
            accepte.setSoTimeout(1_000);
            Recepteur r = new Recepteur();
            r.demarrer(new IOFactoryTCPServerCnx(accepte), ProtoTelvaliaD::new);
            transmetteur.setSoTimeout(5_000);
            r.in = transmetteur.getInputStream();
            r.out = transmetteur.getOutputStream();
            try (r) {
                alarmeEtAcquit(r);
            }
        }
    }

    @Test
    void udp() throws Exception {
        try (DatagramSocket transmetteur = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             DatagramSocket recepteur = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            recepteur.setSoTimeout(1_000);
            transmetteur.setSoTimeout(5_000);
            OutputStream versTransmetteur = new OutputStream() {
                @Override public void write(int b) throws java.io.IOException { write(new byte[] {(byte) b}, 0, 1); }
                @Override public void write(byte[] b, int off, int len) throws java.io.IOException {
                    recepteur.send(new DatagramPacket(b, off, len, transmetteur.getLocalSocketAddress()));
                }
            };
            Recepteur r = new Recepteur();
            r.demarrer(new SimpleIOFactory(new UDPInputStream(recepteur, new DatagramPacket(new byte[2048], 2048)), versTransmetteur),
                    ProtoTelvaliaD::new);
            try (r) {
                byte[] trame = telvaliaD('\u0002', DATA);
                transmetteur.send(new DatagramPacket(trame, trame.length, recepteur.getLocalSocketAddress()));
                MessageMax m = r.alarme();
                assertEquals("113001015", champ(m, ProtoAlarm.Fields.codInf));
                DatagramPacket ack = new DatagramPacket(new byte[100], 100);
                transmetteur.receive(ack);
                assertEquals('a', ack.getData()[1]);
            }
        }
    }

    @Test
    void serieSurUnePairePty(@TempDir Path dir) throws Exception {
        Path a = dir.resolve("ttyA"), b = dir.resolve("ttyB");
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a, "pty,raw,echo=0,link=" + b).start();
        try {
            for (int i = 0; i < 50 && !(Files.exists(a) && Files.exists(b)); i++) Thread.sleep(100);
            SerialPort port = new SerialPort(a.toRealPath().toString());
            assertTrue(port.openPort());
            port.setParams(SerialPort.BAUDRATE_9600, 8, 1, 0);
            OutputStream versPort = new OutputStream() {
                @Override public void write(int c) throws java.io.IOException { write(new byte[] {(byte) c}, 0, 1); }
                @Override public void write(byte[] buf, int off, int len) throws java.io.IOException {
                    try { port.writeBytes(java.util.Arrays.copyOfRange(buf, off, off + len)); }
                    catch (jssc.SerialPortException e) { throw new java.io.IOException(e); }
                }
            };
            Recepteur r = new Recepteur();
            r.demarrer(new SimpleIOFactory(new SerialInputStream(port), versPort), ProtoTelvaliaD::new);
            try (r; FileOutputStream out = new FileOutputStream(b.toFile()); FileInputStream in = new FileInputStream(b.toFile())) {
                out.write(telvaliaD('\u0002', DATA));
                out.flush();
                MessageMax m = r.alarme();
                assertEquals("113001015", champ(m, ProtoAlarm.Fields.codInf));
                byte[] ack = telvaliaD('\u0002', "a" + DATA);
                byte[] lu = new byte[ack.length];
                for (int i = 0; i < lu.length; i++) lu[i] = (byte) in.read();
                assertArrayEquals(ack, lu);
            }
        } finally {
            socat.destroy();
        }
    }
}
