/*
 * Tests the internet check, the Informations panel and the update window against local sockets and
 * files. etat rewrites config/internet.txt, reloads Config and runs a CheckInet on the test
 * thread. EtatDuPoste runs the same check in a separate JVM launched inside another network
 * namespace: it points ElxInit at a temporary folder through reflection and prints the state for
 * the parent to read. The update tests write the version list and the archive into dossierMaj,
 * then drive the update window's buttons and read its dialogs. The last test leaves update
 * leftovers in bin and reads the report that the start-up check shows.
 */
package com.telvalia.elixir.ui.sections.infos;

import static com.telvalia.elixir.Fenetre.*;
import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.elixir.ElxInit;
import com.telvalia.elixir.objets.CheckInet;
import com.telvalia.elixir.objets.Config;
import com.telvalia.elixir.ui.sections.MenuLig;
import com.telvalia.elixir.ui.sections.PanelMenu;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Test de l'accès internet, section Informations, et mise à jour depuis un serveur HTTP de cette
 * machine.
 */
class InternetInfosMajTest {

    @BeforeEach
    void demarrerProgramme() throws Exception {
        demarrer();
    }

    /**
     * Replaces config/internet.txt, reloads Config through edt, then runs a new CheckInet on the
     * calling thread; the last call leaves its file in place for what follows.
     */
    static CheckInet.Etat etat(String internet) throws Exception {
        Files.writeString(Path.of("config/internet.txt"), internet);
        edt(() -> { Config.init(); return null; });
        return new CheckInet().check();
    }

    /** CheckInet dans son propre processus, pour le dossier du programme donné : écrit l'état trouvé. */
    public static class EtatDuPoste {
        /**
         * args[0] is the program folder, passed with a trailing slash; the private static field
         * folder is set before Config.init so the configuration is read from there.
         */
        public static void main(String[] args) throws Exception {
            java.lang.reflect.Field dossier = ElxInit.class.getDeclaredField("folder");
            dossier.setAccessible(true);
            dossier.set(null, args[0]);
            Config.init();
            // The state's toString is the only line written to standard output, which the parent
            // trims and compares.
            System.out.println(new CheckInet().check());
            // Exiting explicitly ends the JVM even if other non-daemon threads remain.
            System.exit(0);
        }
    }

