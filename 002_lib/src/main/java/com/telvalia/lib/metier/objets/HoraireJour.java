package com.telvalia.lib.metier.objets;

import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LDate;

/**
 * Configuration d'heure dans la semaine.
 */
public class HoraireJour extends ObjetBaseId implements Comparable<HoraireJour> {
    
    /**
     * jour 0..7, with 7 for holidays; heure is minutes since midnight; tolerance is in minutes.
     */
    private int jour;
    private int heure;
    private int tolerance;
    private boolean marche;

    public HoraireJour() {
        init();
    }

    public HoraireJour(int id) {
        super(id);
        init();
    }

    /**
     * Contructeur copie.
     * @param hj horaire à copier
     */
    public HoraireJour(HoraireJour hj) {
        // The copy takes the four values only; id and saved state are not copied.
        jour = hj.jour;
        heure = hj.heure;
        tolerance = hj.tolerance;
        marche = hj.marche;
    }

    /**
     * Initialisation.
     */
    private void init() {
        jour = 0;
        heure = 0;
        // Default tolerance is 10 minutes.
        tolerance = 10;
        marche = false;
    }

    /**
     * Obtenir le numéro du jour de la semaine.
     * 
     * @return numéro du jour
     */
    public int getJour() { return jour; }
    /**
     * Opérer le numéro du jour de la semaine.
     * 
     * @param jr numéro du jour
     * 
     * @throws ExceptionValeurInvalide si le numéro est hors limite
     */
    public void setJour(int jr) throws ExceptionValeurInvalide { 
        if(!LCompare.isCreneau(0, jr, 7))
            throw new ExceptionValeurInvalide(ExceptionValeurInvalide.Type.HORS_LIMITE, "N° de jour invalide");
        jour = jr; 
    }
    /**
     * Obtenir l'heure du jour.
     * 
     * @return heure du jour
     */
    public int getHeure() { return heure; }
    /**
     * Opérer l'heure du jour
     * 
     * @param hr heure du jour
     * 
     * @throws ExceptionValeurInvalide si l'heure est hors limite
     */
    public void setHeure(int hr) throws ExceptionValeurInvalide { 
        // 24 * 60 - 1 = 1439, which is 23:59.
        if(!LCompare.isCreneau(0, hr, 24 * 60 - 1))
            throw new ExceptionValeurInvalide(ExceptionValeurInvalide.Type.HORS_LIMITE, "Heure invalide");
        heure = hr; 
    }
    /**
     * Obtenir la tolérance sur l'heure du jour
     * 
     * @return tolérance de l'heure
     */
    public int getTolerance() { return tolerance; }
    /**
     * Opérer la tolérance sur l'heure du jour
     * 
     * @param tol tolérance de l'heure
     * 
     * @throws ExceptionValeurInvalide si la tolérance est hors limite
     */
    public void setTolerance(int tol) throws ExceptionValeurInvalide { 
        // 12 * 60 = 720 minutes.
        if(!LCompare.isCreneau(0, tol, 12 * 60 * 1))
            throw new ExceptionValeurInvalide(ExceptionValeurInvalide.Type.HORS_LIMITE, "Tolérance invalide (max 12h)");
        tolerance = tol; 
    }
    /**
     * Obtenir l'état de marche ou arrêt à ce horaire.
     * 
     * @return marche ou arrêt à ce horaire
     */
    public boolean isMarche() { return marche; }
    /**
     * Obtenir sous forme de caractère l'état marche ou arrêt à ce horaire.
     * 
     * @return caratère de l'état du horaire marche (M) ou arrêt (A)
     */
    public String getMarcheString() { return isMarche() ? "M" : "A"; }
    /**
     * Opérer l'état de marche ou arrêt à ce horaire
     * 
     * @param str état marche (M) ou arrêt (A)
     */
    public void setMarche(String str) { 
        marche = false;
        if(str == null)
            return;
        // Only an uppercase 'M' means marche; anything else means arrêt. An empty string throws
        // StringIndexOutOfBoundsException.
        marche = str.charAt(0) == 'M'; 
    }
    /**
     * Opérer l'état de marche ou arrêt à ce horaire
     * 
     * @param m état marche ou arrêt
     */
    public void setMarche(boolean m) { marche = m; }
    /**
     * Vérifier si ce horaire est un jour férié
     * 
     * @return vrai si l'horaire concerne les jours fériés
     */
    public boolean isFerie() { return jour == Horaire.IDX_FERIES; }

    /**
     * Vérifie la validité de l'objet.
     *
     * @return vrai si l'objet est valide
     */
    @Override
    public boolean isValid() {
        if(!LCompare.isCreneau(0, heure, 24 * 60 - 1))
            return false;
        return LCompare.isCreneau(0, tolerance, 12 * 60 - 1);
    }

    /**
     * Vérifie si l'objet est vide.
     *
     * @return vrai si l'objet ne contient rien
     */
    @Override
    public boolean isEmpty() {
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
        if(!(obj instanceof HoraireJour))
            return false;
        
        // Equality follows compareTo: day, hour and tolerance. Marche state and id are ignored.
        return compareTo((HoraireJour)obj) == 0;
    }

    /**
     * Comparaison d'objet de même type.
     * 
     * @param hor autre objet à comparer
     * 
     * @return 0 si égal, positif ou négatif en fonction du critère, jour, heure et tolerance
     */
    @Override
    public int compareTo(final HoraireJour hor) {
        // Plain subtraction cannot overflow given the small ranges of these fields.
        if(jour != hor.jour)
            return jour - hor.jour;
        if(heure != hor.heure)
            return heure - hor.heure;
        return tolerance - hor.getTolerance();
    }
    
    /**
     * Identification sous forme de chaine de caratère.
     * 
     * @return identification de l'horaire
     */
    @Override
    public String toString() {
        String str = String.format("%c %.3s %02d:%02d", marche ? 'M' : 'A', 
            LDate.weekDay(jour), heure / 60, heure % 60);
        if(tolerance > 0)
            str += String.format("±%d", tolerance);
        return str;
    }
}
