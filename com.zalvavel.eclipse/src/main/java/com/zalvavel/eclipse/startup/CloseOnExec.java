package com.zalvavel.eclipse.startup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

/**
 * Java opens sockets without close-on-exec. The embedded browser's WebKit processes, started while
 * the server listens, would inherit the listening socket and keep port 3287 after the server
 * stops, so that a new server can't listen and scripts hang. This marks the new sockets.
 */
class CloseOnExec {
	private static final int F_SETFD = 2;
	private static final int FD_CLOEXEC = 1;

	interface CLibrary extends Library {
		int fcntl(int fd, int cmd, int arg);
	}

	/** The process's open sockets, as "fd socket:[inode]"; empty where /proc is missing. */
	static Set<String> sockets() {
		Set<String> sockets = new HashSet<String>();
		File[] fds = new File("/proc/self/fd").listFiles();
		for (File fd : fds == null ? new File[0] : fds) {
			try {
				String target = Files.readSymbolicLink(fd.toPath()).toString();
				if (target.startsWith("socket:"))
					sockets.add(fd.getName() + " " + target);
			} catch (IOException e) {
				// closed meanwhile
			}
		}
		return sockets;
	}

	/** Marks the sockets opened since the given snapshot as close-on-exec. */
	static void markOpenedSince(Set<String> before) {
		Set<String> opened = sockets();
		opened.removeAll(before);
		if (opened.isEmpty())
			return;
		try {
			CLibrary c = Native.load(Platform.C_LIBRARY_NAME, CLibrary.class);
			for (String socket : opened)
				c.fcntl(Integer.parseInt(socket.substring(0, socket.indexOf(' '))), F_SETFD, FD_CLOEXEC);
		} catch (LinkageError e) {
			// No JNA, as when the server runs on its own: no browser processes to inherit it either.
		}
	}
}
