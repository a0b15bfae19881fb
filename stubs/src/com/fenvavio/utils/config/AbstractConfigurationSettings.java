// Stand-in for the maker's utility plug-in: the base of a product's branding configuration.
package com.fenvavio.utils.config;

public abstract class AbstractConfigurationSettings {

	public abstract String getProductName(boolean formattedName);

	public abstract String getProductName(boolean formattedName, boolean addVersion);

	public abstract String getBundleVersionString();

	public String getVersionString() {
		return getBundleVersionString();
	}
}
