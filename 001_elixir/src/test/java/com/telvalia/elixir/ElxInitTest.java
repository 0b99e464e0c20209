/*
 * Starts the program once through Fenetre, then checks on the Swing thread that the window's lists
 * show every MenuLig value in order, with each section panel inside the frame, and waits for the
 * labels to show a running clock and the internet state OK.
 */
package com.telvalia.elixir;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.elixir.ui.ElxFrame;
import com.telvalia.elixir.ui.sections.MenuLig;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Démarrage du programme sous Xvfb : la fenêtre, ses quatre sections, l'horloge et l'état internet.
 */
class ElxInitTest {

    /**
     * Joins the text of every JLabel under the content pane, one per line, skipping null texts;
     * the walk runs on the event dispatch thread.
     */
    static String texteLabels(ElxFrame frame) throws Exception {
        return Fenetre.edt(() -> {
            StringBuilder build = new StringBuilder();
            Fenetre.composants(frame.getContentPane()).stream()
                    .filter(c -> c instanceof JLabel && ((JLabel) c).getText() != null)
                    .forEach(c -> build.append(((JLabel) c).getText()).append('\n'));
            return build.toString();
        });
    }

    @Test
    void fenetreAvecQuatreSectionsHorlogeEtEtatInternet() throws Exception {
        ElxFrame frame = Fenetre.demarrer();

        // Only MenuLig items of the JList models are kept, so other list entries don't break the
        // comparison with MenuLig.values().
        List<Object> sections = Fenetre.edt(() -> {
            List<Object> liste = new ArrayList<>();
            Fenetre.composants(frame.getContentPane()).stream()
                    .filter(c -> c instanceof JList).map(c -> ((JList<?>) c).getModel())
                    .forEach(m -> { for (int i = 0; i < m.getSize(); i++) if (m.getElementAt(i) instanceof MenuLig) liste.add(m.getElementAt(i)); });
            return liste;
        });
        assertEquals(List.of(MenuLig.values()), sections);
        for (MenuLig m : MenuLig.values())
            assertTrue(Fenetre.edt(() -> SwingUtilities.isDescendingFrom(m.getPanel(), frame)), m.toString());

        // The regex needs a time such as 12:05:33 anywhere; (?s) lets .* cross the newlines, and
        // an exception just counts as not yet.
        Fenetre.attendre(() -> {
            try { return texteLabels(frame).matches("(?s).*\\b\\d\\d:\\d\\d:\\d\\d\\b.*"); }
            catch (Exception e) { return false; }
        }, "horloge");
        // Matches the HTML markup of the OK label, so a differently coloured state fails.
        Fenetre.attendre(() -> {
            try { return texteLabels(frame).contains("Internet : <b><font color=#080>OK"); }
            catch (Exception e) { return false; }
        }, "état internet OK (le nom se résout)");
    }
}
