/*
 * Shows one recommendation with a title, a comment and a single cover on the right, and opens its
 * detail screen when tapped. Each bind records an event and measures the title to decide how many
 * lines the comment may use. It then fills the texts and loads and sizes the cover. A click
 * records an event first and then opens the detail fragment with the news identifiers.
 */
package com.ixtedor.bookrecommend.item;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensario.net.utils.Logger;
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
 * 书籍信息item 单本书籍
 * 
 */
public class RecommendSingleBookItem extends BaseItem {

	private News mNews;
	private RelativeLayout.LayoutParams mImageLayoutParams;
	private int mPreWidth = 0;
	private int mPreHeight = 0;

	public RecommendSingleBookItem(News news) {
		mNews = news;
	}

	@Override
	public View onCreateView(View convertView, LayoutInflater inflater) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recommend_singlebook_item,
					null);
		}
		Statics.onEvent(5001, mNews.id + "," + mNews.title);
		TextView title = ViewHolder.get(convertView, R.id.title);
		ImageView cover = ViewHolder.get(convertView, R.id.cover);
		TextView comment = ViewHolder.get(convertView,
				R.id.comment);
		// The title is measured with its own paint before its text is set. If it is wider than the
		// screen minus 140 dp, the comment is limited to two lines; otherwise it gets three. On a
		// 1080 px screen where 140 dp is 420 px, the limit is 660 px, so a title measuring 700 px
		// leaves the comment two lines.
		if (title != null && title.getPaint() != null) {
			int width = ReadApplication.getInstance().getScreentWidth();
			int titlewidth = width
					- CommonUtil.dip2px(ReadApplication.getInstance(), 140);
			int currentwidth = (int) title.getPaint()
					.measureText(mNews.title);
			Logger.d("RecommendSingleBookItem", "name "+mNews.title);
			Logger.d("RecommendSingleBookItem", "titlewidth "+titlewidth+"  , currentWidth "+currentwidth);
			if (currentwidth > titlewidth) {
				comment.setMaxLines(2);
			} else {
				comment.setMaxLines(3);
			}
		}
		title.setText(mNews.title);

		comment.setText(mNews.comment);

		if (cover != null) {
			// Only the first thumbnail is used, so thumbpic must hold at least one entry or the
			// array access throws.
			ImageLoader.getInstance().displayImage(mNews.thumbpic[0], cover,
					ImageLoaderOptions.getDiskCacheOption());
			// The cover uses the same sizing as the multi-book row, a quarter of the width left
			// after 115 dp at a 95:130 ratio, so single and multiple rows show covers of one size.
			mPreWidth = (ReadApplication.getInstance().getScreentWidth() - CommonUtil
					.dip2px(ReadApplication.getInstance(), 115)) / 4;
			mPreHeight = mPreWidth * 130 / 95;
			mImageLayoutParams = new RelativeLayout.LayoutParams(mPreWidth,
					mPreHeight);
			mImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mImageLayoutParams.topMargin = CommonUtil.dip2px(
					ReadApplication.getInstance(), 20);
			mImageLayoutParams.bottomMargin = CommonUtil.dip2px(
					ReadApplication.getInstance(), 20);
			cover.setLayoutParams(mImageLayoutParams);
		}

		return convertView;
	}

	@Override
	public boolean isInterceptClick() {
		return true;
	}

	@Override
	public void onClick(Activity ac) {
		Statics.onEvent(5002, mNews.id + "," + mNews.title);
		Bundle mBundle = new Bundle();
		mBundle.putString("guid", mNews.guid);
		mBundle.putString("id", mNews.id + "");
		mBundle.putString("newstitle", mNews.title);
		CategoryActivity.startFragment(RecommendDetailFragment.class, mBundle,
				(BaseActivity) ac, mNews.title);
	}

}
