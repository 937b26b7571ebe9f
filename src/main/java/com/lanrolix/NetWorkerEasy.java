/*
 * Keeps one socket to the map server. connectServer opens it and sets the in and out streams,
 * handshake exchanges the type-100 message, and SendData, recvHeader and recvData then frame later
 * messages on the same streams. socket, in and out are shared by these methods and reset together
 * by close. Every I/O failure goes through handleError, which closes, so a caller must connect
 * again before sending. Connect and handshake run on a daemon thread that is waited for; the other
 * methods run on the caller's thread.
 */
package com.lanrolix;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Socket client of the map server's binary protocol. Every message is an 8-byte header, then the
 * body: the total length including the header (int), the type and the subtype (unsigned shorts),
 * all big-endian. Bodies are EUC-KR text with ESC (0x1b) after each field. The handshake sends
 * type 100 with no body and is accepted by a type 100 reply whose body is "1".
 * The server is the system property "map.socket" (host:port), by default StaticObj.mapIP:mapPort.
 */
public class NetWorkerEasy {

	/**
	 * The length field counts these bytes too, so a body is the total length minus 8.
	 */
	static final int HEADER_SIZE = 8;
	static final int TYPE_HANDSHAKE = 100;

	/**
	 * Assigned last in connectServer, after in and out, so a non-null socket always comes with
	 * both streams.
	 */
	Socket socket;
	DataInputStream in;
	OutputStream out;

	/** Connects and shakes hands when not logged in yet (StaticObj.isLoginEasy). */
	public void startConnection() {
		new LoginChecker(this).tryLogin();
	}

	public boolean IsConnected() {
		// isConnected stays true after a socket is closed, so isClosed is checked as well.
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	/** 0 when connected; -1 bad or unknown address, -2 timed out, -3 refused or failed. */
	public int connectServer() {
		final String addr = System.getProperty("map.socket", StaticObj.mapIP + ":" + StaticObj.mapPort);
		try {
			return offMain(new Callable<Integer>() {
				public Integer call() {
					// Without a colon this is -1 and substring throws
					// StringIndexOutOfBoundsException; a non-numeric port throws
					// NumberFormatException, an IllegalArgumentException. Both return -1.
					int colon = addr.lastIndexOf(':');
					Socket s = new Socket();
					try {
						// Connect and every later read give up after 10 seconds; a connect timeout
						// arrives as SocketTimeoutException and returns -2.
						s.connect(new InetSocketAddress(addr.substring(0, colon), Integer.parseInt(addr.substring(colon + 1))), 10000);
						s.setSoTimeout(10000);
						in = new DataInputStream(s.getInputStream());
						out = s.getOutputStream();
						socket = s;
						return 0;
					} catch (UnknownHostException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
						handleError(e, "C01");
						return -1;
					} catch (SocketTimeoutException e) {
						handleError(e, "C02");
						return -2;
					} catch (IOException e) {
						handleError(e, "C03");
						return -3;
					} finally {
						// Closes the new socket on every failure path; after success socket == s
						// and it stays open. handleError has already closed any previous
						// connection, so a failed reconnect leaves none.
						if (socket != s) try { s.close(); } catch (IOException e) { }
					}
				}
			});
		} catch (Exception e) {
			// Reached when the wait for the worker fails (interrupted or an unexpected exception),
			// and reported like an I/O failure.
			handleError(e, "C03");
			return -3;
		}
	}

	/**
	 * True only when a type-100 reply arrives whose body decodes to exactly "1"; any other type,
	 * body, short read or exception gives false.
	 */
	public boolean handshake() {
		try {
			return offMain(new Callable<Boolean>() {
				public Boolean call() throws IOException {
					// A failed send isn't reported here; it closes the connection, so the read
					// that follows fails and the result is false.
					SendData(TYPE_HANDSHAKE, 0, new byte[0]);
					byte[] header = recvHeader(new byte[HEADER_SIZE]);
					// The body is the header's total minus HEADER_SIZE: a total of 9 leaves the
					// single byte "1".
					return header != null && getnType(header) == TYPE_HANDSHAKE
							&& "1".equals(new String(recvData(header, getDataLength(header) - HEADER_SIZE), "EUC-KR"));
				}
			});
		} catch (Exception e) {
			handleError(e, "H01");
			return false;
		}
	}

	/** Logs the failure under its code and drops the connection. */
	public void handleError(Exception e, String code) {
		Log.e("NetWorkerEasy", "[" + code + "] " + e);
		close();
	}

	public void SendData(int type, int subType, byte[] data) {
		try {
			// The total written is header plus body, e.g. 11 for a 3-byte body; type and subType
			// are cut to 16 bits.
			ByteBuffer buf = ByteBuffer.allocate(HEADER_SIZE + data.length);
			buf.putInt(HEADER_SIZE + data.length).putShort((short) type).putShort((short) subType).put(data);
			out.write(buf.array());
			out.flush();
		} catch (Exception e) {
			// Errors aren't returned; callers see them only as IsConnected turning false.
			handleError(e, "S01");
		}
	}

	/** Fills buf with the next header and returns it, or null when none could be read. */
	public byte[] recvHeader(byte[] buf) {
		try {
			// readFully blocks until all 8 bytes arrive, the socket timeout expires or the stream
			// ends, so a partial header is never returned.
			in.readFully(buf, 0, HEADER_SIZE);
			return buf;
		} catch (Exception e) {
			handleError(e, "R01");
			return null;
		}
	}

	/** The total length of the message (header included), 0 without a header. */
	public int getDataLength(byte[] header) {
		// Bytes 0 to 3 as a big-endian int.
		return header == null ? 0 : ByteBuffer.wrap(header).getInt(0);
	}

	public int getnType(byte[] header) {
		// The mask reads the short as unsigned: bytes 0xFF 0xFE give 65534, not -2.
		return header == null ? 0 : ByteBuffer.wrap(header).getShort(4) & 0xffff;
	}

	public int getnSubType(byte[] header) {
		return header == null ? 0 : ByteBuffer.wrap(header).getShort(6) & 0xffff;
	}

	/** Reads the len body bytes that follow header. */
	public byte[] recvData(byte[] header, int len) throws IOException {
		if (in == null) throw new IOException("not connected");
		// A negative length (a total below 8) reads an empty body instead of failing on
		// allocation.
		byte[] data = new byte[Math.max(0, len)];
		in.readFully(data);
		return data;
	}

	public void close() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			// already closed
		}
		// Cleared even when close throws, so IsConnected turns false and later sends and reads go
		// straight to handleError.
		socket = null;
		in = null;
		out = null;
	}

	/**
	 * startConnection runs on the UI thread (OrdAddAct's onPreExecute), where Android forbids
	 * network use: the connect and the handshake run on a worker thread that is waited for.
	 */
	private static <T> T offMain(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<T>(job);
		Thread t = new Thread(task);
		t.setDaemon(true);
		t.start();
		// Blocks the caller until the job ends; the thread is a daemon, so a hung connect doesn't
		// keep the process alive.
		return task.get();
	}
}
