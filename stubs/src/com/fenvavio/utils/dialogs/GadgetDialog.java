// Stand-in for the maker's utility plug-in: a dialog with a message and one control per gadget.
package com.fenvavio.utils.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class GadgetDialog extends Dialog {
	private final String title;
	private final String message;
	private final IGadgetValidator validator;
	private GadgetData[] data = new GadgetData[0];
	private String helpContextId;
	private Label error;

	public GadgetDialog(Shell parent, String title, String message, IGadgetValidator validator) {
		super(parent);
		this.title = title;
		this.message = message;
		this.validator = validator;
	}

	public void setData(GadgetData[] data) {
		this.data = data;
	}

	public void addHelp(String contextId) {
		helpContextId = contextId;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
		if (helpContextId != null && PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, helpContextId);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		Label text = new Label(area, SWT.WRAP);
		text.setText(message);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Composite current = area;
		for (GadgetData gadget : data) {
			current = gadget.create(current);
		}
		error = new Label(area, SWT.WRAP);
		error.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return area;
	}

	/**
	 * Keeps the values, then closes only when the validator has no message.
	 */
	@Override
	protected void okPressed() {
		for (GadgetData gadget : data) {
			gadget.save();
		}
		String msg = validator == null ? null : validator.validate(data);
		if (msg != null) {
			error.setText(msg);
			getShell().layout(true, true);
			return;
		}
		super.okPressed();
	}

	/**
	 * @return the gadgets' values, in gadget order
	 */
	public String[] getValues() {
		String[] values = new String[data.length];
		for (int i = 0; i < data.length; i++) {
			values[i] = data[i].getValue();
		}
		return values;
	}
}
