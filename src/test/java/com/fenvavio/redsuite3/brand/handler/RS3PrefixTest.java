/*
 * Checks how RS3Prefix reads the leading characters of an activation code into flags, a timeout
 * check and a download limit. It also checks which characters it refuses, and the fallback when
 * the code is short or null.
 */
package com.fenvavio.redsuite3.brand.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvavio.redsuite3.brand.TestWorkbench;

import org.junit.jupiter.api.Test;

class RS3PrefixTest {

	@Test
	void prefixCharactersGiveTheFlags() throws Exception {
		RS3Prefix limited = new RS3Prefix("G008ABCDEFGH"); //$NON-NLS-1$
		// 16 << 15 | 8 is 524296.
		assertEquals(16 << 15 | 8, limited.getFlags());
		assertFalse(limited.checkTimeout());
		// The timeout check is expected to be false for the first prefix and true for this one.
		assertTrue(new RS3Prefix("8000ABCD").checkTimeout()); //$NON-NLS-1$
	}

	@Test
	void legacyPrefixClearsTheFlags() throws Exception {
		assertEquals(0, new RS3Prefix("4G08ABCD").getFlags()); //$NON-NLS-1$
		// For the same code the flags are cleared, yet the download limit is still 32 K.
		assertEquals(32, new RS3Prefix("4G08ABCD").getDownloadLimitInK()); //$NON-NLS-1$
	}

	@Test
	void downloadLimitComesFromTheSizeField() throws Exception {
		// 8 * 32 is 256 K; the next line's 0x1fffff is 2097151.
		assertEquals(8 * 32, new RS3Prefix("G008ABCD").getDownloadLimitInK()); //$NON-NLS-1$
		assertEquals(0x1fffff, new RS3Prefix("G07VABCD").getDownloadLimitInK()); //$NON-NLS-1$
		assertEquals(32, new RS3Prefix("0008ABCD").getDownloadLimitInK()); //$NON-NLS-1$
	}

	@Test
	void invalidCharactersThrow() {
		// Any exception type is accepted.
		assertThrows(Exception.class, () -> new RS3Prefix("G0!8ABCD")); //$NON-NLS-1$
		assertThrows(Exception.class, () -> new RS3Prefix("G-08ABCD")); //$NON-NLS-1$
		assertThrows(Exception.class, () -> new RS3Prefix("GW08ABCD")); //$NON-NLS-1$
	}

	@Test
	void dashAndWToZCountAsZeroOnlyLast() throws Exception {
		// A dash, or a letter from W to Z, is read as zero only in the last prefix position; W in
		// the second position throws, as tested above.
		assertEquals(16 << 15, new RS3Prefix("G00-ABCD").getFlags()); //$NON-NLS-1$
		assertEquals(16 << 15, new RS3Prefix("G00ZABCD").getFlags()); //$NON-NLS-1$
	}

	@Test
	void shortOrMissingCodeUsesTheDefaultPrefix() throws Exception {
		assertEquals(0, new RS3Prefix("G0").getFlags()); //$NON-NLS-1$
		// The runtime is started only before the null case; the two-character code is handled
		// without it.
		TestWorkbench.window();
		RS3Prefix missing = new RS3Prefix(null);
		assertEquals("No activation code", missing.getActivationCode()); //$NON-NLS-1$
		assertEquals(0, missing.getFlags());
	}
}
