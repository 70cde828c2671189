/*
 * Gets the shared reader app in a synchronized run and checks whether a book model is loaded.
 */
package org.geometerplus.fbreader.fbreader;

/**
 * 开通多章
 *
 */
public class PayMoreChapterAction extends FBAction {
	public PayMoreChapterAction(FBReaderApp fbreader) {
		super(fbreader);
	}
	
	@Override
	protected synchronized void run(Object ... params) {
		final FBReaderApp Reader = (FBReaderApp)FBReaderApp.Instance();
		if(Reader.Model != null) {
			
		}
	}

}
