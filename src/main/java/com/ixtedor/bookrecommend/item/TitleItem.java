/*
 * Shows a single title string in a recycled row, inflating the layout only when no view is passed
 * in and setting the text on every bind so a reused row shows this item's title.
 */
package com.ixtedor.bookrecommend.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fensario.uilib.BaseItem;
import com.fensario.uilib.util.ViewHolder;
import com.ixtedor.bookrecommend.R;

/**
 * 标题
 * 
 */
public class TitleItem extends BaseItem{
	private static final String tag = "TitleItem";
	private String mTitle;
	
	public TitleItem(String title) {
		super();
		mTitle = title;
	}


	@Override
	public View onCreateView(View convertView, LayoutInflater inflater) {
		if(convertView==null){
			convertView = inflater.inflate(R.layout.titleitem, null);
		}
		TextView title = ViewHolder.get(convertView, R.id.title);
		title.setText(mTitle);
		return convertView;
	}
}
