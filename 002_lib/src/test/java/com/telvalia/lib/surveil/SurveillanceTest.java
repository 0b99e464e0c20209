package com.telvalia.lib.surveil;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.net.ProtocoleAlarm.DecodeursTest;
import com.telvalia.lib.net.ProtocoleAlarm.ProtoTelvaliaD;
import com.telvalia.lib.net.ProtocoleAlarm.Recepteur;
import com.telvalia.lib.surveil.verifMaj.VerifMaj;
import com.telvalia.lib.util.CheckInternet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Surveillance dans un processus (Gardien), entre processus (zone partagée), détection de mise à
 * jour et état internet.
 */
class SurveillanceTest {

    static void attendre(java.util.function.BooleanSupplier cond, long ms) throws Exception {
        for (long fin = System.currentTimeMillis() + ms; !cond.getAsBoolean() && System.currentTimeMillis() < fin; )
            Thread.sleep(50);
    }

    @Test
    void gardienAlarmeQuandLaVoieNeScrutePlusEtAuRetour() throws Exception {
        List<Boolean> alarmes = new CopyOnWriteArrayList<>();
        SurvModule mod = new SurvModule("voie1", 300, 100);
        Gardien gardien = new Gardien() {
            @Override public void alarme(SurvModule m, List<DebugState> logs) { alarmes.add(m.isOut()); }
        };
        gardien.addModule(mod);
        mod.setEnabled(true);
        try (Recepteur r = Recepteur.tcp(ProtoTelvaliaD::new)) {
            // La boucle de lecture de la voie appelle polling() à chaque lecture (une par seconde au plus).
            r.proto.setPollingListener(mod);
            Thread.sleep(1500);
            assertTrue(alarmes.isEmpty(), "voie active");
            // Un traitement d'alarme qui dure bloque la boucle de la voie : plus de polling.
            r.retenue = 6_000;
            r.envoyer(DecodeursTest.telvaliaD('\u0002', "R\tnot:1234\tcod:113001015\tfmt:3"));
            attendre(() -> alarmes.size() == 1, 8_000);
            assertEquals(1, alarmes.size(), "alarme après trois délais manqués");
            attendre(() -> alarmes.size() == 2, 6_000);
            assertEquals(2, alarmes.size(), "alarme de retour quand la voie reprend");
        }
        gardien.stopRun();
    }

    @Test
    void signalEtPollingEntreProcessus(@TempDir Path dir) throws Exception {
        String fichier = dir.resolve("surveil.map").toString();
        SurveilMap zoneSoft = new SurveilMap(fichier), zoneAnge = new SurveilMap(fichier);
        zoneSoft.init();
        zoneAnge.init();
        CommLogiciel soft = new CommLogiciel(zoneSoft, CommLogiciel.SoftAnge.SOFT, true);
        CommLogiciel ange = new CommLogiciel(zoneAnge, CommLogiciel.SoftAnge.ANGE, true);
        CommLogiciel softVuParAnge = new CommLogiciel(zoneAnge, CommLogiciel.SoftAnge.SOFT, false);
        CommLogiciel angeVuParSoft = new CommLogiciel(zoneSoft, CommLogiciel.SoftAnge.ANGE, false);
        BlockingQueue<String> cote1 = new LinkedBlockingQueue<>(), cote2 = new LinkedBlockingQueue<>();
        softVuParAnge.setListener((old, nouv) -> cote2.add(nouv + " " + softVuParAnge.getPolling()), 50);
        angeVuParSoft.setListener((old, nouv) -> cote1.add(nouv + " " + angeVuParSoft.getPolling()), 50);

        soft.polling();
        assertEquals("RUNNING 1", cote2.poll(2, TimeUnit.SECONDS));
        soft.polling();
        assertEquals("RUNNING 2", cote2.poll(2, TimeUnit.SECONDS));
        assertEquals("none 0", cote1.poll(2, TimeUnit.SECONDS), "premier relevé : ANGE pas encore lancé");
        ange.setSignal(CommLogiciel.Signal.STOPPED, true);
        assertEquals("STOPPED 0", cote1.poll(2, TimeUnit.SECONDS));
        assertEquals(ProcessHandle.current().pid(), angeVuParSoft.getProcessId());
        zoneSoft.close();
        zoneAnge.close();
    }

