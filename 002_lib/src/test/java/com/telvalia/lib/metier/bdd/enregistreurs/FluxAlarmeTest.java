/*
 * Follows a received alarm code from lookup to storage. siteTransmetteur seeds one protocol, a
 * site, transmitter 1234 and code 1001 mapped to the info "Intrusion"; recevoir builds an
 * InfoRecue and stores it as a news row. The tests check lookups for known and unknown
 * transmitters, alarm grouping, the handling lock, recall dates, cancellation and
 * acknowledgements. Both static helpers are used by the other recorder tests in the package, which
 * call siteTransmetteur before recevoir.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.bdd.Bdd;
import com.telvalia.lib.metier.objets.Acquit;
import com.telvalia.lib.metier.objets.Alarme;
import com.telvalia.lib.metier.objets.InfoRecue;
import com.telvalia.lib.metier.objets.News;
import com.telvalia.lib.net.ProtocoleAlarm.Format;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * De la réception d'une info à son stockage : news, alarme, acquits, états, chronos.
 */
class FluxAlarmeTest {

    /** Site 1000 (organisme 10), transmetteur 1234 au protocole Belledonne, code 1001 = info "Intrusion". */
    static void siteTransmetteur() throws Exception {
        // Bdd.init is given every table the package's recorder tests touch, so each caller starts
        // from the same data.
        Bdd.init("News", "Alarme", "Acquit", "Protocole", "Organisme", "Site", "Trans", "Info", "TransCode",
                "TransEntite", "EtatInfo", "EtatPartition", "Chrono", "NewsLdd", "Enreg", "CnsExcept");
        // The ids link up as follows: organisation 10 holds site 10, transmitter 20 points to site
        // 10 and protocol 1, and code 1001 on transmitter 20 maps to info 30 on partition 1.
        Bdd.sql("INSERT INTO Protocole VALUES (1, 10, 'Belledonne')",
                "INSERT INTO Organisme (idOrganisme, type, nom) VALUES (10, 'S', 'Site test')",
                "INSERT INTO Site (idSite, numero) VALUES (10, '1000')",
                "INSERT INTO Trans (idTrans, numero, nom, blocage, frSite, frProtocole, modele, testRecale) VALUES (20, '1234', 'Centrale', 'N', 10, 1, 'n', '-')",
                "INSERT INTO Info (idInfo, libelle, nature, blocage, acquit, inhibe, acquitAuto, recalage, priorite) VALUES (30, 'Intrusion', 'a', 'N', 'o', 'n', 'n', 'n', 5)",
                "INSERT INTO TransCode (frTrans, code, frInfo, part, entite) VALUES (20, '1001', 30, 1, 'Z')");
    }

    @BeforeEach
    void preparer() throws Exception {
        siteTransmetteur();
    }

    static InfoRecue recevoir(String trans, String code) throws Exception {
        // Resolves the transmitter number and code against the seeded tables; an unknown
        // transmitter still yields an object, as the next test shows.
        InfoRecue info = EnrInfoRecue.create(trans, code, InfoRecue.ModeRecep.RECUE, Format.BELLEDONNE, false);
        // Ce que l'appelant fixe avant le stockage : date de réception et acquittement retenu.
        info.setDateRecep(new Date());
        info.setAcquitTraite(info.getInfoAcquit());
        // Stores the news row; callers then read the new id through getNewsId.
        EnrNews.put(info);
        return info;
    }

    @Test
    void infoConnueEtInconnue() throws Exception {
        InfoRecue info = recevoir("1234", "1001");
        assertTrue(info.isTransExiste() && info.isInfoExiste());
        assertEquals("Site test", info.getSiteNom());
        assertEquals("1000", info.getSiteNum());
        assertEquals("Intrusion", info.getLibelle());
        News news = EnrNews.get(info.getNewsId());
        assertEquals("1234", news.getNumeroTrans());
        assertEquals("1001", news.getCode());

        // 9876 was never seeded, so the info is flagged as missing and its site name contains
        // "inconnu".
        InfoRecue inconnue = EnrInfoRecue.create("9876", "1001", InfoRecue.ModeRecep.RECUE, Format.BELLEDONNE, false);
        assertFalse(inconnue.isTransExiste());
        assertTrue(inconnue.getSiteNom().contains("inconnu"));
    }

