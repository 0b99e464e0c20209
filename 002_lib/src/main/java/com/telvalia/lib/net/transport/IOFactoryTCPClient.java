/*
 * Opens a plain TCP client connection to ip and port on demand and exposes buffered streams over
 * it. Each stream getter calls connect, which replaces the socket only when isConnected is false.
 * That test relies on the local closed flag alone, so a link the peer dropped still counts as
 * connected until close or disconnect runs.
 */
package com.telvalia.lib.net.transport;

import com.telvalia.lib.exception.io.ExceptionAdresseInconnue;
import com.telvalia.lib.exception.io.ExceptionConnexion;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Classe permettant de se connecter a une adresse ip et un port </br>
 * </br>
 * configuration du socket : </br>
 * timeout = 1 seconde</br>
 */
public class IOFactoryTCPClient implements IOFactory {

	private final String ip;

	private final int port;

	private Socket socket;

	private InputStream input;

	private OutputStream output;

	/**
	 * True from construction and after close, and false once connect succeeds.
	 */
	private boolean closed;

	private boolean newCnx;

	/**
	 * @param ip L'adresse de connection client
	 * @param port Le port d'ecoute
	 */
	public IOFactoryTCPClient(final String ip, final int port) {

		this.ip = ip;
		this.port = port;
		this.closed = true;
		this.newCnx = false;
	}

	@Override
	public InputStream getInputStream() throws IOException {

		connect();

		return input;
	}

	@Override
	public OutputStream getOutputStream() throws ExceptionConnexion {

		connect();

		return output;
	}

	@Override
	public void connect() throws ExceptionConnexion {

		if (!isConnected())
			try {
				close();

				this.socket = new Socket(this.ip, this.port);

				// A read that waits longer than one second throws SocketTimeoutException.
				socket.setSoTimeout(1000);

				// Written bytes stay in the 1024-byte output buffer until it fills or is flushed.
				input = new BufferedInputStream(socket.getInputStream(), 1024);
				output = new BufferedOutputStream(socket.getOutputStream(), 1024);

				closed = false;
				// Read and cleared by isNewConnect, which therefore returns true once per
				// successful connect: after connect the first call gives true and the next gives
				// false.
				newCnx = true;

			} catch (UnknownHostException e) {
				throw new ExceptionAdresseInconnue();
			} catch (IOException e) {
				throw new ExceptionConnexion();
			}
	}

	@Override
	public void disconnect() throws IOException {

		close();
	}

	@Override
	public void close() throws IOException {

		if (socket != null)
			socket.close();

		closed = true;
	}

	@Override
	public String getAdresse() {

		return ip + ':' + port;
	}

	@Override
	public boolean isReconnectable() {

		return true;
	}

	@Override
	public boolean isConnected() {

		return socket != null && !closed;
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
	public boolean isNewConnect() {

		boolean cnx = this.newCnx;

		this.newCnx = false;

		return cnx;
	}
}
