/*
 * Reads and writes acknowledgement records (Acquit) in the acquit table, each tied to a News row
 * through frNews. Every read joins news with acquit and builds objects through loadFields, which
 * fills the News part with EnrNews.loadFields before the acknowledgement columns. getAll also
 * stores the unfiltered list on the News it was given. The two lireHisto methods page through the
 * whole history in batches of LIRE_ACQUIT_PAQUET, one backwards below an id and one forwards above
 * it. The remaining methods update single columns or read the highest id.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.metier.objets.Acquit;
import com.telvalia.lib.metier.objets.News;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EnrAcquit {

	/**
	 * Row cap for each lireHisto call; a caller fetches the next batch by passing the last
	 * idAcquit it received.
	 */
	private static final int LIRE_ACQUIT_PAQUET = 500;

	public static void put(Acquit acq) throws SQLException {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			bd.setMouvement(null);
			// Text taken from the object (login, consigneTexte, donnees, commentaire, texte) is
			// passed to escapeValues as separate arguments, while the fixed pieces carry the
			// surrounding quotes; ids, dates, enum codes and sousType are concatenated as they
			// are.
			String values = LBaseDeDonnee.escapeValues("frNews=" + acq.getId() + ",date=" + Enreg.sqlDate(acq.getDate()) + ",dateDebut="
					+ Enreg.sqlDate(acq.getDateDebut()) + ",dateFin=" + Enreg.sqlDate(acq.getDateFin()) + ",type='" + acq.getType().getCode()
					+ "',sousType='" + acq.getSousType() + "',login='", acq.getLogin(), "',consigneType='" + acq.getConsigneType().getCode() + "',consigneTexte='", acq.getConsigneTexte(),
					"',donnees='", acq.getDonnees(), "',commentaire='", acq.getCommentaire(), "',texte='", acq.getTexteMsg(),
					"'");
			ResultSet set = bd.executeInsert("INSERT acquit SET " + values);
			// The first column of the returned result is read as the generated idAcquit; next() is
			// not checked, so an empty result makes getInt throw SQLException.
			set.next();
			acq.setIdAcquit(set.getInt(1));
			set.close();
		}
	}

	public static List<Acquit> getAll(News nw) throws ExceptionChargementImpossible {
		return getAll(nw, null);
	}

	/**
	 * The full list is loaded and attached to nw before filtering, so nw always receives every
	 * acknowledgement even when a type is given; a null typAcq returns that same list.
	 */
	public static List<Acquit> getAll(News nw, Acquit.TypeAcquit typAcq) throws ExceptionChargementImpossible {

		String where = "idNews=" + nw.getId();
		List<Acquit> acquit = returnList(nw, where);

		if (typAcq == null) {
			return acquit;
		}

		List<Acquit> lstTyp = new ArrayList<>();
		for (Acquit acq : acquit) {
			if (acq.getType() == typAcq) {
				lstTyp.add(acq);
			}
		}
		return lstTyp;
	}

	private static List<Acquit> returnList(News nw, String where) throws ExceptionChargementImpossible {

		List<Acquit> acquit = returnList(where);
		nw.setListAcquit(acquit);
		return acquit;
	}

	/**
	 * Pages backwards, newest first, strictly below idAcq, and closed keeps only ACQUITTEMENT
	 * rows; for example idAcq 1200 with closed true yields idAcquit<1200 AND type='…' ORDER BY
	 * idAcquit DESC LIMIT 500.
	 */
	public static List<Acquit> lireHisto(int idAcq, boolean closed) throws ExceptionChargementImpossible {

		String where = " AND TRUE";
		if (idAcq > 0) {
			where += " AND idAcquit<" + idAcq;
		}
		if (closed) {
			where += " AND type='" + Acquit.TypeAcquit.ACQUITTEMENT.getCode() + "'";
		}
		// substring(4) removes the leading " AND"; with idAcq 0 and closed false only TRUE remains.
		return returnList(where.substring(4) + " ORDER BY idAcquit DESC LIMIT " + LIRE_ACQUIT_PAQUET);

	}

	/**
	 * Pages forwards from idAcq in ascending order; with idAcq 0 or less from the first row.
	 */
	public static List<Acquit> lireHisto(int idAcq) throws ExceptionChargementImpossible {

		String where = "TRUE";
		if (idAcq > 0)
			where += " AND idAcquit>" + idAcq;
		return returnList(where + " ORDER BY idAcquit LIMIT " + LIRE_ACQUIT_PAQUET);
	}

	/**
	 * The where text is appended raw after WHERE, which lets callers add ORDER BY and LIMIT; an
	 * SQL error is printed and then wrapped.
	 */
	private static List<Acquit> returnList(String where) throws ExceptionChargementImpossible {

		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			ResultSet set = bd.executeInstruction("SELECT * FROM news JOIN acquit ON frNews=idNews WHERE " + where);
			List<Acquit> acquit = new ArrayList<>();
			while (set.next()) {
				acquit.add(loadFields(set));
			}
			return acquit;

		} catch (SQLException e) {
			e.printStackTrace();
			throw new ExceptionChargementImpossible(e);
		}
	}

	/**
	 * Returns null when no acquit row has this id.
	 */
	public static Acquit get(int idAcquit) throws ExceptionChargementImpossible {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			ResultSet set = bd.executeInstruction("SELECT * FROM acquit,News WHERE idAcquit=" + idAcquit + " AND idNews=frNews");
			if (set.next()) {
				return loadFields(set);
			}
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ExceptionChargementImpossible(e);
		}
	}

	protected static Acquit loadFields(ResultSet set) throws SQLException {
		Acquit acq = new Acquit();
		EnrNews.loadFields(set, acq);

		acq.setIdAcquit(set.getInt("idAcquit"));
		acq.setDate(set.getTimestamp("date"));
		acq.setDateDebut(set.getTimestamp("dateDebut"));
		acq.setDateFin(set.getTimestamp("dateFin"));
		acq.setType(Acquit.TypeAcquit.getFor(set.getString("type")));
		acq.setSousType(set.getString("sousType"));
		acq.setLogin(set.getString("login"));
		acq.setConsigneType(Acquit.TypeConsigne.getFor(set.getString("consigneType")));
		acq.setConsigneTexte(set.getString("consigneTexte"));
		acq.setDonnees(set.getString("donnees"));
		acq.setCommentaire(set.getString("commentaire"));
		// Read with the table prefix so the value comes from the acquit table rather than from
		// news in the joined row.
		acq.setTexteMsg(set.getString("acquit.texte"));

		return acq;
	}

	public static void updateComment(Acquit acquit) throws SQLException {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			bd.execute("UPDATE acquit SET commentaire='", acquit.getCommentaire(), "' WHERE idAcquit=" + acquit.getIdAcquit());
		}
	}

	public static void updateDonnees(Acquit acquit) throws SQLException {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			bd.execute("UPDATE acquit SET donnees='", acquit.getDonnees(), "' WHERE idAcquit=" + acquit.getIdAcquit());
		}
	}

	/**
	 * MAX over an empty table gives one row holding NULL, which getInt returns as 0, so both paths
	 * yield 0 for an empty table.
	 */
	public static int getMaxId() throws SQLException {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			ResultSet set = bd.executeInstruction("SELECT MAX(idAcquit) FROM acquit");
			if (!set.next())
				return 0;
			return set.getInt(1);
		}
	}

}
