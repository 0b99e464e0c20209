package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.exception.ExceptionSuppressionImpossible;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.ConsigneTexte;
import com.telvalia.lib.metier.objets.Contact;
import com.telvalia.lib.metier.objets.Ferie;
import com.telvalia.lib.metier.objets.Numero;
import com.telvalia.lib.metier.objets.ObjetBaseId;
import com.telvalia.lib.metier.objets.Organisme;
import com.telvalia.lib.metier.objets.Parc;
import com.telvalia.lib.metier.objets.Site;
import com.telvalia.lib.metier.objets.Transmetteur;
import com.telvalia.lib.metier.objets.TypeSite;
import com.telvalia.lib.util.LString;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Gestionnaire d'enregistrements liés aux sites
 */
public class EnrSite {
    
    /**
     * Charge les données du site en base, y compris les organismes associés.
     * Ce chargement ne lit pas les notes du site.
     * @param site Site à charger, avec son numéro ou son ID renseigné
     * @throws ExceptionEntreeInexistante L'ID ou le numéro du site n'existe pas
     * @throws ExceptionChargementImpossible Erreur dans la bdd
     * @throws ExceptionValeurInvalide 
     */
    public static void charger(Site site) throws ExceptionEntreeInexistante, 
            ExceptionChargementImpossible, ExceptionValeurInvalide {
        charger(site, true);
    }
    
    /**
     * Idem charger(site) en déterminant si les sous-éléments sont chargés
     * @param site Site à charger
     * @param allData Si vrai, charge aussi les organismes, le parc, le type de
     * site et le férié
     * @throws ExceptionEntreeInexistante
     * @throws ExceptionChargementImpossible
     * @throws ExceptionValeurInvalide 
     */
    public static void charger(Site site, boolean allData) 
            throws ExceptionEntreeInexistante, ExceptionChargementImpossible, 
            ExceptionValeurInvalide {
        try (LBaseDeDonnee bd = Ressources.getConnexion()){
            // The ID takes precedence over the number; -1 means no ID, so the site is then looked
            // up by its escaped number.
            String where = site.getId()!=-1 ? "idSite=" + site.getId()
                    : LBaseDeDonnee.escapeValues("Numero='", site.getNumero(), "'");
            ResultSet set = bd.executeInstruction("SELECT * FROM Site LEFT JOIN "
                    + "Parc ON frParc=idParc LEFT JOIN TypeSite"
                    + " ON frTypeSite=idTypeSite WHERE " + where);
            // A missing row leaves "???" as the name so callers displaying the site still show
            // something after catching the exception.
            if (!set.next()){
                site.setNom("???");
                throw new ExceptionEntreeInexistante();
            }
            site.setId(set.getInt("idSite"));
            site.setNumero(set.getString("numero"));
            site.setParc(new Parc(set.getInt("frParc")));
            site.setTypeSite(new TypeSite(set.getInt("frTypeSite")));
            site.setFerie(new Ferie(set.getInt("frFerie")));
            site.setNumAcquit(set.getInt("numAcquit"));
            site.setCodeCompta(set.getString("codeCompta"));
            site.setDateRaccord(set.getTimestamp("raccordement"));
            site.setDateResil(set.getTimestamp("resiliation"));
            site.setNumCles(set.getString("numCle"));
            site.setNotes(new ConsigneTexte(set.getInt("frCnsTexte")));
            // Organism data is loaded even when allData is false; only the linked organism list,
            // park, site type and holiday are skipped.
            EnrOrganisme.charger(site);
            if (!allData) return;
            site.setOrganismes(EnrOrganisme.getFor(site));
            //Chargement du type de site, du parc et de la ferie de façon safe
            try {
                // The park and site type are read from the same joined row, so this must run
                // before the connection and result set are closed.
                EnrParc.charger(set, site.getParc());
            }catch (Exception err){
                site.setParc(new Parc());
            }
            try {
                EnrTypeSite.charger(set, site.getTypeSite());
            }catch (Exception err){
                site.setTypeSite(new TypeSite());
            }
            try {
                EnrFerie.charger(site.getFerie());
            }catch (ExceptionEntreeInexistante | SQLException err){
                site.setFerie(new Ferie());
            }
        }catch (SQLException err){
            Ressources.getLogger().log(Level.SEVERE, 
                    "Erreur en chargement site", err);
            throw new ExceptionChargementImpossible(err);
        }
        // Only reached when the row was found and no SQL error occurred; an early return for
        // allData false skips this flag.
        site.setSaved(true);
    }

