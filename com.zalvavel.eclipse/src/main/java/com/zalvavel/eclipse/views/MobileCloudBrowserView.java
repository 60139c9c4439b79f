/*
 * Hosts an embedded browser that other code drives through loadURL, as the dashboard view does
 * when a page asks to open a link. A bold notice and a read-only URL field sit hidden above the
 * browser in a one-column grid. Each load shows them only for export-form pages, so that their
 * address can be copied.
 */
package com.zalvavel.eclipse.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class MobileCloudBrowserView extends ViewPart {
	public static final String ID = "com.zalvavel.eclipse.views.MobileCloudBrowserView";
	public static final String TOP_LABEL_TEXT = "If you cannot see the page please copy the url below and paste it in your web browser";
	public static final String EXPORT_DEVICE_DOM_APP_FORM = "ExportDeviceDomApplication.form";
	public static final String EXPORT_DEVICE_NATIVE_APP_FORM = "ExportDeviceNativeApplication.form";
	private Composite parentComposite;
	private Browser browser;
	private StyledText topLabel;
	private Text topUrl; 
	
	/**
	 * Setting doit to false cancels the key's default handling, so F5 never triggers the browser's
	 * refresh.
	 */
	private KeyListener keyListener = new KeyAdapter() {
		/**
		 * Override KeyPressed event and suppress the F5 key (page refresh).
		 */
	   public void keyPressed(KeyEvent e) {
		   if(e.keyCode == SWT.F5) {
			   e.doit = false;
		   }
	   }
	};

	public MobileCloudBrowserView() {
	}

	public void createPartControl(Composite parent) {
		this.parentComposite = parent;

		//init main layout and browser
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 10;
		parentComposite.setLayout(layout);
		// The top area is created before the browser so that it sits above the browser in the
		// one-column grid.
		initTopArea();
		initBrowser();
	}
	
	private void initTopArea(){
		//create top label
		topLabel = new StyledText(parentComposite, SWT.NONE);
		topLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		topLabel.setText(TOP_LABEL_TEXT);
		
		StyleRange styleRange = new StyleRange();
		styleRange.start = 0;
		styleRange.length = topLabel.getText().length();
		styleRange.fontStyle = SWT.BOLD;
		topLabel.setStyleRange(styleRange);
		showInLayout(topLabel, false);

		//create top url
		topUrl = new Text(parentComposite, SWT.WRAP | SWT.READ_ONLY);
		topUrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		showInLayout(topUrl, false);
	}
	
	/**
	 * Toggles visibility and GridData.exclude together so that a hidden control gives up its
	 * space. The control's layout data must already be a GridData, or the cast fails.
	 */
	private void showInLayout(Control control, boolean visible) {
		control.setVisible(visible);
		((GridData) control.getLayoutData()).exclude = !visible;
	}
	
	private void initBrowser(){
		browser = new Browser(parentComposite, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
				
		browser.addKeyListener(keyListener);
	}
	
	/**
	 * newURL must not be null, and an empty one is ignored. A rebuilt browser is added as the last
	 * child, so it still lands below the top area.
	 */
	public void loadURL(String newURL) {
		if (!newURL.isEmpty()) {
			if (browser.isDisposed()) {
				initBrowser();
				parentComposite.layout(true);
			}

			showUrlInTopArea(newURL);

			browser.setUrl(newURL);
		}
	}

	private void showUrlInTopArea(String newURL) {
		// For example, a URL containing ExportDeviceNativeApplication.form fills the field and
		// shows both widgets, while any other URL clears the field and hides both.
		if (newURL != null && (newURL.contains(EXPORT_DEVICE_DOM_APP_FORM) || newURL.contains(EXPORT_DEVICE_NATIVE_APP_FORM))) {
			topUrl.setText(newURL);

			showInLayout(topLabel, true);
			showInLayout(topUrl, true);
		} else {
			topUrl.setText("");

			showInLayout(topLabel, false);
			showInLayout(topUrl, false);
		}
		// The parent must be laid out again for the exclude changes to take effect.
		parentComposite.layout(true);
	}

	public void setFocus() {

	}

	@Override
	public void dispose() {
		if (!browser.isDisposed()) {
			browser.removeKeyListener(keyListener);
		}	
		super.dispose();
	}
}
