/*
 * Lets a URL stream handler open connections that read a database BLOB, connecting each one before
 * returning it.
 */
package com.telvalia.lib.bdd;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class BDURLBLOBHandler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        BDURLConnection c = new BDURLConnection(u);
        c.connect();
        return c;
    }

}
