/*
 * Extracts a zip archive into a folder in two passes: the first sums the entries' declared sizes
 * to give progress a total, the second writes each entry, creating folders as needed. Entry names
 * are read as windows-1252 unless getName finds a Unicode Path extra field. Progress goes to the
 * optional LProgress at the start of each file, every periodProgress as timed by LTimeout, and
 * after each file. lastDir is shared between unzip and mkdirsCheck and reset at each unzip start,
 * so runs must not overlap on one instance.
 */
package com.telvalia.lib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LZipFile {

    /**
     * Optional; null disables every progress callback.
     */
    private final LProgress progress;
    /**
     * Period handed to LTimeout to space the progress calls made while copying; 0 with the
     * no-argument constructor.
     */
    private final int periodProgress;
    private String lastDir;

    // -----------------------
    // Constructeur de la classe
    // -----------------------
    public LZipFile() {
        this(null, 0);
    }

    public LZipFile(LProgress prog, int period) {
        this.progress = prog;
        this.periodProgress = period;
    }

    // ---------------------------------------------------------
    // Desarchivage
    // ---------------------------------------------------------
    public void unzip(String pathZip, String toPath) throws Exception {
        toPath = LFichier.getPath(toPath);
        lastDir = null;
        // The canonical form resolves symbolic links and "..", so the containment check below
        // compares real locations.
        Path destDir = new File(toPath).getCanonicalFile().toPath();

        LTimeout toProg = new LTimeout(periodProgress);

        try (ZipFile zipFile = new ZipFile(new File(pathZip), Charset.forName("windows-1252"))) {
            // First pass: total uncompressed size used as the progress maximum.
            long totalSize = 0;
            Enumeration<?> enuCount = zipFile.entries();
            while (enuCount.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enuCount.nextElement();
                totalSize += zipEntry.getSize();
            }

            byte[] bytes = new byte[8192];
            Enumeration<?> enu = zipFile.entries();
            long countSize = 0;
            while (enu.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enu.nextElement();

                // ce fichier ?
                String name = getName(zipEntry);
                // The entry name is appended directly to toPath as returned by LFichier.getPath,
                // with no separator of its own.
                File file = new File(toPath + name);

                // refuser les entrees qui sortent du dossier de destination
                if (!file.getCanonicalFile().toPath().startsWith(destDir)) {
                    throw new Exception("Entr\u00e9e hors du dossier de destination : " + name);
                }

                // cest un dossier ?
                if (name.endsWith("/")) {
                    mkdirsCheck(file);
                }
                else {
                    if (progress != null) {
                        progress.progress(file.getPath(), 0, totalSize);
                    }
                    // Restarts the period so the first periodic report comes one period after this
                    // file starts.
                    toProg.restart();

                    // Verifier dossier
                    mkdirsCheck(file.getParentFile());

                    // extraire fichier
                    try (InputStream zis = zipFile.getInputStream(zipEntry);
                         FileOutputStream fos = new FileOutputStream(file)) {
                        int length;
                        // countSize accumulates across files, so reports show overall progress
                        // against totalSize.
                        while ((length = zis.read(bytes)) >= 0) {
                            fos.write(bytes, 0, length);

                            // Prevenir de la progression
                            countSize += length;
                            if ((progress != null) && toProg.isPeriod()) {
                                progress.progress(file.getPath(), countSize, totalSize);
                            }
                        }
                    }

                    // Reprendre la date de modification du fichier
                    file.setLastModified(zipEntry.getLastModifiedTime().toMillis());

                    // Prevenir de la progression
                    if (progress != null) {
                        // Final report for this file, sent even when no period elapsed during the
                        // copy.
                        progress.progress(file.getPath(), countSize, totalSize);
                    }
                }
            }
        }
    }

    /**
     * Prefers the UTF-8 name from the Unicode Path extra field over the windows-1252 decoded name,
     * and falls back to the latter when there is no extra data or no such field.
     */
    private String getName(ZipEntry zipEntry) {
        String name = zipEntry.getName();
        if (zipEntry.getExtra() == null) {
            return name;
        }

        // Recherche le champ [ Unicode Path Extra Data ]
        //     id "up" -> 0x7075
        //     [ Version ][ Name CRC32 ][ UTF-8 Path ]
        ByteBuffer extraData = ByteBuffer.wrap(zipEntry.getExtra());
        extraData.order(ByteOrder.LITTLE_ENDIAN);
        // Each field is a little-endian id and length followed by length data bytes; fields with
        // other ids are read and skipped.
        while (extraData.hasRemaining()) {
            int id = extraData.getShort() & 0xFFFF;
            int length = extraData.getShort() & 0xFFFF;
            byte[] buff = new byte[length];
            extraData.get(buff);
            // The first 5 data bytes are the version byte and the four-byte CRC, so the path
            // starts at offset 5.
            if (id == 0x7075) {
                // Decoded explicitly as UTF-8.
                return new String(buff, 5, buff.length - 5, StandardCharsets.UTF_8);
            }
        }
        return name;
    }

    /**
     * Skips the check when dir equals the last one seen, which saves file system calls when
     * consecutive entries share a folder. The result of mkdirs is not used; existence is tested
     * afterwards, which also accepts a folder created meanwhile.
     */
    private void mkdirsCheck(File dir) throws Exception {
        // dossier deja vu ?
        String path = dir.getPath();
        if (path.equals(lastDir)) {
            return;
        }
        lastDir = path;

        // dossier exite ?
        if (dir.exists()) {
            return;
        }

        // Creer dossier
        dir.mkdirs();

        // dossier correctement cree ?
        if (!dir.exists()) {
            throw new Exception("Impossible de cr\u00e9er dossier : " + dir.getPath());
        }
    }
}