    @Test
    void troisEtatsInternet() throws Exception {
        // Fichier CRLF, la ligne du domaine en dernier sans blanc après la valeur.
        String joignable = "adresse = 127.0.0.1:1\r\ndomaine = inet.elixir.test";
        // The CRLF file must be parsed so the domain value comes out without its line end, as the
        // next assertion checks.
        assertEquals(CheckInet.Etat.OK, etat(joignable));
        assertEquals("inet.elixir.test", Config.getTestDomaine());
        // A socket listening on loopback makes the address reachable while absent.elixir.test does
        // not resolve, which gives ERR_DNS.
        try (ServerSocket ecoute = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            assertEquals(CheckInet.Etat.ERR_DNS,
                    etat("domaine = absent.elixir.test\r\nadresse = 127.0.0.1:" + ecoute.getLocalPort() + "\r\n"),
                    "le nom ne se résout pas, l'adresse répond");
            // Rétabli avant que l'adresse ne réponde plus : le relevé du programme ne va pas jusqu'à la passerelle.
            etat(joignable);
        }
        // Ni nom ni adresse : l'état vient de la passerelle, sur le poste de test elx-poste (.ci/reseau),
        // dont la passerelle elx-gw répond.
        Path dossier = Files.createTempDirectory("poste");
        // The temporary folder gets a config/internet.txt where the name does not resolve and port
        // 1 is not expected to answer.
        Files.createDirectories(dossier.resolve("config"));
        Files.writeString(dossier.resolve("config/internet.txt"), "domaine = absent.elixir.test\r\nadresse = 127.0.0.1:1\r\n");
        // The child reuses this JVM's java binary, classpath and hosts file, so names resolve the
        // same way, and runs inside the namespace through ip netns exec; its errors go to the test
        // output.
        Process poste = new ProcessBuilder("ip", "netns", "exec", "elx-poste",
                Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), EtatDuPoste.class.getName(), dossier + "/")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // readAllBytes returns once the child closes its output when it exits; trim removes the
        // line end added by println.
        assertEquals("GATE_OK", new String(poste.getInputStream().readAllBytes()).trim());
    }

    @Test
    void informations() throws Exception {
        // eventActivation starts the panel's lookups; their results arrive later, so the fields
        // are polled.
        PanelMenu infos = edt(MenuLig.INFOS::getPanel);
        edt(() -> { infos.eventActivation(); return null; });
        JTextField adresse = champ(infos, "txtAdresse");
        JTextField passerelle = champ(infos, "txtPasserelle");
        attendre(() -> adresse.getText().equals("127.0.0.1") && !passerelle.getText().isEmpty(),
                "adresse vue par le service d'adresse publique, passerelle");
        String route = new String(new ProcessBuilder("ip", "-4", "route", "show", "default").start().getInputStream().readAllBytes());
        assertEquals(route.split("\\s+")[2], passerelle.getText(), "passerelle de cette machine");
        DefaultListModel<String> locales = champ(infos, "modelAddr");
        attendre(() -> !locales.isEmpty(), "adresses du poste");
        // The remaining fields must match the running version, ElxInit's folder and this JVM.
        assertTrue(((JTextField) champ(infos, "txtElixirVer")).getText().startsWith("1.01.22"));
        assertEquals(ElxInit.getFolder(), ((JTextField) champ(infos, "txtDossierElixir")).getText());
        assertTrue(((JTextField) champ(infos, "txtJava")).getText().startsWith(System.getProperty("java.version")));
        assertTrue(((JButton) champ(infos, "btnOpenGate")).isEnabled());
    }

    /**
     * Builds a one-entry zip in memory; closing the stream inside try writes the archive's end
     * before toByteArray.
     */
    static byte[] zip(String nom, byte[] contenu) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(nom));
            z.write(contenu);
        }
        return out.toByteArray();
    }

    @Test
    void rechercheTelechargementEtRefus() throws Exception {
        // The list's last line names a newer version than the running one, as the lblVersion check
        // below confirms.
        Files.writeString(dossierMaj.resolve("MisesAjour.txt"), "// Elixir\r\n1.01.22 : version actuelle\r\n1.01.23 : corrections\r\n");
        // The archive nests a zip: its entry libs/extra.jar is itself an archive holding a.txt.
        Files.write(dossierMaj.resolve("ElixirMAJ.zip"), zip("libs/extra.jar", zip("a.txt", new byte[] {1})));
        PanelMenu infos = edt(MenuLig.INFOS::getPanel);
        // Recherche du démarrage refaite, le serveur garni ; installation neuve, sans dossier bin/tmp.
        ((ElxUpdateCtrl) champ(infos, "updateCtl")).autoRechMaj();
        // Sorting in reverse order deletes the deepest paths first, so each directory is empty by
        // the time it is deleted.
        if (Files.exists(Path.of("bin/tmp")))
            try (var fichiers = Files.walk(Path.of("bin/tmp"))) {
                fichiers.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        // Queued because opening the window shows a dialog; an exception from champ is ignored
        // inside the Runnable.
        java.awt.EventQueue.invokeLater(() -> { try { ((JButton) champ(infos, "btnUpdate")).doClick(); } catch (Exception e) { } });
        attendre(() -> { try { return champ(infos, "frameUpdate") != null; } catch (Exception e) { return false; } }, "fenêtre de mise à jour");
        // The window's content pane is the ElxUpdate panel whose buttons are driven below.
        ElxUpdate maj = edt(() -> (ElxUpdate) ((javax.swing.JFrame) champ(infos, "frameUpdate")).getContentPane());

        // Premier affichage : résultat de la recherche du démarrage, Télécharger avant toute recherche.
        assertTrue(dialogue().contains("[Télécharger]"));
        JButton telecharger = champ(maj, "btnDownload");
        attendre(telecharger::isEnabled, "téléchargement permis dès l'ouverture");
        edt(() -> { telecharger.doClick(); return null; });
        JButton installer = champ(maj, "btnUpdate");
        // Installer becomes enabled only once the archive is downloaded, extracted into bin/tmp
        // and checked.
        attendre(installer::isEnabled, "téléchargé, décompressé et vérifié");
        assertTrue(Files.exists(Path.of("bin/tmp/libs/extra.jar")));

        // A manual search reads the list again and shows the running and new versions joined by
        // =>.
        edt(() -> { ((JButton) champ(maj, "btnRechMaj")).doClick(); return null; });
        JLabel version = champ(maj, "lblVersion");
        attendre(() -> version.getText().equals("Version 1.01.22 => 1.01.23"), "nouvelle version trouvée");
        attendre(telecharger::isEnabled, "téléchargement permis après la recherche");

        // With the archive gone, the download must end in an Erreur dialog.
        Files.delete(dossierMaj.resolve("ElixirMAJ.zip"));
        edt(() -> { telecharger.setEnabled(true); telecharger.doClick(); return null; });
        assertTrue(dialogue().contains("Erreur"), "fichier absent signalé");
        // 600000 zero bytes exceed the program's size limit for the list, so the search refuses
        // it.
        Files.write(dossierMaj.resolve("MisesAjour.txt"), new byte[600_000]);
        java.awt.EventQueue.invokeLater(() -> { try { ((JButton) champ(maj, "btnRechMaj")).doClick(); } catch (Exception e) { } });
        assertTrue(dialogue().contains("taille MAX"), "fichier trop grand refusé");
    }

    @Test
    void rapportDeVerificationAuDemarrage() throws Exception {
        // Prepares a restart after an update: bin/MajVerif.log asks for a check, and a jar left in
        // bin/tmp/libs must be reported as not copied.
        Files.createDirectories(Path.of("bin/tmp/libs"));
        Files.writeString(Path.of("bin/MajVerif.log"), "Verif si MaJ OK");
        try (FileOutputStream f = new FileOutputStream("bin/tmp/libs/pas-copie.jar")) { f.write(1); }
        // verifMaj runs on its own thread because its report is a dialog the test thread must
        // read; the marker file must be gone afterwards.
        new Thread(ElxUpdateCtrl::verifMaj).start();
        String rapport = dialogue();
        assertTrue(rapport.contains("libs/pas-copie.jar"), rapport);
        assertFalse(Files.exists(Path.of("bin/MajVerif.log")), "signature effacée");
    }
}
