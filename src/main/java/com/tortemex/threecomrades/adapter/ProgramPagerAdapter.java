/*
 * Supplies the three fragments of a three-page pager, reusing a fragment the FragmentManager
 * already holds before creating a new one.
 */
package com.tortemex.threecomrades.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tortemex.threecomrades.R;
import com.tortemex.threecomrades.fragment.DownloadFragment;
import com.tortemex.threecomrades.fragment.IntroduceFragment;
import com.tortemex.threecomrades.fragment.ReviewedFragment;
import com.tortemex.threecomrades.utils.LogHelper;

/**
 * 我的节目下三个Fragment的分页
 */
public class ProgramPagerAdapter extends FragmentPagerAdapter {

	FragmentManager fm;

	public ProgramPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	/*
	 * 先按tag查找已存在的fragment，找不到时才新建
	 */
	@Override
	public Fragment getItem(int position) {
		LogHelper.d("position:" + position);
		// The tag has the form "android:switcher:<pager id>:<position>", the form
		// FragmentPagerAdapter gives its fragments when item ids equal positions, so fragments
		// restored after recreation are found and not duplicated.
		Fragment fragment = fm.findFragmentByTag("android:switcher:"
				+ R.id.program_pager + ":" + position);
		if (fragment == null) {
			// Positions outside 0..2 leave fragment null; getCount returning 3 keeps the pager
			// within that range.
			switch (position) {
			case 0:
					fragment = new ReviewedFragment();
				break;
			case 1:
				fragment = new IntroduceFragment();
				break;
			case 2:
				fragment = new DownloadFragment();
				break;
			}
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

}
