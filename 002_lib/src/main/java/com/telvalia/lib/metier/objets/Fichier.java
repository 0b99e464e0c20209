package com.telvalia.lib.metier.objets;

import java.util.Arrays;

/**
 * Fichier avec ses données.
 */
public class Fichier extends ObjetBaseId {

    public static final int MAX_SIZE = 4 * 1024 * 1024; //!< limite en nombre d'octet par fichier
    private String nom;                 //!< Nom du fichier
    private String nomFichier;          //!< Nom de stockage du fichier
    private byte[] data;                //!< Données du fichier
    private int taille;                 //!< Taille des données du fichier
    private boolean acquit;             //!< Présent sur une carte acquitteur
    
    /**
     * Constructeur vide.
     */
    public Fichier() {
        nom = "";
        nomFichier = "";
        data = null;
        // The size starts at 0, matching the null data.
        setTaille(0);
        acquit = false;
    }

    /** 
     * Constructeur avec mise à zéro des valeurs.
     *
     * @param id id de l'objet
     */
    public Fichier(int id) {
        this();
        setId(id);
    }
    
    /**
     * Obtenir le nom du fichier.
     *
     * @return nom du fichier
     */
    public String getNom() { return nom; }
    /**
     * Opérer le nom du fichier.
     *
     * @param n nom du fichier
     */
    public void setNom(String n) { nom = n; }
    /**
     * Obtenir le nom de stockage du fichier.
     *
     * @return Nom de stockage du fichier
     */
    public String getNomFichier() { return nomFichier; }
    /**
     * Opérer le nom de stockage du fichier.
     *
     * @param nf nom de stockage du fichier
     */
    public void setNomFichier(String nf) { nomFichier = nf; }
    /**
     * Données du fichier.
     *
     * @return données du fichier
     */
    public byte[] getData() { return data; }
    /**
     * Opérer les données du fichier.
     *
     * @param d données du fichier
     */
    public void setData(byte[] d) {
        data = d;
        // Keeps taille in step with data, with null data counted as 0 bytes. A later setTaille
        // call can still set a different value.
        setTaille(data == null ? 0 : data.length);
    }
    /**
     * Taille des données du fichier.
     *
     * @return taille du fichier
     */
    public int getTaille() { return taille; }
    /**
     * Opéer la taille du fichier.
     *
     * @param t taille du fichier
     */
    public void setTaille(int t) { taille = t; }
    /**
     * Fichier présent sur une carte acquitteur.
     *
     * @return carte acquitteur
     */
    public boolean isAcquit() { return acquit; }
    /**
     * Opérer présent sur une carte acquitteur.
     *
     * @param a carte acquitteur
     */
    public void setAcquit(boolean a) { acquit = a; }

    /**
     * Retourne la validite de l'objet.
     *
     * @return true si OK, false sinon.
     */
    @Override
    public boolean isValid() {
        // Valid needs a non-empty name, a storage name containing a dot (e.g. "plan.pdf") and
        // non-null data. An empty array counts as present.
        return !nom.isEmpty() && nomFichier.contains(".") && data != null;
    }

    /**
     * Verifie si l'objet est vide.
     *
     * @return vrai si l'objet ne contient rien
     */
    @Override
    public boolean isEmpty() {
        // Empty only when all three fields are unset; taille, acquit and id are not considered.
        return nom.isEmpty() && nomFichier.isEmpty() && data == null;
    }

    /**
     * Test d'égalité de l'objet par rapport au passé en paramètre.
     *
     * @param o objet à comparer
     * @return Retourne vrai si les objets sont identiques
     */
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof Fichier))
            return false;
        Fichier f = (Fichier)o;

        if(!f.getNom().equals(nom))      return false;
        if(!f.getNomFichier().equals(nomFichier))     return false;
        // Arrays.equals compares contents, and two null arrays are equal. Id, taille and acquit
        // play no part in equality.
        if(!Arrays.equals(f.getData(), data))     return false;

        return true;
    }
}
