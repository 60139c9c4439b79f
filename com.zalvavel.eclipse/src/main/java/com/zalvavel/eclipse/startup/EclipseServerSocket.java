/*
 * Serves connection details over a local TCP socket: run opens a loopback-only listener on port
 * 3287 and, until stop is called, hands each accepted connection to an EclipseSocketWorker on a
 * cached thread pool. Workers read the host, user, password and execution id held here. They
 * report execution ids back through setLaunchExecutionId, which files them under the launch id
 * last given to addLaunchId. The worker set is guarded by its own lock, and the launch map and
 * last launch id share the map's lock, because calls come from several threads.
 */
package com.zalvavel.eclipse.startup;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EclipseServerSocket implements Runnable {
	
	private static final int PORT = 3287;
	
	private ServerSocket	   _serverSocket;
	private ExecutorService    _executer = Executors.newCachedThreadPool();
	private String 		       _host;
	private String             _user;
	private String    	       _password;
	private String 			   _executionId;
	private String 			   _deviceId;
	
	/**
	 * Maps a launch id to the execution ids reported while it was the last launch id; it is
	 * guarded, together with _lastLaunchId, by synchronizing on this map.
	 */
	private Map<String, List<String> > _launchExecutionIds = new HashMap<String, List<String> >();
	private String             		   _lastLaunchId;
	
	
	/**
	 * Live workers, so stop can reach every open connection; each worker removes itself when its
	 * run ends.
	 */
	private Set<EclipseSocketWorker> _workers = new HashSet<EclipseSocketWorker>();
	
	private boolean            _stopped = false;
	
	public EclipseServerSocket(String host, String user, String password, String executionId) {
		setCloudParameters(host, user, password);
		setExecutionId(executionId);
	}
	
	public void setCloudParameters(String host, String user, String password){
		_host = host;
		_user = user;
		_password = password;
	}
	
	public void setExecutionId(String executionId){
		_executionId = executionId;
	}
	
	public void setDeviceId(String deviceId){
		_deviceId = deviceId;
	}

	
	public String getHost() {
		return _host;
	}
	
	public String getUser() {
		return _user;
	}

	
	public String getPassword() {
		return _password;
	}
	
	public String getExecutionId(){
		return _executionId;
	}
	
	public String getDeviceId(){
		return _deviceId;
	}

	/**
	 * Entry point for a listener thread; a failure to bind or accept is logged here and not
	 * rethrown, so the thread simply ends.
	 */
	@Override
	public void run() {
		try {
			listenOnSocket();
		} catch (IOException e) {
			System.out.println("Failed listening on port " + PORT);
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Blocks accepting connections until _stopped is set. stop closes the server socket, which
	 * wakes the blocked accept; acceptSocket then returns null and the loop rechecks the flag. The
	 * finally block closes the listener even when an accept error escapes.
	 */
	public void listenOnSocket() throws IOException {
 
		_serverSocket = createServerSocket();
		try {
			while (!_stopped){
				Socket socket = acceptSocket();
				if (socket != null) {
					addWorker(socket);
				}
			}
		}
		finally {
			if (_serverSocket != null) {
				System.out.println("Closing server socket");
				_serverSocket.close();
			}
		}
		
		System.out.println("Server socket run ended");
		
	}
	
	private ServerSocket createServerSocket() throws IOException {
		ServerSocket server;
		try {
			Set<String> sockets = CloseOnExec.sockets();
			// A backlog of 0 makes ServerSocket use its default queue length, and binding to the
			// loopback address keeps the port unreachable from other hosts. The set taken just
			// before this constructor is passed to markOpenedSince just after it, so the two calls
			// must bracket it.
			server = new ServerSocket(PORT, 0, InetAddress.getLoopbackAddress());
			CloseOnExec.markOpenedSince(sockets);
		} catch (IOException e) {
			System.out.println("Could not listen on port " + PORT);
			e.printStackTrace(System.out);
			throw e;
		}
		return server;
	}
	
	private Socket acceptSocket() throws IOException {
		Socket socket = null;
		try {
			socket = _serverSocket.accept();
			System.out.println("Accepted in server socket");
		} catch (IOException e) {
			String msg = e.getMessage();
			System.out.println("Accept socket failed: " + msg);
			// Only an exception whose message is exactly "socket closed", as raised when stop
			// closes the listener during accept, counts as a normal end and returns null. Any
			// other failure, including one with no message, is rethrown and ends listenOnSocket.
			if (msg == null || !msg.equals("socket closed")) {
				e.printStackTrace(System.out);
				throw e;
			}
		}
		return socket;
	}

	private void addWorker(Socket socket) {
		EclipseSocketWorker worker = new EclipseSocketWorker(socket, this);
		synchronized (_workers){
			_workers.add(worker);
		}
		
		_executer.execute(worker);
	}
	
	void removeWorker(EclipseSocketWorker worker) {
		synchronized (_workers){
			_workers.remove(worker);
		}
	}
	
	/**
	 * Sets the flag before closing the listener, so the accept loop sees it once accept is
	 * interrupted, and then stops every worker. Workers leaving through removeWorker wait on the
	 * same lock, so the set is not changed while it is iterated.
	 */
	public void stop() {
		System.out.println("Stopping server socket");
		_stopped = true;
		try {
			if (_serverSocket != null)
				_serverSocket.close();
		} catch (IOException e) {
			System.out.println("Failed to close server socket on port " + PORT);
			e.printStackTrace(System.out);
		}
		
		synchronized (_workers){
			for (EclipseSocketWorker worker : _workers){
				worker.stop();
			}
		}
	}
	
	/**
	 * Records only which launch is current; the map entry is created later, by the first
	 * setLaunchExecutionId call.
	 */
	public void addLaunchId(String launchId){
		synchronized (_launchExecutionIds){
			_lastLaunchId = launchId;
		}
	}
	
	/**
	 * Returns and forgets all execution ids gathered for the launch, or null when none were
	 * reported.
	 */
	public List<String> removeLaunchId(String launchId){
		synchronized (_launchExecutionIds){
			return _launchExecutionIds.remove(launchId);
		}
	}
	
	/**
	 * Appends to the list for the last launch id, creating the list on first use; ids reported
	 * before any addLaunchId are dropped. Example: addLaunchId("L1"), then
	 * setLaunchExecutionId("e1") and setLaunchExecutionId("e2"), makes removeLaunchId("L1") return
	 * [e1, e2].
	 */
	public void setLaunchExecutionId(String executionId){
		synchronized (_launchExecutionIds){
			if(_lastLaunchId != null){
				List<String> executionIds = _launchExecutionIds.get(_lastLaunchId);
			
				if(executionIds == null){
					executionIds = new LinkedList<String>();
					_launchExecutionIds.put(_lastLaunchId, executionIds);
				}
				
				executionIds.add(executionId);
			}
		}
	}
	
	/**
	 * Runs the listener on the calling thread with fixed values and returns only after stop or an
	 * accept failure.
	 */
	public static void main(String args[]) {
		EclipseServerSocket serverSocket = new EclipseServerSocket("host", "user", "password", "executionId");
		serverSocket.run();
	}

	
}
