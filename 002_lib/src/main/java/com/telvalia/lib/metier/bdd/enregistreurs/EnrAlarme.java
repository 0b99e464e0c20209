/*
 * Manages pending alarms in the Alarme table, each row tied to a News row through frNews. put
 * either groups an incoming alarm onto an existing row with the same transmitter number and code,
 * raising its nbrIdentique, or inserts a new row. The read methods share getRequest, which retries
 * on SQL errors and hides reminders and deferred alarms whose date is still ahead. setTraitement
 * claims or releases an alarm under a serializable row lock, and annuler deletes alarms cancelled
 * by a received code according to an AcquitAuto mode. put, setTraitement and setDateRappel are
 * synchronized on the class.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionSuppressionImpossible;
import com.telvalia.lib.metier.objets.Alarme;
import com.telvalia.lib.metier.objets.InfoRecue;
import com.telvalia.lib.metier.objets.News;
import com.telvalia.lib.metier.objets.Parametres;
import com.telvalia.lib.util.LUty;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EnrAlarme {

	public static synchronized News put(InfoRecue info, boolean regroupAla, int regroupDelai) throws SQLException {

		Alarme.ModeAlarme modeAla = info.getModeAlarme();

		try (LBaseDeDonnee bd = Ressources.getConnexion(false)) {

			News regroup = null;
			// Reminder modes and CR_SAISI never group with an earlier alarm and always get their
			// own row.
			if (modeAla.isRappel() || modeAla == Alarme.ModeAlarme.CR_SAISI) {
				regroupAla = false;
			}
			if (regroupAla) {
				ResultSet set = bd.executeInstruction("SELECT * FROM Alarme,News WHERE frNews=idNews AND numeroTrans='", String.valueOf(info.getTransNum()), "' AND code='",
						String.valueOf(info.getCodeRecu()), "'");

				// Oldest reception time still accepted for grouping; for example an alarm received
				// at 10:30 with regroupDelai 15 accepts candidates from 10:15 onwards, and a delay
				// of 0 or less turns the age check off.
				Date regroupMax = new Date(info.getDateRecep().getTime() - (regroupDelai * 60_000L));

				while (set.next()) {
					Alarme.ModeAlarme regAla = Alarme.ModeAlarme.getFor(set.getString("modeAlarme"));
					// Modes are compared through compMode, so different modes that map to the same
					// group still count as a match.
					if (Alarme.ModeAlarme.compMode(modeAla) != Alarme.ModeAlarme.compMode(regAla)) {
						continue;
					}

					if (regroupDelai > 0) {
						Date regDat = set.getTimestamp("dateRecep");
						if (regDat.before(regroupMax))
							continue;
					}
					// The first matching row wins: its News is returned and its counter
					// incremented, and the loop stops.
					regroup = EnrNews.loadFields(set);
					int nbr = set.getInt("nbrIdentique") + 1;
					bd.execute("UPDATE Alarme SET nbrIdentique=" + nbr + " WHERE frNews=" + regroup.getId());
					break;
				}
			}

			// A null return tells the caller a new row was inserted; a non-null return is the News
			// the alarm was grouped onto.
			if (regroup == null) {
				String values = "frNews=" + info.getNewsId() + ",traitement=null,numAcquit=" + info.getNumAcquit() + ",priorite=" + info.getPriorite()
						+ ",modeAlarme='" + modeAla.getCode() + "',nbrIdentique=0";
				bd.executeInsert("INSERT Alarme SET " + values);
			}
			return regroup;
		}
	}

	public static List<Alarme> getAll(int numAcq, boolean allDat, boolean allRap) throws SQLException {

		// A numAcq of 0 or less means no filter on numAcquit.
		String whereAcq = numAcq <= 0 ? "" : " AND numAcquit=" + numAcq;
		return getRequest("SELECT * FROM Alarme,News WHERE frNews=idNews" + whereAcq + " ORDER BY priorite,frNews LIMIT 999", allDat, allRap);
	}

	public static List<Alarme> getAcquit() throws SQLException {
		List<Alarme> alarmes = getAll(0, false, false);

		// Priority order: lower display priority first, then earlier display reception time.
		Comparator<Alarme> comparAlarmePri = (Alarme a1, Alarme a2) -> {
			int pri = a1.getPrioriteAffichage() - a2.getPrioriteAffichage();
			return (pri != 0) ? pri : a1.getDateRecepAff().compareTo(a2.getDateRecepAff());
		};

		Comparator<Alarme> comparAlarmeDth = (Alarme a1, Alarme a2) -> {
			int cla1 = a1.getClassePriorite();
			int cla2 = a2.getClassePriorite();
			// Alarms with a priority class above 9 always sort after those at 9 or below; for
			// example class 3 precedes class 12 whatever their dates, and within one side the
			// order is date, then priority.
			if (cla1 > 9 ^ cla2 > 9) {
				return cla1 > 9 ? 1 : -1;
			}
			int dth = a1.getDateRecepAff().compareTo(a2.getDateRecepAff());
			return dth != 0 ? dth : a1.getPrioriteAffichage() - a2.getPrioriteAffichage();
		};

		Comparator<Alarme> comparAlarmeInv = (Alarme a1, Alarme a2) -> {
			int cla1 = a1.getClassePriorite();
			int cla2 = a2.getClassePriorite();
			if (cla1 > 9 ^ cla2 > 9) {
				return cla1 > 9 ? 1 : -1;
			}
			// Same split as the date order, but the newest reception time comes first.
			int dth = a2.getDateRecepAff().compareTo(a1.getDateRecepAff());
			return dth != 0 ? dth : a1.getPrioriteAffichage() - a2.getPrioriteAffichage();
		};

		String tri = Parametres.getStr("adm.AcquitTriAlarmes", "P");

		Comparator<Alarme> comp = comparAlarmePri;
		if (tri.charAt(0) == 'D') {
			comp = comparAlarmeDth;
		} else if (tri.charAt(0) == 'I') {
			comp = comparAlarmeInv;
		}

		alarmes.sort(comp);
		return alarmes;
	}

	public static List<Alarme> getTrans(String numTrans, boolean allDat, boolean allRap) throws SQLException {
		return getRequest(LBaseDeDonnee.escapeValues("SELECT * FROM Alarme,News WHERE frNews=idNews AND numeroTrans='", numTrans, "' LIMIT 999"), allDat, allRap);
	}

	/**
	 * Makes up to three attempts, pausing 99 ms after each of the first two failures, then
	 * rethrows. A reminder is skipped while its dateRappel is in the future unless allRap is set,
	 * and a DIFFEREE alarm while its dateAffichage is in the future unless allDat is set; a null
	 * date keeps the alarm.
	 */
	private static List<Alarme> getRequest(String req, boolean allDat, boolean allRap) throws SQLException {
		int retry = 0;

		while (true) {

			List<Alarme> list = new ArrayList<>();
			try (LBaseDeDonnee bd = Ressources.getConnexion()) {

				Date dtAct = new Date();
				ResultSet set = bd.executeInstruction(req);
				while (set.next()) {
					Alarme ala = new Alarme();
					loadFields(set, ala);

					Alarme.ModeAlarme mode = ala.getModeAlarme();
					if (!allRap && mode.isRappel()) {
						Date dtRap = ala.getDateRappel();
						if (dtRap != null && dtRap.after(dtAct)) {
							continue;
						}
					}
					if (!allDat && mode == Alarme.ModeAlarme.DIFFEREE) {
						Date dtAff = ala.getDateAffichage();
						if (dtAff != null && dtAff.after(dtAct)) {
							continue;
						}
					}
					list.add(ala);
				}
				return list;

			} catch (SQLException e) {
				if (retry < 2) {
					LUty.sleep(99L);
					retry++;
					continue;
				}
				throw e;
			}
		}
	}

	public static Alarme get(int newId) throws SQLException {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			ResultSet set = bd.executeInstruction("SELECT * FROM Alarme,News WHERE frNews=" + newId + " AND idNews=frNews");
			if (!set.next()) {
				return null;
			}
			Alarme ala = new Alarme();
			loadFields(set, ala);
			return ala;
		}
	}

	private static void loadFields(ResultSet set, Alarme ala) throws SQLException {

		EnrNews.loadFields(set, ala);
		ala.setTraitement(Alarme.EtatTraitement.getFor(set.getString("traitement")));
		ala.setPriorite(set.getInt("priorite"));
		ala.setNumAcquit(set.getInt("numAcquit"));
		ala.setNbrIdentique(set.getInt("nbrIdentique"));
		ala.setModeAlarme(Alarme.ModeAlarme.getFor(set.getString("modeAlarme")));
		ala.setDateRappel(set.getTimestamp("dateRappel"));
	}

	/**
	 * Returns the News ids whose alarms were deleted. NON returns an empty list without querying,
	 * DIFFEREE deletes only rows whose display date is still ahead, RELANCE deletes only
	 * relaunches, and ACQ_AUTO deletes every matching row.
	 */
	public static List<Integer> annuler(InfoRecue info, String code, AcquitAuto acqAuto) throws SQLException {
		List<Integer> listId = new ArrayList<>();
		if (acqAuto == AcquitAuto.NON)
			return listId;

		try (LBaseDeDonnee bd = Ressources.getConnexion(false)) {

			String req = LBaseDeDonnee.escapeValues("SELECT * FROM Alarme,News WHERE frNews=idNews AND numeroTrans='", String.valueOf(info.getTransNum()), "' AND code='",
					String.valueOf(code), "'");
			ResultSet set = bd.executeInstruction(req);

			while (set.next()) {
				InfoRecue.ModeRecep modeRec = InfoRecue.ModeRecep.getFor(set.getString("modeRecep"));
				// Les relances sont toujours annulées
				if (modeRec != InfoRecue.ModeRecep.RELANCE) {
					if (acqAuto == AcquitAuto.DIFFEREE) {
						Date dtAff = set.getTimestamp("dateAffichage");
						if (dtAff == null || dtAff.before(new Date())) {
							continue;
						}
					}
					if (acqAuto == AcquitAuto.RELANCE) {
						continue;
					}
				}

				listId.add(set.getInt("frNews"));
			}

			// Deletion runs only after the whole result has been read, so the open result set is
			// not changed while it is being scanned.
			for (Integer id : listId) {
				bd.execute("DELETE FROM Alarme WHERE frNews=", id);
			}
			return listId;
		}
	}

	/**
	 * modeAlarme is always written, while traitement and dateRappel only when given; the object's
	 * traitement is changed before the write and stays changed even if setTraitement returns
	 * false.
	 */
	public static boolean updateEtatTraitement(Alarme alarme, Alarme.EtatTraitement etat, Date dateRappel) throws SQLException {
		String values = "modeAlarme='" + alarme.getModeAlarme().getCode() + "'";
		if (etat != null) {
			alarme.setTraitement(etat);
			values += ",traitement='" + etat.getCode() + "'";
		}
		if (dateRappel != null) {
			values += ",dateRappel=" + Enreg.sqlDate(dateRappel);
		}
		return setTraitement(alarme.getId(), values, etat);
	}

	public static boolean setTraitement(int id, Alarme.EtatTraitement encours, String user) throws SQLException {

		String values = LBaseDeDonnee.escapeValues("traitement='" + encours.getCode() + "',operateur='", user, "'");

		return setTraitement(id, values, encours);
	}

	/**
	 * Locks the row with SELECT … FOR UPDATE inside a serializable transaction. Returns false when
	 * the row is gone or when both the current and the requested state differ from LIBRE, so a
	 * taken alarm can only be set back to LIBRE and only a free one can be taken.
	 */
	public static synchronized boolean setTraitement(int id, String values, Alarme.EtatTraitement etat) throws SQLException {


		try (LBaseDeDonnee bd = Ressources.getConnexion(false)) {
			boolean retry = true;
			while (true) {
				Connection cnx = bd.getConnection();
				try {
					cnx.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
					cnx.setAutoCommit(false);
					ResultSet set = bd.executeInstruction("SELECT traitement FROM Alarme WHERE frNews=" + id + " FOR UPDATE");
					if (!set.next()) {
						return false;
					}

					Alarme.EtatTraitement actuel = Alarme.EtatTraitement.getFor(set.getString(1));
					if (actuel != Alarme.EtatTraitement.LIBRE && etat != Alarme.EtatTraitement.LIBRE) {
						return false;
					}

					bd.executeInstruction("UPDATE Alarme SET " + values + " WHERE frNews=" + id);
					return true;
				} catch (SQLException exc) {
					if (!retry) {
						throw exc;
					}
				} finally {
					// Switching auto-commit back on commits the open transaction under JDBC rules,
					// which applies the update and releases the row lock, including after the
					// return statements above.
					cnx.setAutoCommit(true);
				}
				// Only one retry is allowed: the first SQLException loops once more, and the
				// second is rethrown.
				retry = false;
			}
		}
	}

	/**
	 * Uses the same single-retry transaction pattern as setTraitement, but updates without any
	 * state check.
	 */
	public static synchronized void setDateRappel(int id, Date date) throws SQLException {

		try (LBaseDeDonnee bd = Ressources.getConnexion(false)) {
			boolean retry = true;
			while (true) {
				Connection cnx = bd.getConnection();
				try {
					cnx.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
					cnx.setAutoCommit(false);
					bd.executeInstruction("UPDATE Alarme SET dateRappel=" + Enreg.sqlDate(date) + " WHERE frNews=" + id);
					return;
				} catch (SQLException exc) {
					if (!retry) {
						throw exc;
					}
				} finally {
					cnx.setAutoCommit(true);
				}
				retry = false;
			}
		}
	}

	public static void delete(Alarme ala) throws ExceptionSuppressionImpossible {
		delete(ala.getId());
	}

	public static void delete(int idNews) throws ExceptionSuppressionImpossible {
		try (LBaseDeDonnee bd = Ressources.getConnexion(false)) {
			bd.execute("DELETE FROM Alarme WHERE frNews=", idNews);
		} catch (SQLException e) {
			throw new ExceptionSuppressionImpossible(e);
		}
	}


	/**
	 * Modes read by annuler to choose which matching alarms to delete.
	 */
	public enum AcquitAuto {
		NON, DIFFEREE, RELANCE, ACQ_AUTO
	}

}
