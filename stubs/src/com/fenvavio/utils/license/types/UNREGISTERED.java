// Stand-in for the maker's utility plug-in: no valid license.
package com.fenvavio.utils.license.types;

import com.fenvavio.utils.license.extension.ILicenseHandler;

public class UNREGISTERED extends AbstractLicense {
	private static final long serialVersionUID = 1L;

	public UNREGISTERED(ILicenseHandler handler, int code, String expiryDate) {
		super(handler, code, expiryDate);
	}

	@Override
	protected String describe() {
		return String.format("Unregistered (code %d)", code); //$NON-NLS-1$
	}
}
