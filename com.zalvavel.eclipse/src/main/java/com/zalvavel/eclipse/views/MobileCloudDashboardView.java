/*
 * Shows the cloud dashboard page in an embedded browser and lets that page call back into Eclipse
 * through three JavaScript functions. createPartControl registers a preference listener, builds
 * the browser and loads a URL assembled from the preference store. A later change to the watched
 * preference key reloads the page. When the page calls openLinkInBrowserCallback, the link opens
 * in the browser view defined alongside, and dispose unregisters the preference listener.
 */
package com.zalvavel.eclipse.views;

import com.zalvavel.eclipse.Activator;
import com.zalvavel.eclipse.listeners.CustomProgressListener;
import com.zalvavel.eclipse.pages.MobileCloudPreferenceStore;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class MobileCloudDashboardView extends ViewPart {
	public static final String ID = "com.zalvavel.eclipse.views.MobileCloudDashboardView";
	private static final String DASHBOARD_URL = "dashboard.jsp?autoWatch=true&container=eclipse";
	private CustomProgressListener progressListener = new CustomProgressListener();
	private Composite parentComposite;
	private Browser browser;
	
	private IPropertyChangeListener prefChangeListener = new IPropertyChangeListener(){
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty() == MobileCloudPreferenceStore.MODIFIED_PREF_KEY){	
				loadURL();
			}
		}
	};
	
	private KeyListener keyListener = new KeyAdapter() {
		/**
		 * Override KeyPressed event and suppress the F5 key (page refresh).
		 */
	   public void keyPressed(KeyEvent e) {
		   if(e.keyCode == SWT.F5) {
			   e.doit = false;
		   }
	   }
	};

	public MobileCloudDashboardView() {
		// The progress listener is given the dashboard page name before any load happens.
		this.progressListener.jspFileName = DASHBOARD_URL;
	}

	public void createPartControl(Composite parent) {
		this.parentComposite = parent;
		
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(prefChangeListener);
		
		//init  browser
		initBrowser();
		
		//fill URL in browser
		loadURL();
	}
	
	private void initBrowser() {
		browser = new Browser(parentComposite, SWT.NONE);
		
		//Add browser functions for js
		new DashboardBrowserFunction(browser, "isInEclipsePluginCallback");
		new DashboardBrowserFunction(browser, "getContainerJspNameCallback");
		new DashboardBrowserFunction(browser, "openLinkInBrowserCallback");
		
		browser.addKeyListener(keyListener);
		
		//Add Empty Context menu to avoid default browser context menu
		hookContextMenu();
	}
	
	
	private void loadURL() {
		// DASHBOARD_URL already contains a query string, which is why "&" rather than a fresh "?"
		// is passed for the added parameters.
		String newURL = MobileCloudPreferenceStore.getURL() + DASHBOARD_URL + MobileCloudPreferenceStore.getURLParameters("&"); 
		
		if (!newURL.isEmpty()){
			// A disposed browser is rebuilt with its callbacks and menu, and the parent is laid
			// out again so that the new control gets space.
			if (browser.isDisposed()){
				initBrowser();
				parentComposite.layout(true);				
			}
			
			// Removing the listener before re-adding it keeps it registered once, however often
			// the URL reloads, and it is reset while detached.
			browser.removeProgressListener(progressListener);
			progressListener.reset();
			browser.addProgressListener(progressListener);
						
			System.out.println("MobileCloudDashboardView.loadURL() :" + newURL);
			browser.setUrl(newURL);
		}
	}
	
	private void hookContextMenu() {
	    MenuManager menuMgr = new MenuManager();
	    // All items are removed each time the menu shows and none are added, so the browser's own
	    // context menu is replaced by an empty one.
	    menuMgr.setRemoveAllWhenShown(true);
	    
	    Menu menu = menuMgr.createContextMenu(browser.getParent());
	    browser.setMenu(menu);
	}
	
	public void setFocus() {
	}
	
	@Override
	public void dispose() {
		Activator.getDefault().getPreferenceStore().removePropertyChangeListener(prefChangeListener);
				
		if (!browser.isDisposed()){
			browser.removeKeyListener(keyListener);		
		}
		super.dispose();
	}

	/**
	 * The handler function for openLinkInBrowserCallback calls.
	 * This function is for opening a passed URL in the plug-in web browser view.
	 * @param args - callback arguments; the first one is the URL to open.
	 */
	private void openLinkInBrowserHandler (Object[] args) {		
		// The first callback argument must be a String URL. showView opens or activates the
		// browser view before the load, and any failure, such as a bad argument or no active page,
		// is only printed.
		String linkToOpen = (String)args[0];		
		try {
			MobileCloudBrowserView viewPart = (MobileCloudBrowserView)PlatformUI.getWorkbench().
				getActiveWorkbenchWindow().getActivePage().showView(MobileCloudBrowserView.ID);
			viewPart.loadURL(linkToOpen);
		}
		
		catch (Exception e) {
			System.out.print(e);
		}
		
		
	}
	
	/**
	 * Each instance is exposed to the page's JavaScript under its name, and function dispatches on
	 * that name. It returns the JSP name, true for the plug-in check, or an empty string after
	 * opening a link.
	 */
	class DashboardBrowserFunction extends BrowserFunction {
		Browser browser = null;
		String functionName = null;
	    public DashboardBrowserFunction (Browser browser, String name) {
	        super(browser, name);
	        this.browser = browser;
	        this.functionName = name;
	    }
	    public Object function (Object[] arguments) {
	    	if (functionName == "getContainerJspNameCallback") { 
	    		return DASHBOARD_URL; 
	    	}  else if (functionName == "isInEclipsePluginCallback") { 
	    		return true; 
	    	} else if (functionName == "openLinkInBrowserCallback") {
	    		openLinkInBrowserHandler(arguments);
	    	}
	    	
	    	return "";
	    }	    
	}
}
