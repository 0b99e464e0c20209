/*
 * Works from one alarm received before each test through FluxAlarmeTest, in which transmitter 1234
 * sends code 1001 and the alarm is stored as a news row. From that alarm it checks the info-state
 * and partition-state tables, the relaunch and periodic timers including their shift at a clock
 * change, a capture image and a call recording stored in the database, and a temporary instruction
 * attached to the transmitter. The transmitter id 20 used throughout is the idTrans inserted by
 * FluxAlarmeTest.siteTransmetteur.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.metier.objets.Chrono;
import com.telvalia.lib.metier.objets.CnsExcept;
import com.telvalia.lib.metier.objets.EnregAppel;
import com.telvalia.lib.metier.objets.Info;
import com.telvalia.lib.metier.objets.InfoRecue;
import com.telvalia.lib.metier.objets.NewsLdd;
import com.telvalia.lib.metier.objets.Transmetteur;
import com.telvalia.lib.net.ProtocoleAlarm.ProtoAlarm;
import com.telvalia.lib.util.LDate;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * États des infos et des partitions, chronos, levées de doute, enregistrements d'appel et consignes
 * exceptionnelles, à la suite d'une info reçue.
 */
class EtatsChronosTest {

    /**
     * Set again by preparer before every test, so each test starts from a freshly stored alarm.
     */
    InfoRecue info;

    @BeforeEach
    void preparer() throws Exception {
        FluxAlarmeTest.siteTransmetteur();
        info = FluxAlarmeTest.recevoir("1234", "1001");
    }

    @Test
    void etatInfoEtPartition() throws Exception {
        EnrEtatInfo.update(info, 0, 0);
        assertTrue(EnrEtatInfo.isAlarme("1234", "1001"));
        assertEquals(1, EnrEtatInfo.getEtatTrans("1234", null).size());
        // A second update with the same info must change the existing state row, not add a second
        // one.
        EnrEtatInfo.update(info, 0, 0);
        assertEquals(1, EnrEtatInfo.getAlarmes("1234").size(), "mise à jour, pas de doublon");

        info.setNature(Info.Nature.ARRET);
        // The state is kept per transmitter and partition, so partition 2 is a separate key from
        // partition 1 in the code mapping.
        info.setPartition(2);
        EnrEtatPartition.update(info);
        assertEquals(Info.Nature.ARRET, EnrEtatPartition.getEtat("1234", 2));
        info.setNature(Info.Nature.MARCHE);
        // The same key gets a new nature; getAll still returns a single partition state.
        EnrEtatPartition.update(info);
        assertEquals(Info.Nature.MARCHE, EnrEtatPartition.charger("1234", 2).getNature());
        assertEquals(1, EnrEtatPartition.getAll().size());
    }

    @Test
    void chronosRelanceEtPeriodiques() throws Exception {
        info.setRelance(15);
        // The relaunch is planned 15 minutes after the info's processing date.
        assertTrue(EnrChrono.putRelance(info));
        // The relaunch is looked up by transmitter id 20 and code "1001".
        Chrono relance = EnrChrono.getRelance(20, "1001");
        // The tolerance of 1 minute absorbs the time that passes between the calls.
        assertEquals(15, LDate.diffMinutes(relance.getDate(), info.getDateTraite()), 1);
        // The relaunch is the only timer so far, so it is the first one returned.
        assertEquals(relance.getId(), EnrChrono.getFirst(false).getId());

        Chrono per = new Chrono();
        per.setType(Chrono.Type.PERIODIQUE);
        per.setSousType(Info.Nature.TEST.getCode());
        per.setTransId(20);
        // A date at epoch zero makes this timer older than the relaunch, which is why
        // getFirst(true) below returns it.
        per.setDate(new Date(0));
        per.setTolerance(10);
        EnrChrono.addChrono(per, false);
        assertEquals(2, EnrChrono.count());
        assertEquals(1, EnrChrono.count(Chrono.Type.PERIODIQUE));
        assertEquals(Chrono.Type.PERIODIQUE, EnrChrono.getFirst(true).getType(), "le plus ancien");
        // After a clock change, the periodic timer is expected to be 60 minutes later and its
        // tolerance to go from 10 to 130.
        EnrChrono.changementHeure();
        Chrono decale = EnrChrono.getType(20, 0, Chrono.Type.PERIODIQUE);
        assertEquals(60, LDate.diffMinutes(decale.getDate(), new Date(0)));
        assertEquals(130, decale.getTolerance());

        Info inf = new Info();
        inf.setFrequenceTest(60);
        inf.setToleranceTest(5);
        Date dernier = LDate.calcMinutes(null, -10);
        // The last test was 10 minutes ago with a 60-minute frequency, so the next test is due 60
        // - 10 = 50 minutes from now; the 5-minute tolerance does not move it.
        assertEquals(50, LDate.diffMinutes(EnrChrono.calculNextTest(inf, dernier), new Date()), 1);

        assertTrue(EnrChrono.annulerRelance(info, "1001"));
        // Once the relaunch is cancelled, the lookup for transmitter 20 and code 1001 finds
        // nothing.
        assertNull(EnrChrono.getRelance(20, "1001"));
    }

    @Test
    void leveeDeDouteEnregistrementEtConsigneExceptionnelle() throws Exception {
        NewsLdd ldd = new NewsLdd();
        // The capture is tied to the news row of the received info.
        ldd.setId(info.getNewsId());
        ldd.setLddType(ProtoAlarm.LddType.JPG);
        ldd.setLddStockage(NewsLdd.Stockage.BDD);
        ldd.setLddDate(new Date());
        ldd.setLddLibelle("cam1");
        ldd.addLddData(new byte[] {1, 2, 3});
        EnrNewsLdd.put(ldd);
        NewsLdd relu = EnrNewsLdd.get(ldd.getLddId());
        assertEquals("cam1", relu.getLddLibelle());
        assertArrayEquals(new byte[] {1, 2, 3}, relu.getLddDatas().get(0));

        EnregAppel appel = new EnregAppel();
        appel.setId(info.getNewsId());
        appel.setDate(new Date());
        appel.setType(EnregAppel.Type.getFor("E"));
        appel.setNumero("0102030405");
        appel.setStockage(EnregAppel.Stockage.BDD);
        appel.setFormat(EnregAppel.Format.WAV);
        appel.setDossier(EnregAppel.Dossier.ITNEO);
        // The path is empty because the stockage is BDD and the bytes are given with setDonnees.
        appel.setChemin("");
        appel.setDonnees(new byte[] {9, 8});
        EnrEnreg.write(appel);
        assertArrayEquals(new byte[] {9, 8}, EnrEnreg.loadIdNews(info.getNewsId()).getDonnees());

        CnsExcept cns = new CnsExcept();
        cns.setLogin("op1");
        cns.setActive(true);
        cns.setDebut(LDate.calcMinutes(null, -60));
        // The window runs from one hour before now to one hour after, so the instruction is
        // current when queried.
        cns.setFin(LDate.calcMinutes(null, 60));
        cns.setTexte("Appeler le gardien");
        cns.setJustificatif("travaux");
        // The 20 matches the Transmetteur(20) used in the lookup below.
        cns.setTypeAndId(0, 0, 20, 0);
        EnrCnsExcept.put(cns);
        Transmetteur tra = new Transmetteur(20);
        assertEquals("Appeler le gardien", EnrCnsExcept.getAll(tra, null, true).get(0).getTexte());
        EnrCnsExcept.delete(cns);
        // After the deletion the list is empty, here queried with the flag set to false.
        assertTrue(EnrCnsExcept.getAll(tra, null, false).isEmpty());
    }
}
