// Stand-in for the document server process: its settings, state and the socket, HTTP and RMI transports.
package com.melsanor.stub;

import com.melsanor.core.ChannelRequest;
import com.melsanor.core.DocID;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.vueconnection.RmiServerConnection;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteServer;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in server. Settings (argument name=value, else system property stub.name):
 * port (socket, 5099), httpPort (8099), rmiPort (1099) -- 0 takes a free port, -1 turns the
 * transport off --, host (the name it binds to and gives clients, localhost), docs
 * (stubs/docs), profiles (stubs/profiles), ui (stubs/ui).
 */
public class StubServer {
    /** Cookie that ties HTTP requests to their channel. */
    private static final String CHANNEL_COOKIE = "VueChannel";

    private final Properties m_settings;
    private final File m_docs;
    final File m_profiles;
    final File m_ui;
    private final Dispatcher m_dispatcher = new Dispatcher(this);
    /** HTTP cookie value or "rmi:" + client host -> Dispatcher.Channel. */
    private final Hashtable m_channels = new Hashtable();
    /** SessionID -> Session. */
    private final Hashtable m_sessions = new Hashtable();
    /** UserID -> collaboration User. */
    final Hashtable m_users = new Hashtable();
    /** The collaboration sessions and the registered users' event queues. */
    final Collaboration m_collaboration = new Collaboration();
    private long m_lastSession = 0;
    private long m_lastUser = 0;
    private long m_lastChannel = 0;
    private ServerSocket m_socket;
    private HttpServer m_http;
    private ExecutorService m_httpThreads;
    private Registry m_registry;
    private RmiServerConnection.Channel m_rmiChannel;
    private int m_rmiPort = -1;
    private boolean m_started = false;

    public StubServer(Properties settings) {
        m_settings = settings;
        m_docs = new File(getSetting("docs", "stubs/docs")).getAbsoluteFile();
        m_profiles = new File(getSetting("profiles", "stubs/profiles"));
        m_ui = new File(getSetting("ui", "stubs/ui"));
    }

