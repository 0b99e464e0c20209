/*
 * JUnit tests that run the persistence classes against a live database and check that each write
 * can be read back. Every test first calls Bdd.init with the tables it needs, then writes through
 * the Enr* classes and asserts on what is read back. The tests share the database and reach it
 * through Ressources.getConnexion, inside try-with-resources so each connection is closed. The
 * lignes helper counts the rows returned by generated query fragments, and editionsAutomatiques
 * builds its data with helpers from FluxAlarmeTest.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.bdd.BDHasher;
import com.telvalia.lib.bdd.BDURLBLOBHandler;
import com.telvalia.lib.bdd.Bdd;
import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.exception.ExceptionSecurite;
import com.telvalia.lib.metier.bdd.editAuto.EditData;
import com.telvalia.lib.metier.bdd.editAuto.EditDataHisto;
import com.telvalia.lib.metier.bdd.editAuto.EditDataInfos;
import com.telvalia.lib.metier.bdd.editAuto.EditDataInter;
import com.telvalia.lib.metier.bdd.editAuto.EditDataSites;
import com.telvalia.lib.metier.bdd.editAuto.EditDataStats;
import com.telvalia.lib.metier.objets.EditAuto;
import com.telvalia.lib.metier.objets.EtatTempo;
import com.telvalia.lib.metier.objets.Groupe;
import com.telvalia.lib.metier.objets.ImageBD;
import com.telvalia.lib.metier.objets.KeyValue;
import com.telvalia.lib.metier.objets.Licence;
import com.telvalia.lib.metier.objets.Parametres;
import com.telvalia.lib.metier.objets.Utilisateur;
import com.telvalia.lib.metier.objets.alertGasoil.AgChauffeur;
import com.telvalia.lib.metier.objets.alertGasoil.AgSociete;
import com.telvalia.lib.metier.objets.alertGasoil.AgVehicule;
import com.telvalia.lib.metier.bdd.enregistreurs.EnrAlertGasoil.EnrAgChauffeur;
import com.telvalia.lib.metier.bdd.enregistreurs.EnrAlertGasoil.EnrAgSociete;
import com.telvalia.lib.metier.bdd.enregistreurs.EnrAlertGasoil.EnrAgVehicule;
import com.telvalia.lib.util.LDate;
import com.telvalia.lib.util.LTable;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Utilisateurs et droits, paramètres et états, éditions automatiques, administration de la base,
 * module AlertGasoil, licence et URL de BLOB.
 */
class AdminEtOptionsTest {

