/*
 * Exercises the savers for sites, organisations, contacts, links, contact types and directory
 * entries against the database, each test starting from the tables given to Bdd.init. The first
 * test stores a site with its organisation and contacts, reloads it, reorders and re-saves the
 * contacts, then checks counts, copying and deletion of sites. The second follows a contact from
 * saving through lookup by number, typing and deletion, and a directory entry from saving to
 * removal. Objects already stored are marked unsaved before each new save.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.bdd.Bdd;
import com.telvalia.lib.metier.objets.Adresse;
import com.telvalia.lib.metier.objets.Contact;
import com.telvalia.lib.metier.objets.Lien;
import com.telvalia.lib.metier.objets.Numero;
import com.telvalia.lib.metier.objets.Organisme;
import com.telvalia.lib.metier.objets.Repertoire;
import com.telvalia.lib.metier.objets.RepertoireNum;
import com.telvalia.lib.metier.objets.Site;
import com.telvalia.lib.metier.objets.TypeContact;
import com.telvalia.lib.metier.objets.TypeLien;
import com.telvalia.lib.util.LDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Sites et organismes, contacts, liens, types de contact et répertoire.
 */
class SitesContactsTest {

    @BeforeEach
    void vider() throws Exception {
        // Runs before each test with every table the two tests read or write, so the counts and
        // first rows asserted below depend only on what the test itself stores.
        Bdd.init("Organisme", "Site", "SiteOrganisme", "Adresse", "codepostal", "Contact", "Lien", "OrganismeContact",
                "TypeContact", "ContactTypeContact", "Repertoire", "RepertoireNum", "Trans", "CnsTexte");
    }

    /**
     * Builds an unsaved contact with one telephone link owned by that contact; the contact comment
     * and the link comment both derive from the name but differ, which lets the second test tell
     * them apart.
     */
    static Contact contact(String nom, String tel) {
        Contact c = new Contact();
        c.setNom(nom);
        c.setCommentaire("contact " + nom);
        c.ajouterLien(new Lien(c, TypeLien.TELEPHONE, tel, "lien " + nom));
        return c;
    }

    @Test
    void siteOrganismesAdresseEtResiliation() throws Exception {
        Organisme inst = new Organisme();
        inst.setType(Organisme.Type.INSTALLATEUR);
        inst.setNom("Installateur");
        inst.addContact(contact("Zoé", "0102030405"));
        inst.addContact(contact("Alain", "0607080910"));

        Site site = new Site();
        site.setNumero("1000");
        site.setNom("Agence Centre");
        site.setAdresse(new Adresse("1 rue Haute", "", "38000", "Grenoble"));
        List<Organisme> orgs = new ArrayList<>();
        orgs.add(inst);
        site.setOrganismes(orgs);
        site.addContact(contact("Veilleur", "0411223344"));
        EnrSite.sauver(site);
        assertTrue(EnrSite.exists("1000"));

        Site lu = new Site(site.getId());
        EnrSite.charger(lu);
        assertEquals("Agence Centre", lu.getNom());
        assertEquals("Grenoble", lu.getAdresse().getVille());
        Organisme orgLu = lu.getOrganismes().get(0);
        // Contacts come back in the order they were added to the organisation, not sorted by name.
        assertEquals(List.of("Zoé", "Alain"), orgLu.getContacts().stream().map(Contact::getNom).toList(), "ordre des contacts");
        assertEquals(1, EnrOrganisme.countSites(inst.getId()));
        assertEquals(1, EnrLien.rechercheNumero(TypeLien.TELEPHONE, "0411223344").getContacts().size(), "contact du site une fois");
        // Reversing the loaded list in place and re-saving must store the new order, read back
        // through a fresh Organisme with the same id.
        java.util.Collections.reverse(orgLu.getContacts());
        orgLu.setSaved(false);
        EnrOrganisme.sauver(orgLu);
        Organisme relu = new Organisme(inst.getId());
        EnrOrganisme.charger(relu, true);
        assertEquals(List.of("Alain", "Zoé"), relu.getContacts().stream().map(Contact::getNom).toList(), "nouvel ordre");

        Site resilie = new Site();
        resilie.setNumero("2000");
        resilie.setNom("Fermé");
        resilie.setDateResil(LDate.calcDays(null, -1));
        EnrSite.sauver(resilie);
        assertEquals(2, EnrSite.getAllLight(true).size());
        // With false, the site saved without an address is left out, so 2 sites become 1.
        assertEquals(1, EnrSite.getAllLight(false).size(), "sans adresse exclu");
        // count ne compte pas les deux sites système (inconnus et modèles), absents ici.
        assertEquals(-1, EnrSite.count(false));
        // Worked count: with false the result is -1, and passing true adds the one closed site,
        // giving 0.
        assertEquals(0, EnrSite.count(true), "résiliés compris");

        List<Boolean> copie = new ArrayList<>(List.of(false));
        EnrSite.copieSite(lu, "1001", "Agence Copie", copie, new ArrayList<>());
        assertTrue(EnrSite.exists("1001"));
        // Searching the number range from 1001 to 1001 returns just the copy.
        assertEquals(1, EnrSite.getAllLight("1001", "1001", null, 0, 0).size());

        assertTrue(EnrSite.supprimer(resilie));
        assertFalse(EnrSite.exists("2000"));
        // The organisation's site count is taken before deleting, so the check below holds whether
        // or not the copy also links to it.
        int sites = EnrOrganisme.countSites(inst.getId());
        assertTrue(EnrSite.supprimer(site));
        assertEquals(sites - 1, EnrOrganisme.countSites(inst.getId()), "liens du site supprimés avec lui");
        Bdd.sql("INSERT INTO codepostal VALUES (1, '38000', 'Grenoble')");
        assertEquals("Grenoble", EnrCodePostal.getAll().get(0).getVille());
    }

