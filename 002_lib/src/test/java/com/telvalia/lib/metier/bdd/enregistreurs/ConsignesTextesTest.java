/*
 * Saves and reloads instruction objects through their recorders: a text instruction, a page of
 * ordered instruction lines, a text template whose #field# tokens are replaced, a file attached to
 * an organisation, and a post-it message that is shown or hidden depending on its read state and
 * age. Each test first calls Bdd.init on the tables it uses. Row counts after a deletion are read
 * through HistoArchiveTest.compter.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.bdd.Bdd;
import com.telvalia.lib.metier.objets.ConsigneTexte;
import com.telvalia.lib.metier.objets.Fichier;
import com.telvalia.lib.metier.objets.LigneConsigne;
import com.telvalia.lib.metier.objets.News;
import com.telvalia.lib.metier.objets.Organisme;
import com.telvalia.lib.metier.objets.PageConsigne;
import com.telvalia.lib.metier.objets.Postit;
import com.telvalia.lib.metier.objets.Site;
import com.telvalia.lib.metier.objets.Texte;
import com.telvalia.lib.metier.objets.Transmetteur;
import com.telvalia.lib.metier.objets.Utilisateur;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Consignes (texte, pages, lignes), textes-types et leurs champs, fichiers et post-it.
 */
class ConsignesTextesTest {

    @Test
    void consignesPagesEtLignes() throws Exception {
        Bdd.init("CnsTexte", "PageConsigne", "LigneConsigne", "LignePageConsigne");
        ConsigneTexte cns = new ConsigneTexte();
        // The angle brackets let the reload show whether plain text was turned into HTML with
        // escaped entities.
        cns.setTexte("Appeler <le> gardien");
        assertTrue(EnrConsigneTexte.sauver(cns));
        // A new object built from the saved id and filled by charger makes the check read from the
        // database, not from the instance that was saved.
        ConsigneTexte lue = new ConsigneTexte(cns.getId());
        EnrConsigneTexte.charger(lue);
        assertTrue(lue.getTexte().contains("Appeler &lt;le&gt; gardien"), "texte brut mis en HTML");

        LigneConsigne l1 = new LigneConsigne();
        l1.setNom("Contre-appel");
        l1.setAction(LigneConsigne.Action.CONTRE_APPEL);
        l1.setTexte("Appeler le site");
        LigneConsigne l2 = new LigneConsigne();
        l2.setNom("Fin");
        l2.setAction(LigneConsigne.Action.ARRET);
        PageConsigne page = new PageConsigne();
        page.setNom("Intrusion");
        // Two lines in a set order; the reload must return them in the same order, with the second
        // keeping its ARRET action.
        page.setLignes(new ArrayList<>(List.of(l1, l2)));
        EnrPageConsigne.sauver(page);
        PageConsigne pageLue = new PageConsigne(page.getId());
        EnrPageConsigne.charger(pageLue);
        assertEquals("Intrusion", pageLue.getNom());
        assertEquals(List.of("Contre-appel", "Fin"), pageLue.getLignes().stream().map(LigneConsigne::getNom).toList());
        assertEquals(LigneConsigne.Action.ARRET, pageLue.getLignes().get(1).getAction());
        // Two lines were saved with the page, so the LigneConsigne count stays at 2 after the page
        // is deleted.
        EnrPageConsigne.supprimer(pageLue);
        assertEquals(0, HistoArchiveTest.compter("SELECT COUNT(*) FROM PageConsigne"), "page effacée, lignes gardées");
        assertEquals(2, HistoArchiveTest.compter("SELECT COUNT(*) FROM LigneConsigne"));
    }

