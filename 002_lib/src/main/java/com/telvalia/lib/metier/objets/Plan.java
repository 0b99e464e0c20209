package com.telvalia.lib.metier.objets;

import java.util.ArrayList;
import java.util.List;

/**
 * Plan d'un transmetteur.
 */
public class Plan extends ObjetBaseId {
	
	/* dimensions ------------------------------------------------------- */
	
	private String nom;
	private Transmetteur trans;
	private ImageBD image;
	private List<Punaise> punaises;
	
	/* constructeur ----------------------------------------------------- */
	
	public Plan() {
		init();
	}
	
	public Plan(final int id) {
		super(id);
		init();
	}
	
	public Plan(final Transmetteur t) {
		this();
		setTransmetteur(t);
	}
	
	/**
	 * Package-private so every constructor starts from the same non-null defaults.
	 */
	void init() {
		nom = "";
		trans = new Transmetteur();
		image = new ImageBD();
		punaises = new ArrayList<>(0);
	}

	/* accesseurs ------------------------------------------------------- */
	
	/**
	 * Nom du plan.
	 */
	public String getNom() {
		return nom;
	}
	
	public void setNom(String n) {
		nom = n==null ? "" : n;
	}

	public Transmetteur getTrans() {
		return trans;
	}

	/**
	 * Transmetteur associé. Un null est ignoré.
	 */
	public void setTransmetteur(Transmetteur tr) {
		if (tr == null) return;
		trans = tr;
	}

	/**
	 * Image du plan.
	 */
	public ImageBD getImage() {
		return image;
	}

	public void setImage(ImageBD im) {
		image = im;
	}

	/**
	 * Liste des punaises du plan.
	 */
	public List<Punaise> getPunaises() {
		return punaises;
	}

	public void setPunaises(List<Punaise> pts) {
		punaises = pts;
	}

	/* méthodes --------------------------------------------------------- */
	
	@Override
	public boolean isAllSaved() {
		// Also requires the image and every punaise to be saved; a null image is skipped.
		if (!isSaved()) return false;
		if (image != null && !image.isAllSaved()) return false;
		for (final Punaise p : punaises) {
			if (!p.isAllSaved()) return false;
		}
		return true;
	}
	
	@Override
	public void setAllSaved() {
		if (image != null) image.setAllSaved();
		for (final Punaise p : punaises) {
			p.setAllSaved();
		}
		setSaved(true);
	}

	@Override
	/**
	 * Si !empty, il faut au moins image et transmetteur != null.
	 */
	public boolean isValid() {
		if (isEmpty()) return true;
		if (trans == null) return false;
		if (image == null) return false;
		return true;
	}

	@Override
	/**
	 * Plan vide.
	 */
	public boolean isEmpty() {
		// Empty when the image is empty and not stored, or when both name and transmetteur are
		// missing, and in either case only if there are no punaises.
		return ((image.isEmpty() && image.getId()==-1) || (nom.isEmpty() && trans==null))
			&& punaises.size()==0;
	}
	
	@Override
	public boolean equals(final Object o) {
		// Uses name, transmetteur and image but neither id nor punaises; setImage(null) makes this
		// throw NullPointerException.
		if (!(o instanceof Plan)) return false;
		final Plan p = (Plan)o;
		return nom.equals(p.nom)
			&& trans.equals(p.trans)
			&& image.equals(p.image);
	}
	
}
