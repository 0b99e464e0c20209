package com.telvalia.lib.graphic;

import java.net.URL;

/**
 * Décrit les methodes de chargement ainsi que les informations de position de l'image censé représenter une {@link Icone}
 *
 */
public interface IconFace {
	/**
	 * Name used to look up the icon.
	 */
	String getMnemo();
	String getFileName();
	URL getFileUrl();
}
