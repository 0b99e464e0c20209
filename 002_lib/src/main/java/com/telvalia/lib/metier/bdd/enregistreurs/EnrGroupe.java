/*
 * Loads and saves Groupe objects with their rights, which are stored as Droit rows keyed by
 * frGroupe, using connections from Ressources. charger reads the group's name and then calls
 * chargerDroits, which rebuilds the rights list and marks the group saved. sauver inserts or
 * updates the Groupe row first, so the group has a real id, and then rewrites its rights through
 * sauverDroits. getAll builds every group from one joined query, and hasDroit checks one right for
 * a login on a connection the caller owns.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.metier.objets.Groupe;
import com.telvalia.lib.util.LString;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EnrGroupe {
	
	public static void charger(Groupe grp) throws ExceptionChargementImpossible {
		// Rights are cleared before the lookup, so an unknown id leaves the group with no rights
		// when the exception is thrown.
		grp.clearDroits();
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			ResultSet nom = bd.executeInstruction("SELECT nom FROM Groupe WHERE idGroupe=", grp.getId()); 
			if (nom.next()) {
				grp.setNom(nom.getString(1));
			} else throw new ExceptionChargementImpossible("Ce groupe est inconnu !");
		}
		catch (SQLException e) {
			throw new ExceptionChargementImpossible(e);
		}
		// Runs after the first connection has closed, so the rights are read on a second
		// connection; chargerDroits clears the list again before filling it.
		chargerDroits(grp);
	}
	
	public static void chargerDroits(Groupe grp) throws ExceptionChargementImpossible {
		grp.clearDroits();
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			ResultSet drts = bd.executeInstruction("SELECT droit FROM Droit WHERE frGroupe='",grp.getId(), "'");                           
			while (drts.next()) {
				String drt = drts.getString(1); 
				grp.addDroit(drt);
			}
			// Set only after every right has been added; an SQL failure leaves the flag untouched.
			grp.setSaved(true);
		}
		catch (SQLException e) {
			throw new ExceptionChargementImpossible(e);
		}		
	}
	
	public static boolean sauver(Groupe grp) throws SQLException {  
		// A group with an empty name is refused with false, and the database is not touched.
		if (grp.getNom().isEmpty())
			return false;
		if (grp.isAllSaved()) 
			return true;
  		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
  			String values = LBaseDeDonnee.escapeValues("nom='",grp.getNom(),"'");
  			// An id of -1 marks a group not yet stored; the generated key becomes its id, so
  			// sauverDroits then writes rows with the real id.
  			if (grp.getId() == -1) {
  				ResultSet nom = bd.executeInsert("INSERT Groupe SET "+values);
  				nom.next();
  				grp.setId(nom.getInt(1));
  			} else  bd.executeInstruction("UPDATE Groupe SET "+values+" WHERE idGroupe=", grp.getId());
  			sauverDroits(grp);
  			grp.setAllSaved();
  			return true;
  		}

	}
	
	public static void sauverDroits(Groupe grp) throws SQLException {
  		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			// All of the group's rights are removed except 'dev', so a 'dev' row survives every
			// save.
			bd.execute("DELETE FROM Droit WHERE frGroupe=",grp.getId(), " AND droit!='dev'");
			String[] dtr = grp.getDroits();
			// With no rights, only the delete runs, and the group ends with only any 'dev' row it
			// had.
			if (dtr.length > 0) {
				bd.prepare("INSERT Droit (frGroupe, droit) VALUES ");
				for (String di: dtr) {
					// Each right becomes a tuple such as (5,'A'), followed by a comma, all
					// appended to one multi-row INSERT.
					bd.prepare(LBaseDeDonnee.escapeValues("("+grp.getId()+",'",di,"'),"));							
				}
				bd.prepareRemoveLast();
				bd.executePrepared();
			}			
  		}
		
	}

	/** retourne les groupes utilisateur
	 */
	public static List<Groupe> getAll(Boolean connect) throws ExceptionChargementImpossible {
		List<Groupe> grps = new ArrayList<>();
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
  			String filtGrp = "";
  			// With null, no filter is added and every group is returned; FALSE keeps ids below
  			// 100, TRUE keeps ids above 100, so id 100 appears only with null.
  			if (connect==Boolean.FALSE) filtGrp = " WHERE idGroupe<100";
  			if (connect==Boolean.TRUE) filtGrp = " WHERE idGroupe>100";
 							
 			ResultSet us = bd.executeInstruction("SELECT * from Groupe LEFT JOIN Droit ON frGroupe=idGroupe"+filtGrp);                           
 			// The LEFT JOIN gives one row per right, or a single row with a null droit for a group
 			// that has none; a new Groupe starts whenever idGroupe differs from the previous row's
 			// id.
 			int oldId = -1;
 			Groupe g = null;
 			while (us.next()) {
 				int id = us.getInt("idGroupe");
 				if (oldId != id) {
 					oldId = id;
 					g = new Groupe();
 					g.setId(id);
 					g.setNom(us.getString("nom"));
 					grps.add(g);
 					g.setSaved(true);
 				}				
 				String droit = us.getString("droit");
 				// Skips the null droit that the LEFT JOIN produces for a group without rights.
 				if (!LString.isEmpty(droit)) g.addDroit(droit);
 			}
		}
		catch (SQLException e) {				
			throw new ExceptionChargementImpossible();
		}
 		return grps;
	}
	
	public static boolean hasDroit(LBaseDeDonnee bd, String login, String droit) throws SQLException {	
		// True when at least one row matches, meaning the group of the user with this login holds
		// the right; the connection is not closed here.
		return bd.executeInstruction("SELECT droit FROM Droit WHERE Droit='",droit,"' AND frGroupe = (SELECT frGroupe FROM Utilisateur WHERE login='",login,"')").next();
	}

}
