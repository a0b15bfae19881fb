package com.fenvavio.redsuite3.brand;

import com.fenvavio.utils.general.AbstractCommonActivator;

import org.osgi.framework.BundleContext;

public class Activator extends AbstractCommonActivator{

	private static Activator plugin;
	
	/**
	 * Return the singleton instance of this bundle
	 * @return the singleton instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	public Activator() {
		// Each construction replaces the static instance, so getDefault returns the latest
		// activator built, or null before any.
		plugin = this;
	}

	@Override
	public void post_start(BundleContext context) {		
	}
}
