/*
 * Stores received info records as rows of the News table and reads them back as News objects:
 * pages of a transmitter's history keyed on idNews, date ranges, views filtered by the user's
 * organisme, statistics with their acknowledgements, and receipt counts. Each public method opens
 * its own connection from Ressources in try-with-resources. SQL is built by concatenation, with
 * text values passed through LBaseDeDonnee.escape or escapeValues. Full rows go through
 * loadFields, so those queries must return every column it reads. Paging methods take the last
 * idNews already seen and return rows strictly beyond it, so callers feed the last returned id
 * back in to get the next packet.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.metier.objets.Acquit;
import com.telvalia.lib.metier.objets.Blocage;
import com.telvalia.lib.metier.objets.Info;
import com.telvalia.lib.metier.objets.InfoRecue;
import com.telvalia.lib.metier.objets.News;
import com.telvalia.lib.metier.objets.Transmetteur;
import com.telvalia.lib.metier.objets.Utilisateur;
import com.telvalia.lib.util.LString;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enregistreur de News
 */
public class EnrNews {
    /**
     * Nombre maximum d'enregistrement à relire lors de la consultation de l'historique
     */
    public static final int LIRE_HISTO_PAQUET = 200;
    
    /**
     * Ajoute une InfoRecue à la table des Nouvelles Entrantes
     * @param info
     * @throws SQLException
     *           En cas d'erreur SQL
     */
    public static void put(InfoRecue info) throws SQLException {
        ResultSet set;

        try(LBaseDeDonnee bd = Ressources.getConnexion()){
            bd.setMouvement(null);
        
            // Arguments alternate between SQL text and values. The free text fields (transmitter
            // number, names, label, complement, measure, text, caller) are the separate arguments,
            // while enum codes, numbers and dates are joined directly into the fixed text. The
            // code is cut to 20 characters and the text to 5000.
            String values =
                    LBaseDeDonnee.escapeValues(
                        "numeroSite='" + info.getSiteNum()
                        + "',numeroTrans='", info.getTransNum(),
                        "',code='" + Enreg.StrTrunc(info.getCodeRecu(), 20)
                        + "',nomSite='", info.getSiteNom(),
                        "',nomTrans='", info.getTransNom(),
                        "',libelle='", info.getLibelle(),
                        "',complement='", info.getComplement(),
                        "',modeRecep='" + info.getModeRecep().getCode()
                        + "',nature='" + info.getNature().getCode()
                        + "',numRelance=" + info.getRelanceNum()
                        + ",acquit='" + info.getAcquitTraite().getCode()
                        + "',priorit='" + info.getPriorite()
                        + "',blocage='" + info.getBlocage().getCode()
                        + "',mesure='", info.getMesure(),
                        "',texte='", Enreg.StrTrunc(info.getTexte(), 5000),
                        "',dateRecep=" + Enreg.sqlDate(info.getDateRecep())
                        + ",dateTraite=" + Enreg.sqlDate(info.getDateTraite())
                        + ",dateAffichage=" + Enreg.sqlDate(info.getDateAffichage())
                        + ",part=" + info.getPartition()
                        + ",protocole=" + info.getFormat().getNumero()
                        + ",voie=" + info.getVoie()
                        + ",ligne=" + info.getLigne()
                        + ",appelant='", info.getAppelant(),
                        "'"
                    );

            // The returned set holds the generated key; reading its first column gives the new
            // idNews, which is written back into info so the caller can link later records to this
            // row.
            set = bd.executeInsert("INSERT News SET " + values);

            // The result of next() is not checked: exactly one generated-key row is expected.
            set.next();
            info.setNewsId(set.getInt(1));
            set.close();
        
        }
    }

    /**
     * Lit un paquet de l'historique d'un transmetteur à partir du dernier code traité
     */
    public static List<News> lireHisto(String numTrans, int idNews, boolean desc) throws ExceptionChargementImpossible {
        // Uses the default packet size of LIRE_HISTO_PAQUET (200) rows.
        return lireHisto(numTrans, idNews, desc, LIRE_HISTO_PAQUET);
    }
    
