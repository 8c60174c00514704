/*
 * Draws a more-link row with a title; tapping it opens the guess-like rank list for the stored
 * book id under a fixed page title.
 */
package com.ixtedor.bookrecommend.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.fensario.uilib.BaseActivity;
import com.fensario.uilib.BaseItem;
import com.fensario.uilib.util.ViewHolder;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.activity.CategoryActivity;
import com.ixtedor.bookrecommend.fragment.GuessLikeRankLIstFragment;

public class GuessMoreItem extends BaseItem {
    private String mTitle;
    private int mBookId;
    public GuessMoreItem(String title, int bookid){
        mTitle = title;
        mBookId = bookid;
    }

    @Override
    public View onCreateView(View convertView, LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.moreitem, null);
        }

        TextView title = ViewHolder.get(convertView, R.id.title);
        // Appending an empty string shows a null title as the text null rather than passing null
        // to setText.
        title.setText(mTitle+"");

        // Set on each bind, so a reused row opens the list for this item's book id and not for an
        // earlier one.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The id travels under the key bookid as an int.
                args.putInt("bookid", mBookId);
                CategoryActivity.startFragment(GuessLikeRankLIstFragment.class, args, (BaseActivity)getActivity(), "\u731c\u4f60\u559c\u6b22");
            }
        });
        return convertView;
    }
}
