// Stand-in for the maker's utility plug-in: help context ids of the product.
package com.fenvavio.utils.help;

import org.eclipse.core.runtime.Platform;

public class HelpContextHelper {

	/**
	 * @return the id qualified by the product's defining bundle, e.g. "plugin.id.name"
	 */
	public static String buildHelpContextID(String name) {
		return Platform.getProduct().getDefiningBundle().getSymbolicName() + '.' + name;
	}
}