    /**
     * Charge les notes du site passé en paramètre
     * @param site Site à charger
     * @throws ExceptionEntreeInexistante
     * @throws ExceptionChargementImpossible 
     */
    public static void chargerNotes(Site site) throws ExceptionEntreeInexistante, 
            ExceptionChargementImpossible {
        // An ID of 0 or less means the site has no notes, so nothing is queried.
        if (site.getNotes().getId()>0)
            EnrConsigneTexte.charger(site.getNotes());
    }
    
    /**
     * Enregistre le site et ses informations associées
     * @param site Site à sauver
     * @throws ExceptionErreurEnregistrement Problème lors d'un enregistrement
     * en base de données
     */
    public static void sauver(Site site) throws ExceptionErreurEnregistrement {
        // An empty site is silently ignored: nothing is written and saved flags stay unchanged.
        if (site.isEmpty()) return;
        //Enregistre les organismes non vides et retire les vides
        Iterator<Organisme> iOrg = site.getOrganismes().iterator();
        while (iOrg.hasNext()){
            Organisme o = iOrg.next();
            if (o.isEmpty()) iOrg.remove();
            else EnrOrganisme.sauver(o);
        }
        try (LBaseDeDonnee bd = Ressources.getConnexion()){
            // The note ID is stored only when EnrConsigneTexte.sauver returns true; otherwise -1
            // is written.
            int frCns = EnrConsigneTexte.sauver(site.getNotes()) ? 
                    site.getNotes().getId() : -1;
            EnrOrganisme.sauver(site, bd);
            String values = LBaseDeDonnee.escapeValues("numero='", site.getNumero(),
                    "',frParc=" + Enreg.writeBaseId(site.getParc()) + 
                    ",frTypeSite="+Enreg.writeBaseId(site.getTypeSite()) + 
                    ",frFerie=" + Enreg.writeBaseId(site.getFerie()) +
                    ",numAcquit=" + site.getNumAcquit() +
                    ",codeCompta='", site.getCodeCompta(), 
                    "',numCle='", site.getNumCles(),
                    "',raccordement=" + Enreg.sqlDate(site.getDateRaccord()) +
                    ",resiliation=" + Enreg.sqlDate(site.getDateResil())
                            + ",frCnsTexte=" + Enreg.writeId(frCns));
            // Update first; if no row changed, the site is inserted with its current ID. An
            // unchanged row may also report 0 updates and so trigger the insert.
            if (bd.execute("UPDATE Site SET " + values + " WHERE idSite=",
                    Integer.valueOf(site.getId())).getUpdateCount()!=1){
                bd.executeInsert("INSERT INTO Site SET " + values
                        + ", idSite=", site.getId());
            }
        }catch (SQLException e){
            throw new ExceptionErreurEnregistrement(e);
        }
        //Ajout des organismes associés au site
        try (LBaseDeDonnee bd = Ressources.getConnexion()){
            // All links are deleted first, so the site ends with exactly the organisms currently
            // in its list.
            bd.execute("DELETE FROM SiteOrganisme WHERE frSite=", site.getId());
            if (!site.getOrganismes().isEmpty()){
                bd.prepare("INSERT INTO SiteOrganisme (frSite, frOrganisme) "
                        + "VALUES ");
                for (Organisme o : site.getOrganismes()){
                    bd.prepare("("); 
                    bd.prepareEscape(site.getId());
                    bd.prepare(","); 
                    bd.prepareEscape(o.getId());
                    bd.prepare("),");
                }
                // Drops the trailing comma from the last "(site,org)," group, e.g. "(5,3),(5,8),"
                // becomes "(5,3),(5,8)".
                bd.prepareRemoveLast();
                bd.executePrepared();
            }
        }catch (SQLException e){
            // Unlike the first block, the SQL cause is not attached here.
            throw new ExceptionErreurEnregistrement();
        }
        //Sauvegarde l'état
        site.setAllSaved();
    }
    
