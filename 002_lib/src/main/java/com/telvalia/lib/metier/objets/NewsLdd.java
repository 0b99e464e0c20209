/*
 * Extends an event with recorded media: a storage kind, a date, a sequence number, a label and a
 * list of raw data blocks. JPG blocks are returned as the images directly, while video types are
 * handed to VideoFfmpeg to produce image data. isSameSequ tells whether two JPG records belong to
 * the same event.
 */
package com.telvalia.lib.metier.objets;

import com.telvalia.lib.graphic.VideoFfmpeg;
import com.telvalia.lib.net.ProtocoleAlarm.ProtoAlarm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsLdd extends News {

	public enum Stockage {
		BDD('B'),
		FICHIER('F'),
		URL('U');
		
		private final char code;
		private Stockage(char code) {
			this.code = code;
		}
		/**
		 * Unlike the other code lookups, null, empty or unknown codes give null rather than a
		 * default.
		 */
		public static Stockage getFor(String st) {
			if (st == null || st.length() < 1) return null;
			for (Stockage stock : values()) {
				if (stock.getCode() == st.charAt(0)) {
					return stock;
				}
			}
			return null;
		}
		public char getCode() {
			return code;
		}
	}

	private int idNewsLdd;
	private Stockage stockage;
	private Date dateLdd;
	private int numero;
	private String libelle;
	/**
	 * Null until the first addLddData; until then getLddDatas returns null and getLddNbrData needs
	 * at least one add.
	 */
	private List<byte[]> datas;

	public NewsLdd() {
		this(-1);
	}

	/**
	 * Starts with no media id (-1), database storage and sequence number 1, which nextNumero
	 * increments.
	 */
	public NewsLdd(int id) {
		super(id);
		this.idNewsLdd = -1;
		this.stockage = Stockage.BDD;
		this.numero = 1;
	}

	public int getLddId() {
		return idNewsLdd;
	}

	public void setLddId(int id) {
		this.idNewsLdd = id;
	}

	public Stockage getLddStockage() {
		return stockage;
	}

	public void setLddStockage(Stockage stockage) {
		this.stockage = stockage;
	}

	public Date getLddDate() {
		return dateLdd;
	}

	public void setLddDate(Date date) {
		// A null date is replaced by the current time.
		this.dateLdd = date != null ? date : new Date();
	}

	public int getLddNumero() {
		return numero;
	}

	public void setLddNumero(int numero) {
		this.numero = numero;
	}

	public void nextNumero() {
		numero++;
	}

	public String getLddLibelle() {
		return libelle;
	}

	public void setLddLibelle(String libelle) {
		this.libelle = libelle;
	}

	public List<byte[]> getLddDatas() {
		return datas;
	}

	public void addLddData(byte[] data) {
		if (datas == null) {
			// Liste créée au premier ajout
			datas = new ArrayList<>();
		}
		datas.add(data);
	}

	public int getLddNbrData() {
		return datas.size();
	}

	public boolean isSameSequ(NewsLdd comp) {
		if (comp == null) return false;
		if (getId() != comp.getId()) return false;
		// True only when both records carry the same event id and both are JPG; video records
		// never match.
		return (lddType == ProtoAlarm.LddType.JPG && comp.lddType == ProtoAlarm.LddType.JPG);
	}

	public List<byte[]> getImages() {
		List<byte[]> listDecod = new ArrayList<>();
		// Builds a new list: JPG copies the blocks, video types are decoded through VideoFfmpeg,
		// and any other type gives an empty list. Any exception is printed and the list built so
		// far is returned.
		try {
			if (lddType == ProtoAlarm.LddType.JPG) {
				listDecod.addAll(datas);
			}
			if (lddType.isVideo()) {
				listDecod = VideoFfmpeg.getImagesDatas(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listDecod;
	}

	public List<byte[]> getImagesDatas() {
		// For JPG the internal list itself is returned, so changes made through it alter this
		// record, and it is null if nothing was added.
		if (lddType == ProtoAlarm.LddType.JPG)
			return datas;

		// Types that are neither JPG nor video give an empty list, and decoding failures are
		// printed and also give an empty list.
		List<byte[]> listDecod = new ArrayList<>();
		if (lddType.isVideo()) {
			try {
				listDecod = VideoFfmpeg.getImagesDatas(this);
			} catch (InterruptedException | IOException e) {
				e.printStackTrace();
			}
		}
		return listDecod;
	}
}
