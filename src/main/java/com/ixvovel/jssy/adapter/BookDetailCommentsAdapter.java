/*
 * Fills the rows of the comment list on a book's detail screen from a list of BookComments, using
 * item_bookdetail_comments_layout. Text sizes are computed once in the constructor and applied
 * when a row view is created. The ViewHolder cached in the view tag carries the four child views
 * across recycling. getView writes name, content, a month-day date and a halved star level, and
 * clears the date and rating before setting them, so reused rows start clean.
 */
package com.ixvovel.jssy.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hor.common.ScreenAdapter;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.bean.BookComments;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookDetailCommentsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<BookComments> mList;
	private int fontSize;
	private int fontSize_30;
	public BookDetailCommentsAdapter(Context context, ArrayList<BookComments> result) {
		this.mContext = context;
		this.mList = result;
		// These are pixel sizes derived from base widths 25 and 30, and they are passed with
		// COMPLEX_UNIT_PX so they are used as-is.
		fontSize=ScreenAdapter.calcWidth(25);
		fontSize_30=ScreenAdapter.calcWidth(30);
	}
	@Override
	public int getCount() {
		// With no list the adapter reports zero rows, so mList is never indexed while it is null.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh inflation looks up the children and sets text sizes. A recycled view
		// already carries both in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_bookdetail_comments_layout, null);
			holder.textView_name=(TextView) convertView.findViewById(R.id.textView_name);
			holder.textView_time=(TextView) convertView.findViewById(R.id.textView_time);
			holder.textView_content=(TextView) convertView.findViewById(R.id.textView_content);
			holder.ratingBar1=(RatingBar) convertView.findViewById(R.id.ratingBar1);
			
			holder.textView_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			holder.textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_30);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null comment leaves the row untouched, so a reused view shows the earlier comment's
		// text and rating.
		BookComments bookComments  = mList.get(position);
		if(bookComments!=null){
			   String nickName=bookComments.mUserNickName;
			   String starcount=bookComments.mCommentlevel;
			   String content = bookComments.mContent;
			   String commentdt = bookComments.mCommentdt;
			   // A missing nickname is replaced by a fixed placeholder name.
			   if(!StringUtils.isEmpty(nickName)){
				   holder.textView_name.setText(nickName);
			   }else{
				   holder.textView_name.setText("匿名");
			   }
			   if(!StringUtils.isEmpty(content)){
				   holder.textView_content.setText(content);
			   }else{
				   holder.textView_content.setText("");
			   }
			   // Cleared before the optional parse, so a row whose date is empty or malformed
			   // never shows a stale date from recycling.
			   holder.textView_time.setText("");
			   if(!StringUtils.isEmpty(commentdt)){
				   // The input pattern has no separator between date and time. The output keeps
				   // month and day only, and a parse failure leaves the time view empty.
				   SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
				   try {
					Date date = sf.parse(commentdt);
					  SimpleDateFormat dtf = new SimpleDateFormat("MM-dd");
					String res=dtf.format(date);
					holder.textView_time.setText(res);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			   }
			   // It starts at zero stars each bind, so a missing level cannot keep a previous
			   // row's rating.
			   holder.ratingBar1.setRating(0);
			   if(!StringUtils.isEmpty(starcount)){
				   try{
					   // The level is halved, so "10" fills 5 stars. Any parse error is swallowed
					   // and leaves the bar at no stars.
					   holder.ratingBar1.setRating(Float.valueOf(starcount)/2);
				   }catch(Exception e){
					   
				   }
			   }
			   
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView textView_name;
		private TextView textView_content;
		private TextView textView_time;
		private RatingBar ratingBar1;

	}

}
