// Stand-in for the maker's utility plug-in: an evaluation license.
package com.fenvavio.utils.license.types;

import com.fenvavio.utils.license.extension.ILicenseHandler;

public class EVALUATION extends AbstractLicense {
	private static final long serialVersionUID = 1L;

	private final boolean devBoardAvailable;

	public EVALUATION(ILicenseHandler handler, int code, String expiryDate, boolean devBoardAvailable) {
		super(handler, code, expiryDate);
		this.devBoardAvailable = devBoardAvailable;
	}

	public boolean isDevBoardAvailable() {
		return devBoardAvailable;
	}

	@Override
	protected String describe() {
		return String.format("Evaluation, expires %s", expiryDate); //$NON-NLS-1$
	}
}
