package com.telvalia.lib.net.transport;

import com.telvalia.lib.bdd.Ressources;
import com.telvalia.lib.util.LCompare;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

/**
 * InputStream sur un port série
 * 
 */

public class SerialInputStream extends InputStream implements SerialPortEventListener {

	/**
	 * Feeds bytes from serial receive events into a bounded queue read by this stream.
	 */
	private SerialPort port = null;

	private final ArrayBlockingQueue<Byte> quRecep;

	public SerialInputStream(final SerialPort serialPort) throws IOException {

		port = serialPort;
		// 2048 bytes at most; serialEvent waits for room when the queue is full.
		quRecep = new ArrayBlockingQueue<Byte>(2048, true);

		try {
			// Registers only for received-character events.
			port.addEventListener(this, SerialPort.MASK_RXCHAR);
		} catch (final SerialPortException e) {
			Ressources.log(e);
			throw new IOException(e);
		}
	}

	@Override
	public void close() throws IOException {

		// Closing the stream closes the serial port itself; close errors are ignored.
		try {
			port.closePort();
		} catch (final SerialPortException e) {
		}

		port = null;
		quRecep.clear();
	}

	@Override
	public int available() throws IOException {

		return quRecep.size();
	}

	@Override
	public int read() throws IOException {

		Byte b;

		while (true)
			try {
				// Waits one second per byte; an empty queue becomes SocketTimeoutException rather
				// than end of stream, and interrupts restart the wait.
				b = quRecep.poll(1, TimeUnit.SECONDS);
				if (b == null)
					throw new SocketTimeoutException();
				else
					return b.byteValue() & 0xff;
			} catch (final InterruptedException e) {

			}
	}

	/**
	 * Waits for the first byte as read() does, then copies at most what is queued.
	 */
	@Override
	public int read(final byte buff[], final int off, final int len) throws IOException {

		// rien à lire demandé
		if (len == 0)
			return 0;

		// attend le premier octet
		buff[off] = (byte) read();

		// nombre de caractères transitant sur le flux
		final int lenCopy = LCompare.plafond(len, available() + 1).intValue();

		for (int i = 1; i < lenCopy; i++)
			buff[off + i] = quRecep.remove();

		return lenCopy;
	}

	// nombre d'octets passés en attente
	@Override
	public long skip(final long len) throws IOException {

		// limité au nombre d'octets en attente
		final long lenSkip = LCompare.plafond(len, (long) available()).longValue();

		for (int i = 0; i < lenSkip; i++)
			quRecep.remove();

		return lenSkip;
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

	@Override
	public void serialEvent(final SerialPortEvent spe) {

		if (!spe.isRXCHAR())
			return;

		// Ignores events announcing no pending bytes.
		if (spe.getEventValue() <= 0)
			return;

		try {
			final byte data[] = port.readBytes();
			if (data == null)
				return;

			for (final byte b : data) {
				try {
					quRecep.put(b);
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		} catch (final SerialPortException e) {
		}
	}
}
