package com.melsanor.vueconnection;

import com.melsanor.core.ObjectID;
import com.melsanor.core.RemoteMethodConstants;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.util.Messages;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Provides access to the server URLs for connection. 
 * This includes the socket and http URLs.
 */
public class HostLocator extends RemoteObject implements RemoteMethodConstants {
	/**
	 * <code>String</code> representation of the host for this connection. 
	 */
	private String host;

	/**
	 * Constructor to create an object on the remote machine that will provide host information.
	 * The server is asked for the host to use; if it differs from the given host,
	 * the connection is moved to the new host.
	 * 
	 * @param conn (ServerConnection) Connection to allow instantiation of the host.
	 * @param host (String) Host to connect to.
	 * @param debugType (String) Hint passed to the server.
	 * @param serverVersion (String) Version of the server to allow proper matching.
	 * @throws InstantiationException if no valid host is returned by the server.
	 * @throws Exception if a problem occurs while creating the remote object or reconnecting.
	 */
	public HostLocator(ServerConnection conn, String host, String debugType, String serverVersion) throws Exception {
		// A null ID makes the base constructor send "init", so the locator already has a remote
		// object before getHost is asked.
		super(conn, null);
		this.host = host;
		// Type 1 is HTTP and 2 is socket; any other connection asks with type 0.
		int type = 0;
		if (conn instanceof HttpConnection) {
			type = 1;
		}
		if (conn instanceof SocketConnection) {
			type = 2;
		}
		String newHost = "";
		try {
			newHost = getHost(type, debugType, serverVersion);
		}
		catch (VueRemoteException e) {
			// Do not throw this but wait in case there is another host we can connect to
			Messages.msg("Exception when trying to get the host. Trying central host.", e );
			// Returning here keeps the given host and leaves the connection as it is, so the
			// caller gets no exception and may try another host.
			return;
		}

		Messages.debugMsg(100,"new Host is >" + newHost + "< for type = " + type);

		// A null or blank answer means the server offered no host to use.
		if (newHost == null || newHost.trim().length() < 1) {
			Messages.msg("All host are overloaded or not responding properly, unable to resume normal operation.");
			String errorMsg = "";
			try {
				// The server's last error is fetched first so the fatal message carries its
				// reason; if that call fails, the message stays empty.
				errorMsg = sessionGetLastError();
			} 
			catch (VueRemoteException e) {
				Messages.debugMsg(100,"Error in sessionGetLastError ",e);

			}

			com.melsanor.util.Messages.fatalError(errorMsg);
			throw new InstantiationException(
				"Unable to get a valid connecting host from "
					+ host
					+ " with hint "
					+ debugType
					+ ".  Check for socket port restrictions in the server and the client sides.");
		}
		// Order matters: the old remote object is finalized while the old connection is still
		// open, then the new host is connected and a fresh object is created there with "init".
		if (!isSameHost(host, newHost, conn.getDefaultPort())) {
			Messages.debugMsg("Compare failed: HOST=" + host + " NEW=" + newHost
					+" DEFPORT=" + conn.getDefaultPort());
			destroyRemoteObject();
			conn.disconnect();
			conn.connect(newHost);
			createRemoteObject();
		}
		// Stored even when the hosts compare equal, so getCurrentHost returns the server's
		// spelling.
		this.host = newHost;
	} 

	/**
	 * Closes the connection to the server and ends the calls still waiting on it.
	 */
	void disconnect() throws VueRemoteException {
		// The connection is closed before its resources are released.
		getConnection().disconnect();
		getConnection().releaseResources();
	}

	/**
	 * Get the current Host associated with this locator. 
	 * @return The Current host.
	 */
	String getCurrentHost() {
		return host;
	}
	
	/**
	 * Extracts the Host name.
	 * @param url The URL (String) from which to extract the host name.
	 * @return Only the host name.
	 */
	private final String extractHost(String url) {
		if (url == null) {
			return null;
		}
		int begin = url.indexOf("://");
		if (begin < 0) {
			begin = 0;
		}
		else {
			begin += 3;
		}
		int sep = url.indexOf(":", begin);
		int end = url.indexOf("/", Math.max(sep + 1, begin));
		// A port separator ends the name before any path.
		if (sep > 0) {
			end = sep; // We have a port use that
		}
		if (end < 0) {
			end = url.length();
		}
		return url.substring(begin, end);
	}