    @Test
    void alarmeTraitementRappelAnnulation() throws Exception {
        InfoRecue info = recevoir("1234", "1001");
        // put returns null when it creates a new alarm, and the existing news when it groups a
        // repeat into it.
        assertNull(EnrAlarme.put(info, true, 5), "nouvelle alarme");
        InfoRecue bis = recevoir("1234", "1001");
        News regroupee = EnrAlarme.put(bis, true, 5);
        assertEquals(info.getNewsId(), regroupee.getId(), "même code dans le délai : regroupée");
        // The grouped repeat is counted once on the first alarm.
        assertEquals(1, EnrAlarme.get(info.getNewsId()).getNbrIdentique());
        assertEquals(1, EnrAlarme.getAll(0, true, true).size());
        assertEquals(1, EnrAlarme.getTrans("1234", true, true).size());

        assertTrue(EnrAlarme.setTraitement(info.getNewsId(), Alarme.EtatTraitement.ENCOURS, "op1"));
        // A second operator is refused while the alarm is ENCOURS.
        assertFalse(EnrAlarme.setTraitement(info.getNewsId(), Alarme.EtatTraitement.ENCOURS, "op2"), "déjà en cours");
        assertEquals(Alarme.EtatTraitement.ENCOURS, EnrAlarme.get(info.getNewsId()).getTraitement());
        // The operator who took the alarm can set it back to LIBRE.
        assertTrue(EnrAlarme.setTraitement(info.getNewsId(), Alarme.EtatTraitement.LIBRE, "op1"));

        // Milliseconds are dropped so that the date read back can compare equal to this one.
        Date rappel = new Date((System.currentTimeMillis() / 1000 + 3600) * 1000);
        EnrAlarme.setDateRappel(info.getNewsId(), rappel);
        assertEquals(rappel, EnrAlarme.get(info.getNewsId()).getDateRappel());

        // NON cancels nothing and returns an empty list; ACQ_AUTO returns the cancelled news id
        // and removes the alarm.
        assertTrue(EnrAlarme.annuler(info, "1001", EnrAlarme.AcquitAuto.NON).isEmpty());
        assertEquals(List.of(info.getNewsId()), EnrAlarme.annuler(info, "1001", EnrAlarme.AcquitAuto.ACQ_AUTO));
        assertNull(EnrAlarme.get(info.getNewsId()));

        InfoRecue ter = recevoir("1234", "1001");
        EnrAlarme.put(ter, false, 0);
        // An alarm stored with false and 0 is removed by its news id, which leaves no alarms.
        EnrAlarme.delete(ter.getNewsId());
        assertTrue(EnrAlarme.getAll(0, true, true).isEmpty());
    }

    @Test
    void acquits() throws Exception {
        InfoRecue info = recevoir("1234", "1001");
        News news = EnrNews.get(info.getNewsId());
        Acquit acq = new Acquit(Acquit.TypeAcquit.ACQUITTEMENT);
        acq.setId(news.getId());
        acq.setLogin("op1");
        acq.setCommentaire("premier");
        EnrAcquit.put(acq);
        // put assigns a positive id to the acknowledgement.
        assertTrue(acq.getIdAcquit() > 0);
        assertEquals("premier", EnrAcquit.get(acq.getIdAcquit()).getCommentaire());
        acq.setCommentaire("corrigé");
        // updateComment stores the new comment under the same acknowledgement id.
        EnrAcquit.updateComment(acq);
        assertEquals("corrigé", EnrAcquit.get(acq.getIdAcquit()).getCommentaire());
        assertEquals(1, EnrAcquit.getAll(news).size());
        // Filtering on APPEL excludes this ACQUITTEMENT record.
        assertTrue(EnrAcquit.getAll(news, Acquit.TypeAcquit.APPEL).isEmpty());
        assertEquals(1, EnrAcquit.lireHisto(0).size());
        assertEquals(1, EnrAcquit.lireHisto(0, true).size());
        // Starting from the acknowledgement's own id with false returns nothing, while starting
        // from 0 returns it.
        assertTrue(EnrAcquit.lireHisto(acq.getIdAcquit(), false).isEmpty());
    }
}
