/*
 * Gives tests one shared workbench window over a running runtime, and a way to drive its menus.
 * click fires a menu item on the UI thread. Meanwhile a self-rescheduling timer, which runs inside
 * the nested event loops of any modal dialog, reads each visible JFace dialog's text and hands the
 * dialog to the next step. answer builds steps that fill text fields and press a button. Polling
 * stops once the menu action returns.
 */
package com.fenvavio.redsuite3.brand;

import com.fenvavio.redsuite3.example.Workbench;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Starts the Eclipse runtime and the example's window once, and answers the dialogs that an action
 * opens.
 */
public final class TestWorkbench {
	/**
	 * The one shared window; it stays null until the first window call starts the runtime.
	 */
	private static Shell window;

	/**
	 * Synchronized together with the null check, so the framework is started at most once per JVM,
	 * whichever test class asks first. If start throws, window stays null and the next call tries
	 * again.
	 */
	public static synchronized Shell window() throws Exception {
		if (window == null) {
			Workbench.start(new File("target/test-runtime")); //$NON-NLS-1$
			window = Workbench.open(Display.getDefault());
		}
		return window;
	}

	/**
	 * Selects the window's menu item with that text, and answers each dialog it opens with the
	 * next step; dialogs past the last step are closed.
	 * @return the text of each dialog, read before its step
	 */
	@SafeVarargs
	public static List<String> click(String item, Consumer<Shell>... steps) throws Exception {
		// A mutable copy, consumed from the front, one step per dialog look.
		List<Consumer<Shell>> queue = new ArrayList<>(Arrays.asList(steps));
		List<String> seen = new ArrayList<>();
		Display display = window().getDisplay();
		// A one-element array, because the anonymous runnable can only capture effectively final
		// variables.
		boolean[] done = { false };
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				if (done[0]) {
					return;
				}
				// Rescheduled before the dialog is handled, so polling goes on while a step's
				// button press opens another modal dialog and blocks.
				display.timerExec(50, this);
				Shell dialog = openDialog(display);
				// A dialog that stays open after its step, such as one whose OK was refused, is
				// found again 50 ms later, read again and given the next step.
				if (dialog != null) {
					// The text is recorded first; with no steps left, the dialog is then just
					// closed.
					seen.add(texts(dialog));
					(queue.isEmpty() ? (Consumer<Shell>) Shell::close : queue.remove(0)).accept(dialog);
				}
			}
		};
		display.timerExec(50, answer);
		try {
			for (MenuItem cascade : window.getMenuBar().getItems()) {
				for (MenuItem menuItem : cascade.getMenu().getItems()) {
					if (menuItem.getText().equals(item)) {
						// notifyListeners runs the action synchronously, so this returns only
						// after the action's dialogs are done. Every item with that text, in any
						// menu, is fired.
						menuItem.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
		} finally {
			// Stops the polling even when the action throws; the timer already pending runs once
			// more and returns.
			done[0] = true;
		}
		return seen;
	}

	private static Shell openDialog(Display display) {
		Shell[] shells = display.getShells();
		// Searched from the end of the array. Only visible shells whose data is a JFace Window
		// count, since JFace sets a shell's data to its window; the main window is skipped.
		for (int i = shells.length - 1; i >= 0; i--) {
			if (shells[i] != window && shells[i].isVisible() && shells[i].getData() instanceof Window) {
				return shells[i];
			}
		}
		return null;
	}

	private static String texts(Shell dialog) {
		List<Control> controls = new ArrayList<>();
		collect(dialog, controls);
		// The title comes first, then one line per Label, Link and Text in depth-first order;
		// buttons are left out.
		StringBuilder sb = new StringBuilder(dialog.getText());
		for (Control control : controls) {
			if (control instanceof Label) {
				sb.append('\n').append(((Label) control).getText());
			} else if (control instanceof Link) {
				sb.append('\n').append(((Link) control).getText());
			} else if (control instanceof Text) {
				sb.append('\n').append(((Text) control).getText());
			}
		}
		return sb.toString();
	}

	/**
	 * @return a step that fills the dialog's text fields in order, then presses the button
	 */
	public static Consumer<Shell> answer(String button, String... fields) {
		return dialog -> {
			List<Control> controls = new ArrayList<>();
			collect(dialog, controls);
			int field = 0;
			for (Control control : controls) {
				// Values go to text fields in depth-first order. Fields beyond the given values
				// keep their text, and extra values are unused.
				if (control instanceof Text && field < fields.length) {
					((Text) control).setText(fields[field++]);
				}
			}
			for (Control control : controls) {
				// Mnemonic ampersands are dropped before comparing, so &OK matches OK. If no
				// button matches, an AssertionError is thrown.
				if (control instanceof Button && ((Button) control).getText().replace("&", "").equals(button)) { //$NON-NLS-1$ //$NON-NLS-2$
					control.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			throw new AssertionError("No button " + button); //$NON-NLS-1$
		};
	}

	/**
	 * Depth-first, each composite before its children.
	 */
	private static void collect(Composite composite, List<Control> controls) {
		for (Control control : composite.getChildren()) {
			controls.add(control);
			if (control instanceof Composite) {
				collect((Composite) control, controls);
			}
		}
	}
}
