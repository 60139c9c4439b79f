import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Client of the IDE plug-in's local socket server: one request line, one answer line.
 */
public class PerfectoLabUtils {
	private static final String HOST = "127.0.0.1";
	private static final int PORT = 3287;

	/** Sends getHost, getUser, getPassword or getExecutionId and returns the answer. */
	public static String request(String request) throws IOException {
		try (Socket socket = new Socket(HOST, PORT)) {
			new PrintWriter(socket.getOutputStream(), true).println(request);
			return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		}
	}

	/** Ties the execution id to this run, so the IDE aborts its playing when the run fails. */
	public static void setExecutionId(String executionId) throws IOException {
		try (Socket socket = new Socket(HOST, PORT)) {
			new PrintWriter(socket.getOutputStream(), true).println("setExecutionId " + executionId);
		}
	}

	/** Opens a remote WebDriver session on the cloud with the IDE's settings and execution id. */
	public static RemoteWebDriver createDriver(DesiredCapabilities capabilities) throws IOException {
		String executionId = request("getExecutionId");
		setExecutionId(executionId);
		capabilities.setCapability("mobilecloud:user", request("getUser"));
		capabilities.setCapability("mobilecloud:password", request("getPassword"));
		capabilities.setCapability("mobilecloud:executionId", executionId);
		return new RemoteWebDriver(WindTunnelUtils.hubUrl(request("getHost")), capabilities);
	}
}
