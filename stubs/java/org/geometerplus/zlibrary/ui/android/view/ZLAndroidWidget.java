// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.reader.ui.ReadActivity;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.util.ZLAndroidColorUtil;

/**
 * Plain renderer: draws the paragraphs from the view's start cursor as wrapped lines until the
 * page is full, and sets the end cursor to the last paragraph drawn. A long press selects the
 * paragraph under the finger and asks the app to show its selection panel.
 */
public final class ZLAndroidWidget extends View implements View.OnLongClickListener {
	private final FBReaderApp myReader;
	private final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Paragraph index, top and bottom y of each paragraph on the page last laid out.
	 */
	private final List<int[]> myParagraphs = new ArrayList<int[]>();
	private int myTouchY;

	public ZLAndroidWidget(Context context, FBReaderApp reader) {
		super(context);
		myReader = reader;
		setOnLongClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			myTouchY = (int) event.getY();
		}
		return super.onTouchEvent(event);
	}

	/** On the no-network page a tap opens the settings instead of the app's own tap. */
	@Override
	public boolean performClick() {
		if (myReader.BookTextView.isNoNetTipShown()) {
			myReader.doAction(ReadActivity.ACTION_OPEN_SETTINGS);
			return true;
		}
		return super.performClick();
	}

	@Override
	public boolean onLongClick(View v) {
		for (int[] paragraph : myParagraphs) {
			if (myTouchY >= paragraph[1] && myTouchY < paragraph[2]) {
				myReader.BookTextView.selectParagraph(paragraph[0], paragraph[1], paragraph[2]);
				myReader.doAction(ReadActivity.ACTION_SELECTION_SHOW_PANEL);
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty body, as this widget keeps no cached pages; FBReader's widget drops its cached page
	 * bitmaps here.
	 */
	public void reset() {
	}

	public void repaint() {
		postInvalidate();
	}

	/**
	 * The paragraphs on the current page, one per line; without a laid-out size, all paragraphs
	 * from the start cursor.
	 */
	public String getPageText() {
		final StringBuilder text = new StringBuilder();
		for (String paragraph : layoutPage(null)) {
			text.append(paragraph).append('\n');
		}
		return text.toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final FBReaderApp.ColorProfile profile = myReader.getColorProfile();
		canvas.drawColor(ZLAndroidColorUtil.rgb(profile.BackgroundOption.getValue()));
		myPaint.setColor(ZLAndroidColorUtil.rgb(profile.RegularTextOption.getValue()));
		layoutPage(canvas);
	}

	private List<String> layoutPage(Canvas canvas) {
		final List<String> page = new ArrayList<String>();
		myParagraphs.clear();
		final FBView view = myReader.BookTextView;
		final ZLTextModel model = view.getModel();
		if (model == null) {
			return page;
		}
		final int fontSize = ZLTextStyleCollection.Instance().getBaseStyle().getFontSize();
		myPaint.setTextSize(fontSize);
		final int lineHeight = fontSize * 3 / 2;
		final int margin = fontSize / 2;
		final int width = getWidth() - 2 * margin;
		int y = lineHeight;
		int index = view.getStartCursor().getParagraphIndex();
		for (; index < model.getParagraphsNumber() && (getHeight() == 0 || y <= getHeight()); ++index) {
			final String paragraph = model.getParagraphText(index);
			page.add(paragraph);
			final int top = y - lineHeight;
			int start = 0;
			do {
				final int count = width > 0 ? Math.max(myPaint.breakText(paragraph, start, paragraph.length(), true, width, null), 1) : paragraph.length();
				if (canvas != null) {
					canvas.drawText(paragraph, start, Math.min(start + count, paragraph.length()), margin, y, myPaint);
				}
				start += count;
				y += lineHeight;
			} while (start < paragraph.length());
			myParagraphs.add(new int[] { index, top, y - lineHeight });
		}
		if (!page.isEmpty()) {
			view.getEndCursor().moveTo(index - 1, 0, 0);
		}
		return page;
	}
}
