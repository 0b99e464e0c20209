/*
 * Checks the transmitter savers: protocols and info types, a model transmitter whose codes serve
 * transmitters that point to it, entities such as partitions, merging of an old transmitter number
 * into a new one, and channels with their key/value parameters. The first test builds a site, a
 * model with one code, a transmitter using that model and one merged into it, then checks what an
 * incoming code resolves to. The second saves, renames, deletes and re-saves one channel.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.bdd.Bdd;
import com.telvalia.lib.metier.objets.Blocage;
import com.telvalia.lib.metier.objets.Code;
import com.telvalia.lib.metier.objets.Info;
import com.telvalia.lib.metier.objets.InfoRecue;
import com.telvalia.lib.metier.objets.Protocole;
import com.telvalia.lib.metier.objets.Site;
import com.telvalia.lib.metier.objets.TransEntite;
import com.telvalia.lib.metier.objets.Transmetteur;
import com.telvalia.lib.metier.objets.TypeInfo;
import com.telvalia.lib.metier.objets.Voie;
import com.telvalia.lib.net.ProtocoleAlarm.Format;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Transmetteurs (modèles et fusion), codes, infos, types d'info, entités, protocoles et voies.
 */
class TransmetteursTest {

    /**
     * Builds an unsaved transmitter on the given site with blocking off; callers add a model,
     * codes or entities before saving.
     */
    static Transmetteur transmetteur(String numero, String nom, Site site, Protocole pro) throws Exception {
        Transmetteur t = new Transmetteur(site);
        t.setNumero(numero);
        t.setNom(nom);
        t.setProtocole(pro);
        t.setBlocage(Blocage.NON);
        return t;
    }

    @Test
    void modeleFusionCodesEtEntites() throws Exception {
        // Each test initialises only the tables it uses.
        Bdd.init("Protocole", "Organisme", "Site", "Trans", "Info", "TypeInfo", "TransCode", "TransEntite", "PageConsigne", "News");
        Protocole pro = new Protocole();
        pro.setFormat(Format.BELLEDONNE);
        pro.setNom("Belledonne");
        assertTrue(EnrProtocole.sauver(pro));
        assertEquals(1, EnrProtocole.count());

        TypeInfo ti = new TypeInfo();
        ti.setLibelle("Intrusion");
        ti.setAbbrev("INT");
        EnrTypeInfo.sauver(ti);
        ti.setAbbrev("INTR");
        // Saving an already stored type again updates it in place, as the reloaded abbreviation
        // shows.
        EnrTypeInfo.sauver(ti);
        assertEquals("INTR", EnrTypeInfo.charger().get(ti.getId()).getAbbrev());
        TypeInfo autre = new TypeInfo();
        autre.setLibelle("Technique");
        EnrTypeInfo.sauver(autre);
        // With ti the only stored type, autre gets ti's id + 1.
        assertEquals(ti.getId() + 1, autre.getId(), "identifiant suivant le plus grand");
        EnrTypeInfo.delete(autre);
        assertEquals(1, EnrTypeInfo.charger().size());

        Site site = new Site();
        site.setNumero("1000");
        site.setNom("Agence");
        EnrSite.sauver(site);

        Transmetteur modele = transmetteur("M1", "+Modèle Belledonne", site, pro);
        modele.setModele(Transmetteur.Modele.MODELE);
        Code code = new Code(modele);
        code.setCode("1001");
        code.setPartition(1);
        Info info = new Info();
        info.setLibelle("Intrusion zone 1");
        info.setNature(Info.Nature.ALARME);
        info.setTypeInfo(ti);
        code.setInfo(info);
        modele.addCode(code);
        EnrTransmetteur.sauver(modele);
        // Default models are indexed by the format number, so the Belledonne model is found under
        // Format.BELLEDONNE.getNumero().
        assertEquals(modele.getId(), EnrTransmetteur.getDefaultModeles().get(Format.BELLEDONNE.getNumero()).getId());

        Transmetteur t = transmetteur("1234", "Centrale", site, pro);
        t.setTransModel(modele);
        TransEntite part = new TransEntite();
        part.setType(TransEntite.Type.PARTITION);
        part.setNumero(1);
        part.setNom("Rez-de-chaussée");
        t.setEntites(List.of(part));
        EnrTransmetteur.sauver(t);
        assertEquals("Rez-de-chaussée", EnrTransEntite.charger(t.getId(), TransEntite.Type.PARTITION, 1).getNom());
        assertEquals(t.getId(), EnrTransmetteur.getId("1234"));

        // Code 1001 is defined only on the model, so the info for transmitter 1234 is resolved
        // through its model.
        InfoRecue viaModele = EnrInfoRecue.create("1234", "1001", InfoRecue.ModeRecep.RECUE, Format.BELLEDONNE, true);
        assertTrue(viaModele.isInfoExiste(), "code trouvé dans le modèle");
        assertEquals("Intrusion zone 1", viaModele.getLibelle());

        Transmetteur ancien = transmetteur("9999", "", site, pro);
        ancien.setTransFusionId(t.getId());
        EnrTransmetteur.sauver(ancien);
        // The code is sent under 9999, which was merged into 1234: the received info carries 1234
        // as its number and the old number in parentheses as its name.
        InfoRecue fusion = EnrInfoRecue.create("9999", "1001", InfoRecue.ModeRecep.RECUE, Format.BELLEDONNE, false);
        assertEquals("1234", fusion.getTransNum(), "reçu sous le numéro fusionné");
        assertEquals("(9999)", fusion.getTransNom());

        Transmetteur lu = new Transmetteur(modele.getId());
        EnrTransmetteur.charger(lu);
        assertEquals(1, lu.getCodes().size());
        Code cLu = lu.getCodes().get(0);
        // The info of the reloaded code is loaded with its own saver before its nature and type
        // are read.
        EnrInfo.charger(cLu.getInfo());
        assertEquals(Info.Nature.ALARME, cLu.getInfo().getNature());
        assertEquals(ti.getId(), cLu.getInfo().getTypeInfo().getId(), "type de l'info relu");
        assertArrayEquals(new int[] {1, 0}, EnrTypeInfo.getNbrTrans(ti.getId()));
        // Saving with an empty code list deletes the model's stored code.
        lu.setCodes(new java.util.ArrayList<>());
        EnrTransmetteur.sauver(lu);
        assertTrue(EnrCode.getFor(lu, false).isEmpty(), "code retiré");
        EnrTransmetteur.supprimer(ancien);
        // An unknown number gives -1 from getId.
        assertEquals(-1, EnrTransmetteur.getId("9999"));
    }

