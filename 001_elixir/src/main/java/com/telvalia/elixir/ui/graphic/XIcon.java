/*
 * Lists the application's icons as enum constants, each tied to the base name of a PNG under the
 * /icones/ classpath folder. The IconFace methods expose each constant: getMnemo gives its name,
 * getFileName the base name, and getFileUrl the resource URL. Callers such as Msg pass constants
 * to LComponentFactory.getIcon with a pixel size. Several constants share one file and so show the
 * same image.
 */
package com.telvalia.elixir.ui.graphic;

import com.telvalia.elixir.Elixir;
import com.telvalia.lib.graphic.IconFace;

import java.net.URL;

public enum XIcon implements IconFace {
	ADD                 ("Add"),
	ALARM2              ("Alarme2"),
	ALARM3              ("Alarme3"),
	AT                  ("At"),
	ATTACHMENT          ("Attachment"),
	AUDIO               ("Audio"),
	AUTO_RECONN         ("Color"),
	BLOCK               ("Block"),
	BROWSER             ("Browser"),
	CALL_END            ("CallStop"),
	CALL_START			("CallStart"),
	CAMERA              ("Camera"),
	CANCEL              ("Cancel"),
	CLEAR               ("EditClear"),
	/**
	 * Shares the "Stop" image with STOP.
	 */
	CLOSE               ("Stop"),
	COMPUTER            ("Computer"),
	CONFIG              ("Preferences"),
	CONFIGURE           ("Configure"),
	CONSOLE             ("Console"),
	CONTACT             ("Contact"),
	CONTACTS            ("Contacts"),
	COPY                ("EditCopy"),
	DATABASE            ("Database"),
	DELETE              ("Delete"),
	DOWN                ("GoDown"),
	EDIT                ("Edit"),
	EDIT_EXCEL          ("EditExcel"),
	EDIT_PDF            ("EditPDF"),
	ELIXIR              ("Elixir"),
	ENTREE              ("Left"),
	EVENTS              ("About"),
	FILE                ("File"),
	FILES               ("Files"),
	FIL_EAU             ("News"),
	FIRST               ("GoFirst"),
	FOLDER              ("Folder"),
	FULL_SCREEN         ("FullScreen"),
	GENALA              ("Alarme"),
	GROUP               ("Users"),
	HELP                ("Help"),
	IMPORTANT           ("Important"),
	IMPORTANT2          ("Important2"),
	INFORMATION         ("Information"),
	INFORMATION2        ("Information2"),
	KEYBOARD            ("Keyboard"),
	LAST                ("GoLast"),
	LEFT                ("GoPrevious"),
	LEFT_RIGHT          ("LeftRight"),
	LISTE               ("Liste"),
	LOADING             ("Loading"),
	LOCK                ("Locked"),
	MAIL                ("Mail"),
	MAP                 ("Map"),
	NETWORK             ("Network"),
	NEW                 ("New"),
	NEW_FILE            ("FileNew"),
	NEW_FOLDER          ("FolderNew"),
	NO                  ("No"),
	NOTE                ("Notes"),
	OK                  ("OK"),
	OK2                 ("OK2"),
	ON_OFF              ("OnOff"),
	OPEN                ("Open"),
	OPEN_FOLDER         ("FolderOpen"),
	MODULES             ("Parametres"),
	PASTE               ("EditPaste"),
	PHONE					("Phone"),
	PICTURE             ("Picture"),
	/**
	 * Shares the "Map" image with MAP, just as PLAN_CAMERA shares "Camera" with CAMERA.
	 */
	PIN_MAP             ("Map"),
	PLAN                ("Plan"),
	PLAN_ALARME			("PlanAlarme"),
	PLAN_CAMERA         ("Camera"),
	PLAN_CENTRALE       ("PlanCentrale"),
	PLAN_CLAVIER        ("PlanClavier"),
	PLAN_DIVERS         ("PlanDivers"),
	PLAYER_NEXT         ("PlayerNext"),
	PLAYER_PAUSE        ("PlayerStop"),
	PLAYER_PLAY         ("PlayerPlay"),
	PLAYER_PREVIOUS     ("PlayerPrevious"),
	PLAYER_REVERSE      ("PlayerReverse"),
	PLAYER_START        ("PlayerStart"),
	POSTIT              ("Postit"),
	QUESTION            ("Question"),
	QUESTION2           ("Question2"),
	REDO                ("Redo"),
	REFRESH             ("Refresh"),
	REMOVE              ("Remove"),
	RESIZE              ("Resize"),
	RIGHT               ("GoNext"),
	RUN                 ("Run"),
	SAVE                ("Save"),
	SCREEN              ("Screen"),
	SEARCH              ("Search"),
	SEARCH2             ("Search2"),
	SECOURS             ("Secours"),
	SERVER              ("Server"),
	SMS                 ("SMS"),
	/**
	 * Shares the "GoNext" image with RIGHT.
	 */
	SORTIE              ("GoNext"),
	EXTRACT             ("Spreadsheet"),
	STATIS              ("Superviseur"),
	STOP                ("Stop"),
	STOP2               ("Stop2"),
	SYNCHRONIZE         ("Synchronized"),
	TIME                ("Time"),
	TIME2               ("Time2"),
	TRACES              ("Repertoire"),
	TRANSM              ("Home"),
	UNDO                ("Undo"),
	UNLOCK              ("Unlocked"),
	UP                  ("GoUp"),
	UPDATE              ("Update"),
	USER                ("User"),
	VALID               ("Valid"),
	VALIDATE				("Validate"),
	VIDE                ("Vide"),
	VIDEO               ("Video"),
	WARNING             ("Warning"),
	WINDOW              ("Window"),
	WINDOW_NEW          ("WindowNew"),
	WIRESHARK           ("Wireshark"),
	YES                 ("Yes");

	// Données propres
	// ===============
	private final String fileName;

	/**
	 * Receives the base name without folder or extension; getFileUrl adds both.
	 */
	private XIcon(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Returns the constant name, so renaming a constant changes its mnemonic for every caller.
	 */
	@Override
	public String getMnemo() {
		return name();
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	/**
	 * The leading slash makes the path absolute from the classpath root, so ADD resolves to
	 * /icones/Add.png. Class.getResource returns null when no matching file is packaged, for
	 * example when the case of a base name differs from the file's.
	 */
	@Override
	public URL getFileUrl() {
		return Elixir.class.getResource("/icones/" + fileName + ".png");
	}

} // Fin de XIcon
