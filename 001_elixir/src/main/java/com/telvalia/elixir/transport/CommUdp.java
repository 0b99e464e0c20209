/*
 * Ties one UDP peer to a datagram socket: the peer's address and port are read from the given
 * packet, replies go out through an output built on that socket and packet, and incoming datagrams
 * can be pushed in from outside.
 */
package com.telvalia.elixir.transport;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class CommUdp extends InetComm {
  public CommUdp(DatagramSocket socket, DatagramPacket packet,
                 boolean client) throws SocketException {
    super(packet.getAddress(), packet.getPort(), client);
    input = new UDPStreamInput(socket);
    output = new UDPStreamOutput(socket, packet);
    setStreams(input, output);
  }

  /**
   * Lets the owner of the socket feed datagrams it received itself; the cast holds because the
   * constructor always installs a UDPStreamInput.
   */
  void receivePacket(DatagramPacket packet) {
    ((UDPStreamInput) input).receivePacket(packet);
  }
}
