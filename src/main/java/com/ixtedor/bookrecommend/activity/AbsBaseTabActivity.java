/*
 * Base for activities that show a row of tabs over a swipeable pager of fragments. onCreate sets
 * the layout from getLayoutResourceId. initBaseTabUI then finds the strip, the divider line and
 * the pager, and calls the subclass's initTabList to fill mTabList. Only after that does it build
 * the adapter, so the tab list must be ready before the pager is bound. The inner adapter reads
 * mTabList on every count and page request and makes one fragment per TabInfo: either the one held
 * in the TabInfo or a new one made by reflection from its class. Activity results go to the
 * fragment on the current page before the superclass handles them.
 */
package com.ixtedor.bookrecommend.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.fensario.uilib.BaseActivity;
import com.fensario.uilib.BaseFragment;
import com.fensario.uilib.widget.PagerSlidingTabStrip;
import com.fensario.uilib.widget.SlipedFragmentStatePagerAdapter;
import com.fensario.uilib.widget.TabInfo;
import com.fensario.uilib.widget.WebAdViewPager;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.ReadApplication;

import java.util.ArrayList;

public abstract class AbsBaseTabActivity extends BaseActivity {
    protected WebAdViewPager mViewPager;
    protected View mCommon_tab_tabs_layout;
    protected View pagerSlideTabLine;
    protected PagerSlidingTabStrip mPagerSlidingTabStrip;
    public SlidViewPagerAdapter mAdapter;
    /**
     * Filled by initTabList. The adapter's count and pages come straight from this list, so after
     * a change call notifyAdapterChanged to show it.
     */
    protected ArrayList<TabInfo> mTabList = new ArrayList<TabInfo>();

