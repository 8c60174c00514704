/*
 * Shows a title in a last-read header row and, on click, reports its own position to the parent
 * before the base click handling runs.
 */
package com.ixtedor.bookrecommend.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fensario.uilib.BaseItem;
import com.fensario.uilib.util.ViewHolder;
import com.ixtedor.bookrecommend.R;

public class LastReadItem extends BaseItem{
    private String mTitle;
    private String mTag;
    
    public LastReadItem(String title, String tag){
        mTitle = title;
        mTag = tag;
    }
    @Override
    public View onCreateView(View convertView, LayoutInflater inflater) {
        
        if(convertView == null){
            convertView = inflater.inflate(R.layout.lastread, null);
        }
        TextView title = ViewHolder.get(convertView, R.id.title);
        title.setText(mTitle+"");
        
        return convertView;
    }

    @Override
    public boolean isInterceptClick() {
        return true;
    }

    /**
     * callParent runs before super.onClick, so the parent hears of the tap first; the object
     * passed is null and only the position carries information.
     */
    @Override
    public void onClick(Activity ac) {
        callParent(null, mPosition);
        super.onClick(ac);
    }
}
