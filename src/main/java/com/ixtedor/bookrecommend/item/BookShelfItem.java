/*
 * Renders one shelf row of up to four book slots from a list of books. Each bind recomputes slot
 * sizes from the screen width, clears all four slots, and then fills them in order. Books come
 * first, then an add-book tile in the slot right after the last book, then empty slots. Tapping a
 * book opens the reader. Long-pressing asks to delete it through BookShelfDao and then reports
 * this row's position to the parent. Tapping the add tile opens the book store.
 */
package com.ixtedor.bookrecommend.item;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fensario.uilib.BaseActivity;
import com.fensario.uilib.BaseItem;
import com.fensario.uilib.util.ViewHolder;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.ReadApplication;
import com.ixtedor.bookrecommend.activity.CategoryActivity;
import com.ixtedor.bookrecommend.activity.ReaderPageActivity;
import com.ixtedor.bookrecommend.dao.BookShelfDao;
import com.ixtedor.bookrecommend.fragment.BookStoreFragment;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookShelfItem extends BaseItem {
    /**
     * Books for this row; only the first four are shown, and a list of four or more leaves no slot
     * for the add tile.
     */
    private List<BookInfo> mBookinfos;
    private int mPreWidth = 0;
    private int mPreHeight = 0;
    /**
     * mLayoutParams sizes each slot and mImageLayoutParams each cover; both are rebuilt in
     * onCreateView before any slot is cleared or filled.
     */
    private LayoutParams mLayoutParams;
    private LayoutParams mImageLayoutParams;

    public BookShelfItem(List<BookInfo> bookinfos) {
        mBookinfos = bookinfos;
    }

    /**
     * Resets a slot's cover size, image, texts and listeners, so a reused view keeps nothing from
     * the books it showed before; the add tile depends on this for its blank texts.
     */
    private void clearItem(View view) {
        ImageView cover = (ImageView) view.findViewById(R.id.cover);
        cover.setLayoutParams(mImageLayoutParams);

        TextView bookname = (TextView) view.findViewById(R.id.bookname);
        TextView author = (TextView) view.findViewById(R.id.author);
        cover.setImageResource(0);
        bookname.setText("");
        author.setText("");
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
    }

    @Override
    public View onCreateView(View convertView, LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bookshelfitem, null);
        }

        // A quarter of the screen width less margins: a 1080-wide screen gives (1080 - 20) / 4 -
        // 50 = 215. The height keeps a 95:130 ratio, so 215 * 130 / 95 = 294 in integer math.
        mPreWidth = (ReadApplication.getInstance().getScreentWidth() - 20) / 4 - 50;
        mPreHeight = mPreWidth * 130 / 95;
        mImageLayoutParams = new LayoutParams(mPreWidth, mPreHeight);
        mLayoutParams = new LayoutParams(mPreWidth, LayoutParams.WRAP_CONTENT);

        View view1 = ViewHolder.get(convertView, R.id.item1);
        View view2 = ViewHolder.get(convertView, R.id.item2);
        View view3 = ViewHolder.get(convertView, R.id.item3);
        View view4 = ViewHolder.get(convertView, R.id.item4);
        
        // All four slots are cleared before the loop, so each slot starts blank whichever branch
        // fills it.
        clearItem(view1);
        clearItem(view2);
        clearItem(view3);
        clearItem(view4);

        for (int i = 0; i < 4; i++) {
            View view = null;
            switch (i) {
            case 0:
                view = view1;
                break;
            case 1:
                view = view2;
                break;
            case 2:
                view = view3;
                break;
            case 3:
                view = view4;
                break;
            default:
                break;
            }

            // With two books, slots 0 and 1 show them, slot 2 becomes the add tile and slot 3
            // stays empty; with four books every slot holds a book.
            if (i < mBookinfos.size()) {
                setBookInfo(mBookinfos.get(i), view);
            } else if (i == mBookinfos.size()) {
                setAddBook(view);
            } else {
                setBookInfo(null, view);
            }
            view.setLayoutParams(mLayoutParams);
        }

        return convertView;
    }

    private void setBookInfo(final BookInfo info, View view) {
        ImageView cover = (ImageView) view.findViewById(R.id.cover);
        cover.setLayoutParams(mImageLayoutParams);

        TextView bookname = (TextView) view.findViewById(R.id.bookname);
        TextView author = (TextView) view.findViewById(R.id.author);

        if (info != null) {
            ImageLoader.getInstance().displayImage(info.bookimage, cover);
            bookname.setText(info.bookname);
            author.setText(info.author);
        }

        // The listener captures info as final and is set for every slot this method fills.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderPageActivity.startReaderPage(info, getActivity());
            }
        });

        // Returning true consumes the long press, so a click does not also fire when the finger
        // lifts, even for a slot with no book.
        view.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (info != null) {
                    showDialog(info.id);
                }
                return true;
            }
        });
    }

    /**
     * Asks for confirmation. The negative button only dismisses. The positive one deletes the book
     * by id and then calls callParent with a null object and this item's position.
     */
    private void showDialog(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("\u5220\u9664\u672c\u4e66");
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                BookShelfDao.remove(id);
                callParent(null, mPosition);
            }
        });
        builder.show();
    }

    private void setAddBook(View view) {
        ImageView cover = (ImageView) view.findViewById(R.id.cover);
        cover.setLayoutParams(mImageLayoutParams);
        // Only the cover is set here; the name and author stay blank from clearItem.
        cover.setImageResource(R.drawable.add);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the book store fragment; getActivity() must be a BaseActivity for this
                // cast to succeed.
                CategoryActivity.startFragment(BookStoreFragment.class, null,
                        (BaseActivity) getActivity(), "\u4e66\u57ce");
            }
        });
    }
}
