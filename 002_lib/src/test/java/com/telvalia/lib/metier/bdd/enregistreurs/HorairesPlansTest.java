/*
 * Saves and reloads schedules and holidays, then reference lists (parks and site types) and floor
 * plans with pins on a transmitter. The schedule test builds a weekly grid plus a holiday entry,
 * stores it on a partition, and checks that substFeries replaces the holiday's weekday with the
 * holiday grid. The plan test saves a transmitter holding two plans, one with a pin and one
 * without, and reloads them.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.bdd.Bdd;
import com.telvalia.lib.metier.objets.Blocage;
import com.telvalia.lib.metier.objets.Ferie;
import com.telvalia.lib.metier.objets.FerieJour;
import com.telvalia.lib.metier.objets.Horaire;
import com.telvalia.lib.metier.objets.HoraireJour;
import com.telvalia.lib.metier.objets.ImageBD;
import com.telvalia.lib.metier.objets.Parc;
import com.telvalia.lib.metier.objets.Plan;
import com.telvalia.lib.metier.objets.Protocole;
import com.telvalia.lib.metier.objets.Punaise;
import com.telvalia.lib.metier.objets.Site;
import com.telvalia.lib.metier.objets.TransEntite;
import com.telvalia.lib.metier.objets.Transmetteur;
import com.telvalia.lib.metier.objets.TypeSite;
import com.telvalia.lib.net.ProtocoleAlarm.Format;
import com.telvalia.lib.util.LDate;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Horaires et jours fériés, listes de référence (parcs, types de site), plans et punaises.
 */
class HorairesPlansTest {

    /**
     * One schedule entry: at minute heure of day jour, marche is set on or off.
     */
    static HoraireJour jour(int jour, int heure, boolean marche) throws Exception {
        HoraireJour hj = new HoraireJour();
        hj.setJour(jour);
        hj.setHeure(heure);
        hj.setMarche(marche);
        return hj;
    }

    @Test
    void horairesEtFeriesSurUneSemaine() throws Exception {
        Bdd.init("Ferie", "FerieJour", "Horaire", "HoraireJour", "TransEntiteHoraire");
        // Semaine du lundi 21 décembre 2026 : vendredi 25 férié.
        Date noel = new GregorianCalendar(2026, Calendar.DECEMBER, 25).getTime();
        Ferie ferie = new Ferie();
        ferie.setNom("Noël");
        FerieJour fj = new FerieJour();
        fj.setDate(noel);
        ferie.setJours(new ArrayList<>(List.of(fj)));
        assertTrue(EnrFerie.sauver(ferie));
        Ferie lu = new Ferie(ferie.getId());
        EnrFerie.charger(lu);
        // 600 minutes into the holiday is still the holiday; the next day is not.
        assertTrue(lu.isDateFeriee(LDate.calcMinutes(noel, 600)));
        assertFalse(lu.isDateFeriee(LDate.calcDays(noel, 1)));

        Horaire hor = new Horaire();
        hor.setLibelle("Bureaux");
        List<HoraireJour> jours = new ArrayList<>();
        // Each of the 7 days gets an off entry at minute 480 and an on entry at minute 1080,
        // giving 14 entries; the holiday entry below makes 15.
        for (int j = 0; j < 7; j++) {
            jours.add(jour(j, 8 * 60, false));
            jours.add(jour(j, 18 * 60, true));
        }
        // The IDX_FERIES slot holds the holiday grid: on from minute 0 for the whole day.
        jours.add(jour(Horaire.IDX_FERIES, 0, true));
        hor.setJours(jours);
        TransEntite part = new TransEntite(77);
        part.setType(TransEntite.Type.PARTITION);
        part.setCalendriers(List.of(hor));
        EnrHoraire.sauver(part);
        TransEntite relue = new TransEntite(77);
        // The type is set again on the fresh object before charger, as it was before sauver.
        relue.setType(TransEntite.Type.PARTITION);
        EnrHoraire.charger(relue);
        Horaire horLu = relue.getCalendriers().get(0);
        assertEquals(15, horLu.getJours().size());

        // For the week that starts two days before the holiday, Friday (index 4, with Monday at 0)
        // loses its two entries and gets the single holiday entry: 14 - 2 + 1 = 13.
        List<HoraireJour> semaine = Horaire.substFeries(horLu.getJours(), lu, LDate.calcDays(noel, -2));
        assertEquals(13, semaine.size(), "le vendredi prend la grille des fériés");
        List<HoraireJour> vendredi = semaine.stream().filter(h -> h.getJour() == 4).toList();
        assertEquals(1, vendredi.size());
        assertTrue(vendredi.get(0).isMarche() && vendredi.get(0).getHeure() == 0, "en marche toute la journée");
        assertTrue(semaine.stream().filter(h -> h.getJour() == 3).anyMatch(h -> !h.isMarche()), "jeudi : arrêt à 8 h");
        // With one calendar, that calendar is the one active now.
        assertSame(horLu, Horaire.getActifCalend(new Date(), relue.getCalendriers()));
        EnrHoraire.supprimer(relue);
        assertEquals(0, HistoArchiveTest.compter("SELECT COUNT(*) FROM HoraireJour") + HistoArchiveTest.compter("SELECT COUNT(*) FROM TransEntiteHoraire"),
                "jours et liens supprimés avec l'horaire");
        assertTrue(EnrFerie.supprimer(lu));
        assertEquals(0, EnrFerie.count());
    }

