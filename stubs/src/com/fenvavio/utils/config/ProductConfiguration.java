// Stand-in for the maker's utility plug-in: the configuration contributed to
// com.fenvavio.utils.configuration.
package com.fenvavio.utils.config;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class ProductConfiguration {
	private static AbstractConfigurationSettings configuration;

	/**
	 * @return the contributed configuration, created once through the extension registry
	 */
	public static synchronized AbstractConfigurationSettings getConfiguration() {
		if (configuration == null) {
			IConfigurationElement[] elements = Platform.getExtensionRegistry()
					.getConfigurationElementsFor("com.fenvavio.utils.configuration"); //$NON-NLS-1$
			try {
				configuration = (AbstractConfigurationSettings) elements[0].createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException e) {
				throw new IllegalStateException(e);
			}
		}
		return configuration;
	}

	public static String getProductName() {
		return getProductName(false, false);
	}

	public static String getProductName(boolean formattedName) {
		return getConfiguration().getProductName(formattedName);
	}

	public static String getProductName(boolean formattedName, boolean addVersion) {
		return getConfiguration().getProductName(formattedName, addVersion);
	}
}
