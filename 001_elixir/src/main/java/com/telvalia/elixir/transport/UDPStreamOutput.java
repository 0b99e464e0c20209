package com.telvalia.elixir.transport;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.jetbrains.annotations.NotNull;

/**
 * Output stream that sends one datagram per write, to the address and port of the packet given at
 * construction (copied, since a server reuses its packet for every receive).
 */
public class UDPStreamOutput extends OutputStream {
  private final DatagramSocket socket;
  private final InetAddress adresse;
  private final int port;

  public UDPStreamOutput(DatagramSocket sock, DatagramPacket packet) {
    socket = sock;
    adresse = packet.getAddress();
    port = packet.getPort();
  }

  public void write(int b) throws IOException {
    // A single byte goes out as its own one-byte datagram.
    write(new byte[] {(byte) b}, 0, 1);
  }

  public void write(byte @NotNull [] buff, int off, int len) throws IOException {
    // One call is one datagram. A frame written in several calls reaches the peer as several
    // datagrams.
    socket.send(new DatagramPacket(buff, off, len, adresse, port));
  }

  /**
   * The socket may be shared by a server with other connections: it stays open.
   */
  public void close() {
  }
}
