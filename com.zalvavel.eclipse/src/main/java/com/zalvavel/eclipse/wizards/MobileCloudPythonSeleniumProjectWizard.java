/*
 * Wizard for a Python Selenium test project, giving the window and page titles and choosing which
 * templates are copied into src.
 */
package com.zalvavel.eclipse.wizards;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;

public class MobileCloudPythonSeleniumProjectWizard extends AbstractMobileCloudPythonProjectWizard {
	public MobileCloudPythonSeleniumProjectWizard() {
		super("New Perfecto Lab Python Selenium Test Project");
	}

	@Override
	protected String getPageOneTitle() {
		return "Create a Perfecto Lab Python Selenium Project";
	}

	@Override
	protected IFile createFiles(IProgressMonitor progressMonitor, IFolder sourceFolder) throws IOException {
		// Templates come from templates/python; unlike the Java wizards, this one also adds
		// EclipseConnector.py. createFile closes each stream it is handed.
		createFile("RemoteWebDriverTest.py", sourceFolder, openContentStream("templates/python/RemoteWebDriverTestTemplate.py"), progressMonitor);
		createFile("PerfectoLabUtils.py", sourceFolder, openContentStream("templates/python/PerfectoLabUtils.py"), progressMonitor);
		createFile("WindTunnelUtils.py", sourceFolder, openContentStream("templates/python/WindTunnelUtils.py"), progressMonitor);
		createFile("EclipseConnector.py", sourceFolder, openContentStream("templates/python/EclipseConnector.py"), progressMonitor);
		// RemoteWebDriverTest.py already exists from the first call, so this call overwrites it
		// with the same template and returns the handle that the base wizard opens in an editor.
		return createFile("RemoteWebDriverTest.py", sourceFolder, openContentStream("templates/python/RemoteWebDriverTestTemplate.py"), progressMonitor);
	}
}