    /**
     * Supprime le site et ses organismes associés
     * @param site Site à supprimer
     * @return Résultat de la suppression des organismes, faux si le site n'a
     * pas d'ID
     * @throws ExceptionSuppressionImpossible En cas d'erreur de suppression 
     * en base de données
     */
    public static boolean supprimer(Site site) 
            throws ExceptionSuppressionImpossible {
        // A site never saved has no row to delete.
        if (site.getId()==-1) return false;
        try (LBaseDeDonnee bd = Ressources.getConnexion()){
            bd.execute("DELETE FROM Site WHERE idSite=", site.getId(),
                    " /*numero='" + String.valueOf(site.getNumero())
                            .replace("*/", "* /") + "'*/");
        }catch (SQLException e){
            throw new ExceptionSuppressionImpossible(e);
        }
        // The organisms are deleted only after the site row is deleted successfully.
        return EnrOrganisme.supprimer(site);
    }
    
    /**
     * Renvoie si le numéro de site existe ou non
     * @param numSite Numéro de site
     * @return Vrai si le site existe, faux sinon
     * @throws ExceptionChargementImpossible Erreur de base de données
     */
    public static boolean exists(String numSite) 
            throws ExceptionChargementImpossible{
        try (LBaseDeDonnee bd = Ressources.getConnexion()){
            return bd.executeInstruction("SELECT Numero FROM Site WHERE "
                    + "Numero='", numSite, "'").next();
        }catch (SQLException err){
            throw new ExceptionChargementImpossible(err);
        }
    }
    
    /**
     * Renvoie tous les sites
     * @param all Si true, charge aussi les sites sans adresse
     * @return Liste de tous les sites
     * @throws ExceptionChargementImpossible 
     */
    public static List<Site> getAllLight(boolean all) 
            throws ExceptionChargementImpossible {
        // With all, the left join keeps sites without an address; otherwise the inner join drops
        // them. The site and its organism share the same ID.
        String select = all ? "SELECT * FROM Site,Organisme "
                + "LEFT JOIN Adresse ON frAdresse=idAdresse WHERE idOrganisme=idSite"
                : "SELECT * FROM Site,Organisme,Adresse WHERE " +
                    "idOrganisme=idSite AND idAdresse=frAdresse";
        return loadSitesLight(select);
    }
    
