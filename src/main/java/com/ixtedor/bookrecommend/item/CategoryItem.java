/*
 * Shows the fixed entry tiles of the category screen, all five sharing one listener, the item
 * itself. onClick picks a destination by the tapped view's id. The category tile opens the
 * category grid. Each other tile opens the rank list with its own title as both the toptype
 * argument and the page title, and logs event 2005 with that title.
 */
package com.ixtedor.bookrecommend.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.fensario.uilib.BaseActivity;
import com.fensario.uilib.BaseItem;
import com.fensario.uilib.util.ViewHolder;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.Statics;
import com.ixtedor.bookrecommend.activity.CategoryActivity;
import com.ixtedor.bookrecommend.fragment.CategoryGridFragment;
import com.ixtedor.bookrecommend.fragment.RankListFragment;

import org.json.JSONObject;

public class CategoryItem extends BaseItem implements OnClickListener {
    private static final String tag = "CategoryItem";
    
    /**
     * The JSON is handed to BaseItem unchanged; nothing in this class reads it.
     */
    public CategoryItem(JSONObject json) {
        super(json);
    }

    @Override
    public View onCreateView(View convertView, LayoutInflater inflater) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.categoryitem, null);
        }
        
        View categoryItem = ViewHolder.get(convertView, R.id.category_item);
        View rankItem = ViewHolder.get(convertView, R.id.rank_item);
        View freeItem = ViewHolder.get(convertView, R.id.free_item);
        View boyItem = ViewHolder.get(convertView, R.id.boy_item);
        View girlItem = ViewHolder.get(convertView, R.id.girl_item);
        
        // Listeners are reattached on every bind; setting the same listener again has no further
        // effect.
        categoryItem.setOnClickListener(this);
        rankItem.setOnClickListener(this);
        freeItem.setOnClickListener(this);
        boyItem.setOnClickListener(this);
        girlItem.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        String title = "";
        switch(v.getId()){
        case R.id.category_item:
            // Returns early so the shared rank-list path below does not run for this tile.
            CategoryActivity.startFragment(CategoryGridFragment.class, null, (BaseActivity)getActivity(), "\u5206\u7c7b");
            Statics.onEvent(2005, "\u5206\u7c7b");
            return;
        case R.id.rank_item:
            title = "\u6392\u884c";
            break;
        case R.id.free_item:
            title = "\u5b8c\u672c";
            break;
        case R.id.boy_item:
            title = "\u7537\u751f";
            break;
        case R.id.girl_item:
            title = "\u5973\u751f";
            break;
        }
        // An id that matches no case leaves title empty, so the rank list still opens with an
        // empty toptype and an empty page title.
        args.putString("toptype", title);
        CategoryActivity.startFragment(RankListFragment.class, args, (BaseActivity)getActivity(), title);
        Statics.onEvent(2005, title);
    }
}
