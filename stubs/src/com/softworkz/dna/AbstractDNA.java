// Stand-in for the licence library: the calls the plug-in makes to it and its licence server.
package com.softworkz.dna;

public abstract class AbstractDNA {
	public abstract String DNAError(int errorCode);

	public abstract String DNAParam(String name);

	public abstract int DNASetINIPathName(String path);

	public abstract int DNASetCDMPathName(String path);

	public abstract int DNAUseIESettings(int use);

	public abstract int DNASetProxy(String server, String port, String username, String password);

	public abstract int DNAValidate(String key);

	public abstract int DNAQuery(String key, String activationCode);

	public abstract int DNAActivate(String key, String activationCode, String password, String email);

	public abstract int DNAReactivate(String key, String activationCode, String currentPassword, String newPassword);

	public abstract int DNAActivateOffline(String key, String activationCode);

	public abstract int DNADeactivate(String key, String password);

	public abstract int DNAProtectionOK(String key, int useMachineId, int flags);

	public abstract int DNASendEvalCode(String key, String email, int flags);

	public abstract int DNASendPassword(String key, String activationCode);

	public abstract int DNAInfoTag(String key, String activationCode, String tag);
}
