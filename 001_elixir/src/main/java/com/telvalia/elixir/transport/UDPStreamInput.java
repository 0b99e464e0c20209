/*
 * Presents incoming UDP datagrams as an InputStream over one MAX_FRAME_SIZE buffer. Data arrives
 * in two ways: the owner pushes datagrams with receivePacket, which appends them after the unread
 * bytes, or, once every buffered byte is consumed, a read blocks on the socket for the next
 * datagram. ptrRecu marks the next unread byte and sizRecu the end of valid data, so available is
 * their difference; every public method is synchronized on the stream.
 */
package com.telvalia.elixir.transport;

import com.telvalia.lib.util.LCompare;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.jetbrains.annotations.NotNull;

public class UDPStreamInput extends InputStream {
  private final DatagramSocket socket;
  private final DatagramPacket packet;
  private final byte[] data;
  private int sizRecu;
  private int ptrRecu;

  public UDPStreamInput(DatagramSocket sock) {
    socket = sock;
    data = new byte[InetComm.MAX_FRAME_SIZE];
    // The packet wraps data itself, so a direct receive lands in the buffer with no extra copy.
    packet = new DatagramPacket(data, InetComm.MAX_FRAME_SIZE);
    ptrRecu = 0;
    sizRecu = 0;
  }

  public synchronized int available() {
    return sizRecu - ptrRecu;
  }

  /**
   * Returns the byte as 0 to 255 so it cannot be mistaken for the -1 end marker.
   */
  public synchronized int read() throws IOException {
    receive();
    return (available() <= 0 ? -1: data[ptrRecu++] & 0xFF);
  }

  public synchronized int read(byte @NotNull [] buff, int off, int len) throws IOException {
    receive();
    len = LCompare.plafond(len, available());
    if (len <= 0) return -1;
    // The read position advances by the amount copied, so later calls continue in the same
    // datagram until it is used up.
    System.arraycopy(data, ptrRecu, buff, off, len);
    ptrRecu+= len;
    return len;
  }

  public synchronized long skip(long len) throws IOException {
    if (len <= 0) return 0L;
    receive();
    len = LCompare.plafond(len, (long) available());
    ptrRecu+= (int) len;
    return len;
  }


  /**
   * Unread bytes are first moved to the front; e.g. with sizRecu 1500 and ptrRecu 500, 1000 bytes
   * shift to index 0, and an incoming 1200-byte datagram is then cut to the 1048 bytes that still
   * fit.
   */
  public synchronized void receivePacket(DatagramPacket packet) {
    if (ptrRecu > 0) {
      sizRecu-= ptrRecu;
      System.arraycopy(data, ptrRecu, data, 0, sizRecu);
      ptrRecu = 0;
    }
    int len = packet.getLength();
    if ((sizRecu + len) > InetComm.MAX_FRAME_SIZE) len = InetComm.MAX_FRAME_SIZE - sizRecu;
    System.arraycopy(packet.getData(), packet.getOffset(), data, sizRecu, len);
    sizRecu+= len;
    // Wakes one thread waiting on this stream's monitor.
    notify();
  }
  /**
   * Does nothing while unread bytes remain; otherwise drops the old contents and blocks until a
   * datagram arrives, which replaces the whole buffer.
   */
  private void receive() throws IOException {
    if (ptrRecu < sizRecu) return;
    synchronized (this) {
      sizRecu = 0;
      ptrRecu = 0;
      socket.receive(packet);
      sizRecu = packet.getLength();
    }
  }

  /**
   * Emptying the buffer makes available report 0 after close.
   */
  public synchronized void close() throws IOException {
    try {
      ptrRecu = 0;
      sizRecu = 0;
      this.notify();
    } catch (Exception ignored) {
    }
    super.close();
  }

}
