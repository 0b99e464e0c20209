/*
 * Maps Adresse objects to rows of the Adresse table and back. charger(Adresse) fetches a row by
 * the object's id and hands it to charger(ResultSet, Adresse), which copies the current row's
 * columns; loadFrom reuses that mapping for rows read by other queries. sauver inserts or updates
 * depending on whether the id is still -1, and both load and save mark the object as saved.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.metier.objets.Adresse;

import java.sql.ResultSet;
import java.sql.SQLException;

public class EnrAdresse {

	/**
	 * Throws ExceptionEntreeInexistante when no row has this id; any SQL error becomes
	 * ExceptionChargementImpossible.
	 */
	public static void charger(Adresse adresse) throws ExceptionEntreeInexistante, ExceptionChargementImpossible {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			ResultSet set = bd.executeInstruction("SELECT * FROM Adresse WHERE idAdresse=", String.valueOf(adresse.getId()));
			if (!set.next()) {
				throw new ExceptionEntreeInexistante();
			}
			charger(set, adresse);

		} catch (SQLException e) {
			throw new ExceptionChargementImpossible(e);
		}
	}

	/**
	 * An empty address is never written: it is only flagged saved and false is returned. Otherwise
	 * an id of -1 triggers an insert that stores the generated id, any other id updates that row,
	 * and true is returned.
	 */
	public static boolean sauver(Adresse adresse) throws SQLException {
		if (adresse.isEmpty()) {
			adresse.setSaved(true);
			return false;
		}
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			String values = LBaseDeDonnee.escapeValues("adresse1='", adresse.getAdresse1(), "',adresse2='", adresse.getAdresse2(), "',codePostal='", adresse.getCodePostal(),
					"',ville='", adresse.getVille(), "',longitude=" + adresse.getLongitude() + ",latitude=" + adresse.getLatitude() + ",recherche='", adresse.getRecherche(), "'");

			if (adresse.getId() == -1) {
				ResultSet set = bd.executeInsert("INSERT INTO Adresse SET " + values);
				set.next();
				adresse.setId(set.getInt(1));
			} else {
				bd.execute("UPDATE Adresse SET " + values + " WHERE idAdresse=", String.valueOf(adresse.getId()));
			}
			adresse.setSaved(true);
		}
		return true;
	}

	public static void supprimer(Adresse adresse) throws SQLException {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			bd.execute("DELETE FROM Adresse WHERE idAdresse=", String.valueOf(adresse.getId()));
		}
	}


	/**
	 * Copies the row the cursor already stands on; the caller must have called next(). A NULL
	 * longitude or latitude reads as 0 through getDouble.
	 */
	public static void charger(ResultSet set, Adresse adresse) throws SQLException {
		adresse.setId(set.getInt("idAdresse"));
		adresse.setAdresse1(Enreg.NoNull(set, "adresse1"));
		adresse.setAdresse2(Enreg.NoNull(set, "adresse2"));
		adresse.setCodePostal(Enreg.NoNull(set, "codePostal"));
		adresse.setVille(Enreg.NoNull(set, "ville"));
		adresse.setLongitude(set.getDouble("longitude"));
		adresse.setLatitude(set.getDouble("latitude"));
		adresse.setRecherche(Enreg.NoNull(set, "recherche"));
		adresse.setSaved(true);
	}

	/**
	 * Wraps the SQLException in ExceptionChargementImpossible so callers building addresses from
	 * other queries deal with one exception type.
	 */
	static Adresse loadFrom(ResultSet set) throws ExceptionChargementImpossible {
		try {
			Adresse adresse = new Adresse();
			EnrAdresse.charger(set, adresse);
			return adresse;
		} catch (SQLException err) {
			throw new ExceptionChargementImpossible(err);
		}
	}
}
