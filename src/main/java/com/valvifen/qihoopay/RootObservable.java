package com.valvifen.qihoopay;

import java.util.Observable;

/**
 * Tells the observers a page added that the page is going away, then lets them go.
 */
public class RootObservable extends Observable {

	private final RootActivity activity;

	public RootObservable(RootActivity activity) {
		this.activity = activity;
	}

	public void release() {
		setChanged();
		notifyObservers(activity);
		deleteObservers();
	}
}
