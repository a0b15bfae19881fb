/*
 * Supplies the vendor name, upgrade link and upgrade message used by the license upgrade check.
 * Both static name fields are computed once, when the class loads, from the product configuration.
 * The short form has its spaces removed and is inserted into the upgrade URL path.
 */
package com.fenvavio.redsuite3.brand;

import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.license.extension.AbstractUpgradeCheck;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Specifies where to find the feature for upgrades
 */
public class RedSuiteUpgrade extends AbstractUpgradeCheck{
	public static final String productName = ProductConfiguration.getProductName(true);
	public static final String productNameShort = ProductConfiguration.getProductName().replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
	
	public String getUpgradeMessage(boolean isConfig) {
		String msg;
		// For configuration use the message shows only the plain URL; otherwise it is an HTML
		// anchor whose text is the vendor name and whose target is that URL.
		if(isConfig)
			msg = String.format("Visit %2$s for upgrade information",getVendorName(),getUpgradeURL().toExternalForm());  //$NON-NLS-1$
		else
			msg = String.format("Visit <a href=\"%2$s\">%1$s</a> for upgrade information",getVendorName(),getUpgradeURL().toExternalForm());  //$NON-NLS-1$
		return msg;
	}
	
	@Override
	public String getVendorName() {
		return "Example Vendor"; //$NON-NLS-1$
	}

	public URL getUpgradeURL() {
		try {
			return new URL(String.format("http://www.vendor.example/%s/upgrade",productNameShort)); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			// A URL that fails to parse yields null.
			return null;
		}
	}

	public String[] getAllowedFeatures() {
		return null;
	}

	public String[] getDisAllowedFeatures() {
		return null;
	}	
	
}
