package com.telvalia.lib.metier.objets;

import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LDate;
import com.telvalia.lib.util.LFormatDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

/**
 * Objet representant une grille horaire.
 */
public class Horaire extends ObjetBaseId {

    /**
     * Seven week days plus one slot, index 7, for public holidays.
     */
    public static final int NBR_JOURS = 8;              //!< Nombre de jours à afficher
    public static final int IDX_FERIES = 7;             //!< Index des jours fériés
    public static final int NBR_CRENEAUX = 4;           //!< Nombre de créneaux horaires par jour

    public static final String ESPACE = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"; //!< Espacement dans le web

    /**
     * Strictitude des contrôles d'accès
     */
    public enum Strict {
        LIBRE('L', "Libre"),
        STRICT('S', "Strict");
        
        public char code;           //!< Code caractère de la strictitude
        public String libelle;      //!< Libellé associé

        Strict(char c, String lib) {
            code = c;
            libelle = lib;
        }

        /**
         * obtenir le type de strictitude à partir d'un code String
         * @param s code dont le premier caractère est utilisé
         * @return strictitude correspondante, LIBRE par défaut
         */
        public static Strict getFor(String s) {
            // A null or empty code gives LIBRE, and so does an unknown first character.
            if(s == null || s.length() < 1)
                return LIBRE;

            for(Strict e : values()) {
                if(e.code == s.charAt(0))
                    return e;
            }

            return LIBRE;
        }

        @Override
        public String toString() {
            return libelle;
        }
    }
    
    private Transmetteur trans;             //!< Transmetteur associé à la grille
    private String libelle;                 //!< Libellé de la grile horaire
    private Strict strict;                  //!< Strictitude de la grille
    private boolean ignoreFerie;            //!< Permet de ne pas appliquer la configuration telephonique jour férié quand il est travaillé comme normal
    private Date debut;                     //!< Date de début de la grille
    private Date fin;                       //!< Date de fin de la grille
    private List<HoraireJour> jours;        //!< Horaires de la grille

    /**
     * Constructeur.
     */
    public Horaire() {
        init();
    }

    /**
     * Constructeur avec ID.
     *
     * @param id id de l'objet
     */
    public Horaire(int id) {
        super(id);
        init();
    }

    /**
     * Initialisation.
     */
    private void init() {
        trans = null;
        strict = Strict.LIBRE;
        ignoreFerie = false;
        debut = null;
        fin = null;
        jours = new ArrayList<>();
        libelle = "";
    }

    /**
     * Obtenir le Transmetteur associé à la grille.
     *
     * @return Transmetteur associé
     */
    public Transmetteur getTrans() { return trans; }
    /**
     * Opérer le Transmetteur associé à la grille.
     *
     * @param t Transmetteur associé
     */
    public void setTrans(Transmetteur t) { trans = t; }
        /**
     * Obtenir le libellé de la grile horaire.
     *
     * @return libellé de la grile horaire
     */
    public String getLibelle() { return libelle; }
    /**
     * Opérer le libellé de la grile horaire.
     *
     * @param lib le libellé de la grile horaire
     */
    public void setLibelle(String lib) { libelle = lib; }
    /**
     * Obtenir la strictitude de la grille.
     * 
     * @return strictitude de la grille
     */
    public Strict getStrict() { return strict; }
    /**
     * Opérer la strictitude de la grille.
     * 
     * @param s strictitude de la grille
     */
    public void setStrict(Strict s) { strict = s; }
    /**
     * Obtenir le flag "ne pas utiliser la config telephonique quand jour férié travaillé"
     * 
     * @return Ne pas utiliser la config telephonique quand jour férié travaillé
     */
    public boolean getIgnoreFerie() { return ignoreFerie; }
    /**
     * Opéer le flag "ne pas utiliser la config telephonique quand jour férié travaillé"
     * 
     * @param ign "ne pas utiliser la config telephonique quand jour férié travaillé"
     */
    public void setIgnoreFerie(boolean ign) { ignoreFerie = ign; }
    /**
     * Obtenir la date de début de activité.
     *
     * @return date de début
     */
    public Date getDebut() { return debut; }
    /**
     * Opérer la date de début de activité.
     *
     * @param d date de début
     */
    public void setDebut(Date d) {
        // Start is moved to the start of its day and end (below) to the end of its day, so
        // isActive covers both boundary days whole. A new Date is stored, never the caller's
        // object.
        debut = d == null ? null : new Date(LDate.startOfDay(d.getTime()));
    }
    /**
     * Obtenir la date de fin de activité.
     *
     * @return date de fin
     */
    public Date getFin() { return fin; }
    /**
     * Opérer la date de fin de activité.
     *
     * @param f date de fin
     */
    public void setFin(Date f) {
        fin = f == null ? null : new Date(LDate.endOfDay(f.getTime()));
    }
    /**
     * Obtenir la liste d'heures de la grille.
     *
     * @return liste d'heures de la grille.
     */
    public List<HoraireJour> getJours() { return jours; }
    /**
     * Opérer la liste d'heures de la grille.
     *
     * @param jr liste d'heures de la grille.
     */
    public void setJours(List<HoraireJour> jr) { jours = jr; }

