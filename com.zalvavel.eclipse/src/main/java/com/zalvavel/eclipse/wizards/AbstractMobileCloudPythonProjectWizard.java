package com.zalvavel.eclipse.wizards;

import java.io.IOException;
import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

abstract class AbstractMobileCloudPythonProjectWizard extends AbstractMobileCloudProjectWizard {
	public AbstractMobileCloudPythonProjectWizard(String windowTitle) {
		super(windowTitle);
	}

	@Override
	protected void createMobileCloudProject() {
		NullProgressMonitor progressMonitor = new NullProgressMonitor();
		final String projectName = _pageOne.getProjectHandle().getName();
		// Null keeps the default workspace location. The page's URI is used only when the user
		// turns off "use default location".
		final URI projectURI = (!_pageOne.useDefaults()) ? _pageOne.getLocationURI() : null;
		try {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			final IProject project = workspace.getRoot().getProject(projectName);
			final IProjectDescription description = workspace.newProjectDescription(projectName);
			description.setLocationURI(projectURI);
			project.create(description, progressMonitor);
			project.open(progressMonitor);
			IFolder sourceFolder = project.getFolder("src");
			// With force=false and local=true, the folder must not already exist in the workspace.
			// Any CoreException up to this point stops the template files from being created or
			// opened, and the error is only printed.
			sourceFolder.create(false, true, null);
			IFile file = createFiles(progressMonitor, sourceFolder);
			openFile(file);
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
