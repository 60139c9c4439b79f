/*
 * Stand-in for the test cloud's web app, which can't be had here. A small HTTP server on
 * 127.0.0.1 serving under /nexperience/ the pages the plug-in's views open: the login pages
 * (login.jsp, np-cas/login) with doExternalLogin, dashboard.jsp and selenium.jsp. It checks the
 * credentials it was started with and shows on its pages what the plug-in's callbacks answered.
 *
 * Run: java stubs/CloudStandIn.java <port> <username> <password>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudStandIn {
	private static final String COOKIE = "STANDIN_SESSION";
	private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger executions = new AtomicInteger();
	private static String username;
	private static String password;

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		username = args[1];
		password = args[2];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/nexperience/", CloudStandIn::handle);
		server.start();
		System.out.println("Cloud stand-in on 127.0.0.1:" + port + " (HTTPS off), username " + username + ", password " + password);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/nexperience/".length());
		String query = exchange.getRequestURI().getRawQuery();
		String session = session(exchange);
		switch (path) {
		case "login.jsp":
		case "np-cas/login":
			send(exchange, 200, loginPage(path, query != null && query.contains("error=true")));
			break;
		case "doLogin":
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			boolean accepted = username.equals(form.get("username")) && password.equals(form.get("password"));
			System.out.println("login " + (accepted ? "accepted" : "refused") + " for " + form.get("username"));
			if (accepted) {
				String id = UUID.randomUUID().toString();
				sessions.add(id);
				exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/nexperience");
				redirect(exchange, "/nexperience/dashboard.jsp");
			} else {
				redirect(exchange, "/nexperience/" + form.get("loginPage") + "?error=true");
			}
			break;
		case "logout":
			sessions.remove(session);
			redirect(exchange, "/nexperience/np-cas/login");
			break;
		case "executionId":
			if (sessions.contains(session))
				send(exchange, 200, "execution-" + executions.incrementAndGet());
			else
				send(exchange, 403, "no session");
			break;
		case "dashboard.jsp":
		case "selenium.jsp":
			if (!sessions.contains(session)) {
				boolean internal = query != null && query.contains("forceInternalLogin=true");
				redirect(exchange, internal ? "/nexperience/login.jsp" : "/nexperience/np-cas/login");
			} else {
				send(exchange, 200, path.equals("dashboard.jsp") ? dashboardPage() : seleniumPage());
			}
			break;
		default:
			send(exchange, 200, page(path, "<p id='shown'>" + path + "</p>"));
		}
	}

	private static String loginPage(String path, boolean error) {
		return page("Login", (error ? "<p id='error' style='color:red'>Wrong username or password</p>" : "")
				+ "<form id='login' method='post' action='/nexperience/doLogin'>"
				+ "<input type='hidden' name='loginPage' value='" + path + "'>"
				+ "Username <input name='username'> Password <input name='password' type='password'>"
				+ "<button>Log in</button></form>"
				+ "<script>function doExternalLogin(user, password, remember) {"
				+ " var form = document.forms.login; form.username.value = user; form.password.value = password; form.submit(); }"
				+ "</script>");
	}

	private static String dashboardPage() {
		return page("Dashboard", "<p>In Eclipse: <span id='inEclipse'></span></p>"
				+ "<p>Container page: <span id='containerJsp'></span></p>"
				+ "<p><button onclick=\"openLinkInBrowserCallback(location.origin + '/nexperience/ExportDeviceDomApplication.form?device=1')\">Export device application</button>"
				+ " <button onclick=\"openLinkInBrowserCallback(location.origin + '/nexperience/help.jsp')\">Help</button></p>"
				+ "<script>window.onload = function() {"
				+ " document.getElementById('inEclipse').textContent = isInEclipsePluginCallback();"
				+ " document.getElementById('containerJsp').textContent = getContainerJspNameCallback(); };</script>");
	}

	private static String seleniumPage() {
		return page("Recording", "<p>Version compatible: <span id='version'></span></p>"
				+ "<p>In Eclipse: <span id='inEclipse'></span>; container page: <span id='containerJsp'></span>;"
				+ " container configuration: <span id='containerConfig'></span></p>"
				+ "<p>Execution id: <span id='executionId'></span> <button onclick='ready()'>Ready</button>"
				+ " <button onclick=\"logOutPluginCallback(); location = '/nexperience/logout'\">Log out</button></p>"
				+ "<p>Recording: <span id='recording'>off</span>; aborted playing: <span id='aborted'></span></p>"
				+ "<p><input id='line' size='40' value='driver.findElement(By.id(\"search\")).click();'>"
				+ " <button onclick=\"insertLineCallback(document.getElementById('line').value)\">Insert line</button>"
				+ " <button onclick=\"recordLineCallback(document.getElementById('line').value)\">Record line</button></p>"
				+ "<p><button onclick=\"openLinkInBrowserCallback(location.origin + '/nexperience/ExportDeviceNativeApplication.form?device=1')\">Export device application</button>"
				+ " <input id='remote' size='40' value='mobilecloud-remote://127.0.0.1/session/1'>"
				+ " <button onclick=\"startRemoteAccessCallback(document.getElementById('remote').value)\">Remote access</button></p>"
				+ "<script>"
				+ "function show(id, value) { document.getElementById(id).textContent = value; }"
				+ "function beginRecording() { show('recording', 'on'); }"
				+ "function endRecording() { show('recording', 'off'); }"
				+ "function abortPlaying(id) { show('aborted', id); }"
				+ "function ready() { var request = new XMLHttpRequest(); request.open('POST', '/nexperience/executionId', false);"
				+ " request.send(); show('executionId', request.responseText); readyToRunPluginCallback(request.responseText); }"
				+ "window.onload = function() {"
				+ " show('inEclipse', isInEclipsePluginCallback()); show('containerJsp', getContainerJspNameCallback());"
				+ " show('containerConfig', getApplicationContainerConfigurationCallback());"
				+ " var compatible = checkVersionCompatibilityCallback(7.5, 7.0); show('version', compatible);"
				+ " if (compatible) ready(); };</script>");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>" + title
				+ " (cloud stand-in)</h3>" + body + "</body></html>";
	}

	private static String session(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null)
			for (String cookie : cookies.split(";\\s*"))
				if (cookie.startsWith(COOKIE + "="))
					return cookie.substring(COOKIE.length() + 1);
		return "";
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> values = new HashMap<>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().add("Location", location);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
