// Stand-in for the maker's utility plug-in: finds the license contribution.
package com.fenvavio.utils.license;

import com.fenvavio.utils.license.extension.LicenseInfo;

import org.eclipse.core.runtime.Platform;

public class LicenseManager {

	/**
	 * @return the contribution to com.fenvavio.utils.license
	 */
	public LicenseInfo getLicenseInfo() {
		return new LicenseInfo(Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.fenvavio.utils.license")[0]); //$NON-NLS-1$
	}
}
