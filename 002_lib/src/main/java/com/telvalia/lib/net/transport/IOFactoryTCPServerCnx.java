/*
 * Wraps a socket already accepted by a server and builds its buffered 1024-byte streams once, in
 * the constructor. The connection cannot be reopened: connect does nothing and isReconnectable is
 * false. isNewConnect returns true on its first call only.
 */
package com.telvalia.lib.net.transport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Classe permettant d'encapsuler un socket par Serveur pour gerer les entrees
 * sorties TCP/IP d'une connexion venant du client.
 * 
 * @see IOFactoryTCPClient
 */
public class IOFactoryTCPServerCnx implements IOFactory {

	private final Socket socket;

	private final InputStream input;

	private final OutputStream output;

	private boolean closed;

	private boolean newCnx;

	public IOFactoryTCPServerCnx(final Socket clientSocket) throws IOException {

		this.socket = clientSocket;

		// Socket.getInputStream throws IOException if the socket is closed or not connected, and
		// that exception then fails the constructor.
		input = new BufferedInputStream(this.socket.getInputStream(), 1024);

		// Output is buffered, so written bytes leave only on flush or when the 1024-byte buffer
		// fills.
		output = new BufferedOutputStream(this.socket.getOutputStream(), 1024);

		closed = false;

		this.newCnx = true;
	}

	@Override
	public InputStream getInputStream() throws IOException {

		return input;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {

		return output;
	}

	@Override
	public void connect() throws IOException {

	}

	@Override
	public void disconnect() throws IOException {

		this.socket.close();
	}

	@Override
	public void close() throws IOException {

		if (socket != null)
			socket.close();

		closed = true;
	}

	@Override
	public String getAdresse() {

		// getCanonicalHostName may do a reverse DNS lookup, so this call can block.
		return socket == null ? null : socket.getInetAddress().getCanonicalHostName();
	}

	@Override
	public InetAddress getInetAdresse() {

		return socket == null ? null : socket.getInetAddress();
	}

	@Override
	public InetAddress getLocalInetAdresse() {

		return socket == null ? null : socket.getLocalAddress();
	}

	@Override
	public boolean isReconnectable() {

		return false;
	}

	@Override
	public boolean isConnected() {

		return socket != null && input != null && !closed;
	}

	@Override
	public boolean isNewConnect() {

		boolean cnx = this.newCnx;

		this.newCnx = false;

		return cnx;
	}
}
