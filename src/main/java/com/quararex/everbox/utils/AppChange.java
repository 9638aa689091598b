/*
 * Holds one exit flag, fixed at construction and read through isExit.
 */
package com.quararex.everbox.utils;

public class AppChange {
	
	private boolean exit = false;
	
	public AppChange(boolean isExit) {
		this.exit = isExit;
	}

	public boolean isExit() {
		return exit;
	}
}
