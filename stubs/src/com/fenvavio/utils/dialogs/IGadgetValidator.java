// Stand-in for the maker's utility plug-in: checks a GadgetDialog's values when OK is pressed.
package com.fenvavio.utils.dialogs;

public interface IGadgetValidator {
	/**
	 * @return the message to show, or null when the values are valid
	 */
	String validate(GadgetData[] gadgetData);
}
