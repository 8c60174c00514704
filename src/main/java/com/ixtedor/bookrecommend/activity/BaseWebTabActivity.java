/*
 * Tab activity on a web-tab layout that adds a press-twice-to-exit helper. exitApp shows a notice
 * on the first press and finishes only when a second press comes within BACKTIME milliseconds.
 */
package com.ixtedor.bookrecommend.activity;

import android.content.Intent;
import android.widget.Toast;

import com.ixtedor.bookrecommend.R;

public abstract class BaseWebTabActivity extends AbsBaseTabActivity {
    private static final int BACKTIME = 2000;
    private long backPressTime;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.common_web_tab_layout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mAdapter.getFragment(mViewPager.getCurrentItem()) != null)
            mAdapter.getFragment(mViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void exitApp() {
        long nowTime = System.currentTimeMillis();
        // Example: presses at 0 ms and 1500 ms close the activity. Presses at 0 ms and 2500 ms
        // only show the notice again and start a new window from 2500.
        if ((nowTime - backPressTime) > BACKTIME) {
            backPressTime = nowTime;
            Toast.makeText(this, getResources().getString(R.string.exit_app), Toast.LENGTH_LONG).show();
        } else {
            finish();
        }
    }

}
