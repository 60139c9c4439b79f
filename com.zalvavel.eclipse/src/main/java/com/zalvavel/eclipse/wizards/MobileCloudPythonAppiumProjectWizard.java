/*
 * Wizard for a Python Appium test project, giving the window and page titles and choosing which
 * templates are copied into src.
 */
package com.zalvavel.eclipse.wizards;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;

public class MobileCloudPythonAppiumProjectWizard extends AbstractMobileCloudPythonProjectWizard {
	public MobileCloudPythonAppiumProjectWizard() {
		super("New Perfecto Lab Python Appium Test Project");
	}

	@Override
	protected String getPageOneTitle() {
		return "Create a Perfecto Lab Python Appium Project";
	}

	@Override
	protected IFile createFiles(IProgressMonitor progressMonitor, IFolder sourceFolder) throws IOException {
		// Templates come from templates/python; unlike the Java wizards, this one also adds
		// EclipseConnector.py. createFile closes each stream it is handed.
		createFile("AppiumTest.py", sourceFolder, openContentStream("templates/python/AppiumTestTemplate.py"), progressMonitor);
		createFile("PerfectoLabUtils.py", sourceFolder,	openContentStream("templates/python/PerfectoLabUtils.py"), progressMonitor);
		createFile("WindTunnelUtils.py", sourceFolder, openContentStream("templates/python/WindTunnelUtils.py"), progressMonitor);
		createFile("EclipseConnector.py", sourceFolder, openContentStream("templates/python/EclipseConnector.py"), progressMonitor);
		// AppiumTest.py already exists from the first call, so this call overwrites it with the
		// same template and returns the handle that the base wizard opens in an editor.
		return createFile("AppiumTest.py", sourceFolder, openContentStream("templates/python/AppiumTestTemplate.py"), progressMonitor);
	}
}
