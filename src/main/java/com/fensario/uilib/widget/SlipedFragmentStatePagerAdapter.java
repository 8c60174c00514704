package com.fensario.uilib.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.fensario.uilib.BaseFragment;

/**
 * State pager adapter of BaseFragment pages that keeps the live page of each position.
 */
public abstract class SlipedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Live pages by position, filled in instantiateItem and cleared in destroyItem, so getFragment
	 * sees only pages the pager holds.
	 */
	private SparseArray<BaseFragment> mFragments = new SparseArray<BaseFragment>();

	public SlipedFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public abstract BaseFragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object fragment = super.instantiateItem(container, position);
		// Super may hand back a page restored by the manager rather than a new getItem result, so
		// every page must be a BaseFragment.
		mFragments.put(position, (BaseFragment) fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removed before super lets the page go, so getFragment returns null from here on.
		mFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * The page now live at position, or null when the pager holds none there.
	 */
	public BaseFragment getFragment(int position) {
		return mFragments.get(position);
	}
}
