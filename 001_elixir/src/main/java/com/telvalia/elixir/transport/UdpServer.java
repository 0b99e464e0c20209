/*
 * UDP server that turns one shared DatagramSocket into per-sender connections. accept receives one
 * datagram at a time and looks up its sender, address and port, in mapComm; a new sender gets a
 * CommUdp that is registered, given the datagram and served on its own thread, and a known sender
 * just has the datagram appended to its stream. The one-second receive timeout makes accept return
 * regularly, so closed connections are purged and the closed flag rechecked even when no traffic
 * arrives.
 */
package com.telvalia.elixir.transport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class UdpServer extends IpServer {

  private final DatagramSocket udpSocket;
  /**
   * One packet is reused for every receive; this is possible because receivePacket copies its
   * bytes out right away.
   */
  private final DatagramPacket packet;
  private final Map<Source, CommUdp> mapComm = new HashMap<>();


  public UdpServer(int port, IpConnect connect) throws IOException {
    super(false, port, connect);
    udpSocket = new DatagramSocket(port);
    udpSocket.setSoTimeout(1000);
    packet = new DatagramPacket(new byte[InetComm.MAX_FRAME_SIZE], InetComm.MAX_FRAME_SIZE);
  }

  @Override
  public void accept() throws IOException {
    purgeListe();
    if (closed) {
      synchronized (this) {
        try {
          this.wait(1000);
        } catch (InterruptedException ignored) {
        }
      }
      return;
    }
    try {
      udpSocket.receive(packet);
      Source source = new Source(packet.getAddress(), packet.getPort());
      CommUdp comm = mapComm.get(source);
      if (comm == null) {
        // The new connection shares the server's socket and takes the sender's address and port
        // from this packet.
        comm = new CommUdp(udpSocket, packet, false);
        newConnexion(comm);
        // The first datagram is stored before the thread starts, so the callback can read it at
        // once.
        comm.receivePacket(packet);
        mapComm.put(source, comm);
        createThreadClient(comm);
      } else
        comm.receivePacket(packet);
    } catch (SocketTimeoutException ignored) {
    }
  }

  @SuppressWarnings("resource")
  private void createThreadClient(CommUdp comm) {
    final Thread thread = new Thread("Elixir-UDP-Srv") {
      public void run() {
          try {
            connectClients.connect(comm);
          } finally {
            // Closing in finally marks the connection closed, so the next purge removes it from
            // both the list and the map, and a later datagram from the same sender starts a new
            // connection.
            comm.close();
          }
      }
    } ;
    thread.start();
  }

  /**
   * Purges the map as well, so a closed connection is never looked up again.
   */
  protected void purgeListe() {
    super.purgeListe();
    mapComm.entrySet().removeIf(sourceCommUdpEntry -> sourceCommUdpEntry.getValue().isClosed());
  }

  /**
   * Connections are closed before the socket they share.
   */
  @Override
  public void closeServer() {
    for (Map.Entry<Source, CommUdp> udp : mapComm.entrySet()) {
      udp.getValue().close();
    }
    mapComm.clear();
    udpSocket.close();
  }

  /**
   * Key for mapComm: two sources match when both address and port are equal, consistent with the
   * record's generated hashCode.
   */
  private record Source(InetAddress addr, int port) {
    @Override
    public boolean equals(Object o) {
      if (o instanceof Source src) {
        return this.addr.equals(src.addr) && (this.port == src.port);
      }
      return false;
    }
  }

}
