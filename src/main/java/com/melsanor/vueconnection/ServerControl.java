package com.melsanor.vueconnection;

import com.melsanor.core.Authorization;
import com.melsanor.core.Cancelable;
import com.melsanor.core.ChannelResponse;
import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.DocID;
import com.melsanor.core.ObjectID;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.Property;
import com.melsanor.core.RemoteFileData;
import com.melsanor.core.RemoteMethod;
import com.melsanor.core.RemoteMethodConstants;
import com.melsanor.core.SessionID;
import com.melsanor.core.User;
import com.melsanor.core.UserID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.job.JobGroup;
import com.melsanor.util.CookieManager;
import com.melsanor.util.CookieProvider;
import com.melsanor.util.Crypto;
import com.melsanor.util.Memory;
import com.melsanor.util.Messages;
import com.melsanor.util.Product;
import com.melsanor.util.Profile;
import com.melsanor.util.Resources;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class ServerControl implements RemoteMethodConstants
{	
    private static final String COLLABORATION_COOKIE          = "user.collaboration";
    private static final String NAME_COOKIE                   = "user.name";
    private static final String DMS_COOKIE_PREFIX             = "user.dms_";
    private static final String SERVER_COOKIE                 = "user.server";
    private static final String URL_SEPARATOR                 = "://";
     
    public static final String USER_SESSION_SEPARATOR         = "_";
    
    /**
     * This is a flag to indicate that a connection to the server is established via RMI
     */
    public static final byte RMI_CONNECTION    = 1;
    
    /**
     * This is a flag to indicate that a connection to the server is established via Servlet
     */
    public static final byte SERVLET_CONNECTION            = 2;
    
    /**
     * This is a flag to indicate that a connection to the server is established via Socket
     */
    public static final byte SOCKET_CONNECTION            = 3;
    
    /**
     * Cache of UI files, keyed by host and UI name
     */
    private static final Hashtable uiCache                    = new Hashtable();
    
    /**
     * Lock used to safely get/set sessionID
     */
    private final Object sessionLock = new Object();

    /**
     * Profile information
     */
    private final Profile profile = new Profile();

    /**
     * Host
     */    
    private String host = "localhost:1099";

    /**
     * User
     */    
    private String user = "guest";
    
    /**
     * Wrapper for vueConnection
     */
    private HostLocator vueConnection = null;

    /**
     * Session information
     */
    private SessionID sessionID = null; 

    /**
     * Boolean to hint whether the session has been closed or not
     * This helps us tell the difference between an unintentional disconnection of the session
     * and a deliberate closing
     */
    private boolean sessionClosed = false;
    
    /**
     * Indicates if the connection to the server should be restored
     * automatically
     */
    private boolean restorable = true;
    
    /**
     * Indicates if a connection to the server exists
     */
    private boolean connected = false;

    /**
     * Interface to cookies
     */
    private CookieProvider cookieProvider = null;

    /**
     * Current (collaboration) authorization information 
     */
    private Authorization authorization = null;

    /**
     * Array containing dms server plugin arguments
     */
    private Property[] dmsArguments = null;

    /**
     * List of open documents
     */
    private Vector openDocs = null;

    /**
     * Job group used for multi-threading
     */
    private JobGroup jobGroup = null;

    /**
     * Implementation of the PropertyChangeSupport
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /*
     * Remembers the last state set by a Reconnect call
     */
    private String lastState = "";

    /**
     * The user's collaboration ID
     */
    private UserID collaborationUserID;
    
    /**
     * Determines whether cookies are forwarded
     */
    private boolean cookieForwarding = false;

    private Object docExecLock = new Object();

    
    /**
     * Collaboration's user ID
     */
    private long userID = -1;

    /**
     * Empty constructor
     */
    public ServerControl()
    {
    }

    /**
     * Constructor
     */
    public ServerControl(String user, String host)
    {
        setUser(user); 
        setHost(host);
    }

    /**
     * Retrieves the host field
     * @return java.lang.String host
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Sets the host name
     * @param newHost - host name
     */
    public void setHost(String newHost)
    {
        host = newHost;
    }

    /**
     * Gets the profile reference
     * @return Profile
     */
    public Profile getProfile()
    {
        return this.profile;
    }

    /**
     * Gets the product information
     */
    private Product getProduct()
    {
        return Product.getProduct();
    }

    /** 
     * Sets the job group used for multi-threading
     */
    public void setJobGroup(JobGroup jobGroup)
    {
        this.jobGroup = jobGroup;
    }

    /**
     * Gets the job group for multi-threading
     */
    public JobGroup getJobGroup()
    {
        return this.jobGroup;
    }

    /**
     * HTTP connections forward cookies if
     * setCookieForwarding(true) is set.
     */    
    public void setCookieForwarding(boolean flag)
    {
        this.cookieForwarding = flag;
    }
    
    public boolean getCookieForwarding()
    {
        return this.cookieForwarding;
    }

    /**
     * Connect to a server.
     * This method determines the connection type from the protocol prefix
     * of the host string.
     */
    public synchronized void connect() throws Exception
    {
    	// parse the host string for the protocol 
        int connectionType = SOCKET_CONNECTION;
    	// A "socket" prefix is stripped from host; "rmi" is kept so that a later connect() call
    	// chooses RMI again. Any other prefix that parses as a URL keeps the full string and
    	// selects the servlet connection.
    	int index = host.indexOf(URL_SEPARATOR);
    	if (index >= 0) {
            String protocol = host.substring(0, index);
            if (protocol.equalsIgnoreCase("rmi")) {
    			connectionType = RMI_CONNECTION;
            } else if (protocol.equalsIgnoreCase("socket")) {
    			connectionType = SOCKET_CONNECTION;
                host = host.substring(index + URL_SEPARATOR.length()); 
    		} else {
                // A prefix that does not parse as a URL leaves the type as socket and keeps the
                // whole string, prefix included, as the host.
                try {
                    new URL(host);
    			connectionType = SERVLET_CONNECTION;
                } catch (MalformedURLException e) {
                    // do nothing
                }
    		}
    	}

    	// connect to server
    	connect(connectionType);
    }
    

    /**
     * Connect to a server using the passed-in connection flag.
     */
    public synchronized void connect(int connectionType) throws Exception
    {
        ServerConnection serverConnection;
        switch (connectionType) {
            case SERVLET_CONNECTION:
                serverConnection = new HttpConnection(getJobGroup(), getHost());
                
                // forward cookies
                CookieProvider cp = getCookieProvider();
                // Cookies are copied into the HTTP transport only when forwarding is turned on;
                // the other transports never receive them.
                if (cp != null && getCookieForwarding()) {
                    ((HttpConnection)serverConnection).mergeCookies(cp.getCookies());
                }
                break;
            case SOCKET_CONNECTION:
                serverConnection = new SocketConnection(getJobGroup(), getHost());
                break;
            case RMI_CONNECTION:
            // Unknown connection types fall through to RMI.
            default:
                serverConnection = new RmiServerConnection(getJobGroup(), getHost());
        }
        // The server cookie names the central server's address, used as the target host. When it
        // is blank, the previous connection's current host is reused before that connection is
        // dropped.
        String targetHost = getCookieOrDefault(SERVER_COOKIE);
        String userName = getCookieOrDefault(NAME_COOKIE);
        Messages.debugMsg(10, "Connection host = " + targetHost);

        if (vueConnection != null) {
            if (targetHost == null || targetHost.trim().length() < 1) {
                targetHost = vueConnection.getCurrentHost();
            }
            // The old connection is dropped before the new HostLocator is built, so on failure
            // there is no connection at all, and vueConnection still points at the disconnected
            // one.
            vueConnection.disconnect();
        }

        // try to connect.  If fail, disconnect and release resources.
        try {
            // If construction fails, the new transport is closed and freed here because nothing
            // else holds it; the exception is then rethrown to the caller.
            vueConnection = new HostLocator(serverConnection, getHost(), targetHost, userName);
        } catch (Exception ex) {
            Messages.msg("Disconnecting from central server ", ex);
            serverConnection.disconnect();
            serverConnection.releaseResources();
            throw ex;
        }
        
        // update cookie for the ip address that the central is on
        syncCookie(SERVER_COOKIE);

        // now we are connected
        setConnected(true);
    }

    /**
     * Returns the session ID.  Should for the most part be encapsulated
     */
    public SessionID getSessionID()
    {
        synchronized (sessionLock) {
            return sessionID;
        }
    }

    
    /**
     * Sets the current session id to the passed value
     */
    private void setSessionID(SessionID sessionID)
    {
        synchronized (sessionLock) {
            this.sessionID = sessionID;
        }
    }
    
    /**
     * This method is intended for use by the central server.
     * It allows the central server to set the collaboration session ID.
     */
    public void setClbSessionID(CollaborationSessionID id)
    {
        synchronized (sessionLock) {
           	if (sessionID != null) {
           		sessionID.setClbSessionID(id);
           	}
        }
    }
        
    /**
     * Returns the host of the connection to the Vue server.  This could be different from the hostname
     * specified in the constructor.
     */
    public final String getConnectionHost()
    {
        return (vueConnection != null)? vueConnection.getCurrentHost() : null;
    }
    

    /**
     * This method will take the sessionID and the document and place both
     * in front of the passed arguments
     *
     * @param args The arguments.
     */
    private final static Object[] buildArgsWithDoc(SessionID sessID, DocID doc, Object[] args)
    {
        // Create correct arguments array
        int length = 2;
        if (args != null) {
            length += args.length;
        }
        Object[] newArgs = new Object[length];
        newArgs[0] = sessID;
        newArgs[1] = doc;
        if (args != null) {
            System.arraycopy(args, 0, newArgs, 2, args.length);
        }
        return newArgs;
    }
    
    /**
     * This method will take the sessionID and place it in front of the
     * passed arguments
     *
     * @param args The arguments.
     */
    private final static Object[] buildArgs(SessionID id, Object[] args)
    {
        PAN_CtlFileInfo props = null;
        Object[] newArgs;
        
        // The result is laid out as [session, args...]; a null args gives [session].
        if (args != null) {
            newArgs = new Object[args.length + 1];
            newArgs[0] = id;
            System.arraycopy(args, 0, newArgs, 1, args.length);
        } else {
            newArgs = new Object[] { id };
        }
        return newArgs;
    }

    
    private void checkSession() throws VueRemoteException 
    {
        if (isSessionClosed()) {
            throw new VueRemoteException("Attempt to access server after closing session");
        }
    }
    
    /**
     * Documents can be locked within the compounddocument to prevent execution of
     * other methods on the document when one of its methods is executed.  This object
     * is used for synchronization of exec calls.
     */
    public Object getDocExecLock()
    {
        return docExecLock;
    }

    /**
     * Executes a method on the Vue server.  
     * @param docID - the document to execute on.
     * @param name - the method to execute.
     * @param args - the arguments to the method.
     * @return Object - the return value
     */
    public Object exec(String name, DocID docID, Object[] args) throws VueRemoteException
    {
        checkSession();
        Object[] newArgs = buildArgsWithDoc(getSessionID(), docID, args);
        return getVueConnectionInternal(true).exec(name, newArgs);
    }

    /*
     * Executes a method on the Vue server.
     * @return Object - the return value
     */
    private final Object exec(String name, Object[] args) throws VueRemoteException
    {
        return exec(0, name, args);
    }

    /*
     * Executes a method on the Vue server.
     * @return Object - the return value
     */
    public final Object exec(int reexception, String name, Object[] args) throws VueRemoteException
    {
        return exec(reexception, name, args, true);
    }

    /**
     * Executes a method on the Vue server
     */
    public final Object exec(int reexception, String name, Object[] args, boolean replaceServer) 
        throws VueRemoteException
    {
        checkSession();
        Object[] newArgs = buildArgs(getSessionID(), args);
        // replaceServer decides whether restore events are fired for listeners when a lost
        // connection is re-established.
        return getVueConnectionInternal(replaceServer).exec(reexception, name, newArgs);
    }
    

    // Submits a sequence of commands to the V2M Server
    // @param docID - the document to execute on.
    // @param batchCmds - the commands to execute.
    public Object[] batchExec(DocID docID, RemoteMethod[] batchCmds)
    throws VueRemoteException 
    {
        checkSession();

        if (batchCmds == null) {
            throw new IllegalArgumentException("Method array is null");
        }
    
        SessionID sessID = getSessionID();
        // update session id for each command
        for (int i=0; i<batchCmds.length; i++) {
        	// Each command in the caller's array is replaced in place with one whose arguments are
        	// prefixed by the session and document.
        	RemoteMethod batchCmd = batchCmds[i];
        	batchCmds[i] = new RemoteMethod(batchCmd.getName(), 
                                             buildArgsWithDoc(sessID, docID, batchCmd.getArguments()));
        }

        return getVueConnectionInternal(true).batchExec(batchCmds);
    }

    /* Submits a sequence of commands to the V2M Server
     */
    private Object[] batchExec(RemoteMethod[] batchCmds) throws VueRemoteException
    {
        checkSession();
    
        if (batchCmds == null) {
            throw new IllegalArgumentException("Method array is null");
        }
    
        SessionID sessID = getSessionID();
        // update session id for each command
        for (int i=0; i<batchCmds.length; i++) {
            RemoteMethod batchCmd = batchCmds[i];
            batchCmds[i] = new RemoteMethod(batchCmd.getName(), buildArgs(sessID, batchCmd.getArguments()));
        }

        return getVueConnectionInternal(true).batchExec(batchCmds);
    }


    /**
     * Executes a command asynchronously on the Vue server
     */
    public ChannelResponse execAsync(int reexception, String name, Object[] args) throws VueRemoteException
    {
        checkSession();
        Object[] newArgs = buildArgs(getSessionID(), args);
        return getVueConnectionInternal(true).execAsync(reexception, name, newArgs);
    }

    /**
     * Executes a cancelable command
     */
    public Object execCancelable(int reexception, String name, DocID doc, Object[] args, 
        Cancelable canceler) throws VueRemoteException {
        checkSession();
        Object[] newArgs = buildArgsWithDoc(getSessionID(), doc, args);
        return getVueConnectionInternal(true).exec(reexception, name, newArgs, canceler);
    }


    /**
     * Opens a connection to the specified file allowing multiple read calls.  
     * It is the responsibility of the caller to close the connection.  
     */
    public RemoteInputStream getRemoteInputStream(ObjectID inObjId) throws VueRemoteException
    {
        return getVueConnection().getInputStream(inObjId);
    }

    /**
     * Opens a connection to the specified file allowing multiple write calls.  
     * It is the responsibility of the caller to close the connection.  
     */
    public RemoteOutputStream getRemoteOutputStream(ObjectID outObjId) throws VueRemoteException
    {
        return getVueConnection().getOutputStream(outObjId);
    }


    /**
     * Add an object to listen for changes to the state of the server.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) 
    {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Remove an object from listening to changes of the state of the server.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) 
    {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    
    /**
     * Check to see if the Vue server is up.
     */
    private boolean checkServerState()
    {
        boolean up = false;
        try {
            up = vueConnection.serverGetState();
        } catch (VueRemoteException rex) {
            Messages.debugMsg(1, "Exception when trying to connect.", rex);
            up = false;
        }
        return up;
    }
    
    /**
     * Check for the current session, and return its status.
     */
    private boolean isSessionOpenOnServer() 
    {
        boolean isOpen = true;
        try {
            Object state = vueConnection.exec("sessionGetState", new Object[]{getSessionID()});
            isOpen = Boolean.TRUE.equals(state);
        } catch (VueRemoteException rex) {
            Messages.debugMsg(1, "Exception when trying to get session state.", rex);
            isOpen = false;
        }
        return isOpen;
    }

    /**
     * Can be set to indicate if the VueConnection should be restorable.
     * If set to true, each call to a server will check the current server connection,
     * and if not valid, will attempt to restore it.  
     * @see #restoreVueConnection()
     */
    public void setRestorable(boolean flag)
    {
        this.restorable = flag;

        // Let the connection know the restorable state too
        getVueConnection().setConnectionFlag(!flag);
    }
    
    /** 
     * Indicates if the VueConnection is restorable or not.
     * @see <a href="#setRestorable(boolean)">setRestorable(boolean)</a>
     */
    public boolean isRestorable()
    {
        return this.restorable;
    }
    
    /**
     * Mark this class as being connected or disconnected
     */
    private void setConnected(boolean flag)
    {
        this.connected = flag;
    }
    
    /**
     * Indicates if this class has been set to be connected or not.
     * This does NOT indicate if it is currently connected.
     */
    private boolean isConnected()
    {
        return this.connected;
    }

    public synchronized boolean restoreVueConnection()
    {
        return restoreVueConnection(true);
    }


    /**
     * This methods fires a state change of the type specified only when we were in the disconnected
     * state, otherwise it will fire only if you enable it in the parameter.
     */
    private void fireStateChange(String property, String oldState, String newState, boolean fire)
    {
        // Once listeners have been told SERVER_DOWN or SERVER_RECONNECT, every following change is
        // fired even when fire is false, so the pairing up-event always arrives. lastState only
        // changes when an event is actually fired.
        boolean toFire = fire;
        if ((lastState!=null && lastState.equals("SERVER_DOWN")) ||
            (lastState!=null && lastState.equals("SERVER_RECONNECT"))) {
            toFire = true;
        }
        if (toFire) {
            propertyChangeSupport.firePropertyChange(property, oldState, newState);
            lastState = newState;                           
        }
    }


    /**
     * Attempt to restore the VueConnection and its session if they are not valid.
     */
    public synchronized boolean restoreVueConnection(boolean replaceServer)
    {
        if (!isRestorable()) return false;

        setConnected(false);
        boolean needSessionOpen = false;

        // Check if the server is up
        if (!checkServerState()) {
            Messages.msg("Reconnecting to JVueServer.");
            fireStateChange("STATE", "", "SERVER_RECONNECT", replaceServer);
            needSessionOpen = true;
            try {
                connect();
            } catch (Exception ex) {
                Messages.msg("Unable to reconnect, try again later.");
                fireStateChange("ERROR", "", "SERVER_DOWN", replaceServer);
                return false;
            }
            fireStateChange("STATE", "", "SERVER_UP", replaceServer);
        } else if (lastState.equals("SERVER_DOWN")) {
            fireStateChange("STATE", "", "SERVER_UP", replaceServer);
        }               
        
        // See if the current session is open
        if (needSessionOpen || !isSessionOpenOnServer()) {
            fireStateChange("STATE", "", "SESSION_REOPEN", replaceServer);
            try {
                sessionOpen();
            } catch (Exception ex) {
                Messages.msg("Unable to re-open session, try again later.", ex);
                fireStateChange("ERROR", "", "SESSION_DOWN", replaceServer);
                return false;
            }
            fireStateChange("STATE", "", "SESSION_UP", replaceServer);
        }
        setConnected(true);

        return true;
    }


    /**
     * Retrieve a handle to the VueConnection.
     * @see #restoreVueConnection()
     */
    public synchronized HostLocator getVueConnection()
    {                       
        return ensureVueConnection(true);
    }

    /**
     * Retrieve a handle to the VueConnection.
     * Called by all places inside ServerControl which exec things against the
     * VueConnection.  It will include the extra replaceServer so that they can specific
     * if a fire event should be fired to replace the server or not.
     * @see #restoreVueConnection(boolean)
     */
    private synchronized HostLocator ensureVueConnection(boolean replaceServer)
    {                               
        // Automatic restore happens only when the session was not closed on purpose and the
        // connection is restorable; otherwise a dropped connection yields null.
        if (!isSessionClosed() && !isConnected() && isRestorable()) {
            restoreVueConnection(replaceServer);
        }
        return (isConnected()) ? vueConnection : null;
    }

    /**
     * Retrieve the VueConnection.
     * If an Interface doesn't exist throw a VueRemoteException
     */
    private HostLocator getVueConnectionInternal(boolean replaceServer) throws VueRemoteException 
    {
        HostLocator conn = ensureVueConnection(replaceServer);
        if (conn == null) {
            throw new VueRemoteException();
        } else {
            return conn;
        }
    }
    
    /**
     * Returns the current user.  
     * @return String - User
     */
    public String getUser()
    {
        return user;
    }

    /**
     * Set user
     * @param usr - user
     */    
    public void setUser(String usr)
    {
        this.user = usr;
    }

   /**
     * Gets a readable error description based on Vue server return codes.
     */
    public String sessionGetLastError()
    {
        String retval = "";
        try {
            retval = (String)exec("sessionGetLastError", null);
        } catch (VueRemoteException vex) {
            Messages.debugMsg(10, "Error in sessionGetLastError", vex);
        }
        return retval;
    }

    /**
     * Opens a session on the server and stores the returned sessionID.
     */
    public synchronized void sessionOpen() throws Exception
    {
        SessionID sessionID = null;
        
        String cookieID = null;
        CookieProvider cp = getCookieProvider();
        if (cp != null) {
            try {
                cookieID =cp.getCookie(COLLABORATION_COOKIE);    	
            } catch (Exception ex) {
                Messages.debugMsg("Failed to get cookie", ex);
            }
        }
    	
        // A missing or non-numeric collaboration cookie gives a user ID of -1; -1 is treated as no
        // ID and is never written back to the cookie.
        try {
            this.setUserID(Long.parseLong(cookieID));
        } catch (Exception ex) {
            // if null or not valid number set id to -1
            Messages.debugMsg("Cannot read id on session open - set id to -1");
            this.setUserID(-1);
        }    	

        String nameToUse;
        // A reconnect while still marked connected sends "user_sessionID" so the server can resume
        // the existing session. Otherwise the name comes from the name cookie, which is also
        // rewritten to carry the current user.
        if (isConnected() && getSessionID() != null) {
            // server is still up, so pass existing id
            nameToUse = getUser() + USER_SESSION_SEPARATOR + getSessionID().getSessionID();
        } else {
            nameToUse = getCookieOrDefault(NAME_COOKIE);
        }

        // exec the server to open a session
        sessionID = (SessionID)vueConnection.exec("sessionOpen", new Object[]{nameToUse});
        // The session ID is stored before the null check, so after a license failure getSessionID
        // returns the rejected ID.
        setSessionID(sessionID);

        if (sessionID == null || sessionID.isNullSessionID()) {
            Messages.fatalError("License Overloaded");
            throw new Exception("ERROR_LICENSEOVERLOAD");
        }

        // configure the session with user profile, authorization, and licenses
        sessionConfigure();

        // update cookie with session id (we should only set the user to be the prefix)
        syncCookie(NAME_COOKIE);
    }
    

    /**
     * Gets the cookie provider
     */
    public CookieProvider getCookieProvider()
    {
        return cookieProvider;
    }

    /**
     * Sets the cookie provider
     */
    public void setCookieProvider(CookieProvider cookies)
    {
        this.cookieProvider = cookies;
    }


    private void warnCookieAccessDisallowed()
    {
        Messages.error("Cookie access has been disallowed.");
    }
    
    /**
     * Retrieves the value for the <code>name</code> parameter from the 
     * cookie provider.  
     * If the key is <code>user.name</code>, the user id equals the value
     * of the <code>user</code> variable.  If a CookieProvider is 
     * not available, <code>user</code> is always used.
     * Otherwise, if the key is <code>user.name</code>, the returned String 
     * is equivalent to <code>user.sessionID</code>.
     * If the key is <code>user.server</code>, the current server is returned.
     * In all other cases "" is returned.
     */
    private String getCookieOrDefault(String name)
    {
        CookieProvider cp = getCookieProvider();
        String result = "";
        if (NAME_COOKIE.equals(name)) {
            if (cp == null) {
                result = getUser();
            } else {
                try {
                    result = cp.getCookie(name);
                } catch (IOException ioex) {
                    warnCookieAccessDisallowed();
                }
                // The cookie keeps its session suffix but always gets the current user as prefix.
                // Example: cookie "old_42" with user "bob" gives "bob_42". A value without "_" is
                // returned unchanged.
                if (result != null && result.trim().length() != 0) {
                    int i = result.lastIndexOf(USER_SESSION_SEPARATOR);
                    if (i != -1) {
                        // user id in result
                        String id = result.substring(i+1, result.length());
                        // make sure that the user is the passed in value
                        result = getUser() + USER_SESSION_SEPARATOR + id;
                    } 
                } else {
                    result = getUser();
                }
            }
        }
        // Without a cookie provider, the server cookie lookup returns "", and any other unknown
        // name also returns "".
        if (SERVER_COOKIE.equals(name) && cp != null) {
            try {
                result = cp.getCookie(name);	
            } catch (IOException ioex) {
                warnCookieAccessDisallowed();
            }
        }
        return result;
    }

    private void syncCookie(String name)
    {
        CookieProvider cp = getCookieProvider();
        if (cp == null) return;
        String value = "";
        if (NAME_COOKIE.equals(name)) {
            if (getSessionID() != null) {
                value = getUser() + USER_SESSION_SEPARATOR + getSessionID().getSessionID();
            } else {
                value = getUser();
            }
        }
        if (SERVER_COOKIE.equals(name)) {
            value = vueConnection.getCurrentHost();
            if (value == null) {
                value = "";
            }
        }
        try {
            // The cookie is written only when its value changes, which avoids needless writes
            // through the provider.
            if (!value.equals(cp.getCookie(name))) {
                cp.setCookie(name, value);
            }
        } catch (IOException ioex) {
            warnCookieAccessDisallowed();
        }
    }
    
    /**
     * Sets the cached authorization to the passed in value
     */
    private final void setCachedAuthorization(Authorization authz)
    {
        this.authorization = authz;
    }

    /**
     * Gets the cached authorization
     */
    private final Authorization getCachedAuthorization()
    {
        return authorization;
    }

    /**
     * Retrieves the cached authorization, if not available, creates a new
     * authorization object
     */
    private final Authorization getOrCreateAuthorization()
    {
        Authorization authz = getCachedAuthorization();
        if (authz == null) {
            try {
                CookieProvider cp = getCookieProvider(); 
                authz = new Authorization((cp != null)? cp.getCookies() : null);
            } catch (IOException ex) {
                warnCookieAccessDisallowed();
            }
        }    
        return authz;
    }

    public void setDMSArguments(Property[] args)
    {
        this.dmsArguments = args;
    }

    public Property[] getDMSArguments()
    {
        return this.dmsArguments;
    }

    /**
     * Currently does nothing.
     *
     * @param iniEntries profile entries.
     */
    public synchronized void sessionRevise(WIN_INIENTRY[] iniEntries)
        throws VueRemoteException
    {
    }

    /**
     * Currently does nothing.
     *
     * @param iniEntry profile entry.
     */
    public synchronized void sessionRevise(WIN_INIENTRY iniEntry) 
        throws VueRemoteException
    {
    }

    /**
     * Currently does nothing.
     */
    public synchronized void sessionRevise(String sectionname, String itemname, String vallist)
        throws VueRemoteException
    {
    }

    public boolean isSessionClosed() 
    {
        return this.sessionClosed;
    }


    public void setCollaborationUserID(UserID id)
    {
        this.collaborationUserID = id;
    }

    public UserID getCollaborationUserID()
    {
        return this.collaborationUserID;
    }

    /** 
     * Closes the session asynchronously on the server
     */
    public synchronized void sessionClose() throws VueRemoteException 
    {

        // Set first so that exec, restore and ensureVueConnection refuse further calls while the
        // close is still in flight.
        this.sessionClosed = true;

        // collect the documents that are still open so they are passed
        // along with the sessionClose call
        DocID[] docs;
        // The open documents are handed to sessionClose and the list is emptied; an empty array is
        // sent when none are open.
        if (openDocs != null && openDocs.size() > 0) {
            docs = new DocID[openDocs.size()];
            openDocs.copyInto(docs);
            openDocs.removeAllElements();
        } else {
            docs = new DocID[0];
        }

        /* 
         * send modified profile sections to server
         */
        Object[] args = new Object[] {getSessionID(),
                                      getCollaborationUserID(),
                                      getProfile().getModifiedSections(),
                                      docs};
        // Calls the connection directly, since exec would fail checkSession now that the session
        // is marked closed.
        vueConnection.execAsync(0, "sessionClose", args);
    }


    /** 
     * Obtains the user interface file from the resources or from the server
     * @return A String representation of the gui.
     */
    public synchronized String sessionGetUI(String uiName) throws VueRemoteException
    {
        String ui = null;
        byte[] data = null;

        if (uiName != null && uiName.trim().length() > 0) {
            // The cache is static and shared by all instances, so its key holds the host as well
            // as the UI name. Two instances pointing at the same host share entries.
            String key = getHost() + uiName;
            ui = (String)uiCache.get(key);
            if (ui == null) {
                // Resource lookups are absolute, so a leading slash is added when missing: "a.gui"
                // becomes "/a.gui".
                String relativeUIName = 
                    (uiName.startsWith("/"))? uiName : "/" + uiName;
                try {
                    data = Resources.getBytes(relativeUIName);
                } catch (Exception ioex) {
                    // UI not found so try to retrieve ui from server
                }
                if (data != null) {
                    ui = new String(data);
                }
                if (ui == null) {
                    ui = getUIFromServer(uiName);
                }
                if (ui != null) {
                    uiCache.put(key, ui);
                }
            }
        } 
        // With no name given, or a name found neither in resources nor on the server, the bundled
        // default GUI file is used; that default is never put in the cache.
        if (ui == null) {
            try {
                data = Resources.getBytes("/com/melsanor/vueframe/resources/JVue.gui.gif");
            } catch (IOException ex) {
                Messages.error("Failed to get default GUI file", ex);
            }
            if (data == null) {
                ui = null;
            } else {
                ui = new String(data);
            }
        }
        // Reached only when the default resource is also missing; with a null or blank uiName this
        // sends that name to the server.
        if (ui == null) {
            ui = getUIFromServer(uiName);
        }
        return ui;
    }
    
    /** 
     * Obtains the user interface file currently on the server through exec
     * @return A String representation of the gui.
     */
    private String getUIFromServer(String uiName) throws VueRemoteException
    {
        byte[] gzipped = (byte[])exec("sessionGetUI", new Object[]{uiName});
        byte[] data = gunzip(gzipped);
        if (data == null) {
            return null;
        }
        return new String(data);
    }


    /**
     * Unzips gzipped data to form the actual ui file.
     */
    private byte[] gunzip(byte[] data)
    {
        if (data == null) {
            return null;
        }
        
        try {
            // buffer size is 100K bytes
            final int len = 100000;
            // Both the inflater buffer and the copy buffer are 100000 bytes; the output stream
            // grows as needed, so the data is not capped at that size.
            GZIPInputStream gzin = new GZIPInputStream(new ByteArrayInputStream(data), len);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] gzbuf = new byte[len];
            int readLen;
            while ((readLen = gzin.read(gzbuf, 0, gzbuf.length)) > 0) {
                out.write(gzbuf, 0, readLen);
            }
            gzin.close();
            out.close();
            return out.toByteArray();
        } catch (IOException ioex) {
            Messages.debugMsg("Cannot unzip gui data", ioex);
            return null;
        }
    }
    
    /** 
     * Configures the server user profile, system entries, authorization, and licenses
     * through exec data
     */
    private synchronized void sessionConfigure() throws VueRemoteException
    {
        // prep for batch call to 
        // 1. get profile (sessionReadProfile called with null)
        // 2. send system entries and public key to server (sessionRevise), returns the license
        // 3. send authorization to server (setAuthorization)
        WIN_INIENTRY[] systemEntries = buildSystemEntries();
        byte[] pubKey = Crypto.getCrypto().getPublicKey();
        Authorization authz = getOrCreateAuthorization();

        RemoteMethod[] batchCmds = {
            new RemoteMethod("sessionReadProfile", new Object[]{null}), 
            new RemoteMethod("sessionRevise", new Object[]{systemEntries, pubKey}),
            new RemoteMethod("setAuthorization", new Object[]{authz})
        };            
        Object[] cmdResults = batchExec(batchCmds);

        // Expects one result for each of the three batched commands, in order. A result of an
        // unexpected type is ignored without any message.
        if (cmdResults == null || cmdResults.length != 3) {
        	// this is an error since the server will always return a result
            Messages.error("Failed to read profile");
        } else {
            if (cmdResults[0] instanceof WIN_INIENTRY[]) {
                WIN_INIENTRY[] items = (WIN_INIENTRY[]) cmdResults[0];
                getProfile().add(items);

                WIN_INIENTRY[] properties = Memory.getProfile();
                
                // copy local specific property values from memory to profile
                getProfile().getValue(properties);

                // copy updated profile into memory
                Memory.setProfile(getProfile());
            }
            if (cmdResults[1] instanceof byte[][]) {
                byte[][] coreLicence = (byte[][])cmdResults[1];
                // The second batch result is the license data returned by sessionRevise with the
                // public key.
                getProduct().init(coreLicence);
            }
        }
    }


    /** Builds the system information entries (host address, OS and Java)
     * that are sent to the server.
     *
     * @return The WIN_INIENTRY array or
     *         'null' if the local host cannot be determined
     */
    private WIN_INIENTRY[] buildSystemEntries()
    {
        try {
            InetAddress host = InetAddress.getLocalHost();
            return new WIN_INIENTRY[]{
                new WIN_INIENTRY("HOST", "ADDRESS", host.getHostAddress()),
                new WIN_INIENTRY("OS", "NAME", System.getProperty("os.name")),
                new WIN_INIENTRY("OS", "ARCH", System.getProperty("os.arch")),
                new WIN_INIENTRY("OS", "VER", System.getProperty("os.version")),
                new WIN_INIENTRY("JAVA", "VENDOR", System.getProperty("java.vendor")),
                new WIN_INIENTRY("JAVA", "VER", System.getProperty("java.version"))};
        } catch (Exception vex) {
            // do nothing
        }
        // When the local host cannot be resolved, null is sent as the system entries.
        return null;
    }

    /**
     * Update the contents of an item in the current Profile session.
     *
     * @param sp WIN_INIENTRY array of profile settings to set changes.
     */
    public synchronized void sessionWriteProfile(WIN_INIENTRY[] sp)
        throws VueRemoteException
    {
        exec("sessionWriteProfile", new Object[]{sp} );
    }

    /**
     * Update the contents of an item in the current Profile session.
     *
     * @param sp WIN_INIENTRY of profile settings to set changes.
     */
    public synchronized void sessionWriteProfile(WIN_INIENTRY sp)
        throws VueRemoteException
    {
        WIN_INIENTRY[] iniEntries = new WIN_INIENTRY[1];
        iniEntries[0] = sp;
        sessionWriteProfile(iniEntries);
    }

    /**
     * Update the contents of an item in the current Profile session.
     *
     * @param sectionname Name of section in the profile to store data.
     * @param itemname Name of item in the profile section getting data.
     * @param vallist String list of values to store in the specified
     * profile item.
     */
    public synchronized void sessionWriteProfile( String sectionname,
                                                  String itemname,
                                                  String vallist)
        throws VueRemoteException
    {
        WIN_INIENTRY[] iniEntries = new WIN_INIENTRY[1];
        iniEntries[0] = new WIN_INIENTRY(sectionname, itemname, vallist);
        sessionWriteProfile(iniEntries);
    }

    /**
     * Retrieves an OpenGL library for the specified Version of OGL Java
     * and operating system
     */
    public synchronized byte[] fileGetOpenGLLibrary( String dllName,
                                                     String ver,
                                                     String universalVer,
                                                     String javaVersion)
        throws VueRemoteException
    {
        byte [] result =(byte [])exec("fileGetOpenGLLibrary",
                                      new Object[] {dllName, ver, universalVer, javaVersion} );
        return (result);
    }

    /**
     * Retrieves a section from a profile item.
     *
     * @param sp WIN_INIENTRY of profile settings to read changes.
     */
    public synchronized void sessionReadProfile(WIN_INIENTRY[] sp)
        throws VueRemoteException
    {
        // Values are cleared before the request, so entries the server leaves unfilled come back
        // as null and not as stale values.
        if (sp != null) {
        	for (int ndx=0; ndx<sp.length; ndx++) {
        		sp[ndx].setValue(null);
        	}
        }
        WIN_INIENTRY[] result = (WIN_INIENTRY[])exec("sessionReadProfile", new Object[]{sp} );
        // add entries to profile
        getProfile().add(result);
        
        // copy results (if any) to input sp
        if (sp != null && result != null) {
            // Assumes the server returns entries in the same order as sp, and at least as many.
            for (int ndx=0; ndx<sp.length; ndx++) {
                sp[ndx].setValue(result[ndx].getValue());
            }
        }
    }

    /**
     * Retrieves a section from a profile item.
     *
     * @param iniEntry WIN_INIENTRY of a profile setting to read changes.
     */
    public synchronized void sessionReadProfile(WIN_INIENTRY iniEntry)
        throws VueRemoteException
    {
        sessionReadProfile(new WIN_INIENTRY[]{iniEntry});
    }


    /**
     * Retrieve data from the current Profile session through exec
     *
     * @param sectionname Name of section in the profile to retrieve
     * data from.
     * @param itemname Name of item in the profile section to have data retrieved.
     * @param defaultval String default if the item has no data already
     * @return A list of values found in the specified profile item
     */
    public synchronized String sessionReadProfile( String sectionname,
                                                   String itemname,
                                                   String defaultval) 
        throws VueRemoteException
    {
        WIN_INIENTRY spec = new WIN_INIENTRY(sectionname, itemname, defaultval);
        sessionReadProfile(spec);
        // The reply has already been merged into the profile, so the value is read from there and
        // defaultval applies when the item is absent.
        return getProfile().getString(sectionname, itemname, defaultval);
    }
        
    /**
     * Set the Document Authorization through exec
     */
    public void setAuthorization(DocID doc, Authorization authz) 
        throws VueRemoteException
    {
        // The server's stored DMS cookie, when present, replaces the one sent, and that result
        // becomes the cached authorization.
        Authorization authorization = getClientAuthorization(doc, authz);
        exec("setAuthorization", new Object[]{doc, authorization});
        Authorization serverAuth = getServerAuthorization(doc, authorization);
        if (serverAuth != null) {
            authorization = serverAuth;
        }
        setCachedAuthorization(authorization);
    }


    /**
     * Determine if a file exists on the server.
     */
    public boolean fileExist(DocID doc)
    {
        try {
            Authorization authz =  getClientAuthorization(doc, null);
            return ((Boolean)exec("fileExists", doc, new Object[]{authz})).booleanValue();
        } catch (VueRemoteException vex) {
            // try to restore the connection and report the file as missing
            restoreVueConnection();
            return false;
        }
    }

    /**
     * Determine if a file exists on the server.
     */
    public boolean fileExist(String doc)
    {
        if (doc == null || doc.trim().equals("")) {
            return false;
        }
        return fileExist(new DocID(doc));
    }


    /**
     * Requests a file to be uploaded to the server.  Invokes sessionGetServerOutputStream
     * to get the OutputStream for the upload.
     */
    public OutputStream sessionUpload(PAN_CtlFileInfo inFileProps) 
        throws VueRemoteException
    {
        return sessionGetServerOutputStream(inFileProps);
    }

    /**
     * Prepares an upload by retrieving the file cache information from the server.
     */
    public PAN_CtlFileInfo sessionPrepareUpload(PAN_CtlFileInfo inFileProps)
        throws VueRemoteException
    {
        return sessionGetFileCacheInfo(inFileProps);
    }


    /**
     * Returns an OutputStream on a RemoteOutputStream to be used for uploading some data.
     */
    public OutputStream sessionGetServerOutputStream(PAN_CtlFileInfo fileProps) 
        throws VueRemoteException
    {
        ObjectID objectId = 
            (ObjectID)exec("sessionGetServerOutputStream", new Object[]{fileProps});
        RemoteOutputStream remoteOS = getRemoteOutputStream(objectId);
        return new RemoteOutputStreamAdapter(remoteOS);
    }

    /**
     * Returns the location of the file on server cache
     */
    public PAN_CtlFileInfo sessionGetFileCacheInfo(PAN_CtlFileInfo fileProps) 
        throws VueRemoteException
    {
        return (PAN_CtlFileInfo)exec("sessionGetFileCacheInfo", new Object[]{fileProps});
    }

    /**
     * Retrieves a file on server and returns the data for that file
     */
    public byte[] sessionDownloadServerFile(String serverFile, Object[] iniEntryList) 
        throws VueRemoteException
    {
        return (byte[]) exec("sessionDownloadServerFile",
                             new Object[] {serverFile, iniEntryList});
    }

    /**
     * Opens the file on the server asynchronously.  While waiting for the
     * result, partial results are requested from the server.
     *
     * @param doc Document to open the file on.
     * @param authorization Authorization to provide with fileOpen method.
     * @param title Title to rename this opened document to.
     * @param iniEntries Profile entries sent with the fileOpen method.
     */
    private final DocID fileOpenOnServer( DocID doc, 
                                          Authorization authorization,
                                          String title, 
                                          WIN_INIENTRY[] iniEntries)
        throws VueRemoteException
    {
        ChannelResponse result = 
            execAsync(0, "fileOpen", new Object[] {doc, authorization, title, iniEntries});
        boolean done = false;
        long sleep = 500; //milliseconds
        while (!done) {
            // The isResultSet check and the wait are done while holding the response's monitor, so
            // a result set between the check and the wait is not missed as long as the setter
            // notifies on the same object.
            synchronized (result) {
                done = result.isResultSet();
                if (!done) {
                    try {
                        result.wait(sleep);
                    } catch (InterruptedException ex) {
                    }
                }
            }	
            // The partial-results request is made outside the monitor so the response can be
            // completed while this call is in progress.
            if (!done) {
                exec("getPartialResults", new Object[]{null, null});
            }
        }
        // Polls until the async fileOpen result arrives; every 500 ms without a result it asks the
        // server for partial results, so the loop only ends when the server delivers a result.
        // Interrupts are swallowed and the wait simply resumes. The DocID Class object is resolved
        // once and cached in docIdClass.
        return (DocID) result.getResult(docIdClass == null ? docIdClass = ServerControl.classForName("com.melsanor.core.DocID") : docIdClass);
    }
        
    /**
     * Queries the server for the currently stored document authorization (if any)
     */
    private final String getAuthorizationOnServer(DocID doc) throws VueRemoteException
    {
        // Calls the connection directly with only the session ID and the document, since exec
        // would also insert the session ID in front of its arguments.
        Object[] args = new Object[] {getSessionID(), doc};
        // call the connection directly instead of going through exec
        String result = (String)getVueConnection().exec("getAuthorization", args);
        if (result == null) {
            Messages.debugMsg(10, "Null returned by getAuthorization on server");
        }
        return result;
    }


    
    /**
     * This method will return a new Authorization object based on the passed
     * in Authorization object, as well as the current user's cookies and the
     * passed in doc.
     */
    public Authorization getClientAuthorization(DocID doc, Authorization inAuthz)
    {
        String authz = null;
        Property[] entries = null;
        if (inAuthz != null) {
            authz = inAuthz.getCookie();
            entries = inAuthz.getEntries();
        }
        if (authz == null && getCookieProvider() != null) {
            try {
                authz = getCookieProvider().getCookies();
                Messages.debugMsg(50, "cookies read from cookie provider");
            } catch (IOException ex) {
                warnCookieAccessDisallowed();
            }
        }
        String dmsIndex = doc.getDMSIndex();
        CookieManager manager = new CookieManager(authz);
        String cookieKey = DMS_COOKIE_PREFIX + dmsIndex;
        // When explicit entries are given, the stored DMS cookie for this document is blanked and
        // left out of the cookie string, so the entries decide access.
        if (entries != null) {
            if (doc.isDMS()) {
                setDMSCookie(cookieKey, "");
            }
            manager.removeCookie(cookieKey);
        }
        // remove all dms cookies that are not for the current DMS doc
        for (Enumeration i=manager.getCookies() ; i.hasMoreElements() ;) {
            String key = (String)i.nextElement();
            if (key.startsWith(DMS_COOKIE_PREFIX) && !key.equals(cookieKey)) {
                manager.removeCookie(key);
            }
        }
        Authorization newAuthorization = new Authorization(manager.getCookieString(), entries);
        newAuthorization.setDMSArguments(getDMSArguments());
        return newAuthorization;
    }


    /**
     * This method will query the server for the current authorization and it
     * will use the passed in authz's cookie to remove any older cookie identifier
     * (if applicable).
     * It will then return an Authorization object that contains information in the cookie
     * for both the passed in authz, as well as the authorization information from the server.
     */
    private Authorization getServerAuthorization(DocID doc, Authorization authz) 
        throws VueRemoteException
    {
        String serverCookie = getAuthorizationOnServer(doc);
        Messages.debugMsg("Received authorization cookies from server= "
                          + (serverCookie != null ? "[hidden]" : null));
        if (serverCookie != null) {
            String cookieKey = DMS_COOKIE_PREFIX + doc.getDMSIndex();
            setDMSCookie(cookieKey, serverCookie);

        }
        Authorization newAuthz = null;
        if (serverCookie != null) {
            // The server's value replaces this document's DMS cookie inside the client cookie
            // string; other cookies stay as they were.
            CookieManager manager = new CookieManager(authz.getCookie());
            String cookieKey = DMS_COOKIE_PREFIX + doc.getDMSIndex();
            manager.setCookie(cookieKey, serverCookie);
            newAuthz = new Authorization(manager.getCookieString());

        }
        return newAuthz;
    }

    /**
     * Opens the file on the server, sending the modified profile sections,
     * and caches the resulting authorization.
     *
     * @param doc Document to open the file on.
     * @param authorization Authorization to provide with fileOpen method.
     * @param title Title to rename this opened document to.
     */
    public DocID fileOpen( DocID doc, Authorization authorization, String title)
        throws VueRemoteException
    {
        Authorization clientAuthz = getClientAuthorization(doc, authorization);
        // always send modified sections of profile to vue server
        DocID newDoc = 
            fileOpenOnServer(doc, clientAuthz, title, getProfile().getModifiedSections());
        // clear modified status
        getProfile().setModified(false);
        Authorization serverAuth = getServerAuthorization(newDoc, clientAuthz);
        if (serverAuth != null) {
            clientAuthz = serverAuth;
        }

        // set cached authorization for later use
        setCachedAuthorization(clientAuthz);
        if (newDoc != null) {
            addOpenDoc(newDoc);
        }

        CookieProvider cp = getCookieProvider();
    	if (cp != null) {
            try {
                // Keeps the collaboration cookie in step with a known user ID; -1 means no ID and
                // is not stored.
                if (userID != -1) {
                    cp.setCookie(COLLABORATION_COOKIE, this.userID + "");
                }
            } catch (IOException ioex){
                Messages.debugMsg("Failed to get cookie", ioex);
            }
    	}
        
        return newDoc;
    }

    /**
     * This method is called when a fileOpen occurs on its associating Connection/Protocol.
     */
    public void onFileOpen(DocID doc, Authorization authorization) 
        throws VueRemoteException
    {
        Authorization serverAuth = getServerAuthorization(doc, authorization);
        if (serverAuth != null) {
            authorization = serverAuth;
        }

        // set cached authorization for later use
        setCachedAuthorization(authorization);
        if (doc != null) {
            addOpenDoc(doc);
        }
        
        CookieProvider cp = getCookieProvider();
        if (cp != null) {
            try {
                if (userID != -1) {
                    cp.setCookie(COLLABORATION_COOKIE, this.userID + "");
                }
            } catch (IOException ioex) {
                Messages.debugMsg("Failed to get cookie", ioex);
            }
        }   
    }

    /**
     * This method duplicates the file on the server.
     * The new doc is then returned.
     */
    public DocID fileClone(DocID doc) throws VueRemoteException
    {
        DocID newDoc = (DocID) exec("fileClone", doc, null);
        if (newDoc != null) {
            addOpenDoc(newDoc);
        }
        return newDoc;
    }

    /**
     * Close document on server through exec .
     *
     * @param docId Complex document name to close.
     */
    public void fileClose(DocID docId) throws VueRemoteException
    {
        // Only documents opened through this instance are closed; an unknown ID is logged and
        // ignored.
        if (openDocs == null || !openDocs.contains(docId)) {
            Messages.debugMsg("Cannot close Document " + docId);
            return;
        }

        execAsync(0, "fileClose", new Object[] {docId});
        removeOpenDoc(docId);
    }


    /**
     * Add a doc to the list of open docs.
     */
    private void addOpenDoc(DocID doc)
    {
        if (openDocs == null) {
            openDocs = new Vector();
        }
        openDocs.addElement(doc);
    }

    /**
     * Remove an open doc.
     */
    private boolean removeOpenDoc(DocID doc)
    {
        if (openDocs == null) {
            return false;
        }
        return openDocs.removeElement(doc);
    }

    /**
     * Resets the user-specific dms cookie to the passed in value
     */
    private void setDMSCookie(String cookieKey, String dmsCookie)
    {
        CookieProvider cp = getCookieProvider();
        if (cp == null || cookieKey == null) {
            return;
        }
        // Only keys with the "user.dms_" prefix are written, so this cannot overwrite the name,
        // server or collaboration cookies.
        if (!cookieKey.startsWith(DMS_COOKIE_PREFIX)) {
            return;
        }
        try {
            cp.setCookie(cookieKey, dmsCookie);
        } catch (IOException ex) {
            Messages.debugMsg("IOException handled while getting cookie provider");
        }	
    } 


	/**
	 * Sets the collaboration user ID.
	 * @see #getUserID()
	 */
	public void setUserID(long l)
	{
		this.userID = l;
	}

	/**
	 * This is used by various Compound Document controllers to identify their own collaborator.
	 * This value is read from the cookies.
	 */
	public long getUserID()
	{
		return userID;
	}

	/**
	 * @see #registerUser(User,boolean)
	 */
	public User registerUser(User user) throws VueRemoteException
	{	
		return registerUser(user, false);
	}

	/**
	 * This method will register a user with the collaboration server.
	 * If a UserID is already present on the passed-User, we keep it.
	 * Otherwise, we must check for existing collaboration cookies.  We then set the ID of the 
	 * passed-in user to whatever is in the cookie.
	 *
     	 * @param register - whether or not to register or connect the current user
	 */
	public User registerUser(User usr, boolean register) throws VueRemoteException
	{
		User user = usr;

        // An ID of -1 means the user has none yet; the ID is then taken from the collaboration
        // cookie, or stays -1 when the cookie is missing or invalid.
        if(user.getID().getID() == -1) { 
	        // check getCookieProvider() for a 'user.collaboration' cookie
	        Messages.debugMsg(100, "Checking cookie for id");
	        CookieProvider cp = getCookieProvider();
	        long currentID = -1;
	        if (cp != null) {
	            try {
        		String id = cp.getCookie(ServerControl.COLLABORATION_COOKIE);
        		if (id != null) {
					// get the old id!
					currentID = Long.parseLong(id);
		    	}
		    } catch (IOException ex) {
		    	Messages.error("IO Error - Cannot set cookie", ex);
		    	currentID = -1;
		    } catch (NumberFormatException nfe) {
		    	Messages.error("Value in cookie not valid", nfe);
		    	currentID = -1;
		    }
	        }
	        setUserID(currentID);	
	
        	// Create a new User object that has the compiled ID
        	user = new User(currentID, user.getName());
        	try {
				user.setInetAddress(InetAddress.getLocalHost().getHostAddress());
        	} catch (UnknownHostException uhx) {
            	Messages.error("Unknow host", uhx);
        	}

       		// store the user's id in the cookie
        	if(user != null && cp != null) {
            	try {
                	// The cookie is written even when the ID is -1.
                	cp.setCookie(ServerControl.COLLABORATION_COOKIE, "" + user.getID().getID());
            	} catch (IOException ex) {
                	Messages.error("Error while setting user id cookie", ex);
            	}
        	}
    	}

    	return (User)exec("clbRegisterUser", new Object[]{user, new Boolean(register)});
	}

	/**
	 * This method will unregister a user from the collaborator server.
	 */
	public void unregisterUser(UserID userID) throws VueRemoteException
	{
		exec("clbUnregisterUser", new Object[]{userID});
	}

      /** 
         * Retrieves the supported file names on the server
         * @return A RemoteFileData
         */
        public RemoteFileData getServerFiles(RemoteFileData fileName) throws VueRemoteException
        {
                return (RemoteFileData)exec("sessionGetServerFiles", 
                                new Object[] {fileName});
        }

        /**
         * This method will download the file passed in as an InputStream object
         */
        public RemoteInputStream sessionFileDownload(DocID docId) throws VueRemoteException
        {
                ObjectID objectId = (ObjectID)exec("sessionFileDownload", new Object[] { docId });
                if (objectId != null) {
                        return getRemoteInputStream(objectId);
                } else {
                        return null;
                }
        }

    static Class docIdClass;
    // Loads a class by name
    static Class classForName(String name) {
	try {
            // Any failure to find the class is rethrown as NoClassDefFoundError, so callers do not
            // have to handle a checked exception.
            return Class.forName(name);
	} catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
	}
    }

    }
