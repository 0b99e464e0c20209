package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionSuppressionImpossible;
import com.telvalia.lib.metier.objets.Contact;
import com.telvalia.lib.metier.objets.LigneConsigne;
import com.telvalia.lib.metier.objets.PageConsigne;
import com.telvalia.lib.metier.objets.Transmetteur;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class EnrPageConsigne
{
    
    public static void charger(PageConsigne p) throws ExceptionEntreeInexistante, ExceptionChargementImpossible
    {
        charger(p,null,null);
    }

    /**
     * Charge la PageConsigne selon la PageConsigne à charger et fourni par le resultSet
     * @param pc Page de consigne vide à remplir selon la pageconsigne
     * @param mapLignes Map de LigneConsigne (Lignes de la pageconsigne uniquement)
     * @param mapContacts Map de Contact (Contact de la Ligne de la pageconsigne uniquement) 
     * @throws com.telvalia.lib.exception.ExceptionEntreeInexistante si entrée inexistante
     * @throws com.telvalia.lib.exception.ExceptionChargementImpossible Défaut de chargement
     */
    public static void charger(PageConsigne pc,Map<Integer,LigneConsigne> mapLignes, Map<Integer,Contact> mapContacts) throws ExceptionEntreeInexistante, ExceptionChargementImpossible
    {
        // An id of 0 or less has no row; the page is reset instead of queried.
        if(pc.getId()<=0)
        {
            pc.raz();
            return;
        }
        
        try(LBaseDeDonnee bd = Ressources.getConnexion())
        {
            ResultSet set = bd.executeInstruction("SELECT * FROM PageConsigne WHERE idPageConsigne=",String.valueOf(pc.getId()));
            if(set.next())
            {
                //NB Voir pour ne pas à avoir à vider les tableaux deja vides
                pc.setNom(set.getString("nom"));
                pc.setGenerique(Enreg.readBool(set.getString("generique")));
                // The maps, when given, are passed on to the line loader; null is accepted, as in
                // charger(p).
                pc.setLignes(EnrLigneConsigne.getFor(pc.getId(),mapLignes,mapContacts));
                pc.setSaved(true);//chargé
            }
            else
                throw new ExceptionEntreeInexistante();//Page inexistante
        }
        catch(SQLException e)
        {
            throw new ExceptionChargementImpossible(e);
        }

    }
    
    /**
     * Sauve toutes les modifications d'une page de consigne
     * @param p page de consigne
     * @throws java.sql.SQLException si erreur
     */
    public static void sauver(PageConsigne p) throws SQLException
    {
        // An empty page is marked saved and not written.
        if(p.isEmpty())
        {
            p.setAllSaved();
            return;
        }
        try(LBaseDeDonnee bd = Ressources.getConnexion())
        {
            if(p.getId()==-1)
            {
                ResultSet set = bd.executeInsert("INSERT INTO PageConsigne (generique, nom) VALUES ("
                    + Enreg.writeBool(p.isGenerique())
                    + ",'",p.getNom(),"')");
                set.next();
                p.setId(set.getInt(1));
            }
            else
            {
                bd.executeInstruction("UPDATE PageConsigne SET generique=" 
                    + Enreg.writeBool(p.isGenerique())
                    + ", nom='",p.getNom(),"' WHERE idPageConsigne=",String.valueOf(p.getId()));
            }
            //On retrouve l'ID dès qu'il y a besoin
            EnrLigneConsigne.sauverConsignes(p);
            p.setSaved(true);//Tout à été sauvé
        }
    }
    
    /**
     * Efface la page de consigne mais pas les consignes (qui seront genériques)
     * @param p page de consigne à effacer
     * @throws com.telvalia.lib.exception.ExceptionSuppressionImpossible Error de suppression
     */
    public static void supprimer(PageConsigne p) throws ExceptionSuppressionImpossible
    {
        try(LBaseDeDonnee bd = Ressources.getConnexion())
        {
            // Only non-generic pages are deleted; for a generic page the statement affects no row
            // and no error is raised.
            bd.execute("DELETE FROM PageConsigne WHERE idPageConsigne="+p.getId()+" AND generique="+Enreg.writeBool(false) );
        }
        catch(SQLException e)
        {
            throw  new ExceptionSuppressionImpossible(e);
        }
    }
    
    /**
     * Obtient pour chaque ligne de consigne du transmetteur ses genérations (Unique, Site, Modele ou Globale)<br/>
     * Le résultat va renseigner LigneConsigne.Generique.
     * @param trans Transmetteur dont on veut les consignes génériques
     * @param page Liste de ligne de page de consigne (depuis l'arbre ou chargé)
     * @throws ExceptionChargementImpossible lancé si une erreur de chargement
     */
    public static void getConsignesCodes(Transmetteur trans, List<LigneConsigne> page) throws ExceptionChargementImpossible
    {
        // counts runs in parallel with page by index; each line starts at UNIQUE with a count of
        // 0.
        List<Integer> counts = new ArrayList<>(page.size());
        try(LBaseDeDonnee bd = Ressources.getConnexion())
        {
            StringJoiner sj = new StringJoiner(",");
            boolean vide = true;
            for(LigneConsigne lig:page)
            {
                lig.setGenerique(LigneConsigne.Generique.UNIQUE);
                counts.add(0);
                // Unsaved lines (id -1) keep UNIQUE and are left out of the IN list.
                if(lig.getId()==-1)
                    continue;
                vide = false;
                sj.add(String.valueOf(lig.getId()));
            }
            // With no saved line the IN list would be empty, so the queries are skipped.
            if(vide)
                return;
            //Pages de consigne référencées par les codes des transmetteurs
            ResultSet set = bd.executeInstruction("SELECT frConsigne,frTrans FROM "
                    + "lignepageconsigne,transcode "
                    + "where lignepageconsigne.frConsigne IN ("+sj+") "
                    + "AND transcode.frPageConsigne=lignepageconsigne.frPageConsigne "
                    + "GROUP BY frConsigne,frTrans");            
            while(set.next())
            {
                int idCns = set.getInt("frConsigne");
                int idTra = set.getInt("frTrans");
                countCnsPage(page, counts, idCns, trans, idTra);
            }
            
            //Pages de consigne référencées directement par les transmetteurs
            set = bd.executeInstruction("SELECT frConsigne,idTrans FROM "
                    + "lignepageconsigne,trans "
                    + "where frConsigne IN ("+sj+") "
                    + "AND trans.frPageConsigne=lignepageconsigne.frPageConsigne "
                    + "GROUP BY frConsigne,idTrans");
            while(set.next())
            {
                int idCns = set.getInt("frConsigne");
                int idTra = set.getInt("idTrans");
                countCnsPage(page, counts, idCns, trans, idTra);
            }
        }
        catch(Exception e)
        {
            throw new ExceptionChargementImpossible(e);
        }
    }    
    /**
     * Compte si une consigne est incluse dans une PageConsigne (de La ligne de consigne)
     * selon le transmetteur du site (Donc lancé pour chaque site du transmetteur)
     * @param page Page de consigne où changer la génération d'une ligne de consigne
     * @param counts Compte pour chaque ligne (par index)
     * @param idCns ID de ligne de consigne
     * @param trans Transmetteur à changer
     * @param idTraCns ID du Transmetteur trouvé d'une page de consigne
     */
    private static void countCnsPage(List<LigneConsigne> page,List<Integer> counts,int idCns, Transmetteur trans, int idTraCns)
    {
        // iLig tracks the index into counts, since the list is walked with for-each.
        int iLig=0;
        for(LigneConsigne lig:page)
        {
            LigneConsigne.Generique gnr;
            if(idCns==lig.getId())
            {
                //La consigne concerne le transmetteur: Unique
                int nbr=counts.get(iLig)+1;//+1 consigne
                counts.set(iLig,nbr);
                gnr = LigneConsigne.Generique.UNIQUE;//1 site concerné donc unique...
                // A second reference to the same line turns UNIQUE into SITE, for example count 2
                // gives SITE.
                if(nbr>1)
                    gnr=LigneConsigne.Generique.SITE;//multi-sites
                // A reference from another transmitter overrides the count: MODELE if that
                // transmitter is trans's model, GLOBAL otherwise.
                if(idTraCns!=trans.getId())
                    gnr = (idTraCns!=trans.getTransModeleId())?
                            LigneConsigne.Generique.GLOBAL:
                            LigneConsigne.Generique.MODELE;
                // The level only rises in enum order; a later, lower result never lowers one
                // already set.
                if(lig.getGenerique().compareTo(gnr)<0)//Minimum Unique
                    lig.setGenerique(gnr);
            }
            iLig++;
        }
    }     
}
