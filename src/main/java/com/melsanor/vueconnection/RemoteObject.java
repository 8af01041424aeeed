package com.melsanor.vueconnection;

import com.melsanor.core.Cancelable;
import com.melsanor.core.ChannelResponse;
import com.melsanor.core.ObjectID;
import com.melsanor.core.RemoteMethod;
import com.melsanor.core.RemoteMethodConstants;
import com.melsanor.core.VueRemoteException;
import com.melsanor.util.Messages;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Vue object that represents an object that resides on a remote facility.
 * All Vue classes that interact with the VueController are subclasses of this abstract class.
 * A RemoteObject carries out objects on remote server.
 * <p>
 * Methods throw a VueRemoteException if an error occurs during the remote processing.
 */
public abstract class RemoteObject implements RemoteMethodConstants {
	/** 
	 * The connection that is used by this object to send commands to the server.
	 * @see ServerConnection
	 */
	private ServerConnection connection;
	/** The object in the Controller that this object is mapped to. This value can be set by
	 * one of the constructors or can be retrieved from the connection after reguest of the new
	 * object.
	 * @see ObjectID
	 */
	private ObjectID objectId;

	/**
	 * Set of registered names.
	 */
	private static Vector knownNames = new Vector();

	/**
	 * Level at which this trace occurs.
	 * @see Messages
	 */
	private static final int TRACE_LEVEL = 100;

	/** Total time of execution for all requests executed via this controller. Can be
	 * handy in case performance is impacted via frequent increase of this member.*/
	private long totalTime = 0;

	/** Current number of consecutive similar requests to simplify the messages log
	 * in trace mode.*/
	private long repeatCount = 0;

	/**
	 * Constructor to create all the objects that interface with the Vue
	 * controller. If no ID is given, the remote object is created on the server.
	 *
	 * @param serverConnection
	 *		Connection to server that is to be used.
	 * @param id ID of the created object (null for session)
	 * @exception Exception if the creation of the remote object is not possible. 
	 */
	public RemoteObject(ServerConnection serverConnection, ObjectID id)
		throws Exception {
		// createRemoteObject runs inside this constructor. With a null ID the "init" call
		// therefore happens before any subclass constructor body, and the connection must already
		// be usable.
		connection = serverConnection;
		objectId = id;
		createRemoteObject();
	}

	/**
	 * Add the specified name its list of know names.
	 * @param name <code>String</code> representation of the name to add.
	 */
	private void registerName(String name) {
		int pos = name.indexOf(";");
		if (pos >= 0) {
			name = name.substring(0, pos);
		}
		synchronized (knownNames) {
			if (!knownNames.contains(name)) {
				knownNames.addElement(name);
			}
		}
	}

	/**
	 * Execute a remote method on this object with the given arguments.
	 * @param methodName The name of the method to execute remotely
	 * @param args The arguments for the method
	 * @return The return value of the execution
	 * @see #exec(int, String, Object[])
	 */
	protected Object exec(String methodName, Object[] args) throws VueRemoteException {
		return exec(0, methodName, args);
	}

	/**
	 * Executes a remote method on this object with the given arguments
	 * and the given debugLevel.
	 * @param debugLevel Sets ServerConnection debugLevel as user selectable.
	 * @param methodName The name of the method to execute remotely
	 * @param args The arguments for the method
	 * @return The return value of the execution
	 */
	protected Object exec(int debugLevel, String methodName, Object[] args) 
		throws VueRemoteException {
		return exec(debugLevel, methodName, args, null);
	}

	/**
	 * Executes a remote method on this object with the given arguments
	 * and the given debugLevel.
	 * <p>
	 * The cancelable object is passed on to the connection; it may be null.
	 *
	 * @param debugLevel Sets ServerConnection debugLevel as user selectable.
	 * @param methodName The name of the method to execute remotely
	 * @param args The arguments for the method
	 * @param cancelable The cancelable object, or null
	 * @return The return value of the execution
	 */
	protected Object exec(int debugLevel, String methodName, Object[] args, Cancelable cancelable) 	
		throws VueRemoteException {
		long startTime = 0;
		int resultSize = 0;
		// Tracing and timing happen only at debug level 100 or above. Otherwise startTime stays 0
		// and totalTime is not updated.
		if (Messages.getDebugLevel() >= TRACE_LEVEL) {
			// Repeated event polling is logged only on its first three consecutive calls
			// (repeatCount 1 to 3). From the fourth call it is silent until another method resets
			// the count to 0.
			if ("clbGetRemoteEvents".equals(methodName)) {
				repeatCount++;
			}
			else {
				repeatCount = 0;
			}
			if (repeatCount <= 3) {
				Messages.debugMsg(TRACE_LEVEL, ">> Exec(" + methodName + ")");
			}
			startTime = System.currentTimeMillis();
		}
		Object result =
			connection.exec(debugLevel, methodName, args, objectId, cancelable);
		if (Messages.getDebugLevel() >= TRACE_LEVEL) {
			long endTime = System.currentTimeMillis();
			long execTime = endTime - startTime;
			totalTime += execTime;
			if (repeatCount <= 3) {
				Messages.debugMsg(TRACE_LEVEL, "<< Exec: result = " + describeResult(result));
				Messages.debugMsg(TRACE_LEVEL, "exec time: " + execTime + ", Total : " + totalTime);
			}			
		}
		return result;
	}

