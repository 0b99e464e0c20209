/*
 * TCP server that gives each accepted socket its own thread. accept purges finished connections,
 * then blocks on the listening socket; each socket it returns is wrapped in a CommTcp on a new
 * thread, registered under the server's lock and passed to the callback, and closed when the
 * callback returns or fails. Closing the listening socket makes the blocked accept throw, so run's
 * loop can see the closed flag and stop.
 */
package com.telvalia.elixir.transport;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpServer extends IpServer {

  private final ServerSocket serverSocket;

  /**
   * Wraps a bind failure so the message carries the port.
   */
  public TcpServer(int port, IpConnect connect) throws IOException {
    super(true, port, connect);
    try {
      this.serverSocket = new ServerSocket(port);
    } catch (IOException ex) {
      throw new IOException("Erreur init TCP-Serv port:" +  port, ex);
    }
  }

  public void accept() throws IOException {
    // Client threads register under the same lock, so the list is never changed from both sides at
    // once.
    synchronized (this) {
      purgeListe();
    }
    // Waits at most one second, ended early by close's notifyAll, then returns so run can leave
    // its loop.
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
      createThreadClient(serverSocket.accept());
    } catch (SocketTimeoutException ignored) {
    }
  }

  @SuppressWarnings("resource")
  private void createThreadClient(Socket socket) {
    // Exceptions in the thread are dropped; whatever happens, a connection that was built is
    // closed, so the next purge removes it.
    final Thread thread = new Thread("Elixir-TCP-SrvCli") {
      public void run() {
        InetComm comm = null;
        try {
          comm = new CommTcp(socket, serverSocket.getLocalPort(),false);
          synchronized (TcpServer.this) {
            newConnexion(comm);
          }
          connectClients.connect(comm);
        } catch (Exception ignored) {
        } finally {
          if (comm != null) comm.close();
        }
      }
    } ;
    thread.start();
  }

  @Override
  public void closeServer() throws Exception {
    serverSocket.close();
  }
}
