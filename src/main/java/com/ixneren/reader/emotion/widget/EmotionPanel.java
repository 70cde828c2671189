/*
 * Builds a paged emotion picker. The emotion count from ExpressionResouceUtil is split into pages
 * of 28 buttons, and every page is built once up front and kept in pageViews. The ViewPager
 * adapter only attaches and detaches those pages, and page changes move the indicator. A tap turns
 * the tapped emotion into a bitmap attachment and passes it to the listener.
 */
package com.ixneren.reader.emotion.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixneren.reader.ui.view.CustomIndicator;
import com.ixneren.singlebook.R;

import java.util.ArrayList;
import java.util.List;

/**表情输入面板
 */
public class EmotionPanel extends LinearLayout implements ViewPager.OnPageChangeListener{
	private ViewPager vPager;
	private CustomIndicator indicator;
	/**
	 * The adapter hands out these same instances, so a page removed by destroyItem can be added
	 * again unchanged.
	 */
	private List<LinearLayout> pageViews;
	private OnEmotionClikedListener onEmotionClickedListener;
	
	public EmotionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		pageViews = new ArrayList<LinearLayout>();
		initView();
	}
	
	public void setOnEmotionClikedListener(OnEmotionClikedListener l){
		this.onEmotionClickedListener = l;
	}
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.emotion_panel_layout, this);
		vPager = (ViewPager) findViewById(R.id.pager);
		indicator = (CustomIndicator) findViewById(R.id.indicator);
		
		// 每页 28 个表情
		int pageNum = ExpressionResouceUtil.Instance().getEmotionCount()/28+(ExpressionResouceUtil.Instance().getEmotionCount()%28 == 0? 0 : 1);
		
		// One listener is shared by every visible button; with no listener registered, taps do
		// nothing.
		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onEmotionClickedListener != null){
					// The tag holds the emotion key set below, not its numeric position.
					String pId = (String) (v.getTag());
					Bitmap bmp = DraftEditManager.getEmotionBitmapById(pId);
					EmotionAttachmentElement motionAttachment = new EmotionAttachmentElement(bmp, pId);
					onEmotionClickedListener.getSelectedEmotion(motionAttachment);
				}
			}
		};
		
		int pId = 0;
		// pageNum is the count divided by 28, rounded up: 60 emotions give 2 full pages plus a
		// remainder of 4, so 3 pages.
		for(int i=0;i<pageNum;i++){
			LinearLayout pageView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.chat_emotion_select_panel_layout, null);	
			for(int r=0;r< 28;r++){
				// Button ids and emotion drawable ids are both reached by adding an offset to the
				// first id, so each set must be consecutive.
				ImageView iv = (ImageView) pageView.findViewById(R.id.btn_0+r);
				// pId keeps counting across pages. With 60 emotions the third page shows indices
				// 56 to 59 and hides the other 24 buttons, using INVISIBLE so the grid keeps its
				// shape.
				if(pId < ExpressionResouceUtil.Instance().getEmotionCount()){
					iv.setImageResource(R.drawable.emotion_0+pId);
					iv.setOnClickListener(l);
					String key = ExpressionResouceUtil.Instance().getEmotionResouceKeyByIndex(pId);
					iv.setTag(key);
				}else{
					iv.setVisibility(View.INVISIBLE);
				}
				pId++;
			}
			pageViews.add(pageView);
		}

		vPager.setAdapter(new ShelfContentAdapter());
		vPager.setOnPageChangeListener(this);
		vPager.getAdapter().notifyDataSetChanged();
	}

	private class ShelfContentAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object){
			((ViewPager) container).removeView((View)object);
		}
		@Override
		public void finishUpdate(View container) {
		}
		@Override
		public int getCount() {
			return pageViews.size();
		}
		/**
		 * Adds the prebuilt page to the pager and returns that same view as the key, which
		 * isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			return pageViews.get(position);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View container) {
			
		}

	}

	public void onPageScrollStateChanged(int arg0) {
		
		
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Passes the selected page to the indicator, wrapped by the page count.
	 */
	public void onPageSelected(int arg0) {
		indicator.setCurrentPosition(arg0%pageViews.size());
	}
	
	public interface OnEmotionClikedListener{
		public void getSelectedEmotion(EmotionAttachmentElement emotionAttach);
	}
	
}