    /** Côté SOFT dans son propre processus : s'annonce, scrute une fois et s'arrête normalement. */
    public static class CoteSoft {
        public static void main(String[] args) throws Exception {
            SurveilMap zone = new SurveilMap(args[0]);
            zone.init();
            new CommLogiciel(zone, CommLogiciel.SoftAnge.SOFT, true).polling();
            zone.close();
        }
    }

    @Test
    void redemarrageVuParLeCoteQuiSurveille(@TempDir Path dir) throws Exception {
        String fichier = dir.resolve("surveil.map").toString();
        SurveilMap zoneAnge = new SurveilMap(fichier);
        zoneAnge.init();
        CommLogiciel softVuParAnge = new CommLogiciel(zoneAnge, CommLogiciel.SoftAnge.SOFT, false);
        for (int i = 0; i < 2; i++) {
            Process soft = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), CoteSoft.class.getName(), fichier).inheritIO().start();
            assertEquals(0, soft.waitFor());
            assertEquals(soft.pid(), softVuParAnge.getProcessId(), i == 0 ? "lancement" : "relancé après un arrêt normal");
        }
        zoneAnge.close();
    }

    @Test
    void detectionDeMiseAJour(@TempDir Path dir) throws Exception {
        Ressources.setLogger(Logger.getLogger("test.verifmaj"));
        Path prog = dir.resolve("prog.jar");
        Files.writeString(prog, "v1");
        VerifMaj verif = new VerifMaj("verif", 100, 60_000);
        verif.setFileName(prog.toString());
        BlockingQueue<Boolean> detections = new LinkedBlockingQueue<>();
        verif.addListener(detections::add);
        assertTrue(verif.start());
        Thread.sleep(300);
        assertNull(detections.poll(), "date inchangée");
        Files.setLastModifiedTime(prog, FileTime.fromMillis(Files.getLastModifiedTime(prog).toMillis() + 60_000));
        assertEquals(Boolean.TRUE, detections.poll(3, TimeUnit.SECONDS));
        assertNull(detections.poll(500, TimeUnit.MILLISECONDS), "rappel seulement après freqRappel");
        verif.stop();
    }

    @Test
    void etatInternetDeCetteMachine() throws Exception {
        List<CheckInternet.Status> vus = new ArrayList<>();
        CheckInternet check = new CheckInternet(60, 1);
        check.setListener(vus::add);
        // Route par défaut lue par netstat (bouchon de stubs/reseau), nom résolu par le fichier d'hôtes.
        assertEquals(CheckInternet.Status.OK, check.getStatus());
        check.check();
        assertEquals(List.of(CheckInternet.Status.OK), vus, "un état répété ne se signale pas");
    }

    /** CheckInternet dans son propre processus : un relevé toutes les 200 ms, chaque état signalé écrit. */
    public static class EtatInternet {
        public static void main(String[] args) throws Exception {
            CheckInternet check = new CheckInternet(60, Integer.parseInt(args[0]));
            check.setListener(s -> System.out.println(s.name()));
            for (int i = 0; i < 100; i++) {
                check.check();
                Thread.sleep(200);
            }
        }
    }

    static void ip(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("ip", "-n", "elx-poste"));
        cmd.addAll(List.of(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor(), String.join(" ", cmd));
    }

    @Test
    void panneSignaleeApresLeDelaiDeConfirmation() throws Exception {
        // Le poste de test elx-poste (.ci/reseau) : son lien coupé, la panne n'est signalée qu'après 2 s.
        Process poste = new ProcessBuilder("ip", "netns", "exec", "elx-poste",
                Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), EtatInternet.class.getName(), "2")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (java.io.BufferedReader etats = new java.io.BufferedReader(new java.io.InputStreamReader(poste.getInputStream()))) {
            assertEquals("OK", etats.readLine());
            long coupure = System.currentTimeMillis();
            ip("link", "set", "elx0", "down");
            assertEquals("ETHERNET_DOWN", etats.readLine());
            assertTrue(System.currentTimeMillis() - coupure > 1_500, "masquée pendant le délai");
        } finally {
            poste.destroy();
            ip("link", "set", "elx0", "up");
            ip("route", "replace", "default", "via", "10.201.0.1");
        }
    }
}
