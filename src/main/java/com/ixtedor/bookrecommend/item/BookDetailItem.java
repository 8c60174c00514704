/*
 * Binds one book's details into a reused detail row: the layout is inflated only when there is no
 * convertView, and setBookInfo refills every field on each bind. The catalogue area opens the
 * catalogue page for the book held in mBookinfo. The rating bar shows the star value read-only.
 * The tag and subtag labels are hidden when their text is empty.
 */
package com.ixtedor.bookrecommend.item;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensario.uilib.BaseItem;
import com.fensario.uilib.util.ViewHolder;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.activity.ReaderPageActivity;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.ixtedor.bookrecommend.widget.RatingBar;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 书籍详情Item
 */
public class BookDetailItem extends BaseItem {
    /**
     * The book this row shows; the catalogue click handler reads this field at click time, not the
     * info argument passed to setBookInfo.
     */
    private BookInfo mBookinfo;

    public BookDetailItem(BookInfo bookinfo) {
        mBookinfo = bookinfo;
    }

    @Override
    public View onCreateView(View convertView, LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bookdetailitem, null);
        }
        setBookInfo(mBookinfo, convertView);
        return convertView;
    }

    private void setBookInfo(BookInfo info, View view) {
        ImageView cover = ViewHolder.get(view, R.id.cover);
        TextView bookname = ViewHolder.get(view, R.id.bookname);
        TextView desc = ViewHolder.get(view, R.id.desc);
        View catalague_layout = ViewHolder.get(view, R.id.catalague_layout);
        // The listener is set on every bind, so a reused view opens the catalogue for this item's
        // book rather than for one it showed before.
        catalague_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ReaderPageActivity.startCatalaguePage(mBookinfo, getActivity());
            }
        });
        
        TextView author = ViewHolder.get(view, R.id.author);
        TextView cnt = ViewHolder.get(view, R.id.cnt);
        TextView tag = ViewHolder.get(view, R.id.tag);
        TextView subtag = ViewHolder.get(view, R.id.subtag);
        
        RatingBar ratingbar = ViewHolder.get(view, R.id.ratingbar);
        // Not clickable, so the rating is for display only.
        ratingbar.setClickable(false);

        if (info != null) {
            // The star text must parse as a float. An empty or null star shows no stars.
            if(!TextUtils.isEmpty(mBookinfo.star)){
                ratingbar.setStar(Float.parseFloat(mBookinfo.star));
            }else{
                ratingbar.setStar(0);
            }
            
            ImageLoader.getInstance().displayImage(info.bookimage, cover);
            bookname.setText(info.bookname);
            // A fixed suffix is appended to the author; a null author shows as the text null
            // followed by that suffix.
            author.setText(info.author + "\u8457");
            desc.setText(info.desc);
            cnt.setText(info.cnt);
            if(!TextUtils.isEmpty(info.tag)){
            	tag.setText(info.tag);
            	tag.setVisibility(View.VISIBLE);
            }else{
            	// INVISIBLE rather than GONE keeps the label's space, so the row's layout does not
            	// shift between books with and without a tag.
            	tag.setVisibility(View.INVISIBLE);
            }
            if(!TextUtils.isEmpty(info.subtag)){
            	subtag.setText(info.subtag);
            	subtag.setVisibility(View.VISIBLE);
            }else{
            	subtag.setVisibility(View.INVISIBLE);
            }
        }
    }

}
