// Stand-in for the licence library and its licence server, which are not to be had. It always
// refuses: every call that would ask the server answers REFUSED, it holds no licence data, and it
// never validates a key.
package com.softworkz.dna;

import java.io.File;

public class DNADriver extends AbstractDNA {
	/**
	 * The answer to every request: neither valid (0, -1, 1) nor evaluation (15, 16).
	 */
	public static final int REFUSED = 3;

	private final File library;

	public DNADriver(File library) {
		this.library = library;
	}

	@Override
	public String DNAError(int errorCode) {
		if (errorCode == REFUSED) {
			return String.format("The license server refused the request (stand-in for %s)", library.getName()); //$NON-NLS-1$
		}
		return String.format("License error %d", errorCode); //$NON-NLS-1$
	}

	@Override
	public String DNAParam(String name) {
		return null;
	}

	@Override
	public int DNASetINIPathName(String path) {
		return 0;
	}

	@Override
	public int DNASetCDMPathName(String path) {
		return 0;
	}

	@Override
	public int DNAUseIESettings(int use) {
		return 0;
	}

	@Override
	public int DNASetProxy(String server, String port, String username, String password) {
		return 0;
	}

	@Override
	public int DNAValidate(String key) {
		return REFUSED;
	}

	@Override
	public int DNAQuery(String key, String activationCode) {
		return REFUSED;
	}

	@Override
	public int DNAActivate(String key, String activationCode, String password, String email) {
		return REFUSED;
	}

	@Override
	public int DNAReactivate(String key, String activationCode, String currentPassword, String newPassword) {
		return REFUSED;
	}

	@Override
	public int DNAActivateOffline(String key, String activationCode) {
		return REFUSED;
	}

	@Override
	public int DNADeactivate(String key, String password) {
		return REFUSED;
	}

	@Override
	public int DNAProtectionOK(String key, int useMachineId, int flags) {
		return REFUSED;
	}

	@Override
	public int DNASendEvalCode(String key, String email, int flags) {
		return REFUSED;
	}

	@Override
	public int DNASendPassword(String key, String activationCode) {
		return REFUSED;
	}

	@Override
	public int DNAInfoTag(String key, String activationCode, String tag) {
		return REFUSED;
	}
}
