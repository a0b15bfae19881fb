/*
 * Drives the example workbench's license menu actions through TestWorkbench.click and checks the
 * texts of the dialogs they open. It also checks the license path and two activation messages
 * directly. The expected dialog texts are the error boxes the actions show when the license
 * library cannot be loaded.
 */
package com.fenvavio.redsuite3.brand.handler;

import static com.fenvavio.redsuite3.brand.TestWorkbench.answer;
import static com.fenvavio.redsuite3.brand.TestWorkbench.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvavio.redsuite3.brand.TestWorkbench;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LicenseMenuTest {

	@BeforeAll
	static void startRuntime() throws Exception {
		TestWorkbench.window();
	}

	@Test
	void activationEndsAtTheLicenseCheck() throws Exception {
		// With no steps, every dialog is closed as soon as it is read; the first three texts are
		// checked in order.
		List<String> seen = click("Activate..."); //$NON-NLS-1$
		assertTrue(seen.get(0).contains("libdna.so could not be loaded (-1)"), seen.get(0)); //$NON-NLS-1$
		assertTrue(seen.get(1).contains("Invalid license handler"), seen.get(1)); //$NON-NLS-1$
		// Then the activation asks the missing handler for the stored activation code.
		assertTrue(seen.get(2).contains("getActivationCode()"), seen.get(2)); //$NON-NLS-1$
	}

	@Test
	void faqAsksToOpenTheFaqAddress() throws Exception {
		// Only the last dialog is checked, so the boxes before it are not constrained.
		List<String> seen = click("FAQ..."); //$NON-NLS-1$
		// The last box is the launch's own: without a license handler no error check follows it.
		assertTrue(seen.get(seen.size() - 1).contains("Could not open http://support.vendor.example"), //$NON-NLS-1$
				seen.toString());
	}

	@Test
	void evaluationRequestRefusesAnInvalidEmailAddress() throws Exception {
		// The first two dialogs get OK, the third gets not-an-email in its first text field and
		// then OK, and the fourth look gets Cancel.
		List<String> seen = click("Request Evaluation...", answer("OK"), answer("OK"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				answer("OK", "not-an-email"), answer("Cancel")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Entry 3 must still be the Request Evaluation dialog, now carrying the refusal message.
		assertTrue(seen.get(3).startsWith("Request Evaluation\n"), seen.get(3)); //$NON-NLS-1$
		assertTrue(seen.get(3).contains("not-an-email is not a valid email address"), seen.get(3)); //$NON-NLS-1$
		// Exactly four looks, so nothing opens after Cancel.
		assertEquals(4, seen.size(), seen.toString());
	}

	@Test
	void licensePathFollowsTheProductName() throws Exception {
		// CRT_LICENSE_PATH, set to target/licenses by the surefire configuration, is the public folder.
		assertEquals(new File("target/licenses").getAbsolutePath() + "/red_suite/red_suite", //$NON-NLS-1$ //$NON-NLS-2$
				RS3LicenseHandler.getLicensePath());
	}

	@Test
	void activatedCheckKeepsTheSpaceBeforeTheLicenseName() {
		// The two messages are joined before formatting and compared whole, so the space between
		// the product text and the license name must survive in the message files.
		assertEquals("Red Suite already has an activation code (FULL license).\n", String.format( //$NON-NLS-1$
				Messages.getString("SWZActivationHandler.16") + Messages.getString("SWZActivationHandler.17"), //$NON-NLS-1$ //$NON-NLS-2$
				"Red Suite", "FULL")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void missingMessageKeyIsWrapped() {
		// An unknown key comes back wrapped in exclamation marks rather than raising an exception.
		assertEquals("!SWZActivationHandler.99!", Messages.getString("SWZActivationHandler.99")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
