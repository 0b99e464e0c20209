/*
 * Reads the whole codepostal table in one query into Ville objects built from index, postal code
 * and town, closing the connection before it returns; an empty table gives an empty list.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.metier.objets.Ville;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EnrCodePostal {

	public static List<Ville> getAll() throws SQLException {
		List<Ville> villes = new ArrayList<>();
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			ResultSet set = bd
					.executeInstruction("SELECT idxCodepostal,codePostal,ville FROM codepostal");
			while (set.next()) {
				villes.add(new Ville(set.getInt(1), set.getString(2), set
						.getString(3)));
			}
		}
		return villes;
	}
}
