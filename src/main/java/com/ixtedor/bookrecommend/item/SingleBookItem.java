/*
 * Binds a BookInfo into a list row showing the cover, name, author, a letter-spaced description,
 * and an optional score, tag and subtag. onCreateView inflates only when no view is passed in and
 * fills the row through setBookInfo. It then sets a click listener that opens the book detail
 * fragment with the whole BookInfo and afterwards calls the callParent hook. applyLetterSpacing
 * replaces the plain description only when it is non-empty.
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
import com.ixtedor.bookrecommend.activity.CategoryActivity;
import com.ixtedor.bookrecommend.fragment.BookDefailFragment;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 书籍信息item 单本书籍
 * 
 */
public class SingleBookItem extends BaseItem{

	/**
	 * The inserted spaces get a horizontal scale of (LetterSpacing + 1) / 10, so at 0 they are one
	 * tenth of their normal width.
	 */
	public static final float LetterSpacing = 0f;
	private BookInfo mBookinfo;
	public SingleBookItem(BookInfo bookinfo) {
		super();
		mBookinfo = bookinfo;
	}

	/** The tapped book, for the lists that want to hear of it. */
	public void callParent(BookInfo obj, int position) {}

	@Override
	public View onCreateView(View convertView, LayoutInflater inflater) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.singlebookitem, null);
		}
		setBookInfo(mBookinfo, convertView);
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle mBundle = new Bundle();
				// The whole BookInfo travels as a Serializable under "book", and its name becomes
				// the screen title.
				mBundle.putSerializable("book", mBookinfo);
				CategoryActivity.startFragment(BookDefailFragment.class, mBundle, (BaseActivity) getActivity(), mBookinfo.bookname);
				// callParent runs after the fragment has been started and always receives position
				// 0; it does nothing here unless a subclass overrides it.
				callParent(mBookinfo, 0);
			}
		});
		return convertView;
	}
	
	/**
	 * 显示书籍信息
	 * 
	 * @param bookinfo
	 * @param view
	 */
	private void setBookInfo(BookInfo bookinfo, View view) {

		ImageView cover = ViewHolder.get(view, R.id.cover);
		TextView bookname = ViewHolder.get(view, R.id.bookname);
		TextView author = ViewHolder.get(view, R.id.author);
		TextView bookdesc = ViewHolder.get(view, R.id.bookdesc);

		TextView sorce = ViewHolder.get(view, R.id.sorce);
		TextView tag = ViewHolder.get(view, R.id.tag);

		TextView subtag = ViewHolder.get(view, R.id.subtag);
		// A null bookinfo leaves every view untouched, including any visibility set by an earlier
		// bind.
		if (bookinfo != null) {

			ImageLoader.getInstance().displayImage(bookinfo.bookimage, cover,
					ImageLoaderOptions.getDiskCacheOption());
			bookname.setText(bookinfo.bookname);
			author.setText(bookinfo.author);
			// The description is set as plain text first and, when non-empty, replaced by its
			// spaced, spannable form.
			bookdesc.setText(bookinfo.desc);
			 if (!TextUtils.isEmpty(bookinfo.desc)) {
			 applyLetterSpacing(bookinfo.desc,bookdesc);
			 }
			// The score has "分" appended. An empty score, tag or subtag hides its view but keeps
			// its space (INVISIBLE, not GONE); a filled one is made visible again, as a recycled
			// view may have hidden it.
			if (!TextUtils.isEmpty(bookinfo.sorce)) {
				sorce.setText(bookinfo.sorce + "分");
				sorce.setVisibility(View.VISIBLE);
			} else {
				sorce.setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(bookinfo.tag)) {
				tag.setText(bookinfo.tag);
				tag.setVisibility(View.VISIBLE);
			} else {
				tag.setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(bookinfo.subtag)) {
				subtag.setText(bookinfo.subtag);
				subtag.setVisibility(View.VISIBLE);
			} else {
				subtag.setVisibility(View.INVISIBLE);
			}
		}

	}
	
	private void applyLetterSpacing(String originalText,TextView textview) {  
        StringBuilder builder = new StringBuilder();  
        // A no-break space is interleaved after every character but the last, so a 4-character
        // text becomes 7 characters with spaces at indexes 1, 3 and 5.
        for (int i = 0; i < originalText.length(); i++) {  
            builder.append(originalText.charAt(i));  
            if (i + 1 < originalText.length()) {  
                builder.append("\u00A0");  
            }  
        }  
        SpannableString finalText = new SpannableString(builder.toString());  
        if (builder.toString().length() > 1) {  
            // Each odd index is an inserted space, so only the spaces are narrowed; a
            // one-character text has nothing to scale and is set as it is.
            for (int i = 1; i < builder.toString().length(); i += 2) {  
                finalText.setSpan(new ScaleXSpan((LetterSpacing + 1) / 10), i, i + 1,  
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
            }  
        }  
        textview.setText(finalText, BufferType.SPANNABLE);  
    }
	
}
