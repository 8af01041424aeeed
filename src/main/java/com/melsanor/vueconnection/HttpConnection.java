package com.melsanor.vueconnection;

import com.melsanor.core.ChannelRequest;
import com.melsanor.core.ChannelResponse;
import com.melsanor.core.VueRemoteException;
import com.melsanor.job.JobGroup;
import com.melsanor.util.Base64;
import com.melsanor.util.CookieManager;
import com.melsanor.util.JavaVendor;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Major intermediate class that encapsulates a series of object representing
 * connection requests from a clients and execution of the request on a remote
 * server.
 *
 * @see RemoteObject
 */
class HttpConnection extends ServerConnection {
	private final static boolean debugEnabled = true;

	private URL baseUrl = null;
	private final CookieManager cookies = new CookieManager();
	private URL requestUrl = null;

	/**
	 * Constructor for this class where jobGroup is defined and set fo group.
	 * @param jobGroup the group to associate with the connection.
	 * @param url the URL to use for the HTTP connection.
	 * @throws Exception if the specified URL is not valid.
	 * @see JobGroup
	 */
	HttpConnection(JobGroup jobGroup, String url) throws Exception {
		baseUrl = new URL(url);
		setJobGroup(jobGroup);
	}

	/**
	 * Open connection to remote VueController using the URL specified for this object and the
	 * arguments passed to this method.
	 * @param arguments url-encoded name-value pairs appended to the base URL.
	 */
	public synchronized void connect(String arguments) throws VueRemoteException {
		try {
			requestUrl = new URL(baseUrl + "?" + arguments);
		}
		catch (Exception e) {
			requestUrl = null;
			throw new VueRemoteException("Bad URL", e);
		}
	}

	/** 
	 * Close the connection 
	 */
	public synchronized void disconnect() throws VueRemoteException {
		requestUrl = null;
	}

	/**
	 * If there are new cookies, merge them into the current one.
	 * @param newCookies (String) List of new cookies to merge to the current list
	 */
	void mergeCookies(String newCookies) {
		cookies.merge(newCookies);
	}

	/**
	 * Sends the given requests to the remote server, and returns the responses from the 
	 * execution.
	 * @param requests (ChannelRequest[]) Array of requests to send to the remote VueController.
	 * @return (ChannelResponse[]) Array of responses corresponding to the given requests.
	 * @exception VueRemoteException if a problem is encountered during the processing.
	 */
	protected synchronized ChannelResponse[] exec(ChannelRequest[] requests) throws VueRemoteException {
		ObjectInputStream is = null;
		Object results = null;
		try {
			URL connectionUrl = baseUrl;
			if (requestUrl != null) {
				connectionUrl = requestUrl;
			}
			URLConnection conn = connectionUrl.openConnection();
			Messages.debugMsg(100, ">> Connection = " + conn);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(true);
			synchronized (cookies) {
				cookies.setConnectionCookies(conn);
			}
			// reserve 4 bytes for the length header, filled in after serialization
			com.melsanor.io.SeekableByteArrayOutputStream requestHeaderBytes = new com.melsanor.io.SeekableByteArrayOutputStream();
			requestHeaderBytes.write(Util.bytesFromInt(0));
			ObjectOutputStream os = new ObjectOutputStream(requestHeaderBytes);
			os.writeObject(requests);
			os.flush();
			os.close();
			int size = requestHeaderBytes.size() - 4;
			requestHeaderBytes.seek(0);
			requestHeaderBytes.write(Util.bytesFromInt(size));
			requestHeaderBytes.seek(4 + size);
			boolean use64bitLength = false;
			if (connectionUrl.getProtocol().equalsIgnoreCase("https") &&
				JavaVendor.isPlugin() && JavaVendor.getVersion().startsWith("13")) {
				use64bitLength = true;
			}
			if (use64bitLength) {
				conn.setRequestProperty("Content-type", "multipart/form-data");
			}
			else {
				conn.setRequestProperty("Content-type", "application/octet-stream");
				conn.setRequestProperty("Content-length", "" + requestHeaderBytes.size());
			}
			OutputStream postStream = conn.getOutputStream();
			postStream = new BufferedOutputStream(postStream, 65536);
			if (use64bitLength) {
				Base64.encode(requestHeaderBytes.toByteArray(), postStream);
			}
			else {
				requestHeaderBytes.writeTo(postStream);
			}
			requestHeaderBytes = null;
			try {
				postStream.flush();
				postStream.close();
			}
			catch (IOException ioe) {
			}
			// start read of response
			InputStream inputStream = conn.getInputStream();
			inputStream = new BufferedInputStream(inputStream, 65536);
			is = createObjectInput(inputStream);

			// merge cookies after establishing connection
			cookies.mergeConnectionCookies(conn);
			results = is.readObject();
			try {
				is.close();
			}
			catch (IOException ignore) {
			}
		}
		catch (Exception e) {
			Messages.debugMsg(50, "Exception on url connect", e);
			throw new VueRemoteException("Exception when trying to execute channel requests", e);
		}
		if (results instanceof VueRemoteException) {
			throw (VueRemoteException) results;
		}
		if (results instanceof Throwable) {
			throw new VueRemoteException("Exception received from server when executing requests: " + requests, (Exception) results);
		}

		return (ChannelResponse[]) results;
	}

	/**
	 * @see com.melsanor.vueconnection.ServerConnection#getUrlString()
	 */
	protected String getUrlString() {
		return baseUrl.toString();
	}

	/**
	 * Returns the default port of this connection.
	 * @return 0 always.
	 * @see com.melsanor.vueconnection.ServerConnection#getDefaultPort()
	 */
	public int getDefaultPort() {
		return 0;
	}

}
