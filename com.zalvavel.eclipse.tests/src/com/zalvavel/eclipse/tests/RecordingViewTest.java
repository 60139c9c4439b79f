package com.zalvavel.eclipse.tests;

import static com.zalvavel.eclipse.tests.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvavel.eclipse.coreexpressions.CommandStateSourceProvider;
import com.zalvavel.eclipse.handlers.RecordHandler;
import com.zalvavel.eclipse.views.MobileCloudRecordingView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.commands.Command;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.services.ISourceProviderService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 5 and 6: the recording view against the cloud stand-in, and the record command. */
public class RecordingViewTest {
	/**
	 * The id of the record command, used both for enablement checks and for executeCommand.
	 */
	private static final String COMMAND = "com.zalvavel.eclipse.commands.recordCommand";
	private MobileCloudRecordingView view;
	private Browser browser;
	private IDocument document;

	@Before
	public void openEditorAndReadyRecordingView() throws Exception {
		useStandIn(PASSWORD);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("recording-target");
		// The project and file are reused across tests, but the contents are reset each time, so
		// every test starts from the same two lines.
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFile file = project.getFile("script.txt");
		byte[] content = "def test():\n    \n".getBytes();
		if (file.exists())
			file.setContents(new ByteArrayInputStream(content), true, false, null);
		else
			file.create(new ByteArrayInputStream(content), true, null);
		ITextEditor editor = (ITextEditor) IDE.openEditor(page(), file);
		// Offset 16 is "def test():" (11 characters), plus the newline, plus four spaces, which
		// puts the caret at the end of the indentation on line two.
		editor.selectAndReveal(16, 0);
		document = editor.getDocumentProvider().getDocument(editor.getEditorInput());

		view = (MobileCloudRecordingView) page().showView(MobileCloudRecordingView.ID);
		browser = browser(view);
		// text returns null while the page loads, so null and empty both count as not ready, and
		// the command state must also read "true".
		waitUntil("the ready page", 60, () -> text(browser, "executionId") != null
				&& !text(browser, "executionId").isEmpty() && state(CommandStateSourceProvider.CURRENT_STATUS).equals("true"));
	}

	@After
	public void closeAll() {
		// Hiding is skipped when a test has already hidden the view itself.
		if (page().findView(MobileCloudRecordingView.ID) != null)
			page().hideView(view);
		page().closeAllEditors(false);
	}

	private static Object state(String variable) {
		ISourceProviderService service = page().getWorkbenchWindow().getService(ISourceProviderService.class);
		// Reads one variable of a source provider's current state by name, as the command
		// framework's expressions see it.
		return service.getSourceProvider(variable).getCurrentState().get(variable);
	}

	private void typeOnPage(String line, String button) {
		// The line is spliced into a single-quoted JavaScript literal, so it must hold no single
		// quote or backslash.
		browser.execute("document.getElementById('line').value = '" + line + "';");
		click(browser, button);
	}

	@Test
	public void readyServesTheSettingsToScriptsAndLogOutStopsIt() throws Exception {
		assertEquals("true", text(browser, "version"));
		assertEquals("selenium.jsp?container=eclipse", text(browser, "containerJsp"));
		assertEquals("Eclipse", text(browser, "containerConfig"));
		// The socket server answers with the login values set by useStandIn and with the same
		// executionId that the page shows.
		assertEquals(cloud(), SocketServerTest.ask("getHost"));
		assertEquals(USER, SocketServerTest.ask("getUser"));
		assertEquals(PASSWORD, SocketServerTest.ask("getPassword"));
		assertEquals(text(browser, "executionId"), SocketServerTest.ask("getExecutionId"));

		// This check reads the Linux /proc file system, so it depends on running on Linux.
		assertTrue("WebKit processes would inherit the listening socket", listeningSocketClosesOnExec());

		click(browser, "Log out");
		waitUntil("the log out", 30, () -> state(CommandStateSourceProvider.CURRENT_STATUS).equals("false"));
		// After the log out, the record command is disabled.
		assertFalse(page().getWorkbenchWindow().getService(ICommandService.class).getCommand(COMMAND).isEnabled());
		waitUntil("the socket server to stop", 10, () -> {
			try (Socket socket = new Socket()) {
				// A refused connect within the one-second timeout means the listener is gone; a
				// successful connect means it still listens, so the wait goes on.
				socket.connect(new InetSocketAddress("127.0.0.1", 3287), 1000);
				return false;
			} catch (IOException refused) {
				return true;
			}
		});
	}

