package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.News;
import com.telvalia.lib.metier.objets.Texte;
import com.telvalia.lib.metier.objets.Transmetteur;
import com.telvalia.lib.metier.objets.Utilisateur;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gestion des enreg. des textes-types.
 */
public class EnrTexte {
    
    /**
     * Renvoie tous les textes en base de données
     * @return Liste de tous les textes
     * @throws SQLException Erreur de chargement en bdd
     * @throws ExceptionValeurInvalide
     */
    public static List<Texte> getAll() throws SQLException,
            ExceptionValeurInvalide{
        try (LBaseDeDonnee bd = Ressources.getConnexion()){
            ResultSet set = bd.executeInstruction("SELECT * FROM Texte");
            List<Texte> lstTxt = new ArrayList<>();
            while (set.next()){
                Texte t = new Texte();
                loadFields(set, t);
                lstTxt.add(t);
            }
            return lstTxt;
        }
    }
    
    /**
     * Renvoie tous les textes type du type demande
     * @param type Type de texte attendu
     * @return Liste des textes trouves. Ceux-ci n'ont pas leurs
     * trames substituees
     * @throws ExceptionChargementImpossible Erreur de recuperation des textes en bdd
     */
    public static List<Texte> getType(Texte.Type type) 
            throws ExceptionChargementImpossible {
        try (LBaseDeDonnee bd = Ressources.getConnexion()){
            // The type code is inserted without escaping.
            ResultSet set = bd.executeInstruction("SELECT * FROM Texte "
                    + "WHERE type='"+type.getCode()+"'");
            List<Texte> lstTxt = new ArrayList<>();
            while (set.next()){
                Texte t = new Texte();
                loadFields(set, t);
                lstTxt.add(t);
            }
            return lstTxt;
        }catch (SQLException err){
            throw new ExceptionChargementImpossible(err);
        }
    }
    
    /**
     * Renvoie tous les textes type du type demande et dont
     * les trames sont substituees.
     * @param type Type de texte attendu
     * @param trans Transmetteur de l'alarme
     * @param alarme Alarme concernée
     * @param user Utilisateur dont le nom/prénom doivent être substitués
     * @return Liste des textes trouves.
     * @throws ExceptionChargementImpossible Erreur de recuperation des textes en bdd
     */
    public static List<Texte> getType(Texte.Type type, Transmetteur trans,
            News alarme, Utilisateur user) throws ExceptionChargementImpossible {
        List<Texte> textes = getType(type);
        for (Texte txt : textes){
            txt.substituteFields(trans, alarme, user);
        }
        return textes;
    }
    
    /**
     * Renvoie tous les textes type du type demande et dont
     * les trames sont substituees.
     * @param type Type de texte attendu
     * @param acq Alarme de laquelle sont tirées les informations
     * @param user Utilisateur dont le nom/prénom doivent être substitués
     * @return Liste des textes trouves.
     * @throws ExceptionChargementImpossible Erreur de recuperation des textes en bdd
     */
    public static List<Texte> getType(Texte.Type type, News acq, 
            Utilisateur user) throws ExceptionChargementImpossible{
        List<Texte> textes = getType(type);
        for (Texte txt : textes){
            txt.substituteFields(acq, user);
        }
        return textes;
    }
    
    /**
     * Charge les champs du ResultSet dans le texte fourni
     * @param set ResultSet correspondant au texte à importer
     * @param txt Texte à remplir
     * @throws SQLException 
     */
    private static void loadFields(ResultSet set, Texte txt) throws SQLException{
        txt.setId(set.getInt(1));
        // Columns are read by position, so the Texte table must keep the order ID, type, title,
        // text.
        txt.setType(Texte.Type.getFor(set.getString(2)));
        txt.setTitre(set.getString(3));
        txt.setTexte(set.getString(4));
        txt.setSaved(true);
    }
    
    /**
     * Enregistre le texte type en base.
     * @param txt Texte-type à enregistrer
     * @return Vrai si le texte a été enregistré, faux s'il n'y avait rien à
     * enregistrer
     * @throws SQLException Problème d'enregistrement en bdd
     */
    public static boolean sauver(Texte txt) throws SQLException{
        // Nothing is written for a text already saved or empty, yet it is still marked saved and
        // false is returned.
        if (txt.isAllSaved() || txt.isEmpty()){
            txt.setAllSaved();
            return false;
        }
        try (LBaseDeDonnee bd = Ressources.getConnexion()){
            String values = LBaseDeDonnee.escapeValues("type='" + txt.getType().getCode() 
                    + "',titre='", txt.getTitre(), "',texte='", txt.getTexte(), "'");
            // -1 marks a new text; the generated key from the insert becomes its ID.
            if (txt.getId()==-1){
                ResultSet set = bd.executeInsert("INSERT INTO Texte SET "+values);
                // Assumes the insert always returns a generated key row.
                set.next();
                txt.setId(set.getInt(1));
            }else
                bd.execute("UPDATE Texte SET " + values + " WHERE idTexte=",
                        txt.getId());
            txt.setAllSaved();
        }
        return true;
    }
    
    /**
     * Supprime le texte-type de la base.
     * @param txt Texte à supprimer
     * @throws SQLException 
     */
    public static void supprimer(Texte txt) throws SQLException{
        if (txt.getId()==-1) return;
        try (LBaseDeDonnee bd = Ressources.getConnexion()){
            bd.executeInstruction("DELETE FROM Texte WHERE idTexte=",
                    txt.getId());
            // Clearing the saved flag lets a later sauver write the text again, but its ID is
            // kept, so that call updates rather than inserts.
            txt.setSaved(false);
        }
    }
    
    /**
     * Renvoie le nombre de textes types enregistrés en base
     * @return Nombre de textes
     * @throws SQLException 
     */
    public static int count() throws SQLException{
        return Enreg.count("Texte");
    }
}
