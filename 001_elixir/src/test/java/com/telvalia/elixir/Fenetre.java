package com.telvalia.elixir;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.telvalia.elixir.ui.ElxFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Le programme démarré comme ElxInit le fait, depuis target/ (dossier du programme, libs dans
 * bin/libs), et les accès des tests à sa fenêtre, sur le thread graphique.
 */
public final class Fenetre {

    private Fenetre() { }

    /** Dossier servi en HTTP sur 127.0.0.1 à la place du serveur des mises à jour. */
    public static Path dossierMaj;

    /**
     * Démarre le programme une fois par JVM ; config : un frontal, le test internet, le service
     * d'adresse publique et le serveur des mises à jour sur cette machine.
     */
    public static synchronized ElxFrame demarrer() throws Exception {
        // Later calls reuse the running frame. synchronized stops two tests from starting the
        // program twice.
        if (ElxFrame.get() == null) {
            dossierMaj = Files.createTempDirectory("maj");
            // Port 0 takes any free loopback port, which is then read back for elixir.maj.url.
            HttpServer serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            serveur.createContext("/", ex -> {
                // The leading '/' is dropped so the request path resolves inside dossierMaj.
                Path f = dossierMaj.resolve(ex.getRequestURI().getPath().substring(1));
                if (Files.isRegularFile(f)) {
                    ex.sendResponseHeaders(200, Files.size(f));
                    Files.copy(f, ex.getResponseBody());
                } else {
                    // -1 sends the 404 with no body.
                    ex.sendResponseHeaders(404, -1);
                }
                ex.close();
            });
            serveur.start();
            // Service d'adresse publique (bouchon stubs/checkip) sur 127.0.0.1:80, où le fichier d'hôtes
            // envoie son nom ; s'il tourne déjà, ce second lancement s'arrête seul.
            Process checkip = new ProcessBuilder("python3", System.getProperty("stubs") + "/checkip/checkip.py")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // Stops the stub when the JVM exits, even if a test fails.
            Runtime.getRuntime().addShutdownHook(new Thread(checkip::destroy));
            // The property and config files must be in place before ElxInit.init reads them.
            System.setProperty("elixir.maj.url", "http://127.0.0.1:" + serveur.getAddress().getPort() + "/");
            Path config = Path.of("config");
            Files.createDirectories(config);
            Files.writeString(config.resolve("frontaux.txt"),
                    "frt=Local|adr=127.0.0.1|prt=3001|cnx=tcp|pro=SIA_DC09|tra=9999|cod=ZZ999999|txt=|cle=|nfr=0\r\n");
            Files.writeString(config.resolve("internet.txt"), "domaine = inet.elixir.test\r\nadresse = 127.0.0.1:1\r\n");
            ElxInit.init();
            attendre(() -> ElxFrame.get() != null && ElxFrame.get().isShowing(), "fenêtre affichée");
        }
        return ElxFrame.get();
    }

    public static void attendre(Supplier<Boolean> cond, String quoi) throws Exception {
        // Polls up to 150 times at 100 ms, about 15 s, then tests once more so the assertion
        // message names what never happened.
        for (int i = 0; i < 150 && !cond.get(); i++) Thread.sleep(100);
        assertTrue(cond.get(), quoi);
    }

    /** Valeur d'un champ privé d'un panneau. */
    @SuppressWarnings("unchecked")
    public static <T> T champ(Object o, String nom) throws Exception {
        Field f = o.getClass().getDeclaredField(nom);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    public static <T> T edt(Callable<T> c) throws Exception {
        // invokeAndWait runs c on the event thread. These holders carry its result or exception
        // back, and the exception is rethrown on the caller's thread.
        List<T> res = new ArrayList<>(1);
        Exception[] err = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try { res.add(c.call()); } catch (Exception e) { err[0] = e; }
        });
        if (err[0] != null) throw err[0];
        return res.get(0);
    }

    /** Lignes de traces d'un panneau (son modelTraces). */
    public static List<String> traces(Object panel) throws Exception {
        DefaultListModel<String> model = champ(panel, "modelTraces");
        return edt(() -> Collections.list(model.elements()));
    }

    public static void attendreTrace(Object panel, String texte) throws Exception {
        attendre(() -> {
            try { return String.join("\n", traces(panel)).contains(texte); } catch (Exception e) { return false; }
        }, "trace \"" + texte + "\"");
    }

    /** Attend une boîte de message, rend son texte et la ferme par son premier bouton (OK, Oui). */
    public static String dialogue() throws Exception {
        return dialogue(0);
    }

    /** Attend une boîte de message, rend son texte et la ferme par le bouton d'index choix (1 : Non). */
    public static String dialogue(int choix) throws Exception {
        // Array holder so the polling lambda can hand back the dialog it found.
        JDialog[] dlg = new JDialog[1];
        attendre(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) { dlg[0] = (JDialog) w; return true; }
            return false;
        }, "boîte de message");
        return edt(() -> {
            // orElseThrow fails the call if the dialog holds no JOptionPane.
            JOptionPane pane = (JOptionPane) composants(dlg[0].getContentPane()).stream()
                    .filter(c -> c instanceof JOptionPane).findFirst().orElseThrow();
            String msg = String.valueOf(pane.getMessage());
            Object[] options = pane.getOptions();
            // With custom options the chosen option object is the value. Otherwise the value is
            // the index itself, where 0 is OK or Yes and 1 is No.
            pane.setValue(options != null ? options[choix] : (Object) choix);
            dlg[0].dispose();
            return msg;
        });
    }

    /**
     * Depth first, each component before its children. The container itself is not included.
     */
    public static List<Component> composants(Container c) {
        List<Component> liste = new ArrayList<>();
        for (Component comp : c.getComponents()) {
            liste.add(comp);
            if (comp instanceof Container) liste.addAll(composants((Container) comp));
        }
        return liste;
    }
}
