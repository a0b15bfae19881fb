// Stand-in for the maker's utility plug-in: a text whose <a> anchors call a listener.
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

public class GadgetLink extends GadgetData {
	private final Listener listener;

	public GadgetLink(int style, String label, String text, Listener listener) {
		super(style, label, null, text);
		this.listener = listener;
	}

	@Override
	protected Composite create(Composite parent) {
		Link link = new Link(parent, style);
		link.setText(value);
		link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		if (listener != null) {
			link.addListener(SWT.Selection, listener);
		}
		return parent;
	}
}
