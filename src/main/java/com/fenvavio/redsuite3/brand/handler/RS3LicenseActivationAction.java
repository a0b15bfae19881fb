/*
 * Workbench action delegate that passes license activation menu actions to RS3ActivationHandler.
 * init must run before run, because run takes its shell from the stored window.
 */
package com.fenvavio.redsuite3.brand.handler;

import com.fenvavio.utils.license.LicenseManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Workbench action which passes license activation actions to the activation handler
 */
public class RS3LicenseActivationAction implements IWorkbenchWindowActionDelegate{

	IWorkbenchWindow activeWindow = null;

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		activeWindow = window;
	}

	public void run(IAction action) {
		try{
			Shell shell = activeWindow.getShell();
			RS3ActivationHandler handler = new RS3ActivationHandler(shell,new LicenseManager());
			String actText = action.getText();
			// The label is cut at its first dot, e.g. "Activate..." becomes "Activate". Only the
			// part of the action id after its last dot is passed on as the action name.
			int index = actText.indexOf('.');
			if(index>0)
				actText = actText.substring(0,index);

			String actionId = action.getId();
			actionId = actionId.substring(actionId.lastIndexOf('.')+1);

			handler.handleAction(actionId,actText);
		}catch(Exception e){}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
