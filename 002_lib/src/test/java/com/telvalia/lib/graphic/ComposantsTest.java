/*
 * Runs the Swing field components on the EDT through invokeAndWait. The date field is checked for
 * parsing, min/max bounds, minute shortcuts and end-of-minute dates. The delay field is checked
 * for minute display and j/h/m input. The hint field, image label scaling and waiting dialog are
 * checked too. Assertion errors are not caught by catch (Exception), so invokeAndWait rethrows
 * them wrapped. Checked exceptions are kept in err[0] and rethrown on the test thread.
 */
package com.telvalia.lib.graphic;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.util.LDate;
import com.telvalia.lib.util.LFormatDate;

import java.awt.image.BufferedImage;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Champs et petits composants Swing, sur le thread graphique (Xvfb en CI).
 */
class ComposantsTest {

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    void champsDateDelaiEtIndication() throws Exception {
        Exception[] err = new Exception[1];
        edt(() -> {
            try {
                LDateTextField date = new LDateTextField(LFormatDate.JMAAhm);
                date.setDate(new Date(0));
                date.setText("25/12/2026 10:30");
                // GregorianCalendar months start at 0, so 11 is December.
                assertEquals(new java.util.GregorianCalendar(2026, 11, 25, 10, 30).getTime(), date.getDate());
                // The bounds are now to now plus one day, so the 2030 date below falls outside
                // them.
                date.setDatesMinMax(new Date(), LDate.calcDays(null, 1));
                date.setText("25/12/2030 10:30");
                assertThrows(ExceptionValeurInvalide.class, date::getDate, "hors bornes");
                date.setDebut(new Date());
                date.setMinutesMinMax(-60, 60);
                // The test expects the int overload to mean 30 minutes from now, which is inside
                // the -60..60 minute bounds.
                date.setDate(30);
                assertNotNull(date.getDate(), "raccourci : dans 30 minutes, dans les bornes");
                date.setDateFin();
                date.setText("25/12/2026 10:30");
                // The bounds are cleared so that the 2026 date is not rejected by the one-day
                // window set above.
                date.setDatesMinMax(null, null);
                // The epoch seconds modulo 60 equal 59, so the parsed minute is pushed to its last
                // second.
                assertEquals(59, (date.getDate().getTime() / 1000) % 60, "date de fin : fin de la minute");

                LDelayTextField delai = new LDelayTextField();
                delai.setText("90");
                // 90 minutes are shown as 1 hour and 30 minutes.
                assertEquals("1h 30m", delai.getText(), "minutes affichées en délai");
                delai.setText("abc");
                assertEquals("", delai.getText());
                // Text is inserted through the document, as typing would, into the field emptied
                // just before.
                delai.getDocument().insertString(0, "1j2h30m", null);
                // 1 day is 1440 minutes, plus 2 h 30 m (150 minutes), which gives 1590.
                assertEquals(1440 + 150, delai.getDelay(), "saisie en jours, heures, minutes");
                assertEquals("1j 2h 30m", delai.getText(), "remise en forme");
                // setText("abc") empties the field, as checked above, so the next insert starts
                // from nothing.
                delai.setText("abc");
                delai.getDocument().insertString(0, "2x", null);
                assertThrows(ExceptionValeurInvalide.class, delai::getDelay, "unité inconnue");

                HintTextField hint = new HintTextField("Rechercher");
                assertEquals("", hint.getText(), "l'indication n'est pas le texte");
                hint.setText("abc");
                assertEquals("abc", hint.getText());
            } catch (Exception e) { err[0] = e; }
        });
        if (err[0] != null) throw err[0];
    }

    @Test
    void boutonsImageEtAttente() throws Exception {
        edt(() -> {
            BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
            LLabelImage label = new LLabelImage();
            label.setMaxDimension(20, 20);
            label.setImage(img);
            // A 40x20 image fitted into 20x20 is scaled by 0.5, which gives 20x10.
            assertEquals(20, label.getIcon().getIconWidth());
            assertEquals(10, label.getIcon().getIconHeight(), "proportions gardées");
            label.setImage(null);
            assertNull(label.getIcon());

            LDialogAttente attente = new LDialogAttente("Patientez", false);
            attente.setLabel("Chargement...");
            attente.debut();
            assertTrue(attente.isVisible());
            attente.fin();
            assertFalse(attente.isVisible());
        });
    }
}
