/*
 * Shows a one-page guide: a single full-screen image inside a ViewPager. Tapping the image opens
 * the shelf through MainActivity.gotoShelf and finishes this activity, so back does not return
 * here. The pager adapter serves pages straight from listViews, which onCreate fills before it
 * sets the adapter.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixneren.singlebook.R;

import java.util.ArrayList;
import java.util.List;

public class FirstGuideActivity extends AnalyticsSupportedActivity {

	private ViewPager mViewPager;
	private List<View> listViews = new ArrayList<View>();

	/**
	 * Builds the explicit intent that starts this screen, with no extras.
	 */
	public static Intent Instance(Context ctx) {
		Intent i = new Intent(ctx, FirstGuideActivity.class);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_guide_act);
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		mViewPager.setVisibility(View.VISIBLE);
		View contentView = getImageView(R.drawable.flash_bg_2);
		listViews.add(contentView);
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.gotoShelf(getApplicationContext());
				finish();
			}
		});

		mViewPager.setAdapter(new XLPagerAdapter());
		mViewPager.setCurrentItem(0, false);
	}

	private ImageView getImageView(int resId) {
		ImageView contentView = new ImageView(this);
		contentView.setImageResource(resId);
		contentView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		// FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
		contentView.setScaleType(ImageView.ScaleType.FIT_XY);
		return contentView;
	}

	private class XLPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The view itself serves as the page key, which is why isViewFromObject can compare by
			// identity.
			View contentView = listViews.get(position);
			((ViewPager) container).addView(contentView);
			return listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Null means the adapter saves nothing; the pages are rebuilt from listViews.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

}
