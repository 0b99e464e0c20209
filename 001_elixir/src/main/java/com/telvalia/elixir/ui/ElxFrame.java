/*
 * Creates the single main window, keeps it and its content panel in static fields, and saves and
 * restores the window geometry through preferences. init builds the frame, which builds the
 * ElxPanel and its cards, then shows it and registers the frame as its own window listener. It
 * then calls restoreEtat, which applies the saved bounds and state and has the panel restore its
 * fields. Closing disposes the window, and windowClosed saves everything and stops the
 * application.
 */
package com.telvalia.elixir.ui;

import com.telvalia.elixir.Elixir;
import com.telvalia.elixir.ui.graphic.Graphic;
import com.telvalia.elixir.ui.graphic.XIcon;
import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.graphic.LComponentFactory;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringJoiner;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

public class ElxFrame extends JFrame implements WindowListener {
    private static ElxFrame mainFrame;
    private static ElxPanel mainPanel;

	private static final String SEPARATEUR = "/";
	/**
	 * Saved state is five numbers joined by "/": extended state, x, y, width, height, each of one
	 * to five digits; only x and y may be negative, so "6/-8/0/1200/600" matches but "6/120/80"
	 * does not.
	 */
	private static final Pattern PATTERN_ETAT = Pattern.compile(
					"\\d{1,5}" + SEPARATEUR + "-?\\d{1,5}" + SEPARATEUR + "-?\\d{1,5}" + SEPARATEUR + "\\d{1,5}" + SEPARATEUR + "\\d{1,5}");
	private static final String DEFAULT_ETAT = "0" + SEPARATEUR + "120" + SEPARATEUR + "80" + SEPARATEUR + "1200" + SEPARATEUR + "600";

	/**
	 * Last non-maximized bounds, shared by memoEtat and restoreEtat; they start equal to
	 * DEFAULT_ETAT and stay in force when the stored string fails the pattern.
	 */
	private static int posX = 120;
	private static int posY = 80;
	private static int width = 1200;
	private static int height = 600;

	/**
     * initialisation de la fenêtre principale
     */

    public static void init() {
        mainFrame = new ElxFrame();
        
        mainFrame.setVisible(true);
        mainFrame.addWindowListener(mainFrame);
		// Must come after mainFrame is assigned, because restoreEtat returns at once while it is
		// null.
		restoreEtat();
    }

    /**
     * constructeur de la fenêtre
     */
    public ElxFrame() {
        try {
            setTitle("Elixir");

            // Disposing, rather than hiding, is what fires windowClosed, where the state is saved
            // and the application stopped.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            setPreferredSize(Graphic.dimension(1000, 600));
            setMinimumSize(Graphic.dimension(900, 500));

            setIconImages(LComponentFactory.getIcons(XIcon.ELIXIR, null));

			mainPanel = new ElxPanel();
			getContentPane().add(mainPanel);
            pack();
            mainPanel.validate();
            setLocationRelativeTo(null);
			mainPanel.initPanels();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static ElxFrame get() {
        return mainFrame;
    }

    public static ElxPanel getPanel() {
        return mainPanel;
    }

	public static void memoEtat() {
		try {
            mainPanel.saveFields();

			JFrame frame = mainFrame;
			int state = frame.getExtendedState();
			// While the frame is maximized in either direction, its size is not its normal size,
			// so the previous bounds are kept; a maximized frame (state 6) is saved as
			// "6/120/80/1200/600" if those were its last normal bounds.
			if ((state & (MAXIMIZED_HORIZ | MAXIMIZED_VERT)) == 0) {
				posX = frame.getX();
				posY = frame.getY();
				width = frame.getWidth();
				height = frame.getHeight();
			} // sinon, on conserve les dernières valeurs valides

			StringJoiner joiner = new StringJoiner(SEPARATEUR);
			joiner.add(String.valueOf(state));
			joiner.add(String.valueOf(posX));
			joiner.add(String.valueOf(posY));
			joiner.add(String.valueOf(width));
			joiner.add(String.valueOf(height));

			java.util.prefs.Preferences pref;
			pref = Ressources.getPreferences();
			pref.put("etatJFrame", joiner.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void restoreEtat() {
        if (mainFrame == null) {
            return;
        }

		java.util.prefs.Preferences pref;
		pref = Ressources.getPreferences();

		String values = pref.get("etatJFrame", DEFAULT_ETAT);
		int state = JFrame.NORMAL;
		Matcher matcher = PATTERN_ETAT.matcher(values);
		if (matcher.matches()) {
			// The pattern guarantees exactly five parts of at most five digits, so split and
			// parseInt cannot fail or overflow here.
			String[] params = values.split(SEPARATEUR);

			state = Integer.parseInt(params[0]);
			posX = Integer.parseInt(params[1]);
			posY = Integer.parseInt(params[2]);
			width = Integer.parseInt(params[3]);
			height = Integer.parseInt(params[4]);
		}
		setState(state, posX, posY, width, height);
        mainPanel.restoreFields();
	}

	public static void setState(int state, int posX, int posY, int width, int height) {
		ElxFrame.mainFrame.setBounds(posX, posY, width, height);
		ElxFrame.mainFrame.setExtendedState(state);
		ElxFrame.mainFrame.setVisible(true);
	}

    @Override
    public void windowOpened(WindowEvent e) {}

    @Override
    public void windowClosing(WindowEvent e) {}

    @Override
    public void windowClosed(WindowEvent e) {
		// Runs while the panel still exists: the state is saved first, then the panels are
		// deactivated, then the application is stopped.
		memoEtat();
        mainPanel.saveFields();
        mainPanel.close();
		Elixir.arret(false);
    }

    @Override
    public void windowIconified(WindowEvent e) {}

    @Override
    public void windowDeiconified(WindowEvent e) {}

    @Override
    public void windowActivated(WindowEvent e) {}

    @Override
    public void windowDeactivated(WindowEvent e) {}
}
