// Stand-in for the maker's utility plug-in: an evaluation license that has expired.
package com.fenvavio.utils.license.types;

import com.fenvavio.utils.license.extension.ILicenseHandler;

public class EVALUATION_Expired extends AbstractLicense {
	private static final long serialVersionUID = 1L;

	public EVALUATION_Expired(ILicenseHandler handler, int code, String expiryDate) {
		super(handler, code, expiryDate);
	}

	@Override
	protected String describe() {
		return String.format("Evaluation expired %s", expiryDate); //$NON-NLS-1$
	}
}
