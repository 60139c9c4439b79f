/*
 * Tests the dashboard view, and the browser view it opens, against the local cloud process from
 * useStandIn, whose output lines logins counts. Each test shows a view, waits with the event loop
 * running until the page reaches the expected state, and inspects the view's Browser and private
 * widgets by reflection. One test checks that CustomProgressListener.completed returns within a
 * second. After each test both views are hidden.
 */
package com.zalvavel.eclipse.tests;

import static com.zalvavel.eclipse.tests.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvavel.eclipse.listeners.CustomProgressListener;
import com.zalvavel.eclipse.views.MobileCloudBrowserView;
import com.zalvavel.eclipse.views.MobileCloudDashboardView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.junit.After;
import org.junit.Test;

/** Jobs 3 and 4: the dashboard view against the cloud stand-in, and the browser view it opens. */
public class ViewsTest {

	@After
	public void closeViews() {
		// Hides both views, so every test starts with neither view open.
		for (String id : new String[] { MobileCloudDashboardView.ID, MobileCloudBrowserView.ID }) {
			IViewPart view = page().findView(id);
			if (view != null)
				page().hideView(view);
		}
	}

	private static long logins(String outcome) {
		synchronized (standInOutput) {
			// Counts lines of the form "login accepted for demo". The reader thread appends to the
			// list at the same time, so the list is read under its lock.
			return standInOutput.stream().filter(line -> line.equals("login " + outcome + " for " + USER)).count();
		}
	}

	@Test
	public void dashboardLogsInByItselfAndOpensExportLinksInTheBrowserView() throws Exception {
		useStandIn(PASSWORD);
		// Clears the browser sessions so the dashboard must log in again, which is why the
		// accepted count has to rise by exactly one.
		Browser.clearSessions();
		long accepted = logins("accepted");
		Browser browser = browser(page().showView(MobileCloudDashboardView.ID));
		// String.valueOf turns a null location, seen while the page loads, into "null", so
		// endsWith never meets null.
		waitUntil("the dashboard", 60, () -> String.valueOf(location(browser)).endsWith("/nexperience/dashboard.jsp?autoWatch=true&container=eclipse")
				&& "true".equals(text(browser, "inEclipse")));
		assertEquals("dashboard.jsp?autoWatch=true&container=eclipse", text(browser, "containerJsp"));
		assertEquals(accepted + 1, logins("accepted"));

		click(browser, "Export device application");
		waitUntil("the browser view", 30, () -> page().findView(MobileCloudBrowserView.ID) != null);
		MobileCloudBrowserView view = (MobileCloudBrowserView) page().findView(MobileCloudBrowserView.ID);
		StyledText notice = (StyledText) field(view, "topLabel");
		Text url = (Text) field(view, "topUrl");
		assertTrue(notice.getVisible() && url.getVisible());
		// The notice's first character must be drawn bold.
		assertEquals(SWT.BOLD, notice.getStyleRangeAtOffset(0).fontStyle);
		assertEquals("http://" + cloud() + "/nexperience/ExportDeviceDomApplication.form?device=1", url.getText());

		view.loadURL("http://" + cloud() + "/nexperience/help.jsp");
		// Loading a URL directly hides the notice and the URL field and empties the field.
		assertFalse(notice.getVisible() || url.getVisible());
		assertEquals("", url.getText());
	}

	@Test
	public void aCompletedPageLoadDoesNotHoldTheWorkbench() {
		Browser browser = new Browser(page().getWorkbenchWindow().getShell(), SWT.NONE);
		long start = System.currentTimeMillis();
		// Calls completed directly on a fresh event, outside any real page load, and measures only
		// how long it holds the UI thread.
		new CustomProgressListener().completed(new ProgressEvent(browser));
		browser.dispose();
		assertTrue(System.currentTimeMillis() - start < 1000);
	}

	@Test
	public void aWrongPasswordStaysOnTheLoginPageWithoutASecondTry() throws Exception {
		useStandIn("wrong");
		Browser.clearSessions();
		long refused = logins("refused");
		Browser browser = browser(page().showView(MobileCloudDashboardView.ID));
		waitUntil("the login error", 60, () -> "Wrong username or password".equals(text(browser, "error")));
		// Five more seconds of event processing leave time for any retry, which would raise the
		// refused count above one.
		spin(5000);
		assertEquals(refused + 1, logins("refused"));
		// After the error has shown, the browser is still on the login page.
		assertTrue(location(browser).contains("/nexperience/np-cas/login"));
	}
}
