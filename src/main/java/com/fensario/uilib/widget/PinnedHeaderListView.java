package com.fensario.uilib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a header view pinned over the top and lets horizontal drags pass through.
 */
public class PinnedHeaderListView extends ListView {

    private static final int MAX_Y_OVERSCROLL_DISTANCE = 200;


    private Context mContext;

    private int mMaxYOverscrollDistance;

    public PinnedHeaderListView(Context context) {
        super(context);
        mContext = context;
        initBounceListView();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBounceListView();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initBounceListView();
    }
    

    private void initBounceListView() {
        //get the density of the screen and do some maths with it on the max overscroll distance
        //variable so that you get similar behaviors no matter what the screen size
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final float density = metrics.density;

        // Example: density 2 gives 400 px.
        mMaxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * density);
    }
    
    
    
    private View mHeaderView;
    private PinnedHeaderAdapter mPinnedHeaderAdapter;
    private View mListviewHeader;
    private boolean mDrawFlag = true;
    
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    /**
     * Interface for the pinned header adapter. The pinned header adapter is responsible
     * for providing data necessary for the correct rendering of the pinned header.
     */
    public interface PinnedHeaderAdapter {
        public static final int PINNED_HEADER_GONE = 0;
        public static final int PINNED_HEADER_VISIBLE = 1;
        public static final int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * Returns whether the pinned header should be shown for the given position.
         */
        boolean needHeader(int position);

        /**
         * Classifies the position in terms of the full adapter.
         *     
         * @see #PINNED_HEADER_GONE
         * @see #PINNED_HEADER_VISIBLE
         * @see #PINNED_HEADER_PUSHED_UP
         */
        int getPinnedHeaderState(int position);

        /**
         * Configures the pinned header to show the section corresponding
         * to the specified position. This allows you to update the header
         * view according to what you want to show under that particular header.
         * 
         * @param header The header view to configure.
         * @param position The position within the header section.
         * @param alpha The alpha value to use when rendering.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    /**
     * Set the pinned header view.
     * 
     * @param pHeader Pinned header view.
     */
    public void setPinnedHeader(View pHeader) {
        this.mHeaderView = pHeader;
        requestLayout();
    }
    /**
     * Get the pinned header view.
     */
    public View getPinnedHeader() {
        return this.mHeaderView;
    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must implement PinnedHeaderAdapter, or this cast throws.
        mPinnedHeaderAdapter = (PinnedHeaderAdapter) adapter;
    }
    
    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
        mListviewHeader = v;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null && mHeaderView.getVisibility() == View.VISIBLE ) {
            // The header is not a real child, so it is measured and drawn by hand here.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mMeasuredWidth = mHeaderView.getMeasuredWidth();
            mMeasuredHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null && mHeaderView.getVisibility() == View.VISIBLE) {
            mHeaderView.layout(0, 0, mMeasuredWidth, mMeasuredHeight);
            // Refreshes the pinned state after each layout so it matches the first visible row.
            controlPinnedHeader(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null &&mDrawFlag &&mHeaderView.getVisibility() == View.VISIBLE) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    public void controlPinnedHeader(int listviewFirstItemPosition) {
        if (mHeaderView == null || mPinnedHeaderAdapter == null) {
            return;
        }
        
        // needHeader sets visibility first; the state below may still hide drawing.
        if(mPinnedHeaderAdapter.needHeader(listviewFirstItemPosition)){
            mHeaderView.setVisibility(View.VISIBLE);
            mDrawFlag = true;
        }else{
            mHeaderView.setVisibility(View.GONE);
            mDrawFlag = false;
        }
        
        int pinnedHeaderState =
                mPinnedHeaderAdapter.getPinnedHeaderState(listviewFirstItemPosition);

        switch (pinnedHeaderState) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
                mDrawFlag = false;
                break;
            }

            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
                mPinnedHeaderAdapter.configurePinnedHeader(
                        mHeaderView, listviewFirstItemPosition, 1);

                mDrawFlag = true;

                mHeaderView.layout(0, 0, mMeasuredWidth, mMeasuredHeight);
                break;
            }

            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
                mPinnedHeaderAdapter.configurePinnedHeader(
                        mHeaderView, listviewFirstItemPosition, 1);

                mDrawFlag = true;

                View firstView = getChildAt(0);
    
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    int headerHeight = mHeaderView.getHeight();
                    
                    int y;
                    // While the first row's bottom is above the header height, the header is moved
                    // up by the gap. For a bottom of 30 and height 50, y is -20.
                    if (bottom < headerHeight) {
                        y = bottom - headerHeight;
                    } 
                    else {
                        y = 0;
                    }
                    
                    if (mHeaderView.getTop() != y) {
                        mHeaderView.layout(0, y, mMeasuredWidth, mMeasuredHeight + y);
                    }
                }
                break;
            }
        
        }
    }

    private float xDistance, yDistance, xLast, yLast;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) 
        {
        case MotionEvent.ACTION_DOWN:
            // Distances add up over the whole gesture from the down event.
            yDistance = xDistance = 0f;
            xLast = ev.getX();
            yLast = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:

            final float curX = ev.getX();
            final float curY = ev.getY();

            xDistance += Math.abs(curX - xLast);
            yDistance += Math.abs(curY - yLast);
            xLast = curX;
            yLast = curY;
            
            // Mostly horizontal gestures are not intercepted, so child views that scroll sideways
            // keep them.
            if(xDistance > yDistance) 
            {
                return false;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