    /**
     * Lit un paquet de l'historique d'un transmetteur à partir du dernier code traité
     */
    public static List<News> lireHisto(String numTrans, int idNews, boolean desc, int maxEnreg) throws ExceptionChargementImpossible {
        // The SQLException is logged, then rethrown wrapped as ExceptionChargementImpossible, as
        // the other read methods here do.
        try(LBaseDeDonnee bd = Ressources.getConnexion()){
            return lireHistoTrans(bd, numTrans, idNews, desc, maxEnreg);
        } catch (SQLException e) {
            Ressources.log(e);
            throw new ExceptionChargementImpossible(e);
        }
    }

    /**
     * Lit un paquet de l'historique de chaque transmetteur de la liste à partir du dernier code traité
     */
    public static List<News> lireHistoListe(List<String> listTrans, List<Integer> listIdNews, boolean desc) throws ExceptionChargementImpossible {
        try(LBaseDeDonnee bd = Ressources.getConnexion()){
            List<News> total = new ArrayList<>();
            // listTrans and listIdNews are parallel lists of the same length: the entry at idx is
            // the cursor for the transmitter at idx.
            for(int idx = 0; idx < listTrans.size(); idx++){
                List<News> paquet = lireHistoTrans(bd, listTrans.get(idx), listIdNews.get(idx), desc);
                if(paquet.size() > 0){
                    total.addAll(paquet);
                    // Updates the caller's list in place with the last id of the packet, so the
                    // next call continues from there. Example: ascending with cursor 10 and ids
                    // 11..210 read, the cursor becomes 210. A transmitter with no new rows keeps
                    // its cursor.
                    listIdNews.set(idx, paquet.get(paquet.size() - 1).getId());
                }
            }
            
            // Packets are merged from several transmitters, so they are re-sorted globally by id
            // in the requested direction. The result can hold up to 200 rows per transmitter.
            if( desc )
                total.sort((n1, n2) -> n2.getId() - n1.getId());
            else
                total.sort((n1, n2) -> n1.getId() - n2.getId());
            
            return total;
        } catch (SQLException e) {
            Ressources.log(e);
            throw new ExceptionChargementImpossible(e);
        }
    }

    private static List<News> lireHistoTrans(LBaseDeDonnee bd, String trans, int idNews, boolean desc) throws SQLException {
        return lireHistoTrans(bd, trans, idNews, desc, LIRE_HISTO_PAQUET);
    }

    private static List<News> lireHistoTrans(LBaseDeDonnee bd, String trans, int idNews, boolean desc, int maxEnreg) throws SQLException {
        // Descending paging looks below the cursor and ascending paging looks above it. Example:
        // idNews=500 with desc gives " idNews<500".
        String compIdNews = " idNews" + (desc ? "<" : ">") + idNews;
        String orderDesc = desc ? " DESC" : "";
        StringBuilder where = new StringBuilder();
        // A null trans removes the transmitter filter and the index hint. idNews -1 means no
        // cursor. With both absent, the query has no WHERE clause at all.
        if( trans != null){
            where.append("FORCE INDEX (TransHistos) WHERE numeroTrans='").append(LBaseDeDonnee.escape(trans)).append("'");
            if( idNews > -1 ) 
                where.append(" AND").append(compIdNews);
        } else if(idNews > -1) 
            where.append("WHERE").append(compIdNews);

        // Example: trans "T1", idNews 500, desc gives "SELECT * FROM News FORCE INDEX
        // (TransHistos) WHERE numeroTrans='T1' AND idNews<500 ORDER BY idNews DESC LIMIT 200".
        ResultSet set = bd.executeInstruction("SELECT * FROM News " + where 
                + " ORDER BY idNews" + orderDesc + " LIMIT " + maxEnreg);
        List<News> paquet = new ArrayList<>();;
        while (set.next()) {
            paquet.add(loadFields(set));
        }
        return paquet;
    }

