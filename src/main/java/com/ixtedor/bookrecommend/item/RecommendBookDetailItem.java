/*
 * Binds one book entry from a NewsDetailItem into a recycled list row: cover image, name, author,
 * and a comment whose characters are spread apart by narrowed spaces. onCreateView inflates the
 * layout only when no view is passed in and fills it through setInfo. It then sets a click
 * listener that records an event and opens the exact-search screen, keyed by the book name.
 * applyLetterSpacing is called only for a non-empty comment, after the plain text has been set.
 */
package com.ixtedor.bookrecommend.item;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.fensario.uilib.BaseActivity;
import com.fensario.uilib.BaseItem;
import com.fensario.uilib.util.ViewHolder;
import com.ixtedor.bookrecommend.ImageLoaderOptions;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.Statics;
import com.ixtedor.bookrecommend.activity.TerminalActivity;
import com.ixtedor.bookrecommend.fragment.SearchExactFragment;
import com.ixtedor.bookrecommend.model.NewsDetailItem;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页-》推荐分类-》图书详情item
 *
 */
public class RecommendBookDetailItem extends BaseItem{

	/**
	 * The horizontal scale of each inserted space is (LetterSpacing + 1) / 10, so at 0 every space
	 * is drawn at one tenth of its normal width.
	 */
	public static final float LetterSpacing = 0f;
	private NewsDetailItem mNewsDetailItem;
	public RecommendBookDetailItem(NewsDetailItem newsdetail) {
		super();
		mNewsDetailItem = newsdetail;
	}

	@Override
	public View onCreateView(View convertView, LayoutInflater inflater) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recommendbookdetail, null);
		}
		// Binding runs on every call, for reused and new views alike, so each row shows this
		// item's data rather than what a recycled view held before.
		setInfo(mNewsDetailItem, convertView);
		// A new listener is set on each bind and replaces the one a recycled view carried, so a
		// click always refers to this item's book.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle mBundle = new Bundle();
				mBundle.putString("key", mNewsDetailItem.name);
				Statics.onEvent(5004,mNewsDetailItem.name);
				TerminalActivity.startFragment(SearchExactFragment.class, mBundle, (BaseActivity) getActivity(), "",false);
			}
		});
		return convertView;
	}
	
	/**
	 * 显示信息
	 * 
	 * @param info
	 * @param view
	 */
	private void setInfo(NewsDetailItem info, View view) {

		ImageView cover = ViewHolder.get(view, R.id.cover);
		TextView bookname = ViewHolder.get(view, R.id.bookname);
		TextView author = ViewHolder.get(view, R.id.author);
		TextView bookdesc = ViewHolder.get(view, R.id.bookdesc);

		TextView sorce = ViewHolder.get(view, R.id.sorce);
		TextView tag = ViewHolder.get(view, R.id.tag);

		TextView subtag = ViewHolder.get(view, R.id.subtag);
		TextView comment = ViewHolder.get(view, R.id.comment);
		
		// With a null info nothing is written, and the row keeps whatever the recycled view
		// already showed.
		if (info != null) {

			ImageLoader.getInstance().displayImage(info.img, cover,
					ImageLoaderOptions.getDiskCacheOption());
			bookname.setText(info.name);
			author.setText(info.author);
			// The plain text is set first; a non-empty comment is then replaced by its spaced,
			// spannable version.
			comment.setText(info.comment);
			 if (!TextUtils.isEmpty(info.comment)) {
			 applyLetterSpacing(info.comment,comment);
			 }
			
		 }

	}
	
	private void applyLetterSpacing(String originalText,TextView textview) {  
        StringBuilder builder = new StringBuilder();  
        // A no-break space goes after every character but the last, so n characters become 2n - 1;
        // for example, "abc" becomes a, space, b, space, c, which has length 5.
        for (int i = 0; i < originalText.length(); i++) {  
            builder.append(originalText.charAt(i));  
            if (i + 1 < originalText.length()) {  
                builder.append("\u00A0");  
            }  
        }  
        SpannableString finalText = new SpannableString(builder.toString());  
        if (builder.toString().length() > 1) {  
            // Odd positions hold exactly the inserted spaces, so stepping by two from index 1
            // narrows only them; for length 5 these are indexes 1 and 3.
            for (int i = 1; i < builder.toString().length(); i += 2) {  
                finalText.setSpan(new ScaleXSpan((LetterSpacing + 1) / 10), i, i + 1,  
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
            }  
        }  
        textview.setText(finalText, BufferType.SPANNABLE);  
    }
	
}
