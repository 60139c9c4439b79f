/*
 * Main login preference page holding the cloud, username, password and HTTPS settings.
 * createContents lays the widgets out in a two-column grid, then initializeValues reads the stored
 * values and caches each one. performOk always writes all four values through
 * MobileCloudPreferenceStore.store. It fires the MODIFIED_PREF_KEY event only when something
 * changed and the advanced sub-page has not been created; otherwise that sub-page's performOk
 * sends the notification. isModified is public and is also called by the sub-page.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class LoginSettingsPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	
	private Text cloudTextField;
	private Text usernameTextField;
	private Text passwordTextField;
	private Button useHttpscheckBox;
	
	// Cache initial values in order to know whether they have changed
	private String cloudInitValue;
	private String usernameInitValue;
	private String passwordInitValue;
	private Boolean useHttpsInitValue;
	
	public final static String ID = "com.zalvavel.eclipse.pages.LoginSettingsPreferencePage";
	
	private static final int VERTICAL_INDENT = 20;
	
	/*
	 * =CONSTRUCTOR==========================================================
	 */
	
	public LoginSettingsPreferencePage() {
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
		// getString falls back to the store default, an empty string if none is defined, so
		// cloudInitValue and usernameInitValue are not null when isModified calls equals on them.
		this.cloudInitValue = store.getString(MobileCloudPreferenceStore.CLOUD_PREF_KEY);
		this.cloudTextField.setText(cloudInitValue);
		
		this.usernameInitValue = store.getString(MobileCloudPreferenceStore.USERNAME_PREF_KEY);
		this.usernameTextField.setText(usernameInitValue);
		
		// Read through MobileCloudPreferenceStore rather than from the store key; Text.setText
		// rejects null, so getPassword must return a string.
		this.passwordInitValue = MobileCloudPreferenceStore.getPassword();
		this.passwordTextField.setText(passwordInitValue);
		
		this.useHttpsInitValue = store.getBoolean(MobileCloudPreferenceStore.USE_HTTPS_PREF_KEY);
		this.useHttpscheckBox.setSelection(useHttpsInitValue);
	}

	
	/*
	 * =PROTECTED===========================================================
	 */

	@Override
	protected Control createContents(Composite myComposite) {
		// Two columns: labels sit in the first and fields in the second, while the title and the
		// check box span both.
		myComposite.setLayout(new GridLayout(2, false));
		GridLayout layout = (GridLayout) myComposite.getLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 10;
		/*
		 * Label "Perfecto Lab workspace settings:"
		 */
		Label titleLabel = new Label(myComposite, SWT.NONE);
		GridData gridData = new GridData();
		// span 2 columns
		gridData.horizontalSpan = 2;
		titleLabel.setLayoutData(gridData);
		titleLabel.setText("Perfecto Lab workspace settings:");
		
		/*
		 * Cloud:  <cloudTextField>
		 */
		Label cloudLabel = new Label(myComposite, SWT.NONE);
		cloudLabel.setLayoutData(getVerticalIndentData());
		cloudLabel.setText("Cloud:");
		cloudTextField = new Text(myComposite, SWT.BORDER);
		// FILL_HORIZONTAL lets the field stretch with the dialog width, while labels keep their
		// natural size.
		cloudTextField.setLayoutData(getVerticalIndentData(GridData.FILL_HORIZONTAL));

		/*
		 * Username:  <usernameTextField>
		 */
		Label usernameLabel = new Label(myComposite, SWT.NONE);
		usernameLabel.setLayoutData(getVerticalIndentData());
		usernameLabel.setText("Username:");
		usernameTextField = new Text(myComposite, SWT.BORDER);
		usernameTextField.setLayoutData(getVerticalIndentData(GridData.FILL_HORIZONTAL));

		
		/*
		 * Password:  <passwordTextField>
		 */
		Label passwordLabel = new Label(myComposite, SWT.NONE);
		passwordLabel.setLayoutData(getVerticalIndentData());
		passwordLabel.setText("Password:");
		// SWT.PASSWORD masks the typed characters.
		passwordTextField = new Text(myComposite, SWT.BORDER | SWT.PASSWORD);
		passwordTextField.setLayoutData(getVerticalIndentData(GridData.FILL_HORIZONTAL));

		/*
		 * "Use HTTPS" check-box
		 */
		this.useHttpscheckBox = new Button(myComposite, SWT.CHECK);
		GridData httpsGridData = getVerticalIndentData();
		// span 2 columns
		httpsGridData.horizontalSpan = 2;
		useHttpscheckBox.setLayoutData(httpsGridData);
		useHttpscheckBox.setText("Connect using HTTPS");
		
	
		// Removes the Restore Defaults and Apply buttons, so values are saved only through OK;
		// initializeValues must follow widget creation.
		noDefaultAndApplyButton();
		initializeValues();
		return myComposite;
	}
	
	private GridData getVerticalIndentData() {
		GridData grid = new GridData();
		grid.verticalIndent = VERTICAL_INDENT;
		return grid;
	}
	
	/**
	 * Overload that takes GridData style bits; both overloads apply the same 20-pixel top indent.
	 */
	private GridData getVerticalIndentData(int style) {
		GridData grid = new GridData(style);
		grid.verticalIndent = VERTICAL_INDENT;
		return grid;
	}

	@Override
	public boolean performOk() {
		storeValues();
		// notify any changes in preferences:
		if (isModified() && isNotifyChangeByMyself()) {
			IPreferenceStore store = getPreferenceStore();
		   	store.firePropertyChangeEvent(MobileCloudPreferenceStore.MODIFIED_PREF_KEY, "", "");
		}
		return super.performOk();
	}
	
	/**
	 * Returns true only when the advanced sub-page under this page's node has not been created, so
	 * getPage returns null.
	 */
	private Boolean isNotifyChangeByMyself() {
		PreferenceManager preferenceManager =  PlatformUI.getWorkbench().getPreferenceManager();
		IPreferenceNode myNode = preferenceManager.find(ID);			// LoginSettingsPreferencePage
		IPreferenceNode node = myNode.findSubNode(LoginSettingsAdvancedPreferencePage.ID);
		IPreferencePage page = node.getPage();
		if (page != null && page instanceof LoginSettingsAdvancedPreferencePage)
			return false;
		else
			return true;
	}
	
	private void storeValues() {
		// Writes all four values on every OK, whether or not they changed.
		MobileCloudPreferenceStore.store(cloudTextField.getText(),usernameTextField.getText(),passwordTextField.getText(),Boolean.valueOf(useHttpscheckBox.getSelection()));
	}
	
	/**
	 * Compares values on screen with initial.
	 * @return Whether the values were modified.
	 */
	public Boolean isModified() {
		// Example: if only the HTTPS box was toggled, the three equals checks hold, the last
		// comparison fails and true is returned; the cached Boolean is unboxed for ==.
		if (cloudInitValue.equals(cloudTextField.getText()) &&
				usernameInitValue.equals(usernameTextField.getText()) &&
				passwordInitValue.equals(passwordTextField.getText()) &&
				useHttpscheckBox.getSelection() == useHttpsInitValue)
			return false;
		else
			return true;
	}

		
}
