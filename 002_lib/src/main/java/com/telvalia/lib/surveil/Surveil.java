package com.telvalia.lib.surveil;

/** Accès à la mémoire par une méthode classique de surveillance. */
public abstract class Surveil {

   /** Support de mémoire */
   public enum Media {
      /**
       * getFor indexes values() directly, so an ordinal outside 0 throws instead of falling back
       * to a default.
       */
      MAP_FILE;
      /**
       * Labels are kept in the same order as the constants.
       */
      public static final String[] STRINGS = {
         "MapFile"
      };

      public static Media getFor(int ord) {
         return values()[ord];
      }
   }

   /** Chemin sur le disque ramdisk */
   protected String sharePathName;

   /** Constructeur
    * @param path chemin disque ramdisk
    */
   public Surveil(String path) {
      // The path is only stored here; init opens and maps it.
      sharePathName = path;
   }

   /** Création de la zone de mémoire partagée
    * sharePathName doit pointer sur un ramdisk qui sera utilisé pour la mémoire
    * map.
    * @exception Exception en cas d'échec de création
    */
   public abstract void init() throws Exception;

   /** Écriture d'un octet dans la zone
    * @param offset rang dans la zone mémoire
    * @param data
    */
   public abstract void writeByte(int offset, byte data);

   /** Écriture d'un entier dans la zone
    * @param offset rang dans la zone mémoire
    * @param data
    */
   public abstract void writeInt(int offset, int data);

   /** Écriture d'une suite d'octets dans la zone
    * @param offset rang dans la zone mémoire
    * @param data
    */
   public abstract void writeBytes(int offset, byte[] data);

   /** Lecture d'un octet dans la zone
    * @param offset rang dans la zone
    * @return data
    */
   public abstract byte readByte(int offset);

   /** Lecture d'un entier dans la zone
    * @param offset rang dans la zone
    * @return data
    */
   public abstract int readInt(int offset);

   /** Lecture d'une suite d'octets dans la zone
    * @param offset rang dans la zone
    * @param size
    * @return data
    */
   public abstract byte[] readBytes(int offset, int size);

}
