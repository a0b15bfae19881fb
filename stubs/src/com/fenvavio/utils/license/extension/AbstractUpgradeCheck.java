// Stand-in for the maker's utility plug-in: the base of an upgrade check.
package com.fenvavio.utils.license.extension;

public abstract class AbstractUpgradeCheck implements IUpgradeCheck {
	public abstract String getVendorName();
}