    /**
     * Lit un paquet de l'historique d'un transmetteur depuis la date donnée
     */
    public static List<News> lireHisto(String numTrans, Date date) throws ExceptionChargementImpossible {
        try(LBaseDeDonnee bd = Ressources.getConnexion()){
            // The start date is inclusive (>=). Rows come oldest id first, capped at
            // LIRE_HISTO_PAQUET.
            ResultSet set = bd.executeInstruction("SELECT * FROM News "
                    + "WHERE numeroTrans='" + LBaseDeDonnee.escape(numTrans) + "' AND dateRecep>=" + Enreg.sqlDate(date)
                    + " ORDER BY idNews LIMIT " + LIRE_HISTO_PAQUET);
            List<News> paquet = new ArrayList<>();;
            while (set.next()) {
                News nw = loadFields(set) ;
                paquet.add(nw);
            }
            return paquet;
        } catch (SQLException e) {
            Ressources.log(e);
            throw new ExceptionChargementImpossible(e);
        }
    }

    /**
     * Lit l'historique pour les transmetteurs de la liste entre les dates donnée
     */
    public static List<News> lireHisto(List<Transmetteur> listTra, Date datDeb, Date datFin, boolean desc) throws ExceptionChargementImpossible {
        try(LBaseDeDonnee bd = Ressources.getConnexion()){
            String orderDesc = desc ? " DESC" : "";
            StringBuilder listNot = new StringBuilder();
            for(Transmetteur t : listTra){
                // Each transmitter adds " OR numeroTrans='…'". The substring(4) below drops the
                // first " OR " so the conditions start cleanly inside the parentheses.
                listNot.append(" OR numeroTrans='" + LBaseDeDonnee.escape(t.getNumero()) + "'");
            }
            // Both dates are exclusive bounds. Results are capped at 10000 rows whatever the
            // number of transmitters.
            ResultSet set = bd.executeInstruction("SELECT * FROM News FORCE INDEX (TransHistos) "
                    + "WHERE (" + listNot.substring(4) + ") AND dateRecep>" + Enreg.sqlDate(datDeb) 
                    + " AND dateRecep<" + Enreg.sqlDate(datFin) +
                    " ORDER BY idNews" + orderDesc + " LIMIT 10000"); // limite à 10000 dans une requête
            List<News> listNew = new ArrayList<>();
            while (set.next()) {
                listNew.add(loadFields(set));
            }
            return listNew;
        } catch (SQLException e) {
            Ressources.log(e);
            throw new ExceptionChargementImpossible(e);
        }
    }

    /**
     * Lit les derniers enregistrements si idNews <= 0 (tient compte du maxEnreg),
     * sinon les enregistrements suivants, en ordre décroissant
     */
    public static List<News> lireFilEau(int idNews, int maxEnreg) throws ExceptionChargementImpossible {
        List<News> liste;
        // With no cursor, returns the newest maxEnreg rows across all transmitters, newest first.
        if( idNews <= 0 )
            liste = lireHisto(null, -1, true, maxEnreg);
        else {
            // With a cursor, reads up to 200 rows after it in ascending order, then reverses them
            // so the newest comes first; maxEnreg is not applied in this branch. Example:
            // idNews=1000 reads 1001..1200 and returns 1200..1001.
            liste = lireHisto(null, idNews, false);
            Collections.reverse(liste);
        }
        return liste;
    }

