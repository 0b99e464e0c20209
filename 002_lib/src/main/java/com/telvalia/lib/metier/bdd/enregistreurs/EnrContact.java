package com.telvalia.lib.metier.bdd.enregistreurs;

import com.telvalia.lib.bdd.LBaseDeDonnee;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.exception.ExceptionEntreeInexistante;
import com.telvalia.lib.exception.ExceptionSuppressionImpossible;
import com.telvalia.lib.metier.objets.Contact;
import com.telvalia.lib.metier.objets.Lien;
import com.telvalia.lib.metier.objets.Numero;
import com.telvalia.lib.metier.objets.Organisme;
import com.telvalia.lib.metier.objets.TypeLien;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EnrContact {

	/**
	 * @param c
	 *            Le contact dont on doit trouver les infos
	 * @throws ExceptionEntreeInexistante Si l'ID du contact est incorrect
	 * @throws ExceptionChargementImpossible
	 */
	public static void charger(Contact c) throws ExceptionEntreeInexistante,
			ExceptionChargementImpossible {
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			ResultSet set = bd.executeInstruction("SELECT * FROM Contact WHERE idContact="
					+ c.getId());
			if (!set.next())
				throw new ExceptionEntreeInexistante();
			loadContact(set, c);
		} catch (SQLException e) {
			throw new ExceptionChargementImpossible(e);
		}
	}

	/*
	 * Transférer les informations de ResultSet à Contact
	 */
	private static void loadContact(ResultSet set, Contact c)
			throws SQLException, ExceptionChargementImpossible {
		c.setId(set.getInt("idContact"));
		c.setNom(set.getString("nom"));
		c.setMotDePasse(set.getString("motDePasse"));
		c.setCommentaire(set.getString("commentaire"));
		// Links and types are loaded through their own readers after the main row.
		c.setLiens(EnrLien.getLiensFor(c));
		c.setTypes(EnrTypeContact.getTypesFor(c));		
		c.setSaved(true);
	}

	/**
	 * Enregistre le contact, puis met à jour ses liens et ses types
	 * 
	 * @param c
	 *            Le contact à sauvegarder
	 * @return false si le contact est vide
	 * @throws SQLException
	 */
	public static boolean sauver(Contact c, LBaseDeDonnee bd)
			throws SQLException {
		if (c.isEmpty())
			return false;
		/*
		 * Creation de la chaine SQL
		 */
		String values = LBaseDeDonnee.escapeValues("nom='", c.getNom(),
				"',MotDePasse='", c.getMotDePasse(), "',Commentaire='",
				c.getCommentaire(), "'");
		// An id of -1 means insert, and the generated key becomes the contact's id.
		if (c.getId() == -1) {
			ResultSet set = bd.executeInsert("INSERT INTO Contact SET "
					+ values);
			set.next();
			c.setId(set.getInt(1));
		} else
			bd.executeInstruction("UPDATE Contact SET " + values
					+ " WHERE idContact=", c.getId());
		/*
		 * Enregistrer les liens et types de contact
		 */
		EnrLien.updateLiens(c, bd);
		EnrTypeContact.saveTypesFor(c, bd);
		c.setSaved(true);
		return true;
	}

	/**
	 * Supprimer un contact de la base de donnée.
	 * 
	 * @param c
	 *            Le Contact à supprimer
	 * @return Si le contact a été supprimer de la base de donnée
	 * @throws ExceptionSuppressionImpossible 
	 */
	public static boolean supprimer(Contact c)
			throws ExceptionSuppressionImpossible {
		// A contact that was never stored counts as deleted without any query.
		if (c.getId() == -1)
			return true;
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			bd.execute("DELETE FROM contact WHERE idContact=", c.getId());
			return true;
		} catch (SQLException e) {
			throw new ExceptionSuppressionImpossible(e);
		}
	}

	/**
	 * Remplir le nom et les liens (numéros) du contact à partir d'un numéro
	 * 
	 * @param lien
	 *            Le lien du numéro de téléphone à rechercher
	 * @return The contact filled with name and info if possible
	 * @throws ExceptionChargementImpossible
	 * @throws ExceptionEntreeInexistante
	 */
	public static Contact getFor(Numero lien) throws ExceptionChargementImpossible,
			ExceptionEntreeInexistante {
		// The link and its parent contact must both be stored; otherwise loading fails.
		if (lien.getId() == -1)
			throw new ExceptionChargementImpossible();
		Contact c = (Contact) lien.getParent();
		if (c.getId() == -1)
			throw new ExceptionChargementImpossible();
		charger(c);
		/*
		 * Supprimer l'ancien lien
		 */
		Iterator<Numero> i = c.getLiens().iterator();
		while (i.hasNext()) {
			Numero l = i.next();
			if (l.getId() == lien.getId()) {
				i.remove();
				break;
			}
		}
		c.ajouterLien(lien);
		c.setSaved(true);
		return c;
	}

	/**
	 * @param orgCtc
	 *            La liste des id contact qui seront remplis dans l'organisme
	 * @return A list of all contacts
	 * @throws ExceptionChargementImpossible
	 */
	public static List<Contact> getAll(Map<Integer, List<Integer>> orgCtc)
			throws ExceptionChargementImpossible {
		List<Contact> ctcList = new ArrayList<>();
		try (LBaseDeDonnee bd = Ressources.getConnexion()) {
			// Première Sélect : tous les contacts
			ResultSet set = bd
					.executeInstruction("SELECT * FROM Contact LEFT JOIN Lien ON frContact=idContact ORDER BY idContact,idLien");
			int oldId = -1;
			Contact ctc = null;
			for (;;) {
				// Remplir les informations du contact s'il a changé
				if (!set.next())
					break;
				int id = set.getInt("idContact");
				if (oldId != id) {
					oldId = id;
					ctc = new Contact(id);
					ctc.setNom(set.getString("nom"));
					ctc.setMotDePasse(set.getString("motDePasse"));
					ctc.setCommentaire(set.getString("Contact.commentaire"));
					ctc.setLiens(new ArrayList<>());
					ctcList.add(ctc);
				}
				// Ajouter le lien au contact
				int idLien = set.getInt("idLien");
				// Without a link the joined idLien is SQL NULL, which getInt reads as 0, so
				// nothing is added.
				if (idLien >= 1)
					ctc.ajouterLien(new Lien(idLien, ctc,
							TypeLien.getFor(set.getString("type")), set
									.getString("valeur"), set
									.getString("Lien.commentaire")));
			}
			if (orgCtc != null) {
				// orgCtc is filled as a side result: each organisation id maps to its contact ids
				// in their stored order.
				orgCtc.clear();
				/*
				 * Lire les contacts de chaque organisme
				 */
				set = bd.executeInstruction("SELECT frOrganisme,frContact FROM OrganismeContact ORDER BY frOrganisme,ordre");
				int lastId = -1;
				List<Integer> list = null;
				for (;;) {
					if (!set.next())
						break;
					int frOrg = set.getInt(1);
					// Relies on the ordering by frOrganisme to group the rows of one organisation.
					if (lastId != frOrg) {
						lastId = frOrg;
						list = new ArrayList<>();
						orgCtc.put(frOrg, list);
					}
					list.add(set.getInt(2));
				}

			}
			return ctcList;
		} catch (SQLException e) {
			throw new ExceptionChargementImpossible();
		}
	}

	/**
	 * Obtenir tous les contacts de l'organisme
	 * 
	 * @param bd
	 *            La base de donnée à utiliser
	 * @param org
	 *            L'organisme à compléter avec les contacts, le contact de
	 *            signalisation et le contact d'édition automatique
	 * @throws SQLException
	 * @throws ExceptionChargementImpossible
	 */
	public static void getFor(LBaseDeDonnee bd, Organisme org) throws SQLException,
			ExceptionEntreeInexistante, ExceptionChargementImpossible {
		// The organisation's contacts are rebuilt from scratch.
		org.getContacts().clear();
		ResultSet set = bd
				.executeInstruction("SELECT Contact.* FROM Contact JOIN OrganismeContact ON frContact=idContact WHERE frOrganisme="
						+ org.getId() + " ORDER BY Ordre");
		while (set.next()) {
			Contact c = new Contact(set.getInt("idContact"));
			/*
			 * Remplis toutes les données de Contact
			 */
			loadContact(set, c);
			/*
			 * Ajouter aux contacts de l'organisme
			 */
			org.addContact(c);
			/*
			 * Si le contact est le contact de signalisation de l'organisme
			 */
			if (org.getSignalCtc() != null
					&& (c.getId() == org.getSignalCtc().getId())) {
				// The signal and auto-edit contacts are replaced by the fully loaded contact with
				// the same id, so they share this instance.
				org.setSignalCtc(c);
			}
			/*
			 * Si le contact est le contact d'édition automatique de l'organisme
			 */
			if (org.getEditAutoCtc() != null
					&& (c.getId() == org.getEditAutoCtc().getId())) {
				org.setEditAutoCtc(c);
			}
		}
	}
}
