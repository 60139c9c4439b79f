/*
 * Runs the Java and Python new-project wizards in non-blocking dialogs and checks what Finish
 * produces. The finish helper fills the project name on the first page and cloud, username and
 * password on the second. It checks that Finish is enabled only once all three login fields hold
 * text, presses Finish by reflection, and then verifies the stored settings and the switched
 * perspective. The Java test also checks the nature, the raw classpath, the generated sources and
 * a full build with no error markers. The Python test checks the generated files. Settings are
 * blanked before each test, and editors and the plug-in's views are closed after it.
 */
package com.zalvavel.eclipse.tests;

import static com.zalvavel.eclipse.tests.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvavel.eclipse.container.MobileCloudClasspathContainer;
import com.zalvavel.eclipse.pages.MobileCloudPreferenceStore;
import com.zalvavel.eclipse.wizards.MobileCloudJavaSeleniumProjectWizard;
import com.zalvavel.eclipse.wizards.MobileCloudPythonAppiumProjectWizard;

import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 8 to 11: the new-project wizards. */
public class WizardsTest {
	private static final String PERSPECTIVE = "com.zalvavel.eclipse.perspective.MobileCloudPerspective";

	@Before
	public void clearSettings() {
		// Blank login values keep canFinish false until the wizard's own fields are filled.
		MobileCloudPreferenceStore.store("", "", "", false);
	}

	@After
	public void closeViews() {
		page().closeAllEditors(false);
		// Hides every view whose id starts with com.zalvavel, including those shown by the
		// perspective that Finish switches to.
		for (IViewPart view : page().getViews())
			if (view.getSite().getId().startsWith("com.zalvavel"))
				page().hideView(view);
	}

	/** Opens the wizard in a dialog, fills both pages and presses Finish. */
	private IProject finish(Wizard wizard, String name) throws Exception {
		((INewWizard) wizard).init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(page().getWorkbenchWindow().getShell(), wizard);
		// Non-blocking, so open returns and the test keeps driving the pages on the UI thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The page controls are read after open, once the dialog has created them.
		IWizardPage[] pages = wizard.getPages();
		find(pages[0].getControl(), Text.class).get(0).setText(name);
		List<Text> login = find(pages[1].getControl(), Text.class);
		String[] values = { "cloud.test", "alice", "s3cret" };
		// After each field is filled, canFinish must be false, false, then true, so it only holds
		// once cloud, username and password are all set.
		for (int i = 0; i < 3; i++) {
			login.get(i).setText(values[i]);
			assertEquals(i == 2, wizard.canFinish());
		}
		// Emptying the cloud field alone turns Finish off again.
		login.get(0).setText("");
		assertFalse(wizard.canFinish());
		login.get(0).setText(values[0]);
		// finishPressed is protected, so reflection runs the same path as the Finish button.
		call(dialog, WizardDialog.class, "finishPressed");
		assertEquals("cloud.test", MobileCloudPreferenceStore.getCloud());
		assertEquals("alice", MobileCloudPreferenceStore.getUsername());
		assertEquals("s3cret", MobileCloudPreferenceStore.getPassword());
		assertEquals(PERSPECTIVE, page().getPerspective().getId());
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	private static String openedFile() {
		// The cast expects the active editor to show a workspace file.
		return ((FileEditorInput) page().getActiveEditor().getEditorInput()).getFile().getFullPath().toString();
	}

	@Test
	public void javaWizardCreatesAProjectThatBuildsAgainstTheLibrary() throws Exception {
		IProject project = finish(new MobileCloudJavaSeleniumProjectWizard(), "SeleniumProject");
		assertTrue(project.hasNature(JavaCore.NATURE_ID));
		// The raw classpath must be exactly the src folder, the default JRE container and the
		// plug-in's container, in that order.
		assertArrayEquals(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFolder("src").getFullPath()),
				JavaRuntime.getDefaultJREContainerEntry(),
				JavaCore.newContainerEntry(new org.eclipse.core.runtime.Path(MobileCloudClasspathContainer.ID)) },
				JavaCore.create(project).getRawClasspath());
		for (String file : new String[] { "RemoteWebDriverTest.java", "PerfectoLabUtils.java", "WindTunnelUtils.java" })
			assertTrue(file, project.getFile("src/" + file).exists());
		assertEquals("/SeleniumProject/src/RemoteWebDriverTest.java", openedFile());

		// A full build resolves the container through its initializer, so any missing library
		// would appear as an error marker below.
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		IMarker[] problems = project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		for (IMarker problem : problems)
			assertFalse(problem.getAttribute(IMarker.MESSAGE, ""),
					problem.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR);
		// The compiled class in bin shows that the build produced output, not only that it
		// reported no errors.
		assertTrue(project.getFile("bin/RemoteWebDriverTest.class").exists());
	}

	@Test
	public void pythonWizardCreatesAProjectWithTheConnector() throws Exception {
		IProject project = finish(new MobileCloudPythonAppiumProjectWizard(), "AppiumProject");
		for (String file : new String[] { "AppiumTest.py", "PerfectoLabUtils.py", "WindTunnelUtils.py", "EclipseConnector.py" })
			assertTrue(file, project.getFile("src/" + file).exists());
		// After Finish, the editor is open on the Python test script.
		assertEquals("/AppiumProject/src/AppiumTest.py", openedFile());
	}
}
