/*
 * A static introduction page, the second page of the program pager.
 */
package com.tortemex.threecomrades.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortemex.threecomrades.R;

/**
 * 节目分页的第二页：节目简介
 */
public class IntroduceFragment extends Fragment {
	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// root只创建一次，之后返回同一个视图
		if (root == null) {
			// Inflated with attachToRoot false, so the fragment machinery attaches the view to its
			// container.
			root = inflater.inflate(R.layout.fragment_introduce, container, false);
		}
		return root;
	}

}
