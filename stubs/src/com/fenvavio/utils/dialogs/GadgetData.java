// Stand-in for the maker's utility plug-in: one field of a GadgetDialog.
package com.fenvavio.utils.dialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public abstract class GadgetData {
	protected final int style;
	protected final String label;
	protected final String tip;
	protected String value;

	protected GadgetData(int style, String label, String tip, String value) {
		this.style = style;
		this.label = label;
		this.tip = tip;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Creates the gadget's controls in a two-column parent.
	 * @return the parent for the gadgets that follow
	 */
	protected abstract Composite create(Composite parent);

	/**
	 * Keeps the value of the controls, before they are disposed.
	 */
	protected void save() {
	}

	/**
	 * @return the gadgets of the non-null groups, in order
	 */
	public static GadgetData[] mergeGadgets(GadgetData[][] groups) {
		List<GadgetData> merged = new ArrayList<>();
		for (GadgetData[] group : groups) {
			if (group != null) {
				merged.addAll(Arrays.asList(group));
			}
		}
		return merged.toArray(new GadgetData[0]);
	}
}
