/*
 * Shows one recommendation with a title, a comment and up to four cover thumbnails side by side,
 * and opens its detail screen when tapped. Each bind records an event, sizes the four cover slots
 * from the screen width, and loads the thumbnails in order into the slots. The click path packs
 * the news identifiers into a Bundle for the detail fragment and then records a second event.
 */
package com.ixtedor.bookrecommend.item;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensario.uilib.BaseActivity;
import com.fensario.uilib.BaseItem;
import com.fensario.uilib.util.ViewHolder;
import com.ixtedor.bookrecommend.CommonUtil;
import com.ixtedor.bookrecommend.ImageLoaderOptions;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.ReadApplication;
import com.ixtedor.bookrecommend.Statics;
import com.ixtedor.bookrecommend.activity.CategoryActivity;
import com.ixtedor.bookrecommend.fragment.RecommendDetailFragment;
import com.ixtedor.bookrecommend.model.News;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 书籍信息item 多本书籍
 * 
 */
public class RecommendMultipleBookItem extends BaseItem {

	private News mNews;
	private LinearLayout.LayoutParams mImageLayoutParams;
	private int mPreWidth = 0;
	private int mPreHeight = 0;

	public RecommendMultipleBookItem(News news) {
		mNews = news;
	}

	@Override
	public View onCreateView(View convertView, LayoutInflater inflater) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recommend_multiplebook_item, null);
		}
		Statics.onEvent(5001, mNews.id + "," + mNews.title);
		TextView title = ViewHolder.get(convertView,
				R.id.title);
		TextView comment = ViewHolder.get(convertView,
				R.id.comment);
		title.setText(mNews.title);
		comment.setText(mNews.comment);
		// The four covers share the screen width left after 115 dp, and the height keeps a 95:130
		// ratio, both with integer division. On a 1080 px screen where 115 dp is 345 px, the width
		// is 735 / 4 = 183 and the height is 183 * 130 / 95 = 250.
		mPreWidth = (ReadApplication.getInstance().getScreentWidth()-CommonUtil.dip2px(ReadApplication.getInstance(), 115))/4;
		mPreHeight = mPreWidth*130/95;
		// One LayoutParams object is built per bind and given to all four slots, so the slots
		// always match in size.
		mImageLayoutParams = new LinearLayout.LayoutParams(mPreWidth,mPreHeight);
		ImageView mBookCover;
		for (int i = 0; i < 4; i++) {
			mBookCover = null;
			switch (i) {
			case 0:
				mBookCover = ViewHolder.get(convertView,
						R.id.cover0);
				break;
			case 1:
				mBookCover = ViewHolder.get(convertView,
						R.id.cover1);
				break;
			case 2:
				mBookCover = ViewHolder.get(convertView,
						R.id.cover2);
				break;
			case 3:
				mBookCover = ViewHolder.get(convertView,
						R.id.cover3);
				break;
			}
			if(mBookCover!=null){
				mBookCover.setLayoutParams(mImageLayoutParams);
				// Slots beyond the number of thumbnails get an empty URI, which cancels an older
				// image still loading there and clears the slot; a null thumbpic throws.
				if (i < mNews.thumbpic.length) {
					ImageLoader.getInstance().displayImage(mNews.thumbpic[i],
							mBookCover, ImageLoaderOptions.getDiskCacheOption());
				} else {
					ImageLoader.getInstance().displayImage(null,
							mBookCover, ImageLoaderOptions.getDiskCacheOption());
				}
			}
			
		}
		return convertView;
	}

	@Override
	public boolean isInterceptClick() {
		return true;
	}

	@Override
	public void onClick(Activity ac) {
		Bundle mBundle = new Bundle();
		mBundle.putString("guid", mNews.guid);
		// The numeric id is passed as a string, and the title also serves as the screen title of
		// the opened fragment.
		mBundle.putString("id", mNews.id + "");
		mBundle.putString("newstitle", mNews.title);
		mBundle.putString("newsauthor", mNews.author);
		CategoryActivity.startFragment(RecommendDetailFragment.class, mBundle,
				(BaseActivity) ac, mNews.title);
		Statics.onEvent(5002, mNews.id + "," + mNews.title);
	}

	

}
