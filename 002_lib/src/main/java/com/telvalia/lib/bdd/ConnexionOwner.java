/*
 * Receives a connection back from LBaseDeDonnee when it is released.
 */
package com.telvalia.lib.bdd;

public interface ConnexionOwner {
    void returnConnection(LBaseDeDonnee conn);
}