    @Test
    void utilisateursEtDroits() throws Exception {
        Bdd.init("Utilisateur", "Groupe", "Droit");
        // Drops any database account left by an earlier run, so the existence check after saving
        // can only pass on the account made here.
        Bdd.sql("DROP USER IF EXISTS 'optest'@'%'");
        Groupe grp = new Groupe();
        grp.setNom("Opérateurs");
        grp.addDroit(Groupe.DROIT_ACQ);
        // The group holds only DROIT_ACQ, and the rights checks below depend on that.
        assertTrue(EnrGroupe.sauver(grp));

        Utilisateur u = new Utilisateur("optest", Utilisateur.Type.ATLANT, "Test", "Opé", null);
        u.setGroupe(grp);
        // The user is first created, then made active and given a hashed password, and saved
        // again; the assertion then requires a matching database account.
        EnrUtilisateur.create(u, false);
        u.setActif(true);
        u.setPassword(BDHasher.hashPass("secret"));
        assertTrue(EnrUtilisateur.sauver(u, true));
        assertTrue(EnrUtilisateur.mySqlUserIsExist(u), "compte de la base créé");

        // charger takes the clear password, while chargerNoHash takes the already hashed value,
        // and both must find the same user.
        Utilisateur lu = EnrUtilisateur.charger("optest", "secret");
        assertEquals("Test", lu.getNom());
        assertTrue(lu.getGroupe().isDroit(Groupe.DROIT_ACQ));
        assertNotNull(EnrUtilisateur.chargerNoHash("optest", BDHasher.hashPass("secret")));
        // A wrong password must throw ExceptionSecurite, not return null.
        assertThrows(ExceptionSecurite.class, () -> EnrUtilisateur.charger("optest", "faux"));
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            assertTrue(EnrGroupe.hasDroit(bd, "optest", Groupe.DROIT_ACQ));
            // DROIT_DEV was never added to the group, so the check must be false.
            assertFalse(EnrGroupe.hasDroit(bd, "optest", Groupe.DROIT_DEV));
        }
        // Deleting must remove both the login and the database account.
        EnrUtilisateur.delete(u);
        assertFalse(EnrUtilisateur.isLoginExist("optest"));
        assertFalse(EnrUtilisateur.mySqlUserIsExist(u));
    }

    @Test
    void parametresEtEtats() throws Exception {
        Bdd.init("Parametre", "EtatSite", "EtatTempo", "datafile", "Edition");
        EnrParametres.sauver("adm.Test", "1");
        assertEquals("1", EnrParametres.get("adm.Test"));
        EnrParametres.rename("adm.Test", "adm.Test2");
        assertEquals("1", EnrParametres.get("adm.Test2"));
        // After Bdd.init the counter starts again, so successive calls give 1 and then 2.
        assertEquals(1, EnrParametres.getNewPrestaNumero(), "compteur recréé à 0 puis incrémenté");
        assertEquals(2, EnrParametres.getNewPrestaNumero());
        Parametres.setStr("adm.Test3", "oui");
        assertEquals("oui", EnrParametres.get("adm.Test3"));
        // A 300-character value is expected to be rejected when it is stored.
        String tropLong = "x".repeat(300);
        assertThrows(ExceptionErreurEnregistrement.class, () -> Parametres.setStr("adm.Test3", tropLong));
        assertEquals("oui", Parametres.getStr("adm.Test3"), "écriture refusée : cache inchangé");
        // Repeating the rejected write must fail again, so a failed write is never treated as
        // done.
        assertThrows(ExceptionErreurEnregistrement.class, () -> Parametres.setStr("adm.Test3", tropLong), "nouvel essai");

        EnrEtatSite.write("1000", EnrEtatSite.LIB_HORAIRES, "Ouvert");
        // A second write to the same site and label replaces the first, so read returns the last
        // value.
        EnrEtatSite.write("1000", EnrEtatSite.LIB_HORAIRES, "Fermé");
        assertEquals("Fermé", EnrEtatSite.read("1000", EnrEtatSite.LIB_HORAIRES));
        EnrEtatSite.delete("1000", EnrEtatSite.LIB_HORAIRES);
        // Once the only label is deleted, reading the site with no label gives an empty result.
        assertTrue(EnrEtatSite.read("1000").isEmpty());

        // Cuts the time down to whole seconds, for example 1700000000123 ms becomes 1700000000000,
        // so the stored date can be compared exactly.
        Date date = new Date((System.currentTimeMillis() / 1000) * 1000);
        EnrEtatTempo.write(EnrEtatTempo.TYP_SUPERV, "voie1", "OK", date);
        assertEquals("OK", EnrEtatTempo.read(EnrEtatTempo.TYP_SUPERV, "voie1"));
        EtatTempo et = EnrEtatTempo.readEtatTempo(EnrEtatTempo.TYP_SUPERV).get("voie1");
        assertEquals(date, et.date);
        EnrEtatTempo.delete(EnrEtatTempo.TYP_SUPERV, "voie1");
        assertTrue(EnrEtatTempo.readValues(EnrEtatTempo.TYP_SUPERV).isEmpty());

        EnrDataFile.write(EnrDataFile.SIMU_ALARMES, new byte[] {1, 2});
        assertArrayEquals(new byte[] {1, 2}, EnrDataFile.read(EnrDataFile.SIMU_ALARMES));
        EnrEdition.enregistrer("contenu", "Edition 1");
        assertEquals("contenu", EnrEdition.get("Edition 1"));
        assertEquals(List.of("Edition 1"), EnrEdition.getAll());
        EnrEdition.supprimer("Edition 1");
        assertTrue(EnrEdition.getAll().isEmpty());
    }

    /**
     * Runs the SQL on a fresh connection and counts rows by walking the ResultSet to its end; an
     * empty result gives 0.
     */
    static int lignes(String sql) throws Exception {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction(sql);
            int n = 0;
            while (set.next()) n++;
            return n;
        }
    }

    @Test
    void editionsAutomatiques() throws Exception {
        // Reuses the alarm-flow helpers to create a site with its transmitter and to record one
        // received alarm.
        FluxAlarmeTest.siteTransmetteur();
        Bdd.init("Parc", "TypeSite", "SiteOrganisme", "Editauto");
        // Links every site to parc 1 "Nord" and type 1 "Banque", so filters on those names can
        // match.
        Bdd.sql("INSERT INTO Parc VALUES (1, 'Nord')", "INSERT INTO TypeSite VALUES (1, 'Banque')",
                "UPDATE Site SET frParc=1, frTypeSite=1");
        FluxAlarmeTest.recevoir("1234", "1001");
        // createQuery returns only the condition part under the key "query"; these prefixes supply
        // the SELECT and FROM joins, and only the sites prefix ends with WHERE.
        String sites = "SELECT idSite FROM Site, Organisme, Trans, Protocole, Parc, TypeSite WHERE";
        String news = "SELECT idNews FROM News, Site, Organisme, Trans, Protocole, Parc, TypeSite ";
        EditData edSites = new EditDataSites("Sites", "sites", "999", "1000", "Nord", "Banque", "Belledonne", null, null, 0, "s", "t", false, false);
        assertEquals(1, lignes(sites + edSites.createQuery().get("query")));
        EditData edInfos = new EditDataInfos("Infos", "infos", null, null, "Sud", null, null, null, null, 2, "s", "t", false, true, true, true, true, true, true, true);
        // No site has parc "Sud", so the generated filter matches no row.
        assertEquals(0, lignes(sites + edInfos.createQuery().get("query")), "parc absent");
        EditData histo = new EditDataHisto("Histo", "histo", null, null, null, null, null, null, null, 0, "s", "t", "100", "Intru",
                true, true, true, true, true, true, true, true, true, true, true, true, true, false, false, "JC",
                LDate.calcMinutes(null, -5), null, null, false);
        assertEquals(1, lignes(news + histo.createQuery().get("query")));
        EditData inter = new EditDataInter("Inter", "inter", null, null, null, null, null, null, null, 2, "s", "t", null, null, false,
                "JC", LDate.calcMinutes(null, -5), null, true, true, true);
        // This query also joins the acquit table, and no acknowledgment was recorded, so no row
        // comes back.
        assertEquals(0, lignes("SELECT idNews FROM News, acquit, Site, Organisme, Trans, Protocole, Parc, TypeSite WHERE"
                + inter.createQuery().get("query")), "aucune prestation acquittée");
        EditData stats = new EditDataStats("Stats", "stats", null, null, "s", "t", false, "JC", LDate.calcMinutes(null, -5), LDate.calcMinutes(null, 5));
        // The statistics edition returns its transmitter count directly; it is cast through Number
        // because only a numeric value is assumed.
        assertEquals(1, ((Number) stats.createQuery().get("nbTrans")).intValue());
        StringBuilder recap = new StringBuilder();
        // The recap is HTML appended to the builder and must show the code "100" given to the
        // history edition.
        histo.getRecapQuery(recap);
        assertTrue(recap.toString().contains("<b>Code : </b>100"));

        EnrEditAuto.enregistrer(histo, "Histo", "histo");
        EnrEditAuto.enregistrer(edSites, "Sites", "sites");
        // getObject must give back the stored edition as its own subclass.
        assertTrue(EnrEditAuto.getObject("Histo") instanceof EditDataHisto);
        // Only the edition saved under the category "sites" is listed.
        List<EditAuto> liste = EnrEditAuto.getAllEditData("sites");
        assertEquals(1, liste.size());
        assertEquals("Sites", liste.get(0).getTitre());
        EnrEditAuto.supprimer(liste.get(0).getId());
        assertEquals(List.of("Histo"), EnrEditAuto.getAll());
    }

    @Test
    void administrationDeLaBase() throws Exception {
        Bdd.init();
        List<KeyValue> vars = EnrValues.getVariable("lower_case_table_names");
        // Case-insensitive table names are expected, which the equalsIgnoreCase check below relies
        // on.
        assertEquals("1", vars.get(0).getValue());
        assertFalse(EnrValues.getStatus("Uptime").isEmpty());
        // A standalone server reports -1 for both cluster values.
        assertArrayEquals(new int[] {-1, -1}, EnrValues.getEtatCluster(), "serveur seul, pas de cluster");

        // Records the current schema as the reference before Parc is altered.
        EnrReference.synchronize();
        Bdd.sql("ALTER TABLE Parc ADD COLUMN essai INT");
        try {
            LTable table = EnrReference.getTable();
            for (int i = 0; i < table.getRowCount(); i++) {
                String nom = table.getValueAt(i, 0).toString();
                // Column 2 of each row must be true only for the altered table parc, and column 0
                // holds the table name.
                assertEquals(nom.equalsIgnoreCase("parc"), table.getValueAt(i, 2), nom);
            }
        } finally {
            // Dropping the column in finally restores the schema even if an assertion fails.
            Bdd.sql("ALTER TABLE Parc DROP COLUMN essai");
        }
    }

    @Test
    void moduleAlertGasoil() throws Exception {
        Bdd.init("agchauffeur", "agsociete", "agvehicule");
        EnrAgChauffeur.ecrire(new AgChauffeur(1, "C01", "Martin", "0600000000"));
        assertEquals("Martin", EnrAgChauffeur.charger("C01").getNom());
        // supprimer is given the object read back by getAll.
        EnrAgChauffeur.supprimer(EnrAgChauffeur.getAll().get(0));
        assertTrue(EnrAgChauffeur.getAll().isEmpty());

        // The society is keyed by id 7, and its long timestamp must come back unchanged.
        EnrAgSociete.ecrire(new AgSociete(7, 123456789L));
        assertEquals(123456789L, EnrAgSociete.charger(7).getLastGet());

        AgVehicule v = new AgVehicule(3);
        v.setIdentif("V3");
        v.setImmat("AB-123-CD");
        EnrAgVehicule.ecrire(v);
        assertEquals("AB-123-CD", EnrAgVehicule.getAll().get(0).getImmat());
        EnrAgVehicule.supprimer(v);
        assertTrue(EnrAgVehicule.getAll().isEmpty());
    }

    @Test
    void optionAbsenteRefusee() throws Exception {
        Bdd.init();
        // Aucune ligne de licence n'est écrite : toute option absente de la table est refusée.
        assertFalse(EnrLicence.charger().containsKey(Licence.OPT_SITES));
        // load reads the licence table into Licence, so the isAllowed and getMaxAllowed checks
        // below depend on this call.
        Licence.load();
        assertFalse(Licence.isAllowed(Licence.OPT_SITES));
        // Asking for a count of 1 is also refused when the option is absent.
        assertFalse(Licence.isAllowed(Licence.OPT_PLANS, 1));
        // An absent option allows a maximum of 0.
        assertEquals(0, Licence.getMaxAllowed(Licence.OPT_VIDEO));
        assertFalse(Licence.isAllowedReport());
    }

    @Test
    void urlDeBlob() throws Exception {
        Bdd.init("Image");
        // A 4x3 ARGB image with one opaque green pixel; reading that pixel back checks that
        // storage keeps pixel values.
        BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(1, 1, 0xFF00FF00);
        ImageBD ibd = new ImageBD(img);
        EnrImage.sauver(ibd);
        // The handler is passed explicitly to resolve the bd: URL, and the query part selects the
        // row by the id read after sauver.
        URL url = new URL(null, "bd:Image/Image?idImage=" + ibd.getId(), new BDURLBLOBHandler());
        try (InputStream in = url.openStream()) {
            BufferedImage relue = ImageIO.read(in);
            assertEquals(4, relue.getWidth());
            assertEquals(0xFF00FF00, relue.getRGB(1, 1));
        }
        URL absente = new URL(null, "bd:Image/Image?idImage=99999", new BDURLBLOBHandler());
        // An id with no row must make openStream throw an IOException rather than return an empty
        // stream.
        assertThrows(java.io.IOException.class, absente::openStream);
    }
}
