/*
 * Callback pair used by clients and servers: connect gets a ready connection and may use it until
 * it returns, after which the caller closes it; errConnect receives a client's connection failure.
 */
package com.telvalia.elixir.transport;

public interface IpConnect {
  void connect(InetComm cli);
  void errConnect(Exception err);
}
