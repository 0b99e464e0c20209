package com.telvalia.elixir;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.elixir.ui.ElxFrame;
import com.telvalia.elixir.ui.sections.MenuLig;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Démarrage comme ElxInit le fait, depuis target/ (dossier du programme, libs dans bin/libs), sous Xvfb.
 */
class ElxInitTest {

    static void attendre(Supplier<Boolean> cond, String quoi) throws Exception {
        for (int i = 0; i < 150 && !cond.get(); i++) Thread.sleep(100);
        assertTrue(cond.get(), quoi);
    }

    static List<Component> composants(Container c) {
        List<Component> liste = new ArrayList<>();
        for (Component comp : c.getComponents()) {
            liste.add(comp);
            if (comp instanceof Container) liste.addAll(composants((Container) comp));
        }
        return liste;
    }

    static String texteLabels(ElxFrame frame) throws Exception {
        StringBuilder build = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> composants(frame.getContentPane()).stream()
                .filter(c -> c instanceof JLabel && ((JLabel) c).getText() != null)
                .forEach(c -> build.append(((JLabel) c).getText()).append('\n')));
        return build.toString();
    }

    @Test
    void fenetreAvecQuatreSectionsHorlogeEtEtatInternet() throws Exception {
        // Un frontal (sans lui, un message d'aide attend au démarrage) et le test internet sur cette machine.
        Path config = Path.of("config");
        Files.createDirectories(config);
        Files.writeString(config.resolve("frontaux.txt"),
                "frt=Local|adr=127.0.0.1|prt=3001|cnx=tcp|pro=SIA_DC09|tra=9999|cod=ZZ999999|txt=|cle=|nfr=\r\n");
        Files.writeString(config.resolve("internet.txt"), "domaine = inet.elixir.test\r\nadresse = 127.0.0.1:1\r\n");

        ElxInit.init();
        attendre(() -> ElxFrame.get() != null && ElxFrame.get().isShowing(), "fenêtre affichée");
        ElxFrame frame = ElxFrame.get();

        List<Object> sections = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> composants(frame.getContentPane()).stream()
                .filter(c -> c instanceof JList).map(c -> ((JList<?>) c).getModel())
                .forEach(m -> { for (int i = 0; i < m.getSize(); i++) sections.add(m.getElementAt(i)); }));
        assertEquals(List.of(MenuLig.values()), sections);
        EventQueue.invokeAndWait(() -> {
            for (MenuLig m : MenuLig.values())
                assertTrue(SwingUtilities.isDescendingFrom(m.getPanel(), frame), m.toString());
        });

        attendre(() -> {
            try { return texteLabels(frame).matches("(?s).*\\b\\d\\d:\\d\\d:\\d\\d\\b.*"); }
            catch (Exception e) { return false; }
        }, "horloge");
        attendre(() -> {
            try { return texteLabels(frame).contains("Internet : <b><font color=#080>OK"); }
            catch (Exception e) { return false; }
        }, "état internet OK (le nom se résout)");
    }
}
