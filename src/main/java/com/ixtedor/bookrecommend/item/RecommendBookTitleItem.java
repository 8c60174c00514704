package com.ixtedor.bookrecommend.item;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fensario.uilib.BaseItem;
import com.fensario.uilib.util.ViewHolder;
import com.ixtedor.bookrecommend.R;

/**
 * 图书标题
 *
 */
public class RecommendBookTitleItem extends BaseItem {
	private static final String tag = "TitleItem";
	private String mTitle;
	private String mAuthor;

	public RecommendBookTitleItem(String title ,String author) {
		super();
		mTitle = title;
		mAuthor = author;
	}

	@Override
	public View onCreateView(View convertView, LayoutInflater inflater) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recommendbooktitleitem,
					null);
		}
		TextView title = ViewHolder.get(convertView, R.id.title);
		title.setText(mTitle);
		TextView author = ViewHolder.get(convertView,
				R.id.author);
		// The author line is shown only when the title is not empty, and cleared otherwise so a
		// recycled view does not keep the previous author; a null author prints as "文 / null".
		if(!TextUtils.isEmpty(mTitle)){
			author.setText("文 / "+mAuthor);
		}else{
			author.setText("");
		}
		
		return convertView;
	}
}
