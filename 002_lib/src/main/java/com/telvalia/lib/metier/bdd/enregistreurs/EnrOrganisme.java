/*
 * Reads, lists, saves and deletes organismes in the Organisme table, together with their joined
 * Adresse, CnsTexte and Image rows. charger and getFor read rows into Organisme objects through
 * loadOrganisme, then loadAnnexes fetches edit settings, contacts and files over the same
 * connection. sauver first writes the address, consigne text and logo so their ids can go into the
 * Organisme row, then inserts or updates that row, rebuilds the OrganismeContact links in list
 * order and saves files. Public methods open their own connection from Ressources and close it
 * through try-with-resources, except the sauver overload that receives the caller's connection.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.exception.ExceptionSuppressionImpossible;
import com.telvalia.lib.metier.objets.Adresse;
import com.telvalia.lib.metier.objets.ConsigneTexte;
import com.telvalia.lib.metier.objets.Contact;
import com.telvalia.lib.metier.objets.EditAuto;
import com.telvalia.lib.metier.objets.ImageBD;
import com.telvalia.lib.metier.objets.Organisme;
import com.telvalia.lib.metier.objets.Site;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EnrOrganisme
{

    /**
     * Full load, the same as calling charger(org, true).
     */
    public static void charger(Organisme org) throws ExceptionEntreeInexistante, ExceptionChargementImpossible
    {
        charger(org, true);
    }

    /**
     * The id must already be set on org. loadOrganisme always fills the consigne text and logo.
     * allData only decides whether loadAnnexes also loads the edit settings, contacts and files.
     */
    public static void charger(Organisme org, boolean allData) throws ExceptionEntreeInexistante, ExceptionChargementImpossible
    {
        try (LBaseDeDonnee bd = Ressources.getConnexion())
        {
            ResultSet set = bd.executeInstruction("SELECT * FROM Organisme "
                    + "LEFT JOIN Adresse ON frAdresse=idAdresse "
                    + "LEFT JOIN CnsTexte ON frCnsTexte=idCnsTexte "
                    + "LEFT JOIN Image ON frImage=idImage "
                    + "WHERE idOrganisme=" + org.getId());
            if (set.next())
            {
                loadOrganisme(set, org, true);
                if(allData)
                    loadAnnexes(bd, org);
            }
            else
            {
                // The name is set to "???" before throwing, so a caller that catches the exception
                // is left with a visibly marked object.
                org.setNom("???");
                throw new ExceptionEntreeInexistante();
            }
        }
        catch (SQLException e)
        {
            throw new ExceptionChargementImpossible(e);
        }
    }

    /**
     * Obtient la liste des Organismes pour le Site donné
     *
     * @param s Site
     * @return Liste d'Organismes 
     * @throws SQLException
     * @throws ExceptionEntreeInexistante
     * @throws ExceptionChargementImpossible
     */
    public static List<Organisme> getFor(Site s) throws SQLException, ExceptionEntreeInexistante, ExceptionChargementImpossible
    {
        // Every row is read before any annexes are loaded, and loadAnnexes then runs once per
        // organisme on the same connection.
        ArrayList<Organisme> orgList = new ArrayList<>();
        try (LBaseDeDonnee bd = Ressources.getConnexion())
        {
            ResultSet set = bd.executeInstruction("SELECT * FROM Organisme "
                    + "LEFT JOIN Adresse ON frAdresse=idAdresse "
                    + "LEFT JOIN CnsTexte ON frCnsTexte=idCnsTexte "
                    + "LEFT JOIN Image ON frImage=idImage "
                    + "WHERE idOrganisme IN "
                    + "(SELECT frOrganisme FROM SiteOrganisme WHERE frSite=", s.getId(), ")");
            while (set.next())
            {
                Organisme org = new Organisme();
                loadOrganisme(set, org, true);
                orgList.add(org);
            }
            //TODO:contacts lots d'annexes dans 1 requete ??
            for(Organisme org:orgList)
                loadAnnexes(bd, org);
            // The query has no ORDER BY, so the list is sorted in memory with Organisme.compare.
            orgList.sort(Organisme::compare);
            return orgList;
        }
    }
    
    /**
     * The EditAuto is loaded only when it exists with a positive id, and contacts are always
     * loaded. SQL, I/O and class-loading errors are all wrapped into
     * ExceptionChargementImpossible.
     */
    private static void loadAnnexes(LBaseDeDonnee bd, Organisme org) throws ExceptionEntreeInexistante, ExceptionChargementImpossible
    {
        try
        {
            EditAuto e = org.getEditAuto();
            if (e != null && e.getId() > 0)
                EnrEditAuto.get(e);
            EnrContact.getFor(bd, org);
            // The organisme is marked saved after its contacts are loaded and before
            // EnrFichier.charger runs.
            org.setSaved(true);
            EnrFichier.charger(bd,org);
        }
        catch (SQLException | ClassNotFoundException | IOException e)
        {
            throw new ExceptionChargementImpossible(e);
        }
    }
    
    /**
     * Contacts are cleared first so a reused object does not keep an earlier list. The address is
     * always parsed when present, while consigne text and logo fields are read from the joined
     * columns only when allData is true; otherwise those objects hold just their ids.
     */
    private static void loadOrganisme(ResultSet set, Organisme o, boolean allData) throws SQLException, ExceptionEntreeInexistante, ExceptionChargementImpossible
    {
        o.getContacts().clear();
        // The id is read by position, because SELECT * over several joined tables makes a plain
        // column name ambiguous; column 1 belongs to Organisme.
        o.setId(set.getInt(1));
        o.setNom(set.getString("nom"));
        o.setType(Organisme.Type.getFor(set.getString("type")));
        // EnrAdresse reads the address fields from this same joined row, so no extra query is
        // made.
        o.setAdresse(new Adresse(set.getInt("frAdresse")));
        if (o.getAdresse().getId() != -1)
            EnrAdresse.charger(set, o.getAdresse());
        o.setConsigneTexte(new ConsigneTexte(set.getInt("frCnsTexte")));
        if (allData && o.getConsigneTexte().getId() != -1)
            EnrConsigneTexte.charger(set, o.getConsigneTexte());
        o.setLogo(new ImageBD(set.getInt("frImage")));
        if (allData && o.getLogo().getId() != -1)
            EnrImage.charger(set, o.getLogo());
        o.setSignal(Enreg.readBool(set.getString("signalRecep"), false));
        int idSig = set.getInt("frSignal");
        // getInt returns 0 for SQL NULL, so an empty column gives a null contact; an id of 1 is
        // also treated as no contact.
        o.setSignalCtc(idSig <= 1 ? null : new Contact(idSig));
        o.setSignalTxtMail(set.getInt("frTexteMail"));
        o.setSignalTxtSms(set.getInt("frTexteSms"));
        int idCtcEdi = set.getInt("frCtcEditAuto");
        o.setEditAutoCtc(idCtcEdi<=1?null:new Contact(idCtcEdi));
        int idEdi = set.getInt("frEditAuto");
        // When the id is 0 or less the EditAuto is left unchanged, so a reused object keeps its
        // former value.
        if(idEdi>0)
            o.setEditAuto(new EditAuto(idEdi));
        o.setEditAutoExcel(Enreg.readBool(set.getString("editAutoExcel"), false));        
    }

    /**
     * Returns false when nothing is written. An empty organisme is still marked fully saved, so
     * later calls skip it. Returns true after a write.
     */
    public static boolean sauver(Organisme o) throws ExceptionErreurEnregistrement
    {
        if(o.isEmpty())//Si Nom Vide alors on ne sauve pas
        {
            o.setAllSaved();
            return false;
        }
        if(o.isAllSaved())//Si déjà sauvé on ne sauve pas
            return false;
        try (LBaseDeDonnee bd = Ressources.getConnexion())
        {
            return sauver(o, bd);
        }
        catch(SQLException e)
        {
            throw new ExceptionErreurEnregistrement(e);
        }
    }

    /**
     * Efface l'organisme si il existe, ou ne fait rien si il n'existe pas
     *
     * @param o organisme à effacer
     * @return vrai si aucune erreur
     * @throws com.telvalia.lib.exception.ExceptionSuppressionImpossible Suppression impossible
     */
    public static boolean supprimer(Organisme o) throws ExceptionSuppressionImpossible
    {
        // An id of -1 was never stored, so there is nothing to delete and the call reports
        // success.
        if(o.getId()==-1)
            return true;
        try (LBaseDeDonnee bd = Ressources.getConnexion())
        {
            int compte = bd.execute("DELETE FROM organisme WHERE idOrganisme=",
                    String.valueOf(o.getId())).getUpdateCount();
            // A count of 0, meaning no row matched, returns false.
            return (compte==1 || compte==-1);// efface | deja efface
        }
        catch(SQLException err)
        {
            throw new ExceptionSuppressionImpossible(err);
        }
    }

    /**
     * Light listing: only Adresse is joined and loadOrganisme runs with allData false, so consigne
     * text and logo keep only their ids and no annexes are loaded. When sites is false, organismes
     * of type SITE are excluded.
     */
    public static List<Organisme> getAll(boolean sites) throws ExceptionChargementImpossible
    {
        ArrayList<Organisme> orgList = new ArrayList<>();
        try
        (LBaseDeDonnee bd = Ressources.getConnexion())
        {
            //TODO:utiliser les parametres SQL ?
            String filtre = sites?"":(" WHERE type!='"+Organisme.Type.SITE.code+"'");
            // With sites false the query ends "... LEFT JOIN Adresse ON frAdresse=idAdresse WHERE
            // type!='<SITE code>' ORDER BY type,nom".
            ResultSet set = bd.executeInstruction("SELECT * FROM Organisme "
                    + "LEFT JOIN Adresse ON frAdresse=idAdresse"+filtre+" ORDER BY type,nom");
            while(set.next())
            {
                Organisme org = new Organisme();
                loadOrganisme(set, org, false);
                orgList.add(org);
            }
            return orgList;
        }
        catch (SQLException | ExceptionEntreeInexistante e)
        {
            throw new ExceptionChargementImpossible(e);
        }
    }
    /**
     * Obtient les rattachements des organismes aux sites
     * @return pour chaque ID de site, la liste des ID des organismes rattachés
     * @throws SQLException 
     */
    public static Map<Integer,List<Integer>> getOrganismeSites() throws SQLException
    {
        // A TreeMap keeps the site ids in ascending order in the result.
        Map<Integer,List<Integer>> map = new TreeMap<>();
        try(LBaseDeDonnee bd = Ressources.getConnexion())
        {
            ResultSet set = bd.executeInstruction("SELECT frSite,"
                    + "frOrganisme FROM SiteOrganisme ORDER BY frSite");
            
            // A new list starts whenever frSite changes, so rows must come grouped by site; the
            // ORDER BY frSite keeps each site's rows together.
            int lastId=-1;  
            List<Integer> list = null;
            while(set.next())
            {
                int frSite = set.getInt(1);
                if(lastId!=frSite)
                {
                    lastId = frSite;
                    list = new ArrayList<>();
                    map.put(frSite,list);
                }
                list.add(set.getInt(2));
            }            
        }
        return map;
    }
    
    
    /**
     * Counts the SiteOrganisme links of the given organisme; -1 is returned only if the query
     * yields no row at all.
     */
    public static int countSites(int idOrg) throws SQLException
    {
        try(LBaseDeDonnee bd = Ressources.getConnexion())
        {
            //:TODO: Effacement dans Organisme... trigger à ajouter dans mysql ?
            ResultSet set = bd.executeInstruction("SELECT count(1) FROM "
                    + "SiteOrganisme where frOrganisme="+idOrg);
            if(set.next())
                return set.getInt(1);
        }
        return -1;
    }

    /**
     * Loads only id, type, name and address for each organisme of the given type code, with one
     * extra address query per row.
     */
    public static List<Organisme> getType(char type) throws ExceptionChargementImpossible
    {
        ArrayList<Organisme> orgList = new ArrayList<>();
        try
        (LBaseDeDonnee bd = Ressources.getConnexion())
        {
            ResultSet set = bd.executeInstruction("SELECT idOrganisme,type,nom,frAdresse"
                                                + " FROM organisme WHERE type='",Character.toString(type),"'");
            while(set.next())
            {
                Organisme org = new Organisme();
                org.setId(set.getInt(1));
                org.setType(Organisme.Type.getFor(set.getString(2)));
                org.setNom(set.getString(3));
                try
                {
                    org.setAdresse(new Adresse(set.getInt(4)));
                    EnrAdresse.charger(org.getAdresse());
                }
                catch(ExceptionEntreeInexistante e)
                {
                    // A missing address is replaced by an empty Adresse, so the row is still added
                    // to the list.
                    org.setAdresse(new Adresse());
                }
                orgList.add(org);
            }
            return orgList;
        }
        catch (SQLException err)
        {
            throw new ExceptionChargementImpossible(err);
        }
    }

    /**
     * Uses the caller's connection and does not close it. Dependent rows are saved first so their
     * ids can be written as foreign keys.
     */
    public static boolean sauver(Organisme o, LBaseDeDonnee bd) throws SQLException, ExceptionErreurEnregistrement
    {
        if(o.isAllSaved())//Si déjà sauvé on ne sauve pas
            return false;
        Adresse adr = o.getAdresse();
        //TODO:Tester getId()==-1
        int frAdr = -1;
        // The address id is used only when EnrAdresse.sauver returns true; otherwise -1 goes
        // through Enreg.writeId.
        if(adr!=null && EnrAdresse.sauver(o.getAdresse()))
            frAdr = o.getAdresse().getId();
        int frCns = EnrConsigneTexte.sauver(o.getConsigneTexte())?o.getConsigneTexte().getId():-1;
        // The logo's save result is ignored; its current id is always written into frImage.
        EnrImage.sauver(o.getLogo());
        String values = LBaseDeDonnee.escapeValues(
            "type='",String.valueOf(o.getType().code),
            "',nom='",o.getNom(),
            "',frAdresse="+Enreg.writeId(frAdr)
            +",frCnsTexte=",Enreg.writeId(frCns),
            ",frImage="+Enreg.writeId(o.getLogo().getId())
            +",signalRecep="+Enreg.writeBool(o.isSignal())
            +",frSignal="+Enreg.writeBaseId(o.getSignalCtc())
            +",frTexteMail="+Enreg.writeId(o.getSignalTxtMail())
            +",frTexteSms="+Enreg.writeId(o.getSignalTxtSms())
            +",frCtcEditAuto="+Enreg.writeBaseId(o.getEditAutoCtc())
            +",frEditAuto="+Enreg.writeBaseId(o.getEditAuto())
            +",editAutoExcel="+Enreg.writeBool(o.getEditAutoExcel()));
        // -1 marks a new organisme. The generated key from the INSERT is stored on the object
        // before the contact links and files below use o.getId().
        if(o.getId()==-1)
        {
            ResultSet set = bd.executeInsert("INSERT INTO Organisme SET "+values);
            set.next();
            o.setId(set.getInt(1));
        }
        else
            bd.execute("UPDATE Organisme SET "+values+" WHERE idOrganisme=",o.getId());

        // Only contacts whose save returns true are linked again after the old links are deleted.
        ArrayList<Contact> liste = new ArrayList<>();
        for(Contact c:o.getContacts())
        {
            if(EnrContact.sauver(c,bd))
                liste.add(c);
        }
        //On efface les liens organisme contact
        bd.execute("DELETE FROM OrganismeContact WHERE frOrganisme=",o.getId());
        //On rajoute les contacts existants sauvés
        int nbrCtc = liste.size();
        // Ordre is the position in the list plus one. For example, contacts 7 and 9 saved for
        // organisme 5 append "(5,1,7)," and "(5,2,9),", and prepareRemoveLast is then called
        // before execution.
        if(nbrCtc>0)
        {
            bd.prepare("INSERT INTO OrganismeContact (frOrganisme, Ordre, frContact) VALUES ");
            for(int i = 0;i<nbrCtc;i++)
            {
                Contact c = liste.get(i);
                bd.prepare('('+String.valueOf(o.getId())+','+(i+1)+','+c.getId()+"),");
            }
            bd.prepareRemoveLast();
            bd.executePrepared();
        }
        // Files are saved last, once the organisme id is known.
        EnrFichier.sauver(bd, o);

        // After this, later sauver calls return false without writing until the object changes.
        o.setAllSaved();//on a tout sauvé
        return true;
    }
}
