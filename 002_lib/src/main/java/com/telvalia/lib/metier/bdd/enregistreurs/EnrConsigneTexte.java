/*
 * Loads, saves and deletes free-text instructions in the CnsTexte table, and finds the
 * organisation whose instruction contains a given value. Text without an <html> tag is wrapped
 * into a small HTML page before storing, so stored rows hold HTML. Saving returns whether
 * something is stored for the instruction, which lets callers decide whether to reference its id.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.metier.objets.ConsigneTexte;
import com.telvalia.lib.metier.objets.Organisme;
import com.telvalia.lib.metier.objets.Site;
import com.telvalia.lib.metier.objets.TypeLien;
import com.telvalia.lib.util.LString;

import java.sql.ResultSet;
import java.sql.SQLException;

public class EnrConsigneTexte {

	public static void charger(ConsigneTexte cns)
			throws ExceptionEntreeInexistante, ExceptionChargementImpossible {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			// An id of 0 or less was never stored; codes 1 and 2 tell a bad id apart from a
			// missing row.
			if (cns.getId() <= 0) {
				cns.setSaved(false);
				throw new ExceptionEntreeInexistante(1);
			}
			ResultSet set = bd
					.executeInstruction(
							"SELECT * FROM CnsTexte WHERE idCnsTexte=",
							cns.getId());
			if (!set.next())
				throw new ExceptionEntreeInexistante(2);
			// The text is read from the second column by position.
			cns.setTexte(set.getString(2));
			cns.setSaved(true);
		} catch (SQLException e) {
			throw new ExceptionChargementImpossible(e);
		}
	}

	public static void charger(ResultSet set, ConsigneTexte cns)
			throws SQLException {
		cns.setTexte(set.getString("consigne"));
		cns.setSaved(true);
	}

	/**
	 * Returns false for null or empty text, and marks empty text as saved so it is not retried;
	 * returns true when already saved or after writing.
	 */
	public static boolean sauver(ConsigneTexte cns) throws SQLException {
		if (cns == null)
			return false;
		if (cns.isEmpty()) {
			cns.setSaved(true);
			return false;
		}
		if (cns.isAllSaved())
			return true;
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			String texte = cns.getTexte();
			// Plain text is converted with text2Html and wrapped so paragraphs render with no top
			// margin.
			if (!texte.contains("<html>"))
				texte = "<html><head><style type=\"text/css\">p { margin-top:0; }</style></head><body><p>"
						+ LString.text2Html(texte) + "</p></body></html>";
			if (cns.getId() == -1) {
				ResultSet set = bd.executeInsert(
						"INSERT INTO CnsTexte (consigne) VALUES ('", texte, "')");
				set.next();
				cns.setId(set.getInt(1));
			} else {
				bd.executeInstruction("UPDATE CnsTexte SET consigne='", texte, "' WHERE idCnsTexte=", cns.getId());
			}
			cns.setSaved(true);
			return true;
		}
	}

	/**
	 * 
	 * @param cns
	 *            La consigne de texte à supprimer
	 * @throws SQLException
	 *             Si il y a une erreur de base de donnée
	 */
	public static void supprimer(ConsigneTexte cns) throws SQLException {
		// An id of -1 was never inserted, so there is nothing to delete.
		if (cns.getId() != -1)
			try (LBaseDeDonnee bd = Ressources.getConnexion()) {
				bd.executeInstruction(
						"DELETE FROM CnsTexte WHERE idCnsTexte=",
						String.valueOf(cns.getId()));
			}
	}

	public static Organisme rechercheNumero(TypeLien type, String valeur)
			throws Exception {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			String where;
			// Vocal link types match a regular expression built from the number, and other types
			// use a substring LIKE; only the first matching organisation is returned, or null.
			if (type.isVocal())
				where = "consigne REGEXP '"
						+ Enreg.getPhoneRegExpSQL(valeur) + "'";
			else
				where = "consigne LIKE '%"
						+ LBaseDeDonnee.escape(valeur)
						+ "%'";
			ResultSet set = bd
					.executeInstruction("SELECT idOrganisme FROM organisme,cnstexte where frCnsTexte=idCnsTexte and "
							+ where + " LIMIT 1");
			if (!set.next())
				return null;
			Organisme org = new Organisme(set.getInt(1));
			EnrOrganisme.charger(org, false);
			// A SITE organisation is reloaded as a Site so the caller receives that subclass.
			if (org.getType() == Organisme.Type.SITE) {
				Site site = new Site(org.getId());
				EnrSite.charger(site, false);
				org = site;
			}
			return org;
		}
	}
}
