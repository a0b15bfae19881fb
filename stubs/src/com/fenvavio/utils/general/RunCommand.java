// Stand-in for the maker's utility plug-in: runs a command line.
package com.fenvavio.utils.general;

import java.io.IOException;
import java.io.InputStream;

public class RunCommand {
	private int exitCode = -1;
	private boolean reportErrors = true;

	public void setReportErrors(boolean reportErrors) {
		this.reportErrors = reportErrors;
	}

	public int getExitCode() {
		return exitCode;
	}

	/**
	 * Runs the command line, split at spaces, and waits for it.
	 * @return its standard output, or null when it could not be started
	 */
	public String run(String commandLine) throws InterruptedException {
		try {
			Process process = new ProcessBuilder(commandLine.split(" ")).start(); //$NON-NLS-1$
			try (InputStream out = process.getInputStream()) {
				String result = new String(out.readAllBytes());
				exitCode = process.waitFor();
				return result;
			}
		} catch (IOException e) {
			exitCode = -1;
			if (reportErrors) {
				Reporter.reportError(RunCommand.class.getSimpleName(), e.getMessage());
			}
			return null;
		}
	}
}
