// Stand-in for the maker's utility plug-in: a license, which the handler reports by throwing it.
package com.fenvavio.utils.license.types;

import com.fenvavio.utils.license.extension.ILicenseHandler;

public abstract class AbstractLicense extends Exception {
	private static final long serialVersionUID = 1L;

	protected final ILicenseHandler handler;
	protected final int code;
	protected final String expiryDate;
	private String warning = ""; //$NON-NLS-1$

	protected AbstractLicense(ILicenseHandler handler, int code, String expiryDate) {
		this.handler = handler;
		this.code = code;
		this.expiryDate = expiryDate;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	/**
	 * @return the license's own text, without the warning
	 */
	protected abstract String describe();

	/**
	 * @return the license message: its text, then the warning
	 */
	@Override
	public String toString() {
		return describe() + warning;
	}
}