    @Test
    void texteTypeEtSubstitutionDesChamps() throws Exception {
        Bdd.init("Texte");
        Texte txt = new Texte();
        txt.setType(Texte.Type.ACQ_APPEL);
        txt.setTitre("Appel");
        // The template mixes known tokens with an unknown one, #Absent#, to show what happens to
        // tokens that have no value.
        txt.setTexte("Site #SitNum# (#SitNom#) : trans #TraNum#, code #AlaCod#, inconnu #Absent#");
        assertTrue(EnrTexte.sauver(txt));
        // getType returns every template of that type; the single template saved above is at index
        // 0.
        Texte lu = EnrTexte.getType(Texte.Type.ACQ_APPEL).get(0);
        assertEquals("Appel", lu.getTitre());
        assertEquals(1, EnrTexte.count());

        Site site = new Site();
        site.setNumero("1000");
        site.setNom("Agence <Centre>");
        Transmetteur tra = new Transmetteur(site);
        tra.setNumero("1234");
        News news = new News();
        news.setCode("1001");
        // Worked substitution: #SitNum# becomes 1000 from the site, #SitNom# becomes the site
        // name, #TraNum# becomes 1234 from the transmitter, #AlaCod# becomes 1001 from the news
        // code, and #Absent# is left as it was. With the last argument false, the name keeps its
        // raw angle brackets.
        assertEquals("Site 1000 (Agence <Centre>) : trans 1234, code 1001, inconnu #Absent#",
                Texte.substituteFields(lu.getTexte(), tra, news, new Utilisateur(), false));
        // With the last argument true, the substituted values are HTML-escaped.
        assertTrue(Texte.substituteFields(lu.getTexte(), tra, news, new Utilisateur(), true).contains("Agence &lt;Centre&gt;"));
        assertTrue(Texte.substituteFields("#SitNum#", null, null, new Utilisateur(), false).isEmpty(), "sans site : vide");
        EnrTexte.supprimer(lu);
        assertEquals(0, EnrTexte.count());
    }

    @Test
    void fichiersEtPostit() throws Exception {
        Bdd.init("Organisme", "Fichier", "OrganismeFichier", "Postit");
        Organisme org = new Organisme();
        org.setType(Organisme.Type.CLIENT);
        org.setNom("Client");
        Fichier f = new Fichier();
        f.setNom("Plan d'accès");
        f.setNomFichier("acces.pdf");
        // Three bytes, so the size read back after the reload can be checked as 3.
        f.setData(new byte[] {1, 2, 3});
        org.setFichiers(new ArrayList<>(List.of(f)));
        EnrOrganisme.sauver(org);
        Organisme lu = new Organisme(org.getId());
        // The true argument is passed so that the reloaded organisation has its file list filled,
        // which the next line reads.
        EnrOrganisme.charger(lu, true);
        assertEquals("acces.pdf", lu.getFichiers().get(0).getNomFichier());
        // The file is reloaded by its own id, separately from the organisation, to read its stored
        // size.
        Fichier fLu = new Fichier(f.getId());
        EnrFichier.charger(fLu);
        assertEquals(3, fLu.getTaille());
        EnrFichier.supprimer(f.getId());

        Utilisateur emetteur = new Utilisateur();
        emetteur.setLogin("op1");
        Postit p = new Postit();
        p.setType(Postit.PosType.MESSAGE);
        p.setEmetteur(emetteur);
        p.setTitre("Relève");
        p.setSujet("Consignes");
        p.setTexte("Surveiller le site 1000");
        EnrPostit.enregistrer(p);
        // Affiché à sa création : compté parmi les futurs pendant dix secondes.
        assertTrue(EnrPostit.getAll(Postit.PosType.MESSAGE, null, false, null, false, false).isEmpty());
        // Setting the last flag to true includes such recent post-its, so the new message is
        // found.
        List<Postit> tous = EnrPostit.getAll(Postit.PosType.MESSAGE, null, false, null, false, true);
        assertEquals("Relève", tous.get(0).getTitre());
        assertEquals(1, EnrPostit.getAll(Postit.PosType.MESSAGE, null, false, "poste1", false, true).size(), "pour tous les postes");
        // Once the message is marked as read, the same query hides it.
        EnrPostit.marquerLu(tous.get(0));
        assertTrue(EnrPostit.getAll(Postit.PosType.MESSAGE, null, false, null, false, true).isEmpty(), "lu : masqué");
        // Setting the fifth flag to true brings read messages back, so the count returns to 1.
        assertEquals(1, EnrPostit.getAll(Postit.PosType.MESSAGE, null, false, null, true, true).size());
        EnrPostit.supprimer(tous.get(0));
        // With no type filter and both flags set, the list is still empty, so the deletion removed
        // the message for good.
        assertTrue(EnrPostit.getAll(null, null, false, null, true, true).isEmpty());
    }
}
