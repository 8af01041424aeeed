/*
 * Finds the server's Channel in the RMI registry named by a host string and sends batches of
 * requests through it, turning each failure into a VueRemoteException. connect must succeed before
 * exec; disconnect drops the channel, so later exec calls fail with "Not connected".
 */
package com.melsanor.vueconnection;

import com.melsanor.core.ChannelRequest;
import com.melsanor.core.ChannelResponse;
import com.melsanor.core.VueRemoteException;
import com.melsanor.job.JobGroup;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Connection to the server through Java RMI: the server binds a Channel under NAME in the RMI
 * registry of its host ("rmi://host:port", "host:port" or "host").
 */
public class RmiServerConnection extends ServerConnection {
    /** Name the server's channel is bound under. */
    public static final String NAME = "VueServer";

    private static final String PREFIX = "rmi://";

    /** The server side of the connection. */
    public interface Channel extends Remote {
        /** Executes the requests; answers a ChannelResponse[] or the Throwable that stopped them. */
        Object exec(ChannelRequest[] requests) throws RemoteException;
    }

    private Channel channel = null;

    RmiServerConnection(JobGroup jobGroup, String host) throws VueRemoteException {
        connect(host);
        setJobGroup(jobGroup);
    }

    public synchronized void connect(String host) throws VueRemoteException {
        String address = host.regionMatches(true, 0, PREFIX, 0, PREFIX.length()) ? host.substring(PREFIX.length()) : host;
        if (address.indexOf('/') >= 0) {
            address = address.substring(0, address.indexOf('/'));
        }
        int sep = address.indexOf(':');
        String hostname = sep < 0 ? address : address.substring(0, sep);
        // Without a colon the registry's standard port, Registry.REGISTRY_PORT (1099), is used; a
        // non-numeric port throws NumberFormatException rather than VueRemoteException.
        int port = sep < 0 ? getDefaultPort() : Integer.parseInt(address.substring(sep + 1));
        try {
            // Any lookup failure, including an unbound name or a bound object that is not a
            // Channel, becomes a VueRemoteException naming the host and port.
            channel = (Channel) LocateRegistry.getRegistry(hostname, port).lookup(NAME);
        }
        catch (Exception e) {
            throw new VueRemoteException("Could not find " + NAME + " on " + hostname + ":" + port, e);
        }
    }

    public synchronized void disconnect() {
        channel = null;
    }

    protected synchronized ChannelResponse[] exec(ChannelRequest[] requests) throws VueRemoteException {
        if (channel == null) {
            throw new VueRemoteException("Not connected");
        }
        Object results;
        try {
            results = channel.exec(requests);
        }
        catch (RemoteException e) {
            throw new VueRemoteException("Exception when trying to execute requests", e);
        }
        // The server reports failures as a returned Throwable rather than a thrown one: its own
        // VueRemoteException is passed through unchanged, and any other Throwable is wrapped as
        // the cause.
        if (results instanceof VueRemoteException) {
            throw (VueRemoteException) results;
        }
        if (results instanceof Throwable) {
            throw new VueRemoteException("Exception received from server when executing requests", (Throwable) results);
        }
        return (ChannelResponse[]) results;
    }

    public int getDefaultPort() {
        return Registry.REGISTRY_PORT;
    }
}
