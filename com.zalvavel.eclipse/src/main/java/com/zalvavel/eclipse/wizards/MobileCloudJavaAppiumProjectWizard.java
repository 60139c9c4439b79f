/*
 * Wizard for a Java Appium test project, giving the window and page titles and choosing which
 * templates are copied into src.
 */
package com.zalvavel.eclipse.wizards;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;

public class MobileCloudJavaAppiumProjectWizard extends AbstractMobileCloudJavaProjectWizard {
	public MobileCloudJavaAppiumProjectWizard() {
		super("New Perfecto Lab Java Appium Test Project");
	}

	@Override
	protected String getPageOneTitle() {
		return "Create a Perfecto Lab Java Appium Project";
	}

	@Override
	protected IFile createFiles(IProgressMonitor progressMonitor, IFolder sourceFolder) throws IOException {
		// Each template is read from the plug-in's templates/java folder, and createFile closes
		// every stream it is handed.
		createFile("AppiumTest.java", sourceFolder, openContentStream("templates/java/AppiumTestTemplate.java"), progressMonitor);
		createFile("PerfectoLabUtils.java", sourceFolder,	openContentStream("templates/java/PerfectoLabUtils.java"), progressMonitor);
		createFile("WindTunnelUtils.java", sourceFolder, openContentStream("templates/java/WindTunnelUtils.java"), progressMonitor);
		// AppiumTest.java already exists from the first call, so this call overwrites it with the
		// same template and returns its handle, which the base wizard opens in an editor.
		return createFile("AppiumTest.java", sourceFolder, openContentStream("templates/java/AppiumTestTemplate.java"), progressMonitor);
	}
}
