/*
 * Extends an event with the acknowledgements of a service job. From a list of Acquit, either set
 * directly or loaded through EnrAcquit, it keeps the request, cancellation and report entries and
 * exposes their dates and XML fields. The list must be set or loaded before the getters return
 * data; until then they give empty strings or null.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.exception.ExceptionChargementImpossible;
import com.telvalia.lib.metier.bdd.enregistreurs.EnrAcquit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsTrt extends News {

	/**
	 * This field is separate from the list in News, so getListAcquit and addAcquit inherited from
	 * News do not see these entries.
	 */
	private List<Acquit> listAcq;
	private Acquit dem;
	private Acquit ann;
	private Acquit cri;

	public NewsTrt() {
		init();
	}

	public NewsTrt(int id) {
		super(id);
		init();
	}

	private void init() {
		listAcq = new ArrayList<>();
		cri = null;
		ann = null;
		dem = null;
	}

	public void setListe(List<Acquit> liste) {
		this.listAcq = liste;
		rescan();
	}

	public void loadListe() throws ExceptionChargementImpossible {
		// Ids of zero or less have no stored acknowledgements, so nothing is loaded and the
		// current list is kept.
		if (getId() <= 0) return;
		listAcq = EnrAcquit.getAll(this);
		rescan();
	}

	private void rescan() {
		// When several entries share a type, the last one in list order is kept.
		for (Acquit acq : listAcq) {
			if (acq.getType() == Acquit.TypeAcquit.PRESTA_DEMANDE) dem = acq;
			if (acq.getType() == Acquit.TypeAcquit.PRESTA_ANNULATION) ann = acq;
			if (acq.getType() == Acquit.TypeAcquit.PRESTA_CPT_RENDU) cri = acq;
		}
	}

	public String getDemOrganisme() {
		if (dem == null) return "";
		return dem.getDonneesXmlAff("org");
	}

	public String getDemNumPresta() {
		if (dem == null) return "";
		return dem.getDonneesXmlAff("pnu");
	}

	public Date getHeureDemande() {
		if (dem == null) return null;
		return dem.getDateDebut();
	}

	public Date getHeureArrivee() {
		if (cri == null) return null;
		return cri.getDateDebut();
	}

	public Date getHeureDepart() {
		if (cri == null) return null;
		return cri.getDateFin();
	}

	public String getConditions() {
		Acquit acq = getAnnulCR();
		if (acq == null) return "";
		return acq.getDonneesXmlAff("cnd");
	}

	public String getIncident() {
		if (cri == null) return "";
		return cri.getDonneesXmlAff("inc");
	}

	public String getNumBon() {
		if (cri == null) return "";
		return cri.getDonneesXmlAff("bon");
	}

	public String getCompteRendu() {
		Acquit acq = getAnnulCR();
		if (acq == null) return "";
		return acq.getCommentaire();
	}

	private Acquit getAnnulCR() {
		// The report takes precedence over the cancellation, so conditions and comment come from
		// the report when both exist.
		return cri != null ? cri : ann;
	}
}
