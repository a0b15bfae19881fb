// Stand-in for the maker's utility plug-in: the elements of its key store. Like the key store's
// stand-in it holds nothing, so every lookup finds nothing.
package com.fenvavio.utils.bfutils;

public class KSElementManager {
	private static final KSElementManager DEFAULT = new KSElementManager();

	public static KSElementManager getDefault() {
		return DEFAULT;
	}

	/**
	 * @return the product's default activation code prefix; none here
	 */
	public String getDefaultPrefix(String productName, String platform) {
		return null;
	}
}
