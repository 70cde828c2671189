/*
 * An immutable series name with a float position, so fractional entries such as 1.5 fit.
 */
package org.geometerplus.fbreader.library;

public final class SeriesInfo {
	public final String Name;
	public final float Index;
	
	public SeriesInfo(String name, float index) {
		Name = name;
		Index = index;
	}
}
