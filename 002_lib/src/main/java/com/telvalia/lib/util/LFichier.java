package com.telvalia.lib.util;

import java.io.File;

/**
 * Outils sur les fichiers et dossiers.
 */
public class LFichier
{
   /** Chemin de dossier terminé par le séparateur ; null et "" inchangés. */
   public static String getPath(String path)
   {
      // Either separator counts, so a path already ending in '/' does not get a second one.
      if (LString.isEmpty(path) || path.endsWith("/") || path.endsWith("\\")) return path;
      return path + File.separator;
   }

   public static boolean isExist(String path)
   {
      return path != null && new File(path).exists();
   }

   /** Le dossier existe (créé au besoin) et un fichier peut y être écrit. */
   public static boolean checkWritable(String folder)
   {
      try
      {
         File dir = new File(folder);
         // The result is ignored because it is also false for an existing folder. Writing a temp
         // file is the real test.
         dir.mkdirs();
         File test = File.createTempFile("test", ".tmp", dir);
         return test.delete();
      }
      catch (Exception e)
      {
         // Any failure, a null folder included, gives false.
         return false;
      }
   }

   public static String getTempFolder()
   {
      return getPath(System.getProperty("java.io.tmpdir"));
   }
}
