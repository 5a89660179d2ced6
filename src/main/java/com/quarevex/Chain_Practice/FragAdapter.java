package com.quarevex.Chain_Practice;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the chain practice ViewPager. Keeps the caller's list itself, since the pages are
 * added after construction.
 */
public class FragAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
