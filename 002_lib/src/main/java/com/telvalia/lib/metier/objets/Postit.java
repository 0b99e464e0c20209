/*
 * Holds a message addressed to a user, a group or a post string. It carries creation, start, end
 * and read dates, a sender, a title, a subject and HTML text. An image with a recorded size can be
 * cached in place of the text. Validity needs at least one recipient. Emptiness strips the HTML
 * before checking the text. Equality looks only at the id. The type is chosen from the first
 * letter of its label.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.util.LString;

import java.awt.image.BufferedImage;
import java.util.Date;

/**
 * Gestion simple des post-it.
 */
public class Postit extends ObjetBaseId {
	
	/* types ------------------------------------------------------------ */
	
	public static enum PosType {
		MESSAGE	("Message"),
		INIT	("Init.");
		
		String libelle;
		
		PosType(final String lib) {
			libelle = lib;
		}
		
		/**
		 * The code is the label's first letter, so MESSAGE gives 'M' and INIT gives 'I'. Labels
		 * must keep distinct first letters for getFor to tell types apart.
		 */
		public char getCode() {
			return libelle.charAt(0);
		}
		
		static public PosType getFor(final String s) {
			// Null or "" falls back to MESSAGE. "Init" matches INIT through 'I'. The match is
			// case-sensitive, so "init" or "X" also yields MESSAGE.
			if (s == null || s.length() < 1) return MESSAGE;
			for (final PosType t : values()) {
				if (t.getCode() == s.charAt(0)) return t;
			}
			return MESSAGE;
		}

	}
	
	/* dimensions ------------------------------------------------------- */
	
	private PosType type;
	
	/**
	 * Creation and start default to the construction time. End and read dates stay null until set.
	 */
	private Date dateCreat = new Date();
	private Date dateDeb = new Date();
	private int delai;
	private Date dateFin = null;
	private Date dateLecture = null;
	
	private Utilisateur emetteur;
	private Utilisateur destUtil;
	private Groupe destGroupe;
	private String destPoste;			// poste destinataire
	private String site;
	
	private String titre;
	private String sujet;
	private String texte;				// document HTML

	// cache pour l'image si utilisée à la place du texte.
	private int sizeImage;
	private BufferedImage image;
	
	/* --------------------------------------------------------------------- */
	
	public Postit() {
		// Delegates with id -1 so both constructors share the same field defaults.
		this(-1);
	}
	
	public Postit(final int id) {
		// type, titre, sujet, texte and image are left null here. Their getters return null until
		// the setters run, which is why isEmpty tests for null.
		super(id);
		delai = 0;
		emetteur = null;
		destUtil = null;
		destGroupe = null;
		destPoste = "";
		site = "";
		// A size of -1 keeps isImage false until a positive size is recorded.
		sizeImage = -1;
	}
	
	/* --------------------------------------------------------------------- */
	
	public PosType getType() {
		return type;
	}
	
	public void setType(final PosType type) {
		this.type = type;
	}

	public Date getDateCreat() {
		return dateCreat;
	}

	public void setDateCreat(Date dateCreat) {
		this.dateCreat = dateCreat;
	}

	public Date getDateDeb() {
		return dateDeb;
	}

	public void setDateDeb(Date dateDeb) {
		this.dateDeb = dateDeb;
	}


	public int getDelai() {
		return delai;
	}


	public void setDelai(int delai) {
		this.delai = delai;
	}


	public Date getDateFin() {
		return dateFin;
	}


	public void setDateFin(Date dateFin) {
		this.dateFin = dateFin;
	}


	public Date getDateLecture() {
		return dateLecture;
	}


	public void setDateLecture(Date dateLecture) {
		this.dateLecture = dateLecture;
	}

	public boolean isLu() {
		// A message counts as read once any read date is stored. Passing null to setDateLecture
		// marks it unread again.
		return dateLecture != null;
	}


	public Utilisateur getEmetteur() {
		return emetteur;
	}


	public void setEmetteur(Utilisateur util) {
		emetteur = util;
	}


	public Utilisateur getDestUtil() {
		return destUtil;
	}


	public void setDestUtil(Utilisateur util) {
		this.destUtil = util;
	}


	public Groupe getDestGroupe() {
		return destGroupe;
	}


	public void setDestGroupe(Groupe groupe) {
		destGroupe = groupe;
	}


	public String getDestPoste() {
		return destPoste;
	}


	public void setDestPoste(String poste) {
		// Null is stored as "" so isValid can test the post string without a null check.
		destPoste = poste==null ? "" : poste;
	}


	public String getSite() {
		return site;
	}


	public void setSite(String s) {
		site = s==null ? "" : s;
	}


	public String getTitre() {
		return titre;
	}


	public void setTitre(String t) {
		titre = t==null ? "" : t;
	}


	public String getSujet() {
		return sujet;
	}


	public void setSujet(String s) {
		sujet = s==null ? "" : s;
	}


	public String getTexte() {
		return texte;
	}


	public void setTexte(String t) {
		texte = t==null ? "" : t;
	}


	public int getTailleImage() {
		return sizeImage;
	}


	public void setTailleImage(int sz) {
		this.sizeImage = sz;
	}


	public boolean isImage() {
		// Depends only on the recorded size, not on whether the image field holds a picture. A
		// size of 0 also means no image.
		return sizeImage > 0;
	}


	public BufferedImage getImage() {
		return image;
	}


	public void setImage(BufferedImage img) {
		this.image = img;
	}



	/* --------------------------------------------------------------------- */
	
	@Override
	/** Il faut un destinataire. */
	public boolean isValid() {
		// One recipient is enough. For example, only destPoste set to a non-empty value makes the
		// message valid.
		return destGroupe != null || destUtil != null || !LString.isEmpty(destPoste);
	}

	@Override
	/**
	 * Postit vide : titre ou sujet vide, sans texte ni image.
	 */
	public boolean isEmpty() {
		// titre, sujet and texte start as null and only the setters replace null with "", so a
		// null value here counts as empty.
		return (titre == null || titre.isEmpty() || sujet == null || sujet.isEmpty())
			&& (texte == null || LString.html2text(texte).isEmpty())
			&& image == null;
	}
	
	@Override
	/** Ne teste que sur l'id. */
	public boolean equals(final Object o) {
		// Because only the id is compared, two unsaved messages both built with id -1 are equal
		// whatever their content.
		if (!(o instanceof Postit)) return false;
		return ((Postit)o).getId() == getId();
	}

}
