// Stand-in for the maker's utility plug-in: the proxy settings for the licence server.
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class CommonDNAProxyDialog extends GadgetDialog {

	public CommonDNAProxyDialog(Shell parent) {
		super(parent, "Proxy", "Proxy for the license server", null); //$NON-NLS-1$ //$NON-NLS-2$
		setData(new GadgetData[] { new GadgetText(SWT.BORDER, "Server", null, null), //$NON-NLS-1$
				new GadgetText(SWT.BORDER, "Port", null, null), //$NON-NLS-1$
				new GadgetText(SWT.BORDER, "User name", null, null), //$NON-NLS-1$
				new GadgetText(SWT.PASSWORD | SWT.BORDER, "Password", null, null) }); //$NON-NLS-1$
	}

	public String getServer() {
		return getValues()[0];
	}

	public String getPort() {
		return getValues()[1];
	}

	public String getUsername() {
		return getValues()[2];
	}

	public String getPassword() {
		return getValues()[3];
	}
}
