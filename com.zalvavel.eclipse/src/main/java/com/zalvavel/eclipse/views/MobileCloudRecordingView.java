/*
 * Hosts a web page in an SWT Browser inside an Eclipse view and connects it to the workbench. The
 * page calls Java through named browser functions that insert recorded lines at the caret of the
 * active text editor, start or stop a server socket for an execution, check versions and open
 * links. Java calls back into the page with scripts such as beginRecording and abortPlaying.
 * Preference changes reload the page after logging out. Debug launch events link launch timestamps
 * to execution IDs held by the server socket, so a failing launch aborts its playback; listeners
 * are added in createPartControl and removed in dispose.
 */
package com.zalvavel.eclipse.views;

import com.zalvavel.eclipse.Activator;
import com.zalvavel.eclipse.handlers.RecordHandler;
import com.zalvavel.eclipse.listeners.CustomProgressListener;
import com.zalvavel.eclipse.listeners.PartListener;
import com.zalvavel.eclipse.pages.MobileCloudPreferenceStore;
import com.zalvavel.eclipse.startup.EclipseServerSocket;
import com.zalvavel.eclipse.util.MobileCloudUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.Executors;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class MobileCloudRecordingView extends ViewPart {

	/**
	 * Identifier under which the workbench knows this view.
	 */
	public static final String ID = "com.zalvavel.eclipse.views.MobileCloudRecordingView"; //$NON-NLS-1$

	/**
	 * Page path appended to the preference base URL; it is also returned to the page by
	 * getContainerJspNameCallback and given to the progress listener.
	 */
	private static final String SELENIUM_URL = "selenium.jsp?container=eclipse";
	/**
	 * Version of this plugin, compared with the page's required plugin version in
	 * checkVersionCompatibilityHandler.
	 */
	private static double COMPATIBILITY_VERSION = 7.0;
	/**
	 * Lowest page version accepted by checkVersionCompatibilityHandler.
	 */
	private static double REQUIRED_WEB_APP_VERSION = 6.0;

	private Composite parentComposite;
	private Browser browser;
	/**
	 * Set per execution by initExecutor and cleared by releaseExecutor; it is null while no page
	 * session is ready, so each user checks for null.
	 */
	private EclipseServerSocket serverSocket;

	private IPartListener2 partListener = new PartListener();

	/**
	 * Reset and re-registered on each load so it follows only the current page load.
	 */
	private CustomProgressListener progressListener = new CustomProgressListener();

	/** Property change listener to detect when preferences are changed */
	private IPropertyChangeListener prefChangeListener = new IPropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent event) {
			// Only the MODIFIED_PREF_KEY property triggers a reload; other preference events are
			// ignored.
			if (event.getProperty() == MobileCloudPreferenceStore.MODIFIED_PREF_KEY) {
				loadURL();
			}
		}
	};

	private KeyListener keyListener = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {

			if (e.keyCode == SWT.F5) {
				// Clearing doit cancels the F5 key event so the browser doesn't act on it.
				e.doit = false;
			}
		}
	};

	/**
	 * Launch listener to detect failing tests and abort their playback in the
	 * browser
	 */
	private ILaunchesListener2 launchListener = new ILaunchesListener2() {

		@Override
		public void launchesTerminated(ILaunch[] launches) {
			System.out.println("launchesTerminated() called");
			printToDebugConsole("launchesTerminated() called");
			for (final ILaunch launch : launches) {
				printToDebugConsole("launchesTerminated(): launches.length="
						+ launches.length);
				// Only the first process of each launch is examined; a launch with no processes is
				// skipped.
				if (launch.getProcesses().length > 0) {
					final IProcess process = launch.getProcesses()[0];
					try {
						// getExitValue throws DebugException for a process that hasn't terminated,
						// which the catch below logs.
						if (process.getExitValue() != 0) {
							printToDebugConsole("launchesTerminated(): process.getExitValue(): value= "
									+ process.getExitValue());
							// The browser must be used on the UI thread, so abortPlaying is posted
							// to the display rather than run on the thread delivering launch
							// events.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									// The launch timestamp attribute serves as the launch ID, the
									// same key registered in launchesAdded.
									String launchId = launch
											.getAttribute("org.eclipse.debug.core.launch.timestamp");
									System.out
											.println("launchesTerminated(): launchId="
													+ launchId);
									printToDebugConsole("launchesTerminated(): launchId="
											+ launchId);
									abortPlaying(launchId);
								}
							});
						}
					} catch (DebugException e) {
						e.printStackTrace();
						printToDebugConsole("launchesTerminated(): DebugException message="
								+ e.getMessage());
					}
				}
			}

		}

		@Override
		public void launchesAdded(ILaunch[] launches) {
			// Only the first launch of the batch is registered with the server socket.
			if (launches.length > 0) {
				ILaunch launch = launches[0];
				String launchId = launch
						.getAttribute("org.eclipse.debug.core.launch.timestamp");
				System.out.println("launchesAdded(): launchId=" + launchId);
				printToDebugConsole("launchesAdded(): launchId=" + launchId);
				// The field is read once into a local so a releaseExecutor that nulls it between
				// the check and the call can't cause a NullPointerException.
				EclipseServerSocket socket = serverSocket;
				if (socket != null) {
					socket.addLaunchId(launchId);
				}
			}
		}

		@Override
		public void launchesChanged(ILaunch[] launches) {
			printToDebugConsole("launchesChanged()");
		}

		@Override
		public void launchesRemoved(ILaunch[] launches) {
			printToDebugConsole("launchesRemoved()");
		}
	};

	public MobileCloudRecordingView() {
		// The listener needs the page name before the first load.
		progressListener.jspFileName = SELENIUM_URL;

		// Does nothing unless allowDebugConsole is true.
		initDebugConsole();
	}

	/**
	 * Registers the part and preference listeners, builds the browser and loads the page, then
	 * starts listening to launches; dispose removes each of these.
	 */
	@Override
	public void createPartControl(Composite parent) {
		this.parentComposite = parent;

		getSite().getWorkbenchWindow().getPartService()
				.addPartListener(partListener);

		Activator.getDefault().getPreferenceStore()
				.addPropertyChangeListener(prefChangeListener);

		initBrowser();
		loadURL();

		ILaunchManager launchManager = DebugPlugin.getDefault()
				.getLaunchManager();
		launchManager.addLaunchListener(launchListener);
	}

	/**
	 * Creates the browser and binds each callback name as a global function the page can call,
	 * dispatched by name in RecordingBrowserFunction.function. loadURL calls it again when the
	 * browser was disposed.
	 */
	private void initBrowser() {

		this.browser = new Browser(parentComposite, SWT.NONE);

		new RecordingBrowserFunction(browser, "recordLineCallback");
		new RecordingBrowserFunction(browser, "insertLineCallback");
		new RecordingBrowserFunction(browser, "readyToRunPluginCallback");
		new RecordingBrowserFunction(browser, "logOutPluginCallback");
		new RecordingBrowserFunction(browser, "isInEclipsePluginCallback");
		new RecordingBrowserFunction(browser, "getContainerJspNameCallback");
		new RecordingBrowserFunction(browser,
				"checkVersionCompatibilityCallback");
		new RecordingBrowserFunction(browser, "openLinkInBrowserCallback");
		new RecordingBrowserFunction(browser, "startRemoteAccessCallback");
		new RecordingBrowserFunction(browser,
				"getApplicationContainerConfigurationCallback");

		browser.addKeyListener(keyListener);

		hookContextMenu();

	}

	private void loadURL() {

		// The URL joins the preference base URL, SELENIUM_URL and the extra parameters that
		// getURLParameters builds with "&".
		String newURL = MobileCloudPreferenceStore.getURL() + SELENIUM_URL
				+ MobileCloudPreferenceStore.getURLParameters("&");

		if (!newURL.isEmpty()) {
			logOutHandler(); // reset the session state
			// A disposed browser widget is rebuilt and the parent laid out again so the new widget
			// gets a size.
			if (browser.isDisposed()) {
				initBrowser();
				parentComposite.layout(true);
			}
			// Removing before adding keeps the listener registered once across repeated loads.
			browser.removeProgressListener(progressListener);
			progressListener.reset();
			browser.addProgressListener(progressListener);
			System.out
					.println("MobileCloudRecordingView.loadURL() : " + newURL);
			browser.setUrl(newURL);
		}
	}

	/**
	 * setRemoveAllWhenShown empties the menu each time it opens and nothing refills it here, so
	 * the browser shows this empty menu in place of its own.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager();
		menuMgr.setRemoveAllWhenShown(true);

		Menu menu = menuMgr.createContextMenu(browser.getParent());
		browser.setMenu(menu);
	}

	/**
	 * A true argument sends endRecording and false sends beginRecording, queued through
	 * executeLater; nothing is sent once the browser is disposed.
	 */
	public void toggleRecording(Boolean recording) {
		if (!browser.isDisposed()) {
			String script = recording ? "endRecording();" : "beginRecording();";
			executeLater(script);
		}
	}

	/**
	 * Runs the script once the current callback has returned: a page blocked in a
	 * BrowserFunction call can't run a script before that.
	 */
	private void executeLater(final String script) {
		browser.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The browser may be disposed between posting and running.
				if (!browser.isDisposed())
					browser.execute(script);
			}
		});
	}

	/**
	 * Takes the execution IDs that the server socket had linked to the launch, removing them, and
	 * tells the page to abort each one. With no socket, or no IDs for that launch, nothing is
	 * sent; it runs on the UI thread.
	 */
	public void abortPlaying(String launchId) {
		if (!browser.isDisposed()) {
			List<String> executionIds = serverSocket != null ? serverSocket
					.removeLaunchId(launchId) : null;
			System.out.println("abortPlaying(): launchId=" + launchId
					+ "  executionIds=" + executionIds);
			printToDebugConsole("abortPlaying(): launchId=" + launchId
					+ "  executionIds=" + executionIds);
			if (executionIds != null) {
				for (String executionId : executionIds) {
					// Each execution ID is placed between single quotes inside the script.
					browser.execute("abortPlaying('" + executionId + "');");
				}
			}
		}

	}

	@Override
	public void setFocus() {

	}

	/**
	 * Stops the server socket, then removes every listener added in createPartControl; the key
	 * listener is removed only while the browser widget still exists.
	 */
	@Override
	public void dispose() {
		releaseExecutor();
		getSite().getWorkbenchWindow().getPartService()
				.removePartListener(partListener);

		Activator.getDefault().getPreferenceStore()
				.removePropertyChangeListener(prefChangeListener);

		if (!browser.isDisposed()) {
			browser.removeKeyListener(keyListener);
		}

		ILaunchManager launchManager = DebugPlugin.getDefault()
				.getLaunchManager();
		launchManager.removeLaunchListener(launchListener);

		super.dispose();
	}

	/**
	 * Stops any previous socket first so only one runs, then builds a new one from the stored
	 * cloud and credentials for this execution ID and runs it on a new cached thread pool until
	 * stop is called.
	 */
	private void initExecutor(String executionId) {
		releaseExecutor();
		serverSocket = new EclipseServerSocket(
				MobileCloudPreferenceStore.getCloud(),
				MobileCloudPreferenceStore.getUsername(),
				MobileCloudPreferenceStore.getPassword(), executionId);
		Executors.newCachedThreadPool().execute(serverSocket);
	}

	/**
	 * Stops and forgets the socket; with no socket it does nothing.
	 */
	private void releaseExecutor() {
		if (serverSocket != null) {
			serverSocket.stop();
			serverSocket = null;
		}
	}
	
	/**
	 * Update the browser's recording mode according to the current state of the
	 * Record button
	 */
	private void updateRecording() {
		// Mirrors the Record button: true sends beginRecording, false sends endRecording.
		boolean isRecordingMode = RecordHandler.isRecordingMode();

		String script = isRecordingMode ? "beginRecording();"
				: "endRecording();";
		executeLater(script);

	}

	/**
	 * One instance per callback name; the page calls the function by that name and function()
	 * dispatches on it. Values returned go back to the page's JavaScript, and a call without a
	 * specific result returns an empty string.
	 */
	class RecordingBrowserFunction extends BrowserFunction {

		/**
		 * Shadows the outer browser field with the widget passed at creation.
		 */
		Browser browser = null;
		String functionName = null;

		public RecordingBrowserFunction(Browser browser, String name) {
			super(browser, name);
			this.browser = browser;
			this.functionName = name;
		}

		@Override
		public Object function(Object[] arguments) {

			// This test stands apart from the chain below, so a recordLineCallback call runs
			// recordLineHandler and then falls through to return an empty string.
			if (functionName == "recordLineCallback") {
				recordLineHandler(arguments);
			}

			if (functionName == "insertLineCallback") {
				insertLineHandler(arguments);
			} else if (functionName == "readyToRunPluginCallback") {
				readyToRunHandler((String) arguments[0]); // Pass the unique
															// execution ID to
															// the readyToRun
															// handler
			} else if (functionName == "logOutPluginCallback") {
				logOutHandler();
			} else if (functionName == "getContainerJspNameCallback") {
				return SELENIUM_URL;
			} else if (functionName == "isInEclipsePluginCallback") {
				return true;
			} else if (functionName == "checkVersionCompatibilityCallback") {
				return checkVersionCompatibilityHandler(arguments);
			} else if (functionName == "openLinkInBrowserCallback") {
				openLinkInBrowserHandler(arguments);				
			} else if (functionName == "startRemoteAccessCallback") {
				startRemoteAccessHandler(arguments);				
			} else if (functionName == "getApplicationContainerConfigurationCallback") {
				return getApplicationContainerConfiguration();				
			}

			return "";
		}

	}

	/**
	 * Called when the page is ready with its execution ID: starts the server socket for it, brings
	 * the page's recording state in line with the Record button and marks the application ready.
	 */
	private void readyToRunHandler(String executionId) {

		initExecutor(executionId);
		updateRecording();
		MobileCloudUtil.setApplicationReady(true);

	}

	/**
	 * Reverses readyToRunHandler: stops the socket, runs the stop-record command and marks the
	 * application not ready; loadURL also calls it before each load.
	 */
	private void logOutHandler() {

		releaseExecutor();
		MobileCloudUtil.executeStopRecordCommand();
		MobileCloudUtil.setApplicationReady(false);

	}

	private void recordLineHandler(Object[] arguments) {
		// Lines recorded by the page are dropped unless the Record button is on;
		// insertLineCallback skips this check.
		if (!RecordHandler.isRecordingMode()) {
			return;
		}
		insertLineHandler(arguments);
	}

	/**
	 * Inserts arguments[0] at the caret of the active text editor, converted to the document's
	 * line delimiter and with the caret line's leading whitespace repeated after every delimiter,
	 * then moves the caret past it. It returns unchanged when no editor is open, the text is null
	 * or empty, or the active editor isn't a text editor; other errors are printed.
	 */
	private void insertLineHandler(Object[] arguments) {

		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();

		IEditorReference[] editors = window.getActivePage()
				.getEditorReferences();
		if (editors.length == 0) {
			return;
		}

		String lineToRecord = (String) arguments[0];
		if (lineToRecord == null || lineToRecord.isEmpty()) {
			return;
		}

		IEditorPart part = window.getActivePage().getActiveEditor();
		if (!(part instanceof ITextEditor)) {
			return;
		}
		ITextEditor editor = (ITextEditor) part;
		IDocumentProvider dp = editor.getDocumentProvider();
		IDocument doc = dp.getDocument(editor.getEditorInput());

		try {

			ITextSelection textSelection = (ITextSelection) part.getSite()
					.getSelectionProvider().getSelection();

			int offset = textSelection.getOffset();

			String delimiter = TextUtilities.getDefaultLineDelimiter(doc);
			// adapt to use according to the document
			lineToRecord = replaceLineDelimiter(lineToRecord, delimiter);
			int lineNumber = doc.getLineOfOffset(offset);
			int lineOffset = doc.getLineOffset(lineNumber);
			// Only the characters between the start of the caret's line and the caret are scanned
			// for indentation.
			int lineOffsetLength = offset - lineOffset;
			String indentationBuffer = createIndentationBuffer(doc, lineOffset,
					lineOffsetLength);

			// Example: caret at offset 14 on a line starting at 10 with four spaces, delimiter
			// "\n" and text "a\nb" gives buffer "    " and stringToAdd "a\n    b\n    ", twelve
			// characters, so the caret lands at 26 on an already indented line.
			String stringToAdd = lineToRecord + delimiter;
			// add indentation buffer string to correctly indent the line
			stringToAdd = addLinesIndentationBuffer(indentationBuffer,
					delimiter, stringToAdd);
			// insert the found text to the document
			doc.replace(offset, 0, stringToAdd);

			// move the caret to the end of the inserted text
			int newLineOffset = offset + stringToAdd.length();

			TextSelection ts = new TextSelection(newLineOffset, 0);
			part.getSite().getSelectionProvider().setSelection(ts);

		} catch (Exception e) {
			System.out.print(e);
		}
	}

	/**
	 * Only the first form found, in the order checked, is converted, so "\r\n" is tried before
	 * "\n" and "\r" to keep it from becoming two delimiters; in "x\r\ny\nz" only the "\r\n" is
	 * replaced.
	 */
	private String replaceLineDelimiter(String lineToRecord, String delimiter) {
		// determine the line's delimiter and adapt it to the document's one
		if (lineToRecord.contains("\r\n")) // Document from Windows
		{
			lineToRecord = lineToRecord.replace("\r\n", delimiter);
		} else if (lineToRecord.contains("\n\r")) // Document reversed delimiter
		{
			lineToRecord = lineToRecord.replace("\n\r", delimiter);
		} else if (lineToRecord.contains("\n")) // Document from Linux
		{
			lineToRecord = lineToRecord.replace("\n", delimiter);
		} else if (lineToRecord.contains("\r")) // Document from Mac
		{
			lineToRecord = lineToRecord.replace("\r", delimiter);
		}
		return lineToRecord;
	}

	/**
	 * Puts the buffer after every delimiter, including the trailing one the caller appended.
	 */
	private String addLinesIndentationBuffer(String bufferString,
			String delimiter, String text) {
		return text.replace(delimiter, (delimiter + bufferString));
	}

	/**
	 * Collects whitespace from the line start up to the caret, stopping at the first other
	 * character; a line "\t  foo" with the caret after "fo" gives "\t  ". A bad offset gives an
	 * empty string.
	 */
	private String createIndentationBuffer(IDocument document, int lineOffset,
			int lineOffsetLength) {
		try {
			StringBuilder indentationBuffer = new StringBuilder();

			for (int i = lineOffset; i < lineOffset + lineOffsetLength; i++) {
				char currentChar = document.getChar(i);
				if (!Character.isWhitespace(currentChar))
					break;
				indentationBuffer.append(currentChar);
			}

			return indentationBuffer.toString();
		} catch (BadLocationException e) {
			return "";
		}
	}

	/**
	 * Checks the web app and plugin versions against each other
	 *  arguments[0]: web app version
	 *  arguments[1]: required plugin version
	 */
	private Boolean checkVersionCompatibilityHandler(Object[] arguments) {
		// Browser functions hand JavaScript numbers to Java as Double, so each argument is unboxed
		// from that type.
		double webAppVersion = (Double) arguments[0];
		double requiredPluginVersion = (Double) arguments[1];

		System.out
				.println("checkVersionCompatibilityHandler(): webAppVersion="
						+ webAppVersion + ", requiredPluginVersion="
						+ requiredPluginVersion);
		System.out.println("checkVersionCompatibilityHandler(): Plugin version: " + COMPATIBILITY_VERSION + ", required webApp version: " + REQUIRED_WEB_APP_VERSION);
		printToDebugConsole("checkVersionCompatibilityHandler(): webAppVersion="
				+ webAppVersion + ", requiredPluginVersion="
				+ requiredPluginVersion);
		printToDebugConsole("checkVersionCompatibilityHandler(): Plugin version: " + COMPATIBILITY_VERSION + ", required webApp version: " + REQUIRED_WEB_APP_VERSION);

		// Compare against the required webApp & plugin versions
		if((webAppVersion >= REQUIRED_WEB_APP_VERSION) && (COMPATIBILITY_VERSION >= requiredPluginVersion)){
			// Example: page version 6.5 requiring plugin 7.0 passes since 6.5 ≥ 6.0 and 7.0 ≥ 7.0;
			// page version 5.9, or a required plugin version 7.1, fails.
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Start remote access to lab session
	 */
	private void startRemoteAccessHandler(Object[] arguments) {
		String url = (String) arguments[0];
		printToDebugConsole("startRemoteAccess called");
		
		// Only URLs accepted by isRemoteAccessUri are opened; any other is logged and dropped.
		if (!isRemoteAccessUri(url)) {
			printToDebugConsole("Can't start PerfectoHelper: invalid URL " + url);
			return;
		}
		
		try { 
		    // An os.name starting with "mac", case ignored, selects the open command.
		    boolean mac = System.getProperty("os.name").toLowerCase().startsWith("mac"); 
		    // the URL is handed to the system's protocol handler without a command shell
		    if (mac) {
		    	new ProcessBuilder("open", url).start();
		    } else {
		    	Program.launch(url);
		    }
		  } catch (Exception e) { 
		    printToDebugConsole("Can't start PerfectoHelper: " + e.getMessage() + url); 
		    e.printStackTrace();
		 } 
	}

	/**
	 * Accepts a string that parses as a URI whose scheme has two or more characters and isn't
	 * file, case ignored; null or unparsable input gives false. A path such as C:/x parses with
	 * the one-letter scheme C and is rejected.
	 */
	private static boolean isRemoteAccessUri(String url) {
		if (url == null) {
			return false;
		}
		try {
			String scheme = new URI(url).getScheme();
			return scheme != null && scheme.length() > 1
					&& !"file".equalsIgnoreCase(scheme);
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Opens a browser view to view the desired link
	 */
	private void openLinkInBrowserHandler(Object[] arguments) {
		String linkToOpen = (String) arguments[0];
		
		try {
			// showView opens the browser view or brings it forward, and the result is cast before
			// loading the link; any failure, including a failed cast, is printed and logged.
			MobileCloudBrowserView viewPart = (MobileCloudBrowserView) PlatformUI
					.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView(MobileCloudBrowserView.ID);
			viewPart.loadURL(linkToOpen);
			
		} catch (Exception e) {
			System.out.print(e);		
			printToDebugConsole("openLinkInBrowserHandler(): " + e.toString());
		}		
	}

	/**
	 * Return the application container configuration requested by the web app
	 */
	private String getApplicationContainerConfiguration() {
		// The page receives the plain string "Eclipse".
		String jsonString = "Eclipse";
		printToDebugConsole("getApplicationContainerConfiguration(): " + jsonString);
		return jsonString;
	}

	/**
	 * False here, so initDebugConsole returns at once, printToDebugConsole prints nothing and out
	 * stays null.
	 */
	private static boolean allowDebugConsole = false;

	private MessageConsole debugConsole;
	/**
	 * Static, so one stream is shared by all instances and replaced whenever a view is built with
	 * the console enabled.
	 */
	public static MessageConsoleStream out;

	private void initDebugConsole() {
		if (!allowDebugConsole) {
			return;
		}

		debugConsole = findConsole("MobileCloudConsole");
		out = debugConsole.newMessageStream();

		printToDebugConsole("initDebugConsole() called");
	}

	/**
	 * Returns the existing console with this name, cast to MessageConsole, or creates and
	 * registers a new one.
	 */
	private MessageConsole findConsole(String name) {
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager conMan = plugin.getConsoleManager();
		IConsole[] existing = conMan.getConsoles();
		for (int i = 0; i < existing.length; i++) {
			if (name.equals(existing[i].getName())) {
				return (MessageConsole) existing[i];
			}
		}

		MessageConsole myConsole = new MessageConsole(name, null);
		conMan.addConsoles(new IConsole[] { myConsole });
		return myConsole;
	}

	private void printToDebugConsole(String msg) {
		// The flag check also guards the use of out, which is only set when the console is
		// enabled.
		if (allowDebugConsole) {
			out.println("MobileCloudRecordingView: " + msg);
		}
	}

}
