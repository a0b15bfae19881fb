// Stand-in for the maker's utility plug-in: the values of a contribution to
// com.fenvavio.utils.license.
package com.fenvavio.utils.license.extension;

import com.fenvavio.utils.general.Reporter;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class LicenseInfo {
	private final IConfigurationElement element;

	public LicenseInfo(IConfigurationElement element) {
		this.element = element;
	}

	/**
	 * Creates the contributed handler. A failure is reported with its own message.
	 * @return the handler, or null when it could not be created
	 */
	public ILicenseHandler getLicenseHandler() {
		try {
			return (ILicenseHandler) element.createExecutableExtension("class"); //$NON-NLS-1$
		} catch (CoreException e) {
			Throwable cause = e.getStatus().getException() != null ? e.getStatus().getException() : e;
			if (cause instanceof InvocationTargetException) {
				cause = ((InvocationTargetException) cause).getTargetException();
			}
			Reporter.showMessageBox(element.getContributor().getName(), cause.getMessage(), 2);
			return null;
		}
	}

	/**
	 * @return the support address for a full license, the sales address otherwise
	 */
	public String getEmail(boolean isFull) {
		return element.getAttribute(isFull ? "supportEmail" : "salesEmail"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getSupportEmail() {
		return getEmail(true);
	}

	public String getWebSite() {
		return element.getAttribute("webSite"); //$NON-NLS-1$
	}

	/**
	 * @return the store address format, with one %s for the base address
	 */
	public String getWebBase() {
		return element.getAttribute("webBase"); //$NON-NLS-1$
	}

	public String getID() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	public String getName() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	public String getDescription() {
		return element.getAttribute("description"); //$NON-NLS-1$
	}

	public String getInitialValue() {
		return element.getAttribute("initialValue"); //$NON-NLS-1$
	}

	public String getPattern() {
		return element.getAttribute("pattern"); //$NON-NLS-1$
	}
}
