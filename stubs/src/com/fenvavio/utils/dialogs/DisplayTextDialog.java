// Stand-in for the maker's utility plug-in: shows a read-only text.
package com.fenvavio.utils.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DisplayTextDialog extends Dialog {
	private final String title;
	private final String message;
	private final String text;
	private final int height;
	private final boolean wrap;

	public DisplayTextDialog(Shell parent, String title, String message, String text, int height, boolean wrap) {
		super(parent);
		this.title = title;
		this.message = message;
		this.text = text;
		this.height = height;
		this.wrap = wrap;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		new Label(area, SWT.NONE).setText(message);
		Text field = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL
				| (wrap ? SWT.WRAP : SWT.H_SCROLL));
		field.setText(text);
		GridData layout = new GridData(SWT.FILL, SWT.FILL, true, true);
		layout.heightHint = height;
		layout.widthHint = 450;
		field.setLayoutData(layout);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
