// Stand-in for the maker's utility plug-in: the activator base of its plug-ins.
package com.fenvavio.utils.general;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public abstract class AbstractCommonActivator extends AbstractUIPlugin {

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		post_start(context);
	}

	public abstract void post_start(BundleContext context);

	/**
	 * @param name the image's name in the plug-in's icons folder, without the .png extension
	 */
	public ImageDescriptor getImageDescriptor(String name) {
		ImageRegistry registry = getImageRegistry();
		ImageDescriptor descriptor = registry.getDescriptor(name);
		if (descriptor == null) {
			descriptor = ImageDescriptor.createFromURL(getBundle().getEntry("icons/" + name + ".png")); //$NON-NLS-1$ //$NON-NLS-2$
			registry.put(name, descriptor);
		}
		return descriptor;
	}

	public Image getImage(String name) {
		getImageDescriptor(name);
		return getImageRegistry().get(name);
	}

	public void log(String msg, Throwable e) {
		getLog().log(new Status(IStatus.ERROR, getBundle().getSymbolicName(), msg, e));
	}

	public void reportException(Exception e) {
		log(e.getMessage(), e);
	}

	public void reportError(String msg) {
		log(msg, null);
		Reporter.showMessageBox(getBundle().getSymbolicName(), msg, 2);
	}
}
