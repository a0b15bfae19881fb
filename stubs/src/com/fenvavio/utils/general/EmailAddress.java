// Stand-in for the maker's utility plug-in: email address check.
package com.fenvavio.utils.general;

public class EmailAddress {
	public static boolean isValid(String address) {
		return address != null && address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+"); //$NON-NLS-1$
	}
}
