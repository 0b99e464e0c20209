/*
 * Runs LDownload against a JDK HttpServer bound to loopback. The test checks that a 100 000-byte
 * file is written intact and that progress goes from 0 to the total. It also checks that exceeding
 * the size limit fails with MAX in the message and that an unknown path fails. The server is
 * stopped in finally even when an assertion throws.
 */
package com.telvalia.lib.util;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LDownloadTest {

    @Test
    void telechargementEtTailleMax(@TempDir Path dir) throws Exception {
        byte[] contenu = new byte[100_000];
        // A non-zero last byte makes a truncated copy differ from the source.
        contenu[99_999] = 7;
        // Port 0 lets the system choose a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f.zip", ex -> {
            ex.sendResponseHeaders(200, contenu.length);
            ex.getResponseBody().write(contenu);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            List<long[]> prog = new ArrayList<>();
            LDownload download = new LDownload((c, cur, tot) -> prog.add(new long[] {cur, tot}), 500);
            String dest = dir.resolve("f.zip").toString();
            download.fromUrl(url + "/f.zip", dest, 200_000);
            assertArrayEquals(contenu, Files.readAllBytes(Path.of(dest)));
            // The first callback reports 0 of the total, the last reports completion.
            assertArrayEquals(new long[] {0, 100_000}, prog.get(0));
            assertArrayEquals(new long[] {100_000, 100_000}, prog.get(prog.size() - 1));

            // A limit of 50 000 is below the 100 000 bytes served.
            Exception ex = assertThrows(Exception.class, () -> download.fromUrl(url + "/f.zip", dir.resolve("g").toString(), 50_000));
            assertTrue(ex.getMessage().contains("MAX"));
            // No handler is registered for /absent, so this download must throw.
            assertThrows(Exception.class, () -> download.fromUrl(url + "/absent", dir.resolve("h").toString(), 50_000));
        } finally {
            server.stop(0);
        }
    }
}
