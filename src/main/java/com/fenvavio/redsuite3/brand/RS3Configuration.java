/*
 * Supplies the branded settings (license name, directory file names, website, product images and
 * product name) to the configuration framework it extends. Image getters join a name prefix with a
 * size suffix and resolve the result through the Activator singleton, so that bundle activator
 * must already exist. getProductName reads the running platform product's name and can capitalise
 * it and append a major version. The upgrade check is built on first request and reused.
 */
package com.fenvavio.redsuite3.brand;

import com.fenvavio.utils.config.AbstractConfigurationSettings;
import com.fenvavio.utils.config.IQSEntryInternal;
import com.fenvavio.utils.general.CRTVersion;
import com.fenvavio.utils.license.extension.IUpgradeCheck;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Configuration which externalizes areas of the code which are branded in different ways
 *
 */
public class RS3Configuration extends AbstractConfigurationSettings {
	private static final String PRODUCT_LICENSE_NAME = "red_suite_4";
	private static final String PRODUCT_IMAGE_BASE = "RS3_";
	private static final String MANUFACTURER_IMAGE_BASE = "CRT_";
	private static final String[] IMAGE_EXT = new String[]{"16x16","32x32","64x64"};
	private IUpgradeCheck iUpgradeCheck = null;
 
	private static final String RED_SUITE_3_HOME = "http://www.vendor.example/"; //$NON-NLS-1$
	
	/**
	 * Building the configuration sets a JVM-wide system property, which any later reader of that
	 * property sees.
	 */
	public RS3Configuration(){
		System.setProperty("com.fenvavio.productName","RedSuite"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Builds the name of image to resolve
	 * @param baseName the name of the base image
	 * @param i the index of the image to resolve
	 * @return the name of the image to use
	 */
	private String buildName(String baseName,int i){
		// The index picks the size suffix; e.g. "RS3_" with index 1 gives "RS3_32x32". An index
		// outside 0..2 throws ArrayIndexOutOfBoundsException.
		StringBuilder b = new StringBuilder();
		b.append(baseName);
		b.append(IMAGE_EXT[i]);
		return b.toString();
	}
	
	public String getAltDirectoryFilename() {
		return "crt_directory2.xme"; //$NON-NLS-1$
	}

	public String getBundleVersionString() {
		CRTVersion ver = new CRTVersion();
		return ver.getBundleVersion();
	}

	public String getCode(int group) {
		if (group == 0)
			return "YOUR_PRODUCT_CODE"; //$NON-NLS-1$
		if (group == 1)
			return "YOUR_PRODUCT_CODE"; //$NON-NLS-1$
		// Any group other than 0 or 1 gets a blank string of spaces.
		return "                "; //$NON-NLS-1$
	}

	public String getDirectoryFilename() {
		return "crt_directory.xml"; //$NON-NLS-1$
	}

	public String getLicenseName() {
		return PRODUCT_LICENSE_NAME;
	}

	public Image getManufacturerImage(int index) {
		return Activator.getDefault().getImage(buildName(MANUFACTURER_IMAGE_BASE,index));
	}

	public ImageDescriptor getManufacturerImageDescriptor(int index) {
		return Activator.getDefault().getImageDescriptor(buildName(MANUFACTURER_IMAGE_BASE,index));
	}

	public Image getProductImage(int index) {
		return Activator.getDefault().getImage(buildName(PRODUCT_IMAGE_BASE,index));
	}

	public ImageDescriptor getProductImageDescriptor(int index) {
		return Activator.getDefault().getImageDescriptor(buildName(PRODUCT_IMAGE_BASE,index));
	}

	/**
	 * Same as getProductName(false, false): the raw platform product name, trimmed.
	 */
	public String getProductName() {
		return getProductName(false, false);
	}

	@Override
	public String getProductName(boolean formattedName) {
		return getProductName(formattedName, false);
	}
	
	@Override
	public String getProductName(boolean formattedName, boolean addVersion) {
		StringBuilder sb = new StringBuilder();
		String prodName = Platform.getProduct().getName();
		if(formattedName){
			if(addVersion){
				String version = getVersionString();
				// A leading 'v' is dropped so only the major number before the first dot is
				// appended; e.g. "v3.1.0" adds " 3". With no dot after the first character, no
				// version is added.
				if(version.charAt(0)=='v')
					version = version.substring(1);
				int index = version.indexOf('.');
				if(index>0)
					prodName = prodName.concat(" ").concat(version.substring(0,index)); //$NON-NLS-1$
			}
			// Capitalises the first character and each character after an underscore, turning
			// underscores into spaces; e.g. "red_suite 3" becomes "Red Suite 3".
			boolean nextCap = true;
			for(int i=0; i<prodName.length(); i++){
				char c = prodName.charAt(i);
				if(nextCap){
					c = Character.toUpperCase(c);
					nextCap = false;
				}
				if(c=='_'){
					c=' ';
					nextCap=true;
				}
				sb.append(c);
			}
		}
		else
			sb.append(prodName);
		// Trimming removes spaces produced by leading or trailing underscores.
		return sb.toString().trim();
	}
	
	public IUpgradeCheck getUpgradeCheck() {
		// Created on the first call and reused afterwards.
		if(iUpgradeCheck == null)
			iUpgradeCheck = new RedSuiteUpgrade();
		return iUpgradeCheck;
	}

	public String getWebsiteAddress() {
		return RED_SUITE_3_HOME;
	}

	public boolean isEntryVisible(IQSEntryInternal entry) {
		return true;
	}

	public boolean supportsUpdates() {
		return true;
	}
}
