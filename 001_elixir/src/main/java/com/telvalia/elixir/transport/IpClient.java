/*
 * Runs one outgoing connection on the thread that calls run. It opens a Socket, lets the subclass
 * connect it, asks the subclass for the InetComm to use, and hands that to the IpConnect callback,
 * which keeps the session until it returns. The connection is then closed and the connected flag
 * cleared; any IOException before or during setup goes to errConnect instead.
 */
package com.telvalia.elixir.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public abstract class IpClient implements Runnable {
  public static final int TIMEOUT_CONNECT = 5000;

  protected String addresse;
  protected int port;
  protected final IpConnect connectClients;
  protected Socket socket;
  private boolean connected = false;

  public IpClient(String addr, int port, IpConnect connect) {
    this.addresse = addr;
    this.port = port;
    this.connectClients = connect;
  }

  protected void connectSocket(Socket sock)  throws IOException {
    socket = sock;
  }

  /**
   * Called only after connectSocket, so subclasses may rely on the socket field being set.
   */
  protected abstract InetComm getInetComm()  throws IOException;

  public abstract void disconnect();

  @Override
  public void run() {
    // try-with-resources closes this Socket on every exit, even for subclasses that never use it.
    try (Socket socket = new Socket()) {
      connectSocket(socket);
      InetComm comm = getInetComm();
      try {
        connected = true;
        // The callback blocks for the whole session; isConnected reports true only while it runs.
        connectClients.connect(comm);
      } finally {
        comm.close();
        connected = false;
      }
    } catch (IOException ex) {
      connectClients.errConnect(ex);
      }
    }

  /**
   * Resolves the host name again on each call.
   */
  public SocketAddress getSockAddr() throws UnknownHostException {
    InetAddress inetAddr = InetAddress.getByName(addresse);
    return new InetSocketAddress(inetAddr, port);
  }

  public boolean isConnected() {
    return connected;
  }
}
