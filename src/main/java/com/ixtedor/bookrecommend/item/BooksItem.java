/*
 * Renders a row of up to four recommended books, loading covers from a rewritten URL with disk
 * caching. There is no separate clearing step; setBookInfo with a null book blanks the slot
 * itself. Tapping a filled slot opens the book detail fragment with the book passed as a
 * serializable argument, and then calls callParent with that book.
 */
package com.ixtedor.bookrecommend.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fensario.uilib.BaseActivity;
import com.fensario.uilib.BaseItem;
import com.fensario.uilib.util.ViewHolder;
import com.ixtedor.bookrecommend.ImageLoaderOptions;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.ReadApplication;
import com.ixtedor.bookrecommend.activity.CategoryActivity;
import com.ixtedor.bookrecommend.fragment.BookDefailFragment;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BooksItem extends BaseItem {
    private List<BookInfo> mBookinfos;
    private int mPreWidth = 0;
    private int mPreHeight = 0;
    private LayoutParams mImageLayoutParams;

    public BooksItem(List<BookInfo> bookinfos) {
        mBookinfos = bookinfos;
    }

    /** A tapped book, for the lists that want to hear of it. */
    public void callParent(BookInfo obj, int position) {}

    @Override
    public View onCreateView(View convertView, LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.booksitem, null);
        }

        // Same sizing as the shelf row: a 1080-wide screen gives 215 by 294 covers.
        mPreWidth = (ReadApplication.getInstance().getScreentWidth() - 20) / 4 - 50;
        mPreHeight = mPreWidth * 130 / 95;
        mImageLayoutParams = new LayoutParams(mPreWidth, mPreHeight);

        // Slots past the end of the list are passed null, so their earlier content is cleared.
        for (int i = 0; i < 4; i++) {
            View view = null;
            switch (i) {
            case 0:
                view = ViewHolder.get(convertView, R.id.item1);
                break;
            case 1:
                view = ViewHolder.get(convertView, R.id.item2);
                break;
            case 2:
                view = ViewHolder.get(convertView, R.id.item3);
                break;
            case 3:
                view = ViewHolder.get(convertView, R.id.item4);
                break;
            default:
                break;
            }

            if (i < mBookinfos.size()) {
                setBookInfo(mBookinfos.get(i), view);
            } else {
                setBookInfo(null, view);
            }
        }

        return convertView;
    }

    private void setBookInfo(final BookInfo info, View view) {
        // A null view is skipped without error.
        if (view != null) {
            ImageView cover = (ImageView) view.findViewById(R.id.cover);
            cover.setLayoutParams(mImageLayoutParams);

            TextView bookname = (TextView) view.findViewById(R.id.bookname);
            TextView author = (TextView) view.findViewById(R.id.author);

            if (info != null) {
                // Every occurrence of the substring 300 in the URL is replaced, not only the
                // first, and bookimage must not be null here.
                String imageurl = info.bookimage.replace("300", "150");
                ImageLoader.getInstance().displayImage(imageurl, cover,
                        ImageLoaderOptions.getDiskCacheOption());
                bookname.setText(info.bookname);
                author.setText(info.author);
            } else {
                // An empty URI cancels a cover still loading for the slot and clears its image.
                ImageLoader.getInstance().displayImage(null, cover,
                        ImageLoaderOptions.getDiskCacheOption());
                bookname.setText("");
                author.setText("");
            }

            // A listener is set even for an empty slot, replacing any left from an earlier book;
            // there it does nothing because info is null.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info != null) {
                        Bundle args = new Bundle();
                        // The book is stored under the key book, so BookInfo must be Serializable;
                        // its name becomes the page title.
                        args.putSerializable("book", info);
                        CategoryActivity.startFragment(BookDefailFragment.class,
                                args, (BaseActivity) getActivity(), info.bookname);
                        callParent(info, 0);
                    }
                }
            });
        }
    }
}
