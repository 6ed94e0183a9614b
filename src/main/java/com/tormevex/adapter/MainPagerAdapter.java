/*
 * Serves a list of fragments to a view pager and uses each fragment's launcher name as its page
 * title.
 */
package com.tormevex.adapter;

import android.support.v4.app.Fragment;

import com.tormevex.ui.CommonFragment;

import java.util.ArrayList;

public class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	ArrayList fragments;

	public MainPagerAdapter(android.support.v4.app.FragmentManager fm, ArrayList fragments) {
		super(fm);
		setFragments(fragments);
	}

	private void setFragments(ArrayList fragments) {
		// A null list becomes empty, so getCount returns 0 instead of failing.
		if (fragments == null) {
			this.fragments = new ArrayList();
		} else {
			this.fragments = fragments;
		}
	}

	@Override
	public android.support.v4.app.Fragment getItem(int position) {
		return (Fragment) fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The cast needs every fragment in the list to be a CommonFragment, or it throws
		// ClassCastException.
		return ((CommonFragment) getItem(position)).getLauncherName();
	}
}