    @Test
    void contactsLiensTypesEtRepertoire() throws Exception {
        Organisme org = new Organisme();
        org.setType(Organisme.Type.CLIENT);
        org.setNom("Client");
        // The number is stored with spaces; the lookup below passes it without them.
        Contact gardien = contact("Gardien", "04 76 00 00 01");
        gardien.getLiens().get(0).setCommentaire("l'accueil");
        org.addContact(gardien);
        assertTrue(EnrOrganisme.sauver(org));

        Map<Integer, List<Integer>> orgCtc = new HashMap<>();
        List<Contact> tous = EnrContact.getAll(orgCtc);
        assertEquals("contact Gardien", tous.get(0).getCommentaire());
        assertEquals("l'accueil", tous.get(0).getLiens().get(0).getCommentaire(), "le commentaire du lien, pas du contact");
        // getAll fills the map from organisation id to the ids of its contacts as it reads them.
        assertEquals(List.of(gardien.getId()), orgCtc.get(org.getId()));

        // The search uses the portable type and compact digits, yet finds the organisation whose
        // contact holds this number as a telephone link.
        assertEquals(org.getId(), EnrLien.rechercheNumero(TypeLien.PORTABLE, "0476000001").getId(), "numéro vocal, tout format");
        assertNull(EnrLien.rechercheNumero(TypeLien.MAIL, "x@y.z"));

        TypeContact tc = new TypeContact();
        tc.setLibelle("Gardien");
        EnrTypeContact.sauver(tc);
        // The contact and its organisation are both marked unsaved, and the type link is written
        // by saving the organisation.
        gardien.setTypes(List.of(tc));
        gardien.setSaved(false);
        org.setSaved(false);
        EnrOrganisme.sauver(org);
        assertEquals(List.of(1), EnrTypeContact.getNbrContacts(List.of(tc)));
        Contact lu = new Contact(gardien.getId());
        EnrContact.charger(lu);
        assertEquals("Gardien", lu.getTypes().get(0).getLibelle());

        Repertoire rep = new Repertoire();
        rep.setNom("Dépanneur");
        rep.setSociete("Elec");
        rep.setNums(new ArrayList<>(List.of(new Numero(rep, TypeLien.MAIL, "dep@elec.test", ""))));
        EnrRepertoire.sauver(rep);
        RepertoireNum trouve = EnrRepertoire.rechercheNumero(TypeLien.MAIL, "dep@elec.test");
        assertEquals("Dépanneur", trouve.getRepertoire().getNom());
        EnrRepertoire.remove(rep);
        assertTrue(EnrRepertoire.getAll().isEmpty());
        assertTrue(EnrContact.supprimer(gardien));
        // Deleting the contact must also drop its type links, bringing the count for tc from 1
        // back to 0.
        assertEquals(List.of(0), EnrTypeContact.getNbrContacts(List.of(tc)), "types du contact supprimés avec lui");
    }
}
