package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.singlebook.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookInfoAdapter extends BaseAdapter {
	private List<BookInfoMesg> courseBeans;
	private LayoutInflater inflater;
    private Context context;
	public BookInfoAdapter(List<BookInfoMesg> courseBeans, Context context) {
		super();
		this.courseBeans = courseBeans;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		Log.e("bookdatasiae",courseBeans.size()+"");
		return courseBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return courseBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id follows the position, not the record, when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// With a null parent, the root layout parameters of the item layout are not applied.
			convertView = inflater.inflate(
					R.layout.rv3_bookinfo_dialog_item, null);

			viewHolder.iv_url = (ImageView) convertView
					.findViewById(R.id.iv_bookurl);
			viewHolder.tv_booktime = (TextView) convertView
					.findViewById(R.id.tv_booktime);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BookInfoMesg bookInfoMesg = courseBeans.get(position);
        Log.i("bookInfoMesgAdapter", String.valueOf(bookInfoMesg));
        if (bookInfoMesg != null) {
            Log.i("nbookInfoMesgAdapter", bookInfoMesg.getBook_name());
            viewHolder.tv_booktime.setText(bookInfoMesg.getCopyRightTime()+"过期");
            // The cover URL is built from the book id alone, and the loader shows the default
            // cover drawable if loading fails.
            String imagePath = UrlManager.getBookCoverImg(null, bookInfoMesg.getBookId());
            Log.i("nbookInfoMesgAdapter", imagePath);
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.rv3_default_cover_ixneren).build();
            ImageLoader.getInstance().displayImage(imagePath, viewHolder.iv_url,options);
        }
		return convertView;
	}

	class ViewHolder {
		ImageView iv_url;
		TextView tv_booktime;
	}

}
