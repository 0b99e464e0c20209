package com.telvalia.lib.surveil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/** Accès à la mémoire par un fichier mappé en mémoire. */
public class SurveilMap extends Surveil {
   /** Taille forfaitaire */
   private static final long BUFFER_SIZE = 1024L;

   /**
    * Every offset must fall inside the 1024-byte mapping, or the buffer throws
    * IndexOutOfBoundsException.
    */
   MappedByteBuffer mappedBuf; // The "ByteBuffer" that will be used
   RandomAccessFile raFile; // The 'RandomAccessFile' that we will open
   FileChannel fileChannel; // The 'FileChannel' that will be mapped

   /** Constructeur
    * @param name */
   public SurveilMap(String name) {
      super(name);
   }

   //=============================================================================

   /** @see Surveil#init */
   @Override
   public void init() throws Exception {
      boolean ok = false;
      try {
         File f = new File(sharePathName);
         // The backing file stays after exit, so that a side that restarts maps the same zone as
         // the side still watching it.
         raFile = new RandomAccessFile(f, "rw");
         fileChannel = raFile.getChannel();
         // Mapping read-write beyond the end of the file grows it to BUFFER_SIZE.
         mappedBuf = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, BUFFER_SIZE);
         ok = true;
      } finally {
         // On failure, whatever was opened is closed before the exception propagates.
         if (!ok) close();
      }
   }

   /** Libération de la mémoire */
   public void close() {
      try {
         if (fileChannel != null) fileChannel.close();
         if (raFile != null) raFile.close();
      } catch (IOException ignored) {
      }
   }

   //=============================================================================

   /** @see Surveil#writeByte */
   @Override
   public void writeByte(int offset, byte data) {
      mappedBuf.put(offset, data);
   }

   /** @see Surveil#writeInt */
   @Override
   public void writeInt(int offset, int data) {
      mappedBuf.putInt(offset, data);
   }

   /** @see Surveil#writeBytes */
   @Override
   public void writeBytes(int offset, byte[] data) {
      // The bulk calls move the shared buffer position, so concurrent bulk reads and writes can
      // interfere with each other.
      mappedBuf.position(offset);
      mappedBuf.put(data);
   }

   /** @see Surveil#readByte */
   @Override
   public byte readByte(int offset) {
      return mappedBuf.get(offset);
   }

   /** @see Surveil#readInt */
   @Override
   public int readInt(int offset) {
      return mappedBuf.getInt(offset);
   }

   /** @see Surveil#readBytes */
   @Override
   public byte[] readBytes(int offset, int size) {
      // A size of zero or less returns null rather than an empty array.
      if (size <= 0) return null;

      mappedBuf.position(offset);
      byte[] buffer1 = new byte[size];
      mappedBuf.get(buffer1);
      return buffer1;
   }

}
