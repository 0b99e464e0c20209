package com.telvalia.lib.metier.objets;

/**
 * Couple nom - valeur (variables et statuts du serveur).
 */
public class KeyValue
{
   private final String key;
   private final String value;

   public KeyValue(String key, String value)
   {
      this.key = key;
      this.value = value;
   }

   public String getValue()
   {
      return value;
   }

   @Override
   public String toString()
   {
      // Key "a" and value "b" give "a=b". A null part prints as "null".
      return key + "=" + value;
   }
}
