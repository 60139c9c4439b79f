/*
 * Makes a project created by the wizard into a Java project. configureProject gives it the Java
 * nature, then sets its raw classpath to the given source folder, the workspace's default JRE and
 * the plug-in's classpath container.
 */
package com.zalvavel.eclipse.wizards;

import com.zalvavel.eclipse.container.MobileCloudClasspathContainer;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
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
	protected void configureProject(IProject project, IFolder sourceFolder, IProgressMonitor progressMonitor) throws CoreException {
		// Set on the open project, so the nature is configured and adds the Java builder.
		IProjectDescription javaDescription = project.getDescription();
		// This replaces the whole list of natures, so any nature the description already held is
		// dropped and Java becomes the only one.
		javaDescription.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(javaDescription, progressMonitor);
		IJavaProject javaProject = JavaCore.create(project);
		// There are three entries in this order: the sources, the JRE, and the container entry
		// named by MobileCloudClasspathContainer.ID. setRawClasspath replaces any classpath the
		// project had before.
		IClasspathEntry[] classpath = {
				JavaCore.newSourceEntry(sourceFolder.getFullPath()),
				JavaRuntime.getDefaultJREContainerEntry(),
				JavaCore.newContainerEntry(new Path(MobileCloudClasspathContainer.ID)) };
		javaProject.setRawClasspath(classpath, progressMonitor);
	}
}
