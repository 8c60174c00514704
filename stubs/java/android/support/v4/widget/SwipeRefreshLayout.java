/*
 * Stand-in for the support library's SwipeRefreshLayout, which the only served support-v4 (r7)
 * lacks: a pull down while the content is at its top calls the listener, and a progress bar shows
 * at the top until setRefreshing(false).
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar mProgress;
    private final int mTouchSlop;
    /** how far the pull must go before it refreshes */
    private final int mDistance;
    private OnRefreshListener mListener;
    private boolean mRefreshing = false;
    private boolean mPulling = false;
    private float mDownY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDistance = (int) (64 * getResources().getDisplayMetrics().density);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        // The progress bar is added only here, so a layout built in code rather than inflated
        // never shows it; the library's own spinner does not depend on inflation.
        super.onFinishInflate();
        // added after the content, so it is drawn above it
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    /** A null listener turns pulling off. */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
    }

    private boolean canPull() {
        return mListener != null && !mRefreshing && isEnabled() && getChildCount() > 0
                && !getChildAt(0).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /** Follows one gesture; true once it has become a pull, which this layout then takes. */
    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            mPulling = mPulling || (dy > mTouchSlop && canPull());
            break;
        case MotionEvent.ACTION_UP:
            if (mPulling && dy > mDistance) {
                setRefreshing(true);
                mListener.onRefresh();
            }
            mPulling = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            mPulling = false;
            break;
        }
        return mPulling;
    }
}