    /**
     * Verifie la validité de l'objet.
     *
     * @return vrai si l'objet est valide
     */
    @Override
    public boolean isValid() {
        try {
            verifyHoraires();
        } catch(ExceptionValeurInvalide ex) {
            return false;
        }
        return true;
    }

    /**
     * Verifie la validite de l'objet.
     *
     * @throws ExceptionValeurInvalide si l'objet n'est pas valide
     */
    public void verifyHoraires() throws ExceptionValeurInvalide {

        // Verif libelle
        if(getLibelle().length() < 3)
            throw new ExceptionValeurInvalide(ExceptionValeurInvalide.Type.TROP_COURT,
                    "Au moins 3 caractères pour les libellés de calendriers");

        // Verif dates
        if(debut != null && fin != null && debut.after(fin))
            throw new ExceptionValeurInvalide("La date de début doit être avant la date de fin");

        // Pas de nombre impair
        int nbr = 0, nbFer = 0;
        // Weekday entries and holiday entries are counted apart; each must come in start/stop
        // pairs.
        for(HoraireJour hj : jours) {
            if(!hj.isFerie())
                nbr++;
            else
                nbFer++;
        }
        if(nbr < 1)
            throw new ExceptionValeurInvalide("Une grille horaire doit contenir au moins 2 horaires");

        // Verif ordonnancement
        HoraireJour lh = null;
        // Entries must be sorted by HoraireJour.compareTo, that is by day, then hour, then
        // tolerance, so holiday entries (day 7) come last.
        for(HoraireJour h : jours) {
            if(lh != null && lh.compareTo(h) > 0)
                throw new ExceptionValeurInvalide("Les horaires d'une journée doivent être en ordre croissant.");
            lh = h;
        }

        // Verif cohérence des couples
        boolean last = !jours.get(0).isMarche();
        Boolean lastFer = null;
        for(HoraireJour h : jours) {
            if(!h.isFerie()) {
                if(last == h.isMarche())
                    throw new ExceptionValeurInvalide("Il existe deux [" + (h.isMarche() ? "Marches" : "Arrêts") + "] de suite\n"
                            + String.format("%s le %s", getLibelle(), LDate.weekDay(h.getJour())));
                last = h.isMarche();
            }
            else {
                if(lastFer != null && lastFer == h.isMarche())
                    throw new ExceptionValeurInvalide("Il existe deux [" + (h.isMarche() ? "Marches" : "Arrêts") + "] de suite\n"
                            + String.format("%s les jours fériés", getLibelle()));
                lastFer = h.isMarche();
            }
        }
        // An odd weekday count means an unpaired entry. The message names the kind that is
        // missing, from the last state seen.
        if((nbr & 1) != 0)
            throw new ExceptionValeurInvalide("Il manque un horaire d" + (!last ? "e marche" : "'arrêt"));
        if((nbFer & 1) != 0)
            throw new ExceptionValeurInvalide("Horaires invalides les jours fériés");
    }

    /**
     * Verifie si la validité de l'objet en fonction d'une date.
     *
     * @param now date du moment
     *
     * @return vrai si la grille est dans les dates de validité
     */
    public boolean isActive(Date now) {
        // Both bounds are inclusive: a grid is active on its start and end instants.
        if(debut != null && debut.after(now))
            return false;
        if(fin != null && fin.before(now))
            return false;

        return true;
    }

    /**
     * Verifie si la grille horaire est temporaire.
     *
     * @return vraie si la grille est temporaire
     */
    public boolean isTemporaire() {
        return debut != null || fin != null;
    }

