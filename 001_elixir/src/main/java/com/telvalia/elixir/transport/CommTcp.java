package com.telvalia.elixir.transport;

import java.io.IOException;
import java.net.Socket;

public class CommTcp extends InetComm {
  /**
   * Reads wait at most this long, then throw SocketTimeoutException so that the reading loops can
   * check whether the connection was closed.
   */
  private static final int TIMEOUT_READ = 1000;
  private final Socket socket;

  public CommTcp(Socket socket, int port, boolean client) throws IOException {
    super(socket.getInetAddress(), port, client);
    this.socket = socket;
    socket.setSoTimeout(TIMEOUT_READ);
    setStreams(socket.getInputStream(), socket.getOutputStream());
  }

  @Override
  public void close() {
    // Closing the socket also wakes any read blocked on it. A failure while closing is ignored.
    super.close();
    try { socket.close(); } catch (IOException ignored) { }
  }
}
