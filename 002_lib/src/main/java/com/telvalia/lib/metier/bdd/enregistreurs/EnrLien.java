/*
 * Reads, writes and deletes contact links (type, value, comment) in the Lien table, and finds the
 * organisation owning a given number. An id of -1 marks a link not yet stored: sauver inserts it
 * and takes the generated id, otherwise it updates the row, and supprimer sets the id back to -1.
 * updateLiens keeps the table in step with a contact's link list: it deletes rows missing from the
 * list, then saves each listed link on the caller's connection.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.metier.objets.Contact;
import com.telvalia.lib.metier.objets.Lien;
import com.telvalia.lib.metier.objets.Numero;
import com.telvalia.lib.metier.objets.Organisme;
import com.telvalia.lib.metier.objets.Site;
import com.telvalia.lib.metier.objets.TypeLien;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class EnrLien {

    //Chargement depuis la base----------------------------------------------------------------------

    
    public static void charger(Numero l) throws ExceptionEntreeInexistante, ExceptionChargementImpossible {
        // The parent is set to a Contact that carries only its id. A missing row throws
        // ExceptionEntreeInexistante, and SQL errors are wrapped in ExceptionChargementImpossible.
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction("SELECT idLien,frContact,type,valeur,commentaire FROM Lien WHERE idLien='", l.getId(), "'");
            if( ! set.next())
                throw new ExceptionEntreeInexistante();
            l.setId(set.getInt(1));
            l.setParent(new Contact(set.getInt(2)));
            l.setType(TypeLien.getFor(set.getString(3)));
            l.setValeur(set.getString(4));
            l.setCommentaire(set.getString(5));
            l.setSaved(true);
        } catch (SQLException e) {
            throw new ExceptionChargementImpossible(e);
        }
    }

    //Enregistrement et suppression du lien----------------------------------------------------------
    
    public static void sauver(Numero l) throws SQLException {
        // Empty links are not written at all.
        if(l.isEmpty())
            return;
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            sauver(l, bd);
        }
    }
    
    /**
     * Package-level variant that reuses the caller's connection, as updateLiens does.
     */
    static void sauver(Numero l, LBaseDeDonnee bd) throws SQLException {
        if(l.getId() == -1) {
            ResultSet set =
                    bd.executeInsert(
                            "INSERT INTO Lien (frContact,type,valeur,commentaire) VALUES (",
                            l.getParent().getId(),
                            ",'",
                            l.getType().getCode(),
                            "','",
                            l.getValeur(),
                            "','",
                            l.getCommentaire(),
                            "')"
                            );
            // The result set returned by executeInsert is read for the new id.
            set.next();
            l.setId(set.getInt(1));
        } else
            bd.executeInsert(	"UPDATE Lien SET frContact=",
                    l.getParent().getId(),
                    ",type='",
                    l.getType().getCode(),
                    "',valeur='",
                    l.getValeur(),
                    "',commentaire='",
                    l.getCommentaire(),
                    "' WHERE idLien=",
                    l.getId()
                    );
        l.setAllSaved();
    }

    public static void supprimer(Numero l) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // A link never stored (id -1) is left untouched. After deletion its id returns to -1,
            // so a later sauver inserts it again.
            if(l.getId() != -1) {
                bd.execute("DELETE FROM Lien WHERE idLien=", l.getId());
                l.setId(-1);
                l.setSaved(false);
            }
        }
    }
    
    public static void supprimerFor(Contact c) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            bd.execute("DELETE FROM Lien WHERE frContact=", c.getId());
        }
    }
    
    /**
     * Each row becomes a Lien whose parent is the given contact object; the list is empty when the
     * contact has no links.
     */
    public static List<Numero> getLiensFor(Contact c) throws SQLException {
        List<Numero> liens = new LinkedList<>();
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction("SELECT idLien,type,valeur,commentaire FROM Lien WHERE frContact='", c.getId(), "'");
            while(set.next())
                liens.add(new Lien(set.getInt(1), c, TypeLien.getFor(set.getString(2)), set.getString(3), set.getString(4)));
        }
        return liens;
    }
    
    public static void updateLiens(Contact c, LBaseDeDonnee bd) throws SQLException {
        // Stored ids that match none of the contact's links are collected during the scan and
        // deleted afterwards. For example, stored ids 4 and 7, with a list holding 4 and a new
        // link with id -1, delete 7, update 4 and insert the new link.
        ResultSet set = bd.executeInstruction("SELECT idLien FROM Lien WHERE frContact='", c.getId(), "'");
        List<Integer> suppressions = new LinkedList<>();
        while(set.next()) {
            int id = set.getInt(1);
            boolean trouve = false;
            for(Numero l : c.getLiens())
                if(l.getId() == id){
                    trouve = true;
                    break;
                }
            if(trouve)
                continue;
            suppressions.add(id);
        }
        for(int id : suppressions)
            bd.execute("DELETE FROM Lien WHERE idLien=", id);
        //Liens existants et nouveaux
        for(Numero l : c.getLiens())
            sauver(l, bd);
    }

    /**
     * Returns the organisation of the first contact holding a matching link, or null. For a vocal
     * type, any vocal type matches, and the value is compared through the regular expression from
     * Enreg.getPhoneRegExpSQL. Other types need the same type code and the exact value.
     */
    public static Organisme rechercheNumero(TypeLien type, String valeur) throws Exception {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            String where;
            if(type.isVocal()) {
                String types = "";
                // Concatenates the codes of every vocal type; LOCATE then accepts any row whose
                // type code occurs in that string.
                for(TypeLien tl : TypeLien.values())
                    if(tl.isVocal())
                        types += tl.getCode();
                where = "LOCATE(type,'" + types + "')>0 AND valeur REGEXP '^" + Enreg.getPhoneRegExpSQL(valeur) + "$'";
            } else
                where = "type='" + type.getCode() + "' AND valeur='" + LBaseDeDonnee.escape(valeur) + "'";
            // LIMIT 1 keeps a single organisation and contact pair even when several contacts
            // match.
            ResultSet set = bd.executeInstruction("SELECT frOrganisme,frContact FROM organismecontact where frContact IN (SELECT frContact FROM atlant.lien where " + where + ") LIMIT 1");
            if( ! set.next())
                return null;
            Organisme org = new Organisme(set.getInt(1));
            Contact ctc = new Contact(set.getInt(2));
            org.addContact(ctc);
            EnrOrganisme.charger(org, false);
            // A SITE organisation is reloaded as a Site, and that Site is what gets returned.
            if(org.getType() == Organisme.Type.SITE) {
                Site site = new Site(org.getId());
                EnrSite.charger(site, false);
                org = site;
            }
            // The matched contact, so far known only by its id, is loaded in full.
            EnrContact.charger(ctc);
            // A site already holds its contacts, loaded by EnrSite.charger.
            if(!(org instanceof Site))
                org.addContact(ctc);
            return org;
        }
    }

}
