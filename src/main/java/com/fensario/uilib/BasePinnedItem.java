/*
 * List row whose view stacks a header above a layout inflated from getresourceid, with the content
 * refreshed on every call through onInitData.
 */
package com.fensario.uilib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONObject;

public abstract class BasePinnedItem extends BaseItem{

	public BasePinnedItem(JSONObject json) {
		super(json);
	}
	public BasePinnedItem() {
		super();
	}
	public abstract int getresourceid();
	public abstract void onInitData(View convertView);
	public abstract boolean handleTitle(View convertView,String title);
	
	public View  mHeaderView ;
	public boolean isNeedTitle = false;
	@Override
	public View onCreateView(View convertView,LayoutInflater li) {		
		// A fresh row needs mHeaderView set beforehand and getActivity non-null as the layout
		// context; a recycled row instead takes its header back from child 0, so mHeaderView
		// follows the view being reused.
		if (convertView == null) {
			convertView = new LinearLayout(getActivity());		
			((LinearLayout)convertView).setOrientation(LinearLayout.VERTICAL);
			((LinearLayout)convertView).addView(mHeaderView);
			((LinearLayout)convertView).addView(li.inflate(getresourceid(), null));
		}else{
			mHeaderView =  ((ViewGroup)convertView).getChildAt(0);
		}	
		onInitData(convertView);
		return convertView;
	}
}