    /** Starts the server with name=value settings and keeps it running. */
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            settings.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        StubServer server = new StubServer(settings);
        server.start();
        System.out.println("Stand-in server: socket " + server.getPort() + ", http " + server.getHttpPort() + ", rmi "
            + server.getRmiPort() + ", documents " + server.m_docs);
    }

    public String getSetting(String name, String defaultValue) {
        return m_settings.getProperty(name, System.getProperty("stub." + name, defaultValue));
    }

    private int getPortSetting(String name, String defaultValue) {
        return Integer.parseInt(getSetting(name, defaultValue));
    }

    /** Starts the transports, bound to the host setting's address. */
    public void start() throws Exception {
        final InetAddress address = InetAddress.getByName(getSetting("host", "localhost"));
        int port = getPortSetting("port", "5099");
        if (port >= 0) {
            m_socket = new ServerSocket(port, 50, address);
            new Thread("stub socket") {
                public void run() {
                    accept();
                }
            }.start();
        }
        port = getPortSetting("httpPort", "8099");
        if (port >= 0) {
            m_http = HttpServer.create(new InetSocketAddress(address, port), 0);
            m_http.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            m_httpThreads = Executors.newCachedThreadPool();
            m_http.setExecutor(m_httpThreads);
            m_http.start();
        }
        m_rmiPort = getPortSetting("rmiPort", "1099");
        if (m_rmiPort == 0) {
            ServerSocket free = new ServerSocket(0, 50, address);
            m_rmiPort = free.getLocalPort();
            free.close();
        }
        if (m_rmiPort > 0) {
            RMIServerSocketFactory sockets = new RMIServerSocketFactory() {
                public ServerSocket createServerSocket(int port) throws IOException {
                    return new ServerSocket(port, 50, address);
                }
            };
            m_registry = LocateRegistry.createRegistry(m_rmiPort, null, sockets);
            m_rmiChannel = new RmiServerConnection.Channel() {
                public Object exec(ChannelRequest[] requests) {
                    String client;
                    try {
                        client = RemoteServer.getClientHost();
                    }
                    catch (Exception e) {
                        client = "";
                    }
                    return m_dispatcher.exec(getChannel("rmi:" + client), requests);
                }
            };
            m_registry.rebind(RmiServerConnection.NAME, UnicastRemoteObject.exportObject(m_rmiChannel, 0, null, sockets));
        }
        m_started = true;
    }

    public void stop() throws Exception {
        m_started = false;
        if (m_socket != null) {
            m_socket.close();
        }
        if (m_http != null) {
            m_http.stop(0);
            m_httpThreads.shutdown();
        }
        if (m_registry != null) {
            UnicastRemoteObject.unexportObject(m_rmiChannel, true);
            UnicastRemoteObject.unexportObject(m_registry, true);
        }
    }

    public boolean isStarted() {
        return m_started;
    }

    public int getPort() {
        return m_socket == null ? -1 : m_socket.getLocalPort();
    }

    public int getHttpPort() {
        return m_http == null ? -1 : m_http.getAddress().getPort();
    }

    public int getRmiPort() {
        return m_registry == null ? -1 : m_rmiPort;
    }

    /** The address a client uses for the transport type (0 RMI, 1 HTTP, 2 socket); "" when it is off. */
    public String getAddress(int type) {
        String host = getSetting("host", "localhost");
        if (type == 0 && m_registry != null) {
            return "rmi://" + host + ":" + getRmiPort();
        }
        if (type == 1 && m_http != null) {
            return "http://" + host + ":" + getHttpPort() + "/";
        }
        if (type == 2 && m_socket != null) {
            return host + ":" + getPort();
        }
        return "";
    }

    public Dispatcher getDispatcher() {
        return m_dispatcher;
    }

    public File getDocumentsFolder() {
        return m_docs;
    }

    private void accept() {
        while (!m_socket.isClosed()) {
            try {
                final Socket socket = m_socket.accept();
                Thread thread = new Thread("stub client") {
                    public void run() {
                        serve(socket);
                    }
                };
                thread.setDaemon(true);
                thread.start();
            }
            catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Socket transport: 4-byte big-endian length and request, answered the same way, until the client leaves or the server stops. */
    private void serve(Socket socket) {
        Dispatcher.Channel channel = new Dispatcher.Channel();
        try {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 65536));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 65536));
            while (true) {
                byte[] request = new byte[in.readInt()];
                in.readFully(request);
                if (!m_started) {
                    break;
                }
                byte[] reply = answer(channel, request);
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        }
        catch (EOFException e) {
            // the client closed the connection
        }
        catch (IOException e) {
            System.err.println("Stand-in server: " + e);
        }
        finally {
            try {
                socket.close();
            }
            catch (IOException ignore) {
            }
        }
    }

    /** HTTP transport: POST body = length and request; the reply body is the serialized answer alone. */
    private void serve(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String id = null;
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (StringTokenizer t = new StringTokenizer(cookies == null ? "" : cookies, ";"); t.hasMoreTokens();) {
            String cookie = t.nextToken().trim();
            if (cookie.startsWith(CHANNEL_COOKIE + "=")) {
                id = cookie.substring(CHANNEL_COOKIE.length() + 1);
            }
        }
        if (id == null || m_channels.get(id) == null) {
            id = Long.toString(newChannelID());
            exchange.getResponseHeaders().add("Set-Cookie", CHANNEL_COOKIE + "=" + id + "; Path=/");
        }
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        byte[] request = new byte[in.readInt()];
        in.readFully(request);
        byte[] reply = answer(getChannel(id), request);
        exchange.getResponseHeaders().add("Content-type", "application/octet-stream");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private synchronized Dispatcher.Channel getChannel(String id) {
        Dispatcher.Channel channel = (Dispatcher.Channel) m_channels.get(id);
        if (channel == null) {
            channel = new Dispatcher.Channel();
            m_channels.put(id, channel);
        }
        return channel;
    }

    /** Decodes a serialized ChannelRequest[] and serializes the answer: ChannelResponse[], or the failure of the whole. */
    private byte[] answer(Dispatcher.Channel channel, byte[] request) throws IOException {
        Object result;
        try {
            result = m_dispatcher.exec(channel, (ChannelRequest[]) new ObjectInputStream(new ByteArrayInputStream(request)).readObject());
        }
        catch (Exception e) {
            result = new VueRemoteException("Bad request: " + e);
        }
        try {
            return serialize(result);
        }
        catch (IOException e) {
            return serialize(new VueRemoteException("Answer not sent: " + e));
        }
    }

    private static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return bytes.toByteArray();
    }

    synchronized Session newSession(String user) {
        Session session = new Session(new SessionID(++m_lastSession), user);
        m_sessions.put(session.getID(), session);
        return session;
    }

    /** The open session of that id, or null. */
    public synchronized Session getSession(SessionID id) {
        return id == null ? null : (Session) m_sessions.get(id);
    }

    synchronized void removeSession(Session session) {
        m_sessions.remove(session.getID());
    }

    private synchronized long newChannelID() {
        return ++m_lastChannel;
    }

    synchronized long newUserID() {
        return ++m_lastUser;
    }

    /**
     * The file (or folder: a 3D assembly) of the documents folder a DocID names: a path in the
     * folder ("a.png", "/sub/a.png"), a file: URL or path inside it, a file: URL elsewhere whose
     * path ends in a path of the folder, or "upload://" + a client path whose upload went into the
     * folder under its file name.
     */
    public File resolve(DocID doc) throws VueRemoteException {
        String name = doc == null ? null : doc.getRemoteName();
        File file = name == null ? null : toFile(name.replace('\\', '/'));
        if (file == null || !file.isFile() && !file.isDirectory()) {
            throw new VueRemoteException("No document " + name + " in " + m_docs);
        }
        return file;
    }

    private File toFile(String name) throws VueRemoteException {
        if (name.startsWith("upload://")) {
            return uploadTarget(name);
        }
        boolean url = name.startsWith("file:");
        if (url) {
            name = name.substring(5);
        }
        else if (name.indexOf("://") >= 0) {
            return null;
        }
        File file = new File(name);
        if (!file.isAbsolute() || !isInside(file)) {
            file = new File(m_docs, name);
        }
        // a file: URL of another folder ending in a path of the documents folder (a client's code base before a CSI_DocID)
        for (int slash = name.indexOf('/', 1); url && !file.exists() && slash >= 0; slash = name.indexOf('/', slash + 1)) {
            file = new File(m_docs, name.substring(slash + 1));
        }
        return isInside(file) ? file : null;
    }

    private boolean isInside(File file) {
        try {
            return file.getCanonicalPath().startsWith(m_docs.getCanonicalPath() + File.separator);
        }
        catch (IOException e) {
            return false;
        }
    }

    /** Where an upload of the client file goes: its file name in the documents folder. */
    File uploadTarget(String clientName) throws VueRemoteException {
        String name = clientName == null ? "" : clientName.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.length() == 0 || name.startsWith(".")) {
            throw new VueRemoteException("No file name in " + clientName);
        }
        return new File(m_docs, name);
    }
}
