/*
 * Preference sub-page with one check box for forcing internal login, backed by the plugin's
 * preference store. createContents builds the layout, then loads the stored value and caches it so
 * that performOk can tell whether it changed. On OK the value is always saved, and a
 * MODIFIED_PREF_KEY event is fired when this box changed or when the parent login page reports its
 * own fields as modified. The parent page stays silent once this sub-page has been created, so the
 * notification comes from one page rather than both.
 */
package com.zalvavel.eclipse.pages;

import com.zalvavel.eclipse.Activator;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class LoginSettingsAdvancedPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	
	public final static String ID = "com.zalvavel.eclipse.pages.LoginSettingsAdvancedPreferencePage";

	
	/*
	 * =FIELDS================================================================
	 */

	private Button forceInternalLoginCheckBox;
	
	// Cache initial values in order to know whether they have changed
	private Boolean forceInternalLoginInitValue;
	
	/**
	 * Space in pixels above the check box.
	 */
	private static final int VERTICAL_INDENT = 20;
	
	/*
	 * =CONSTRUCTOR==========================================================
	 */
	
	public LoginSettingsAdvancedPreferencePage() {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	
	/*
	 * =PUBLIC================================================================
	 */

	@Override
	public void init(IWorkbench workbench) {
	}
	
	/*
	 * =PRIVATE===============================================================
	 */

	/**
	 * Initialize values from the preference store.
	 * Also cache initial values.
	 */
	private void initializeValues() {
		IPreferenceStore store = getPreferenceStore();
		// The cached Boolean is compared with the live selection in isModified.
		this.forceInternalLoginInitValue = store.getBoolean(MobileCloudPreferenceStore.FORCE_INTERNAL_LOGIN_PREF_KEY);
		this.forceInternalLoginCheckBox.setSelection(this.forceInternalLoginInitValue);
	}

	
	/*
	 * =PROTECTED===========================================================
	 */
	
	@Override
	protected Control createContents(Composite myComposite) {
		myComposite.setLayout(new GridLayout(2, false));
		GridLayout layout = (GridLayout) myComposite.getLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 10;
		/*
		 * "Force internal login" check-box
		 */
		this.forceInternalLoginCheckBox = new Button(myComposite, SWT.CHECK);
		GridData gridData = getVerticalIndentData();
		// span 2 columns
		gridData.horizontalSpan = 2;
		this.forceInternalLoginCheckBox.setLayoutData(gridData);
		this.forceInternalLoginCheckBox.setText("Force internal login");
	
		/*
		 * boilerplate lines:
		 */
		noDefaultAndApplyButton();
		// Must run after the check box exists, because initializeValues writes into it.
		initializeValues();
		return myComposite;
	}
	
	private GridData getVerticalIndentData() {
		GridData grid = new GridData();
		grid.verticalIndent = VERTICAL_INDENT;
		return grid;
	}

	@Override
	public boolean performOk() {
		storeValues();
		// Either condition fires the event, so a change made only on the parent page is announced
		// from here too; listeners get empty old and new values and must reread the store.
		if (isModified() || isNotifyChangeByMyself()) {
			IPreferenceStore store = getPreferenceStore();
			// notify that login values have been modified:
		   	store.firePropertyChangeEvent(MobileCloudPreferenceStore.MODIFIED_PREF_KEY, "", "");
		}
		return super.performOk();
	}
	
	/**
	 * Looks up the parent page through the workbench preference manager; if that page has not been
	 * created, getPage is null and the result is false.
	 */
	private Boolean isNotifyChangeByMyself() {
		PreferenceManager preferenceManager =  PlatformUI.getWorkbench().getPreferenceManager();
		IPreferenceNode node = preferenceManager.find(LoginSettingsPreferencePage.ID);
		IPreferencePage page = node.getPage();
		if (page != null && page instanceof LoginSettingsPreferencePage) {
			if (((LoginSettingsPreferencePage)page).isModified())
				return true;
		}
		return false;
	}
	
	private void storeValues() {
		// Saves only this flag, through the one-argument store overload.
		MobileCloudPreferenceStore.store(Boolean.valueOf(forceInternalLoginCheckBox.getSelection()));
	}
	
	/**
	 * Compares values on screen with initial.
	 * @return Whether the values were modified.
	 */
	private Boolean isModified() {
		// The cached Boolean is unboxed here, so this compares values, not references.
		if (forceInternalLoginCheckBox.getSelection() != forceInternalLoginInitValue)
			return true;
		else
			return false;
	}

		
}
