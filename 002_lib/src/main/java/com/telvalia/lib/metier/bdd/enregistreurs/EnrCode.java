/*
 * Reads, writes and deletes TransCode rows, each of which attaches an event code to a transmitter
 * with an Info row and an optional instruction page. getFor(Transmetteur) merges codes from the
 * transmitter, then its model, then the GLOBAL transmitter, and skips any code that an earlier
 * pass already covers. rechCode walks the same levels to find the stored code that best matches a
 * received code. Saving goes through sauver(Code, bd), which writes the instruction page and the
 * Info first, then the TransCode row. updateCodes deletes rows missing from the transmitter's list
 * before saving that list.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionErreurEnregistrement;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.Code;
import com.telvalia.lib.metier.objets.Contact;
import com.telvalia.lib.metier.objets.Info;
import com.telvalia.lib.metier.objets.LigneConsigne;
import com.telvalia.lib.metier.objets.Numero;
import com.telvalia.lib.metier.objets.PageConsigne;
import com.telvalia.lib.metier.objets.Site;
import com.telvalia.lib.metier.objets.TransEntite;
import com.telvalia.lib.metier.objets.Transmetteur;
import com.telvalia.lib.net.ProtocoleAlarm.formatCode.FormatCode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EnrCode {

	// Les données concernant le code seront remplies sauf l'info
	public static void charger(Code c) throws ExceptionEntreeInexistante,
			ExceptionChargementImpossible {
		try {
			// Looks the row up by id when one is set, otherwise by transmitter and code text. The
			// Info itself is not read (false), only its id, and the transmitter is replaced by one
			// holding just the stored id.
			getTransCode(c, false);
			EnrPageConsigne.charger(c.getCnsSpecif());
			c.setSaved(true);
		} catch (SQLException | ExceptionValeurInvalide e) {
			// Only SQL and value errors are wrapped; a missing row still reaches the caller as
			// ExceptionEntreeInexistante.
			throw new ExceptionChargementImpossible(e);
		}
	}

	/**
	 * With modele false only the transmitter's own codes are returned; with true its model and the
	 * GLOBAL transmitter fill in codes it does not define itself.
	 */
	public static List<Code> getFor(Transmetteur t, boolean modele)
			throws ExceptionEntreeInexistante, ExceptionChargementImpossible {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			if (t.getId() < 0)
				throw new ExceptionEntreeInexistante();
			/*
			 * Initialiser les variables
			 */
			List<Code> mergeCodes = new ArrayList<>();
			List<Code> passCodes = new ArrayList<>();
			// Caches shared across all passes, so an instruction page used by several codes is
			// read only once.
			Map<Integer, PageConsigne> mapConsignes = new HashMap<>();
			Map<Integer, LigneConsigne> mapLignes = new HashMap<>();
			// Maps each link id of the site's contacts to its Contact, so instruction lines that
			// refer to a number can resolve to these same objects.
			Map<Integer, Contact> mapContacts = new HashMap<>();
			Site site = t.getSite();
			if (site != null) {
				for (Contact c : site.getContacts()) {
					for (Numero l : c.getLiens()) {
						mapContacts.put(l.getId(), c);
					}
				}
			}
			/*
			 * Lire le transmetteur ne demandant pas le modèle. Puis lire le
			 * modèle du transmetteur on récupère les codes non remplacés par le
			 * transmetteur. Puis lire le transmetteur GLOBAL pour tous les
			 * codes non remplacés. On stocke les informations de consignes et
			 * de contacts pour économiser des opérations.
			 */
			for (int pass = 0; pass < 3; pass++) {
				// Rows of the current pass are merged only after the pass ends, so the duplicate
				// check compares a row with earlier passes and never with rows of its own pass.
				passCodes.clear();
				int id = t.getId();
				if (pass >= 1 && !modele)
					break;
				if (pass == 1)
					id = t.getTransModeleId();
				if (pass == 2)
					id = EnrTransmetteur.getId("GLOBAL");
				// An id of 0 or less skips the level, for example a transmitter without a model.
				if (id > 0) {
					// The join brings the Info columns into the same row so EnrInfo.charger can
					// read them without a second query; a code whose frInfo has no Info row is not
					// returned.
					ResultSet set = bd
							.executeInstruction(
									"SELECT * FROM TransCode,Info WHERE frTrans=",
									id, " AND frInfo=idInfo");
					while (set.next()) {
						String event = set.getString("code");
						/*
						 * Regarder si la code lu a déjà été lu dans une passe
						 * précédente
						 */
						if (pass > 0) {
							boolean exist = false;
							for (Code ex : mergeCodes) {
								// In the model pass any earlier code that isCodeOk matches hides
								// the row; in the GLOBAL pass only earlier codes accepted by
								// FormatCode.isSystem can hide it.
								if ((pass != 2 || FormatCode.isSystem(ex
										.getCode()))
										&& FormatCode.isCodeOk(ex.getCode(),
												event)) {
									exist = true;
									break;
								}
							}
							if (exist)
								continue;
						}
						Code c = new Code(t);
						c.setId(set.getInt("idTransCode"));
						c.setCode(event);
						c.setPartition(set.getInt("part"));
						c.setEntiteType(TransEntite.Type.getFor(set
								.getString("entite")));
						/*
						 * Lire l'info
						 */
						Info i = c.getInfo();
						i.setId(set.getInt("frInfo"));
						EnrInfo.charger(set, i);
						/*
						 * Attacher la page Consigne
						 */
						int idPC = set.getInt("frPageConsigne");
						PageConsigne pc = mapConsignes.get(idPC);
						// getInt returns 0 for a NULL frPageConsigne, so such a code keeps a null
						// consigne.
						if (pc == null && idPC > 0) {
							pc = new PageConsigne(idPC);
							EnrPageConsigne.charger(pc, mapLignes, mapContacts);
							mapConsignes.put(idPC, pc);
						}
						c.setConsigne(pc);
						c.setSaved(true);
						passCodes.add(c);
					}
					mergeCodes.addAll(passCodes);
				}
			}
			return mergeCodes;
		} catch (SQLException | ExceptionValeurInvalide e) {
			throw new ExceptionChargementImpossible(e);
		}
	}

	public static void sauver(Code c) throws ExceptionErreurEnregistrement {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			sauver(c, bd);
		} catch (SQLException e) {
			throw new ExceptionErreurEnregistrement(e);
		}
	}

	static void sauver(Code c, LBaseDeDonnee bd) throws SQLException {
		/*
		 * Si le code est vide ou le transmetteur est vide ne rien
		 * faire sinon enregistrer la page consigne, l'info
		 */
		if (c.isEmpty() || c.getTransmetteur().isEmpty())
			return;
		// Nothing is written when isAllSaved reports true, so unchanged codes cost no query.
		if (c.isAllSaved())
			return;
		// The page and the Info are saved first so that their ids exist when they are written into
		// the TransCode row.
		EnrPageConsigne.sauver(c.getCnsSpecif());
		EnrInfo.sauver(c.getInfo());
		String values = LBaseDeDonnee.escapeValues("frTrans=", c
				.getTransmetteur().getId(), ",code='", c.getCode(),
				"',frInfo=", c.getInfo().getId(), ",part=", String.valueOf(c.getPartition()),
				",entite='", c.getEntiteType().code, "',frPageConsigne=",
				Enreg.writeId(c.getCnsSpecif().getId()));
		// An id of -1 marks a code not yet inserted; the generated key is read back into the code.
		if (c.getId() == -1) {
			ResultSet set = bd.executeInsert("INSERT INTO transCode SET "
					+ values);
			set.next();
			c.setId(set.getInt(1));
		} else {
			bd.executeInstruction("UPDATE transCode SET " + values
					+ " WHERE idTransCode=", c.getId());
		}
		c.setSaved(true);
	}

	/*
	 * Ajouter, modifier ou supprimer les codes d'un transmetteur
	 */
	public static void updateCodes(Transmetteur tra)
			throws ExceptionErreurEnregistrement {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			// Reads every stored id of the transmitter; each id not found among tra.getCodes() is
			// deleted, and then every listed code is saved.
			ResultSet set = bd
					.executeInstruction(
							"SELECT idTransCode FROM TransCode WHERE frTrans='",
							tra.getId(), "'");
			// Deletions are collected while the result set is read and are run only after it is
			// exhausted.
			List<Integer> suppressions = new LinkedList<>();
			for (;;) {
				/*
				 * Obtenir l'id du code
				 */
				if (!set.next())
					break;
				int id = set.getInt(1);
				boolean trouve = false;
				for (Code l : tra.getCodes()) {
					if (l.getId() == id) {
						trouve = true;
						break;
					}
				}
				if (!trouve) {
					suppressions.add(id);
				}
			}
			for (int id : suppressions) {
				supprimer(id, bd);
			}

			/*
			 * Enregistrer les codes
			 */
			for (Code c : tra.getCodes()) {
				// Codes with id -1 are inserted and the others are updated, so the list must hold
				// all codes the transmitter should keep.
				sauver(c, bd);
			}
		} catch (SQLException e) {
			throw new ExceptionErreurEnregistrement(e);
		}
	}

	public static void supprimer(Code code) throws ExceptionErreurEnregistrement {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			supprimer(code.getId(), bd);
		} catch (SQLException e) {
			throw new ExceptionErreurEnregistrement(e);
		}
	}

	private static void supprimer(int id, LBaseDeDonnee bd) throws SQLException {
		bd.execute("DELETE FROM TransCode WHERE idTransCode=", id);
	}

	/*
	 * Remplis les informations concernant le code, et l'info si loadInfo. Si le code n'existe
	 * pas de classe ExceptionEntreeInexistante est lancée.
	 */
	public static void getTransCode(Code code, boolean loadInfo)
			throws ExceptionEntreeInexistante, SQLException,
			ExceptionValeurInvalide {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			String where;
			// An id of -1 means the code is not stored yet, so it is found by transmitter id and
			// escaped code text; no matching row raises ExceptionEntreeInexistante in selectCode.
			if (code.getId() != -1)
				where = "idTransCode=" + code.getId();
			else
				where = "frTrans=" + code.getTransmetteur().getId()
						+ " AND code='" + LBaseDeDonnee.escape(code.getCode()) + "'";
			loadSelect(bd, code, where);
			if (loadInfo)
				EnrInfo.charger(code.getInfo());
		}
	}

	private static ResultSet selectCode(LBaseDeDonnee bd, String where)
			throws ExceptionEntreeInexistante, SQLException {
		ResultSet set = bd.executeInstruction("SELECT * FROM TransCode WHERE "
				+ where);
		if (!set.next())
			throw new ExceptionEntreeInexistante();
		return set;
	}

	public static Code rechCode(String codeRecu, FormatCode fmtCode,
			Transmetteur trans) throws ExceptionChargementImpossible,
			ExceptionValeurInvalide, ExceptionEntreeInexistante {
		// The lookup loads the row without a transmitter, so the caller's object is attached here,
		// and the page is read only when it has a positive id.
		Code code = rechCode(codeRecu, fmtCode, trans.getId(),
				trans.getTransModeleId());
		code.setTransmetteur(trans);
		if (code.getCnsSpecif().getId() > 0)
			EnrPageConsigne.charger(code.getCnsSpecif());
		return code;
	}

	public static Code rechCode(String codeRecu, FormatCode fmtCode, int traId,
			int mdlId) throws ExceptionChargementImpossible,
			ExceptionValeurInvalide, ExceptionEntreeInexistante {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			return rechCode(bd, codeRecu, fmtCode, traId, mdlId);
		} catch (SQLException e) {
			throw new ExceptionChargementImpossible(e);
		}
	}

	public static Code rechCode(LBaseDeDonnee bd, String codeRecu,
			FormatCode fmtCode, int traId, int mdlId)
			throws ExceptionChargementImpossible, ExceptionValeurInvalide,
			ExceptionEntreeInexistante {
		// Row index of the best match within the current result set; -1 means none found yet.
		int numRow = -1;
		ResultSet set = null;
		try {
			for (int pass = 0; pass < 3; pass++) {
				int frTrans;
				if (pass < 2) {
					frTrans = (pass == 0 ? traId : mdlId);
				} else {
					// The GLOBAL level is consulted only for codes that FormatCode.isSystem
					// accepts.
					if (!FormatCode.isSystem(codeRecu))
						break;
					frTrans = EnrTransmetteur.getGlobalId();
				}
				if (frTrans > 0) {
					// Narrows the query to stored codes sharing the first lenMini characters; for
					// example with lenMini 2, "1302" searches code LIKE '13%', while a code of 2
					// characters or fewer must match exactly.
					int lenMini = fmtCode.getLenMini(codeRecu);
					String rechCode;
					/*
					 * La sous chaine à rechercher
					 */
					if (codeRecu.length() <= lenMini) {
						rechCode = "code='" + LBaseDeDonnee.escape(codeRecu) + "'";
					} else {
						rechCode = "code LIKE '"
								+ LBaseDeDonnee.escape(codeRecu.substring(0, lenMini)) + "%'";
					}
					set = bd
							.executeInstruction(
									"SELECT * FROM TransCode WHERE frTrans=",
									frTrans,
									" AND frInfo IS NOT NULL AND " + rechCode);
					numRow = -1;
					// Precision is the stored code's length without its trailing '?'. For "1302",
					// "13??" scores 2 and "130?" scores 3, so "130?" wins; on a tie the first row
					// is kept because the test is strict.
					int precision = 0, i = 0;
					for (;;) {
						if (!set.next())
							break;
						String codInf = set.getString("code");
						/*
						 * Le Code possède des ? et la chaine reçu est juste
						 * sinon il prend la chaine reçu
						 */
						if (FormatCode.isCodeOk(codInf, codeRecu)) {
							/*
							 * Enlever du total le nombre de ? en fin de code
							 */
							int prec;
							for (prec = codInf.length(); prec > 1
									&& codInf.charAt(prec - 1) == '?'; prec--);
							/*
							 * Si la chaine correspond mieux alors remplacer
							 * l'ancien
							 */
							if (precision < prec) {
								precision = prec;
								numRow = i;
							}
						}
						i++;
					}
					// Stops at the first level with a match, so the transmitter's own codes take
					// precedence over the model and the model over GLOBAL.
					if (numRow >= 0)
						break;
				}
			}
			if (numRow < 0)
				throw new ExceptionEntreeInexistante();
			// absolute is 1-based while numRow counts from 0, hence the +1.
			set.absolute(numRow + 1);
			Code code = new Code();
			loadCode(set, code, false);
			return code;
		} catch (SQLException e) {
			throw new ExceptionChargementImpossible(e);
		}
	}

	private static void loadSelect(LBaseDeDonnee bd, Code c, String where)
			throws ExceptionEntreeInexistante, SQLException,
			ExceptionValeurInvalide {
		ResultSet set = selectCode(bd, where);
		loadCode(set, c, true);
	}

	/**
	 * With trans true the code gets a new Transmetteur holding only the stored id; Info and page
	 * receive only their ids, which are 0 when the column is NULL.
	 */
	public static void loadCode(ResultSet set, Code c, boolean trans)
			throws SQLException, ExceptionValeurInvalide {
		c.setId(set.getInt("idTransCode"));
		if (trans)
			c.setTransmetteur(new Transmetteur(set.getInt("frTrans")));
		c.setCode(set.getString("code"));
		c.getInfo().setId(set.getInt("frInfo"));
		c.getCnsSpecif().setId(set.getInt("frPageConsigne"));
		c.setPartition(set.getInt("part"));
		c.setEntiteType(TransEntite.Type.getFor(set.getString("entite")));
	}

	/**
	 * Returns every code that points to the page, each with a bare transmitter; SQL errors are not
	 * wrapped here.
	 */
	public static List<Code> getFor(PageConsigne page) throws SQLException,
			ExceptionValeurInvalide {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			ArrayList<Code> codeList = new ArrayList<>();
			ResultSet set = bd
					.executeInstruction("SELECT * FROM TransCode WHERE frPageConsigne="
							+ page.getId());
			while (set.next()) {
				Code c = new Code();
				loadCode(set, c, true);
				codeList.add(c);
			}
			return codeList;
		}
	}
}
