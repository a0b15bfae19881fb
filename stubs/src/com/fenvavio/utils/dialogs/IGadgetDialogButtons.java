// Stand-in for the maker's utility plug-in: extra buttons of a GadgetDialogWithMoreButtons.
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.widgets.Composite;

public interface IGadgetDialogButtons {
	void createMoreButtons(GadgetDialogWithMoreButtons dialog, Composite composite);

	void buttonPressed(int id);
}
