/*
 * Builds a new workspace project from two wizard pages and fills it with template files packaged
 * in the plug-in. On Finish, performFinish first saves the login page's values. It then creates
 * and opens the project, makes its src folder, lets the subclass configure it through
 * configureProject, writes the subclass's template files through createFiles, and opens the file
 * that call returns in an editor. Last, it switches the window to the plug-in's perspective.
 * Subclasses supply the page-one title and call createFile with streams from openContentStream.
 * Failures in these steps are printed to the console and are not shown to the user.
 */
package com.zalvavel.eclipse.wizards;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.ide.IDE;
import org.osgi.framework.Bundle;

/**
 * Base for the new-project wizards. Page one asks for the project name and location, and page two
 * asks for the login settings. The project is built here; subclasses configure it for their
 * language and choose which template files go into it.
 */
abstract class AbstractMobileCloudProjectWizard extends Wizard implements INewWizard, IExecutableExtension {
	
	/**
	 * Both pages are built in addPages, and performFinish and createMobileCloudProject read them,
	 * so these stay null until the wizard has added its pages.
	 */
	protected WizardNewProjectCreationPage _pageOne;
	protected LoginSettingsWizardPage _pageTwo;
	
	public AbstractMobileCloudProjectWizard(String windowTitle) {
		setWindowTitle(windowTitle);
	}

	@Override
	public void addPages() {
		super.addPages();
		_pageOne = new WizardNewProjectCreationPage("wizardNewProjectPage");
		_pageOne.setTitle(getPageOneTitle());
		_pageOne.setDescription("Enter a project name.");
		_pageTwo = new LoginSettingsWizardPage();
		
		// Pages are shown in the order they are added: name and location first, login settings
		// second.
		addPage(_pageOne);
		addPage(_pageTwo);
	}
	
	protected abstract String getPageOneTitle();
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
	
	@Override
	public void setInitializationData(IConfigurationElement config,	String propertyName, Object data) throws CoreException {
	}

	@Override
	public boolean performFinish() {
		// The login settings are saved before the project is built, so they are kept even if
		// project creation fails.
		_pageTwo.storeValues();
		createMobileCloudProject();
		openMobileCloudPerspective();
		// createMobileCloudProject and openMobileCloudPerspective catch their own exceptions, so
		// Finish closes the wizard in every case.
		return true;
	}

	protected void createMobileCloudProject() {
		NullProgressMonitor progressMonitor = new NullProgressMonitor();
		final String projectName = _pageOne.getProjectHandle().getName();
		// A null location URI makes the project use the default location under the workspace root;
		// a custom URI is taken only when the user turned off the default-location option.
		final URI projectURI = (!_pageOne.useDefaults()) ? _pageOne.getLocationURI() : null;
		try {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			final IProject project = workspace.getRoot().getProject(projectName);
			final IProjectDescription description = workspace.newProjectDescription(projectName);
			description.setLocationURI(projectURI);
			// The project has to be created and opened before any folder can be made inside it.
			project.create(description, progressMonitor);
			project.open(progressMonitor);
			IFolder sourceFolder = project.getFolder("src");
			// The folder is made without force, as a local resource, before configureProject and
			// createFiles, which both receive it.
			sourceFolder.create(false, true, null);
			configureProject(project, sourceFolder, progressMonitor);
			// If reading a template throws an IOException, the editor is not opened, and any files
			// already written stay in the project.
			IFile file = createFiles(progressMonitor, sourceFolder);
			openFile(file);
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called once the project is open and its "src" folder exists, before the template files are
	 * created. Python projects need nothing more.
	 */
	protected void configureProject(IProject project, IFolder sourceFolder, IProgressMonitor progressMonitor) throws CoreException {
	}

	protected abstract IFile createFiles(IProgressMonitor progressMonitor, IFolder sourceFolder) throws IOException;

	/**
	 * Overwrites an existing file's contents, keeping local history, or else creates the file. The
	 * stream is closed here in every case, so each call needs a freshly opened stream. The handle
	 * is returned even when writing failed, because errors are only printed.
	 */
	protected IFile createFile(String fileName, IContainer container, InputStream inputStream, IProgressMonitor progressMonitor) {
		IPath fileRelativePath = new Path(fileName);
		IFile file = container.getFile(fileRelativePath);
		try {
			if (file.exists())
				file.setContents(inputStream, true, true, progressMonitor);
			else 
				file.create(inputStream, true, progressMonitor);			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
        	if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return file;
	}
	
	protected InputStream openContentStream(String path) throws IOException {
		Bundle bundle = Platform.getBundle("com.zalvavel.eclipse");
		// The path is relative to the root of the com.zalvavel.eclipse bundle, for example
		// templates/java/PerfectoLabUtils.java.
		URL templateURL = bundle.getEntry(path);
        return templateURL.openStream();
	}
	
	protected void openFile(IFile file) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow(); 
		IWorkbenchPage page = window.getActivePage();
		try {
			IDE.openEditor(page, file);
		} catch (PartInitException e) {
			e.printStackTrace();
		}		
	}
	
	private void openMobileCloudPerspective() {
        try {
        	IWorkbench workbench = PlatformUI.getWorkbench();
        	IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			// The perspective is chosen by its id in the active window; if switching fails, the
			// error is printed and the new project stays as created.
			workbench.showPerspective("com.zalvavel.eclipse.perspective.MobileCloudPerspective", window);
		} catch (WorkbenchException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
