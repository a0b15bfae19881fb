// Stand-in for the maker's utility plug-in: the product's welcome page.
package com.fenvavio.utils.gui;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class WelcomeView {

	/**
	 * Opens the welcome page when a workbench runs.
	 */
	public void show(boolean standby) {
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbench workbench = PlatformUI.getWorkbench();
			workbench.getIntroManager().showIntro(workbench.getActiveWorkbenchWindow(), standby);
		}
	}
}