    /**
     * Verifie si l'objet est vide.
     *
     * @return vrai si l'objet ne contient rien
     */
    @Override
    public boolean isEmpty() {
        // Identification
        if(jours.size() <= 0)
            return true;

        return false;
    }

    /**
     * Test d'égalité de l'objet par rapport au passé en paramètre.
     *
     * @param obj objet à comparer
     *
     * @return Retourne vrai si les objets sont identiques
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Horaire))
            return false;

        Horaire h = (Horaire) obj;

        if(h.getStrict() != strict)
            return false;
        if(h.getIgnoreFerie() != ignoreFerie)
            return false;
        if(!Objects.equals(h.getDebut(), debut))
            return false;
        if(!Objects.equals(h.getFin(), fin))
            return false;
        if(h.getJours().size() != jours.size())
            return false;
        for(int i = 0; i < h.getJours().size(); i++) {
            if(!h.getJours().get(i).equals(jours.get(i)))
                return false;
        }

        return true;
    }

    /**
     * Verifie si l'objet est entierement sauvegardé.
     */
    @Override
    public boolean isAllSaved() {
        if(!isSaved())
            return false;

        for(HoraireJour hj : jours) {
            if(!hj.isAllSaved())
                return false;
        }
        return true;
    }

    /**
     * Marque l'objet comme entierement sauvegardé.
     */
    @Override
    public void setAllSaved() {
        setSaved(true);
        for(HoraireJour hj : jours)
            hj.setAllSaved();
    }

    /**
     * Obtenir la grille à appliquer à une date selon une liste de grilles.
     *
     * Les dates prioritaires sont définies sur une plage fin-début dont le moins grand est le plus fort.
     * Si deux grilles ont la même plage, la dernière définie est validée.
     *
     * @param date date à laquelle la grille doit être active
     * @param horaires Liste d'horaires connues.
     *
     * @return l'horaire actif à la date paramètre, null si aucun horaire actif à cette date
     */
    public static Horaire getActifCalend(Date date, List<Horaire> horaires) {

        // Score: no dates 1, start only 2, end only 3, both dates 100 minus a value from their day
        // span, so dated grids outrank open ones. Since ties are not skipped, the later grid in
        // the list wins.
        int plageMax = 0;
        Horaire actHor = null;

        for(Horaire hor : horaires) {

            int plage = 1;
            if(hor.getDebut() != null) {
                if(date.before(hor.getDebut()))
                    continue;
                if(hor.getFin() != null) {
                    if(date.after(hor.getFin()))
                        continue;
                    plage = 100 - LCompare.plafond(LDate.diffJours(hor.getFin(), hor.getDebut()), 95);
                }
                else
                    plage = 2;
            }
            else if(hor.getFin() != null) {
                if(date.after(hor.getFin()))
                    continue;
                plage = 3;
            }

            if(plageMax > plage)
                continue;

            plageMax = plage;
            actHor = hor;
        }

        return actHor;
    }

    /**
     * Substitue les références de jours fériés par les jours fériés pour la semaine en cours.
     * 
     * @param jours Liste des jours de grille
     * @param ferie Jours fériés
     * @param date Position dans le temps pour déterminer la semaine en cours
     * 
     * @return Liste de créneaux repositionnés les jours fériés
     */
    public static List<HoraireJour> substFeries(List<HoraireJour> jours, Ferie ferie, Date date) {

        Calendar calAct = new GregorianCalendar();
        calAct.setTime(date);
        // Steps back to the first day of the week per LDate.dayOfWeek, then walks seven days
        // forward.
        calAct.add(Calendar.DAY_OF_MONTH, -1 * LDate.dayOfWeek(calAct));

        List<HoraireJour> subst = new ArrayList<>();
        for(int idxSem = 0; idxSem < 7; idxSem++) {

            // A holiday date takes the holiday entries (index 7) instead of that weekday's
            // entries.
            int idx = ferie.isDateFeriee(calAct.getTime()) ? IDX_FERIES : idxSem;
            for(HoraireJour jr : jours) {

                if(jr.getJour() != idx)
                    continue;

                try {

                    // Holiday entries are copied before being moved to the weekday, so the
                    // caller's list is not changed. The copy has no id. idxSem stays within 0..6,
                    // so setJour accepts it.
                    if(jr.getJour() != idxSem) {
                        jr = new HoraireJour(jr);
                        jr.setJour(idxSem);
                    }
                    subst.add(jr);
                }
                catch(ExceptionValeurInvalide invalide) {
                }
            }

            calAct.add(Calendar.DAY_OF_MONTH, 1);
        }

        return subst;
    }

