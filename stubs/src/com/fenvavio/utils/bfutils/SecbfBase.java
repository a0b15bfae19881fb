// Stand-in for the maker's utility plug-in: Blowfish block decryption.
package com.fenvavio.utils.bfutils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecbfBase {
	private final SecretKeySpec key;

	public SecbfBase(byte[] key) {
		this.key = new SecretKeySpec(key, "Blowfish"); //$NON-NLS-1$
	}

	/**
	 * Decrypts len bytes (whole 8-byte blocks) of in from inOff into out from outOff.
	 */
	public void decrypt(byte[] in, int inOff, byte[] out, int outOff, int len) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding"); //$NON-NLS-1$
		cipher.init(Cipher.DECRYPT_MODE, key);
		cipher.doFinal(in, inOff, len, out, outOff);
	}
}