    /**
     * Lit l'historique des News
     * @param login pour filtrer sur l'organisme de l'utilisateur
     */
    public static List<News> lireHistoLogin(String numeroSite, Date deb, Date fin, String login, boolean desc) throws ExceptionChargementImpossible {
        try(LBaseDeDonnee bd = Ressources.getConnexion()){
            // The login is escaped once here because it appears twice in the subquery below.
            login = LBaseDeDonnee.escape(login);
            StringBuilder requete = new StringBuilder("SELECT * FROM news WHERE ");
            // Keeps the sites linked through siteorganisme to the user's organisme. When the
            // user's frOrganisme is NULL, the OR makes every organisme match, so no restriction by
            // organisme applies.
            requete.append("numeroSite IN (select s.numero from site s, organisme where idOrganisme=idSite AND idSite IN (select frSite from siteorganisme where frOrganisme IN (select idOrganisme from organisme where idOrganisme=(select frOrganisme from utilisateur where login='"+ login + "') OR (select frOrganisme from utilisateur where login='"+ login + "') IS NULL)))");
            if( !LString.isEmpty(numeroSite) )
                requete.append(" AND numeroSite ='" + LBaseDeDonnee.escape(numeroSite) + "'");
            // BETWEEN includes both bounds, unlike the other date-range reads here.
            requete.append(" AND dateRecep between " + Enreg.sqlDate(deb) + " and " + Enreg.sqlDate(fin));
            // Left-padding with zeros to 10 characters makes numbers of different lengths sort
            // numerically, e.g. '9' becomes '0000000009' and sorts before '0000000010'. The DESC
            // added next applies only to dateRecep, the last sort key.
            requete.append(" ORDER BY LPAD(numeroSite,10,'0'),LPAD(numeroTrans,10,'0'),dateRecep");
            if( desc )
                requete.append(" DESC");
            requete.append(" LIMIT 5000"); // limite à 5000 dans une requête
        
            ResultSet set = bd.executeInstruction(requete);
            List<News> listNew = new ArrayList<>();
            while (set.next()) {
                listNew.add(loadFields(set));
            }
            return listNew;
        } catch (SQLException e) {
            Ressources.log(e);
            throw new ExceptionChargementImpossible(e);
        }
    }

    /**
     * Statistiques des échanges sur un intervalles de dates
     */
    public static List<News> lireHistoStatistiques(String traDeb, String traFin, Date datDeb, Date datFin) throws ExceptionChargementImpossible {
        try(LBaseDeDonnee bd = Ressources.getConnexion()){
            
            // lire News
            String fromWhere = " FROM News"
                    + " WHERE numeroTrans>='" + LBaseDeDonnee.escape(traDeb) + "'"
                    + " AND numeroTrans<='" + LBaseDeDonnee.escape(traFin) + "'"
                    + " AND dateRecep>" + Enreg.sqlDate(datDeb) 
                    + " AND dateRecep<" + Enreg.sqlDate(datFin);
            // Only the columns needed for statistics are selected, so loadFields cannot be used
            // and the fields are read by position instead.
            ResultSet set = bd.executeInstruction(
                "SELECT idNews,numeroTrans,code,dateRecep,dateTraite,dateAffichage,nature,modeRecep,acquit,priorit"
                + fromWhere
                + " LIMIT 5000000"); // limite à 5000000 dans une requête
            
            List<News> listNew = new ArrayList<>();
            Map<Integer, News> mapNew = new HashMap<>();
            while (set.next()) {
                News nw = new News() ;
                nw.setId(set.getInt(1));
                nw.setNumeroTrans(set.getString(2));
                nw.setCode(set.getString(3));
                nw.setDateRecep(set.getTimestamp(4));
                nw.setDateTraite(set.getTimestamp(5));
                nw.setDateAffichage(set.getTimestamp(6));
                nw.setNature(Info.Nature.getFor(set.getString(7)));
                nw.setModeRecep(InfoRecue.ModeRecep.getFor(set.getString(8)));
                nw.setAcquit(News.AcquitAlarme.getFor(set.getString(9)));
                nw.setPriorite(set.getInt(10));
                listNew.add(nw);
                // The map gives id lookup when attaching acknowledgements in the second pass.
                mapNew.put(nw.getId(), nw);
            }
            
            // lire acquit
            set = bd.executeInstruction(
                "SELECT frNews,idAcquit,date,type"
                + " FROM Acquit"
                + " WHERE frNews IN (SELECT idNews" + fromWhere + ")"
                + " LIMIT 5000000"); // limite à 5000000 dans une requête
            while (set.next()) {
                int id = set.getInt(1);
                News nw = mapNew.get(id);
                // Acknowledgements whose News is not in the map are skipped, for instance when the
                // first query stopped at its limit.
                if( nw == null ) continue;
                Acquit acq = new Acquit();
                // The Acquit's id is set to the News id it belongs to; its own key goes into
                // idAcquit.
                acq.setId(id);
                acq.setIdAcquit(set.getInt(2));
                acq.setDate(set.getTimestamp(3));
                acq.setType(Acquit.TypeAcquit.getFor(set.getString(4)));
                nw.addAcquit(acq);
            }
            
            return listNew;
        } catch (SQLException e) {
            Ressources.log(e);
            throw new ExceptionChargementImpossible(e);
        }
    }

