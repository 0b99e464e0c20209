/*
 * Maps each icon mnemonic to a PNG file name under the donnees/icones/ resource folder. getFileUrl
 * joins that folder and the name and asks the class loader for it. getFor finds a constant by its
 * exact mnemonic. toString yields the file name rather than the constant name. Several constants
 * point to the same file, so file names are not unique keys.
 */
package com.telvalia.lib.graphic;

import java.net.URL;

/**
 * Les différentes icônes utilisées dans le logiciel. sont responsables de
 * leur emplacement et de leur chargement.
 *
 */
public enum Icone implements IconFace {
	MISSING("Missing.png"),
	UNDO("Undo.png"),
	REDO("Redo.png"),
	VALID("Valid.png"),
	CANCEL("Cancel.png"),
	YES("Yes.png"),
	NO("No.png"),
	VALIDATE("Validate.png"),
	OK("OK.png"),
	OK2("OK2.png"),
	SAVE("Save.png"),
	ADD("Add.png"),
	COPY("EditCopy.png"),
	PASTE("EditPaste.png"),
	REMOVE("Remove.png"),
	CLEAR("EditClear.png"),
	REFRESH("Refresh.png"),
	SEARCH("Search.png"),
	SEARCH2("Search2.png"),
	/**
	 * CLOSE and STOP both use Stop.png, so they show the same image.
	 */
	CLOSE("Stop.png"),
	BLOCK("Block.png"),
	STOP("Stop.png"),
	STOP2("Stop2.png"),
	ON_OFF("OnOff.png"),
	LEFT_RIGHT("LeftRight.png"),
	UP("GoUp.png"),
	DOWN("GoDown.png"),
	LEFT("GoPrevious.png"),
	RIGHT("GoNext.png"),
	FIRST("GoFirst.png"),
	LAST("GoLast.png"),
	HOME("Home.png"),
	COLOR("Color.png"),
	WINDOW("Window.png"),
	WINDOW_NEW("WindowNew.png"),
	MAIL("Mail.png"),
	BROWSER("Browser.png"),
	SPREADSHEET("Spreadsheet.png"),
	WARNING("Warning.png"),
	ATTACHMENT("Attachment.png"),
	TIME("Time.png"),
	TIME2("Time2.png"),
	ABOUT("About.png"),
	NETWORK("Network.png"),
	SERVER("Server.png"),
	FILE("File.png"),
	FILES("Files.png"),
	LISTE("Liste.png"),
	NEW_FILE("FileNew.png"),
	EDIT("Edit.png"),
	OPEN("Open.png"),
	FOLDER("Folder.png"),
	NEW_FOLDER("FolderNew.png"),
	OPEN_FOLDER("FolderOpen.png"),
	SYNCHRONIZE("Synchronized.png"),
	PICTURE("Picture.png"),
	AUDIO("Audio.png"),
	COMPUTER("Computer.png"),
	SCREEN("Screen.png"),
	KEYBOARD("Keyboard.png"),
	HEADSET("Headset.png"),
	CAMERA("Camera.png"),
	VIDEO("Video.png"),
	MAP("Map.png"),
	PREFERENCES("Preferences.png"),
	PARAMETRES("Parametres.png"),
	CONFIGURE("Configure.png"),
	DELETE("Delete.png"),
	HELP("Help.png"),
	INFORMATION("Information.png"),
	INFORMATION2("Information2.png"),
	KIND("Kind.png"),
	NOTE("Notes.png"),
	POSTIT("Postit.png"),
	REPERTOIRE("Repertoire.png"),
	PHONE("Phone.png"),
	SMS("SMS.png"),
	CALL_START("CallStart.png"),
	CALL_END("CallStop.png"),
	NEWS("News.png"),
	HOUR("Hour.png"),
	HOUR2("Hour2.png"),
	CALENDAR("Calendar.png"),
	LOADING("Loading.png"),
	RUN("Run.png"),
	UPDATE("Update.png"),
	TELVALIA("ImageTelvalia.png"),
	ATLANT("ImageAtlant.png"),
	ATLANT_SUPERVISEUR("Superviseur.png"),
	AT("At.png"),
	NEW("New.png"),
	CONTACT("Contact.png"),
	CONTACTS("Contacts.png"),
	CONSIGNES("Consignes.png"),
	USER("User.png"),
	USER2("User2.png"),
	USER3("User3.png"),
	/**
	 * GROUP and USERS share Users.png.
	 */
	GROUP("Users.png"),
	USERS("Users.png"),
	USERS2("Users2.png"),
	USERS3("Users3.png"),
	DATABASE("Database.png"),
	LOCK("Locked.png"),
	UNLOCK("Unlocked.png"),
	QUESTION("Question.png"),
	QUESTION2("Question2.png"),
	ALARM("Alarme.png"),
	ALARM2("Alarme2.png"),
	ALARM3("Alarme3.png"),
	ALARM4("Alarme4.png"),
	IMPORTANT("Important.png"),
	IMPORTANT2("Important2.png"),
	IMPORTANT3("Important3.png"),
	/**
	 * Uses the same Map.png as MAP.
	 */
	PIN_MAP("Map.png"),
	EDITOR_TEXT_COLOR("TextColor.png"),
	EDITOR_PAINT_COLOR("TextColor2.png"),
	EDITOR_BACK_COLOR("TextColor3.png"),
	EDITOR_CENTER("EditorCenter.png"),
	EDITOR_LEFT("EditorLeft.png"),
	EDITOR_BOLD("EditorBold.png"),
	EDITOR_ITALIC("EditorItalic.png"),
	EDITOR_UNDERLINE("EditorUnderline.png"),
	EDIT_EXCEL("EditExcel.png"),
	EDIT_PDF("EditPDF.png"),
	/**
	 * Reuses NOTE's Notes.png.
	 */
	ACTION_RAPPORT("Notes.png"),
	ACTION_INTERVENTION("PrestaInterv.png"),
	ACTION_RONDE("PrestaRonde.png"),
	ACTION_GARDIENNAGE("PrestaGardiennage.png"),
	/**
	 * Reuses SEARCH's file; the next one reuses PHONE's.
	 */
	ACTION_SURVEILLANCE("Search.png"),
	ACTION_CONTRE_APPEL("Phone.png"),
	ACTION_AUTRE("ActionAutre.png"),
	ACTION_ARRET("PlayerStop.png"),
	PLAYER_PLAY("PlayerPlay.png"),
	PLAYER_REVERSE("PlayerReverse.png"),
	/**
	 * Same PlayerStop.png as ACTION_ARRET.
	 */
	PLAYER_PAUSE("PlayerStop.png"),
	PLAYER_NEXT("PlayerNext.png"),
	PLAYER_START("PlayerStart.png"),
	PLAYER_PREVIOUS("PlayerPrevious.png"),
	RESIZE("Resize.png"),
	FULL_SCREEN("FullScreen.png"),
	CONSOLE("Console.png"),
	PLAN("Plan.png"),
	PLAN_CENTRALE("PlanCentrale.png"),
	PLAN_ALARME("PlanAlarme.png"),
	PLAN_OUVERTURE("PlanOuverture.png"),
	/**
	 * Shares Camera.png with CAMERA.
	 */
	PLAN_CAMERA("Camera.png"),
	PLAN_CLAVIER("PlanClavier.png"),
	PLAN_SIRENE("PlanSirene.png"),
	PLAN_GYROPHARE("PlanGyrophare.png"),
	PLAN_DIVERS("PlanDivers.png")
	;

