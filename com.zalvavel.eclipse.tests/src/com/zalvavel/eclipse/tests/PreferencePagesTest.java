/*
 * Drives the login settings preference pages through a real, non-blocking PreferenceDialog and
 * checks what they write, along with the URL rules of MobileCloudPreferenceStore. Before each test
 * the settings are stored blank, and a listener is added that counts property changes of
 * MODIFIED_PREF_KEY. The tests fill the Text and Button widgets found by walking the selected
 * page's control, press OK by reflection, and read back the instance-scope node or the store. The
 * counter lets a test assert that one save signals a change exactly once, and that a save without
 * edits signals nothing.
 */
package com.zalvavel.eclipse.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvavel.eclipse.Activator;
import com.zalvavel.eclipse.pages.LoginSettingsAdvancedPreferencePage;
import com.zalvavel.eclipse.pages.LoginSettingsPreferencePage;
import com.zalvavel.eclipse.pages.MobileCloudPreferenceStore;

import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.service.prefs.Preferences;

/** Jobs 1 and 2: the login settings preference pages, and the URL rules the views rest on. */
public class PreferencePagesTest {
	/**
	 * Counts MODIFIED_PREF_KEY events seen since setup; JUnit creates a new instance per test, so
	 * it starts at zero each time.
	 */
	private int modifiedEvents;
	private final IPropertyChangeListener counter = event -> {
		if (MobileCloudPreferenceStore.MODIFIED_PREF_KEY.equals(event.getProperty()))
			modifiedEvents++;
	};

	@Before
	public void clearSettings() {
		// The blank settings are written before the listener is added, so the reset itself is
		// never counted.
		MobileCloudPreferenceStore.store("", "", "", false);
		MobileCloudPreferenceStore.store(false);
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(counter);
	}

	@After
	public void removeCounter() {
		// Without removal, listeners from earlier tests would stay on the shared plug-in store and
		// keep counting into their old instances.
		Activator.getDefault().getPreferenceStore().removePropertyChangeListener(counter);
	}

	private PreferenceDialog open(String pageId) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pageId, null, null);
		// Non-blocking, so open returns and the test can go on driving the widgets on the same UI
		// thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private List<Text> texts(PreferenceDialog dialog) {
		// Returns the Text widgets in creation order; the tests use indexes 0, 1 and 2 for cloud,
		// username and password.
		return TestSupport.find(control(dialog), Text.class);
	}

	private static Control control(PreferenceDialog dialog) {
		return ((IPreferencePage) dialog.getSelectedPage()).getControl();
	}

	private void ok(PreferenceDialog dialog) throws Exception {
		// okPressed is protected, so it is invoked by reflection to run the pages' OK handling
		// without a click.
		TestSupport.call(dialog, PreferenceDialog.class, "okPressed");
	}

	@Test
	public void mainPageSavesTheSettingsAndSignalsOnlyAChange() throws Exception {
		PreferenceDialog dialog = open(LoginSettingsPreferencePage.ID);
		List<Text> texts = texts(dialog);
		texts.get(0).setText("cloud.test");
		texts.get(1).setText("alice");
		texts.get(2).setText("s3cret");
		// The test expects the first Button to be the HTTPS option, as checked through
		// USE_HTTPS_PREF_KEY below.
		TestSupport.find(control(dialog), Button.class).get(0).setSelection(true);
		ok(dialog);

		Preferences node = InstanceScope.INSTANCE.getNode("com.zalvavel.eclipse");
		assertEquals("cloud.test", node.get(MobileCloudPreferenceStore.CLOUD_PREF_KEY, null));
		assertEquals("alice", node.get(MobileCloudPreferenceStore.USERNAME_PREF_KEY, null));
		assertTrue(node.getBoolean(MobileCloudPreferenceStore.USE_HTTPS_PREF_KEY, false));
		assertEquals("s3cret", MobileCloudPreferenceStore.getPassword());
		// Four changed settings saved by one OK still yield exactly one modified event.
		assertEquals(1, modifiedEvents);

		dialog = open(LoginSettingsPreferencePage.ID);
		texts = texts(dialog);
		assertEquals("cloud.test", texts.get(0).getText());
		assertEquals("alice", texts.get(1).getText());
		assertEquals("s3cret", texts.get(2).getText());
		// Reopening shows the stored values, and an OK without edits must leave the count at one.
		ok(dialog);
		assertEquals(1, modifiedEvents);
	}

	@Test
	public void advancedPageSavesForcedInternalLoginWithOneSignalForBothPages() throws Exception {
		PreferenceDialog dialog = open(LoginSettingsPreferencePage.ID);
		texts(dialog).get(0).setText("cloud.test");
		// Selects the advanced child node of the login page in the dialog's tree, so both pages
		// have been shown before OK.
		dialog.getTreeViewer().setSelection(new StructuredSelection(PlatformUI.getWorkbench()
				.getPreferenceManager().find(LoginSettingsPreferencePage.ID)
				.findSubNode(LoginSettingsAdvancedPreferencePage.ID)));
		Button force = TestSupport.find(control(dialog), Button.class).get(0);
		assertEquals("Force internal login", force.getText());
		force.setSelection(true);
		// setSelection fires no SWT event, so the Selection listeners are notified by hand, as a
		// user click would do.
		force.notifyListeners(SWT.Selection, null);
		ok(dialog);

		assertTrue(MobileCloudPreferenceStore.getForceInternalLogin());
		// With force internal login on, the parameter string starts with the given separator: "&"
		// gives "&forceInternalLogin=true".
		assertEquals("&forceInternalLogin=true", MobileCloudPreferenceStore.getURLParameters("&"));
		// Both pages are saved by one OK, yet they signal a change only once.
		assertEquals(1, modifiedEvents);
	}

	@Test
	public void urlFollowsTheHttpsSettingUnlessTheCloudNamesItsScheme() {
		MobileCloudPreferenceStore.store("cloud.test", "u", "p", false);
		assertEquals("http://cloud.test/nexperience/", MobileCloudPreferenceStore.getURL());
		MobileCloudPreferenceStore.store("cloud.test", "u", "p", true);
		assertEquals("https://cloud.test/nexperience/", MobileCloudPreferenceStore.getURL());
		MobileCloudPreferenceStore.store("http://cloud.test", "u", "p", true);
		assertEquals("http://cloud.test/nexperience/", MobileCloudPreferenceStore.getURL());
		// After the reset there are no parameters, so the result is empty rather than a lone
		// separator.
		assertEquals("", MobileCloudPreferenceStore.getURLParameters("&"));
	}
}
