package com.zalvavel.eclipse.perspective;

import com.zalvavel.eclipse.views.MobileCloudDashboardView;
import com.zalvavel.eclipse.views.MobileCloudRecordingView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The perspective the new-project wizards switch to: a project explorer left of the editor area,
 * and the dashboard and recording views beside it.
 */
public class MobileCloudPerspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.addView(IPageLayout.ID_PROJECT_EXPLORER, IPageLayout.LEFT, 0.2f, editorArea);
		IFolderLayout folder = layout.createFolder("mobileCloudViews", IPageLayout.RIGHT, 0.5f, editorArea);
		folder.addView(MobileCloudRecordingView.ID);
		folder.addView(MobileCloudDashboardView.ID);
	}
}