    /**
     * Only read by setCurrentTitle; this class itself never adds to it.
     */
    protected ArrayList<View> mTitlelist = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hardware-acceleration window flag exists from API 11, so it is only requested above
        // API 10.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // 装载初始的container布局，结构是一个滑动选项窗,恰恰里面需要的搜索按钮有所不同，可以在子类里完成。
        int layoutId = getLayoutResourceId();
        setContentView(layoutId);
        // 设置tab容器的初始UI
        initBaseTabUI(savedInstanceState);
    }

    protected void upToPreUI() {
    }

    // 初始化TAB容器的UI

    private void initBaseTabUI(Bundle savedInstanceState) {

        // All these ids must exist in the layout from getLayoutResourceId, since the strip, line
        // and pager are used below without null checks.
        mCommon_tab_tabs_layout = findViewById(R.id.common_tab_tabs_layout);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.common_tab_tabs);
        mPagerSlidingTabStrip.setShouldExpand(false);
        pagerSlideTabLine = findViewById(R.id.common_tab__line);
        mViewPager = (WebAdViewPager) findViewById(R.id.common_tab_viewpager);

        // view的初始化必须在initTabList之后
        initTabList(savedInstanceState);
        // With no tabs the whole tab bar is hidden, but the adapter is still built below and
        // reports a count of zero.
        if (mTabList == null || mTabList.size() <= 0) {
            mPagerSlidingTabStrip.setVisibility(View.GONE);
            mCommon_tab_tabs_layout.setVisibility(View.GONE);

        } else {
            mCommon_tab_tabs_layout.setVisibility(View.VISIBLE);

            final int size = mTabList.size();
            // Example: a screen 1080 px wide with 4 tabs gives width 270 and padding 270 / 8 = 33.
            // With 2 tabs it gives width 540 and padding 540 / 4 = 135.
            int width = ReadApplication.getInstance().getScreentWidth() / size;

            // 计算出的间距目前未被使用
            int padding = width / 8;
            if (size == 2) {
                padding = width / 4;
            }
        }

        mAdapter = new SlidViewPagerAdapter(getSupportFragmentManager());

        // Keeps one page on each side of the current one alive, so a neighbour is already built
        // before a swipe.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mAdapter);
        // The divider under the strip is shown only when there are at least two tabs.
        if (mTabList == null || mTabList.size() <= 1) {
            pagerSlideTabLine.setVisibility(View.GONE);
        }
        mPagerSlidingTabStrip.setViewPager(mViewPager);

        // Every method of this listener is empty, so page changes trigger nothing extra here.
        mPagerSlidingTabStrip.setOnPageChaneListenerForTitle(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

    }

    // 由各子类来触发的获得tab
    protected abstract void initTabList(Bundle savedInstanceState);

    @Deprecated
    protected void setCurrentTitle(int position) {

        // Positions outside mTitlelist do nothing. Otherwise setSelectTitle runs once for each
        // non-null title view, with that view's index and the chosen position.
        if (mTitlelist.size() > 0 && position < mTitlelist.size()) {

            for (int j = 0; j < mTitlelist.size(); j++) {
                View view = mTitlelist.get(j);
                if (view != null) {
                    setSelectTitle(j, position);
                }
            }

        }
    }

    @Deprecated
    public void setSelectTitle(int titleIndex, int selected_position) {

        // Ignores both indexes, and the boolean from iSsetCurrentTitle is dropped.
        iSsetCurrentTitle();
    }

    public boolean iSsetCurrentTitle() {
        return false;
    }

    /**
     * The adapter's getTitleView asks here for each tab's custom title view; this class returns
     * null for every position.
     */
    public View getLocalTitleView(int position) {
        return null;
    }

    /**
     * Reads mTabList of the enclosing activity rather than holding a list of its own, and also
     * serves the strip's requests for title views.
     */
    protected class SlidViewPagerAdapter extends SlipedFragmentStatePagerAdapter
            implements PagerSlidingTabStrip.TitleTabProvider {

        public SlidViewPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public View getTitleView(int position) {
            return getLocalTitleView(position);

        }

        @Override
        public int getCount() {

            return mTabList == null ? 0 : mTabList.size();

        }

        @Override
        public BaseFragment getItem(int position) {

            BaseFragment fragment = newInstance(position);
            return fragment;
        }

        /**
         * A null TabInfo yields a null fragment. Otherwise the fragment already stored in the
         * TabInfo is reused, or a new one is made through the class's no-argument constructor.
         * Either way it then gets the tab's args and title.
         */
        private BaseFragment newInstance(int position) {
            BaseFragment fragment = null;
            TabInfo info = mTabList.get(position);

            if (info != null) {
                Class cls = info.cls;
                fragment = info.mFragment;

                if (fragment == null) {
                    try {
                        fragment = (BaseFragment) cls.newInstance();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                // If reflection failed, fragment is still null at this point and this call
                // throws.
                fragment.setHashArguments(info.args);
                fragment.setTitle(info.title);
            }
            return fragment;
        }

    }

    public void notifyAdapterChanged() {

        // Setting the adapter again makes the pager drop and rebuild its pages for a changed
        // mTabList; the adapter and the strip are then told to refresh.
        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        if (mPagerSlidingTabStrip != null) {
            mPagerSlidingTabStrip.notifyDataSetChanged();
        }
    }

    // 设置完新的页面后,需要通过mAdapter.getFragment(mViewPager.getCurrentItem()))来得到具体的fragment
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Hands the adapter the parcelable stored under the key "adapter" in the restored bundle.
        Parcelable state = savedInstanceState.getParcelable("adapter");

        mAdapter.restoreState(state, null);
    }

    /**
     * 获得当前正选中的fragment
     */
    protected Fragment getCurFragment() {
        // Asks the adapter for the fragment at the pager's current index.
        Fragment curFragment = mAdapter.getFragment(mViewPager.getCurrentItem());
        return curFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Subclasses override this to swap the container layout, which must still hold every id looked
     * up in initBaseTabUI.
     */
    protected int getLayoutResourceId() {
        return R.layout.common_tab_layout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the fragment on screen gets the result, and it gets it before the activity's own
        // handling.
        if (mAdapter.getFragment(mViewPager.getCurrentItem()) != null)
            mAdapter.getFragment(mViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
