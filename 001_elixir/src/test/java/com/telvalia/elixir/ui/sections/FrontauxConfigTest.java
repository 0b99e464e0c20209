/*
 * Exercises the list of front-ends through the Envoi and Configuration panels, checking both the
 * widgets and config/frontaux.txt, the text file that stores them. Each test calls demarrer, then
 * finds Swing components by name with champ and changes them on the event thread through edt. A
 * click that can open a modal dialog is queued with invokeLater, so the test thread stays free to
 * read that dialog through dialogue. Saved results are polled with attendre, because the file is
 * written only after the dialog is answered. The font-size preference kept in Ressources is
 * checked the same way.
 */
package com.telvalia.elixir.ui.sections;

import static com.telvalia.elixir.Fenetre.*;
import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.elixir.ElxInit;
import com.telvalia.elixir.objets.Config;
import com.telvalia.elixir.protos.Protos;
import com.telvalia.elixir.ui.graphic.EFont;
import com.telvalia.elixir.ui.sections.envoi.ElxFrontal;
import com.telvalia.lib.bdd.Ressources;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Liste des frontaux (Envoi et Configuration), son fichier config/frontaux.txt, et préférences
 * d'affichage.
 */
class FrontauxConfigTest {

    /**
     * Panels of the Envoi and Configuration menu entries, fetched again on the event thread before
     * each test.
     */
    PanelMenu envoi;
    PanelMenu config;

    @BeforeEach
    void demarrerProgramme() throws Exception {
        demarrer();
        envoi = edt(MenuLig.ENVOI::getPanel);
        config = edt(MenuLig.CONFIG::getPanel);
    }

    /**
     * Queues the click instead of running it now, so a click that opens a modal dialog does not
     * block the test thread, which then waits on that dialog through dialogue.
     */
    static void clicPlusTard(JButton btn) {
        EventQueue.invokeLater(btn::doClick);
    }

    /**
     * Reads the whole file on every call, relative to the working directory, so polling loops
     * always see the latest write.
     */
    static String fichier() throws Exception {
        return Files.readString(Path.of("config/frontaux.txt"));
    }

    /**
     * Fills a new SIEMENS_EDP TCP front-end with number 7, then queues Enregistrer; callers change
     * only name, address, port and key, so each refusal below comes from one bad field.
     */
    void saisir(String nom, String adresse, String port, String cle) throws Exception {
        edt(() -> {
            ((JButton) champ(envoi, "btnNouveau")).doClick();
            ((JTextField) champ(envoi, "txtNouveau")).setText(nom);
            ((JTextField) champ(envoi, "txtAdresse")).setText(adresse);
            ((JTextField) champ(envoi, "txtPort")).setText(port);
            ((JComboBox<?>) champ(envoi, "comboTcpUdp")).setSelectedIndex(0);
            ((JComboBox<?>) champ(envoi, "comboProto")).setSelectedItem(Protos.SIEMENS_EDP);
            ((JTextField) champ(envoi, "txtCryptKey")).setText(cle);
            ((JTextField) champ(envoi, "txtNumFrontal")).setText("7");
            return null;
        });
        // Queued rather than clicked inside edt, because a save that shows a dialog would keep the
        // edt call from returning.
        clicPlusTard(champ(envoi, "btnEnreg"));
    }

