// Stand-in for the maker's utility plug-in: support and product information.
package com.fenvavio.utils.license;

import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.license.extension.ILicenseHandler;
import com.fenvavio.utils.license.extension.LicenseInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class LicenseSupportInfo {
	private static final String NO_HANDLER = "No license handler"; //$NON-NLS-1$

	private ILicenseHandler handler;
	private LicenseInfo licenseInfo;

	public LicenseSupportInfo() {
	}

	public LicenseSupportInfo(ILicenseHandler handler, LicenseInfo licenseInfo) {
		this.handler = handler;
		this.licenseInfo = licenseInfo;
	}

	public File getInstallHistoryFile() {
		return Utils.getConfigFile("install.history"); //$NON-NLS-1$
	}

	/**
	 * @return the lines of the install history, none when it cannot be read
	 */
	public String[] getInstallHistory(File file) {
		try {
			return Files.readAllLines(file.toPath()).toArray(new String[0]);
		} catch (IOException e) {
			return new String[0];
		}
	}

	public String getProductName() {
		return ProductConfiguration.getProductName(true, true);
	}

	public String getLicenseName() {
		return handler == null ? NO_HANDLER : handler.getLicenseName();
	}

	public String getVersionInfo() {
		return String.format("Product: %s\nVersion: %s\n", getProductName(), //$NON-NLS-1$
				ProductConfiguration.getConfiguration().getVersionString());
	}

	public String getLicenseInfo() {
		if (handler == null) {
			return NO_HANDLER + "\n"; //$NON-NLS-1$
		}
		return String.format("License: %s\nActivation code: %s\n%s\n", handler.getLicenseName(), //$NON-NLS-1$
				handler.getActivationCode(), handler.getLicenseMessage());
	}

	public String getSupportEmail() {
		return licenseInfo.getSupportEmail();
	}

	/**
	 * @return the support text: version, license and where to ask for support
	 */
	public String getInfo() {
		return getVersionInfo() + getLicenseInfo() + "Support: " + getSupportEmail() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
