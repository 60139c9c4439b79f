/*
 * Supplies a JDT classpath container whose entries are the files found in the plugin bundle's lib
 * folder, which is resolved to a local directory once, at construction. The constructor turns the
 * bundle's lib entry into a file URL through FileLocator and then into a File. isValid reports
 * whether that directory exists. getClasspathEntries lists the directory on each call: files whose
 * paths contain "pm-webdriver" get a javadoc jar from a sibling doc folder, paths containing
 * "selenium" get a fixed web javadoc location, and everything else becomes a plain library entry.
 */
package com.zalvavel.eclipse.container;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

public class MobileCloudClasspathContainer implements IClasspathContainer {
	private static final String SELENIUM_JAVA_DOC = "http://selenium.googlecode.com/git/docs/api/java/";
	public static final String ID = "com.zalvavel.eclipse.MOBILECLOUD_CONTAINER";
	private String _desc;
	private IPath _path;
	private File _dir;

	/**
	 * Resolves the lib directory eagerly; if resolution fails, _dir stays null and isValid returns
	 * false.
	 */
	public MobileCloudClasspathContainer(IPath path, IJavaProject project) {
		_path = path;
		_dir = getLibDir();
		_desc = "Perfecto Library";
	}
	
	/**
	 * FileLocator.resolve turns the bundle-relative URL into a local URL, and fixFileURL converts
	 * that into a URI that File accepts; on IOException the trace is printed and null is returned.
	 */
	private File getLibDir() {
		Bundle bundle = Platform.getBundle("com.zalvavel.eclipse");
		URL libURL = bundle.getEntry("lib");
		File file = null;
		try {
			URL resolvedURL = FileLocator.resolve(libURL);
			URI uri = fixFileURL(resolvedURL);
			file = new File(uri);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
	
	@SuppressWarnings("deprecation")
	private URI fixFileURL(URL url) {
		if (!"file".equals(url.getProtocol()))
			throw new IllegalArgumentException();
		return new File(url.getFile()).toURI();
	}

	public boolean isValid() {
		if (_dir != null && _dir.exists() && _dir.isDirectory())
			return true;
		return false;
	}

	@Override
	public IClasspathEntry[] getClasspathEntries() {
		ArrayList<IClasspathEntry> entryList = new ArrayList<IClasspathEntry>();
		File[] dirFiles = _dir.listFiles();
		for (File file : dirFiles) {
			String filePath = file.getPath();
			Path path = new Path(file.getAbsolutePath());
			if (filePath.contains("pm-webdriver"))
			{
				String javadocPath = getJavadocPathFor(file);
				addJavaDocEntry(entryList, path, javadocPath);
			}
			else if (filePath.contains("selenium"))
			{
				addJavaDocEntry(entryList, path, SELENIUM_JAVA_DOC);
			}
			else
			{
				// A plain library entry with no source path and a source root of "/".
				entryList.add(JavaCore.newLibraryEntry(path, null, new Path("/")));
			}
		}
		IClasspathEntry[] entryArray = new IClasspathEntry[entryList.size()];
		return entryList.toArray(entryArray);
	}
	
	private void addJavaDocEntry(ArrayList<IClasspathEntry> entryList, Path path, String javadocPath) {
		IClasspathAttribute[] atts = {JavaCore.newClasspathAttribute("javadoc_location", javadocPath)};
		// The final true marks the entry as exported to projects that depend on this one.
		entryList.add(JavaCore.newLibraryEntry(path, null, null, null, atts, true));
	}
	
	/**
	 * Example: for /x/lib/pm-webdriver-1.jar this returns
	 * jar:file:/x/lib/doc/pm-webdriver-1-javadoc.jar!/, inserting -javadoc before the last ".jar";
	 * a name without ".jar" yields an empty location.
	 */
	private String getJavadocPathFor(File file){
		String parent = file.getParent() + "/doc/";
		String name = file.getName();
		int index = name.lastIndexOf(".jar");
		if (index < 0)
			return "";
		
		String javadocDir = "jar:file:" + parent + name.substring(0,index) + "-javadoc" + name.substring(index) + "!/" ;
		System.out.println(javadocDir);
		return javadocDir;
	}


	@Override
	public String getDescription() {
		return _desc;
	}

	@Override
	public int getKind() {
		// K_APPLICATION marks these jars as an ordinary application library rather than a JRE
		// system library.
		return IClasspathContainer.K_APPLICATION;
	}

	@Override
	public IPath getPath() {
		return _path;
	}

}
