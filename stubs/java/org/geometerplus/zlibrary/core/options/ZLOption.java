// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.core.options;

public class ZLOption<T> {
	/**
	 * Kept only in memory; FBReader's options persist in its config.
	 */
	private T myValue;

	public ZLOption(T defaultValue) {
		myValue = defaultValue;
	}

	public T getValue() {
		return myValue;
	}

	public void setValue(T value) {
		myValue = value;
	}
}
