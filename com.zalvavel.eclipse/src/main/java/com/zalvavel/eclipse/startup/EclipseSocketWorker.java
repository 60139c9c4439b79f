/*
 * Handles one client connection with a line-based protocol in which each received line is a
 * command. The four get commands are each answered with one line holding the matching value from
 * the owning EclipseSocketServer, while setExecutionId passes its argument to setLaunchExecutionId
 * and sends no reply. The loop ends when the client closes the stream, when stop is called, or on
 * an I/O error. In each case the socket is closed and the worker deregisters itself from the
 * server.
 */
package com.zalvavel.eclipse.startup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class EclipseSocketWorker implements Runnable {
	
	private static final String GET_HOST = "getHost";
	private static final String GET_USER = "getUser";
	private static final String GET_PASSWORD = "getPassword";
	private static final String GET_EXECUTION_ID = "getExecutionId";
	private static final String SET_EXECUTION_ID = "setExecutionId";
	
	private static final String CONNECTION_RESET_MSG = "Connection reset";

	private Socket   _socket;
	private EclipseServerSocket _serverSocket;
	private boolean  _stopped = false;
	
	public EclipseSocketWorker(Socket socket, EclipseServerSocket serverSocket) {
		_socket = socket;
		_serverSocket = serverSocket;
	}

	@Override
	public void run() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(_socket.getInputStream()));
			// Auto-flush is on, so each println reply reaches the client at once; a null value is
			// sent as the text "null".
			PrintWriter out = new PrintWriter(_socket.getOutputStream(), true);
			
		    while (!_stopped) {
			    String request = in.readLine();
			    if (request != null) {
			    	// The checks below are independent ifs, so a line matching no command is only
			    	// logged.
			    	System.out.println("Got request " + request);
			    	
			    	if (request.equals(GET_HOST)) {
			    		out.println(_serverSocket.getHost());
			    	}
			    	if (request.equals(GET_USER)) {
			    		out.println(_serverSocket.getUser());
			    	}
			    	if (request.equals(GET_PASSWORD)) {
			    		out.println(_serverSocket.getPassword());
			    	}
			    	if (request.equals(GET_EXECUTION_ID)){
			    		out.println(_serverSocket.getExecutionId());
			    	}
			    	if (request.startsWith(SET_EXECUTION_ID)){
			    		// Skips the command name and one separator character, so "setExecutionId
			    		// 42" passes "42"; the line must therefore be longer than the command name
			    		// itself.
			    		String executionId = request.substring(SET_EXECUTION_ID.length() + 1);
			    		_serverSocket.setLaunchExecutionId(executionId);
			    	}
			    }
			    else {
			    	// readLine returns null at end of stream, which means the client closed its
			    	// side.
			    	_stopped = true;
			    	System.out.println("Closing socket worker since client closed connection");
			    }
		    }
		}
		catch(IOException e) {
			String msg = e.getMessage();
			System.out.println("Failed reading request - " + msg);
			// A reset by the client is routine, so only its message is logged, while other errors
			// also print the trace. Closing the socket from stop also lands here, because the
			// blocked readLine then throws.
			if (!CONNECTION_RESET_MSG.equals(msg)) {
				e.printStackTrace(System.out);
			}
		}
		finally {
			close();
			_serverSocket.removeWorker(this);
		}
		
		System.out.println("Socket worker run ended");
	}

	/**
	 * Called by the server from another thread. Closing the socket is what interrupts a blocked
	 * readLine, since the flag alone is checked only between lines.
	 */
	public void stop()
	{
		System.out.println("Stopping socket worker");
		_stopped = true;
		close();
	}

	private void close() {
		try {
			_socket.close();
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
	}
	
	
}