	/**
	 * Convenience method to execute several remote methods in a batch.
	 * <p>
	 * Method calls included in a batch should return void or a fixed size value
	 * type, for example int, boolean, etc.
	 *
	 * @param calls the array of method calls to be executed.
	 * @return Objects of the array are the return values of the calls.
	 * @exception VueRemoteException if a problem is encountered while executing the calls
	 * @see #exec(int, String, Object[])
	 */
	public Object[] batchExec(RemoteMethod[] calls) throws VueRemoteException {
		return this.batchExec(0, calls);
	}

	/**
	 * Convenience method to execute several remote methods in a batch.
	 * <p>
	 * Method calls included in a batch should return void or a fixed size value
	 * type, for example int, boolean, etc.
	 *
	 * @param debugLevel level of the debug Messages to be generate before/after the call
	 * @param calls the array of method calls to be executed.
	 * @return Objects of the array are the return values of the calls.
	 * @exception VueRemoteException if a problem is encountered while executing the calls	 
	 */
	public Object[] batchExec(int debugLevel, RemoteMethod[] calls) throws VueRemoteException {
		long startTime = 0;
		if (Messages.getDebugLevel() >= TRACE_LEVEL) {
			StringBuffer message = new StringBuffer(">> BatchExec:");
			if (calls != null) {
				for (int i=0; i<calls.length; i++) {
					message.append("\n  " + calls[i].getName());
				}
			}
			Messages.debugMsg(TRACE_LEVEL, message.toString());
			repeatCount = 0;
			startTime = System.currentTimeMillis();
		}
		// The whole batch goes as one "batchExec" call. The result array holds one value per call,
		// in the same order.
		Object[] result = (Object[])(connection.exec(debugLevel, "batchExec", calls, objectId));
		if (Messages.getDebugLevel() >= TRACE_LEVEL) {
			long endTime = System.currentTimeMillis();
			long execTime = endTime - startTime;
			totalTime += execTime;
			StringBuffer message = new StringBuffer("<< BatchExec results:");
			if (result != null) {
				for (int i=0; i<result.length; i++) {
					message.append("\n  " + describeResult(result[i]));
				}
			}
			Messages.debugMsg(TRACE_LEVEL, message.toString());
			Messages.debugMsg(TRACE_LEVEL, "Total exec time: " + totalTime);
		}
		return result;
	}

	/**
	 * Execute the specified request and return the corresponding ChannelResponse.
	 * Allows the user to seperate out the sending of a request from the receiving
	 * of the coresponding response.
	 * @param debugLevel debug level for the request
	 * @param methodName Name of the method to execute remotely
	 * @param args arguments for the method
	 * @return a ChannelResponse that can be received subsequently.
	 * @see ChannelResponse
	 */
	 public ChannelResponse execAsync(
		int debugLevel,
		String methodName,
		Object[] args) throws VueRemoteException {
		if (Messages.getDebugLevel() >= TRACE_LEVEL) {
			Messages.debugMsg(TRACE_LEVEL, ">> ExecAsync(" + methodName + ")");
			repeatCount = 0;
		}
		// Returns without waiting for the server's answer; the response is received later.
		ChannelResponse asyncResposne =
			connection.execAsync(debugLevel, methodName, args, objectId);
		if (Messages.getDebugLevel() >= TRACE_LEVEL) {
			Messages.debugMsg(
				TRACE_LEVEL,
				"<< ExecAsync: result = " + describeResult(asyncResposne));
		}
		return asyncResposne;
	}

	/**
	 * Create the actual remote object on the server with the parameters
	 * previously set on the connection.
	 * @exception com.melsanor.core.VueRemoteException if a problem occurs during the object creation.
	 */
	protected void createRemoteObject() throws VueRemoteException {
		// Objects built with an existing ID skip "init". After destroyRemoteObject the ID is null,
		// so this creates a new remote object.
		if (objectId == null) {
			objectId = (ObjectID) exec("init", null);
		}
		return;
	}

	/**
	 * Get the connection associated with this object.
	 * @return the ServerConnection object in use.
	 */
	protected ServerConnection getConnection() {
		return connection;
	}

	/**
	 * Destroy the remote object on the server by executing "finalize" method.
	 * @exception com.melsanor.core.VueRemoteException if a problem occurs during the object destruction.
	 */
	protected void destroyRemoteObject() throws VueRemoteException {
		// The ID is cleared only after finalize succeeds; if the call throws, the ID is kept.
		if (objectId != null) {
			exec("finalize", null);
			objectId = null;
		}
		return;
	}

	/**
	 * Set the connection flag to the given value.
	 * @param value the boolean value to set the connection flag on.
	 */
	void setConnectionFlag(boolean value) {
		getConnection().setFlag(value);
	}

	/**
	 * Reset the connection for this object.
	 */
	void resetConnection() {
		getConnection().reset();
	}

	/**
	 * Return a string representation of the result from an exec of a command.
	 * Typically this is used at trace/debug level to get detailed insight
	 * to the return result.
	 * @param result the result from an exec of a command.
	 * @return <code>String</code> representation of the result passed as parameter.
	 */
	private String describeResult(Object result) {
		// Arrays also get their length, e.g. a 512-byte array ends with ", size: 512".
		if (result == null || !result.getClass().isArray()) {
			return "" + result;
		}
		else {
			return "" + result + ", size: " + Array.getLength(result);
		}
	}
}
