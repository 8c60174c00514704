/*
 * Lays out up to nine views from a PhotoAdapter as horizontal rows stacked vertically. setAdapter
 * moves a data-set observer to the new adapter. Both setAdapter and each change notification run
 * reload, which clears every row and rebuilds the grid with fresh getView calls. A row closes when
 * the next child would push its summed widths past getWholeWidth, or when the row already holds
 * the column limit.
 */
package com.fensario.uilib.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fensario.net.utils.Logger;

import java.util.ArrayList;

public class PhotoGrid  extends LinearLayout{
    
    private PhotoAdapter mAdapter=null;
    private DataSetObserver mDataSetObserver;
    private ArrayList<LinearLayout> mLinearlist=new ArrayList();
    
    public PhotoGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PhotoGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoGrid(Context context) {
        super(context);
        init();
    }
    
    private void init(){
        this.setOrientation(VERTICAL);
       
    }
    
   public PhotoAdapter getAdapter() {
       return mAdapter;
    }
    
    public void setAdapter(PhotoAdapter adapter){
        // The observer leaves the adapter being replaced, so only the new one rebuilds the grid.
        if(mAdapter!=null&&mDataSetObserver!=null){
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter=adapter;
        
        if(mAdapter!=null){
            
            mDataSetObserver = new DataSetObserver() {
                
                @Override
                public void onChanged() {
                    reload();                         
                }
            };

            mAdapter.registerDataSetObserver(mDataSetObserver);
            
        }
        
        // Also runs for a null adapter, which leaves the grid empty.
        reload();
    }
    
    /**
     * 刷新显示
     */
    private void reload(){
        Logger.d("grid", "getview");
        cleanviews();
        if(mAdapter!=null){
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
         
            LinearLayout currline=null;
            float currwidth=0;
            float wholewidth=mAdapter.getWholeWidth();
            int maxcol=getMaxCol(mAdapter.getCount());
            int colsize=0;
            // Items past the ninth are never shown.
            for(int i=0;i<mAdapter.getCount()&&i<9;i++){
                View child= mAdapter.getView(i, null, this);
                float childwidth= mAdapter.getChildWidth(i);
                currwidth+=childwidth;
                colsize++;
                Logger.d("grid", "width "+currwidth+"  childwidth "+childwidth+" wholewidth "+wholewidth);
                // colsize restarts at 0 for a row's first child, so a row holds at most maxcol
                // children. Example with maxcol 3, widths of 100 and a whole width of 300: items 0
                // to 2 sum to exactly 300 and share a row, and item 3 opens the next row.
                if(currline==null||currwidth>wholewidth||colsize>=maxcol){
                    currwidth=childwidth;
                    colsize=0;
                    currline=new LinearLayout(getContext());
                    currline.setOrientation(HORIZONTAL);
                    currline.setLayoutParams(params);
                    mLinearlist.add(currline);
                    addView(currline);                
                }
                
                currline.addView(child);
               
            }
             
        }
    }
    
    /**
     * Two or four items give two columns, so four form a 2x2 block; any other count allows three
     * per row.
     */
    private int getMaxCol(int count){
    
        if(count==2||count==4){
            return 2;
        }
        return 3;
    }
    
    /**
     * Each row is emptied before it is removed, so a view the adapter hands back again has no
     * parent and can be added to a new row.
     */
    private void cleanviews(){
        for(LinearLayout l:mLinearlist){
            l.removeAllViews();
        }
        this.removeAllViews();
        mLinearlist.clear();
    }

}
