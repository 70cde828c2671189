/*
 * Shows a user's reading summary. onCreate scales six category bubbles to the screen width and
 * starts a getData task. On success, getData hands the loaded UserReadSummary to initView, which
 * fills the counters, the peak reading-time range, the time chart and the bubbles.
 * formatReadTimeData rewrites the readTimeData list in place before SumaryDataView is built on
 * that same list, so the chart relies on that order. mData is shared by the loader, initView and
 * the share button, which captures the content layout as a bitmap for SocialShareUtil; back
 * presses go to the share util first.
 */
package com.ixneren.reader.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SocialShareUtil;
import com.ixneren.reader.ui.widget.DoWorkTask;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;
import com.ixneren.singlebook.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyReadSummaryActivity extends AnalyticsSupportedActivity  {
	
	private View emptyView;
	private ScrollView scrollView;
	
	TextView   txtReadedBookCount;
	TextView   txtReadedFullyBookCount;
	TextView   txtReadedDays;
	TextView   txtReadedHours;
	TextView   txtComments;
	TextView   txtRates;
	TextView   txtShareBooks;
	TextView   txtShareNotes;
	TextView   txtRateTip;
	TextView   txtReadTip;
	/**
	 * Filled in onCreate from six consecutive ids starting at R.id.txt_top1. Indexes 0-2 are the
	 * small bubbles and 3-5 the large ones, and setTopViewsData writes category i to index i.
	 */
	TextView[] txtTops = new TextView[6];
	TextView   txtTop1;
	TextView   txtTop2;
	TextView   txtTop3;
	TextView   txtTop4;
	TextView   txtTop5;
	TextView   txtTop6;
	
	// defined text views's left margin and top margin offset in original design with 720 width image
	int[][] marginOffset = {{30,36},{370,6},{390,236},{496,36},{60,178},{231,126}};
	
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP reuses
	 * an existing instance after removing the activities above it.
	 */
	public static Intent Instance(Context ctx) {
		Intent i = new Intent(ctx, MyReadSummaryActivity.class);
    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }
	
	/**
	 * Created lazily on the first share and also checked by onBackPressed, so it stays null until
	 * the user shares.
	 */
	SocialShareUtil mShareUtil = null;
	UserReadSummary mData = null;
	private boolean mDataLoaded = false;
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rv3_read_summary_act);

        emptyView = this.findViewById(R.id.empty_view);
        // Both the content and the empty view start hidden; only getData's callbacks show one of
        // them.
        emptyView.setVisibility(View.GONE);
        scrollView = (ScrollView) this.findViewById(R.id.scroll_view);
        scrollView.setVisibility(View.GONE);
        this.findViewById(R.id.btn_gotoBookstore).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.gotoBookStore(getApplicationContext());
				MyReadSummaryActivity.this.finish();
			}
		});
        
        txtReadedBookCount = (TextView) this.findViewById(R.id.read_books_count);
        txtReadedFullyBookCount = (TextView) this.findViewById(R.id.read_fully_books_count);
        txtReadedDays = (TextView) this.findViewById(R.id.read_days);
        txtReadedHours = (TextView) this.findViewById(R.id.read_time);
        txtComments = (TextView) this.findViewById(R.id.txt_comments);
        txtRates = (TextView) this.findViewById(R.id.txt_rates);
        txtShareBooks = (TextView) this.findViewById(R.id.txt_share_books);
        txtShareNotes = (TextView) this.findViewById(R.id.txt_share_notes);
        txtRateTip = (TextView) this.findViewById(R.id.txt_tip);
        txtReadTip = (TextView) this.findViewById(R.id.txt_user_time);
        
        // adjust layout parameter
        View v = this.findViewById(R.id.v_rank_view);
        // Offsets were measured on a 720-pixel-wide design, so every size below is multiplied by
        // this ratio; for example, a 1080-pixel screen gives 1.5.
        float scaleRate = ((float)GlobalApp.getInstance().getScreenWidth()/(float)720 );
        // The rank view's layout height is scaled the same way, and any failure leaves the
        // original height.
        try {
        	v.getLayoutParams().height = (int)((float)v.getLayoutParams().height*scaleRate);
        }catch(Exception e) {
        	
        }
        
        int w,h;
        w = h = 0;
        // With scaleRate 1.5, bubbles 0-2 get 168 px squares (112*1.5) and bubbles 3-5 get 220 px
        // (147*1.5 truncated), each placed at its scaled marginOffset pair.
        for(int i=0; i<6; i++) {
        	w = (int) (112*scaleRate);
        	h = (int) (112*scaleRate);
        	if (i >= 3) {
        		w = (int) (147*scaleRate);
        		h = (int) (147*scaleRate);
        	}
        	// Depends on txt_top1 through txt_top6 having consecutive generated ids.
        	txtTops[i] = (TextView) this.findViewById(R.id.txt_top1+i);
        	// The text size is 0.85/4 of the bubble width in pixels, so 168 px gives about 35.7
        	// px.
        	txtTops[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (w*0.85/4));
        	RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(w, h);
         	rllp.leftMargin = (int) (marginOffset[i][0]*scaleRate);
         	rllp.topMargin = (int) (marginOffset[i][1]*scaleRate);
    		txtTops[i].setLayoutParams(rllp);        	
        }
        
        this.findViewById(R.id.topbar_menu_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyReadSummaryActivity.this.finish();
			}
		});
        
        this.findViewById(R.id.btn_share).setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// 截图
        		final LinearLayout scrollView = (LinearLayout) MyReadSummaryActivity.this.findViewById(R.id.content_view);
        		// The capture runs in a later main-thread pass rather than inside the click.
        		// getBitmapByView returns null until the layout has a size, and then nothing is
        		// shared.
        		new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = getBitmapByView(scrollView);
						if (bitmap != null) {
							// 分享图片
							if (null == mShareUtil) {
			        			mShareUtil =  new SocialShareUtil(MyReadSummaryActivity.this);
			        		}
							// The shared text embeds total_top_in_percent, falling back to "0%"
							// when it is null or empty, and is sent with a fixed second text, a
							// link and the captured bitmap.
							mShareUtil.doShare( "#阅海乐园#我击败了"+
							(mData.total_top_in_percent != null && !mData.total_top_in_percent.equals("") ? 
									mData.total_top_in_percent : "0%")+"的阅海乐园用户，有本事来打败我吧！"
									+"http://client.reader.example/ ",
									"#阅海乐园#我击败了xx%的阅海乐园用户，有本事来打败我吧！@阅海乐园官方号 http://client.reader.example",
									"http://client.reader.example/", 
									bitmap);
							
						}
					}
        		});
        	}
		});
        
        // 加载数据
        new getData().execute("");
        
    }
	
	/**
	 * Renders the whole layout, including parts scrolled off screen, into a bitmap of its measured
	 * size. The background colour is painted first so transparent areas come out filled. Returns
	 * null while the width or height is still zero.
	 */
	public Bitmap getBitmapByView(LinearLayout scrollView) {
        int h = scrollView.getHeight();
        if (h <= 0 || scrollView.getWidth() <= 0) return null;

        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getResources().getColor(R.color.rv3_common_bg_color));
        scrollView.draw(canvas);
        return bitmap;
    }
	
	/**
	 * Captures the window's decor view through its drawing cache and crops away the status bar
	 * using the top of the visible display frame. It then writes the result as PNG to a fixed
	 * external-storage path and returns it.
	 */
	public static Bitmap takeScreenShot(Activity activity) { 
        // View是你需要截图的View 
        View view = activity.getWindow().getDecorView(); 
        view.setDrawingCacheEnabled(true); 
        view.buildDrawingCache(); 
        Bitmap b1 = view.getDrawingCache(); 

        // 获取状态栏高度 
        Rect frame = new Rect(); 
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top; 
        System.out.println(statusBarHeight); 
        
        // 获取屏幕长和高 
        int width = activity.getWindowManager().getDefaultDisplay() 
                .getWidth(); 
        int height = activity.getWindowManager().getDefaultDisplay() 
                .getHeight(); 
        // 去掉状态栏 
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width,  
                height - statusBarHeight); 
        view.destroyDrawingCache(); 
        
        // 保存到sdcard
        savePic(b, "/sdcard/screen_test.png"); 
        
        return b; 
    }
	
	/**
	 * File and I/O errors are printed and otherwise ignored, so the caller gets no failure signal.
	 */
	public static void savePic(Bitmap b, String strFileName) { 
        FileOutputStream fos = null; 
        try { 
            fos = new FileOutputStream(strFileName); 
            if (null != fos) { 
                b.compress(Bitmap.CompressFormat.PNG, 90, fos); 
                fos.flush(); 
                fos.close(); 
            } 
        } catch (FileNotFoundException e) { 
            e.printStackTrace(); 
        } catch (IOException e) { 
            e.printStackTrace(); 
        } 
    }
	
	/**
	 * 初始化数据，更新到界面attribute
	 * @param data
	 */
	private void initView(UserReadSummary data){
		// Kept in mData so the share button can read the percentage later.
		mData = data;
		txtReadedBookCount.setText(""+data.readed_books);
		txtReadedFullyBookCount.setText(""+data.readed_over_books);
		txtReadedDays.setText(""+data.read_day);
		txtReadedHours.setText(""+data.read_hour);
		txtComments.setText(""+data.commentCount);
		txtRates.setText(""+data.rateCount);
		txtShareBooks.setText(""+data.shareBookCount);
		// A negative shareNoteCount marks the feature as unavailable and shows a "coming soon"
		// label in 12 sp instead of the count in 15.5 sp.
		txtShareNotes.setText(data.shareNoteCount < 0 ? "敬请期待" : (""+data.shareNoteCount));
		txtShareNotes.setTextSize(TypedValue.COMPLEX_UNIT_SP, data.shareNoteCount < 0 ?  12 : 15.5f);
		// Must run before the chart is created: it rewrites readTimeData into twelve hour-ordered
		// buckets scaled to 0..0.95, which SumaryDataView then plots from the same list.
		String str = formatReadTimeData(data.readTimeData);
		txtReadTip.setText(str);
		txtRateTip.setText(mData.total_top_in_percent != null && !mData.total_top_in_percent.equals("") ? 
				mData.total_top_in_percent : "0%");
		// init chart
		LinearLayout rootView = (LinearLayout) MyReadSummaryActivity.this.findViewById(R.id.chart_view_root);
		SumaryDataView view = new SumaryDataView(MyReadSummaryActivity.this, data.readTimeData);
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Each call adds another chart view to chart_view_root.
		rootView.addView(view, lp);
		// init category data
		setTopViewsData(data.topCateogryData);
	}
	
	/**
	 * 排序并更新分类占比页面数据
	 * @param data
	 */
	private void setTopViewsData( List<SummaryCategoryData> data)
	{
		// Sorts ascending by val after scaling by 100000 and truncating to int, so values closer
		// than 0.00001 compare equal; the smallest share lands in txtTops[0].
		Collections.sort(data, new Comparator<SummaryCategoryData>() {
			@Override
			public int compare(SummaryCategoryData lhs, SummaryCategoryData rhs) {
				int lv = (int) (lhs.val*100000), rv = (int)(rhs.val*100000);
				return lv > rv ? 1 : (lv == rv ? 0 : -1);
			}
		});
		// One text view is used per entry by index, so the list must hold at most six entries;
		// with fewer, the remaining bubbles keep their text.
		for(int i = 0; i<data.size(); i++) {
			txtTops[i].setText(data.get(i).name+"\n"+data.get(i).val+"%");
		}
	}
	
	/**
	 * 格式化每天阅读时间数值，并求出出现概率最大的区间
	 * @param data
	 * @return
	 */
	private String formatReadTimeData(List<ReadTime> data)
	{
		// 0:00-2:00 -> 0
		for (ReadTime t : data)t.hour = t.hour/2;
		// 补齐 12小时, 阅读时长为0
		for (int i = 0; i < 12; i++)
		{
			// Pads the buckets so each of 0-11 without an entry gets one with val 0; contains
			// finds existing buckets because ReadTime.equals compares only hour.
			ReadTime t = new ReadTime();
			t.hour = i;
			t.val = 0;
			if (!data.contains(t)) data.add(t);
		}
		// 根据小时段排序
		Collections.sort(data, new Comparator<ReadTime>() {
			@Override
			public int compare(ReadTime lhs, ReadTime rhs) {
				return lhs.hour > rhs.hour ? 1 : (lhs.hour < rhs.hour ? -1 : 0);
			}
		});
		
		// Values are scaled so the largest becomes 0.95, keeping the curve below the chart's top
		// edge; when every value is zero they stay zero.
		float max = 0;
		for (int i = 0; i < data.size(); i++)
		{
			if (max < data.get(i).val) {
				max = data.get(i).val;
			}
		}
		// 按最大值归一化阅读时长
		for (int i = 0; i < data.size(); i++)
		{
			if (max > 0) data.get(i).val = data.get(i).val/max*0.95f;
		}
		// id ends at the first bucket holding the largest value, because only a strictly greater
		// value replaces it.
		float maxWave = -1;
		int id = 0;
		for (int i = 0; i < data.size(); i++)
		{
			if (data.get(i).val > maxWave) {
				maxWave = data.get(i).val;
				id = i;
			}
		}
		
		// 排序后遍历出最大值的区间
		// 往后遍历
		int Idx = id+1;
		float lastVal = maxWave;
		// Walks forward from the peak, wrapping with %12, while each bucket is lower than the one
		// before; endId is the last bucket of that falling run. Example: a peak at 10, a lower
		// bucket 11 and a bucket 0 higher than 11 give endId 11.
		while (data.get(Idx%12).val < lastVal)
		{
			lastVal = data.get(Idx++%12).val;
		}
		int endId = (Idx - 1)%12;
		// 往前遍历
		Idx = id - 1;
		if (Idx < 0) Idx += 12;
		// Walks backward from the peak with the same wrap, again from the peak value. The start is
		// the last bucket before they stop falling.
		lastVal = maxWave;
		while(data.get(Idx%12).val < lastVal)
		{
			lastVal = data.get(Idx--%12).val;
			if (Idx < 0) Idx += 12;
		}
		// Continuing the example, if bucket 9 is lower than the peak and bucket 8 is not lower
		// than 9, startId is 9 and the result is "18:00-22:00". Each label is the bucket's start
		// hour, found by multiplying the bucket by two.
		int startId = (Idx + 1)%12;
		// A peak with no falling neighbour on either side makes startId equal endId, so the range
		// is widened by one bucket. With all values zero, id is 0 and the result is "0:00-2:00";
		// %24 prints an endId of 12 as 0:00.
		if (startId == endId) endId = startId+1;
		if (startId < 0) startId += 12;
		return startId*2%24+":00" + "-" + endId*2%24+":00";
	}
	

	// 我的用户成绩
	public static class UserReadSummary {
		public int readed_books;  // 读过多少本书
		public int readed_over_books; // 读完多少本书
		public int read_day; // 读了多少天
		public int read_hour; // 读了多少小时
		
		public int commentCount;  	// 发表评论数量，
		public int rateCount;		// 打分数量
		public int shareBookCount; // 分享书籍数量
		public int shareNoteCount; // 分享书摘数量
		
		// example "81.65%"
		public String total_top_in_percent = "100%"; // 击败多少百分比的用户
		public List<SummaryCategoryData> topCateogryData = new ArrayList<SummaryCategoryData>(); // 分类统计数据
		
		// 阅读时间分布数据
		public List<ReadTime> readTimeData = new ArrayList<MyReadSummaryActivity.ReadTime>();
	}
	
	/**
	 * val is a percentage that setTopViewsData prints followed by "%".
	 */
	public static class SummaryCategoryData {
		public String name;	// example "言情"
		public float val; // example "12.5"
	}
	
	/** 阅读时间分布数据 */
	public static class ReadTime {
		/**
		 * Before formatReadTimeData, hour is a clock hour; it is then halved into a two-hour
		 * bucket index 0-11, and val becomes a fraction of the busiest bucket.
		 */
		public float val;
		public int hour;
		@Override
		public boolean equals(Object o) {
			// Equality by hour alone lets List.contains in formatReadTimeData detect an existing
			// bucket whatever its val.
			return o == this || o instanceof ReadTime && this.hour == ((ReadTime)o).hour;
		}
	}
	
	/**
	 * Draws grey vertical gridlines at each quarter of the width and keeps a 60 px bottom band for
	 * the 0:00-24:00 labels. It plots one blue segment per bucket.
	 */
	private class SumaryDataView extends View
	{
		private List<ReadTime> mTimes;
		public SumaryDataView(Context context, List<ReadTime> times) {
			super(context);
			mTimes = times;
		}
		@SuppressLint("DrawAllocation")
		@Override
		public void draw(Canvas canvas) {
			Paint mPaint = new Paint();
			mPaint.setStrokeWidth(1);
			mPaint.setColor(0xFFA7A7A7);
			int w = getWidth();
			int h = getHeight();
			
			// draw axis
			canvas.drawLine(1, 0, 1, h-60, mPaint);
			canvas.drawLine(w/4, 0, w/4, h-60, mPaint);
			canvas.drawLine(w/2, 0, w/2, h-60, mPaint);
			canvas.drawLine(0.75f*w, 0, 0.75f*w, h-60, mPaint);
			canvas.drawLine(w-1, 0, w-1, h-60, mPaint);
			canvas.drawLine(1, h-60, w-1, h-60, mPaint);
			
			// draw axis txt
			Paint tPaint = new Paint();
			tPaint.setStrokeWidth(1);
			tPaint.setColor(0xFF818181);
			tPaint.setTextSize(20);
			tPaint.setStyle(Style.FILL_AND_STROKE);  
			tPaint.setTextAlign(Align.LEFT);  
			tPaint.setAntiAlias(true);  
			canvas.drawText("0:00", 2, h-25, tPaint);
			tPaint.setTextAlign(Align.CENTER);
			canvas.drawText("6:00", w/4, h-25, tPaint);
			canvas.drawText("12:00", w/2, h-25, tPaint);
			canvas.drawText("18:00", w*0.75f, h-25, tPaint);
			tPaint.setTextAlign(Align.RIGHT);
			canvas.drawText("24:00", w-2, h-25, tPaint);
			
			// draw  curve 
			Paint curvePaint = new Paint();
			curvePaint.setStrokeWidth(2);
			curvePaint.setColor(0xFF40C7FE);
			curvePaint.setTextSize(20);
			curvePaint.setStyle(Style.FILL_AND_STROKE);  
			curvePaint.setAntiAlias(true);  
			
			Path path = new Path();
			int count = mTimes.size();
			w -= 2;
			h -= 60;
			int x = 1;
			// Uses integer division, so a 722 px view gives w = 720 and, with 12 buckets, a step
			// of 60 px.
			float offset = (w)/(count<=0 ? 1 : count);
			// append the first point again to close the curve
			mTimes.add(mTimes.get(0));
			for(int i = 0; i < count; i++) {
				// y is h - val*h, so val 0 sits on the axis and 0.95 lies near the top.
				canvas.drawLine(x, h-mTimes.get(i).val*h, x+offset, h-mTimes.get(i+1).val*h, curvePaint);
				x += offset;
			}
		
			mTimes.remove(mTimes.size()-1);
		}
	}
	
	/**
	 * Loads the summary from ContentService behind the DoWorkTask loading message. A first
	 * exception triggers one more attempt, and an exception from that attempt leaves doWork.
	 */
	private class getData extends DoWorkTask{
    	public getData()
    	{
    		super(MyReadSummaryActivity.this, "正在加载数据..");
    	}
		@Override
		protected boolean doWork(Object... params) throws ErrorMsgException {
			try {
				mData = new ContentService(getApplicationContext()).getUserReadSummary();
			}catch(Exception e) {
				mData = new ContentService(getApplicationContext()).getUserReadSummary();
			}
			
			// A null result counts as failure and routes to doFailed.
			if (null != mData) return true;
			return false;
		}

		@Override
		protected void doSuccess() {
			// On failure, doFailed instead shows the empty view, whose button opens the bookstore
			// and closes this screen.
			initView(mData);
			scrollView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			mDataLoaded = true;
		}

		@Override
		protected void doFailed(String tipMsg) {
			mDataLoaded = false;
			scrollView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
    }
	
	@Override
	public void onBackPressed() {
		// A synthetic back-key press goes to the share util first; the activity handles back
		// itself only when the util is absent or returns false.
		KeyEvent e = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		if (null != mShareUtil && mShareUtil.onKeyDown(KeyEvent.KEYCODE_BACK, e))
		;
		else
		super.onBackPressed();	
	}
}
