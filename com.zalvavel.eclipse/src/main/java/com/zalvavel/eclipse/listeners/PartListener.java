/*
 * Part listener that keeps the recording state in step with the recording view's lifecycle.
 * Opening that view sets the view-open flag through MobileCloudUtil; closing it first runs the
 * stop-record command and then clears the flag. Events for other parts, and the other lifecycle
 * callbacks, do nothing.
 */
package com.zalvavel.eclipse.listeners;

import com.zalvavel.eclipse.util.MobileCloudUtil;
import com.zalvavel.eclipse.views.MobileCloudRecordingView;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

public class PartListener implements IPartListener2 {
	
	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		String id = partRef.getId();
		if (id.equals(MobileCloudRecordingView.ID))
		{
			MobileCloudUtil.executeStopRecordCommand();
			MobileCloudUtil.setRecordingViewOpened(false);
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	
	
	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		String id = partRef.getId();
		if (id.equals(MobileCloudRecordingView.ID))
		{
			MobileCloudUtil.setRecordingViewOpened(true);
		}
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}

}
