/*
 * The first test checks that every Icone value resolves to a file URL, and that every public
 * Marqueur field is a "classpath:" path to a readable image. It also checks icon lookup by name,
 * dimension fitting, and the GRAY, INVERT and CONTRAST filters on a small ARGB image. The second
 * test makes a short clip with ffmpeg's lavfi testsrc, loads its bytes into an MP4 NewsLdd, and
 * expects at least two JPEG frames at the source width. It needs an ffmpeg executable on the PATH.
 */
package com.telvalia.lib.graphic;

import static org.junit.jupiter.api.Assertions.*;

import com.telvalia.lib.metier.objets.NewsLdd;
import com.telvalia.lib.net.ProtocoleAlarm.ProtoAlarm;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Icônes, images et filtres, et images extraites d'une vidéo par ffmpeg.
 */
class ImagesVideoTest {

    @Test
    void iconesImagesEtFiltres() throws Exception {
        for (Icone ico : Icone.values())
            assertNotNull(ico.getFileUrl(), ico.name());
        for (java.lang.reflect.Field f : Marqueur.class.getFields()) {
            // If the resource is missing, getResource gives null and ImageIO.read throws instead
            // of returning.
            String chemin = ((String) f.get(null)).substring("classpath:".length());
            assertNotNull(javax.imageio.ImageIO.read(Marqueur.class.getClassLoader().getResource(chemin)), chemin);
        }
        IconFace face = Icone.getFor("SAVE");
        assertEquals("Save.png", face.getFileName());
        List<Image> icons = LComponentFactory.getIcons(Icone.SAVE, null);
        assertFalse(icons.isEmpty());
        // 200x100 fitted into 50x50 is scaled by 0.25, which gives 50x25.
        assertEquals(new Dimension(50, 25), LGraphic.getMaxedDimension(new Dimension(200, 100), new Dimension(50, 50)));

        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, 0xFFFF0000);
        int gris = Filtre.GRAY.filtreImage(img).getRGB(0, 0);
        // A gray pixel has equal red and green channels.
        assertEquals((gris >> 16) & 0xFF, (gris >> 8) & 0xFF, "niveaux de gris");
        // Inverting keeps alpha and flips each color channel, so FF0000 becomes 00FFFF.
        assertEquals(0xFF00FFFF, Filtre.INVERT.filtreImage(img).getRGB(0, 0));
        img.setRGB(1, 1, 0xFF808080);
        assertNotEquals(0xFF808080, Filtre.CONTRAST.filtreImage(img).getRGB(1, 1), "contraste et luminosité");
        // The filters build new images, so the red source pixel is left unchanged.
        assertEquals(0xFFFF0000, img.getRGB(0, 0), "source inchangée");
        assertEquals(4, LGraphic.getBufferedImage((Image) img).getWidth());
    }

    @Test
    void imagesDUneVideo(@TempDir Path dir) throws Exception {
        Path clip = dir.resolve("clip.mp4");
        // The clip is 64x48 at 2 frames per second for 2 seconds, which is about four frames.
        Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=2:duration=2",
                "-pix_fmt", "yuv420p", clip.toString()).redirectErrorStream(true).start();
        // The merged output becomes the failure message, and -loglevel error keeps it short.
        assertEquals(0, p.waitFor(), new String(p.getInputStream().readAllBytes()));

        VideoFfmpeg.setPaths("ffmpeg", dir.toString());
        NewsLdd ldd = new NewsLdd();
        ldd.setLddId(90000 + (int) (System.nanoTime() % 1000));
        ldd.setLddType(ProtoAlarm.LddType.MP4);
        ldd.addLddData(Files.readAllBytes(clip));
        List<byte[]> images = ldd.getImages();
        assertTrue(images.size() >= 2, "une image par changement : " + images.size());
        // 0xFF is the first byte of the JPEG start marker.
        assertEquals(0xFF, images.get(0)[0] & 0xFF, "JPEG");
        assertEquals(64, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(images.get(0))).getWidth());
    }
}
