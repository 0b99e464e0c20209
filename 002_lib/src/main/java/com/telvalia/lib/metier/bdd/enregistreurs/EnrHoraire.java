/*
 * Stores schedules (Horaire), each with its day entries (HoraireJour), and links them to a
 * TransEntite through TransEntiteHoraire. Loading goes through getHoraires, which runs a single
 * join ordered by schedule id and folds the rows into Horaire objects, each holding its list of
 * days. Saving deletes the entity's existing schedules first, then inserts each schedule, its link
 * row and its days again, so the schedules get new ids on every save.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.Horaire;
import com.telvalia.lib.metier.objets.HoraireJour;
import com.telvalia.lib.metier.objets.TransEntite;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EnrHoraire {
  
	public static void charger(TransEntite te) throws ExceptionEntreeInexistante, SQLException, ExceptionValeurInvalide {
 		// Reset first, so an entity that is not a partition or has no stored id (-1) ends with
 		// null rather than an empty list.
 		te.setCalendriers(null);		
 	  if (te.getType()==TransEntite.Type.PARTITION && te.getId()!=-1) {
	    	try (LBaseDeDonnee bd = Ressources.getConnexion()) {
	 				// getHoraires looks up rows by getIdEntiteModele, not by the entity's own id.
	 				te.setCalendriers(getHoraires(bd, te));		 
  		}
 	  } else return;			
	}
		
	public static void sauver(TransEntite te) throws SQLException {
  		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
  			// supprimer uses its own connection; if the calendar list is null, the entity is left
  			// with no schedules at all.
  			supprimer(te);  			
    		List<Horaire> calends = te.getCalendriers();
				if (calends==null) return;   			
  			for (Horaire hor: calends) {
  				// A schedule with null days is skipped: it is not written back, and its old id is
  				// kept.
  				if (hor.getJours()==null) continue;
 					// Only the label goes through escapeValues; dates are formatted by
 					// Enreg.sqlDate and the flag by Enreg.writeBool.
 					String values = LBaseDeDonnee.escapeValues(
 							"libelle='",hor.getLibelle(),
 							"',debut="+Enreg.sqlDate(hor.getDebut())+
 							",fin="+Enreg.sqlDate(hor.getFin())+
 							",strict='"+hor.getStrict().code+
 							"',ignoreFerie="+Enreg.writeBool(hor.getIgnoreFerie()));
 					ResultSet ids = bd.executeInsert("INSERT Horaire SET "+values);
 					ids.next();
 					// The generated key becomes the schedule's id, and the link row and the day
 					// rows then reference it.
 					hor.setId(ids.getInt(1));
 					ids.close();
 					bd.executeInsert("INSERT TransEntiteHoraire SET frTransEntite="+te.getId()+",frHoraire="+hor.getId());
 					for (HoraireJour hj: hor.getJours()) {
 						// Each day carries its parent schedule's id, which is written as its
 						// frHoraire.
 						hj.setId(hor.getId());
 						values = "frHoraire="+hj.getId()+
 								",jour="+hj.getJour()+
 								",heure="+hj.getHeure()+
 								",tolerance="+hj.getTolerance()+
 								",marche='"+hj.getMarcheString()+"'";
 						bd.executeInsert("INSERT HoraireJour SET "+values);
						}
					hor.setAllSaved();
  			}
  		}  			
	}
	
	/**
	 * Deletes Horaire rows only; the schema deletes their link and day rows on cascade.
	 */
	public static void supprimer(TransEntite te) throws SQLException {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			bd.execute("DELETE FROM Horaire WHERE idHoraire IN (SELECT frHoraire FROM TransentiteHoraire WHERE frTransEntite=",te.getId(),")");				
 		}		
	}	

	/**
	 * Returns null when no entity exists for idUser, but an empty list when the entity has no
	 * schedules; unlike charger(TransEntite), no partition check is made here.
	 */
	public static List<Horaire> charger(int idUser) throws SQLException, ExceptionChargementImpossible {
   	try (LBaseDeDonnee bd = Ressources.getConnexion()) {
   		TransEntite te = null;
   		try {
   			te = EnrTransEntite.charger(idUser);
   		} catch (ExceptionEntreeInexistante e) {
   			// entité inconnue : aucun horaire
   		}
   		if (te==null) return null;
		    try {
					return getHoraires(bd, te);
	 		} catch (ExceptionValeurInvalide e) {
	 			// An invalid stored value is reported as a load failure.
	 			throw new ExceptionChargementImpossible(e); 
	 		}
   	}
	}
	
	/** utilise l'identifiant de modèle de l'entité
	 */
	private static List<Horaire> getHoraires(LBaseDeDonnee bd, TransEntite te) throws SQLException, ExceptionValeurInvalide {
	       if (te==null) return null;       
	     	 // Inner joins with HoraireJour, so a schedule with no day rows is not returned at
	     	 // all.
	     	 ResultSet rs = bd.executeInstruction("SELECT idHoraire,libelle,strict,ignoreFerie,debut,fin,jour,heure,tolerance,marche FROM TransEntiteHoraire,Horaire,HoraireJour"+ 
					 " WHERE frTransEntite="+te.getIdEntiteModele()+
					 " AND TransEntiteHoraire.frHoraire=idHoraire AND HoraireJour.frHoraire=idHoraire"+					 	 
					 " ORDER BY idHoraire,HoraireJour.frHoraire,jour,heure");
	 			 
	 		// ORDER BY idHoraire keeps each schedule's rows together; for rows with ids 7, 7, 9,
	 		// this yields two Horaire objects, the first holding two days.
	 		int oldId = -1;
	 		List<Horaire> horaires = new ArrayList<>();
	 		List<HoraireJour> jrs = null;

	 		while (rs.next()) {
	 			int idHoraire = rs.getInt(1);
	 			if (oldId!=idHoraire) {
	 				oldId = idHoraire;
	 				Horaire h = new Horaire(idHoraire);
	 				h.setLibelle(rs.getString(2));
	 				h.setStrict(Horaire.Strict.getFor(rs.getString(3)));
	 				h.setIgnoreFerie(Enreg.readBool(rs.getString(4)));
	  			h.setDebut(rs.getDate(5));
	  			h.setFin(rs.getDate(6));
	  			jrs = new ArrayList<>();
	  			h.setJours(jrs);
	 				h.setSaved(true);
	 				horaires.add(h);
	 			}
 				// Every row adds one day to jrs, which is the list of the schedule started most
 				// recently.
 				HoraireJour j = new HoraireJour(idHoraire);
 				j.setJour(rs.getInt(7));
 				j.setHeure(rs.getInt(8));
 				j.setTolerance(rs.getInt(9));
 				j.setMarche(rs.getString(10));
 				j.setSaved(true);
 				assert(jrs!=null);
 				jrs.add(j);	 				
	 		}
	 		return horaires;
	}

}
