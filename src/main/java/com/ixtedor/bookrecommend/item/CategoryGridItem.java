/*
 * Fills a row of three category cells from a list of category nodes. Each cell shows a name and,
 * when the count is positive, a book count. Tapping a filled cell opens the category fragment for
 * that tag and records an analytics event with it.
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
import com.ixtedor.bookrecommend.Statics;
import com.ixtedor.bookrecommend.activity.CategoryActivity;
import com.ixtedor.bookrecommend.fragment.CategoryFragment;

import java.util.ArrayList;

public class CategoryGridItem extends BaseItem {
    private static final String tag = "CategoryListItem";
    /**
     * Nodes for this row; only the first three are shown.
     */
    private ArrayList<CategoryNode> mNames;
    
    public CategoryGridItem(ArrayList<CategoryNode> names){
        mNames = names;
    }
    @Override
    public View onCreateView(View convertView, LayoutInflater inflater) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.categorylistitem, null);
        }
        
        for(int i = 0; i < 3; i++){
            View view = null;
            if(i == 0){
                view = ViewHolder.get(convertView, R.id.item0);
            }else if(i == 1){
                view = ViewHolder.get(convertView, R.id.item1);
            }else if(i == 2){
                view = ViewHolder.get(convertView, R.id.item2);
            }
            
            // A cell past the list's end, or with a null node, is cleared, so a reused view keeps
            // none of its earlier category.
            setItem(i < mNames.size() ? mNames.get(i) : null, view);
        }
        return convertView;
    }

    private void setItem(final CategoryNode node, View view) {
        TextView text_name = ViewHolder.get(view, R.id.name);
        TextView count = ViewHolder.get(view, R.id.count);
        // Both texts are blanked first, so a null node or a zero count leaves nothing behind from
        // a reused view.
        text_name.setText("");
        count.setText("");
        if(node == null){
            view.setOnClickListener(null);
            return;
        }
                   
        text_name.setText(node.tag);
        // A count of zero or less shows no number; a count of 12 shows 12 followed by a fixed
        // suffix.
        if(node.number > 0){
            count.setText(node.number+"\u672c");
        }
       
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The tag goes in under the key category and also becomes the page title.
                args.putString("category", node.tag);
                CategoryActivity.startFragment(CategoryFragment.class, args, (BaseActivity)getActivity(), node.tag);
                // Concatenating with an empty string turns a null tag into the text null for the
                // event.
                Statics.onEvent(6001,(node.tag)+"");
            }
        });
    }
    
    /**
     * Not static, so each node needs an enclosing CategoryGridItem instance to be created.
     */
    public class CategoryNode {
        public int number;
        public String tag;
    }
}
