/*
 * Groups the Python wizards; it only passes the window title up, overriding nothing.
 */
package com.zalvavel.eclipse.wizards;

abstract class AbstractMobileCloudPythonProjectWizard extends AbstractMobileCloudProjectWizard {
	public AbstractMobileCloudPythonProjectWizard(String windowTitle) {
		super(windowTitle);
	}
}
