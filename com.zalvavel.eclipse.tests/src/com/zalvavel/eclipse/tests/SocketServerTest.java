package com.zalvavel.eclipse.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalvavel.eclipse.startup.EclipseServerSocket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

/** Job 7: the local socket server for test scripts. */
public class SocketServerTest {

	/** Connects to 127.0.0.1:3287 once the server listens. */
	static Socket connect() throws Exception {
		// Retries a refused connection every 100 ms; the 52nd refusal, after about five seconds,
		// is rethrown.
		for (int i = 0;; i++) {
			try {
				return new Socket("127.0.0.1", 3287);
			} catch (java.net.ConnectException e) {
				if (i > 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	static String ask(String request) throws Exception {
		try (Socket socket = connect()) {
			// A server that never answers makes readLine throw after five seconds instead of
			// hanging.
			socket.setSoTimeout(5000);
			new PrintWriter(socket.getOutputStream(), true).println(request);
			// Only the first line of the reply is returned, or null if the server closes without
			// answering.
			return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		}
	}

	@Test
	public void answersEachRequestAndTiesTheExecutionIdToTheLastLaunch() throws Exception {
		EclipseServerSocket server = new EclipseServerSocket("cloud.test", "alice", "s3cret", "exec-1");
		new Thread(server).start();
		try (Socket socket = connect()) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// This is sent before any launch id exists, and the final assertion shows it is not
			// kept.
			out.println("setExecutionId before-any-launch");
			out.println("getHost");
			assertEquals("cloud.test", in.readLine());
			server.addLaunchId("launch-1");
			out.println("getUser");
			assertEquals("alice", in.readLine());
			out.println("getPassword");
			assertEquals("s3cret", in.readLine());
			out.println("setExecutionId exec-9");
			out.println("getExecutionId");
			// getExecutionId keeps answering the id passed to the constructor, whatever
			// setExecutionId sent.
			assertEquals("exec-1", in.readLine());
		} finally {
			server.stop();
		}
		// removeLaunchId returns the ids sent after that launch id was added, and null for an id
		// that has already been removed.
		assertEquals(Arrays.asList("exec-9"), server.removeLaunchId("launch-1"));
		assertNull(server.removeLaunchId("launch-1"));
	}

	@Test
	public void stopWorksWhenTheServerNeverListened() {
		new EclipseServerSocket("cloud.test", "alice", "s3cret", "exec-1").stop();
	}
}
