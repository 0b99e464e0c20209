/*
 * Reads and writes rows of the Parc table for Parc objects, and counts the Site rows that
 * reference each park through frParc. Each public method opens its own connection from Ressources
 * in try-with-resources, so calls share no state. An id of -1 marks a park not yet stored: sauver
 * inserts it and copies back the generated key, while supprimer refuses it. Loaders mark the parks
 * they fill as saved.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.Parc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EnrParc {

	/** Charge un parc par id. */
	public static void charger(Parc p)
	throws ExceptionEntreeInexistante, ExceptionValeurInvalide, ExceptionChargementImpossible {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			// Column 2 is read as the name, so this relies on nom being the table's second column.
			// An empty result raises ExceptionEntreeInexistante instead of leaving the park
			// unchanged.
			ResultSet set = bd.executeInstruction("SELECT * FROM Parc WHERE idParc=", p.getId());
			if (!set.next())
				throw new ExceptionEntreeInexistante();
			p.setNom(set.getString(2));
			p.setSaved(true);
		}
		catch (SQLException e) {throw new ExceptionChargementImpossible(e);}
	}

	/** Charge les champs du parc depuis un résultat. */
	public static void charger(ResultSet set, Parc parc)
	throws ExceptionValeurInvalide, SQLException {
		// The caller must already have the cursor on a row. The id is not read here, so it must
		// already be set on the park.
		parc.setNom(set.getString("nom"));
		parc.setSaved(true);
	}

	/** Sauvegarde un parc. */
	public static boolean sauver(Parc p)
	throws ExceptionErreurEnregistrement {
		// An empty park writes nothing and returns false, and its saved flag is left untouched.
		if (p.isEmpty()) return false;
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			String values = LBaseDeDonnee.escapeValues("nom='",p.getNom(),"'");
			// -1 means never stored. The insert's generated key, read from the first column of the
			// returned set, becomes the park's id, so a second call updates instead of inserting
			// again.
			if (p.getId() == -1) {
				ResultSet set = bd.executeInsert("INSERT Parc SET " + values);
				set.next();
				p.setId(set.getInt(1));
			}
			else {
				bd.executeInstruction("UPDATE Parc SET " + values + " WHERE idParc=", p.getId());
			}
			p.setSaved(true);
		}
		catch (SQLException e) {throw new ExceptionErreurEnregistrement(e);}
		return true;
	}

	/** Supprime un parc. */
	public static boolean supprimer(Parc p)
	throws SQLException {
		// A park never stored has no row to delete, so false is returned. After a delete the id is
		// kept but the park is flagged unsaved.
		if (p.getId() == -1) return false;
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			bd.execute("DELETE FROM Parc WHERE idParc=", p.getId());
			p.setSaved(false);
			return  true;
		}
	}

	/** Retourne tous les parcs (partiels). */
	public static List<Parc> getAll() 
	throws SQLException, ExceptionValeurInvalide { 
		ArrayList<Parc> Parcs = new ArrayList<>();
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			ResultSet set = bd.executeInstruction("SELECT * FROM Parc");
			while (set.next()) {
				Parc p = new Parc();
				// Columns are read by position: column 1 is the id and column 2 is the name.
				p.setId(set.getInt(1));
				p.setNom(set.getString(2));
				Parcs.add(p);
			}
		}
		return Parcs; 
	}

	/** Retourne le nombre de sites par parc (dans l'ordre de la liste). */
	public static List<Integer> getNbrSites(List<Parc> parcs) 
	throws SQLException {
		// The result starts with one zero per park, so parks without any site still get an entry
		// at their index.
		List<Integer> nbrSites = new ArrayList<>();
		for (int idx=0; idx<parcs.size(); idx++)
			nbrSites.add(0);
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			ResultSet set = bd.executeInstruction(
					"SELECT frParc, COUNT(2) FROM Site WHERE frParc IS NOT NULL GROUP BY frParc");
			while (set.next()) {
				int id = set.getInt(1);
				// Each grouped row goes to the first park with the same id. For parks with ids 5
				// and 9 and rows (9, 3) and (12, 1), the result is [0, 3] and the row for 12 is
				// ignored.
				for (int idx=0; idx<parcs.size(); idx++)
					if (id == parcs.get(idx).getId()) {
						nbrSites.set(idx, set.getInt(2));
						break;
					}
			}
			return nbrSites;
		}
	}
	
	/** Retourne le nombre de sites d'un parc. */
	public static int getNbrSites(Integer idType)
	throws SQLException {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			// The id is passed as text between quotes. A null idType throws NullPointerException
			// from toString before any query runs.
			ResultSet set = bd.executeInstruction("SELECT COUNT(*) FROM Site WHERE frParc='",idType.toString(),"'");
			if (!set.next())
				return 0;
			return set.getInt(1);
		}
	}
	
	/** Retourne le nombre de parcs. */
	public static int count() throws SQLException {
		// Delegates to the shared table counter, passing the table name.
		return Enreg.count("Parc");
	}

	
}
