/*
 * Opens a client TLS connection to ip and port on demand and hands out the socket's unbuffered
 * streams. Each stream getter calls connect first, and connect builds a new socket only when the
 * current one is absent, closed or unconnected, so a lost link is reopened on the next access.
 * isNewConnect reports true once after each new socket.
 */
package com.telvalia.lib.net.transport;

import com.telvalia.lib.exception.io.ExceptionAdresseInconnue;
import com.telvalia.lib.exception.io.ExceptionConnexion;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public class IOFactorySSLTCPClient implements IOFactory {

	private final String ip;

	private final int port;

	private Socket socket;

	private InputStream input;

	private OutputStream output;

	private boolean newCnx;

	public IOFactorySSLTCPClient(final String ip, final int port) {

		this.ip = ip;
		this.port = port;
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
				// Passing nulls to init uses the platform's default key managers, trust managers
				// and random source.
				final SSLContext con = SSLContext.getInstance("TLS");

				con.init(null, null, null);

				// Closes the previous socket, if there is one, before it is replaced.
				close();

				final SSLSocket sslSocket = (SSLSocket) con.getSocketFactory().createSocket(ip, port);
				final SSLParameters params = sslSocket.getSSLParameters();
				// With HTTPS endpoint identification the handshake also checks that the server
				// certificate matches ip. The handshake runs on the first read or write, so
				// certificate failures show up there rather than here.
				params.setEndpointIdentificationAlgorithm("HTTPS");
				sslSocket.setSSLParameters(params);
				socket = sslSocket;

				// A read that waits longer than one second throws SocketTimeoutException.
				socket.setSoTimeout(1000);

				input = socket.getInputStream();
				output = socket.getOutputStream();

				newCnx = true;

			} catch (final KeyManagementException | NoSuchAlgorithmException e) {
				throw new ExceptionConnexion(e);
			} catch (final UnknownHostException e) {
				throw new ExceptionAdresseInconnue();
			} catch (final IOException e) {
				throw new ExceptionConnexion(e);
			}
	}

	@Override
	public void disconnect() throws IOException {

		socket.close();
	}

	@Override
	public void close() throws IOException {

		if (socket != null)
			socket.close();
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

		return socket != null && !socket.isClosed() && socket.isConnected();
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