    @Test
    void listesDeReferenceEtPlans() throws Exception {
        Bdd.init("Parc", "TypeSite", "Organisme", "Site", "Protocole", "Trans", "Plan", "Punaise", "Image", "TransEntite");
        Parc parc = new Parc();
        parc.setNom("Nord");
        assertTrue(EnrParc.sauver(parc));
        TypeSite type = new TypeSite();
        type.setLibelle("Banque");
        assertTrue(EnrTypeSite.sauver(type));
        Site site = new Site();
        site.setNumero("1000");
        site.setNom("Agence");
        site.setParc(parc);
        site.setTypeSite(type);
        EnrSite.sauver(site);
        // One park holding the one site just saved.
        assertEquals(List.of(1), EnrParc.getNbrSites(EnrParc.getAll()));
        assertEquals(1, EnrTypeSite.getNbrSites(type.getId()));

        Protocole pro = new Protocole();
        pro.setFormat(Format.BELLEDONNE);
        pro.setNom("Belledonne");
        EnrProtocole.sauver(pro);
        Transmetteur tra = TransmetteursTest.transmetteur("1234", "Centrale", site, pro);
        Plan plan = new Plan(tra);
        plan.setNom("Rez-de-chaussée");
        // An 8 × 6 image, so its width can be checked as 8 after the reload.
        plan.setImage(new ImageBD(new BufferedImage(8, 6, BufferedImage.TYPE_INT_ARGB)));
        Punaise p = new Punaise();
        p.setNom("Détecteur hall");
        // Uses the first Punaise type, whichever it is.
        p.setType(Punaise.Type.values()[0]);
        p.setPosition(new Point(3, 4));
        plan.setPunaises(new ArrayList<>(List.of(p)));
        Plan etage = new Plan(tra);
        etage.setNom("Étage");
        etage.setImage(new ImageBD(new BufferedImage(8, 6, BufferedImage.TYPE_INT_ARGB)));
        tra.setPlans(new ArrayList<>(List.of(plan, etage)));
        EnrTransmetteur.sauver(tra);

        List<Plan> plans = EnrPlan.getAll(tra);
        assertEquals("Rez-de-chaussée", plans.get(0).getNom());
        Punaise lue = plans.get(0).getPunaises().get(0);
        assertEquals(new Point(3, 4), lue.getPosition());
        assertEquals("Détecteur hall", lue.getNom());
        // The reloaded plan carries the image id; the pixels are loaded separately through
        // EnrImage.charger.
        ImageBD img = new ImageBD(plans.get(0).getImage().getId());
        EnrImage.charger(img);
        assertEquals(8, img.getImage().getWidth(null));
        tra.setPlans(plans);
        // The reloaded plans are saved again to check that this second save keeps both of them.
        EnrPlan.sauverAll(tra);
        assertEquals(2, EnrPlan.getAll(tra).size(), "plan sans punaise gardé une fois rechargé");
        assertTrue(EnrParc.supprimer(parc));
        assertEquals(0, EnrParc.count());
    }
}
