package com.zalvavel.eclipse.tests;

import static org.junit.Assert.fail;

import com.zalvavel.eclipse.pages.MobileCloudPreferenceStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** Helpers shared by the tests: the cloud stand-in, waiting on the UI thread, widget lookups. */
public class TestSupport {
	public static final String USER = "demo";
	public static final String PASSWORD = "stand-in-secret";

	private static Process standIn;
	private static int port;
	public static final List<String> standInOutput = new ArrayList<>();

	/** Starts stubs/CloudStandIn.java once and points the login settings at it. */
	public static synchronized void useStandIn(String password) throws Exception {
		if (standIn == null) {
			try (ServerSocket free = new ServerSocket(0)) {
				port = free.getLocalPort();
			}
			File java = new File(System.getProperty("java.home"), "bin/java");
			File source = new File(System.getProperty("user.dir"), "../stubs/CloudStandIn.java");
			standIn = new ProcessBuilder(java.getPath(), source.getPath(), "" + port, USER, PASSWORD)
					.redirectErrorStream(true).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
			standInOutput.add(out.readLine());
			Thread reader = new Thread(() -> {
				try {
					for (String line; (line = out.readLine()) != null;)
						synchronized (standInOutput) {
							standInOutput.add(line);
						}
				} catch (Exception e) {
				}
			});
			reader.setDaemon(true);
			reader.start();
			Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
		}
		MobileCloudPreferenceStore.store("127.0.0.1:" + port, USER, password, false);
		MobileCloudPreferenceStore.store(false);
	}

	public static String cloud() {
		return "127.0.0.1:" + port;
	}

	/** Runs the event loop until the condition holds, failing after the given seconds. */
	public static void waitUntil(String what, int seconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		Display display = Display.getCurrent();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> {});
				display.sleep();
			}
		}
	}

	public static void spin(int millis) {
		long end = System.currentTimeMillis() + millis;
		waitUntil("time", millis / 1000 + 5, () -> System.currentTimeMillis() >= end);
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public static Browser browser(Object view) throws Exception {
		return (Browser) field(view, "browser");
	}

	/** Text of the element with this id on the browser's page, or null. */
	public static String text(Browser browser, String id) {
		return evaluate(browser, "var e = document.getElementById('" + id + "'); return e ? e.textContent : null;");
	}

	/** The address of the document the browser shows now, or null. */
	public static String location(Browser browser) {
		return evaluate(browser, "return location.href;");
	}

	private static String evaluate(Browser browser, String script) {
		try {
			return (String) browser.evaluate(script);
		} catch (SWTException e) {
			return null; // the page is still loading
		}
	}

	/** Clicks the page's button with this label after the current call returns. */
	public static void click(Browser browser, String label) {
		browser.execute("setTimeout(function() { Array.prototype.slice.call(document.querySelectorAll('button'))"
				+ ".filter(function(b) { return b.textContent == '" + label + "'; })[0].click(); }, 0);");
	}

	public static Object field(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	public static void call(Object target, Class<?> declaring, String name) throws Exception {
		Method method = declaring.getDeclaredMethod(name);
		method.setAccessible(true);
		method.invoke(target);
	}

	/** All controls of this type below the given one, in creation order. */
	public static <T extends Control> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(find(child, type));
		return found;
	}
}