    /**
     * Retourne les horaires d'un site au format html.
     */
    public static String getHorairesHtml(Site site, List<Transmetteur> listTra) {

        // The date format code is passed through as is to LFormatDate.
        LFormatDate fmtDate = new LFormatDate(12289);
        StringBuilder strHor = new StringBuilder();

        strHor.append(String.format("<head><title>Horaires %s %s</title></head><body>", site.getNumero(), site.getNom()));
        boolean exist = false;
        try {
            for(Transmetteur tra : listTra) {
                
                int nbPart = 0;
                for(TransEntite ent : tra.getEntites()) {
                    if(ent.getType() == TransEntite.Type.PARTITION)
                        nbPart++;                    
                }

                boolean first = true;
                for(TransEntite ent : tra.getEntites()) {
                    if(ent.getType() != TransEntite.Type.PARTITION)
                        continue;

                    List<Horaire> listCal = ent.getCalendriers();
                    if(listCal.isEmpty())
                        continue;

                    if(listTra.size() > 1) {
                        if(first)
                            strHor.append(String.format("<font size=\"+1\" color=\"#000090\"><b>&#x25A0 %s - %s</b></font></font>", 
                                tra.getNumero(), tra.getNom()));
                        strHor.append("<br>");
                    }
                    if(nbPart > 1)
                        // Entete partition
                        strHor.append(String.format("%s<b>&#x25CF Partition : %d - %s</b><br>", 
                            ESPACE, ent.getNumero(), ent.getNom()));
                    first = false;
                    for(Horaire hor : listCal) {

                        String tempo = "";
                        if(hor.getFin() != null) {
                            // Grids whose end date has passed are left out of the page.
                            if(new Date().after(hor.getFin()))
                                continue;
                            if(hor.getDebut() != null) 
                                tempo = String.format("temporaires : du %s au %s", fmtDate.formatte(hor.getDebut()), fmtDate.formatte(hor.getFin()));
                            else
                                tempo = String.format("jusqu'au : %s", fmtDate.formatte(hor.getFin()));
                        }
                        else if(hor.getDebut() != null)
                            tempo = String.format("depuis le : %s", fmtDate.formatte(hor.getDebut()));
                        if(!tempo.isEmpty()) 
                            tempo = " <font color=#800080>(" + tempo + ")</font>";

                        if(listCal.size() > 1) 
                            strHor.append(String.format("%s%s<font color=blue>&#x26AC Horaires - %s%s</font><br>", 
                                ESPACE, ESPACE, hor.getLibelle(), tempo));

                        List<String> libHor = getLibelleHoraires(hor);
                        for(String str : libHor) 
                            strHor.append(ESPACE + ESPACE + ESPACE + "- " + str + "<br>");
                        exist = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any exception is written into the page text instead of being thrown.
            strHor.append(ex);
        }
        strHor.append("</body>");

        // Returns an empty string when no grid produced a line.
        return !exist ? "" : strHor.toString();
    }

    /**
     * One displayed slot: a start/stop pair, and the number of consecutive days that share it.
     */
    public static class LibHoraire {
        public HoraireJour deb, fin;
        public int njours;

        public LibHoraire(HoraireJour d, HoraireJour f) {
            deb = d;
            fin = f;
            njours = 1;
        }

        public boolean isSuivant(LibHoraire lh) {

            int maxj = 0;
            // A slot ending earlier in the day than it starts crosses midnight, so its stop may
            // fall on the following day.
            if(deb.getHeure() > fin.getHeure())
                maxj = 1;
            if(fin.getJour() - deb.getJour() > maxj)
                return false;

            // Wraps with % 7, so day 6 is followed by day 0.
            if((deb.getJour() + njours) % 7 != lh.deb.getJour())
                return false;
            if((fin.getJour() + njours) % 7 != lh.fin.getJour())
                return false;

            if(deb.getHeure() != lh.deb.getHeure() || deb.getTolerance() != lh.deb.getTolerance())
                return false;
             return fin.getHeure() == lh.fin.getHeure() && fin.getTolerance() == lh.fin.getTolerance();
        }
    }

    private static List<String> getLibelleHoraires(Horaire hor) {
        
        final List<String> libs = new ArrayList<>();
        
        List<LibHoraire> cren = new ArrayList<>();
        List<HoraireJour> list = hor.getJours();
        if(list.isEmpty())
            return libs;
        
        HoraireJour first = null, last = null;
        
        // Horaires a cheval sur le dimanche et le lundi
        int idx = 0;
        // A list opening on a marche has its start in the previous week; it is paired with the
        // last entry at the end, giving the slot that straddles the week end.
        if(list.get(0).isMarche())
            first = list.get(idx++);
        for(; idx < list.size(); idx += 2) {
            HoraireJour deb = list.get(idx);
            if(deb.isFerie())
                break;
            if(idx + 1 >= list.size() || list.get(idx + 1).isFerie()) {
                last = deb;
                idx++;
                break;
            }
            HoraireJour fin = list.get(idx + 1);
            last = fin;
            
            cren.add(new LibHoraire(deb, fin));
        }
        if(first != null && last != null)
            cren.add(new LibHoraire(last, first));

        // Periode et horaires similaires
        for(int i = 0; i < cren.size() - 1; i++) {
            
            // Nombre de créneaux débutant le même jour
            int nbhj = nbrJours(cren, i);
            // Days are merged only when the next day has the same number of slots.
            if(nbhj != nbrJours(cren, i + nbhj))
                continue;
            
            // Horaires identiques a ceux d'un nombre de jours avant
            int h;
            for(h = 0; h < nbhj; h++) {
                if(i + nbhj + h < cren.size() && cren.get(i + h).isSuivant(cren.get(i + nbhj + h)))
                    continue;
                break;
            }
            
            // Regroupement avec les créneaux du jour suivant
            if(h >= nbhj) {
                for(h = 0; h < nbhj; h++) {
                    cren.get(i + h).njours++;
                    // Each removal shifts the next slot into i + nbhj. After i-- the merged group
                    // is compared again with the following day.
                    cren.remove(i + nbhj);
                }
                i--;
            }
        }

        // Jours feries en fin de liste
        for(; idx < list.size(); idx += 2) {
            HoraireJour deb = list.get(idx);
            if(!deb.isFerie())
                continue;                    
            HoraireJour fin = list.get(idx + 1);
            cren.add(new LibHoraire(deb, fin));
        }

        // Texte descriptif
        int prec = -1;
        for(LibHoraire lh : cren) {
            // A slot starting on the same day as the previous one is appended with " et ".
            if(lh.deb.getJour() == prec)
                libs.set(libs.size() - 1, libs.get(libs.size() - 1) 
                    + String.format(" et %s à %s", getLibHeure(lh.deb), getLibHeure(lh.deb, lh.fin)));
            else if(lh.njours < 2)
                libs.add(String.format("%s %s à %s", getLibWeek(lh.deb.getJour()), getLibHeure(lh.deb), getLibHeure(lh.deb, lh.fin)));
            else
                libs.add(String.format("%s au %s %s à %s", getLibWeek(lh.deb.getJour()), 
                    getLibWeek(lh.deb.getJour() + lh.njours - 1), getLibHeure(lh.deb),
                    getLibHeure(lh.fin)));
            prec = lh.deb.getJour();
        }
        return libs;
    }
    
    private static int nbrJours(List<LibHoraire> cren, int idx) {
        int nbhj = 1;
        for(int i = idx + 1; i < cren.size(); i++) {
            if(cren.get(idx).deb.getJour() == cren.get(i).deb.getJour())
                nbhj++;
        }
        return nbhj;
    }
    
    private static String getLibWeek(int jr) {
        // Indexes above 6 are the holiday slot.
        return jr > 6 ? "Jours fériés" : LDate.weekDay(jr).substring(0, 3);
    }

    private static String getLibHeure(HoraireJour hj) {
        int hr = hj.getHeure();
        String lib = String.format("%02d:%02d", hr / 60, hr % 60);
        
        int tol = hj.getTolerance();
        if(tol > 0) {
            // Up to 60 minutes prints as "±10"; more prints hours, e.g. 90 gives "±1h30".
            if(tol <= 60)
                lib += String.format("±%02d", tol);
            else
                lib += String.format("±%dh%02d", tol / 60, tol % 60);
        }
        return lib;
    }

    private static String getLibHeure(HoraireJour deb, HoraireJour fin) {
        String lib = "";
        // Prefixes the weekday of the end when the slot ends on another day.
        if(deb.getJour() != fin.getJour())
            lib += String.format("%.3s ", LDate.weekDay(fin.getJour()));
        return lib + getLibHeure(fin);
    }
}
