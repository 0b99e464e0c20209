/*
 * Reads and writes Protocole rows, each holding a name and a Format stored by its number, and
 * counts the Trans rows that reference each protocol through frProtocole. charger and getAll both
 * map rows through loadFields, which sets id, format and name and marks the protocol saved. An id
 * of -1 marks an unsaved protocol: charger then looks it up by name, sauver inserts it and
 * supprimer ignores it. Each public method opens its own connection.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.Protocole;
import com.telvalia.lib.net.ProtocoleAlarm.Format;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EnrProtocole {

	/** Charge un protocole par ID ou nom. */
	public static void charger(Protocole t)
	throws ExceptionEntreeInexistante, SQLException, ExceptionValeurInvalide {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			ResultSet set;
			// Without an id, the name is the key. If several rows share that name, the first one
			// returned is used and its id is copied onto the protocol.
			if (t.getId()==-1)
				set = bd.executeInstruction("SELECT idProtocole,format,nom FROM Protocole WHERE nom='", t.getNom(), "'");
			else
				set = bd.executeInstruction("SELECT idProtocole,format,nom FROM Protocole WHERE idProtocole=", t.getId());
			if (!set.next())
				throw new ExceptionEntreeInexistante();
			loadFields(set, t);
		}
	}

	private static void loadFields(ResultSet set, Protocole pro)
	throws SQLException, ExceptionValeurInvalide {
		// Fields are read by position, so any query that feeds this method must return
		// idProtocole, format and nom in that order.
		pro.setId(set.getInt(1));
		pro.setFormat(Format.getForNumero(set.getInt(2)));
		pro.setNom(set.getString(3));
		pro.setSaved(true);
	}

	/** Sauvegarde un protocole. */
	public static boolean sauver(Protocole pro)
	throws SQLException {
		if (pro.isEmpty())
			return false;
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			// The format is stored as its number, the value that Format.getForNumero turns back
			// into a Format when loading.
			String values = LBaseDeDonnee.escapeValues("format=", String.valueOf(pro.getFormat().getNumero()), ",nom='", pro.getNom(), "'");
			// A new protocol receives the insert's generated key, so later saves update the same
			// row.
			if (pro.getId() == -1) {
				ResultSet set = bd.executeInsert("INSERT INTO Protocole SET " + values);
				set.next();
				pro.setId(set.getInt(1));
			}
			else
				bd.execute("UPDATE Protocole SET " + values + " WHERE idProtocole=", pro.getId());
			pro.setSaved(true);
			return true;
		}
	}

	/** Supprime un protocole. */
	public static void supprimer(Protocole p)
	throws SQLException {
		// A protocol never stored has no row, so nothing is deleted and its saved flag stays as it
		// was.
		if (p.getId() == -1)
			return;
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			bd.executeInstruction("DELETE FROM Protocole WHERE idProtocole=", p.getId());
			p.setSaved(false);
		}
	}

	/** Retourne la liste des protocoles (partiels). */
	public static List<Protocole> getAll()
	throws SQLException, ExceptionValeurInvalide {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			// select * is read through loadFields by position, so the table's first three columns
			// must be idProtocole, format and nom.
			ResultSet set = bd.executeInstruction("select * from Protocole");
			ArrayList<Protocole> l = new ArrayList<>();
			while (set.next()) {
				Protocole pro = new Protocole();
				loadFields(set,pro);
				l.add(pro);
			}
			return l;
		}
	}

	/** Retourne le nombre de transmetteurs par protocole (dans l'ordre de la liste). */
	public static List<Integer> getNbrTrans(List<Protocole> protocoles) 
	throws SQLException {
		// The result starts with one zero per protocol, so protocols without any transmetteur
		// still have an entry at their index.
		List<Integer> nbrSites = new ArrayList<>();
		for (int idx=0; idx<protocoles.size(); idx++)
			nbrSites.add(0);
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			ResultSet set = bd.executeInstruction(
					"SELECT frProtocole, COUNT(2) FROM Trans WHERE frProtocole IS NOT NULL GROUP BY frProtocole");
			while (set.next()) {
				int id = set.getInt(1);
				// Each count goes to the first protocol with the same id. For protocols with ids 1
				// and 2 and a single row (2, 8), the result is [0, 8].
				for (int idx=0; idx<protocoles.size(); idx++)
					if (id == protocoles.get(idx).getId()) {
						nbrSites.set(idx, set.getInt(2));
						break;
					}
			}
			return nbrSites;
		}
	}
	
	/** Retourne le nombre de transmetteurs d'un protocole. */
	public static int getNbrTrans(Integer idType)
	throws SQLException {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			// A null idType throws NullPointerException before the query runs.
			ResultSet set = bd.executeInstruction("SELECT COUNT(*) FROM Trans WHERE frProtocole='",idType.toString(),"'");
			if (!set.next())
				return 0;
			return set.getInt(1);
		}
	}
	
	/** Retourne le nombre de protocoles. */
	public static int count() throws SQLException {
		// Delegates to the shared table counter, passing the table name.
		return Enreg.count("Protocole");
	}

}
