/*
 * Supplies five lock-time labels to a list. Each getView call inflates a new row, sets its text
 * from ss by position and attaches a checkbox listener that does nothing, so checks are not stored
 * anywhere. getItem returns null and every item id is 0.
 */
package com.ixvovel.jssy.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.ixvovel.jssy.R;

public class LockAdapter extends BaseAdapter {
	private Context mContext;
	private final String[] ss={"1分钟","5分钟","10分钟","15分钟","永不"};
	public LockAdapter(Context context) {
		this.mContext=context;
	}

	@Override
	public int getCount() {
		// The fixed count of 5 matches the length of ss, so positions 0 to 4 index it directly.
		return 5;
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
		// convertView is ignored, so every call inflates a fresh row.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_lock_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.textView1);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.imageView1);
		tv.setText(ss[position]);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		return view;
	}

}
