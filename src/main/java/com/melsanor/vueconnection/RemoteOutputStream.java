package com.melsanor.vueconnection;

import com.melsanor.core.ObjectID;
import com.melsanor.core.RemoteMethod;
import com.melsanor.core.VueRemoteException;

import java.io.IOException;

/**
 * Output stream residing on the remote server.
 *
 */
public class RemoteOutputStream extends RemoteObject {

	/**
	 * Create an instance of this object for the
	 * specified connection and ID.
	 * @param conn to associate with the remote connection.
	 * @param objectID for which to define this object.
	 * @see RemoteObject
	 */
	public RemoteOutputStream(ServerConnection conn, ObjectID objectID) throws Exception {
		super(conn, objectID);
	}

	/** 
	 * Closes the underlying remote stream on the server.
	 */
	public void close() throws IOException, VueRemoteException {
		// Close and finalize are sent together so the stream is closed and the remote object
		// released in one round trip.
		RemoteMethod[] calls =
			new RemoteMethod[] {
				new RemoteMethod("close", null),
				new RemoteMethod("finalize", null)};
		batchExec(calls);
	}

	/**
	 * Flushes the underlying remote stream on the server.
	 */
	public void flush() throws IOException, VueRemoteException {
		exec("flush", null);
	}

	/**
	 * Writes the given bytes to the underlying remote stream on the server.
	 */
	public void write(byte[] bytes, int offset, int length) throws IOException, VueRemoteException {
		// The whole array is sent along with offset and length, not just the selected range.
		exec("write", new Object[] { bytes, new Integer(offset), new Integer(length)});
	}

	/**
	 * Writes the given bytes to the underlying remote stream on the server.
	 */
	public void write(int aByte) throws IOException, VueRemoteException {
		// All three writes use the remote name "write" and differ only in the arguments sent.
		exec( "write", new Object[] { new Integer(aByte)});
	}

	/**
	 * Writes the given bytes to the underlying remote stream on the server.
	 */
	public void write(byte[] bytes) throws IOException, VueRemoteException {
		exec( "write", new Object[] { bytes});
	}
}
