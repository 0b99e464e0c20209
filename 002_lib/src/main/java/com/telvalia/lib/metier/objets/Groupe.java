package com.telvalia.lib.metier.objets;

import java.util.TreeSet;

/**
 * Groupe d'appartenance d'un utilisateur.
 */
public class Groupe extends ObjetBaseId {

    /** Droits définis dans l'application. */
    // Droits développeur
    public static final String DROIT_DEV = "dev";
    // Droits de base
    public static final String DROIT_ATLANT = "atl";
    /**
     * Rights are dotted codes, and a child code extends its parent, e.g. "atl.acq.mlt" under
     * "atl.acq". isDroit matches exact codes only, so holding a parent code does not grant its
     * children.
     */
    public static final String DROIT_DUREE_ILLIM = "atl.dur";
    public static final String DROIT_NAVIGATEUR = "atl.web";
    public static final String DROIT_ACQ = "atl.acq";
    public static final String DROIT_ACQ_MULTIPLE = "atl.acq.mlt";
    public static final String DROIT_ACQ_HOR_EXP = "atl.acq.vex";
    public static final String DROIT_ACQ_CNS_EXP = "atl.acq.cex";
    public static final String DROIT_ACQ_GEN_ALA = "atl.acq.gna";
    public static final String DROIT_ACQ_MOD_ALA = "atl.acq.gna.maa";
    public static final String DROIT_ACQ_BLOCAGE = "atl.acq.blo";
    public static final String DROIT_ACQ_ESSAI = "atl.acq.ess";
    public static final String DROIT_EDITION = "atl.edi";
    public static final String DROIT_SAISIE = "atl.sai";
    public static final String DROIT_REFERENTIEL = "atl.ref";
    // Droits d'administration
    public static final String DROIT_ADMIN = "atl.sys";
    public static final String DROIT_ADMIN_USERS = "atl.sys.usr";
    public static final String DROIT_PARAMETRE = "atl.para";
    public static final String DROIT_DIAGNOSTIQUE = "atl.diag";
    // Droits navigateur
    public static final String DROIT_NET_MODIF_CTC = "net.mod.ctc";
    
    private String nom = "";                                    //!< Nom du groupe
    /**
     * The TreeSet keeps rights sorted and unique, so adding a right twice has no effect. A null
     * right is rejected by the natural ordering with a NullPointerException.
     */
    private final TreeSet<String> droits = new TreeSet<>();     //!< Droits accordés au groupe

    /**
     * Obtenir le nom du groupe.
     *
     * @return Nom.
     */
    public String getNom() { return nom; }
    /**
     * Opérer le nom du groupe.
     *
     * @param n Nom.
     */
    public void setNom(String n) { nom = n; }

    /**
     * Obtenir les droits d'accès.
     *
     * @return Droits d'accès.
     */
    public String[] getDroits() {
        // Returns a sorted copy; changing the array does not change the group.
        String[] cloneDroits = new String[droits.size()];
        droits.toArray(cloneDroits);
        return cloneDroits;
    }

    /**
     * Supprime tous les droits existants.
     */
    public void clearDroits() {
        droits.clear();
    }

    /**
     * Ajoute un droit au groupe.
     *
     * @param droit Droit à ajouter.
     *
     */
    public void addDroit(String droit) {
        droits.add(droit);
    }

    /**
     * Offre, enleve ou change la présence d'un droit.
     *
     * @param droit Droit à gérer.
     * @param autorise Etat du droit au groupe.
     *
     */
    public void setDroit(String droit, boolean autorise) {
        if(autorise) {
            droits.add(droit);
        }
        else {
            droits.remove(droit);
        }
    }

    /**
     * Retourne vrai si le groupe est un groupe d'opérateurs.
     */
    public boolean isOperateurs() {
        // Matches on the name lowercased with the default locale; "Opérateurs nuit" qualifies. The
        // accent is required: "operateur" does not match.
        return nom.toLowerCase().contains("opérateur");
    }

    /**
     * Donne l'état d'un droit pour le groupe.
     *
     * @param droit Droit à comparer.
     *
     * @return Vrai si le groupe possède le droit
     */
    public boolean isDroit(String droit) {
        return droits.contains(droit);
    }

    /**
     * Retourne le nom.
     *
     * @return nom du groupe
     */
    @Override
    public String toString() { return nom; }

    /**
     * Validite de l'objet.
     */
    @Override
    public boolean isValid() {
        // The name must be 1 to 20 characters long.
        return !nom.isEmpty() && nom.length() <= 20;
    } 

    /**
     * Test d'emptiness.
     */
    @Override
    public boolean isEmpty() { return nom.isEmpty(); }

    /**
     * Test d'egalite.
     */
    @Override
    public boolean equals(Object comp) {
        if (!(comp instanceof Groupe))
            return false;

        // Groups are equal by name only; id and rights are ignored.
        return nom.equals(((Groupe) comp).getNom());
    }

}
