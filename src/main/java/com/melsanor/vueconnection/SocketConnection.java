package com.melsanor.vueconnection;

import com.melsanor.core.ChannelRequest;
import com.melsanor.core.ChannelResponse;
import com.melsanor.core.VueRemoteException;
import com.melsanor.job.JobGroup;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.StringTokenizer;

/**
 * Connection to a remote VueController through a socket.
 * 
 * @see RemoteObject
 */
class SocketConnection extends ServerConnection {
	private Socket socket = null;
	private OutputStream output = null;
	private InputStream input = null;

	/**
	 * Default port used for connection.
	 */
	private static final int DEFAULT_PORT = 5099;

	/**
	 * Constructor which initializes the super.group with jobGroup parameter and also connects
	 * to the specified host parameter.
	 * @param jobGroup (JobGroup) Set jobGroup for this object.
	 * @param host (String) Hostname to connected with this object.
	 * @throws VueRemoteException if a problem occurs while attempting to connect to host.
	 */
	SocketConnection(JobGroup jobGroup, String host) throws VueRemoteException {
		connect(host);
		setJobGroup(jobGroup);
	}

	/**
	 * Initialize the socket connection on server where url argument is the string
	 * representation of a host.
	 * @param host (String) The host(and optional port) for connection
	 * @throws VueRemoteException if a problem is encountered when connection to apprpriate socket
	 */
	public synchronized void connect(String host) throws VueRemoteException {
		StringTokenizer tokens = new StringTokenizer(host, ":");
		String hostname = tokens.nextToken();
		int port = DEFAULT_PORT;
		if (tokens.hasMoreTokens()) {
			port = Integer.parseInt(tokens.nextToken());
		}
		try {
			socket = new Socket(hostname, port);
			// Disable the Nagle algorithm
			try {
				socket.setTcpNoDelay(true);
			}
			catch (SocketException ignore) {
			}
			OutputStream socketOutput = socket.getOutputStream();
			output = new SocketOutputStream(new BufferedOutputStream(socketOutput, 65536));
			InputStream socketInput = socket.getInputStream();
			input = new SocketInputStream(new BufferedInputStream(socketInput, 65536));
		}
		catch (Exception e) {
			throw new VueRemoteException("Could not initialize socket on " + 
				hostname + ":" + port, e);
		}
	}

	/**
	 * Disconnect network connection from the remote host
	 */
	public synchronized void disconnect() throws VueRemoteException {
		if (socket != null) {
			try {
				socket.close();
			}
			catch (IOException ioe) {
				throw new VueRemoteException("Could not close socket", ioe);
			}
			socket = null;
			output = null;
			input = null;
		}
	}

	public static final void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
		int total;
		int count;
		for (total = 0; total < len; total += count) {
			count = in.read(buf, off + total, len - total);
			if (count < 0) {
				throw new EOFException("Expecting to read " + len + " bytes, got " + total + " instead.");
			}
		}
	}

	/**
	 * Sends the given requests to the remote server, and returns the responses
	 * from the execution.
	 * @param requests The requests to send to the server
	 * @return The responses corresponding to the given requests
	 * @exception VueRemoteException if a problem is encountered during the processing
	 * @see com.melsanor.vueconnection.ServerConnection#exec(com.melsanor.core.ChannelRequest[])
	 */
	protected synchronized ChannelResponse[] exec(ChannelRequest[] requests) throws VueRemoteException {
		Object results = null;
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream requestObjectStream = new ObjectOutputStream(byteStream);
			requestObjectStream.writeObject(requests);
			requestObjectStream.flush();
			output.write(Util.bytesFromInt(byteStream.size()));
			byteStream.writeTo(output);
			output.flush();
			results = readResponse("");
		}
		catch (Exception exc) {
			Messages.debugMsg(10, "Exception in exec", exc);
			throw new VueRemoteException("Exception when trying to execute requests: " + 
				requests, exc);
		}
		if (results instanceof VueRemoteException) {
			throw (VueRemoteException) results;
		}
		if (results instanceof Throwable) {
			throw new VueRemoteException("Exception received from server when executing requests: " + 
				requests, (Exception) results);
		}
		return (ChannelResponse[]) results;
	}

	/**
	 * Receives a response from remote server and reconstructs the object.
	 * @param message (String) Not used.
	 * @return (Object) The response value from the remote server (connection).
	 * @throws IOException if not able to initialize the object stream.
	 * @throws ClassNotFoundException if not able to read object from object stream.
	 */
	private Object readResponse(String message) throws IOException, ClassNotFoundException {
		Object response = null;
		int length = 0;
		// 4-byte big-endian length header
		for (int i = 0; i < 4; i++) {
			int aByte = input.read();
			if (aByte < 0) {
				throw new IOException("EOF found in header");
			}
			length = (length << 8) + aByte;
		}

		if (length > 0) {
			byte[] byteBuffer = new byte[length];
			readFully(input, byteBuffer, 0, length);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(byteBuffer);
			ObjectInputStream objStream = createObjectInput(byteStream);
			response = objStream.readObject();
			objStream.close();
		}
		return response;
	}

	/**
	 * Returns the default socket port.
	 * @return (int) Default socket port.
	 */
	public int getDefaultPort() {
		return DEFAULT_PORT;
	}

	/**
	 * Disconnects the socket when this object is garbage collected.
	 */
	protected void finalize() {
		try {
			disconnect();
		}
		catch (VueRemoteException ex) {
		}
	}
}
