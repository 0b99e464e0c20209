/*
 * UDP client: there is no connect step, so the Socket from IpClient.run is only stored and closed
 * unused. getInetComm opens a new DatagramSocket and builds a packet addressed to the resolved
 * host and port, so the CommUdp takes the server as its peer and sends there. Reads then receive
 * datagrams on that socket directly.
 */
package com.telvalia.elixir.transport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

public class UdpClient extends IpClient {
  public UdpClient(String addr, int port, IpConnect connect) {
    super(addr, port, connect);
  }

  protected void connectSocket(Socket socket) throws IOException {
    super.connectSocket(socket);
  }

  protected InetComm getInetComm()  throws IOException {
    DatagramPacket packet = new DatagramPacket(
            new byte[InetComm.MAX_FRAME_SIZE],
            InetComm.MAX_FRAME_SIZE, InetAddress.getByName(addresse), port);
    // The socket is not closed here; it is handed to the CommUdp's streams.
    @SuppressWarnings("resource")
    DatagramSocket socket = new DatagramSocket();
    return new CommUdp(socket, packet,true);
  }

  @Override
  public void disconnect() {

  }


}