	/**
	 * Extracts the port from the given URL.
	 * @param url The URL (String) from which to extract the port.
	 * @param defaultPort Port returned when the URL has none.
	 * @return The port of the URL, or the default port.
	 */
	private final int extractPort(String url, int defaultPort) {
		// Example: "srv:5100/app" gives 5100, while "srv" and "srv:" give the default. A port that
		// is not a number throws NumberFormatException.
		if (url == null) {
			return defaultPort;
		}
		int begin = url.indexOf("://");
		if (begin < 0) {
			begin = 0;
		}
		else {
			begin += 3;
		}
		int sep = url.indexOf(":", begin);
		if ((sep > 0) && (sep + 1 < url.length())) {
			int end = url.indexOf("/", Math.max(sep + 1, begin));
			if (end < 0) {
				end = url.length();
			}
			return Integer.parseInt(url.substring(sep + 1, end));
		}
		return defaultPort;
	}

	/**
	 * Check to see right now if host1 is pointing to the correct host as host2.
	 * @param host1 First host reference 
	 * @param host2 Second host reference
	 * @param defaultPort Default port
	 * @return true if both hosts refers to the same system, false otherwise
	 */
	private boolean isSameHost(String host1, String host2, int defaultPort) {
		// An exact string match skips the DNS lookups.
		if (host1.equals(host2)) {
			return true;
		}
		String name1 = extractHost(host1);
		int port1 = extractPort(host1, defaultPort);
		String name2 = extractHost(host2);
		int port2 = extractPort(host2, defaultPort);
		// Ports are compared with the default filled in, so on a socket connection "srv" and
		// "srv:5099" match.
		if (port1 != port2) {
			return false;
		}
		try {
			InetAddress ip1 = InetAddress.getByName(name1);
			InetAddress ip2 = InetAddress.getByName(name2);
			return ip1.equals(ip2);
		}
		catch (UnknownHostException exc) {
			exc.printStackTrace();
			return false;
		}
	}

	/**
	 * Get the Host URL according to the type passed in argument.
	 * @param type (int) Type of the host to return.
	 * @return The host URL corresponding to the host type.
	 * @throws VueRemoteException if a problem occurs while contacting the remote host.
	 */
	public String getHost(int type ) throws VueRemoteException {
		// Sends only the type. The private variant also sends the hint and the server version.
		return (String)exec("getHost", new Object[] { new Integer(type)});
	}

	/**
	 * Get the Host URL according to the type, hint and server version.
	 */
	private String getHost(int type, String debugType, String serverVersion)
		throws VueRemoteException {
		return (String)exec(
			"getHost",
			new Object[] {
				new Integer(type),
				debugType,
				serverVersion });
	}

	/**
	 * Get the remote input stream for the specified Object ID.
	 *
	 * @param objID the ID of the remote stream.
	 * 
	 * @return RemoteInputStream
	 */
	RemoteInputStream getInputStream(ObjectID objID) throws VueRemoteException {
		try {
			return new RemoteInputStream(getConnection(), objID);
		}
		catch (Exception e) {
			// Any failure while building the stream reaches the caller as a VueRemoteException.
			throw new VueRemoteException("Exception when creating VueInputStream", e);
		}
	}

	/**
	 * Get the remote output stream that has been created for the specified Object ID.
	 * Allows the user to keep an instance of the remote output stream.
	 * @param objID the ID of the remote stream for which to retrieve the handle.
	 * @return the remote output stream for the specified ID.
	 */
	RemoteOutputStream getOutputStream(ObjectID objID) throws VueRemoteException {
		try {
			return new RemoteOutputStream(getConnection(), objID);
		}
		catch (Exception e) {
			throw new VueRemoteException("Exception when creating VueInputStream", e);
		}
	}

	/**
	 * Returns the current state of the server.
	 * @return the state reported by the server.
	 * @throws com.melsanor.core.VueRemoteException if any exception is detected while checking for server state.
	 */
	public boolean serverGetState() throws VueRemoteException {
		return ((Boolean)exec("serverGetState", null)).booleanValue();
	}

	/**
	 * @return String
	 * @exception com.melsanor.core.VueRemoteException if the remote call fails.
	 */
	public String sessionGetLastError() throws VueRemoteException {
		// Called with SessionID.NULLID, since the locator is not tied to a session.
		return (String)exec(
			"sessionGetLastError",
			new Object[] { SessionID.NULLID });
	}

}
