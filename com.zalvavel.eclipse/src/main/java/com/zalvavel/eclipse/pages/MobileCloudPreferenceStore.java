/*
 * Reads and writes the plugin's connection settings under the instance-scope node
 * "com.zalvavel.eclipse". The cloud host, the username and the HTTPS and force-internal-login
 * flags go to plain preferences, while the password goes to Equinox secure storage under a node of
 * the same name. getURL and getURLParameters build request strings from the stored values, and the
 * two store overloads write them back. All members are static, so every caller shares the one
 * node.
 */
package com.zalvavel.eclipse.pages;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.osgi.service.prefs.Preferences;

public class MobileCloudPreferenceStore {
	public static String CLOUD_PREF_KEY = "cloudPreference";
	public static String USERNAME_PREF_KEY = "usernamePreference";
	public static String PASSWORD_PREF_KEY = "passwordPreference";
	public static String USE_HTTPS_PREF_KEY = "useHTTPSPreference";
	public static String FORCE_INTERNAL_LOGIN_PREF_KEY = "forceInternalLoginPreference";
	public static String MODIFIED_PREF_KEY = "modifiedPreference";
	
	/**
	 * Query fragment appended by getURLParameters; the caller supplies the separator in front of
	 * it.
	 */
	private static String URL_PARAMETERS = "forceInternalLogin=true";
	
	/**
	 * Builds the service base URL from a scheme, the stored cloud value and the fixed
	 * "/nexperience/" path. When no cloud is stored it falls back to a fixed default, unlike
	 * getCloud, which returns the empty string.
	 */
	public static String getURL(){
		// Get the preference store
		Preferences prefs = InstanceScope.INSTANCE.getNode("com.zalvavel.eclipse");
		if (null == prefs){
			return "";
		}
		
		// Read the preference values
		String cloud = prefs.get(CLOUD_PREF_KEY, "alf");
		Boolean useHTTPS = prefs.getBoolean(USE_HTTPS_PREF_KEY, false);
		// If the cloud already contains http:// or https://, prepend nothing
		String httpPrefix = (useHTTPS.booleanValue() == false) ? "http://" : "https://";
		// contains is used rather than startsWith, so a scheme anywhere in the value suppresses
		// the prefix.
		if (cloud.contains("http://") || cloud.contains("https://")){
			httpPrefix = "";
		}
		
		return httpPrefix + cloud + "/nexperience/";
	}
	
	public static String getURLParameters(String prefix){
		// With the flag set and a prefix of "?", this yields "?forceInternalLogin=true". With the
		// flag clear the prefix is dropped as well and the result is empty, so callers can append
		// it unconditionally.
		return (getForceInternalLogin()) ? prefix + URL_PARAMETERS : "";
	}

	public static String getCloud(){
		String cloud = "";
		
		// Get the preference store
		Preferences prefs = InstanceScope.INSTANCE.getNode("com.zalvavel.eclipse");
		if (null != prefs){
			cloud = prefs.get(CLOUD_PREF_KEY, "");
		}
		
		return cloud;
	}
	
	public static String getUsername(){
		String name = "";
		
		// Get the preference store
		Preferences prefs = InstanceScope.INSTANCE.getNode("com.zalvavel.eclipse");
		if (null != prefs){
			name = prefs.get(USERNAME_PREF_KEY, "");
		}
		
		return name;
	}
	
	/**
	 * The password is read from secure storage, not from the plain node; a missing node or a
	 * StorageException yields the empty string.
	 */
	public static String getPassword(){
		ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
		if (!preferences.nodeExists("com.zalvavel.eclipse")){
			return "";
		}
		
		ISecurePreferences node = preferences.node("com.zalvavel.eclipse");
		try {
			return node.get(PASSWORD_PREF_KEY, "");
		} catch (StorageException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	public static Boolean getUseHTTPS(){
		Boolean res = false;
		
		// Get the preference store
		Preferences prefs = InstanceScope.INSTANCE.getNode("com.zalvavel.eclipse");
		if (null != prefs){
			res = prefs.getBoolean(USE_HTTPS_PREF_KEY, false);
		}
		
		return res;
	}
	
	public static Boolean getForceInternalLogin(){
		Boolean res = false;
		
		// Get the preference store
		Preferences prefs = InstanceScope.INSTANCE.getNode("com.zalvavel.eclipse");
		if (null != prefs){
			res = prefs.getBoolean(FORCE_INTERNAL_LOGIN_PREF_KEY, false);
		}
		
		return res;
	}
	
	/**
	 * Writes cloud, username and HTTPS to the plain node and the password, encrypted (third
	 * argument true), to secure storage. useHttps is unboxed by putBoolean and so must not be
	 * null. Password failures are only printed, so the plain values can be saved while the
	 * password is not.
	 */
	public static void store (String cloud, String username, String password, Boolean useHttps){
		// Get the preference store
		Preferences prefs = InstanceScope.INSTANCE.getNode("com.zalvavel.eclipse");
		if (null != prefs){
			prefs.put(MobileCloudPreferenceStore.CLOUD_PREF_KEY, cloud);
			prefs.put(MobileCloudPreferenceStore.USERNAME_PREF_KEY, username);
			prefs.putBoolean(MobileCloudPreferenceStore.USE_HTTPS_PREF_KEY, useHttps);
		}
		
		ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
		if (null == preferences){
			return;
		}
			
		try {
			ISecurePreferences node = preferences.node("com.zalvavel.eclipse");
			node.put(MobileCloudPreferenceStore.PASSWORD_PREF_KEY, password, true);
		} catch (StorageException e) {
			e.printStackTrace();
		} catch  (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes only the force-internal-login flag and leaves the connection values as they are, so
	 * the two overloads can be called independently.
	 */
	public static void store (Boolean forceInternalLogin){
		// Get the preference store
		Preferences prefs = InstanceScope.INSTANCE.getNode("com.zalvavel.eclipse");
		if (null != prefs){
			prefs.putBoolean(MobileCloudPreferenceStore.FORCE_INTERNAL_LOGIN_PREF_KEY, forceInternalLogin);
		}
	}
}
