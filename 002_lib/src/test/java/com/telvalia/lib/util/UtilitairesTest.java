package com.telvalia.lib.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Journaux, décompression, contrôles, formats de date et de durée, comparaisons, conversions,
 * vecteur d'octets, touches et lancement de l'application.
 */
class UtilitairesTest {

    @Test
    void journalQuotidien(@TempDir Path dir) throws Exception {
        LLog log = new LLog(dir.toString(), "voie");
        log.log("alarme %s", "1001");
        log.logStream("+");
        log.logStream("+");
        log.log("fin");
        log.close();
        String jour = new SimpleDateFormat("_yyyy-MM-dd").format(new Date());
        Path fichier = dir.resolve("voie" + jour + "_1.log");
        List<String> lignes = Files.readAllLines(fichier, StandardCharsets.ISO_8859_1);
        assertTrue(lignes.get(lignes.size() - 3).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\| alarme 1001"), lignes.toString());
        assertTrue(lignes.get(lignes.size() - 2).endsWith("| ++"));
        assertTrue(lignes.get(lignes.size() - 1).endsWith("| fin"));

        LogOutputStream petit = new LogOutputStream(dir.toString(), "petit", 10, null);
        petit.write("ligne 1\n".getBytes());
        assertTrue(petit.getFileName().endsWith("_2.log"), "nouveau fichier passé la taille maximum");
        petit.close();
    }

    @Test
    void decompressionAvecProgression(@TempDir Path dir) throws Exception {
        Path zip = dir.resolve("maj.zip");
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("libs/"));
            z.putNextEntry(new ZipEntry("libs/a.jar"));
            z.write(new byte[300]);
            z.putNextEntry(new ZipEntry("../sortie.txt"));
            z.write(1);
        }
        List<Long> prog = new ArrayList<>();
        LZipFile unzip = new LZipFile((c, cur, tot) -> prog.add(cur), 1000);
        Exception ex = assertThrows(Exception.class, () -> unzip.unzip(zip.toString(), dir.resolve("out").toString()));
        assertTrue(ex.getMessage().contains("hors du dossier"), "entrée qui sort du dossier refusée");
        assertEquals(300, Files.size(dir.resolve("out/libs/a.jar")));
        assertEquals(300L, prog.get(prog.size() - 1));
        assertFalse(new File(dir.toFile(), "sortie.txt").exists());
    }

    @Test
    void controlesFormatsEtComparaisons() throws Exception {
        assertEquals(0xBB3D, LCrc16.getCrc(0, 0xA001, "123456789".getBytes(), 0, 9), "CRC-16/ARC");
        assertEquals(0x4B37, LCrc16.getCrc(0xFFFF, 0xA001, "123456789".getBytes(), 0, 9), "CRC-16/MODBUS");

        LFormatDate jma = new LFormatDate(LFormatDate.JMAAhm);
        Date d = new GregorianCalendar(2026, 11, 25, 8, 5).getTime();
        assertEquals("25/12/2026 08:05", jma.formatte(d));
        assertEquals(d, jma.parse("25/12/2026 08:05"));
        assertNull(jma.parse("  /  /    "));
        assertThrows(java.text.ParseException.class, () -> jma.parse("25/12/1970 08:05"), "année hors 1980-2099");

        assertEquals(90, LFormatDelay.getValue("1h30"));
        assertEquals(-1, LFormatDelay.getValue("1h2h"), "unité en double");
        assertEquals("24h", LFormatDelay.getText(1440));
        assertEquals("1j 1h", LFormatDelay.getText(1500));
        assertEquals("1h 1m", LFormatSec.getText(3661));
        LFormatSec sec = new LFormatSec(-90);
        sec.setShowSign(true);
        assertEquals("-1m 30s", sec.getText());
        assertEquals("abc", sec.reFormat("abc"), "texte invalide rendu tel quel");
        assertEquals("1h 1m", new LFormatSec().reFormat("1h1m1s"));
        assertEquals("1h 30m", new LFormatSec().reFormat("1:30"), "heures:minutes");

        assertTrue(LCompare.compareJokerIn("Le Mée sur Seine", "mee"), "accents et casse ignorés");
        assertTrue(LCompare.compareJokerIn("1234", "2?4"));
        assertFalse(LCompare.compareJokerIn("1234", "2?5"));
        assertEquals(5, (int) LCompare.bornes(1, 9, 5));
        assertEquals(2, LCompare.indexOfSubArray(new byte[] {1, 2, 3, 4}, new byte[] {3, 4}, 0));

        assertEquals(-1, LUty.convExactNumber("12a"));
        assertEquals(12, LUty.convExactNumber("12a", 2));
        assertEquals(255, LUty.convExactBase("ff", -1, 16));
        assertEquals("1,50 Ko", LUty.getSizeLibelle(1536).replace('.', ','));
    }

    @Test
    void vecteurToucheEtLancement() {
        VecteurByte v = new VecteurByte(4, 4);
        v.add("AB\u0002CD\u0003".getBytes());
        assertEquals(2, v.indexOf((byte) 2));
        assertEquals(3, v.indexOf("CD"));
        v.remove(0, 3);
        assertEquals("CD\u0003", v.toString());
        assertArrayEquals("CD".getBytes(), v.get(0, 2));

        assertEquals(LKey.CTRL_C, LKey.getFullKey(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK)));

        LApplication.setMainJAR(UtilitairesTest.class);
        assertTrue(LApplication.getFolder().endsWith("test-classes" + File.separator));
        assertTrue(LApplication.getFolderParent().endsWith("target" + File.separator));
        String cmd = LApplication.getLaunchCommandLine("-x");
        assertTrue(cmd.startsWith(System.getProperty("java.home")), cmd);
        assertTrue(cmd.endsWith(" -x"), cmd);
    }
}
