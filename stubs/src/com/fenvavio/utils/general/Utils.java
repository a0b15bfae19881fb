// Stand-in for the maker's utility plug-in: host checks and its configuration folder.
package com.fenvavio.utils.general;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;

public class Utils {
	private static final String OS_NAME = System.getProperty("os.name"); //$NON-NLS-1$

	public static boolean isWindows() {
		return OS_NAME.startsWith("Windows"); //$NON-NLS-1$
	}

	public static boolean isWindowsXP() {
		return isWindows() && System.getProperty("os.version").startsWith("5."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isLinux() {
		return OS_NAME.startsWith("Linux"); //$NON-NLS-1$
	}

	public static boolean isMacOSX() {
		return OS_NAME.startsWith("Mac"); //$NON-NLS-1$
	}

	/**
	 * @return the named file in this plug-in's configuration folder, which need not exist
	 */
	public static File getConfigFile(String name) {
		return Platform.getStateLocation(FrameworkUtil.getBundle(Utils.class)).append(name).toFile();
	}
}
