/*
 * Exposes two workbench source variables to Eclipse core expressions: whether the recording view
 * is open, and whether the application is ready. setState and setStatus update the cached flag and
 * then fire a source change, so expressions that test these variables are re-evaluated.
 * getCurrentState rebuilds the map from both flags on every call.
 */
package com.zalvavel.eclipse.coreexpressions;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

public class CommandStateSourceProvider extends AbstractSourceProvider {
	
	public final static String CURRENT_STATE = "com.zalvavel.eclipse.coreexpressions.isRecordingViewOpened";
	public final static String CURRENT_STATUS = "com.zalvavel.eclipse.coreexpressions.isApplicationReady";
	private Boolean isRecordingViewOpened = false;
	private Boolean isApplicationReady = false;
	
	
	@Override
	public void dispose() {
	}

	@Override
	public Map getCurrentState() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Values are published as the strings "true" and "false", not as Booleans, so expressions
		// must compare against that text.
		String isOpened = isRecordingViewOpened ? "true" : "false";
		map.put(CURRENT_STATE, isOpened);
		String isReady = isApplicationReady ? "true" : "false";
		map.put(CURRENT_STATUS, isReady);
		return map;
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[]{CURRENT_STATE,CURRENT_STATUS};
	}

	public void setState(Boolean value)
	{
		isRecordingViewOpened = value;
		fireSourceChanged(ISources.WORKBENCH, CURRENT_STATE, isRecordingViewOpened.toString());
	}

	public void setStatus(Boolean value)
	{
		isApplicationReady = value;
		fireSourceChanged(ISources.WORKBENCH, CURRENT_STATUS, isApplicationReady.toString());
	}
}
