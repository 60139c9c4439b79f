/*
 * Command handler that toggles a recording flag held in a static field and reflects it on the
 * command's menu and toolbar items. execute asks the recording view, if it is open on the active
 * page, to toggle using the old flag value, flips the flag, and then refreshes the command's UI
 * elements. That refresh calls updateElement, which swaps the icon, tooltip and label; other code
 * reads the flag through isRecordingMode.
 */
package com.zalvavel.eclipse.handlers;

import com.zalvavel.eclipse.views.MobileCloudRecordingView;

import java.net.URL;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;
import org.osgi.framework.Bundle;

public class RecordHandler extends AbstractHandler implements IElementUpdater {
	
	/**
	 * Static, so every handler instance and isRecordingMode share one state across the workbench.
	 */
	private static Boolean isRecording = false;
	
	public static Boolean isRecordingMode(){
		return isRecording;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MobileCloudRecordingView view = (MobileCloudRecordingView) PlatformUI
	            .getWorkbench().getActiveWorkbenchWindow().getActivePage()
	            .findView(MobileCloudRecordingView.ID);
		// The view receives the value before the flip, so false means recording is about to start;
		// the flag flips even when the view is not open.
		if (view != null)
			view.toggleRecording(isRecording);
		isRecording = !isRecording;
		
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
	    ICommandService commandService = window.getService(ICommandService.class);
	    // Without this refresh the items would keep the old Start or Stop icon and text.
	    commandService.refreshElements(event.getCommand().getId(), null);
		return null;
	}

	@Override
	public void updateElement(UIElement element, Map parameters) {
		if (isRecording) {
			element.setIcon(getImageDescriptor("icons/stop_recording.png"));
			element.setTooltip("Stop Recording");
			element.setText("Stop Recording");
		} else {
			element.setIcon(getImageDescriptor("icons/start_recording.png"));
			element.setTooltip("Start Recording");
			element.setText("Start Recording");
		}
	}
	
	private ImageDescriptor getImageDescriptor(String imageFileName) {
		Bundle bundle = Platform.getBundle("com.zalvavel.eclipse");
		URL imageURL = bundle.getEntry(imageFileName);
	    return ImageDescriptor.createFromURL(imageURL);
	}
}
