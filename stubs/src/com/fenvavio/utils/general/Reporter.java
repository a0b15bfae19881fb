// Stand-in for the maker's utility plug-in: reports errors and shows messages.
package com.fenvavio.utils.general;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class Reporter {
	/**
	 * MessageDialog kinds for the kinds 0 question, 1 confirmation, 2 error, 3 information and 4
	 * warning.
	 */
	private static final int[] KINDS = { MessageDialog.QUESTION, MessageDialog.CONFIRM, MessageDialog.ERROR,
			MessageDialog.INFORMATION, MessageDialog.WARNING };

	public static void reportError(String source, String msg) {
		ILog.of(Reporter.class).log(new Status(IStatus.ERROR, source, msg));
	}

	/**
	 * @return true when the user agrees (Yes or OK)
	 */
	public static boolean showMessageBox(String title, String msg, int kind) {
		Display display = Display.getDefault();
		return MessageDialog.open(KINDS[kind], display.getActiveShell(), title, msg, SWT.NONE);
	}

	/**
	 * Shows a license message under the given message, indented by indent levels.
	 */
	public static void showMessageText(int indent, String message, String productName, String licenseMessage,
			int kind) {
		showMessageBox(productName, "    ".repeat(indent) + message + "\n\n" + licenseMessage, kind); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
