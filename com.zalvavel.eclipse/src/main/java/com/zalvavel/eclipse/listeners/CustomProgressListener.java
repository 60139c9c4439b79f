/*
 * Browser progress listener that, on each finished page load, logs in once on a login page and
 * then moves the browser on to the page named by jspFileName. A login URL triggers doExternalLogin
 * through JavaScript using the stored credentials, guarded by triedToLogin so that the login is
 * attempted only once. A selenium.jsp or dashboard.jsp URL is treated as the post-login redirect:
 * the listener either detaches at once or first loads the target page and then detaches. reset
 * re-arms the login attempt.
 */
package com.zalvavel.eclipse.listeners;

import com.zalvavel.eclipse.pages.MobileCloudPreferenceStore;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;

public class CustomProgressListener implements ProgressListener {
	
	
	/**
	 * Page name appended to the stored base URL; the caller sets it before loads complete.
	 */
	public String jspFileName;
	public Boolean triedToLogin = false;
		
	@Override
	public void changed(ProgressEvent event) {
	}

	@Override
	public void completed(ProgressEvent event) {
		System.out.println("Page loaded");
		Object source = event.getSource();
		if (source instanceof Browser)
		{
			String currentUrl = ((Browser)source).getUrl();
			if (currentUrl.contains("np-cas/login") || currentUrl.contains("login.jsp"))
			{
				if (!triedToLogin)
				{
					String username = MobileCloudPreferenceStore.getUsername();
					String password = MobileCloudPreferenceStore.getPassword();
					// Both values are escaped because they are placed inside single-quoted
					// JavaScript string literals.
					Boolean result = ((Browser)source).execute("doExternalLogin('"+escapeJs(username)+"','"+escapeJs(password)+"',false);");
					System.out.println("CustomProgressListener.completed() : currentUrl="+currentUrl+" doExternalLogin('"+username+"','*****',false) returns "+result + toString());
					triedToLogin = true;
				}
			}
			else if (currentUrl.contains("selenium.jsp") || currentUrl.contains("dashboard.jsp"))
			{
				//assuming that this is a URL redirection
				if (currentUrl.contains(jspFileName))
				{
					remove((Browser)source, currentUrl);
				}
				else
				{
					String url = MobileCloudPreferenceStore.getURL() + jspFileName;
					System.out.println("CustomProgressListener.completed() : currentUrl="+currentUrl+" setUrl() : "+url + toString());
					((Browser)source).setUrl(url);
					// The listener detaches right after setUrl, so the load of the target page is
					// not handled here.
					remove((Browser)source, currentUrl);
				}
			}
		}
	}
	
	public void reset()
	{
		triedToLogin = false;
	}
	
	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value)
	{
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private void remove(Browser browser, String curUrl)
	{
		browser.removeProgressListener(this);
		System.out.println("CustomProgressListener.remove() : currentUrl="+curUrl + toString() +" removeProgressListener");
		triedToLogin = false;
	}
	@Override
	public String toString() {
		return " jspFileName="+jspFileName+" triedToLogin="+triedToLogin;
	}
}
