// Stand-in for the maker's utility plug-in: what the utilities ask of a license handler.
package com.fenvavio.utils.license.extension;

public interface ILicenseHandler {
	String getLicenseName();

	String getLicenseMessage();

	String getActivationCode();
}
