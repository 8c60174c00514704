/*
 * Draws a more-link row. Tapping it opens the rank list with the stored tag as toptype and as the
 * page title, then passes the tag to the parent.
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
import com.ixtedor.bookrecommend.fragment.RankListFragment;

public class MoreItem extends BaseItem {
    private String mTitle;
    private String mTag;
    
    public MoreItem(String title, String tag){
        mTitle = title;
        mTag = tag;
    }

    @Override
    public View onCreateView(View convertView, LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.moreitem, null);
        }

        TextView title = ViewHolder.get(convertView, R.id.title);
        // Appending an empty string shows a null title as the text null.
        title.setText(mTitle+"");

        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("toptype", mTag);
                CategoryActivity.startFragment(RankListFragment.class, args, (BaseActivity)getActivity(), mTag);
                // Position 0 is passed rather than mPosition, so the parent receives the tag but
                // not this row's position.
                callParent(mTag, 0);
            }
        });
        return convertView;
    }
}
