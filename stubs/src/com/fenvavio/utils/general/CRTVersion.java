// Stand-in for the maker's utility plug-in: versions of the product and of the platform.
package com.fenvavio.utils.general;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

public class CRTVersion {

	/**
	 * @return the Bundle-Version of the bundle that defines the running product
	 */
	public String getBundleVersion() {
		return Platform.getProduct().getDefiningBundle().getHeaders().get(Constants.BUNDLE_VERSION);
	}

	/**
	 * @return whether the running platform is Eclipse 3.7 (Indigo)
	 */
	public static boolean isIndigo() {
		Bundle platform = Platform.getBundle(Platform.PI_RUNTIME);
		return platform != null && platform.getVersion().getMajor() == 3 && platform.getVersion().getMinor() == 7;
	}
}
