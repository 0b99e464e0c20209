package com.telvalia.lib.bdd;

/**
 * Implémentation de la fonction de protection utilisée pour 
 * stocker les mots de passe utilisateur dans la base de données.
 *
 */
public interface PasswordHasher {
    /**
     * The result is what the database stores, so the same password must always give the same
     * value.
     */
    String hash(String pass);
}
