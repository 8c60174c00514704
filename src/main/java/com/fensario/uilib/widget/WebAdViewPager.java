/*
 * Lets a ShouldIntercept decide, for each touch event, whether the pager may intercept; with none
 * set, ViewPager behaves as usual. On up or cancel it calls onTouchUp. When interception is
 * refused it returns false, so the children keep the gesture.
 */
package com.fensario.uilib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose touch interception is decided by a {@link ShouldIntercept}.
 */
public class WebAdViewPager extends ViewPager {
    
    private ShouldIntercept mShouldIntercept;
    
    public WebAdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    
    public WebAdViewPager(Context context) {
        super(context);
    }

    public void setShouldIntercept(ShouldIntercept shouldIntercept) {
        this.mShouldIntercept = shouldIntercept;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (mShouldIntercept == null) {
            return super.onInterceptTouchEvent(ev);
        }
        
        // Queried before onTouchUp, so an up or cancel event uses the answer given before that
        // call.
        boolean shouldintercept = mShouldIntercept.shouldIntercept();
        
        // Masking drops the pointer index bits, so multi-touch events still match.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        
        if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
            
            mShouldIntercept.onTouchUp();
            
        }
       
        if(shouldintercept){
        
            // An exception from ViewPager is printed and counts as not intercepting.
            try {
                result = super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }

        return result;
    }

    public static interface ShouldIntercept{

        boolean shouldIntercept();
        
        void onTouchUp();
    }

}
