/*
 * Reads and writes instruction lines (LigneConsigne rows) and their ordered attachment to pages
 * through the LignePageConsigne join table. Reading starts in chargerLigne, which maps the columns
 * and leaves the link or contact type as a bare id object. charger then resolves a link into its
 * full contact, reusing contacts from an optional caller map so that a contact shared by several
 * lines is loaded once. Saving writes a line only when it has unsaved changes, and sauverConsignes
 * rewrites a page's whole line list in order.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.metier.objets.Contact;
import com.telvalia.lib.metier.objets.Lien;
import com.telvalia.lib.metier.objets.LigneConsigne;
import com.telvalia.lib.metier.objets.Numero;
import com.telvalia.lib.metier.objets.PageConsigne;
import com.telvalia.lib.metier.objets.Transmetteur;
import com.telvalia.lib.metier.objets.TypeContact;
import com.telvalia.lib.metier.objets.TypeLien;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EnrLigneConsigne {

	/**
	 * Loads one line by id into l. A negative id fails at once, and a missing row raises
	 * ExceptionEntreeInexistante. No contact map is passed, so the link's contact is always loaded
	 * fresh.
	 */
	public static void charger(LigneConsigne l) throws ExceptionEntreeInexistante, ExceptionChargementImpossible {
		if (l.getId()<0) {
			throw new ExceptionEntreeInexistante();
		}
		try {
			try (LBaseDeDonnee bd=Ressources.getConnexion()) {
				ResultSet set=bd.executeInstruction("SELECT * FROM LigneConsigne WHERE idConsigne=", String.valueOf(l.getId()));
				if (!set.next()) {
					throw new ExceptionEntreeInexistante();
				}
				charger(l, set, null);
			}
		} catch (SQLException e) {
			throw new ExceptionChargementImpossible(e);
		}
	}

	public static List<LigneConsigne> getFor(int idPage) throws ExceptionEntreeInexistante, ExceptionChargementImpossible {
		return getFor(idPage, null, null);
	}

	/**
	 * Returns the lines of page idPage by ascending ordre. Either map may be null. A line already
	 * in mapLignes is reused instead of reloaded, so a line appearing twice on the page yields the
	 * same object twice. mapContacts is passed on so contacts are shared too.
	 */
	public static List<LigneConsigne> getFor(int idPage, Map<Integer, LigneConsigne> mapLignes, Map<Integer, Contact> mapContacts) throws ExceptionEntreeInexistante, ExceptionChargementImpossible {
		if (idPage<0) {
			throw new ExceptionEntreeInexistante();
		}
		try {
			try (LBaseDeDonnee bd=Ressources.getConnexion()) {
				ResultSet set=bd.executeInstruction("SELECT * FROM LigneConsigne,LignePageConsigne WHERE frPageConsigne=", String.valueOf(idPage), " AND frConsigne=idConsigne ORDER BY ordre asc");
				ArrayList<LigneConsigne> liste=new ArrayList<>();
				while (set.next()) {
					int idLig=set.getInt("idConsigne");
					LigneConsigne lig=mapLignes==null ? null : mapLignes.get(idLig);
					if (lig==null) {
						lig=new LigneConsigne();
						charger(lig, set, mapContacts);
						if (mapLignes!=null) {
							mapLignes.put(idLig, lig);
						}
					}
					liste.add(lig);
				}
				return liste;
			}
		} catch (SQLException e) {
			throw new ExceptionChargementImpossible(e);
		}

	}

	/**
	 * Works on a row already positioned by the caller and does not move the cursor.
	 */
	public static void charger(LigneConsigne l, ResultSet set, Map<Integer, Contact> mapContacts) throws ExceptionEntreeInexistante, ExceptionChargementImpossible {
		try {
			chargerLigne(l, set);
			// A line with a link never gets a contact type from chargerLigne, so the else branch
			// only covers link-less lines.
			int idLien=l.getLien()==null ? 0 : l.getLien().getId();
			if (idLien>0) {
				Contact c=mapContacts==null ? null : mapContacts.get(idLien);
				Numero lien=l.getLien();
				if (c==null) {
					// le lien n'est pas déjà décrit dans un autre contact;
					EnrLien.charger(lien);
					c=EnrContact.getFor(lien); // on charge le contact du lien
					if (mapContacts!=null) {
						// Every link of the contact is keyed to it, so a later line pointing at
						// any other number of the same contact finds it in the map.
						for (Numero tmp : c.getLiens()) {
							mapContacts.put(tmp.getId(), c);
						}
					}
				} else {
					// le lien est décrit dans un autre contact, on va parcourir le contact et retrouver le lien correspondant
					for (Numero tmp : c.getLiens()) {
						if (tmp.getId()==idLien) {
							l.setLien(tmp);
						}
					}
				}
			} else {
				int idType=l.getTypeContact()==null ? 0 : l.getTypeContact().getId();
				if (idType>0) {
					EnrTypeContact.charger(l.getTypeContact());
				}
			}
		} catch (SQLException | ExceptionValeurInvalide e) {
			throw new ExceptionChargementImpossible(e);
		}
	}

	/**
	 * frlien takes precedence: frTypeContact is read only when frlien is zero or negative.
	 */
	public static void chargerLigne(LigneConsigne l, ResultSet set) throws ExceptionChargementImpossible {
		try {
			l.setId(set.getInt("idConsigne"));
			l.setAction(LigneConsigne.Action.getFor(set.getString("action")));
			l.setModeAffichage(LigneConsigne.ModeAffichage.getFor(set.getString("flagetat")));
			l.setGenerique(LigneConsigne.Generique.getFor(set.getString("generique")));
			l.setNom(set.getString("nom"));
			l.setTexte(set.getString("texte"));
			int idLien=set.getInt("frlien");
			if (idLien>0) {
				l.setLien(new Lien(idLien));
			} else {
				int idType=set.getInt("frTypeContact");
				if (idType>0) {
					l.setTypeContact(new TypeContact(idType));
				}
			}
		} catch (SQLException e) {
			throw new ExceptionChargementImpossible(e);
		}
		// Marks the object clean, so sauver skips it until it is modified again.
		l.setAllSaved();
	}

	/**
	 * An id of -1 means a new row: it is inserted and the generated key is read from the first
	 * column of the returned set. sousAction is always written as 'z'.
	 */
	public static void sauver(LigneConsigne l) throws SQLException {
		if (l.isAllSaved()) {
			return;
		}
		try (LBaseDeDonnee bd=Ressources.getConnexion()) {
			String values=LBaseDeDonnee.escapeValues("SET generique='" + l.getGenerique().code + "',action='" + l.getAction().code + "',sousAction='z',flagEtat='" + l.getModeAffichage().code + "',nom='", l.getNom(), "',texte='", l.getTexte(), "',frLien=", Enreg.writeBaseId(l.getLien()), ",frTypeContact=", Enreg.writeBaseId(l.getTypeContact()));
			if (l.getId()==-1) {
				ResultSet set=bd.executeInsert("INSERT INTO LigneConsigne " + values);
				set.next();
				l.setId(set.getInt(1));
			} else {
				bd.executeInsert("UPDATE LigneConsigne " + values + " WHERE idConsigne=", l.getId());
			}
			l.setAllSaved();
		}
	}

	/**
	 * Deletes all join rows of the page and then reinserts them. For example, three lines get
	 * ordre 1, 2 and 3. An empty page ends with only the delete.
	 */
	public static void sauverConsignes(PageConsigne p) throws SQLException {
		try (LBaseDeDonnee bd=Ressources.getConnexion()) {
			bd.execute("DELETE FROM LignePageConsigne WHERE frPageConsigne=", String.valueOf(p.getId()));
			if (p.getLignes().size()>0) {
				bd.prepare("INSERT INTO LignePageConsigne (frPageConsigne, ordre, frConsigne) VALUES ");
				int ordre=1;
				String idPage=String.valueOf(p.getId());
				for (LigneConsigne ligne : p.getLignes()) {
					// The line is saved before its tuple is written so that a new line has a real
					// id instead of -1.
					sauver(ligne);
					bd.prepare('(' + idPage + ',' + ordre + ',' + ligne.getId() + "),");
					ordre++;
				}
				// on retire la "," finale
				bd.prepareRemoveLast();
				bd.executePrepared();
			}
		}
		p.setAllSaved();
	}

	/**
	 * Matches on nom and keeps only the first row. Returns null when no row matches. The link and
	 * contact type stay as bare ids.
	 */
	public static LigneConsigne getFor(String code) throws ExceptionChargementImpossible {
		try (LBaseDeDonnee bd=Ressources.getConnexion()) {
			ResultSet set=bd.executeInstruction("SELECT * FROM LigneConsigne WHERE nom='", code, "'");
			if (!set.next()) {
				return null;
			}
			LigneConsigne lc=new LigneConsigne();
			chargerLigne(lc, set);
			return lc;
		} catch (SQLException e) {
			throw new ExceptionChargementImpossible(e);
		}
	}

	/**
	 * When code is true, only lines with a non-empty nom are kept. Links are not resolved.
	 */
	public static List<LigneConsigne> getAll(boolean code) throws ExceptionChargementImpossible, SQLException {
		try (LBaseDeDonnee bd=Ressources.getConnexion()) {
			List<LigneConsigne> liste=new ArrayList<>();
			ResultSet set=bd.executeInstruction("SELECT * FROM LigneConsigne" + (code ? " WHERE LENGTH(nom)>0" : ""));
			while (set.next()) {
				LigneConsigne lc=new LigneConsigne();
				chargerLigne(lc, set);
				liste.add(lc);
			}
			return liste;
		}
	}

	/**
	 * Finds the first transmitter whose page, reached directly or through transcode, holds a line
	 * whose texte matches valeur. Vocal types match with a phone regular expression, and the
	 * others match with a substring search.
	 */
	public static Transmetteur rechercheNumero(TypeLien type, String valeur) throws Exception {
		try (LBaseDeDonnee bd=Ressources.getConnexion()) {
			String where;
			if (type.isVocal()) {
				where="texte REGEXP '" + Enreg.getPhoneRegExpSQL(valeur)+"'";
			} else {
				where="texte LIKE '%" + LBaseDeDonnee.escape(valeur)+"%'";
			}
			ResultSet set=bd.executeInstruction("SELECT idTrans FROM trans,transcode,info,pageconsigne,lignepageconsigne,ligneconsigne where frTrans=idTrans and frInfo=idInfo and (trans.frPageConsigne=idPageConsigne OR transcode.frPageConsigne=idPageConsigne) and idPageConsigne=lignepageconsigne.frPageConsigne and frConsigne=idConsigne and " + where + " LIMIT 1");
			if (!set.next()) {
				return null;
			}
			Transmetteur trans=new Transmetteur(set.getInt(1));
			EnrTransmetteur.charger(trans, true);
			// une transmission sans site n'est pas retenue
			if (trans.getSite().getId()==-1) {
				return null;
			}
			return trans;
		}
	}
}
