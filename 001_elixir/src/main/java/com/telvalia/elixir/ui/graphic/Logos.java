/*
 * Names the logo images and finds each one under /logos on the classpath, for example ELIXIR at
 * /logos/LogoElixir.png; getFileUrl returns null when the file is missing.
 */
package com.telvalia.elixir.ui.graphic;

import com.telvalia.elixir.Elixir;

import java.net.URL;

public enum Logos {
	
	TELVALIA("LogoTelvalia.png"),
	ELIXIR("LogoElixir.png");
	
	final String fileName;
	
	Logos(String fileName){
		this.fileName = fileName;
	}
	
	public URL getFileUrl() {
		return Elixir.class.getResource("/logos/"+fileName);
	}

	public String getFileName() {
		return fileName;
	}

}