    /**
     * Renvoie tous les sites dans une forme peu lourde, avec leurs organismes
     * et leurs contacts.
     * @return Liste des sites
     * @throws Exception Erreur de chargement des sites et des autres éléments
     */
    public static List<Site> getAllMixed() throws Exception{
        // Maps a site ID to the IDs of its linked organisms.
        Map<Integer, List<Integer>> siteOrganismes = 
                EnrOrganisme.getOrganismeSites();
        Map<Integer, List<Integer>> mapOrgCtc = new TreeMap<>();
        List<Site> sites = getAllLight(true);
        List<Organisme> organismes = EnrOrganisme.getAll(false);
        // Fills mapOrgCtc with contact IDs per organism; the site's own organism shares its ID, so
        // it is looked up by site ID.
        List<Contact> contacts = EnrContact.getAll(mapOrgCtc);
        Contact rechCtc = new Contact();
        ObjetBaseId.CompareId comparId = new ObjetBaseId.CompareId();
        for (Site s : sites){
            List<Integer> orgs = siteOrganismes.get(s.getId());
            if (orgs!=null){
                for (int num : orgs){
                    // Linear scan for each organism ID, so the cost grows with sites times links
                    // times organisms.
                    for (Organisme o : organismes){
                        if (num==o.getId())
                            s.getOrganismes().add(o);
                    }
                }
            }
            List<Contact> ctc = new ArrayList<>();
            List<Integer> numCtc = mapOrgCtc.get(s.getId());
            if (numCtc!=null){
                for (int no : numCtc){
                    rechCtc.setId(no);
                    // Binary search assumes contacts is sorted by ID, the order CompareId uses.
                    int idx = Collections.binarySearch(contacts, 
                            rechCtc, comparId);
                    if (idx>=0)
                        ctc.add(contacts.get(idx));
                }
            }
            s.setContacts(ctc);
        }
        return sites;
    }
    /**
     * Donne tous les sites qui correspondent à un certain critère
     * @param deb Numéro de site de début (peut être null)
     * @param fin Numéro de site de fin (peut être null)
     * @param nom Nom d'organisme (peut être null)
     * @param organisme Numéro de l'organisme lié au site
     * @param parc ID du parc des sites à rechercher
     * @return Liste des sites correspondants aux critères ou tous si ceux-ci sont
     * vides
     * @throws ExceptionChargementImpossible Erreur de chargement en bdd
     */
    public static List<Site> getAllLight(String deb, String fin, String nom, 
            int organisme, int parc) throws ExceptionChargementImpossible{
        String where = "WHERE idOrganisme=idSite ";
        if (deb!=null)
            where += LBaseDeDonnee.escapeValues(
                    " AND LPAD(Site.numero,10,'0')>=LPAD('", deb, "',10,'0')");
        if (fin!=null)
            where += LBaseDeDonnee.escapeValues(
                    " AND LPAD(Site.numero,10,'0')<=LPAD('", fin, "',10,'0')");
        if (!LString.isEmpty(nom))
            where += LBaseDeDonnee.escapeValues(
                    " AND Organisme.nom LIKE '%", nom, "%'");
        // Values below 1 disable the organism filter; the same applies to parc.
        if (organisme>=1)
            where += " AND idSite IN (SELECT frSite FROM SiteOrganisme "
                    + "WHERE frOrganisme="+organisme+")"; 
        if (parc>=1)
            where += " AND frParc=" + parc;
        return loadSitesLight("SELECT * FROM Site,Organisme LEFT JOIN "
                + "Adresse ON frAdresse=idAdresse " + where);
    }
    /**
     * Charge la liste des sites retournée par la requête
     * @param reqSql Requête SQL à effectuer qui sélectionne uniquement des
     * sites
     * @return Liste des sites correspondants
     * @throws ExceptionChargementImpossible Erreur dans la requête en base
     */
    private static List<Site> loadSitesLight(String reqSql) 
            throws ExceptionChargementImpossible {
        List<Site> sites = new ArrayList<>();
        try (LBaseDeDonnee bd = Ressources.getConnexion()){
            ResultSet set = bd.executeInstruction(reqSql);
            while (set.next()){
                Site s  = loadLight(set);
                s.setAdresse(EnrAdresse.loadFrom(set));
                sites.add(s);
            }
        }catch (SQLException e){
            throw new ExceptionChargementImpossible(e);
        }
        return sites;
    }
    
    /**
     * Charge la partie légère d'un site depuis la ligne courante d'un ResultSet
     * @param set ResultSet à charger
     * @return La partie légère du site 
     * @throws SQLException 
     */
    private static Site loadLight(ResultSet set) throws SQLException{
        Site s = new Site(set.getInt("idSite"));
        // Column labels are qualified by table because both Site and Organisme are in the joined
        // row.
        s.setNumero(set.getString("site.numero"));
        s.setNom(set.getString("organisme.nom"));
        s.setParc( new Parc(set.getInt("frParc")));
        s.setTypeSite( new TypeSite(set.getInt("frTypeSite")));
        s.setFerie( new Ferie(set.getInt("frFerie")));
        s.setNumCles(set.getString("numCle"));
        s.setCodeCompta(set.getString("codeCompta"));
        s.setDateRaccord(set.getTimestamp("raccordement"));
        s.setDateResil(set.getTimestamp("resiliation"));
        s.setNumAcquit(set.getInt("numAcquit"));
        return s;
    }
    
