/*
 * Moves aged News rows, together with their Acquit and NewsLdd rows, into an archive schema and
 * purges old rows from both schemas through Enreg. archive copies rows older than the cutoff from
 * Enreg.datePurge, while purgeNews and purgeArchive delete by dateRecep with their own limits.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;

public class EnrArchive {

	public static void purgeArchive(int nbrJours) throws Exception {
		Enreg.purge(getSchemaArchive() + ".News", "dateRecep", nbrJours, 366);
	}

	public static void archive(int nbrJours) throws Exception {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			bd.setMouvement(null);
			String archive = getSchemaArchive();
			String whereDate = " WHERE dateRecep<" + Enreg.sqlDate(Enreg.datePurge(nbrJours, 93));
			// The child tables are chosen through the same date filter on News, so each copied
			// Acquit or NewsLdd row belongs to a news row that is also copied.
			String whereIdNews = "WHERE frNews IN (SELECT idNews FROM News" + whereDate + ")";
			String selectNews = "SELECT * FROM News " + whereDate;

			// INSERT IGNORE skips rows whose key already exists in the archive, so running archive
			// again over the same period does not fail on duplicates.
			bd.execute("INSERT IGNORE " + archive + ".News " + selectNews);
			bd.execute("INSERT IGNORE " + archive + ".Acquit SELECT * FROM Acquit " + whereIdNews);
			bd.execute("INSERT IGNORE " + archive + ".NewsLdd SELECT * FROM NewsLdd " + whereIdNews);
		}
	}

	public static void purgeNews(int nbrJours) throws Exception {
		Enreg.purge("News", "dateRecep", nbrJours, 92);
	}

	/**
	 * The archive schema is the pool's schema name with Archive appended, for example telvalia
	 * becomes telvaliaArchive.
	 */
	public static String getSchemaArchive() {
		String schema = Ressources.getPoolConnexion().getSchema();
		return schema + "Archive";
	}

}
