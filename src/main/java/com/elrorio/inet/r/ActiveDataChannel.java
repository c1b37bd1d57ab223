/*
 * Listens on a local port in the given range for the server to open a data connection, as a TLS
 * socket when ds is true. acceptConnection writes the command on the owner's control channel
 * before waiting in accept, and reads the owner's reply afterwards whether or not accept worked.
 * Every failure is rethrown as FtpException.
 */
package com.elrorio.inet.r;

import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.inet.util.ServerSocketUtil;

import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

class ActiveDataChannel implements DataChannel {

	final FtpConnection owner;

	private final ServerSocket serverSocket;

	public ActiveDataChannel(FtpConnection connection, int min, int max, boolean ds, SSLContext sc) throws FtpException {
		owner = connection;
		try {
			if (!ds) {
				serverSocket = ServerSocketUtil.createServerSocket(min, max);
			} else {
				// The server socket comes from the SSLContext's factory, and client mode is set so
				// that accepted sockets act as the TLS client even though the server opened the
				// connection.
				serverSocket = ServerSocketUtil.createServerSocket(sc.getServerSocketFactory(), min, max);
				((SSLServerSocket) serverSocket).setUseClientMode(true);
			}
			applySoTimeout();
		} catch (Exception ex) {
			throw new FtpException(ex.getMessage(), ex);
		}
	}

	private void applySoTimeout() throws FtpException {
		try {
			// accept waits at most the session timeout; per ServerSocket, zero means wait forever.
			serverSocket.setSoTimeout(FtpConnection.getSessionOf(owner).getTimeout());
		} catch (Exception ex) {
			throw new FtpException(ex.getMessage(), ex);
		}
	}

	public Socket acceptConnection(String pathBuffer) throws FtpException {
		owner.writeCommand(pathBuffer);

		try {
			final Socket socket = serverSocket.accept();

			if (socket instanceof SSLSocket) {
				((SSLSocket) socket).startHandshake();
			}

			return socket;
		} catch (Exception ex) {
			throw new FtpException(ex.getMessage(), ex);
		} finally {
			// The reply is read on success and on failure so that the control channel stays in
			// step; an exception from readReply replaces the returned socket or the earlier
			// exception.
			owner.readReply();
		}
	}

	public int getLocalPort() {
		return serverSocket.getLocalPort();
	}

	public void close() {
		try {
			serverSocket.close();
		} catch (Exception ignored) {
		}
	}

}
