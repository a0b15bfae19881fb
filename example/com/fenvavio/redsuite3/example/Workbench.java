/*
 * Stand-in for the Eclipse workbench that loads the plug-in, whose bundles do not resolve from
 * Maven Central's jars. It starts the real Eclipse runtime and does the workbench's part for the
 * plug-in's contributions: one window with the action sets' menus, and the preference pages.
 */
package com.fenvavio.redsuite3.example;

import com.fenvavio.utils.config.ProductConfiguration;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Every method is static and keeps no state of its own. start must run before open, because open
 * reads the extension registry and the product configuration of the running framework; main shows
 * that order, with the event loop between them.
 */
public class Workbench {
	/**
	 * Passed to the runtime in start as the eclipse.product framework property.
	 */
	public static final String PRODUCT = "com.fenvavio.redsuite3.brand.product"; //$NON-NLS-1$

	/**
	 * Starts Equinox with the Eclipse core runtime, every bundle of the classpath installed and
	 * started.
	 * @param area the folder of the framework storage and of the instance area
	 */
	public static Framework start(File area) throws BundleException {
		Map<String, String> config = new HashMap<>();
		config.put("eclipse.product", PRODUCT); //$NON-NLS-1$
		config.put(Constants.FRAMEWORK_STORAGE, new File(area, "framework").getAbsolutePath()); //$NON-NLS-1$
		// With the onFirstInit policy the storage folder is wiped the first time the framework is
		// initialized, so bundles cached by an earlier run in the same area are not reused.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// The instance area is given as a file URI, not as a plain path.
		config.put("osgi.instance.area", new File(area, "workspace").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		Framework framework = Atomos.newAtomos().newFramework(config);
		framework.start();
		return framework;
	}

	/**
	 * Opens the workbench window, titled with the product's name, with a menu for each action
	 * set's menu and a Window menu with the preferences.
	 */
	public static Shell open(Display display) {
		Shell shell = new Shell(display);
		// The first call creates the contributed configuration through ProductConfiguration, so
		// this line needs the runtime already started.
		shell.setText(ProductConfiguration.getProductName(true, true));
		shell.setSize(640, 400);
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		// The window handed to delegates answers only getShell, with this shell; every other
		// method of the proxy returns null.
		IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(IWorkbenchWindow.class.getClassLoader(),
				new Class<?>[] { IWorkbenchWindow.class },
				(proxy, method, args) -> "getShell".equals(method.getName()) ? shell : null); //$NON-NLS-1$
		for (IConfigurationElement set : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.actionSets")) { //$NON-NLS-1$
			for (IConfigurationElement menuElement : set.getChildren("menu")) { //$NON-NLS-1$
				Menu menu = addMenu(shell, bar, menuElement.getAttribute("label")); //$NON-NLS-1$
				// An action joins a menu of its own action set when its menubarPath begins with
				// the menu's id and a slash. For a menu id m, the path m/additions matches, while
				// mx/additions does not.
				for (IConfigurationElement action : set.getChildren("action")) { //$NON-NLS-1$
					if (action.getAttribute("menubarPath").startsWith(menuElement.getAttribute("id") + '/')) { //$NON-NLS-1$ //$NON-NLS-2$
						MenuItem item = new MenuItem(menu, SWT.PUSH);
						item.setText(action.getAttribute("label")); //$NON-NLS-1$
						// run creates a new delegate on every selection, so no delegate state
						// carries over between clicks.
						item.addListener(SWT.Selection, event -> run(action, window));
					}
				}
			}
		}
		// Added after all the action-set menus, so Window is always the last menu of the bar.
		MenuItem preferences = new MenuItem(addMenu(shell, bar, "&Window"), SWT.PUSH); //$NON-NLS-1$
		preferences.setText("Preferences"); //$NON-NLS-1$
		preferences.addListener(SWT.Selection, event -> openPreferences(shell));
		// open returns at once; the caller must run the event loop.
		shell.open();
		return shell;
	}

	private static Menu addMenu(Shell shell, Menu bar, String label) {
		MenuItem cascade = new MenuItem(bar, SWT.CASCADE);
		cascade.setText(label);
		Menu menu = new Menu(shell, SWT.DROP_DOWN);
		cascade.setMenu(menu);
		return menu;
	}

	/**
	 * Runs a contributed action as the workbench does: creates its delegate, hands it the window,
	 * then runs it with an action carrying the contribution's id and label.
	 */
	private static void run(IConfigurationElement element, IWorkbenchWindow window) {
		try {
			// Instantiates the class named by the contribution's class attribute, anew on each
			// call.
			IWorkbenchWindowActionDelegate delegate = (IWorkbenchWindowActionDelegate) element
					.createExecutableExtension("class"); //$NON-NLS-1$
			delegate.init(window);
			// Action is abstract, hence the empty anonymous subclass.
			Action action = new Action(element.getAttribute("label")) { //$NON-NLS-1$
			};
			action.setId(element.getAttribute("id")); //$NON-NLS-1$
			delegate.run(action);
		} catch (CoreException e) {
			// Rethrown unchecked because an SWT listener cannot throw a CoreException.
			throw new IllegalStateException(e);
		}
	}

	private static void openPreferences(Shell shell) {
		// A new manager is built on every opening, so every page is created and initialized again
		// each time, before the dialog shows.
		PreferenceManager manager = new PreferenceManager();
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.preferencePages")) { //$NON-NLS-1$
			try {
				IWorkbenchPreferencePage page = (IWorkbenchPreferencePage) element.createExecutableExtension("class"); //$NON-NLS-1$
				// No workbench is passed to init.
				page.init(null);
				page.setTitle(element.getAttribute("name")); //$NON-NLS-1$
				// Every page goes to the root and no category attribute is read, so the pages form
				// a flat list in registry order.
				manager.addToRoot(new PreferenceNode(element.getAttribute("id"), page)); //$NON-NLS-1$
			} catch (CoreException e) {
				throw new IllegalStateException(e);
			}
		}
		// A JFace dialog blocks here in its own event loop until it is closed.
		new PreferenceDialog(shell, manager).open();
	}

	public static void main(String[] args) throws Exception {
		// The runtime storage goes under target/workbench, relative to the working directory.
		Framework framework = start(new File("target/workbench")); //$NON-NLS-1$
		Display display = Display.getDefault();
		Shell shell = open(display);
		// Dispatches events until the window is closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The display is disposed before the framework stops; waitForStop waits at most 10000 ms,
		// that is ten seconds.
		display.dispose();
		framework.stop();
		framework.waitForStop(10000);
	}
}
