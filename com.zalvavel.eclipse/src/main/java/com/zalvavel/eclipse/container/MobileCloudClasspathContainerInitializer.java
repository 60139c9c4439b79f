/*
 * Supplies the container when JDT needs it: JDT calls initialize for a project whose classpath
 * references the container path and has no container set yet, and the container built here is
 * registered for that one project.
 */
package com.zalvavel.eclipse.container;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Sets a MobileCloudClasspathContainer for each project whose classpath names
 * MobileCloudClasspathContainer.ID.
 */
public class MobileCloudClasspathContainerInitializer extends ClasspathContainerInitializer {

	@Override
	public void initialize(IPath containerPath, IJavaProject project) throws CoreException {
		// Each project gets its own container, built from the requested path and that project.
		MobileCloudClasspathContainer container = new MobileCloudClasspathContainer(containerPath, project);
		// JavaCore records the container for this project and path; null means no progress
		// monitor.
		JavaCore.setClasspathContainer(containerPath, new IJavaProject[] { project },
				new IClasspathContainer[] { container }, null);
	}
}