    /**
     * Mis à jour du code d'acquittement
     */
    public static void updateAcquit(int idNews, News.AcquitAlarme acq) throws SQLException {
        try(LBaseDeDonnee bd = Ressources.getConnexion()){
            // Unlike the read methods, an SQLException here reaches the caller unwrapped.
            bd.execute("UPDATE News SET acquit='" + acq.getCode() + "'" 
                + " WHERE idNews=" + idNews);

        }
    }

    /**
     * Lit une News
     */
    public static News get(int idNews) throws ExceptionChargementImpossible {
        try(LBaseDeDonnee bd = Ressources.getConnexion()){
            ResultSet set = bd.executeInstruction("SELECT * FROM News WHERE idNews=" + idNews);

            // When no row has this idNews, the method falls through and returns null.
            if (set.next()) {
                return loadFields(set);
            }
        } catch (SQLException e) {
            // This method prints the stack trace instead of using Ressources.log before wrapping
            // the exception.
            e.printStackTrace();
            throw new ExceptionChargementImpossible(e);
        }
        return null;
    }
    
    /**
     * Charge la liste de News pour le fil-d'eau du client lourd Principale
     * @param user utilisateur
     * @return List<News> liste de 100 News les plus récentes
     */
    public static List<News> getFilEauList(Utilisateur user){
        List<News> newsList = new ArrayList<>();
        String whereOrganisme = "";
        //Filtrer sur l'organisme
        if(user.getOrganisme() != null){
            // A user without an organisme sees News from every site. Otherwise, only the sites
            // linked to the user's organisme are kept.
            whereOrganisme = "INNER JOIN site s ON n.numeroSite=s.numero"
                    + " INNER JOIN siteorganisme o ON o.frSite=s.idSite"
                    + " WHERE o.frOrganisme=" + user.getOrganisme().getId();
        }
        try(LBaseDeDonnee bd = Ressources.getConnexion()){
            ResultSet set = bd.executeInstruction("SELECT n.* FROM news n "
                    + whereOrganisme + " GROUP BY n.idNews ORDER BY n.idNews DESC LIMIT 100");
        
            while (set.next()) {
                newsList.add(loadFields(set));
            }
        }catch (SQLException e) {
            e.printStackTrace();
            // On SQL error the result is null rather than an empty list, so callers must test for
            // both.
            return null;
        }
        return newsList;
    }
    
    /**
     * Lit les champs de News.
     * @param set Curseur sur ligne contenant les champs à lire
     * @return News
     * @throws SQLException
     *            En cas d'erreur de lecture d'information sur BDD
     */
    protected static News loadFields(ResultSet set) throws SQLException {
        News nw = new News();
        loadFields(set, nw);
        return nw;
    }

