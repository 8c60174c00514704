/*
 * Shows one title string in a simple row, inflating the layout only when no view is reused and
 * resetting the text on each bind; isInterceptClick returns true for every instance.
 */
package com.ixtedor.bookrecommend.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fensario.uilib.BaseItem;
import com.fensario.uilib.util.ViewHolder;
import com.ixtedor.bookrecommend.R;

public class LinearItem extends BaseItem {
    private static final String tag = "LinearItem";
    private String mTitle;
    
    public LinearItem(String title){
        mTitle = title;
    }
    @Override
    public View onCreateView(View convertView, LayoutInflater inflater) {
        
        if(convertView == null){
            convertView = inflater.inflate(R.layout.linear_item, null);
        }
        TextView title = ViewHolder.get(convertView, R.id.name);
        title.setText(mTitle);
        return convertView;
    }
    @Override
    public boolean isInterceptClick() {
        return true;
    }
}