    @Test
    void voiesEtParametres() throws Exception {
        Bdd.init("Voie", "ParametreVoie");
        Voie v = new Voie();
        // The id is chosen by the caller, and saving twice with it updates the same row.
        v.setId(3);
        v.setNom("IP Belledonne");
        v.putParametre(EnrVoie.CLE_MEDIA, EnrVoie.MEDIA_TCP_SERVEUR);
        v.putParametre(EnrVoie.CLE_PORT, "3001");
        v.putParametre(EnrVoie.CLE_ACTIVE, "o");
        // An empty value is accepted by putParametre but not stored, as the reload shows.
        v.putParametre(EnrVoie.CLE_PREFIXE, "");
        EnrVoie.sauver(v);
        v.setNom("IP Belledonne 2");
        EnrVoie.sauver(v);
        List<Voie> voies = EnrVoie.getAll(true);
        assertEquals(1, voies.size());
        assertEquals("IP Belledonne 2", voies.get(0).getNom());
        assertEquals("3001", voies.get(0).getParametre(EnrVoie.CLE_PORT));
        assertNull(voies.get(0).getParametre(EnrVoie.CLE_PREFIXE), "valeur vide non enregistrée");
        EnrVoie.supprimer(v);
        assertTrue(EnrVoie.getAll(true).isEmpty());
        // After deletion, all parameters are blanked and the channel is saved again; the Voie row
        // is still written although no parameter row is.
        v.putParametre(EnrVoie.CLE_MEDIA, "");
        v.putParametre(EnrVoie.CLE_PORT, "");
        v.putParametre(EnrVoie.CLE_ACTIVE, "");
        EnrVoie.sauver(v);
        assertEquals(1, HistoArchiveTest.compter("SELECT COUNT(*) FROM Voie"), "voie sans paramètre enregistrée");
    }
}
