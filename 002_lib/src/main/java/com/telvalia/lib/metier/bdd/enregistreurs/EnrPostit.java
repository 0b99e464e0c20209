/*
 * Stores, lists, reads and deletes Postit rows, which are addressed to a user, a group, a poste or
 * nobody in particular. enregistrer inserts through a prepared statement. getAll builds its filter
 * as text and maps each row through load, which leaves the image out and fills users and groups
 * with stubs. affectUsers then swaps those stubs for shared instances, and getImage fetches the
 * image later, on request. Every public method opens its own connection.
 */
package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.metier.objets.Groupe;
import com.telvalia.lib.metier.objets.Postit;
import com.telvalia.lib.metier.objets.Utilisateur;
import com.telvalia.lib.util.LDate;
import com.telvalia.lib.util.LString;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EnrPostit {

	/** Enregistre le postit. */
	public static void enregistrer(Postit p)
	throws Exception {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			// Every call inserts a new row; there is no update path. The creation date is the time
			// of this call, not a value taken from the postit.
			PreparedStatement pst= bd.getConnection().prepareStatement("INSERT INTO Postit (type,frLoginEmetteur,dateCreation,dateAffichage,frLoginDest,posteDest,frGroupeDest,site,titre,sujet,texte,image,dateFin) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
			// The emetteur must be set, because its login is read without a null check.
			pst.setString(1, String.valueOf(p.getType().getCode()));
			pst.setString(2, p.getEmetteur().getLogin());
			pst.setTimestamp(3,new java.sql.Timestamp(new Date().getTime()));
			if (p.getDateDeb()==null)
				pst.setNull(4, java.sql.Types.TIMESTAMP);
			else
				pst.setTimestamp(4,new java.sql.Timestamp(p.getDateDeb().getTime()));
			// A missing recipient user, or one with an empty login, is stored as NULL. getAll
			// treats NULL user and NULL group together as addressed to any user.
			if (p.getDestUtil()==null || p.getDestUtil().getLogin().isEmpty())
				pst.setNull(5, java.sql.Types.VARCHAR);
			else
				pst.setString(5, p.getDestUtil().getLogin());
			if (LString.isEmpty(p.getDestPoste()))
				pst.setNull(6, java.sql.Types.VARCHAR);
			else
				pst.setString(6, p.getDestPoste());
			if (p.getDestGroupe()==null)
				pst.setNull(7, java.sql.Types.INTEGER);
			else
				pst.setInt(7, p.getDestGroupe().getId());
			pst.setString(8, p.getSite());
			pst.setString(9, p.getTitre());
			pst.setString(10, p.getSujet());
			pst.setString(11, p.getTexte());
			// The image is written as the blob built by Enreg.getImageData, or as NULL when the
			// postit has none.
			if (p.getImage()==null)
				pst.setNull(12, java.sql.Types.BLOB);
			else
				pst.setBlob(12, Enreg.getImageData(p.getImage()));
			if (p.getDateFin()==null)
				pst.setNull(13, java.sql.Types.TIMESTAMP);
			else
				pst.setTimestamp(13,new java.sql.Timestamp(p.getDateFin().getTime()));
			pst.execute();
			// The generated key is copied back only if one is returned; otherwise the id stays as
			// it was.
			ResultSet set = pst.getGeneratedKeys();
			if (set.next())
				p.setId(set.getInt(1));
		}
	}

	/** Retourne tous les postit actifs. */
	public static List<Postit> getAll(Postit.PosType posType, Utilisateur user, boolean emis, String poste, boolean lus, boolean futurs)
	throws Exception {
		List<Postit> liste = new ArrayList<>();
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			String where="";
			// Each filter is appended with a leading AND, and the first one is turned into WHERE
			// further down.
			if (posType != null)
				where += " AND type='" + posType.getCode()+"'";
			// A user gets postits addressed to their login, to their group or to nobody in
			// particular. When emis is true, they also get the postits they sent.
			if (user!=null) {
				where += " AND (frLoginDest='"+LBaseDeDonnee.escape(user.getLogin())+"' OR frGroupeDest="+user.getGroupe().getId()+" OR (frLoginDest IS NULL AND frGroupeDest IS NULL)";
				if (emis)
					where += " OR frLoginEmetteur='"+LBaseDeDonnee.escape(user.getLogin())+"'";
				where += ")";
			}
			if (poste != null)
				where += " AND (posteDest='" + LBaseDeDonnee.escape(poste) + "' OR posteDest IS NULL)";
			if (!lus)
				where += " AND dateLecture IS NULL";
			// When futurs is false, only postits whose display date is before the time given by
			// LDate.calcSeconds(null, -10), or that have no display date, are kept.
			if (!futurs)
				where += " AND (dateAffichage<"+Enreg.sqlDate(LDate.calcSeconds(null,-10))+" OR dateAffichage IS NULL)";
			// substring(4) drops the leading " AND", so " AND dateLecture IS NULL" becomes " WHERE
			// dateLecture IS NULL". With no filter at all, every row is returned.
			if (!where.isEmpty())
				where = " WHERE" + where.substring(4);
			// The image column is replaced by its length, returned as taille, so listing does not
			// transfer blobs.
			ResultSet set = bd.executeInstruction(
					"SELECT idPostit,type,frLoginEmetteur,dateCreation,dateAffichage,frLoginDest,posteDest,frGroupeDest,site,titre,sujet,texte,frequence,dateFin,dateLecture,LENGTH(image) AS taille FROM Postit"
					+ where);
			while (set.next())
				liste.add(load(set));
		}
		return liste;
	}
	
	/** Recharge l'image d'un postit. */
	public static void getImage(Postit pst) throws Exception {
		// Nothing is fetched when the postit has no image or already holds it, so repeated calls
		// cost one query at most.
		if (!pst.isImage() || pst.getImage()!=null)
			return;
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			ResultSet set = bd.executeInstruction("SELECT image FROM Postit WHERE idPostit=" + pst.getId());
			if (!set.next())
				throw new ExceptionEntreeInexistante();
			Blob blob = set.getBlob(1);
			// A NULL blob leaves the image unset without error.
			if (blob!=null)
				pst.setImage(Enreg.getBlobImage(blob));
		}
	}

	/** Remplace les objets utilisateurs d'une liste de postit par le même objet dans la liste d'utilisateurs. */
	public static void affectUsers(List<Postit> listPostit, List<Utilisateur> users, List<Groupe> groupes) {
		for (Postit pst : listPostit) {
			// User stubs are swapped for the list's instances, matched by login. Unknown logins
			// get a fresh placeholder from getUser. A group keeps its stub when no group id
			// matches.
			pst.setEmetteur(getUser(pst.getEmetteur().getLogin(),users));
			if (pst.getDestUtil()!=null)
				pst.setDestUtil(getUser(pst.getDestUtil().getLogin(),users));
			if (pst.getDestGroupe()!=null) {
				for (Groupe g : groupes) {
					if (g.getId() == pst.getDestGroupe().getId()) {
						pst.setDestGroupe(g);
						break;
					}
				}
			}
		}
	}

	private static Postit load(ResultSet set) throws Exception {
		Postit p = new Postit(set.getInt("idPostit"));
		p.setType(Postit.PosType.getFor(set.getString("type")));
		p.setEmetteur(getUser(set.getString("frLoginEmetteur"),null));
		p.setDateCreat(set.getTimestamp("dateCreation"));
		p.setDateDeb(set.getTimestamp("dateAffichage"));
		// A missing display date falls back to the creation date.
		if (p.getDateDeb()==null)
			p.setDateDeb(p.getDateCreat());
		p.setDateFin(set.getTimestamp("dateFin"));
		p.setDestUtil(getUser(set.getString("frLoginDest"),null));
		// getInt returns 0 for SQL NULL, so only a positive id creates a group stub.
		int frGroupe = set.getInt("frGroupeDest");
		if (frGroupe>0) {
			Groupe grp = new Groupe();
			grp.setId(frGroupe);
			p.setDestGroupe(grp);
		}
		p.setDestPoste(set.getString("posteDest"));
		p.setSite(set.getString("site"));
		p.setTitre(set.getString("titre"));
		p.setSujet(set.getString("sujet"));
		p.setTexte(set.getString("texte"));
		p.setTailleImage(set.getInt("taille"));
		p.setDelai(set.getInt("frequence"));
		p.setDateLecture(set.getTimestamp("dateLecture"));
		return p;
	}

	private static Utilisateur getUser(String login, List<Utilisateur> listUsr) {
		// An empty login means no user and yields null. Otherwise the first user with the same
		// login wins. With no match or a null list, a placeholder holding the login and the name
		// ??? is built.
		if (LString.isEmpty(login))
			return null;
		if (listUsr!=null)
			for (Utilisateur u : listUsr)
				if (login.equals(u.getLogin()))
					return u;
		Utilisateur u = new Utilisateur();
		u.setLogin(login);
		u.setNom("???");
		return u;
	}

	/** Marque le postit comme lu. */
	public static void marquerLu(Postit postit) throws SQLException {
		// The date is set in memory before the update runs, so it stays set even if the update
		// throws.
		postit.setDateLecture(new Date());
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			bd.execute("UPDATE Postit SET dateLecture="+Enreg.sqlDate(postit.getDateLecture())+" WHERE idPostit="+postit.getId());
		}
	}

	/** Supprime le postit. */
	public static void supprimer(Postit postit) throws SQLException {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			// Only the row is deleted; the postit object keeps its id.
			bd.execute("DELETE FROM Postit WHERE idPostit="+postit.getId());
		}
	}

}
