/*
 * Checks reading of news history and counts, archiving into the atlantArchive schema and purging,
 * and two database log handlers: HandlerBDD for java.util.logging records and HandlerMouv for
 * data-changing SQL statements. The static helpers compter and lire run one query on a pooled
 * connection and read the first column of the first row. Other test classes in the package use
 * compter to count rows.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.bdd.Bdd;
import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.metier.objets.Acquit;
import com.telvalia.lib.metier.objets.Info;
import com.telvalia.lib.metier.objets.InfoRecue;
import com.telvalia.lib.metier.objets.News;
import com.telvalia.lib.util.LDate;

import java.sql.ResultSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * Historique, statistiques et archivage des news ; journaux HandlerBDD et HandlerMouv.
 */
class HistoArchiveTest {

    /**
     * Expects a result with at least one row, such as COUNT(*); the connection is closed by
     * try-with-resources.
     */
    static int compter(String sql) throws Exception {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction(sql);
            set.next();
            return set.getInt(1);
        }
    }

    @Test
    void historiqueEtStatistiques() throws Exception {
        FluxAlarmeTest.siteTransmetteur();
        InfoRecue a = FluxAlarmeTest.recevoir("1234", "1001");
        InfoRecue b = FluxAlarmeTest.recevoir("1234", "1002");
        // A news row for the unseeded transmitter 5555 is also stored, so the queries over all
        // news see 3 rows while the per-transmitter queries see 2.
        FluxAlarmeTest.recevoir("5555", "1001");

        List<News> histo = EnrNews.lireHisto("1234", -1, true);
        // Newest first: b, then a.
        assertEquals(List.of(b.getNewsId(), a.getNewsId()), histo.stream().map(News::getId).toList());
        // Paging on from a's id with false returns only the newer b.
        assertEquals(List.of(b.getNewsId()), EnrNews.lireHisto("1234", a.getNewsId(), false).stream().map(News::getId).toList(),
                "paquet suivant");
        assertEquals(3, EnrNews.lireFilEau(0, 10).size());
        // From a's id on, 2 rows remain: b and the 5555 news.
        assertEquals(2, EnrNews.lireFilEau(a.getNewsId(), 10).size());
        assertEquals(2, EnrNews.lireHistoStatistiques("1234", "1234", LDate.calcMinutes(null, -5), LDate.calcMinutes(null, 5)).size());

        int[] counts = EnrNews.getRecepCounts("1234", LDate.calcMinutes(null, -5), "", Info.Acquittement.OUI, null);
        // With no code filter both counts are 2; with "1002" the second count drops to 1 (only b)
        // and the first stays at 2.
        assertArrayEquals(new int[] {2, 2}, counts);
        assertArrayEquals(new int[] {2, 1}, EnrNews.getRecepCounts("1234", LDate.calcMinutes(null, -5), "1002", Info.Acquittement.OUI, null));
        // The 5555 news was stored right after b, so the highest id is b's id plus one.
        assertEquals(b.getNewsId(), EnrNews.getMaxId() - 1);
    }

    @Test
    void archiveEtPurge() throws Exception {
        FluxAlarmeTest.siteTransmetteur();
        // The archive tables are emptied by hand because Bdd.init is not given them.
        Bdd.sql("DELETE FROM atlantArchive.News", "DELETE FROM atlantArchive.Acquit", "DELETE FROM atlantArchive.NewsLdd");
        InfoRecue vieille = FluxAlarmeTest.recevoir("1234", "1001");
        InfoRecue recente = FluxAlarmeTest.recevoir("1234", "1001");
        // The first news is made 200 days old, so archive(100) picks it and leaves the recent one.
        Bdd.sql("UPDATE News SET dateRecep=NOW() - INTERVAL 200 DAY WHERE idNews=" + vieille.getNewsId());
        Acquit acq = new Acquit(Acquit.TypeAcquit.ACQUITTEMENT);
        acq.setId(vieille.getNewsId());
        EnrAcquit.put(acq);

        EnrArchive.archive(100);
        // Running the archive a second time checks that a repeat does not copy the news again.
        EnrArchive.archive(100);
        assertEquals(1, compter("SELECT COUNT(*) FROM atlantArchive.News WHERE idNews=" + vieille.getNewsId()), "une seule copie");
        assertEquals(1, compter("SELECT COUNT(*) FROM atlantArchive.Acquit"));
        assertEquals(0, compter("SELECT COUNT(*) FROM atlantArchive.News WHERE idNews=" + recente.getNewsId()));
        assertThrows(Exception.class, () -> EnrArchive.purgeNews(10), "rétention minimale de 92 jours");
        // Purging at 100 days removes the news that is 200 days old and keeps the recent one.
        EnrArchive.purgeNews(100);
        assertNull(EnrNews.get(vieille.getNewsId()));
        assertNotNull(EnrNews.get(recente.getNewsId()));
    }

    @Test
    void journauxLogEtMouvement() throws Exception {
        Bdd.init("Log", "LogLigne", "Mouvement");
        HandlerBDD handler = new HandlerBDD();
        Logger logger = Logger.getLogger("test.handlerbdd");
        logger.setUseParentHandlers(false);
        logger.addHandler(handler);
        // The apostrophes check quoting; WARNING is stored as 900, its intValue, with the quotes
        // doubled in the SQL literal.
        logger.log(Level.WARNING, "panne d'O'Brien", new IllegalStateException("cause"));
        handler.flush();
        assertEquals(1, compter("SELECT COUNT(*) FROM Log WHERE niveau=900 AND log='panne d''O''Brien' AND login LIKE 'telvalia%'"));
        // The exception's message is stored as a LogLigne row with ordre 1.
        assertEquals("cause", lire("SELECT log FROM LogLigne WHERE ordre=1"));

        HandlerMouv mouv = new HandlerMouv();
        // The SELECT is expected not to be journaled, so only the UPDATE makes a row.
        mouv.log("SELECT 1");
        mouv.log("UPDATE Site SET numero='42'");
        mouv.flush();
        assertEquals(1, compter("SELECT COUNT(*) FROM Mouvement"));
        assertEquals("UPDATE Site SET numero='42'", lire("SELECT mv FROM Mouvement"));

        // Coupé juste après la barre d'échappement de l'apostrophe si l'on échappait avant de couper.
        mouv.log("UPDATE " + "a".repeat(4990) + "'" + "b".repeat(10));
        // The long statement is 7 + 4990 + 1 + 10 = 5008 characters; it is expected to be stored
        // at 4998.
        mouv.log("UPDATE Site SET numero='43'");
        mouv.flush();
        assertEquals(3, compter("SELECT COUNT(*) FROM Mouvement"), "lot inséré");
        assertEquals(4998, compter("SELECT MAX(LENGTH(mv)) FROM Mouvement"));
    }

    @Test
    void journalDesRecordsPubliesPendantUneEcriture() throws Exception {
        Bdd.init("Log", "LogLigne");
        HandlerBDD handler = new HandlerBDD();
        Logger logger = Logger.getLogger("test.handlerbdd.threads");
        logger.setUseParentHandlers(false);
        logger.addHandler(handler);
        Thread[] threads = new Thread[4];
        // Four threads each log 250 records with 1 ms pauses, so records arrive while earlier ones
        // are being written; 4 × 250 = 1000 are expected.
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(() -> {
                for (int n = 0; n < 250; n++) {
                    logger.warning("record");
                    try { Thread.sleep(1); } catch (InterruptedException e) { }
                }
            });
            threads[i].start();
        }
        for (Thread t : threads) t.join();
        // close is called before counting so that the records still pending are written.
        handler.close();
        assertEquals(1000, compter("SELECT COUNT(*) FROM Log WHERE log='record'"));
    }

    @Test
    void mouvementsRepris() throws Exception {
        FluxAlarmeTest.siteTransmetteur();
        Bdd.init("Mouvement");
        HandlerMouv mouv = new HandlerMouv();
        // Attaches the journal to the connection pool; the finally block detaches it so later
        // tests run without it.
        Ressources.getPoolConnexion().setMouvement(mouv);
        try {
            FluxAlarmeTest.recevoir("1234", "1001");
            // This UPDATE runs after recevoir, so it shows whether the journal still records
            // statements on a connection that EnrNews.put used.
            Bdd.sql("UPDATE Site SET numero='1001' WHERE idSite=10");
            mouv.flush();
            assertEquals(1, compter("SELECT COUNT(*) FROM Mouvement WHERE mv LIKE 'UPDATE Site%'"),
                    "journal rendu à la connexion qu'EnrNews.put avait coupée");
        } finally {
            Ressources.getPoolConnexion().setMouvement(null);
        }
    }

    /**
     * Same as compter but reads the first column as a string.
     */
    static String lire(String sql) throws Exception {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction(sql);
            set.next();
            return set.getString(1);
        }
    }
}
