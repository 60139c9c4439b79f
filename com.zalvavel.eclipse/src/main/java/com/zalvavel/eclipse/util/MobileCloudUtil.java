/*
 * Static helpers that drive workbench state for recording. One runs the record command through the
 * handler service, and two push values into CommandStateSourceProvider through the active window's
 * source-provider service.
 */
package com.zalvavel.eclipse.util;

import com.zalvavel.eclipse.coreexpressions.CommandStateSourceProvider;
import com.zalvavel.eclipse.handlers.RecordHandler;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.ui.ISourceProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.ISourceProviderService;

public class MobileCloudUtil {

	/**
	 * Does nothing unless RecordHandler reports recording mode, so callers may invoke it whether
	 * or not recording is active. The command runs with a null event, and any command failure is
	 * only printed.
	 */
	public static void executeStopRecordCommand() {
		if (RecordHandler.isRecordingMode()) {
			IHandlerService handlerService = PlatformUI
					.getWorkbench().getService(IHandlerService.class);
			try {
				handlerService.executeCommand(
						"com.zalvavel.eclipse.commands.recordCommand",
						null);
			} catch (ExecutionException | NotDefinedException
					| NotEnabledException | NotHandledException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up the provider registered for CURRENT_STATE and sets it only when it is a
	 * CommandStateSourceProvider; any other provider type is left untouched. An active workbench
	 * window is required, because the service lookup goes through it.
	 */
	public static void setRecordingViewOpened(Boolean value) {
		ISourceProviderService sourceProviderService = PlatformUI
				.getWorkbench().getActiveWorkbenchWindow()
				.getService(ISourceProviderService.class);
		ISourceProvider provider = sourceProviderService
				.getSourceProvider(CommandStateSourceProvider.CURRENT_STATE);
		if (provider instanceof CommandStateSourceProvider) {
			((CommandStateSourceProvider) provider).setState(value);
		}

	}

	/**
	 * Same lookup as setRecordingViewOpened, but for CURRENT_STATUS, passing the value to
	 * setStatus.
	 */
	public static void setApplicationReady(Boolean value) {
		ISourceProviderService sourceProviderService = PlatformUI
				.getWorkbench().getActiveWorkbenchWindow()
				.getService(ISourceProviderService.class);
		ISourceProvider provider = sourceProviderService
				.getSourceProvider(CommandStateSourceProvider.CURRENT_STATUS);
		if (provider instanceof CommandStateSourceProvider) {
			((CommandStateSourceProvider) provider).setStatus(value);
		}
	}
}
