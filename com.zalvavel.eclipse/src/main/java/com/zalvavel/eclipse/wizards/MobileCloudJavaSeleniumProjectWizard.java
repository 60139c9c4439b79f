/*
 * Wizard for a Java Selenium test project, giving the window and page titles and choosing which
 * templates are copied into src.
 */
package com.zalvavel.eclipse.wizards;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;

public class MobileCloudJavaSeleniumProjectWizard extends AbstractMobileCloudJavaProjectWizard {
	public MobileCloudJavaSeleniumProjectWizard() {
		super("New Perfecto Lab Java Selenium Test Project");
	}

	@Override
	protected String getPageOneTitle() {
		return "Create a Perfecto Lab Java Selenium Project";
	}

	@Override
	protected IFile createFiles(IProgressMonitor progressMonitor, IFolder sourceFolder) throws IOException {
		// Each template is read from the plug-in's templates/java folder, and createFile closes
		// every stream it is handed.
		createFile("RemoteWebDriverTest.java", sourceFolder, openContentStream("templates/java/RemoteWebDriverTestTemplate.java"), progressMonitor);
		createFile("PerfectoLabUtils.java", sourceFolder, openContentStream("templates/java/PerfectoLabUtils.java"), progressMonitor);
		createFile("WindTunnelUtils.java", sourceFolder, openContentStream("templates/java/WindTunnelUtils.java"), progressMonitor);
		// RemoteWebDriverTest.java already exists from the first call, so this call overwrites it
		// with the same template and returns its handle, which the base wizard opens in an editor.
		return createFile("RemoteWebDriverTest.java", sourceFolder, openContentStream("templates/java/RemoteWebDriverTestTemplate.java"), progressMonitor);
	}
}
