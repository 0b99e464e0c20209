/*
 * Base for one open connection, TCP or UDP, seen as a pair of byte streams that subclasses install
 * through setStreams. Reads return one chunk of at most MAX_FRAME_SIZE bytes, writes go straight
 * to the output stream, and close shuts both streams and raises the closed flag that servers poll
 * when purging. factoryMedia picks the client class that matches a CnxElx value.
 */
package com.telvalia.elixir.transport;

import com.telvalia.lib.util.LString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Arrays;

public abstract class InetComm {
  public static final int MAX_FRAME_SIZE = 2048;
  public static final Charset CHARSET = LString.Charset1252;
  /**
   * Reused by every read call, so each result is copied out before it is returned.
   */
  private final byte[] buffInput = new byte[MAX_FRAME_SIZE];

  protected final InetAddress adresse;
  protected final int port;
  protected final boolean client;
  /**
   * Set by IpServer when a connection is registered; stays 0 for client-side connections unless
   * set.
   */
  private int numCnx;
  protected InputStream input;
  protected OutputStream output;
  protected boolean closed;
  private Charset charset;

  /**
   * Only builds the client; nothing connects until its run method is executed.
   */
  public static IpClient factoryMedia(CnxElx cnx, String addr, int port, IpConnect connect) {
    return switch (cnx) {
      case TCP -> new TcpClient(addr, port, connect);
      case UDP -> new UdpClient(addr, port, connect);
    };
  }

  public InetComm(InetAddress adresse, int port, boolean client) {
    this.adresse = adresse;
    this.port = port;
    this.client = client;
    this.closed = false;
    this.charset = CHARSET;
    this.numCnx = 0;
  }

  public void setStreams(InputStream input, OutputStream output) {
    this.input = input;
    this.output = output;
  }

  public void setCharset(Charset s) {
    charset = s;
  }

  public void write(byte[] data) throws IOException {
    output.write(data);
  }

  /**
   * One call returns what a single input read yields, for example a 300-byte read gives a 300-byte
   * array; end of stream becomes an IOException rather than an empty result.
   */
  public byte[] read() throws IOException {
    int len;
    len = input.read(buffInput);
    if (len < 0) throw new IOException("stream EOF");
    return Arrays.copyOf(buffInput, len);
  }

  /**
   * Errors from either close are swallowed, and closed is set in every case so purging can drop
   * this connection.
   */
  public void close() {
    try {
      input.close();
      output.close();
    } catch (Exception ignored) {
    }
    closed = true;
  }

  public boolean isClosed() {
    return closed;
  }

  public InetAddress getAddress() {
    return adresse;
  }

  public int getPort() {
    return port;
  }

  public boolean isClient() {
    return client;
  }

  public void setNumCnx(int num) {
    numCnx = num;
  }

  public int getNumCnx() {
    return numCnx;
  }
}
