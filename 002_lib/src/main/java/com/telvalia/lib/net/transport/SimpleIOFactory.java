/*
 * Wraps streams supplied by the caller, optionally with remote and local addresses, so that code
 * expecting an IOFactory can use them. No socket is managed: connect only sets a flag, disconnect
 * does nothing and isReconnectable is false. After close the streams are dropped, and both getters
 * then throw ExceptionReconnexionImpossible.
 */
package com.telvalia.lib.net.transport;

import com.telvalia.lib.exception.io.ExceptionReconnexionImpossible;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Simple containeur de flux
 * 
 */

public class SimpleIOFactory implements IOFactory {

	private InputStream input;

	private OutputStream output;

	private final InetAddress adresse;

	private final InetAddress localAddr;

	/**
	 * False until connect is called, and false again after close.
	 */
	private boolean connected;

	public SimpleIOFactory(final InputStream inputStream, final OutputStream outputStream,
			final InetAddress adresse, final InetAddress localAddr) {

		this.input = inputStream;
		this.output = outputStream;
		this.adresse = adresse;
		this.localAddr = localAddr;
		this.connected = false;
	}

	public SimpleIOFactory(final InputStream inputStream, final OutputStream outputStream) {

		this(inputStream, outputStream, null, null);
	}

	@Override
	public InputStream getInputStream() throws ExceptionReconnexionImpossible {

		if (input == null)
			throw new ExceptionReconnexionImpossible();
		else

			return input;
	}

	@Override
	public OutputStream getOutputStream() throws ExceptionReconnexionImpossible {

		if (output == null)
			throw new ExceptionReconnexionImpossible();
		else
			return output;
	}

	@Override
	public void close() throws IOException {

		// A stream is closed only if it has not already been dropped, so a second close does
		// nothing.
		if (input != null)
			input.close();
		if (output != null)
			output.close();

		input = null;
		output = null;
		connected = false;
	}

	@Override
	public void connect() throws IOException {

		connected = true;
	}

	@Override
	public void disconnect() throws IOException {

	}

	@Override
	public String getAdresse() {

		// Without a remote address the result is "?". Otherwise it is the canonical host name,
		// which may need a reverse DNS lookup.
		return adresse == null ? "?" : adresse.getCanonicalHostName();
	}

	@Override
	public InetAddress getInetAdresse() {

		return adresse;
	}

	@Override
	public InetAddress getLocalInetAdresse() {

		return localAddr;
	}

	@Override
	public boolean isReconnectable() {

		return false;
	}

	@Override
	public boolean isConnected() {

		return connected;
	}

	@Override
	public boolean isNewConnect() {

		return false;
	}
}
