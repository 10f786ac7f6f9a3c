package com.zentetor.consumer.fx.communication;

import com.zentetor.consumer.fx.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class SocketConnection {

	private Socket mSocket;
	private BufferedOutputStream mOutputStream;

	private final String LOG_TAG = SocketConnection.class.getSimpleName();

	/**
	 * Opens a socket connection to the given IP and port.
	 * 
	 * @param ip - connection IP
	 * @param port - connection Port
	 * @return true if the connection succeeded false otherwise.
	 */
	public boolean openConnection(final String ip, final int port) {
		try {
			// May resolve a host name over the network, so this call blocks and must not run on
			// the main thread.
			InetAddress ipAddress = InetAddress.getByName(ip);
			mSocket = new Socket(ipAddress, port);
			mOutputStream = new BufferedOutputStream(mSocket.getOutputStream());
			Logger.i(LOG_TAG, "ip " + ip + " port " + port);
		} catch (IOException e) {
			Logger.e(LOG_TAG, "Error opening socket", e);

			Logger.e(LOG_TAG, "ip " + ip + " port " + port);
			// Cleans up a socket that opened before the stream failed; if the socket was never
			// created nothing is closed.
			killSocket();
			return false;
		}
		return true;

	}

	/***
	 * Sends the first size bytes of data to the socket.
	 * 
	 * @param data - bytes to send
	 * @param size - number of bytes to send
	 */
	public void sendDataToSocket(byte[] data, int size) {
		try {
			Logger.i(LOG_TAG, "size is: " + size);
			// size must be at most data.length; write errors are only logged, so the caller is not
			// told about a failed send.
			mOutputStream.write(data, 0, size);
			mOutputStream.flush();
		} catch (IOException e) {
			Logger.e(LOG_TAG, "Error in send stuff", e);
		}
	}

	/**
	 * Closes the socket connection.
	 */
	public void killSocket() {
		Logger.i(LOG_TAG, "killSocket");
		if (mSocket != null) {
			try {
				// Flushing before close sends any buffered bytes; mOutputStream is assumed
				// non-null whenever mSocket is.
				mOutputStream.flush();
				mOutputStream.close();
				mSocket.close();
			} catch (IOException e) {
				Logger.e(LOG_TAG, "Error closing socket", e);
			}
		}
	}
}
