// Stand-in for the maker's utility plug-in: a full license.
package com.fenvavio.utils.license.types;

import com.fenvavio.utils.license.extension.ILicenseHandler;

public class FULL extends AbstractLicense {
	private static final long serialVersionUID = 1L;

	private final String activationDate;
	private final String seats;

	public FULL(ILicenseHandler handler, int code, String expiryDate, String activationDate, String seats) {
		super(handler, code, expiryDate);
		this.activationDate = activationDate;
		this.seats = seats;
	}

	@Override
	protected String describe() {
		return String.format("Full license, activated %s, %s seats, expires %s", activationDate, seats, expiryDate); //$NON-NLS-1$
	}
}
