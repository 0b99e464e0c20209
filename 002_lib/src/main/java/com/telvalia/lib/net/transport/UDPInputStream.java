/*
 * Presents the datagrams received on a DatagramSocket as one byte stream. Each datagram is read
 * into a fresh buffer and served until it is used up, and only then does receive wait for the next
 * one. The packet's length at construction fixes the buffer size, so bytes beyond it in a longer
 * datagram are lost.
 */
package com.telvalia.lib.net.transport;

import com.telvalia.lib.util.LCompare;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Un InputStream recevant des données de type UDP
 * 
 */

public class UDPInputStream extends InputStream {

	private DatagramSocket socket;

	private final DatagramPacket packet;

	private byte data[];

	private final int dataSize;

	/**
	 * recu counts the bytes of the current datagram and ptrRecu points to the next byte to serve,
	 * so recu minus ptrRecu is what remains. For example, with a 30-byte datagram and three bytes
	 * read, 27 remain.
	 */
	private int recu, ptrRecu;

	public UDPInputStream(final DatagramSocket datagramSocket, final DatagramPacket datagramPacket) {

		super();

		this.socket = datagramSocket;
		this.packet = datagramPacket;
		this.dataSize = datagramPacket.getLength();
		this.ptrRecu = 0;
		this.recu = 0;
	}

	@Override
	public void close() throws IOException {

		this.socket.close();

		this.socket = null;

		this.ptrRecu = this.recu = 0;
	}

	@Override
	public int available() throws IOException {

		return this.recu - this.ptrRecu;
	}

	@Override
	public int read() throws IOException {

		// Loops because an empty datagram leaves nothing to return.
		do
			receive();
		while (available() == 0);

		return this.data[this.ptrRecu++] & 0xff;
	}

	@Override
	public int read(final byte[] buff, final int off, final int len) throws IOException {

		receive();

		final int lenCopy = LCompare.plafond(len, available()).intValue();

		// An empty datagram leaves zero bytes to copy, which is reported as -1.
		if (lenCopy == 0)
			return -1;

		System.arraycopy(this.data, this.ptrRecu, buff, off, lenCopy);

		this.ptrRecu += lenCopy;

		return lenCopy;
	}

	@Override
	public long skip(final long len) throws IOException {

		receive();

		final long lenSkip = LCompare.plafond(len, (long) available()).longValue();

		this.ptrRecu += (int) lenSkip;

		return lenSkip;
	}

	private void receive() throws IOException {

		if (this.ptrRecu == this.recu) {
			this.recu = this.ptrRecu = 0;
			this.data = new byte[this.dataSize];

			// setData also resets the packet length to the full buffer, so a short earlier
			// datagram does not limit the size of the next receive.
			this.packet.setData(this.data);
			this.socket.receive(this.packet);

			this.recu = this.packet.getLength();
		}
	}

	@Override
	public void mark(final int readlimit) {

		throw new UnsupportedOperationException();
	}

	@Override
	public void reset() throws IOException {

		throw new UnsupportedOperationException();
	}

	@Override
	public boolean markSupported() {

		return false;
	}
}
