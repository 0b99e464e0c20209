/*
 * Splits a video into frames with the external ffmpeg program and returns them as decoded images
 * or as raw JPEG bytes. setPaths must run first to give the executable and the temporary folder.
 * The NewsLdd variants write the first data element to a temporary video file and delete it
 * afterwards. They then call the path-based variants, which get sorted frame files from runFfmpeg
 * and keep a frame only when it differs from the one before.
 */
package com.telvalia.lib.graphic;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.metier.objets.NewsLdd;
import com.telvalia.lib.util.LApplication;
import com.telvalia.lib.util.LFichier;
import com.telvalia.lib.util.LUty;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

public class VideoFfmpeg
{
   private static String ffmpeg;
   private static String tmpFolder;
   private static String quote;

   public static void setPaths(String ff, String temp)
   {
      ffmpeg = ff;
      tmpFolder = temp;
      // On Windows, paths in the ffmpeg command line are wrapped in double quotes; elsewhere they
      // stay bare.
      quote = LApplication.getSystem() == LApplication.RunSys.WINDOWS ? "\"" : "";
   }

   public static List<Image> getImages(NewsLdd ldd) throws IOException, InterruptedException
   {
      File tmpFile = null;
      boolean del = false;
      try
      {
         final String baseName = String.valueOf(ldd.getLddId());
         tmpFile = new File(tmpFolder, baseName + '.' + ldd.getLddType().name().toLowerCase());

         Files.write(tmpFile.toPath(), (byte[]) ldd.getLddDatas().get(0));
         // Set only once the write has returned normally, so the finally block deletes only a file
         // that was written.
         del = true;

         return getImages(tmpFile.toString(), baseName);
      }
      finally
      {
         if (del)
            tmpFile.delete();
      }
   }

   public static List<byte[]> getImagesDatas(NewsLdd ldd) throws IOException, InterruptedException
   {
      File tmpFile = null;
      boolean del = false;
      try
      {
         final String baseName = String.valueOf(ldd.getLddId());
         tmpFile = new File(tmpFolder, baseName + '.' + ldd.getLddType().name().toLowerCase());

         Files.write(tmpFile.toPath(), (byte[]) ldd.getLddDatas().get(0));
         del = true;

         return getImagesDatas(tmpFile.toString(), baseName);
      }
      finally
      {
         if (del)
            tmpFile.delete();
      }
   }

   public static List<Image> getImages(String vdoFile, String baseName) throws IOException, InterruptedException
   {
      File[] files = runFfmpeg(vdoFile, baseName);

      List<Image> images = new ArrayList<>();
      byte[] oldData = null;
      if (files != null)
         for (File f : files)
         {
            final BufferedImage img = ImageIO.read(f);
            Raster raster = img.getRaster();
            byte[] data = ((DataBufferByte) raster.getDataBuffer()).getData();
            // ignore les trames identiques consécutives
            if (!Arrays.equals(data, oldData))
               images.add(img);
            oldData = data;

            // Each frame file is deleted right after decoding, whether the frame was kept or
            // dropped.
            f.delete();
         }

      return images;
   }

   public static List<byte[]> getImagesDatas(String vdoFile, String baseName) throws IOException, InterruptedException
   {
      File[] files = runFfmpeg(vdoFile, baseName);

      List<byte[]> images = new ArrayList<>();
      if (files != null)
      {
         byte[] oldData = null;
         for (File f : files)
         {
            final byte[] bytes = Files.readAllBytes(f.toPath());
            // ignore les trames identiques consécutives
            if (!Arrays.equals(bytes, oldData))
               images.add(bytes);
            oldData = bytes;
         }
         // suppression différée des fichiers
         Ressources.nouvelleTache(() ->
         {
            // Waits 100 ms plus 10 ms per file before deleting, e.g. 30 frames wait 400 ms; the
            // returned list already holds the bytes, so it no longer needs the files.
            LUty.sleep(100 + (10 * files.length));
            for (File f : files)
               f.delete();
         });
      }

      return images;
   }

   private static File[] runFfmpeg(String vdoFile, String baseName) throws IOException, InterruptedException
   {
      // Frames are numbered with three digits, e.g. base 42 gives 42-001.jpg, 42-002.jpg; the
      // filter picks exactly this prefix and extension in the temp folder.
      final String imgFiles = LFichier.getPath(tmpFolder) + baseName + "-%03d.jpg";
      FilenameFilter filter = (dir, name) ->
      {
         return name.startsWith(baseName + '-') && name.endsWith(".jpg");
      };

      final File dirTmp = new File(tmpFolder);
      try
      {
         // -q:v 1 requests ffmpeg's highest JPEG quality.
         final String command = String.format("%s -i %s%s%s -q:v 1 %s%s%s", ffmpeg, quote, vdoFile, quote, quote, imgFiles, quote);
         final Process process = Runtime.getRuntime().exec(command);
         // Both output streams are read on daemon threads so ffmpeg cannot stall on a full pipe
         // while waitFor runs.
         drain(process.getInputStream());
         drain(process.getErrorStream());
         // After 10 seconds the process is stopped; frames already written are accepted, and only
         // when there are none, or the folder cannot be listed (count -1), is an IOException
         // raised.
         if (!process.waitFor(10, TimeUnit.SECONDS))
         {
            process.destroy();

            int nbrFiles = -1;
            try
            {
               nbrFiles = dirTmp.listFiles(filter).length;
            }
            catch (Exception e)
            {
            }
            if (nbrFiles <= 0) // si au - une image ça va
               throw new IOException(String.format("Erreur décodage images (timeout ffmpeg) ! (%d fich.)", nbrFiles));
         }
      }
      catch (Exception e)
      {
         // Any failure, the timeout error included, is shown in an error dialog and then rethrown.
         JOptionPane.showMessageDialog(null, e.toString(), "Erreur décodage images", JOptionPane.ERROR_MESSAGE);
         throw e;
      }

      File[] files = dirTmp.listFiles(filter);
      // Name order follows ffmpeg's numbering; a null result from an unlistable folder is treated
      // by both callers as no frames.
      if (files != null)
         Arrays.sort(files, Comparator.comparing(File::getName));

      return files;
   }

   private static void drain(InputStream in)
   {
      // Reads and discards bytes until end of stream, then closes it; a read error just ends the
      // thread.
      Thread t = new Thread(() ->
      {
         try (InputStream s = in)
         {
            byte[] buf = new byte[4096];
            while (s.read(buf) != -1)
            {
            }
         }
         catch (IOException e)
         {
         }
      });
      t.setDaemon(true);
      t.start();
   }
}
