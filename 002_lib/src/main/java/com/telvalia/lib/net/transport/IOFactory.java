/*
 * Defines the source of one connection's input and output streams and its life cycle: connect,
 * disconnect and close, address queries and state checks. isNewConnect lets a caller notice a
 * fresh connection, and isReconnectable tells whether connect may open the link again after it is
 * lost.
 */
package com.telvalia.lib.net.transport;

import com.telvalia.lib.exception.io.ExceptionAdresseInconnue;
import com.telvalia.lib.exception.io.ExceptionConnexion;
import com.telvalia.lib.exception.io.ExceptionConnexionRefusee;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public interface IOFactory {

	InputStream getInputStream() throws ExceptionConnexion, ExceptionAdresseInconnue,
			ExceptionConnexionRefusee, IOException;

	OutputStream getOutputStream() throws ExceptionConnexion, ExceptionAdresseInconnue,
			ExceptionConnexionRefusee, IOException;

	void connect() throws ExceptionConnexion, ExceptionAdresseInconnue, ExceptionConnexionRefusee,
			IOException;

	void disconnect() throws IOException;

	void close() throws IOException;

	String getAdresse();

	InetAddress getInetAdresse();

	InetAddress getLocalInetAdresse();

	boolean isReconnectable();

	boolean isConnected();

	boolean isNewConnect();
}
