/*
 * Checks that a Java project whose raw classpath holds only the container entry gets a container
 * with one classpath entry for each file in the lib folder of the com.zalvavel.eclipse bundle. The
 * test creates a workspace project, adds the Java nature and sets the classpath. It then resolves
 * the container through JavaCore and compares its entries with the folder listing. A javadoc
 * location attribute must be present exactly on the entries whose file name starts with selenium.
 */
package com.zalvavel.eclipse.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvavel.eclipse.container.MobileCloudClasspathContainer;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

/** Job 12: the library classpath container lists the plug-in's lib/ folder. */
public class ClasspathContainerTest {

	@Test
	public void containerListsEveryLibJarWithSeleniumJavadoc() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("container-project");
		// The project must exist and be open before its description can be read or changed.
		project.create(null);
		project.open(null);
		IJavaProject javaProject = JavaCore.create(project);
		org.eclipse.core.resources.IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		Path containerPath = new Path(MobileCloudClasspathContainer.ID);
		// Once the raw classpath names the container path, JavaCore.getClasspathContainer can
		// resolve it for this project through the registered initializer.
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newContainerEntry(containerPath) }, null);

		MobileCloudClasspathContainer container = (MobileCloudClasspathContainer) JavaCore
				.getClasspathContainer(containerPath, javaProject);
		assertTrue(container.isValid());
		assertFalse(container.getDescription().isEmpty());

		// FileLocator.toFileURL turns the bundle entry into a file URL, so the folder can be
		// listed with java.io.File.
		File lib = new File(FileLocator.toFileURL(Platform.getBundle("com.zalvavel.eclipse").getEntry("lib")).getPath());
		String[] jars = lib.list();
		assertTrue(Arrays.asList(jars).contains("selenium-remote-driver-4.53.0.jar"));
		IClasspathEntry[] entries = container.getClasspathEntries();
		// The counts must match, so there is one entry for each name that lib.list returns,
		// including any file that is not a jar.
		assertEquals(jars.length, entries.length);
		for (IClasspathEntry entry : entries) {
			assertTrue(new File(lib, entry.getPath().lastSegment()).isFile());
			boolean javadoc = Arrays.stream(entry.getExtraAttributes())
					.map(IClasspathAttribute::getName).anyMatch("javadoc_location"::equals);
			// The entry path is the failure message. For a file named like
			// selenium-remote-driver-….jar the javadoc flag must be true, and for any other name
			// it must be false.
			assertEquals(entry.getPath().toString(), entry.getPath().lastSegment().startsWith("selenium"), javadoc);
		}
	}
}
