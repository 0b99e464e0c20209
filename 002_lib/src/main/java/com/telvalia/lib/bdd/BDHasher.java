/*
 * Hashes a plain-text password to a Base64-encoded MD5 digest, and hash simply delegates to
 * hashPass.
 */
package com.telvalia.lib.bdd;

import com.telvalia.lib.util.LString;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class BDHasher implements PasswordHasher {

    @Override
    public String hash(String pass) {
        return hashPass(pass);
    }

    /**
     * Empreinte MD5 encodée en Base64 à partir d'un mdp en clair.
     *
     * @param pass
     * @return
     */
    public static String hashPass(String pass) {
        // Null or empty input returns an empty string, not a digest.
        if (LString.isEmpty(pass)) {
            return "";
        }
        try {
            // A newline is appended before digesting, so results only match values hashed with the
            // same suffix.
            final byte[] binary = MessageDigest.getInstance("MD5").digest((pass + "\n").getBytes());
            return new String(Base64.getEncoder().encode(binary));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}
