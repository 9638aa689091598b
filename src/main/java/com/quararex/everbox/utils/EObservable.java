/*
 * Marks itself changed and notifies observers in one call, because notifyObservers does nothing
 * unless setChanged was called first.
 */
package com.quararex.everbox.utils;

import java.util.Observable;

public class EObservable extends Observable {
	
	public void change(Object data) {
		this.setChanged();
		this.notifyObservers(data);
	}
}
