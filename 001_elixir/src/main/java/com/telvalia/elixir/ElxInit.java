/*
 * Runs the startup sequence. init registers the main JAR, the preference root and the logger, then
 * picks the working folder (fixed in debug mode, the JAR's parent otherwise, after checking that
 * required libraries exist), creates the config folder and runs the update check. It then queues
 * initFrame on the Swing event thread, which applies look and feel and fonts, takes the
 * single-instance lock, loads Config and opens the main frame. The static folder is shared state:
 * Config reads it through getFolder, so it must be set before Config.init runs.
 */
package com.telvalia.elixir;

import com.telvalia.elixir.objets.Config;
import com.telvalia.elixir.ui.ElxFrame;
import com.telvalia.elixir.ui.graphic.EFactory;
import com.telvalia.elixir.ui.graphic.EFont;
import com.telvalia.elixir.ui.graphic.Graphic;
import com.telvalia.elixir.ui.graphic.Msg;
import com.telvalia.elixir.ui.graphic.ThemeMoyen;
import com.telvalia.elixir.ui.sections.infos.ElxUpdateCtrl;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.util.LApplication;

import java.awt.EventQueue;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.logging.Logger;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class ElxInit {

	/**
	 * Set only by init; before that, getFolder returns null and getFolderBin returns "nullbin"
	 * plus the separator, through string concatenation.
	 */
	private static String folder;

	public static void init() {

		try {
			LApplication.setMainJAR(Elixir.class);
			Ressources.setPreferences(Elixir.PREF_ROOT);
			Ressources.setLogger(Logger.getLogger(Elixir.class.getName()));

			if (LApplication.isDebug()) {
				folder = "G:\\Elixir\\";
			} else {
				folder = LApplication.getFolderParent();
				// Only in non-debug mode, and only after folder is set, since the library path is
				// built from getFolderBin.
				verifLibs();
			}
			createFolder(folder + Elixir.FOLDER_CONFIG);

			ElxUpdateCtrl.verifMaj();

			// Frame work is deferred to the event dispatch thread; init returns as soon as it is
			// queued.
			EventQueue.invokeLater(ElxInit::initFrame);

		} catch (Exception ex) {
			Msg.exception("Erreur en INIT !", ex);
		}
	}
	// ========================================================================

	private static void verifLibs() {
		// For example <folder>bin\libs\ on Windows.
		var path = getFolderBin() + "libs" + File.separatorChar;
		final String[] files = {
				"filters-2.0.235-1.jar",
				"TelvaliaLib-1.0.0.jar",
				"radiance-animation-6.5.0.jar",
				"radiance-common-6.5.0.jar",
				"radiance-theming-6.5.0.jar"
		};
		var miss = new StringBuilder();

		for (var f : files) {
			// Once the message passes 200 characters, an ellipsis is added and the remaining files
			// are not checked, so the dialog stays short.
			if (miss.length() > 200) {
				miss.append("&emsp;...");
				break;
			}

			if (!new File(path + f).exists()) {
				// Entries are HTML fragments (an &emsp; indent and a <br> break), in the same form
				// as the message text built below.
				miss.append("&emsp;").append(f).append("<br>");
			}
		}
		if (!miss.isEmpty()) {
			Msg.message(0, "ERREUR", "Il manque de(s) fichier(s) indispensables :<br>" +
					"<font color=#800000>" + miss +
					"<font color=black><br>(dossier : " + path + ")<br><br>Essayer de réinstaller Elixir...");
			// Exits with status 0 after the message; startup never continues with a missing
			// library.
			System.exit(0);
		}
	}
	// ========================================================================

	public static void lockMultipleLaunch() {
		var path = System.getenv("APPDATA") + Elixir.LOCK_FILE;

		try {
			// tryLock returns null instead of blocking when another process holds an overlapping
			// lock.
			FileLock lock = new RandomAccessFile(path, "rw").getChannel().tryLock();

			// The null case becomes an exception so that it shares the message-and-exit path with
			// I/O errors.
			if (lock == null) throw new IOException("Erreur verrouillage");

		} catch (Exception ex) {
			// The path and the exception text are passed as arguments for the two %s placeholders.
			Msg.message(0, "Erreur lancement !", "Erreur en accès à :<br>" +
					"&emsp;&emsp;%s<br>&emsp;&emsp;(%s)<br><br>" + "<b>Elixir est-il déjà lancé ?", path, ex.toString());

			System.exit(0);
		}
	}
	// ========================================================================

	public static String getFolder() {
		return folder;
	}

	public static String getFolderBin() {
		return folder + "bin" + File.separatorChar;
	}

	public static void createFolder(String folder) throws IOException {
		File directory = new File(folder);

		if (directory.exists()) {
			return;
		}
		directory.mkdirs();
		// Existence is checked again rather than relying on the mkdirs result, so a folder created
		// at the same moment by someone else still counts as success.
		if (!directory.exists()) {
			throw new IOException("Erreur création dossier : [" + folder + "]");
		}
	}


	// ========================================================================
	private static void initFrame() {

		try {
			// The theme is applied before the lock check so that the "already running" dialog
			// already uses it, and the lock is taken before Config.init so a second instance exits
			// before it reads or writes the config files.
			initLookAndFeel();
			lockMultipleLaunch();

			Config.init();                          // config
			ElxFrame.init();    // Fenêtre

		} catch (Exception e) {
			// Failures here are only printed, and the frame may stay unopened.
			e.printStackTrace();
		}
	}
	// ========================================================================

	public static void initLookAndFeel() {
		setLookAndFeel();
		var pref = Ressources.getPreferences();

		int fontSize = pref.getInt(Elixir.PREF_CFG_FONT_SIZE, Elixir.FONT_SIZE);
		int adjust = pref.getInt(Elixir.PREF_CFG_ADJ_SIZE, 0);
		// With the default font size of 15 the ratio is 1, so icons stay at ICON_SIZE.
		double iconSize = (double) Elixir.ICON_SIZE * ((double) fontSize / (double) Elixir.FONT_SIZE);

		EFactory.init((int) iconSize);
		Font font = new Font(Elixir.FONT_FACE, Font.PLAIN, fontSize);
		// adjust is a percent offset: 10 gives 1.10, and the default 0 gives 1.0.
		Graphic.setAdjustSize((100 + adjust) / 100.);
		EFont.setDefaultFont(font);
		FontUIResource fontUI = new FontUIResource(font);

		// Two passes: the first updates the global defaults, the second the look-and-feel
		// defaults, so fonts are replaced in both tables.
		for (int manager = 0; manager < 2; manager++) {
			UIDefaults uidef;
			// swing UI components use FontUIResource which is a subclass of Font
			// so simply set defaultFont and then make FontResource instances of all
			// existing Font instances in defaults

			if (manager == 0) {
				uidef = UIManager.getDefaults();
			} else {
				uidef = UIManager.getLookAndFeelDefaults();
			}

			uidef.put("defaultFont", font);

			// iterate defaults and update any fonts
			for (var e : uidef.entrySet()) {

				// Only FontUIResource values are replaced; the plain Font stored under defaultFont
				// above is not touched by this loop.
				if (e.getValue() instanceof FontUIResource) {
					uidef.put(e.getKey(), fontUI);
				}
			}
		}
		frenchDialog();
	}
	// ========================================================================

	public static void setLookAndFeel() {

		try {
			System.setProperty("sun.java2d.uiScale", "1"); // évite que ce soit le scale windows qui s'applique
			UIManager.setLookAndFeel("com.formdev.flatlaf.FlatLightLaf");
			// Applied after FlatLightLaf is installed; if either step fails, only an error line is
			// printed and startup goes on with whatever look and feel is active.
			new ThemeMoyen().activer();
		} catch (Exception ex) {
			System.err.println("Erreur initialisation du thème");
		}
	}
	// ========================================================================

	public static void frenchDialog() {
		// French labels for JOptionPane buttons.
		UIManager.put("OptionPane.cancelButtonText", "Annuler");
		UIManager.put("OptionPane.noButtonText", "Non");
		UIManager.put("OptionPane.yesButtonText", "Oui");
	}

}
