/*
 * Abstract list-row model around a JSONObject; subclasses supply the view and may override the
 * no-op click, selection and parent-callback hooks.
 */
package com.fensario.uilib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.json.JSONObject;

public abstract class BaseItem {
	public JSONObject mJson;	
	protected int mPosition;	
	public void setPosition(int index){
		mPosition = index;
	}
	public BaseItem(JSONObject json) {
		mJson = json;
	}
	public abstract View onCreateView(View convertView,LayoutInflater li);	
	public void onClick(Activity ac){}	
	public boolean isInterceptClick(){return false;}
	
	private Activity mActivity;
	
	public void setActivity(Activity ac){
		this.mActivity = ac;
	}
	public Activity getActivity(){
		return mActivity;
	}
	public BaseItem() {}
	
	public void callParent(Object msg,int index){}
	/**
	 * The runnable is dropped without error when setActivity was never called or was given null.
	 */
	public void runOnUiThread(Runnable act){
		if (getActivity() != null) {
			getActivity().runOnUiThread(act);
		}
	}
	public void onCurrentSelected(){}
}
