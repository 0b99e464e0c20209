/*
 * Models one addressable element of a transmitter, such as a partition, zone or user, with a
 * display name, an optional link to a model entity and a list of calendars. It is identified by
 * its transmitter, a type and a number. Equality, hashing and ordering all rest on the transmitter
 * number, the type and the entity number, so two objects with different ids can be equal. The
 * saved state covers the entity and each of its calendars.
 */
package com.telvalia.lib.metier.objets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Classe représentant une entité repérable sur un transmetteur
 */
public class TransEntite extends ObjetBaseId implements Comparable<TransEntite>
{
    /**
     * Type d'entité possible
     */
    public enum Type
    {
        /**
         * Each constant has a one-character code, parsed by getFor, and a display label.
         * Declaration order matters: isZone, getTypes and compareTo use ordinals.
         */
        NON_DEF (' ', "(non défini)"),
        SANS ('-', "(sans entité)"),

        PARTITION ('P', "Partition"),
        USER ('U', "Utilisateur"),
        ZONE ('Z', "Zone"),
        CONDITION ('C', "Condition"),
        FCT_ANNEXE ('F', "Fonction annexe"),
        PORTE ('p', "Porte"),

        DEALER_ID ('V', "N° de vendeur"),
        EXP_DEVICE ('M', "Module d'extention"),
        EXPANDER ('e', "Extention"),
        DEVICE ('E', "Equipement"),
        MESSAGE ('m', "Message"),
        LIGNE ('L', "Ligne"),
        RESEAU ('R', "Réseau"),
        SORTIE ('S', "Sortie"),
        RELAI ('r', "Relai"),
        RECEPTEUR ('T', "Récepteur"),

        AUTRE ('a', "(autre type)");

        public final char code;
        private final String libelle; // libellé affiché

        Type (char codeCar, String lib)
        { code = codeCar; libelle = lib; }

        /**
         * Only the first character is read: null or empty gives NON_DEF, and a character matching
         * no constant falls back to ZONE, so "x" yields ZONE.
         */
        public static Type getFor (String s)
        {
            if (s == null || s.length() < 1)
                return NON_DEF;
            for (Type e : Type.values())
                if (e.code == s.charAt(0))
                    return e;
            return ZONE; // code inconnu : considéré comme une zone
        }

        /**
         * True for ZONE and every constant declared after it, such as CONDITION, RELAI or AUTRE;
         * false for NON_DEF, SANS, PARTITION and USER.
         */
        public boolean isZone () {
            return (ordinal() >= ZONE.ordinal());
        }

        public boolean isBase () {
            return ((this == ZONE) || (this == USER) || (this == PARTITION));
        }

        /**
         * Returns a new, modifiable list running from CONDITION to the last constant, so
         * PARTITION, USER and ZONE are left out.
         */
        public static List<Type> getTypes ()
        {
            // types à partir de CONDITION
            List<Type> list = new ArrayList<>(Arrays.asList (Type.values ()).subList (CONDITION.ordinal(), Type.values().length));
            return list;
        }

        public String toString() { return libelle; }
    }

    private Transmetteur transmetteur;
    private Type type;
    private int numero;
    private String nom;
    @Deprecated
    private int contact;

    private int modeleId;
    private List<Horaire> calendriers;

    public TransEntite()
    {
        init();
    }

    public TransEntite(int id)
    {
        super(id);
        init();
    }

    /**
     * Copies the transmitter, type, number and name only. The id, model link and calendars are not
     * copied, so the copy starts with modeleId -1 and its own empty calendar list.
     */
    public TransEntite (TransEntite src)
    {
	    this();
        transmetteur = src.getTransmetteur();
        type = src.getType();
        numero = src.getNumero();
        nom = src.getNom();
    }

    private void init()
    {
        type = Type.ZONE;
        numero = 1;
        nom = "";

        modeleId = -1;

        calendriers = new ArrayList<Horaire>();
    }

    public Transmetteur getTransmetteur() { return transmetteur; }
    public void setTransmetteur (Transmetteur val) { transmetteur = val;  }

    public Type getType() { return type; }
    public void setType(Type val) { type = val; }
    public boolean isPartition() { return (type == Type.PARTITION); }
    public boolean isZone() { return (type == Type.ZONE); }
    public boolean isUser() { return (type == Type.USER); }
    /**
     * String.valueOf turns a null argument into "null", whose first character 'n' matches no code,
     * so null gives ZONE rather than NON_DEF.
     */
    public void setType(String val) { type = Type.getFor (String.valueOf (val)); }

    public int getNumero() { return numero; }
    public void setNumero(int val) { numero = val; }
    public String getNom() { return nom; }
    public void setNom(String val) { nom = val; }

    @Deprecated
    public int getContact () { return contact; }
    @Deprecated
    public void setContact (int val) { contact = val; }

    public int getModeleId () {
        return modeleId;
    }
    public void setModeleId (int val) {
        if (modeleId == val)
            return;
        modeleId = val;
    }
    /**
     * Returns the model entity's id when a positive one is set, otherwise this entity's own id;
     * for example, modeleId -1 with id 12 gives 12.
     */
    public int getIdEntiteModele () {
        int id = getModeleId();
        return (id > 0) ? id : getId();
    }
    public boolean isReferModele () {
        return (modeleId > 0);
    }

    public List<Horaire> getCalendriers () { return this.calendriers; }
    public void setCalendriers (List<Horaire> val) { this.calendriers = val; }

    @Override
    public boolean isValid()
    {
        return ( type != null );
    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }

    /**
     * Compare l'égalité de deux entités :
     * même numéro de transmetteur, même type et même numéro
     * @param autre objet TransEntite avec lequel est comparé
     * @return égalité des deux
     */
    @Override
    public boolean equals(Object autre)
    {
        if (! (autre instanceof TransEntite))
            return false;
        if (autre == this)
            return true;
        TransEntite t = (TransEntite) autre;
        // Equality ignores the id and the name. Both entities must have a transmitter with a
        // number, otherwise this throws. hashCode uses the same fields.
        return (t.getTransmetteur().getNumero().equals(transmetteur.getNumero())
                && t.getType() == type && t.getNumero() == numero);
    }

    @Override
    public int hashCode()
    {
        // A missing transmitter is hashed as null here instead of throwing.
        return Objects.hash((transmetteur == null) ? null : transmetteur.getNumero(), type, numero);
    }

    /**
     * Compare deux Entites TranEntite
     * @param ent   Entité à comparer
     * @return  comparaison par numéro de transmetteur d'abord, puis par type, puis par numéro
     */
    @Override
    public int compareTo(TransEntite ent)
    {
        int ret;
        ret = transmetteur.getNumero().compareTo (ent.transmetteur.getNumero());
        if (ret != 0)
            return ret;
        if (type != ent.type)
            return type.ordinal() - ent.type.ordinal();
        return numero - ent.numero;
    }

    @Override
    public String toString()
    {
        return type.libelle + " " + numero + ": " + nom;
    }

    /**
     * The entity counts as saved only if it and every calendar report themselves saved, so one
     * calendar changed after loading makes the whole entity unsaved.
     */
    @Override
    public boolean isAllSaved() {
        if (! isSaved())
            return false;
        for (Horaire h: calendriers) {
            if (! h.isAllSaved() )
                return false; // modifié depuis récupération de la base
        }
        return true;
    }

    /**
     * Marks the entity and each calendar as saved, matching what isAllSaved checks.
     */
    @Override
    public void setAllSaved() {
        setSaved (true);
        for (Horaire h: calendriers) {
            h.setAllSaved();
        }
    }
}
