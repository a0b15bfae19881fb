/*
 * Looks up localised strings in a resource bundle loaded once, when the class initialises. A
 * missing key returns the key wrapped in exclamation marks, e.g. "abc" gives "!abc!", instead of
 * throwing.
 */
package com.fenvavio.redsuite3.brand.handler;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.fenvavio.redsuite3.brand.handler.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {

	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
