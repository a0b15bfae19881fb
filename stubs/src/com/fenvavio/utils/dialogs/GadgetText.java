// Stand-in for the maker's utility plug-in: a labelled text field.
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class GadgetText extends GadgetData {
	private Text text;

	public GadgetText(int style, String label, String tip, String value) {
		super(style, label, tip, value);
	}

	@Override
	protected Composite create(Composite parent) {
		new Label(parent, SWT.NONE).setText(label);
		text = new Text(parent, style);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.setToolTipText(tip);
		if (value != null) {
			text.setText(value);
		}
		return parent;
	}

	@Override
	protected void save() {
		value = text.getText();
	}
}
