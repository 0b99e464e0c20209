/*
 * Holds the application-wide constants (version strings, lock file name, timeouts, test host
 * defaults, config file paths, resource folders, preference keys, default font and icon sizes, a
 * domain-name pattern) and the entry point. main hands all startup work to ElxInit.init, and arret
 * ends the process, optionally asking LApplication for a restart first.
 */
package com.telvalia.elixir;

import com.telvalia.lib.util.LApplication;

import java.io.File;
import java.util.regex.Pattern;

public class Elixir {

	// ========================================================================
	public static final String VERSION_C = "1.01";
	public static final String VERSION_L = "1.01.22";
	// ========================================================================

	public static final String LOCK_FILE = "\\Elixir-LockFile.tmp";
	/**
	 * Milliseconds.
	 */
	public static final int TIMOUT_MAX_ENVOI = 10_000;  // abandon 10s

	/**
	 * Milliseconds; CheckInet.checkDirectAddress waits half of it, 5000 ms, for its TCP test.
	 */
	public static final long TIMOUT_CHECK_INTERNET = 10_000;

	// ------------------------------------------------------------------------
	// CONFIGURATION INFORMATIONS
	public static final String TEST_DOMAINE = "www.test-inet.example";
	public static final String TEST_IP_ADDRESS = "203.0.113.19";
	public static final int NOM_FRONTAL_MAX = 30;

	/**
	 * Relative path ending with the platform separator; ElxInit and Config prefix it with the
	 * install folder, giving for example <folder>config/frontaux.txt.
	 */
	public static final String FOLDER_CONFIG = "config" + File.separatorChar;

	public static final String FILE_FRONTAUX = FOLDER_CONFIG + "frontaux.txt";
	public static final String FILE_INTERNET = FOLDER_CONFIG + "internet.txt";
	// ------------------------------------------------------------------------

	public static final String LOGO_FILE = "Logo.png";

	// ========================================================================
	public static final String RES_DIR_ICONES = "/icones/";
	public static final String RES_DIR_LOGOS = "/logos/";
	// ========================================================================
	public static final String PREF_ROOT = "/telvalia/Elixir";

	public static final String PREF_ETAT_FRAME = "etatJFrame";

	public static final String PREF_MENU_ENVOI = "menuEnv";

	public static final String PREF_ENV_FRONTAL = "EnvFrt";
	public static final String PREF_ADRESSE = "EnvAdr";
	public static final String PREF_ENV_TCP = "EnvTcp";
	public static final String PREF_ENV_PORT = "EnvPort";
	public static final String PREF_ENV_PROTO = "EnvProto";
	public static final String PREF_ENV_KEY = "EnvKey";
	public static final String PREF_ENV_NUM_FRT = "EnvNfr";
	public static final String PREF_ENV_TRANOT = "EnvTra";
	public static final String PREF_ENV_CODINF = "EnvCod";

	public static final String PREF_REC_PORT = "RecPort";
	public static final String PREF_REC_TCP = "RecTcp";

	public static final String PREF_TIMOUT_ENVOI = "toEnvoi";
	/**
	 * Read by ElxInit.initLookAndFeel as the font size; PREF_CFG_ADJ_SIZE is read there as a
	 * percentage offset.
	 */
	public static final String PREF_CFG_FONT_SIZE = "cfgFont";
	public static final String PREF_CFG_ADJ_SIZE = "cfgAdj";
	// ========================================================================
	public static final String FONT_FACE = "Arial";  // par défaut
	public static final int FONT_SIZE = 15;           // par défaut
	/**
	 * Scaled in proportion to the font size: a font size of 18 gives 22 * 18 / 15 = 26.4,
	 * truncated to 26.
	 */
	public static final int ICON_SIZE = 22;           // par défaut
	// ========================================================================
	public static final Pattern PATTERN_DOMAIN =
			Pattern.compile("([a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}");
	// ========================================================================



	// ========================================================================
	public static void main(String[] args) {

		try {
			// Exceptions that escape init are only printed; the process keeps running if the event
			// thread has work queued.
			ElxInit.init();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	// ========================================================================

	public static void arret(boolean restart) {
		// A failing restart is ignored so that System.exit is always reached.
		try {
			if (restart) {
				LApplication.restart(null);
			}
		} catch (Exception ignored) { }
		System.exit(0);
	}
}