    /**
     * Reads every column by name, so it fills the News given by the caller and needs a query that
     * returns them all.
     */
    protected static void loadFields(ResultSet set, News nw) throws SQLException {
        nw.setId(set.getInt("idNews"));
        nw.setNumeroSite(set.getString("numeroSite"));
        nw.setNumeroTrans(set.getString("numeroTrans"));
        nw.setCode(set.getString("code"));
        nw.setDateRecep(set.getTimestamp("dateRecep"));
        nw.setDateTraite(set.getTimestamp("dateTraite"));
        nw.setDateAffichage(set.getTimestamp("dateAffichage"));
        nw.setNomSite(set.getString("nomSite"));
        nw.setNomTrans(set.getString("nomTrans"));
        nw.setLibelle(set.getString("libelle"));
        nw.setComplement(set.getString("complement"));
        nw.setNature(Info.Nature.getFor(set.getString("nature")));
        nw.setModeRecep(InfoRecue.ModeRecep.getFor(set.getString("modeRecep")));
        nw.setNumRelance(set.getInt("numRelance"));
        nw.setPartition(set.getInt("part"));
        nw.setAcquit(News.AcquitAlarme.getFor(set.getString("acquit")));
        nw.setPriorite(set.getInt("priorit"));
        nw.setBlocage(Blocage.getFor(set.getString("blocage")));
        nw.setMesure(set.getString("mesure"));
        nw.setTexte(set.getString("texte"));
        // Upper-case names are used for these columns.
        nw.setProtocole(set.getInt("Protocole"));
        nw.setVoie(set.getInt("Voie"));
        nw.setLigne(set.getInt("Ligne"));
        nw.setAppelant(set.getString("Appelant"));
    }
    
    
    /**
     * Lit le nombre total de codes reçus depuis la date limite et le nombre de ceux retenus par le filtre
     */
    public static int[] getRecepCounts(String transNum, Date dtLim, String fltAla, Info.Acquittement acquit, String login) throws SQLException{
        // counts[0] is the number of rows for the transmitter received strictly after dtLim;
        // counts[1] is how many of them pass the filter.
        int counts[] = new int[]{0, 0};
        boolean filtUser = !LString.isEmpty(login);
        String select = "SELECT COUNT(1)";
        String tblAcq = !filtUser ? "" : ",Acquit";
        String where = " WHERE numeroTrans='" + LBaseDeDonnee.escape(transNum) + "' AND dateRecep>" + Enreg.sqlDate(dtLim);
        String filtre = "";
        // MARQUE keeps only marked rows. Any other value keeps rows that are neither 'n' nor
        // marked.
        if( acquit == Info.Acquittement.MARQUE){
            filtre = " AND acquit='" + Info.Acquittement.MARQUE.getCode() + "'";
        } else {
            filtre = " AND acquit!='n' AND acquit!='" + Info.Acquittement.MARQUE.getCode() + "'";
        }
        // A non-empty alarm filter replaces the acquittement condition entirely with a substring
        // search on code, label and complement. fltAla must not be null.
        if(!fltAla.isEmpty()){
            filtre = LBaseDeDonnee.escapeValues(
                " AND (code LIKE '%", fltAla, "%'"
                + " OR libelle LIKE '%", fltAla, "%'"
                + " OR complement LIKE '%", fltAla, "%')"
            );
        }
        String selsel = "";
        // With a login, the Acquit table is joined and rows are grouped by idNews. The outer COUNT
        // then counts distinct News acknowledged by that login, and the trailing ") as x" closes
        // the "(" opened by selsel.
        if(filtUser){
            selsel = "SELECT COUNT(1) FROM (";
            filtre += LBaseDeDonnee.escapeValues(" AND frNews=idNews and login='", login, "' GROUP BY idNews) as x");
        }
        // Both counts come from one row. Example without login: "SELECT COUNT(1),(SELECT COUNT(1)
        // FROM News WHERE … AND acquit='…')  FROM News WHERE …".
        String requ = select + ",(" + selsel + select + " FROM News" + tblAcq + where + filtre + ") "
            + " FROM News" + where;
        try(LBaseDeDonnee bd = Ressources.getConnexion()){
            ResultSet set = bd.executeInstruction(requ);
            if(set.next()){
                counts[0] = set.getInt(1);
                counts[1] = set.getInt(2);
            }
        }
        return counts;
    }

    /**
     * Lit le dernier idNews
     */
    public static int getMaxId() throws SQLException {
        try(LBaseDeDonnee bd = Ressources.getConnexion()){
            ResultSet set = bd.executeInstruction("SELECT MAX(idNews) FROM News");

            // On an empty table, MAX returns a single NULL row and getInt reads it as 0, so the
            // result is 0 either way.
            if( !set.next() ) return 0;
            return set.getInt(1);
        }
    }

}
