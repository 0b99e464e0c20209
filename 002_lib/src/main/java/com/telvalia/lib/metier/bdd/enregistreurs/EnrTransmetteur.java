/*
 * Reads and writes transmitter rows of the Trans table and maps them onto Transmetteur objects,
 * with every query running on its own connection from Ressources. Every detailed read goes through
 * loadFields, which consumes one row per call; with the annex flag set, it also pulls in the site,
 * the model transmitter, entities, codes and plans through the other Enr classes. Saving writes
 * the standard consigne page before the Trans row, whose frPageConsigne column refers to it.
 * Codes, entities and plans come after sauverTrans, which gives a new transmitter its generated
 * id. The only shared state is a static cache of the GLOBAL transmitter id, and copie resets ids
 * so that a later sauver inserts a duplicate.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.exception.ExceptionSuppressionImpossible;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.Blocage;
import com.telvalia.lib.metier.objets.Code;
import com.telvalia.lib.metier.objets.Horaire;
import com.telvalia.lib.metier.objets.HoraireJour;
import com.telvalia.lib.metier.objets.LigneConsigne;
import com.telvalia.lib.metier.objets.Numero;
import com.telvalia.lib.metier.objets.ObjetBaseId;
import com.telvalia.lib.metier.objets.PageConsigne;
import com.telvalia.lib.metier.objets.Plan;
import com.telvalia.lib.metier.objets.Protocole;
import com.telvalia.lib.metier.objets.Site;
import com.telvalia.lib.metier.objets.TransEntite;
import com.telvalia.lib.metier.objets.Transmetteur;
import com.telvalia.lib.util.LString;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnrTransmetteur {

    /**
     * Cached id of the transmitter numbered GLOBAL, where 0 means not looked up yet; when the row
     * is missing, getId yields -1, which is cached too, so the lookup runs once either way.
     */
    private static int cacheGlobalId = 0;

    /**
     * Full load, including site, model, entities, codes and plans.
     */
    public static void charger(Transmetteur trans) throws ExceptionEntreeInexistante, ExceptionChargementImpossible {
        charger(trans, true);
    }

    /**
     * Charger un transmetteur depuis la BDD
     *
     * @param trans
     * @param allData
     * @throws ExceptionEntreeInexistante
     * @throws ExceptionChargementImpossible
     */
    public static void charger(Transmetteur trans, boolean allData) throws ExceptionEntreeInexistante, ExceptionChargementImpossible {

        String where;
        // A known id wins over the number, and -1 marks an unsaved transmitter; with neither, the
        // name is set to "???" and the method throws without querying.
        if (trans.getId() != -1) {
            where = "idTrans=" + trans.getId();
        } else if (trans.getNumero().isEmpty()) {
            trans.setNom("???");   // Pour l'affichage
            throw new ExceptionEntreeInexistante();
        } else {
            where = LBaseDeDonnee.escapeValues("numero='", trans.getNumero(), "'");
        }

        // Only SQLException and ExceptionValeurInvalide are wrapped into
        // ExceptionChargementImpossible here; a missing row surfaces as
        // ExceptionEntreeInexistante.
        try {
            try (LBaseDeDonnee bd = Ressources.getConnexion()) {
                // loadFields reads just the first row, so if several rows share a number, only the
                // first one returned is loaded.
                ResultSet set = bd.executeInstruction("SELECT * FROM Trans WHERE " + where);
                if (!loadFields(set, trans, allData)) {
                    throw new ExceptionEntreeInexistante();
                }
            }
        } catch (SQLException | ExceptionValeurInvalide e) {
            throw new ExceptionChargementImpossible(e);
        }
    }

    /**
     * The order matters: the standard page is saved before the Trans row that stores its id, and
     * codes, entities and plans are saved after it. setSaved runs only if every step succeeds; an
     * SQLException at any step becomes ExceptionErreurEnregistrement.
     */
    public static void sauver(Transmetteur tra) throws ExceptionErreurEnregistrement {
        try {
            PageConsigne std = tra.getCnsStandard(false);
            // An empty standard page is not written.
            if (!std.isEmpty()) {
                EnrPageConsigne.sauver(std);
            }
            sauverTrans(tra);
            EnrCode.updateCodes(tra);
            EnrTransEntite.sauverAll(tra, tra.getEntites());
            EnrPlan.sauverAll(tra);
            tra.setSaved(true);
        } catch (SQLException err) {
            throw new ExceptionErreurEnregistrement(err);
        }
    }

    public static void sauverTrans(Transmetteur tra) throws SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // A model never points to another model, and a transmitter without a model gets -1.
            int modeleId = !tra.isModele() && (tra.getTransModele() != null) ? tra.getTransModele().getId() : -1;
            // One SET clause serves both INSERT and UPDATE; only numero and nom go through
            // escapeValues, while the other values are enum codes and ids concatenated directly.
            String values = LBaseDeDonnee.escapeValues("Numero='", tra.getNumero(), "',nom='", tra.getNom(), "',blocage='" + tra.getBlocage().getCode() + "',frSite=" + Enreg.writeBaseId(tra.getSite()) + ",frProtocole=" + tra.getProtocole().getId() + ",modele='" + tra.getModele().getCode() + "',frTransModele=" + Enreg.writeId(modeleId) + ",frTransFusion=" + Enreg.writeId(tra.getTransFusionId()) + ",frPageConsigne=" + Enreg.writeBaseId(tra.getCnsStandard(false)) + ",testRecale='" + tra.getTestRecale().getCode() + "'");
            // Id -1 means a new row, and the generated key is read from the first column of the
            // insert result and written back to the object.
            if (tra.getId() == -1) {
                ResultSet set = bd.executeInsert("INSERT INTO Trans SET " + values);
                set.next();
                tra.setId(set.getInt(1));
            } else {
                bd.execute("UPDATE Trans SET " + values + " WHERE idTrans=", tra.getId());
            }
        }
    }

    /**
     * Enregistre une liste de transmetteurs pour un site donné. Les
     * transmetteurs qui avaient été sauvegardés à ce site et qui ne figure pas
     * dans la liste sont supprimés.
     */
    public static void sauver(List<Transmetteur> transmetteurs, Site site) throws ExceptionSuppressionImpossible, ExceptionErreurEnregistrement {
        // Each transmitter is saved first so a new one has its id before being excluded. For site
        // 12 with transmitters 5 and 8 this gives "DELETE FROM Trans WHERE frSite=12 AND
        // idTrans!=5 AND idTrans!=8". An empty list deletes every transmitter of the site.
        StringBuffer sb = new StringBuffer();
        for (Transmetteur t : transmetteurs) {
            t.setSite(site);
            sauver(t);
            sb.append(" AND idTrans!=");
            sb.append(t.getId());
        }
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            bd.execute("DELETE FROM Trans WHERE frSite=", site.getId(), sb);
        } catch (SQLException e) {
            throw new ExceptionSuppressionImpossible(e);
        }
    }

    public static void supprimer(Transmetteur t) throws ExceptionSuppressionImpossible {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // Deletes only the Trans row by id; dependent rows are not touched here.
            bd.executeInstruction("DELETE FROM Trans WHERE idTrans=" + t.getId());
        } catch (SQLException e) {
            throw new ExceptionSuppressionImpossible(e);
        }
    }

    // ---------------------------------------------------------------------------
    // Liste des transmetteurs d'un site
    public static List<Transmetteur> getFor(Site s, boolean anx) throws ExceptionEntreeInexistante, ExceptionChargementImpossible {
        // An unsaved site cannot own rows, so it is rejected without a query.
        if (s.getId() == -1) {
            throw new ExceptionEntreeInexistante();
        }
        List<Transmetteur> lstTrans = getFor("frSite=" + s.getId(), anx);
        for (Transmetteur tra : lstTrans) {
            // Replaces the Site objects built by loadFields with the caller's instance, so all
            // transmitters share it.
            tra.setSite(s); // Lien réciproque
        }
        return lstTrans;
    }

    public static List<Transmetteur> getForSorted(Site s, boolean anx) throws ExceptionEntreeInexistante, ExceptionChargementImpossible {
        List<Transmetteur> lstTrans = getFor(s, anx);
        // Sorts in place by number through Transmetteur.compare.
        lstTrans.sort((Transmetteur t1, Transmetteur t2) -> Transmetteur.compare(t1.getNumero(), t2.getNumero()));
        return lstTrans;
    }

    public static List<Transmetteur> getForProto(Protocole proto, boolean modele) throws ExceptionEntreeInexistante, ExceptionChargementImpossible {
        // A null protocol drops the protocol filter; protocol 3 with modele true gives
        // "frProtocole=3 AND modele=" followed by Enreg.writeBool(true).
        String where = "";
        if (proto != null) {
            where = "frProtocole=" + proto.getId() + " AND ";
        }
        where += "modele=" + Enreg.writeBool(modele);
        // Annexes are always loaded for this query.
        return getFor(where, true);
    }

    // Liste des transmetteurs répondant à la condition donnée
    private static List<Transmetteur> getFor(String where, boolean anx) throws ExceptionChargementImpossible, ExceptionEntreeInexistante {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction("SELECT * FROM Trans WHERE " + where);
            // Each pass builds a fresh Transmetteur and stops when loadFields finds no more rows.
            // The last object, which gets the name "???", is discarded.
            ArrayList<Transmetteur> trans = new ArrayList<>(3);
            while (true) {
                Transmetteur t = new Transmetteur();
                if (!loadFields(set, t, anx)) {
                    break;
                }
                trans.add(t);
            }
            return trans;
        } catch (SQLException | ExceptionValeurInvalide e) {
            throw new ExceptionChargementImpossible(e);
        }
    }

    // ---------------------------------------------------------------------------
    // Liste de tous les transmetteurs
    public static List<Transmetteur> getAll(boolean modeles) throws ExceptionChargementImpossible {
        // For models, empty literal columns keep the column positions the same, but columns 4 to 6
        // are read only for non-models. Otherwise the join pairs each transmitter with its site
        // and with the organisme that has the same id as the site.
        String requete;
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            if (modeles) {
                requete = "SELECT idTrans,numero,nom,'','','' FROM Trans WHERE modele=" + Enreg.writeBool(true);
            } else {
                requete = "SELECT idTrans,trans.numero,trans.nom,site.numero,organisme.nom,resiliation "
                        + "FROM Trans,Site,Organisme WHERE frSite=idSite AND idOrganisme=idSite";
            }
            List<Transmetteur> trans = new ArrayList<>();
            ResultSet set = bd.executeInstruction(requete);
            while (set.next()) {
                Transmetteur t = new Transmetteur();
                t.setId(set.getInt(1));
                t.setNumero(set.getString(2));
                t.setNom(set.getString(3));
                if (!modeles) {
                    // Fills the Site object returned by getSite rather than building a new one.
                    Site site = t.getSite();
                    site.setNumero(set.getString(4));
                    site.setNom(set.getString(5));
                    site.setDateResil(set.getTimestamp(6));
                }
                trans.add(t);
            }
            return trans;
        } catch (SQLException e) {
            throw new ExceptionChargementImpossible(e);
        }
    }

    public static List<Transmetteur> getAllLight(String deb, String fin, String nom, int organisme, int parc) throws ExceptionChargementImpossible {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // Each filter is optional and appended with AND to the same site and organisme join.
            String where = " WHERE frSite=idSite AND idOrganisme=idSite";
            // LPAD to 10 characters with '0' makes the text comparison follow numeric order: '95'
            // becomes '0000000095', which sorts before '0000000120'.
            if (deb != null) {
                where += LBaseDeDonnee.escapeValues(" AND LPAD(trans.numero,10,'0')>=LPAD('", deb, "',10,'0')");
            }
            if (fin != null) {
                where += LBaseDeDonnee.escapeValues(" AND LPAD(trans.numero,10,'0')<=LPAD('", fin, "',10,'0')");
            }
            // The name is matched anywhere in the organisme name.
            if (!LString.isEmpty(nom)) {
                where += LBaseDeDonnee.escapeValues(" AND Organisme.nom LIKE '%", nom, "%'");
            }
            // Organisme and parc filters apply only for ids of 1 or more.
            if (organisme >= 1) {
                where += " AND idSite IN (SELECT frSite FROM SiteOrganisme WHERE frOrganisme=" + organisme + ")";
            }
            if (parc >= 1) {
                where += " AND frParc=" + parc;
            }
            ResultSet set = bd.executeInstruction("SELECT idTrans,trans.numero,trans.nom,idSite,site.numero,organisme.nom,resiliation FROM Trans,Site,Organisme" + where);
            List<Transmetteur> trans = new ArrayList<>();
            while (set.next()) {
                Transmetteur t = new Transmetteur();
                t.setId(set.getInt(1));
                t.setNumero(set.getString(2));
                t.setNom(set.getString(3));
                Site site = t.getSite();
                site.setId(set.getInt(4));
                site.setNumero(set.getString(5));
                site.setNom(set.getString(6));
                site.setDateResil(set.getTimestamp(7));
                trans.add(t);
            }
            return trans;
        } catch (SQLException e) {
            throw new ExceptionChargementImpossible(e);
        }
    }

    /**
     * Loads the light list and then swaps in the fuller site objects from EnrSite.getAllMixed.
     */
    public static List<Transmetteur> getAllMixed() throws Exception {
        List<Transmetteur> trans = getAllLight();
        // Ajout des sites
        List<Site> sites = EnrSite.getAllMixed();
        ObjetBaseId.CompareId comparId = new ObjetBaseId.CompareId();
        for (Transmetteur t : trans) {
            // binarySearch gives correct positions only if sites is sorted in the order of
            // ObjetBaseId.CompareId. A transmitter whose site is not found keeps its light Site.
            int idxSite = Collections.binarySearch(sites, t.getSite(), comparId);
            if (idxSite >= 0) {
                t.setSite(sites.get(idxSite));
            }
        }
        return trans;
    }

    // ---------------------------------------------------------------------------
    // Modifie le blocage rapide du transmetteur
    public static void setBlocage(int id, Blocage blo) throws SQLException {
        // Updates only the blocage column by id, without loading or saving the rest.
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            bd.executeInstruction("UPDATE Trans SET blocage='" + blo.getCode() + "' WHERE idTrans=" + id);
        }
    }

    // ---------------------------------------------------------------------------
    public static String getNumero(int transId) throws ExceptionEntreeInexistante, ExceptionChargementImpossible {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction("SELECT numero FROM Trans WHERE idTrans=" + transId);
            // A missing id raises ExceptionEntreeInexistante, while a database error is reported
            // as ExceptionChargementImpossible without its cause.
            if (!set.next()) {
                throw new ExceptionEntreeInexistante();
            }
            return set.getString(1);
        } catch (SQLException e) {
            throw new ExceptionChargementImpossible();
        }
    }

    public static int getId(String numTra) throws ExceptionChargementImpossible {
        // An empty number returns -1 without a query, as does a number with no row.
        if (numTra.isEmpty()) {
            return -1;
        }
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction("SELECT idTrans FROM Trans WHERE numero='", numTra, '\'');
            if (!set.next()) {
                return -1;
            }
            return set.getInt(1);
        } catch (SQLException e) {
            throw new ExceptionChargementImpossible();   // pas d'autre exception possible
        }
    }

    // ---------------------------------------------------------------------------
    // Id du transmetteur GLOBAL
    public static int getGlobalId() throws ExceptionChargementImpossible {
        // The lookup runs on the first call only.
        if (cacheGlobalId == 0) {
            cacheGlobalId = getId("GLOBAL");
        }
        return cacheGlobalId;
    }

    public static int getFerieId(int transId) throws ExceptionEntreeInexistante, SQLException {
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // Finds the frFerie value of the transmitter's site through a subquery; no row means
            // the transmitter or its site is missing.
            ResultSet set = bd.executeInstruction("SELECT frFerie FROM Site WHERE idSite = (SELECT frSite FROM Trans WHERE idTrans=" + transId + ")");
            if (!set.next()) {
                throw new ExceptionEntreeInexistante();
            }
            return set.getInt(1);
        }
    }

    // -------------------------------------------------------------------------
    // Charge les données principales d'un transmetteur
    public static boolean getLight(Transmetteur trans) throws SQLException, ExceptionEntreeInexistante, ExceptionChargementImpossible, ExceptionValeurInvalide {
        // Loads by id without annexes and returns false when no row matches.
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction("SELECT * FROM Trans WHERE idTrans=" + trans.getId());
            return loadFields(set, trans, false);
        }
    }

    /**
     * Advances the cursor by exactly one row, so callers can loop on it; when no row is left it
     * sets "???" for display and returns false.
     */
    private static boolean loadFields(ResultSet set, Transmetteur t, boolean anx) throws SQLException, ExceptionEntreeInexistante, ExceptionChargementImpossible, ExceptionValeurInvalide {
        if (!set.next()) {
            t.setNom("???");      // Pour l'affichage
            return false;
        }
        t.setId(set.getInt("idTrans"));
        t.setNumero(set.getString("numero"));
        t.setModele(Transmetteur.Modele.getFor(set.getString("modele")));

        // Only non-model transmitters get a Site, and it is fully loaded only when annexes are
        // requested.
        if (t.getModele() == Transmetteur.Modele.NON) {
            Site site = new Site(set.getInt("frSite"));
            t.setSite(site);
            if (anx) {
                EnrSite.charger(site);
            }
        }

        // JDBC getInt returns 0 for SQL NULL, so a missing fusion link is read as 0.
        t.setTransFusionId(set.getInt("frTransFusion"));

        Protocole p = new Protocole(set.getInt("frProtocole"));
        EnrProtocole.charger(p);
        t.setProtocole(p);

        t.setNom(set.getString("nom"));
        t.setBlocage(Blocage.getFor(set.getString("blocage")));
        t.setTestRecale(Transmetteur.TestRecale.getFor(set.getString("testRecale")));

        int cnsStd = set.getInt("frPageConsigne");  // Présent si page consigne en lien
        // For the same reason, a NULL page reference reads as 0 and no page is loaded.
        if (cnsStd > 0) {
            PageConsigne page = t.getCnsStandard(false); // Ne pas créer si existe déjà
            page.setId(cnsStd);
            EnrPageConsigne.charger(page);
        }

        // Without annexes, the model, entities, codes and plans are left as they are.
        if (!anx) {
            return true;
        }

        // Attention à la récursion infini
        // I/ si le transmetteur est un modèle, transModel reste à null
        // II / si le transmetteur ne pointe pas sur un modèle, transModel pointe à null
        t.setTransModel(null);
        if (t.getModele() == Transmetteur.Modele.NON) {
            // Le modèle n'est pas forcément donné
            int modele = set.getInt("frTransModele");
            if (modele > 0) {
                Transmetteur trans = new Transmetteur(modele);
                try {
                    // A model is loaded in full; if that fails, the error is only logged and the
                    // transmitter loads without a model.
                    charger(trans);
                    t.setTransModel(trans);
                } catch (Exception e) {
                    Ressources.log(e);
                }
            }
        }

        // These loaders run after the id has been set from the row.
        t.setEntites(EnrTransEntite.getAll(t));
        t.setCodes(EnrCode.getFor(t, false));
        t.setPlans(EnrPlan.getAll(t));
        // Marks the object as matching the database after a full load.
        t.setSaved(true);
        return true;
    }

    // ---------------------------------------------------------------------------
    // Liste de tous les transmetteurs (minimum)
    // Cette méthode charge tout de même le lien avec les sites (et par conséquent, 
    // leur numéro & nom d'organisme)
    public static List<Transmetteur> getAllLight() throws SQLException {
        // Same join as getAll without filters or the resiliation date; SQL errors are logged and
        // then rethrown unchanged.
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction("SELECT idSite,site.numero,organisme.nom,idTrans,trans.numero,trans.nom FROM organisme,site,trans WHERE idSite=idOrganisme AND idSite=frSite");
            List<Transmetteur> trans = new ArrayList<>();
            while (set.next()) {
                Transmetteur t = new Transmetteur(set.getInt(4));
                t.setNumero(set.getString(5));
                t.setNom(set.getString(6));

                Site s = t.getSite();
                s.setId(set.getInt(1));
                s.setNumero(set.getString(2));
                s.setNom(set.getString(3));

                trans.add(t);
            }
            return trans;
        } catch (SQLException e) {
            Ressources.log(e);
            throw e;
        }
    }

    public static List<Integer> getSitesTransModele(int id) throws SQLException {
        List<Integer> liste = new ArrayList<>();
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // The IN subquery returns each site once, even when several of its transmitters use
            // the model.
            ResultSet set = bd.executeInstruction("SELECT idSite FROM Site WHERE idSite IN ("
                    + "SELECT frSite FROM Trans WHERE frTransModele=" + id + ")");
            while (set.next()) {
                liste.add(set.getInt(1));
            }
            return liste;
        }
    }

    // ---------------------------------------------------------------------------
    // Copie un transmetteur : permet de le dupliquer en modifiant les liens
    // Les ID (Code,cnsCode,TransEntite,Horaire,etc.) sont remis à -1 et les
    // liens vers les contacts sont remplacés selon mapContact (supprimés si
    // absents).
    public static void copie(Transmetteur t, Map<Integer, Integer> mapContact) {
        // Works in place on the given object and writes nothing to the database; the reset ids
        // make the next sauver insert new rows.
        t.setSaved(false); // = doit englober l'ajout
        t.setId(-1);

        for (Plan p : t.getPlans()) {
            p.setSaved(false);
            p.setId(-1);
        }

        // The standard page and each code's specific page are processed by copieConsigne.
        copieConsigne(t.getCnsStandard(false), mapContact);

        for (Code c : t.getCodes()) {
            c.setSaved(false);
            c.setId(-1);
            // The code's info object is reset along with the code.
            c.getInfo().setSaved(false);
            c.getInfo().setId(-1);
            copieConsigne(c.getCnsSpecif(), mapContact);
        }

        for (TransEntite e : t.getEntites()) {
            e.setSaved(false);
            e.setId(-1);

            // Calendars and their day entries are reset too, so they are inserted again under the
            // new entity.
            for (Horaire h : e.getCalendriers()) {
                h.setSaved(false);
                h.setId(-1);
                for (HoraireJour hj : h.getJours()) {
                    hj.setSaved(false);
                    hj.setId(-1);
                }
            }
        }
    }

    private static void copieConsigne(PageConsigne p, Map<Integer, Integer> mapContact) {
        // Generic pages are left untouched and keep their ids.
        if (p.isGenerique()) {
            return;
        }
        p.setSaved(false);
        p.setId(-1);
        for (LigneConsigne lc : p.getLignes()) {
            Numero l = lc.getLien();
            if (l != null) {
                int id = l.getId();
                // With contact 14 mapped to 22, the link's id is rewritten to 22 on the same
                // Numero object; with contact 9 absent from the map, the link is removed.
                Integer nid = mapContact.get(id);
                if (nid == null) {
                    lc.setLien(null);
                } else {
                    l.setId(nid);
                }
                lc.setSaved(false);
                lc.setId(-1);
            }
        }
    }

    // ---------------------------------------------------------------------------
    // Retourne, pour chaque format de protocole, le transmetteur modèle par défaut
    public static Map<Integer, Transmetteur> getDefaultModeles() throws SQLException, ExceptionChargementImpossible, ExceptionEntreeInexistante {
        Map<Integer, Transmetteur> mapDefaults = new HashMap<>();
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            // Default models are models whose name starts with '+'; for each protocol format, the
            // first row returned is kept.
            ResultSet set = bd.executeInstruction("SELECT idTrans,format FROM trans,protocole where modele='o' and SUBSTR(trans.nom,1,1)='+' and frProtocole=idProtocole");
            while (set.next()) {
                int idModele = set.getInt(1);
                int idFormat = set.getInt(2);
                if (!mapDefaults.containsKey(idFormat)) {
                    mapDefaults.put(idFormat, new Transmetteur(idModele));
                }
            }
        }
        // Loading happens after the query connection is closed, and each charger call opens its
        // own connection and skips annexes.
        for (Transmetteur tra : mapDefaults.values()) {
            charger(tra, false);
        }
        return mapDefaults;
    }

}
