/*
 * Client that makes a real TCP connection: the socket from IpClient.run is connected to the
 * resolved host and port within TIMEOUT_CONNECT milliseconds, then wrapped in a CommTcp marked as
 * client side.
 */
package com.telvalia.elixir.transport;

import java.io.IOException;
import java.net.Socket;

public class TcpClient extends IpClient {
  public TcpClient(String addr, int port, IpConnect connect) {
    super(addr, port, connect);
  }

  @Override
  protected void connectSocket(Socket socket) throws IOException {
    super.connectSocket(socket);
    // A timeout or refusal throws IOException, which run reports through errConnect.
    socket.connect(getSockAddr(), IpClient.TIMEOUT_CONNECT);
  }

  @Override
  protected InetComm getInetComm()  throws IOException {
    return new CommTcp(socket, port,true);
  }

  @Override
  public void disconnect() {
    // Closing the socket makes blocking I/O on it fail, which ends the session and lets run close
    // the connection.
    try { socket.close(); } catch (IOException ignored) { }
  }
}
