/*
 * Shows an about screen whose version label reads "V" followed by the package version name from
 * Util.getPackageVersionName.
 */
package com.tortemex.threecomrades.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortemex.framework.util.Util;
import com.tortemex.threecomrades.R;
import com.tortemex.threecomrades.utils.LogHelper;

public class AboutFragment extends Fragment {
	private final String TAG = "AboutActivity";
	private View root;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 LogHelper.d("AboutFragment+oncreat");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogHelper.d("AboutFragment+onCreateView");
		// The view is inflated and the label set only on the first call; later calls return the
		// same cached root without inflating again.
		if(root == null){
			root = inflater.inflate(R.layout.fragment_about, container, false);
			TextView tv = (TextView) root.findViewById(R.id.tv_version);
			tv.setText("V"+Util.getPackageVersionName(getActivity()));
		}
		
		return root;	
	}

}