    @Test
    void ajoutEnregistrementSelectionSuppressionEtSaisiesRefusees() throws Exception {
        // Empty name first; after each expected message, Supprimer is clicked before the next
        // attempt.
        saisir("", "127.0.0.1", "3001", "");
        assertTrue(dialogue().contains("Entrer le nom du nouveau frontal"));
        edt(() -> { ((JButton) champ(envoi, "btnSupprimer")).doClick(); return null; });
        // 300 is above 255 in the last part, so the address is refused.
        saisir("Mauvais", "127.0.0.300", "3001", "");
        assertTrue(dialogue().contains("Adresse IP invalide"));
        edt(() -> { ((JButton) champ(envoi, "btnSupprimer")).doClick(); return null; });
        // Port 0 is refused.
        saisir("Mauvais", "127.0.0.1", "0", "");
        assertTrue(dialogue().contains("N° de port invalide"));
        edt(() -> { ((JButton) champ(envoi, "btnSupprimer")).doClick(); return null; });
        // A four-digit key is refused for its length, while the 32 hex digits used below are
        // accepted.
        saisir("Mauvais", "127.0.0.1", "3001", "0011");
        assertTrue(dialogue().contains("Longueur clé invalide"));
        edt(() -> { ((JButton) champ(envoi, "btnSupprimer")).doClick(); return null; });

        // A valid entry becomes the selected item, and its saved line holds name, address, port,
        // transport and protocol, then the key and the front-end number.
        saisir("Banc EDP", "127.0.0.1", "3002", "000102030405060708090A0B0C0D0E0F");
        JComboBox<?> combo = champ(envoi, "comboFrontal");
        attendre(() -> String.valueOf(combo.getSelectedItem()).contains("Banc EDP"), "frontal enregistré et choisi");
        assertTrue(fichier().contains("frt=Banc EDP|adr=127.0.0.1|prt=3002|cnx=tcp|pro=SIEMENS_EDP|"));
        assertTrue(fichier().contains("|cle=000102030405060708090A0B0C0D0E0F|nfr=7"));

        // Index 0 is the entry already present; selecting it must copy its address and port into
        // the form fields.
        edt(() -> { combo.setSelectedIndex(0); return null; });
        ElxFrontal local = (ElxFrontal) combo.getItemAt(0);
        assertEquals(local.getAdresse(), edt(() -> ((JTextField) champ(envoi, "txtAdresse")).getText()));
        assertEquals(String.valueOf(local.getPort()), edt(() -> ((JTextField) champ(envoi, "txtPort")).getText()),
                "champs du frontal choisi");
        // Index 1 is the entry just saved; the delete confirmation names it, and both the combo
        // and the file must lose it.
        edt(() -> { combo.setSelectedIndex(1); return null; });
        clicPlusTard(champ(envoi, "btnSupprimer"));
        assertTrue(dialogue().contains("Banc EDP"));
        attendre(() -> combo.getItemCount() == 1, "supprimé du combo");
        attendre(() -> {
            try { return !fichier().contains("Banc EDP"); } catch (Exception e) { return false; }
        }, "et du fichier relu au démarrage suivant");

        // valid checks a front-end without the UI: BELLEDONNE with code 169999999 is rejected as
        // an invalid info code.
        ElxFrontal frt = new ElxFrontal("x");
        frt.setAdresse("127.0.0.1");
        frt.setPort(3001);
        frt.setProto(Protos.BELLEDONNE);
        frt.setTrans("9999");
        frt.setCode("169999999");
        frt.setCle(new byte[0]);
        assertEquals("Code info invalide", assertThrows(Exception.class, frt::valid).getMessage());
    }

    @Test
    void tableDesFrontauxEtPreferences() throws Exception {
        // eventActivation fills the table; duplicating the selected first row gives two rows.
        edt(() -> { MenuLig.CONFIG.getPanel().eventActivation(); return null; });
        JTable table = champ(config, "tblFrontaux");
        edt(() -> {
            table.setRowSelectionInterval(0, 0);
            ((JButton) champ(config, "btnDupliq")).doClick();
            return null;
        });
        attendre(() -> table.getRowCount() == 2, "dupliqué");
        edt(() -> {
            // Any editor the click left open is cancelled so it cannot overwrite the value set on
            // the next line.
            if (table.getCellEditor() != null) table.getCellEditor().cancelCellEditing();
            table.setValueAt("Copie renommée", 1, 0);
            // Moving row 1 up must put the renamed copy before the Local entry in the saved file.
            table.setRowSelectionInterval(1, 1);
            ((JButton) champ(config, "btnUp")).doClick();
            ((JSpinner) champ(config, "spinFont")).setValue(18);
            return null;
        });
        clicPlusTard(champ(config, "btnEnreg"));
        // Saving offers a restart; dialogue(1) answers with the option at index 1, the refusal
        // here, so the program keeps running.
        assertTrue(dialogue(1).contains("Redémarrer"), "redémarrage proposé, refusé ici");
        attendre(() -> {
            try { return fichier().indexOf("frt=Copie renommée") < fichier().indexOf("frt=Local"); }
            catch (Exception e) { return false; }
        }, "renommé et monté, enregistré");
        // The size is stored under cfgFont; running initLookAndFeel again shows it is the one
        // applied at the next start.
        assertEquals(18, Ressources.getPreferences().getInt("cfgFont", 0));
        edt(() -> { ElxInit.initLookAndFeel(); return null; });
        assertEquals(18, EFont.getFont().getSize(), "taille en vigueur au démarrage suivant");

        // Row 0 now holds the copy, so the delete confirmation names it; saving again with font 15
        // must leave a single entry.
        edt(() -> {
            table.setRowSelectionInterval(0, 0);
            return null;
        });
        clicPlusTard(champ(config, "btnDelete"));
        assertTrue(dialogue().contains("Copie renommée"));
        edt(() -> { ((JSpinner) champ(config, "spinFont")).setValue(15); return null; });
        clicPlusTard(champ(config, "btnEnreg"));
        dialogue(1);
        attendre(() -> {
            try { return !fichier().contains("Copie"); } catch (Exception e) { return false; }
        }, "supprimé");
        List<ElxFrontal> liste = Config.getListeFrontaux();
        assertEquals(1, liste.size());
    }
}
