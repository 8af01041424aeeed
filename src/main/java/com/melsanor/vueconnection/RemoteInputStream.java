package com.melsanor.vueconnection;

import com.melsanor.core.ObjectID;
import com.melsanor.core.RemoteMethod;
import com.melsanor.core.VueRemoteException;

import java.io.IOException;

/**
 * Input stream residing on the remote server.
 *
 */
public class RemoteInputStream extends RemoteObject {

	/**
	 * RemoteInputStream constructor.
	 * @param conn ServerConnection
	 * @param objID ObjectID
	 * @throws Exception if a problem is encountered while initializing this object.
	 */
	public RemoteInputStream(ServerConnection conn, ObjectID objID) throws Exception {
		// With a non-null ID no remote call is made here; with null, the server is asked to "init"
		// a new object.
		super(conn, objID);
	}

	/**
	 * @return long
	 */
	public long length() throws IOException, VueRemoteException {
		return ((Long)exec("length", null)).longValue();
	}

	/**
	 * @return int
	 */
	public int available() throws IOException, VueRemoteException {
		return ((Integer)exec("available", null)).intValue();
	}

	/** 
	 * @see java.io.InputStream#close()
	 */
	public void close() throws IOException, VueRemoteException {
		// Close and finalize go in one batch, so the stream is closed and the remote object
		// released in a single round trip.
		RemoteMethod[] calls =
			new RemoteMethod[] {
				new RemoteMethod("close", null),
				new RemoteMethod("finalize", null)};
		batchExec(calls);
	}

	/** 
	 * Read all that is available from this stream and close the remote connection.
	 */
	public byte[] readAllAndClose() throws IOException, VueRemoteException {
		RemoteMethod[] calls =
			new RemoteMethod[] {
				new RemoteMethod("readAllAndClose", null),
				new RemoteMethod("finalize", null)};
		// Index 0 holds the bytes from readAllAndClose; the result of finalize at index 1 is
		// ignored.
		return (byte[])(batchExec(calls)[0]);
	}

	/** 
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException, VueRemoteException {
		return ((Integer)exec("read", null)).intValue();
	}

	/** 
	 * Reads up to the given number of bytes.
	 */
	public byte[] read(int numberOfByte) throws IOException, VueRemoteException {
		// Sent under the remote name "readBytes" with the count as an Integer.
		return (byte[])exec(
			"readBytes",
			new Object[] { new Integer(numberOfByte) });
	}

	/**
	 * mark method.
	 * @param readLimit int
	 * @throws VueRemoteException
	 */
	public void mark(int readLimit) throws VueRemoteException {
		exec("mark", new Object[] { new Integer(readLimit) });
	}

	/** 
	 * markSupported method.
	 * @see java.io.InputStream#markSupported()
	 */
	public boolean markSupported() throws VueRemoteException {
		return ((Boolean)exec("markSupported", null)).booleanValue();
	}

	/**
	 * @see java.io.InputStream#reset()
	 */
	public void reset() throws IOException, VueRemoteException {
		exec("reset", null);
	}

	/**
	 * The skip method.
	 * @param length long
	 * @return long
	 * @throws IOException
	 * @throws VueRemoteException
	 */
	public long skip(long length) throws IOException, VueRemoteException {
		return ((Long)exec("skip", new Object[] { new Long(length)})).longValue();
	}
}
