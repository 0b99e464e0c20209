package com.telvalia.lib.metier.objets;

import com.telvalia.lib.bdd.BDHasher;

/**
 * Classe représentant un métier d'utilisateur.
 * 
 */
public class Utilisateur implements ObjetBase {

	/**
	 * Les types d'utilisateurs. 
	 */
	public enum Type {
		/** utilisateur standard. */
		ATLANT   ('A'),
		/** utilisateur connecté en restitution. */ 
		CONNECT  ('W'),
		;

		private final char code;

		private Type(char code) {
			this.code = code;
		}

		/**
		 * Obtient le type d'utilisateur à partir d'un code lu en BDD.
		 * @param code le code lu en BDD.
		 * @return le type d'utilisateur trouvé.
		 */
		public static Type getFor(String code) {
			// Null, empty or unknown codes fall back to ATLANT.
			if (code == null || code.isEmpty()) {
				return ATLANT;
			}
			for (Type t : Type.values()) {
				if (t.getCode() == code.charAt(0)) {
					return t;
				}
			}
			return ATLANT;
		}

		/**
		 * Obtient le code du type d'utilisateur.
		 * @return le type de code.
		 */
		public char getCode() {
			return this.code;
		}
	} // Type

	/** le login de l'utilisateur. */
	private String login;
	/** le type d'utilisateur. */
	private Type type;
	/** le nom de l'utilisateur. */
	private String nom;
	/** le prénom de l'utilisateur. */
	private String prenom;
	/** l'organisme auquel appartient l'utilisateur. */
	private Organisme organisme;
	/** l'hote de l'utilisateur. */
	private java.net.InetAddress hote;
	/** Groupe de droits de l'utilisateur. */
	private Groupe groupe = new Groupe();
	/** l'utilisateur est actif. */
	private boolean actif;
	/** le mot de passe de l'utilisateur. */
	private String password;
	/** le filtre de site pour l'affectation. */
	private String filtreSites;

	/**
	 * Constructeur de gestion d'un utilisateur.
	 */
	public Utilisateur() {
		// Starts with an empty organisation object, not null, so isDroitOrganisme restricts to its
		// id until setOrganisme(null).
		this("", Type.ATLANT, "", "", new Organisme());
	}
	 
	/**
	 * Constructeur de la gestion d'un utilisateur.
	 * @param login le login utilisateur.
	 * @param type le type de l'utilisateur.
	 * @param nom son nom.
	 * @param prenom son prénom.
	 * @param organisme son organisme.
	 */
	public Utilisateur(String login, Type type, String nom, 
			String prenom, Organisme organisme) {
		this.login = login;
		this.password = "";
		this.type = type;
		this.nom = nom;
		this.prenom = prenom;
		this.organisme = organisme;
		// Strings start empty, not null, so isValid can call isEmpty safely; the setters may still
		// store null.
		this.filtreSites = "";
		
		this.hote = null;
		this.actif = true;
	}
	
	/**
	 * Vérifie le droit d'accès pour un code fonction saisi.
	 * @param droit le code de fonction pour autorisation d'une action donnée.
	 * @return true si accès autorisé sinon false.
	 */
	public boolean isDroit(String droit) {
		return groupe.isDroit(droit);
	}
	
	/**
	 * Vérifie que l'utilisateur a un organisme.
	 * @return True si l'utilisateur a un organisme sinon False.
	 */
	public boolean isOrganisme() {
		return organisme != null;
	}
	
	/**
	 * Vérifie un droit d'accès pour un organisme.
	 * @param org l'organisme à vérifier.
	 * @return True si le droit existe pour l'organisme sinon False.
	 */
	public boolean isDroitOrganisme(Organisme org) {
		// A user without an organisation has rights on every organisation; otherwise only on the
		// one with the same id. org must not be null.
		return (organisme == null  || org.getId() == organisme.getId());
	}
	
	/**
	 * Fixe le mot de passe de l'utilisateur sous forme hachée.
	 * @param password le mot de passe.
	 */
	public void setPasswordEncode(String password) {
		// Stores the hash of the clear text, whereas setPassword stores the value as given.
		this.password = BDHasher.hashPass(password);
	}
	
	/**
	 * Fixe le filtre des sites autorisés pour l'utilisateur.
	 * @param filtreSites le filtre des sites (vide si null).
	 */
	public void setFiltreSites(String filtreSites) {
		// Null is stored as an empty string so the filter is never null through this setter.
		this.filtreSites = (filtreSites == null) ? "" : filtreSites;
	}
	
	@Override
	/**
	 * Vérifie l'égalité de deux objets.
	 * seul l'égalité sur le login est pris en compte.
	 */
	public boolean equals(Object o) {
		if (o instanceof Utilisateur) {
			// Users are equal by login only; hashCode is based on the login as well.
			return   ((Utilisateur)o).getLogin().equals(login);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(login);
	}
	
	@Override
	public boolean isValid() {
		// Login and name are required; first name may be empty.
		if (login.isEmpty()) {
			return false;
		}
		if (nom.isEmpty()) {
			return false;  // Les prénoms pas obligatoires
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		// A user is never considered empty.
		return false;
	}

	@Override
	public String toString() {
		return nom + ' ' + prenom;
	}

	/**
	 * @param login the login to set
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * @param nom the nom to set
	 */
	public void setNom(String nom) {
		this.nom = nom;
	}

	/**
	 * @param prenom the prenom to set
	 */
	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}

	/**
	 * @param organisme the organisme to set
	 */
	public void setOrganisme(Organisme organisme) {
		this.organisme = organisme;
	}

	/**
	 * @param hote the hote to set
	 */
	public void setHote(java.net.InetAddress hote) {
		this.hote = hote;
	}

	/**
	 * @param groupe the groupe to set
	 */
	public void setGroupe(Groupe groupe) {
		this.groupe = groupe;
	}

	/**
	 * @param actif the actif to set
	 */
	public void setActif(boolean actif) {
		this.actif = actif;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the login
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * @return the type
	 */
	public Type getType() {
		return type;
	}

	/**
	 * @return the nom
	 */
	public String getNom() {
		return nom;
	}

	/**
	 * @return the prenom
	 */
	public String getPrenom() {
		return prenom;
	}

	/**
	 * @return the organisme
	 */
	public Organisme getOrganisme() {
		return organisme;
	}

	/**
	 * @return the hote
	 */
	public java.net.InetAddress getHote() {
		return hote;
	}

	/**
	 * @return the groupe
	 */
	public Groupe getGroupe() {
		return groupe;
	}

	/**
	 * @return the actif
	 */
	public boolean isActif() {
		return actif;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return the filtreSites
	 */
	public String getFiltreSites() {
		return filtreSites;
	}

} // Utilisateur
