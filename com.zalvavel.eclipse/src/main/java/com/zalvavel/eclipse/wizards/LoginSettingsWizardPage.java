/*
 * A wizard page that edits the cloud, username, password and HTTPS settings kept by
 * MobileCloudPreferenceStore. createControl lays out the labels and fields, then fills the fields
 * from the store and remembers those first values. A shared listener re-checks the page's
 * completeness on every edit. On Finish, storeValues writes the fields back to the store. Only
 * when some value differs from the remembered one does it also fire a change event on the
 * plug-in's preference store.
 */
package com.zalvavel.eclipse.wizards;

import com.zalvavel.eclipse.Activator;
import com.zalvavel.eclipse.pages.MobileCloudPreferenceStore;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The "Login Settings" page of the new PerfectoLab project wizard, that asks for the Login details.
 */

public class LoginSettingsWizardPage extends WizardPage {

	private Text cloudTextField;
	private Text usernameTextField;
	private Text passwordTextField;
	private Button useHttpscheckBox;
	/**
	 * These hold the values read from the store when the page was built, and isModified compares
	 * the fields against them; they stay null until initializeValues runs.
	 */
	private String cloudInitValue = null;
	private String usernameInitValue = null;
	private String passwordInitValue = null;
	private Boolean useHttpsInitValue = null;
	private Composite container;

	/**
	 * The page is re-validated on every change of a field, typed or pasted, so Finish becomes
	 * available as soon as the three text fields are filled in.
	 */
	ModifyListener modifyListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			updateUI();
		}
	};

	public LoginSettingsWizardPage() {
		super("loginSettingsWizardPage");
		setTitle("Perfecto Lab");
		setDescription("Enter a Login configuration");
	}

	@Override
	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		// The grid has two columns: each label sits to the left of its field, while the heading
		// and the HTTPS checkbox span both columns.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 30;
		
		container.setLayout(layout);

		Label label = new Label(container, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		label.setText("Perfecto Lab workspace settings.");

		// Cloud:
		Label cloudLabel = new Label(container, SWT.NONE);
		cloudLabel.setLayoutData(new GridData());
		cloudLabel.setText("Cloud:");

		cloudTextField = new Text(container, SWT.BORDER);
		cloudTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cloudTextField.addModifyListener(modifyListener);
		
		// Username:
		Label usernameLabel = new Label(container, SWT.NONE);
		usernameLabel.setLayoutData(new GridData());
		usernameLabel.setText("Username:");

		usernameTextField = new Text(container, SWT.BORDER);
		usernameTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		usernameTextField.addModifyListener(modifyListener);
		
		// Password:
		Label passwordLabel = new Label(container, SWT.NONE);
		passwordLabel.setLayoutData(new GridData());
		passwordLabel.setText("Password:");

		passwordTextField = new Text(container, SWT.PASSWORD);
		passwordTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		passwordTextField.addModifyListener(modifyListener);
		
		useHttpscheckBox = new Button(container, SWT.CHECK);
		GridData httpsGridData = new GridData();
		httpsGridData.horizontalSpan = 2;
		useHttpscheckBox.setLayoutData(httpsGridData);
		useHttpscheckBox.setText("Connect using HTTPS");

		setControl(container);
		// The page is marked incomplete first, and initializeValues then recomputes completeness
		// from the stored values, so saved settings can enable Finish at once.
		setPageComplete(false);
		initializeValues();
	}

	private void initializeValues() {
		cloudInitValue = MobileCloudPreferenceStore.getCloud();
		// Setting the text fires modifyListener, so updateUI also runs as each field is filled.
		cloudTextField.setText(cloudInitValue);
		usernameInitValue = MobileCloudPreferenceStore.getUsername();
		usernameTextField.setText(usernameInitValue);
		passwordInitValue = MobileCloudPreferenceStore.getPassword();
		passwordTextField.setText(passwordInitValue);
		useHttpsInitValue = MobileCloudPreferenceStore.getUseHTTPS();
		useHttpscheckBox.setSelection(useHttpsInitValue);
		updateUI();
	}
	
	public void storeValues() {
		MobileCloudPreferenceStore.store(cloudTextField.getText() , 
			usernameTextField.getText(), passwordTextField.getText(), useHttpscheckBox.getSelection());
		// The values are written every time, but listeners are notified only on a change; the
		// event carries empty old and new values, so listeners have to read the store again.
		if (isModified()) {
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			store.firePropertyChangeEvent(MobileCloudPreferenceStore.MODIFIED_PREF_KEY, "", "");
		}
	}
	
	private void updateUI() {
		// Only the three text fields decide completeness, and the checkbox is ignored; a field
		// that holds only spaces counts as filled.
		if (!cloudTextField.getText().isEmpty() && 
			!usernameTextField.getText().isEmpty() &&
			!passwordTextField.getText().isEmpty())
				setPageComplete(true);
		else
			setPageComplete(false);
	}

	private Boolean isModified() {
		// Any field that differs gives true. For example, if all the text is unchanged but HTTPS
		// was off and is now checked, the last test fails and true is returned. That comparison
		// unboxes useHttpsInitValue.
		if (cloudInitValue.equals(cloudTextField.getText()) &&
			usernameInitValue.equals(usernameTextField.getText()) &&
			passwordInitValue.equals(passwordTextField.getText()) && 
			useHttpscheckBox.getSelection() == useHttpsInitValue)
				return false;
		else
			return true;
	}
}
