package com.zalvavel.eclipse.wizards;

import com.zalvavel.eclipse.container.MobileCloudClasspathContainer;

import java.io.IOException;
import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

abstract class AbstractMobileCloudJavaProjectWizard extends AbstractMobileCloudProjectWizard {
	public AbstractMobileCloudJavaProjectWizard(String windowTitle) {
		super(windowTitle);
	}

	@Override
	protected void createMobileCloudProject() {
		NullProgressMonitor progressMonitor = new NullProgressMonitor();
		final String projectName = _pageOne.getProjectHandle().getName();
		// Null keeps the default workspace location.
		final URI projectURI = (!_pageOne.useDefaults()) ? _pageOne.getLocationURI() : null;
		try {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			final IProject project = workspace.getRoot().getProject(projectName);
			final IProjectDescription description = workspace.newProjectDescription(projectName);
			description.setLocationURI(projectURI);
			project.create(description, progressMonitor);
			project.open(progressMonitor);
			// Set on the open project, so the nature is configured and adds the Java builder.
			IProjectDescription javaDescription = project.getDescription();
			javaDescription.setNatureIds(new String[] { JavaCore.NATURE_ID });
			project.setDescription(javaDescription, progressMonitor);
			IFolder sourceFolder = project.getFolder("src");
			sourceFolder.create(false, true, null);
			IJavaProject javaProject = JavaCore.create(project);
			IClasspathEntry[] classpath = {
					JavaCore.newSourceEntry(sourceFolder.getFullPath()),
					JavaRuntime.getDefaultJREContainerEntry(),
					JavaCore.newContainerEntry(new Path(MobileCloudClasspathContainer.ID)) };
			javaProject.setRawClasspath(classpath, progressMonitor);
			IFile file = createFiles(progressMonitor, sourceFolder);
			openFile(file);
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