	/** Whether the socket listening on 3287 is flagged close-on-exec (O_CLOEXEC, octal 02000000). */
	private static boolean listeningSocketClosesOnExec() throws IOException {
		// Inode of the listening socket. If no row matches it stays null, no descriptor link
		// matches, and the method throws.
		String inode = null;
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" })
			for (String line : Files.readAllLines(Paths.get(table))) {
				// In /proc/net/tcp, column 1 is the local address as hex IP:port, column 3 is the
				// state and column 9 is the inode. The header row fails both tests.
				String[] columns = line.trim().split("\\s+");
				// Port 3287 shows as hex 0CD7, and state 0A is the listening state. A match in
				// tcp6 overwrites one found in tcp.
				if (columns[1].endsWith(":0CD7") && columns[3].equals("0A"))
					inode = columns[9];
			}
		// Each open descriptor of this JVM is a symbolic link, and a socket's link reads
		// socket:[inode]; this finds the descriptor that holds the listener.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (Files.readSymbolicLink(fd.toPath()).toString().equals("socket:[" + inode + "]"))
				for (String line : Files.readAllLines(Paths.get("/proc/self/fdinfo", fd.getName())))
					if (line.startsWith("flags:"))
						return (Integer.parseInt(line.substring(6).trim(), 8) & 02000000) != 0;
		throw new AssertionError("no socket listens on 3287");
	}

	@Test
	public void insertLinePutsThePageLineAtTheCaretWithItsIndentation() {
		typeOnPage("first();", "Insert line");
		waitUntil("the inserted line", 30, () -> document.get().contains("first();"));
		assertEquals("def test():\n    first();\n    \n", document.get());
	}

	@Test
	public void insertLineWithANonTextEditorActiveIsAnsweredAndInsertsNothing() throws Exception {
		// The welcome editor refuses a file, so the workbench shows its error editor in its place.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject("recording-target").getFile("other.txt");
		// The test only needs the active editor not to be a text editor, which is the case under
		// test.
		assertFalse(page().openEditor(new FileEditorInput(file), "org.eclipse.ui.internal.ide.dialogs.WelcomeEditor") instanceof ITextEditor);
		// setTimeout runs the callback after evaluate returns. A normal return shows "answered" in
		// the aborted element, and a thrown error shows "failed".
		browser.execute("setTimeout(function() { var answer = 'answered'; try { insertLineCallback('x();'); }"
				+ " catch (e) { answer = 'failed'; } show('aborted', answer); }, 0);");
		waitUntil("the answer", 30, () -> !text(browser, "aborted").isEmpty());
		assertEquals("answered", text(browser, "aborted"));
		// The document must be unchanged.
		assertEquals("def test():\n    \n", document.get());
	}

	@Test
	public void aFailedLaunchAbortsThePagesPlaying() throws Exception {
		ILaunchManager launches = DebugPlugin.getDefault().getLaunchManager();
		// A launch built by hand with a timestamp attribute, added to the launch manager so that
		// its launch listeners are notified.
		Launch launch = new Launch(null, ILaunchManager.RUN_MODE, null);
		launch.setAttribute(DebugPlugin.ATTR_LAUNCH_TIMESTAMP, "4711");
		launches.addLaunch(launch);
		String executionId = text(browser, "executionId");
		try (Socket socket = new Socket("127.0.0.1", 3287)) {
			// The PrintWriter flushes on println, so the setExecutionId line is sent before the
			// socket closes, as a running script would send it.
			new PrintWriter(socket.getOutputStream(), true).println("setExecutionId " + executionId);
		}
		// Waits for a reply from the server before the process starts.
		SocketServerTest.ask("getHost");
		// The process exits with status 3, and the page is expected to show the executionId in its
		// aborted element.
		DebugPlugin.newProcess(launch, new ProcessBuilder("sh", "-c", "exit 3").start(), "failing test");
		waitUntil("the aborted playing", 30, () -> executionId.equals(text(browser, "aborted")));
		// Removes the launch so that later tests do not see it.
		launches.removeLaunch(launch);
	}

	@Test
	public void recordCommandTogglesRecordingWhileTheReadyViewIsOpen() throws Exception {
		Command command = page().getWorkbenchWindow().getService(ICommandService.class).getCommand(COMMAND);
		// The command becomes enabled once the ready view is open.
		waitUntil("the enabled command", 10, command::isEnabled);
		typeOnPage("ignored();", "Record line");
		// With recording off, two seconds of event processing pass and "Record line" must not
		// change the document.
		spin(2000);
		assertEquals("def test():\n    \n", document.get());

		// Runs the command through the handler service, as a menu or key binding would, which
		// turns recording on.
		page().getWorkbenchWindow().getService(IHandlerService.class).executeCommand(COMMAND, null);
		waitUntil("the recording page", 30, () -> "on".equals(text(browser, "recording")));
		assertTrue(RecordHandler.isRecordingMode());
		// Searches every ToolBar in the window for an item whose tooltip has changed to "Stop
		// Recording".
		assertTrue(find(page().getWorkbenchWindow().getShell(), ToolBar.class).stream()
				.flatMap(bar -> java.util.Arrays.stream(bar.getItems()))
				.anyMatch((ToolItem item) -> "Stop Recording".equals(item.getToolTipText())));
		typeOnPage("recorded();", "Record line");
		waitUntil("the recorded line", 30, () -> document.get().contains("recorded();"));

		// Hiding the view ends recording mode at once, which is checked without waiting, and the
		// command becomes disabled shortly after.
		page().hideView(view);
		assertFalse(RecordHandler.isRecordingMode());
		waitUntil("the disabled command", 10, () -> !command.isEnabled());
	}
}
