/*
 * Resolves a URL to one BLOB column value in the database. connect splits the path at its first
 * slash into table and column, uses the URL query as the WHERE clause, and keeps the first row's
 * blob for getInputStream, so connect must run before getInputStream.
 */
package com.telvalia.lib.bdd;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;

class BDURLConnection extends URLConnection {

    private Blob bob;

    protected BDURLConnection(URL url) {
        super(url);
    }

    @Override
    public void connect() throws IOException {
        URL u = getURL();
        String path = u.getPath();
        int premier = path.indexOf('/');
        String table = path.substring(0, premier);
        String colonne = path.substring(premier + 1);

        String query = u.getQuery();
        // Closing the pooled connection at the end of this block hands it back to the pool through
        // release, and only the Blob reference is kept.
        try (LBaseDeDonnee bd = Ressources.getConnexion()) {
            ResultSet set = bd.executeInstruction("SELECT ", colonne, " FROM ", table, " WHERE ", query);
            if (set.next()) {
                bob = set.getBlob(1);
            } else {
                throw new IOException("entrée inexistante");
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        try {
            return bob.getBinaryStream();
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

}