    /**
     * Duplique le site avec les informations nécessaires
     * @param site Le site à copier
     * @param newNum Un nouveau numéro de site
     * @param newNom Un nouveau nom de site
     * @param copieOrg Liste indiquant si l'organisme doit être copié dans 
     * le nouveau site (même indice que dans site.getOrganisme())
     * @param listTra Liste des transmetteurs à copier dans le nouveau site
     * @throws ExceptionErreurEnregistrement Problème de copie
     */
    public static void copieSite(Site site, String newNum, String newNom,
            List<Boolean> copieOrg, List<Transmetteur> listTra) 
            throws ExceptionErreurEnregistrement{
        //Préparation du site
        site.setSaved(false);
        // An ID of -1 makes sauver insert a new row instead of overwriting the source site.
        site.setId(-1);
        site.setNumero(newNum);
        site.setNom(newNom);
        //Reset l'adresse postale
        site.getAdresse().setId(-1);
        site.getAdresse().setSaved(false);
        //Enlève la note
        site.getConsigneTexte().setId(-1);
        site.getConsigneTexte().setSaved(false);
        //Repart à zéro avec le logo
        site.getLogo().setId(-1);
        site.getLogo().setSaved(false);
        // Old and new link IDs are matched by position, so both loops must walk contacts and links
        // in the same order.
        List<Integer> idAncien = new ArrayList<>();
        List<Integer> idNouveau = new ArrayList<>();
        for (Contact c : site.getContacts()){
            c.setSaved(false);
            c.setId(-1);
            for (Numero l : c.getLiens()){
                // The old ID is recorded before it is reset to -1.
                idAncien.add(l.getId());
                l.setSaved(false);
                l.setId(-1);
            }
        }
        //Ne prend que les organismes qu'on veut
        List<Organisme> newOrg = new ArrayList<>();
        for (int i=0; i<site.getOrganismes().size(); i++){
            Organisme o = site.getOrganismes().get(i);
            // copieOrg must have at least as many entries as the organism list; null copies every
            // organism.
            if (copieOrg==null || copieOrg.get(i))
                newOrg.add(o);
        }
        site.setOrganismes(newOrg);
        sauver(site);
        //Copie les transmetteurs du site
        for (Contact c : site.getContacts()){
            for (Numero l : c.getLiens()){
                // These IDs are read after sauver, which is expected to have assigned new IDs.
                idNouveau.add(l.getId());
            }
        }
        // Maps each old link ID to its copy, so transmitters can be pointed at the new site's
        // contacts.
        Map<Integer, Integer> mapContact = new TreeMap<>();
        for (int i=0; i<idAncien.size(); i++){
            mapContact.put(idAncien.get(i), idNouveau.get(i));
        }
        for (Transmetteur t : listTra){
            EnrTransmetteur.copie(t, mapContact);
            t.setSite(site);
            EnrTransmetteur.sauver(t);
        }
    }
    
    /**
     * Renvoie le nombre total de sites
     * @param resil Si faux, compte uniquement les sites non résiliés
     * @return Nombre de sites enregistrés réels
     * @throws SQLException Erreur dans la bdd
     */
    public static int count(boolean resil) throws SQLException{
        try (LBaseDeDonnee bd = Ressources.getConnexion()){
            String requ = "SELECT COUNT(1) FROM Site";
            if (!resil) requ += " WHERE resiliation IS NULL OR resiliation>NOW()";
            ResultSet set = bd.executeInstruction(requ);
            if (!set.next()) return 0;
            // The total is reduced by 2, so a table with 10 matching rows returns 8.
            return set.getInt(1)-2;
        }
    }
}
