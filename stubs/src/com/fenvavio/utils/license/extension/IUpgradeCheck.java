// Stand-in for the maker's utility plug-in: where a product finds its upgrades.
package com.fenvavio.utils.license.extension;

import java.net.URL;

public interface IUpgradeCheck {
	String getUpgradeMessage(boolean isConfig);

	URL getUpgradeURL();
}
