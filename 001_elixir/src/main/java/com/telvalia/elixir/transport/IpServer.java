/*
 * Shared part of the TCP and UDP servers. run keeps calling the subclass's accept until close sets
 * the closed flag, pausing after any exception unless already closed. Subclasses register each new
 * connection through newConnexion, which keeps the client list, its peak size and a rolling
 * connection number, and drop finished ones through purgeListe. close stops the listener, wakes
 * any thread waiting on this object and closes every registered connection.
 */
package com.telvalia.elixir.transport;

import com.telvalia.lib.util.LUty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class IpServer implements Runnable {
  protected final boolean tcp;
  protected final int port;
  protected final IpConnect connectClients;
  /**
   * Largest number of registered connections seen at once; it is never lowered.
   */
  protected int topCnxNbr;
  protected int numCnx;
  protected final List<InetComm> clients;
  protected boolean closed = false;
  protected String raisonArret;

  public IpServer(boolean tcp, int port, IpConnect connect) {
    this.tcp = tcp;
    this.port = port;
    this.connectClients = connect;
    this.clients = new ArrayList<>();
    this.numCnx = 0;
  }

  public void run() {
    while (!closed) {
      try {
        accept();
      } catch(Exception ex) {
        if (!closed)
          LUty.sleep(4999L);
      }
    }
  }

  /**
   * A connection that is alone in the list gets number 0; otherwise the counter advances and wraps
   * from 999 to 1, e.g. numCnx 999 with two clients gives 1. The counter is not reset when the
   * list shrinks.
   */
  protected void newConnexion(InetComm comm) 
  {
    clients.add(comm);
    int nbr = clients.size();
    if (topCnxNbr < nbr) topCnxNbr = nbr;
    if (nbr <= 1) 
      comm.setNumCnx(0);
    else {
      numCnx++;
      if (numCnx > 999) numCnx=1;
      comm.setNumCnx(numCnx);
      }
  }

  protected void purgeListe() {
    clients.removeIf(InetComm::isClosed);
  }

  public abstract void accept() throws IOException;

  /**
   * A second call returns at once, so the reason recorded is the first one.
   */
  public void close(String raison) {
    if (closed) return;
    closed = true;
    raisonArret = raison;
    try {
      closeServer();
    } catch (Exception ignored) {
    }
    // Wakes an accept call that is waiting on this object after seeing the closed flag.
    synchronized (this) {
      notifyAll();
    }
    for (InetComm comm : clients) {
      try {
        comm.close();
      } catch (Exception ignored) {
      }
    }
    clients.clear();
  }

  public abstract void closeServer() throws Exception;

  public boolean isClosed() {
    return closed;
  }
}
