// Stand-in for the maker's utility plug-in: with a title it opens a group of gadgets, without it
// closes the open one.
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class GadgetGroup extends GadgetData {

	public GadgetGroup(String title) {
		super(SWT.NONE, title, null, null);
	}

	public GadgetGroup() {
		this(null);
	}

	@Override
	protected Composite create(Composite parent) {
		if (label == null) {
			return parent.getParent();
		}
		Group group = new Group(parent, SWT.NONE);
		group.setText(label);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		return group;
	}
}
