/*
 * Shows a single title string in a header row, inflating the layout only when there is no view to
 * reuse and setting the text on every bind, so a reused row never keeps an old title.
 */
package com.ixtedor.bookrecommend.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fensario.uilib.BaseItem;
import com.fensario.uilib.util.ViewHolder;
import com.ixtedor.bookrecommend.R;

public class CategoryTitleItem extends BaseItem {
    private static final String tag = "CategoryTitleItem";
    private String mTitle;
    
    public CategoryTitleItem(String title){
        mTitle = title;
    }
    @Override
    public View onCreateView(View convertView, LayoutInflater inflater) {
        
        if(convertView == null){
            convertView = inflater.inflate(R.layout.categorytitleitem, null);
        }
        TextView title = ViewHolder.get(convertView, R.id.title);
        title.setText(mTitle);
        return convertView;
    }
}
