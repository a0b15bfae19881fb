// Stand-in for the maker's utility plug-in: a GadgetDialog with extra buttons.
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class GadgetDialogWithMoreButtons extends GadgetDialog {
	private final IGadgetDialogButtons buttons;

	public GadgetDialogWithMoreButtons(Shell parent, String title, String message, IGadgetValidator validator,
			IGadgetDialogButtons buttons) {
		super(parent, title, message, validator);
		this.buttons = buttons;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		buttons.createMoreButtons(this, parent);
		super.createButtonsForButtonBar(parent);
	}

	@Override
	public Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		return super.createButton(parent, id, label, defaultButton);
	}

	@Override
	protected void buttonPressed(int id) {
		if (id == OK || id == CANCEL) {
			super.buttonPressed(id);
		} else {
			buttons.buttonPressed(id);
		}
	}
}