	/**
	 * Class loader resource paths are relative to the classpath root and take no leading slash, so
	 * this folder is looked up from that root.
	 */
	public static final String PATH_ICON = "donnees/icones/";
	/**
	 * File name only, without the folder.
	 */
	final String path;

	Icone(String path) {
		this.path = path;
	}

	/**
	 * Donne le mnémonique correspondant à cette Icone.
	 *
	 * @return le mnémonique correspondant à cette Icone
	 */
	@Override
	public String getMnemo() {
		// Returns the constant name, so getFor(ico.getMnemo()) gives back ico.
		return name();
	}

	@Override
	public String getFileName() {
		return path;
	}

	@Override
	public URL getFileUrl() {
		// UNDO looks up "donnees/icones/Undo.png"; the class loader returns null when no such
		// resource exists.
		return Icone.class.getClassLoader().getResource(PATH_ICON+path);
	}

	/**
	 * Retourne l'instance d'image pour le mnemo demandé
	 *
	 * @param name le mnemo de l'image requis
	 * @return l'image coréspondant ou null si le mnemo ne correspond à aucune image
	 */
	public static Icone getFor(String name) {
		// Linear scan over all constants with a case-sensitive match; "undo" finds nothing, and a
		// null name also ends in null because equals(null) is false.
		for(Icone ico : Icone.values()) {
			if(ico.name().equals(name)) {
				return ico;
			}
		}
		// Unlike valueOf, an unknown name gives null rather than an exception, so callers must
		// check the result.
		return null;
	}

	@Override
	public String toString() {
		// Returns the file name, so CLOSE prints as "Stop.png" in lists or logs, not "CLOSE".
		return path;
	}
}
