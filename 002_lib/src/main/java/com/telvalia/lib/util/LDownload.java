/*
 * Downloads an HTTP resource into a local file and rejects any response other than 200 and any
 * body larger than maxSize. The size is checked twice: once against the advertised length, and
 * again on the bytes actually read, because the length header may be missing (-1) or wrong. The
 * optional LProgress is called once with 0 before copying, then at most once per periodProgress ms
 * while copying, and once more with the final count. The connection is disconnected in every case.
 */
package com.telvalia.lib.util;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Téléchargement d'un fichier par HTTP, avec progression tous les periodProgress ms.
 */
public class LDownload
{
   private final LProgress progress;
   private final int periodProgress;

   public LDownload(LProgress prog, int period)
   {
      this.progress = prog;
      this.periodProgress = period;
   }

   /**
    * @param maxSize taille maximum acceptée en octets
    * @throws Exception fichier absent, plus grand que maxSize ou erreur de transfert
    */
   public void fromUrl(String url, String destFile, long maxSize) throws Exception
   {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      try
      {
         if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new Exception("Fichier non trouvé ! (" + connection.getResponseCode() + ")");
         long total = connection.getContentLengthLong();
         if (total > maxSize)
            throw new Exception("Fichier dépasse taille MAX !");

         if (progress != null) progress.progress(destFile, 0, total);
         // isPeriod is true only once periodProgress ms have passed, and then restarts the
         // countdown. With 500 ms and a fast link, that gives one report per half second whatever
         // the chunk count.
         LTimeout toProg = new LTimeout(periodProgress);
         long count = 0;
         try (InputStream in = connection.getInputStream();
              FileOutputStream out = new FileOutputStream(destFile))
         {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) >= 0)
            {
               count += n;
               // The count is checked before writing, so the chunk that crosses the limit is not
               // written. With maxSize 10000, the first 8192-byte chunk is written, and the second
               // brings the count to 16384 and throws.
               if (count > maxSize)
                  throw new Exception("Fichier dépasse taille MAX !");
               out.write(buffer, 0, n);
               if (progress != null && toProg.isPeriod())
                  progress.progress(destFile, count, total);
            }
         }
         // Called after the streams are closed, so the last count is reported even if the timer
         // never fired during the copy.
         if (progress != null) progress.progress(destFile, count, total);
      }
      finally
      {
         connection.disconnect();
      }
   }
}
